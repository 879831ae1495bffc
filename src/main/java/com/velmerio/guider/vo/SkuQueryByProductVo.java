/*
 * Response adding a list of SKUs to BaseVo's common fields.
 */
package com.velmerio.guider.vo;

import com.velmerio.guider.store.Sku;

import java.util.List;

/**
 * 单品或专柜商品的sku列表
 */
public class SkuQueryByProductVo extends BaseVo {

	public List<Sku> data;
}
