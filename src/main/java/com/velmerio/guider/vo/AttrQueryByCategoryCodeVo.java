package com.velmerio.guider.vo;

import com.velmerio.guider.store.Attribute;

import java.util.List;

/**
 * 按分类代码查询销售属性
 */
public class AttrQueryByCategoryCodeVo extends BaseVo {

	/**
	 * 销售属性，名字即sku表格的列名
	 */
	public List<Attribute> data;
}
