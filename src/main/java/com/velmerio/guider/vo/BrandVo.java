/*
 * Response adding a list of brands to BaseVo's common fields.
 */
package com.velmerio.guider.vo;

import com.velmerio.guider.store.Brand;

import java.util.List;

/**
 * 品牌列表
 */
public class BrandVo extends BaseVo {

	public List<Brand> data;
}
