/*
 * Holds one snapshot of statistics as an ORMLite row keyed by a String id and tagged with an int
 * counter id and a long timestamp. Each metric, from uv and pv through the order, verify, product,
 * push and get counts, is stored and returned as text exactly as set. StatisticDao saves a whole
 * snapshot at once with createOrUpdate and reads it back by id.
 */
package com.velmerio.guider.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 个人/柜台 实时统计数据
 */
@DatabaseTable
public class Statistic implements Serializable {
	private static final long serialVersionUID = -1968161286307266444L;

	// 主键
	@DatabaseField(id = true)
	private String id;
	// 统计的柜台Id
	@DatabaseField
	private int counterId;
	/**
	 * The timestamp is stored as a plain long, and no unit is fixed here, so writers and readers
	 * must agree on one.
	 */
	@DatabaseField
	private long timeStamp;
	/**
	 * All metric columns from here down are Strings, so totals or comparisons need parsing, and a
	 * null value is stored as an empty column rather than as zero.
	 */
	@DatabaseField
	private String uv;
	@DatabaseField
	private String pv;
	@DatabaseField
	private String orderCount;
	/**
	 * Amounts are text too, so a value such as "12.50" keeps its digits exactly until a caller
	 * parses it.
	 */
	@DatabaseField
	private String orderAmount;
	@DatabaseField
	private String verifyCount;
	@DatabaseField
	private String verifyAmount;
	@DatabaseField
	private String onlineProduct;
	@DatabaseField
	private String sellingProduct;
	@DatabaseField
	private String pushgetCount;
	@DatabaseField
	private String pushCount;
	@DatabaseField
	private String getCount;
	/**
	 * The three ...Verify columns mirror the names of pushgetCount, pushCount and getCount but are
	 * stored independently, and nothing here keeps them in step.
	 */
	@DatabaseField
	private String pushgetCountVerify;
	@DatabaseField
	private String pushCountVerify;
	@DatabaseField
	private String getCountVerify;

	public String getId() {
		return id;
	}

	/**
	 * Setting a different id makes a later StatisticDao.save create a new row instead of
	 * overwriting the old one.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public int getCounterId() {
		return counterId;
	}

	public void setCounterId(int counterId) {
		this.counterId = counterId;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getUv() {
		return uv;
	}

	public void setUv(String uv) {
		this.uv = uv;
	}

	public String getPv() {
		return pv;
	}

	public void setPv(String pv) {
		this.pv = pv;
	}

	public String getOrderCount() {
		return orderCount;
	}

	public void setOrderCount(String orderCount) {
		this.orderCount = orderCount;
	}

	public String getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}

	public String getVerifyCount() {
		return verifyCount;
	}

	public void setVerifyCount(String verifyCount) {
		this.verifyCount = verifyCount;
	}

	public String getVerifyAmount() {
		return verifyAmount;
	}

	public void setVerifyAmount(String verifyAmount) {
		this.verifyAmount = verifyAmount;
	}

	public String getOnlineProduct() {
		return onlineProduct;
	}

	public void setOnlineProduct(String onlineProduct) {
		this.onlineProduct = onlineProduct;
	}

	public String getSellingProduct() {
		return sellingProduct;
	}

	public void setSellingProduct(String sellingProduct) {
		this.sellingProduct = sellingProduct;
	}

	public String getPushgetCount() {
		return pushgetCount;
	}

	public void setPushgetCount(String pushgetCount) {
		this.pushgetCount = pushgetCount;
	}

	public String getPushCount() {
		return pushCount;
	}

	public void setPushCount(String pushCount) {
		this.pushCount = pushCount;
	}

	public String getGetCount() {
		return getCount;
	}

	public void setGetCount(String getCount) {
		this.getCount = getCount;
	}

	public String getPushgetCountVerify() {
		return pushgetCountVerify;
	}

	public void setPushgetCountVerify(String pushgetCountVerify) {
		this.pushgetCountVerify = pushgetCountVerify;
	}

	public String getPushCountVerify() {
		return pushCountVerify;
	}

	public void setPushCountVerify(String pushCountVerify) {
		this.pushCountVerify = pushCountVerify;
	}

	public String getGetCountVerify() {
		return getCountVerify;
	}

	public void setGetCountVerify(String getCountVerify) {
		this.getCountVerify = getCountVerify;
	}

}
