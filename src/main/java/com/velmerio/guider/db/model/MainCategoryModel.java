/*
 * Holds one category entry per counter as an ORMLite row with plain getters and setters, and the
 * class is Serializable.
 */
package com.velmerio.guider.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 商品一级分类
 */
@DatabaseTable
public class MainCategoryModel implements Serializable {
	private static final long serialVersionUID = 7356084041580229418L;
	/**
	 * counterId is the primary key, so storing a second entry for the same counter with
	 * createOrUpdate replaces the first rather than adding a row.
	 */
	@DatabaseField(id = true)
	private int counterId;
	@DatabaseField
	private boolean hasCategory;
	@DatabaseField
	private String counterCount;
	/**
	 * Stored as one text column exactly as given; this class neither parses nor checks it.
	 */
	@DatabaseField
	private String counterCategory;
	@DatabaseField
	private long timeStamp;

	public int getCounterId() {
		return counterId;
	}

	public void setCounterId(int counterId) {
		this.counterId = counterId;
	}

	public boolean isHasCategory() {
		return hasCategory;
	}

	public void setHasCategory(boolean hasCategory) {
		this.hasCategory = hasCategory;
	}

	public String getCounterCount() {
		return counterCount;
	}

	public void setCounterCount(String counterCount) {
		this.counterCount = counterCount;
	}

	public String getCounterCategory() {
		return counterCategory;
	}

	public void setCounterCategory(String counterCategory) {
		this.counterCategory = counterCategory;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
}
