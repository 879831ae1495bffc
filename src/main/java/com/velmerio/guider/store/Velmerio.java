package com.velmerio.guider.store;

/**
 * Not Serializable, unlike the other entities, so it cannot be passed through Java serialization.
 */
public class Velmerio {

	public String name;
	public String categoryCode;
	public int fkPproductId;
	public float price;
	
}
