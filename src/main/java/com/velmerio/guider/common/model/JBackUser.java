/*
 * Holds a back-office user for fastjson serialization: an id, a name, a type code checked against
 * the NONE, USER and SELLER constants, store and counter id collections and a seller type.
 * validateUser and validateSeller read that type code to tell which role the user has.
 */
package com.velmerio.guider.common.model;

import com.alibaba.fastjson.annotation.JSONType;

import java.util.Collection;
import java.util.List;

/**
 * Fixes the order in which fastjson writes these properties as JSON keys.
 */
@JSONType(orders={"id","name","type", "storeIds", "counterIds","sellerType"})
public class JBackUser {
	// Values for type.
	public static final int NONE = 0x00;
	public static final int USER = 0x01;
	public static final int SELLER = 0x02;

	private Long id; // 用户id
	private String name; // 用户名

	private Integer type; // 用户类型：NONE / USER / SELLER

	private List<Integer> storeIds; // 店铺id
	private Collection<Integer> counterIds; // 专柜id
	private Integer sellerType;

	
	public Integer getSellerType() {
		return sellerType;
	}

	public void setSellerType(Integer sellerType) {
		this.sellerType = sellerType;
	}

	public JBackUser() {
	}

	// Only this constructor sets sellerType; the three-argument form below leaves it null until
	// setSellerType is called.
	public JBackUser(Integer userType, Long userId, String userName, Integer sellerType) {
		this.id = userId;
		this.type = userType;
		this.name = userName;
		this.sellerType = sellerType;
	}
	
	public JBackUser(Integer userType, Long userId, String userName) {
		this.id = userId;
		this.type = userType;
		this.name = userName;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getType() {
		return type;
	}

	// The type and id-collection setters return this, so calls can be chained, e.g. new
	// JBackUser().setType(SELLER).setStoreIds(ids).
	public JBackUser setType(Integer type) {
		this.type = type;
		return this;
	}

	public List<Integer> getStoreIds() {
		return storeIds;
	}

	public JBackUser setStoreIds(List<Integer> storeIds) {
		this.storeIds = storeIds;
		return this;
	}

	public Collection<Integer> getCounterIds() {
		return counterIds;
	}

	public JBackUser setCounterIds(Collection<Integer> counterIds) {
		this.counterIds = counterIds;
		return this;
	}
	
	// The null check must come first, because comparing a null Integer with the int constant would
	// unbox it and throw NullPointerException. A type of 0x01 gives true; null or any other value
	// gives false. validateSeller below works the same way with 0x02.
	public Boolean validateUser() {
		return (getType() != null && getType() == USER) ? true : false;
	}
	
	public Boolean validateSeller() {
		return (getType() != null && getType() == SELLER) ? true : false;
	}

}
