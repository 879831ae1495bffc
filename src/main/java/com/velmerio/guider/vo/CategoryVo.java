/*
 * Response adding a list of categories to BaseVo's common fields.
 */
package com.velmerio.guider.vo;

import com.velmerio.guider.store.Category;

import java.util.List;

/**
 * 分类列表，一次只返回一层
 */
public class CategoryVo extends BaseVo {

	public List<Category> data;
}
