/*
 * Response holding real-time statistics as a list whose entries keep every figure as a string.
 */
package com.velmerio.guider.vo;

import java.util.List;

/**
 * 实时统计数据，timestamp为统计时间
 */
public class StatisticVo extends BaseVo {

	/**
	 * 只用第一项
	 */
	public List<Data> data;

	/**
	 * 各项都是数字字符串，金额按BigDecimal解析
	 */
	public static class Data {
		/**
		 * Every figure is a string rather than a number, so each caller parses it and must cope
		 * with null or non-numeric text.
		 */
		public String uv;
		public String pv;
		public String orderCount;
		public String orderAmount;
		public String verifyCount;
		public String verifyAmount;
		public String onlineProduct;
		public String sellingProduct;
		public String pushgetCount;
		public String pushCount;
		public String getCount;
		public String pushgetCountVerify;
		public String pushCountVerify;
		public String getCountVerify;
	}
}
