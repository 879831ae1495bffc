/*
 * Response adding the list of product attributes and their values to BaseVo's fields.
 */
package com.velmerio.guider.vo;

import com.velmerio.guider.store.ProducetAttribute;

import java.util.List;

/**
 * 按分类代码查询全部商品属性及其可选值
 */
public class QueryAllByCategoryCodeVo extends BaseVo {

	public List<ProducetAttribute> data;
}
