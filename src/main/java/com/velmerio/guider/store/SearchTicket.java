/*
 * Serializable search hit with id, name, price, barcode and SKU attribute maps; qty starts at 0,
 * not null.
 */
package com.velmerio.guider.store;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SearchTicket implements Serializable {

	private static final long serialVersionUID = -275552961371554710L;

	public int id;
	public String name;
	public Integer qty = 0;
	public int price;
	public String barcode;

	public List<Map<String, String>> skuAttrMaps;
}
