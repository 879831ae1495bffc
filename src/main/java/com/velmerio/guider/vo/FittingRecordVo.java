/*
 * Response holding one fitting statistic per product, on top of BaseVo's fields; each record is
 * serializable so it can be passed on whole.
 */
package com.velmerio.guider.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 试衣记录，timestamp为服务器当前时间
 */
public class FittingRecordVo extends BaseVo {

	public List<FittingRecord> data;

	/**
	 * 单个商品的试衣统计；会放进Intent传给发券页，所以可序列化
	 */
	public static class FittingRecord implements Serializable {

		/**
		 * A fixed serialVersionUID keeps serialized records readable after a recompile, as long as
		 * the fields stay compatible.
		 */
		private static final long serialVersionUID = 4135507210862389461L;

		/**
		 * 天狗商品id，商品未上天狗时为null，此时不能发券
		 */
		public Long fkMallActivityProductId;
		public String mallActivityProductName;
		public String mallActivityProductState;
		public String mallActivityProductImgUrl;
		public String productName;
		public String barcode;
		public BigDecimal mallPrice;
		public BigDecimal originalPrice;
		/**
		 * Counts are plain ints, so a missing value reads as 0 rather than null.
		 */
		public int fittingNum;// 试衣次数
		public int soldFittingQtys;// 试衣后购买数
	}
}
