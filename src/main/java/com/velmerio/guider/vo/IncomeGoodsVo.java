/*
 * Response type whose only member is a non-static inner class describing a commission-earning
 * product. The class holds an id, image, name, price and commission, all private and reached only
 * through its setters and getters.
 */
package com.velmerio.guider.vo;

import java.math.BigDecimal;

/**
 * 收益商品
 */
public class IncomeGoodsVo extends BaseVo {

	/**
	 * Inner class is non-static: callers create it as new IncomeGoodsVo().new IncomeGoods().
	 */
	public class IncomeGoods {
		/**
		 * Written through setMallActivityProductId; the class offers no getter for this id.
		 */
		private long mallActivityProductId;
		private String imgUrl;
		private String goodsName;
		private BigDecimal goodsPrice;
		/**
		 * BigDecimal keeps the commission exact, and it stays null until set.
		 */
		private BigDecimal brokerage;// 佣金

		public void setMallActivityProductId(long mallActivityProductId) {
			this.mallActivityProductId = mallActivityProductId;
		}

		public String getImgUrl() {
			return imgUrl;
		}

		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}

		public String getGoodsName() {
			return goodsName;
		}

		public void setGoodsName(String goodsName) {
			this.goodsName = goodsName;
		}

		public BigDecimal getGoodsPrice() {
			return goodsPrice;
		}

		public void setGoodsPrice(BigDecimal goodsPrice) {
			this.goodsPrice = goodsPrice;
		}

		public BigDecimal getBrokerage() {
			return brokerage;
		}

		public void setBrokerage(BigDecimal brokerage) {
			this.brokerage = brokerage;
		}
	}
}
