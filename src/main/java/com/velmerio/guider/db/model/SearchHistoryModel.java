/*
 * Holds the columns shared by the search-history tables; it has no @DatabaseTable of its own, so
 * ORMLite maps these fields into each subclass's table.
 */
package com.velmerio.guider.db.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * 搜索历史记录的公共字段，天狗、柜台、团购单的搜索记录和分类历史各自继承它建表
 */
public class SearchHistoryModel {

	/**
	 * 用户名加搜索词(分类历史为用户名加分类id)，同一用户重复的记录只保留一条
	 */
	@DatabaseField(id = true)
	private String id;

	@DatabaseField(columnName = "user_name")
	private String userName;

	/**
	 * The search term, or for category history the category path.
	 */
	@DatabaseField
	private String history;

	// 搜索时间
	@DatabaseField(columnName = "time")
	private long time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getHistory() {
		return history;
	}

	public void setHistory(String history) {
		this.history = history;
	}

	/**
	 * Only a setter exists; the time is written when a row is saved.
	 */
	public void setTime(long time) {
		this.time = time;
	}
}
