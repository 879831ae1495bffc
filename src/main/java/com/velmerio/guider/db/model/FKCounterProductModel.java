/*
 * Maps one ORMLite row that links a stored CounterProduct to a list type and a user; the row holds
 * only the product's key in counter_product, so the product itself must already be saved in its
 * own table.
 */
package com.velmerio.guider.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velmerio.guider.store.CounterProduct;

/**
 * 专柜商品与本地列表的关联：type 1 首页热销，2 专柜商品，3 搜索结果；按用户区分
 */
@DatabaseTable
public class FKCounterProductModel {

	/**
	 * Assigned by ORMLite on insert and the only key, so the same product can appear in several
	 * rows, one per type and user.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * Refreshed on query, so getCounterProduct returns the whole stored product, not just its id.
	 */
	@DatabaseField(columnName = "counter_product", foreign = true, foreignAutoRefresh = true)
	private CounterProduct counterProduct;

	@DatabaseField(columnName = "type")
	private int type;

	@DatabaseField(columnName = "user_name")
	private String userName;

	public CounterProduct getCounterProduct() {
		return counterProduct;
	}

	public void setCounterProduct(CounterProduct counterProduct) {
		this.counterProduct = counterProduct;
	}

	/**
	 * Only setters exist for type and userName; they are written when rows are created.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
