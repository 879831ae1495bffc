/*
 * Plain, non-Serializable product form bundling name, category, price, images, filled-in category
 * attributes and the SKU list.
 */
package com.velmerio.guider.store;

import java.util.List;

public class Velmerio {

	public String name;
	public String categoryCode;
	public int fkPproductId;
	public float price;
	public String state;
	public List<Image> images;// 商品图片，第一张为主图
	public List<ProducetAttribute> properties;// 品类属性及已填的值
	public List<Sku> mallActivitySkuMessageList;
	
}
