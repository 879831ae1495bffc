/*
 * Response listing, for each product state, how many products are in that state.
 */
package com.velmerio.guider.vo;

import java.util.List;

/**
 * 各状态天狗商品数
 */
public class ProductStateCountVo extends BaseVo {

	public List<StateCount> data;

	public static class StateCount {
		public String state;
		public int stateCount;
	}
}
