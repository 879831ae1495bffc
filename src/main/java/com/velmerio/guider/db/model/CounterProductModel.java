/*
 * Declares ORMLite columns for a product row keyed by its String id; with no accessors, only
 * ORMLite's field access fills them.
 */
package com.velmerio.guider.db.model;

import com.j256.ormlite.field.DatabaseField;

import java.math.BigDecimal;

public class CounterProductModel {

	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private int type;
	@DatabaseField
	private String mFtpImageUrl;
	@DatabaseField
	private BigDecimal soldPrice;
	@DatabaseField
	private String state;
}
