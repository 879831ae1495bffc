/*
 * Response adding the list of matching products to BaseVo's common fields.
 */
package com.velmerio.guider.vo;

import com.velmerio.guider.store.Product;

import java.util.List;

/**
 * 按货号和品牌查询单品
 */
public class ProductQueryByBarcodeVo extends BaseVo {

	public List<Product> data;
}
