/*
 * Response listing the customers who tried on one product, one entry per fitting, with contact and
 * coupon details.
 */
package com.velmerio.guider.vo;

import java.util.List;

/**
 * 某商品的试衣顾客
 */
public class QueryFittingCustomerVo extends BaseVo {

	public List<FittingCustomer> data;

	/**
	 * 一次试衣；已发券时带券的类型、规则、面值和截止时间
	 */
	public static class FittingCustomer {
		public long id;// 试衣记录id，发券时提交
		public String nickName;
		public String cellPhone;
		public long createTime;
		public long soldFittingQty;// 大于0表示已购买，不能再发券
		public String skuAttributeStr;// 颜色：红；尺码：M
		public int couponType;// 1抵用 2折扣 3满减
		public String rule;
		public String value;
		/**
		 * A boxed Long, so it can stay null when no coupon has been sent.
		 */
		public Long endTime;
	}
}
