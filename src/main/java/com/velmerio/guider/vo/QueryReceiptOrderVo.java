/*
 * Response for receipt records in a time range: a count of paid receipts beside one page of
 * receipts and its overall count.
 */
package com.velmerio.guider.vo;

import com.velmerio.guider.store.ReceiptOrder;

import java.util.List;

/**
 * 电子小票记录
 */
public class QueryReceiptOrderVo extends BaseVo {

	public QueryReceiptOrder data;

	public static class QueryReceiptOrder {
		public int stateNum;// 时间段内已收款(state为1)的小票数
		public Page page;

		/**
		 * 一页小票；total是时间段内的全部条数
		 */
		public static class Page {
			public int total;
			public List<ReceiptOrder> rows;
		}
	}
}
