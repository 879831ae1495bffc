/*
 * Holds the logged-in seller both as a fastjson target and as a single ORMLite row: login data is
 * set through the setters, then saved under the fixed id, and the class is Serializable so it can
 * also be written with Java serialization.
 */
package com.velmerio.guider.db.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velmerio.guider.store.Brand;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 登录的导购。登录接口的data由fastjson通过setter填入，本地只存一行
 */
@DatabaseTable
public class User implements Serializable {

	/**
	 * Fixed so serialized User bytes stay readable when fields are added; changing it makes older
	 * serialized copies fail to load.
	 */
	private static final long serialVersionUID = 3867354139061952216L;

	/**
	 * 本地主键固定为1365，UserDao.get按它读取；没有setter，登录返回的id不会覆盖它
	 */
	@DatabaseField(id = true)
	private int id = 1365;

	@DatabaseField
	private int sellerId;

	@DatabaseField
	private String username;

	@DatabaseField
	private String nickName;

	// 头像路径，相对于imageUrl
	@DatabaseField
	private String nickPhoto;

	/**
	 * 导购类型，4为柜长
	 */
	@DatabaseField
	private Integer type;

	/**
	 * Kept in the local row so it survives a restart; toString leaves it out.
	 */
	@DatabaseField
	private String token;

	@DatabaseField
	private int storeId;

	@DatabaseField
	private String storeName;

	@DatabaseField
	private int counterId;

	/**
	 * Stored as a serialized blob, so the field type is the Serializable ArrayList rather than
	 * List.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private ArrayList<Integer> counterIdList;

	/**
	 * Stored as a serialized blob like counterIdList, so Brand must implement Serializable or
	 * saving the row fails.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private Brand brand;

	public int getSellerId() {
		return sellerId;
	}

	public void setSellerId(int sellerId) {
		this.sellerId = sellerId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getNickPhoto() {
		return nickPhoto;
	}

	public void setNickPhoto(String nickPhoto) {
		this.nickPhoto = nickPhoto;
	}

	/**
	 * May return null when the login data had no type, so check for null or use equals before
	 * comparing with 4.
	 */
	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getStoreId() {
		return storeId;
	}

	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public int getCounterId() {
		return counterId;
	}

	public void setCounterId(int counterId) {
		this.counterId = counterId;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made through it alter this User; it
	 * stays null when the login data sent none.
	 */
	public ArrayList<Integer> getCounterIdList() {
		return counterIdList;
	}

	public void setCounterIdList(ArrayList<Integer> counterIdList) {
		this.counterIdList = counterIdList;
	}

	public Brand getBrand() {
		return brand;
	}

	public void setBrand(Brand brand) {
		this.brand = brand;
	}

	/**
	 * 只用于日志，不含token
	 */
	@Override
	public String toString() {
		// Leaves out token, nickPhoto, storeName and brand; counterIdList prints through
		// ArrayList.toString, e.g. [12, 15].
		return "User [sellerId=" + sellerId + ", username=" + username + ", nickName=" + nickName + ", type=" + type
				+ ", storeId=" + storeId + ", counterId=" + counterId + ", counterIdList=" + counterIdList + "]";
	}
}
