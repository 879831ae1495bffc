/*
 * Response carrying one product name and price read from a tag, on top of BaseVo's common fields.
 */
package com.velmerio.guider.vo;

import java.math.BigDecimal;

/**
 * 品牌库识别结果
 */
public class BrandLibraryVo extends BaseVo {

	public BrandLibrary data;

	/**
	 * 从吊牌识别出的单品名称和价格
	 */
	public static class BrandLibrary {
		public String productName;
		public BigDecimal price;
	}
}
