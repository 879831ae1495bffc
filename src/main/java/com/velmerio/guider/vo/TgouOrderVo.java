/*
 * Response with order counts for the undone, done and closed states, plus a list field for each
 * state.
 */
package com.velmerio.guider.vo;

import com.velmerio.guider.store.VelmerioOrder;

import java.util.List;

/**
 * 待核销天狗订单；三个数量每次都读，列表只读所查状态的那一个
 */
public class TgouOrderVo extends BaseVo {

	public Data data;

	public static class Data {
		/**
		 * Counts are separate ints, so they can be read even when the matching list is null.
		 */
		public int undoneSize;
		public int doneListSize;
		public int closedListSize;
		public List<VelmerioOrder> undoneList;
		public List<VelmerioOrder> doneList;
		public List<VelmerioOrder> closedList;
	}
}
