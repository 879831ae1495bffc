/*
 * Response for a paged list of counter products: BaseVo's common fields plus a nested page that
 * holds the rows, the page size and the overall count.
 */
package com.velmerio.guider.vo;

import com.velmerio.guider.store.CounterProduct;

import java.util.List;

/**
 * 专柜商品分页列表
 */
public class CounterProductVo extends BaseVo {

	public CounterProductQuery data;

	/**
	 * 一页专柜商品；total是全部条数，不是本页条数
	 */
	public static class CounterProductQuery {
		public int total;
		public int pageSize;
		public List<CounterProduct> rows;
	}
}
