package com.velmerio.guider.vo;

/**
 * 保存专柜商品的sku库存
 */
public class SaveOrUpdSkuQty extends BaseVo {

	/**
	 * 专柜商品id(mallActivityProductId)
	 */
	public int data;
}
