/*
 * Persists one category-history row through ORMLite: the table gets the inherited id, user_name,
 * history and time columns plus the three category columns below, so a saved pick can be restored
 * with its id, name and code together.
 */
package com.velmerio.guider.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 分类选择历史：history为分类路径(如"女装>上衣>T恤")，另存所选叶子分类
 */
@DatabaseTable
public class CategoryHistoryModel extends SearchHistoryModel {

	@DatabaseField
	private int categoryId;

	@DatabaseField
	private String categoryName;

	@DatabaseField
	private String categoryCode;

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCategoryCode() {
		return categoryCode;
	}

	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}
}
