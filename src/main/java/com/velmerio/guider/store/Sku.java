/*
 * Serializable SKU with quantity, barcode, attribute map and stock status.
 */
package com.velmerio.guider.store;

import com.velmerio.guider.widget.StockAlert;

import java.io.Serializable;
import java.util.Map;

public class Sku implements Serializable {

    private static final long serialVersionUID = -275552961371554710L;

    public int id;// 商品id 也就是sku id 这个id是唯一的 和商场专柜下有没有没关系 sku_id 一直等于id
    /**
     * The boxed counts and state start non-null (qty and changedQty at 0, state at 1), so unboxing
     * them on a fresh Sku never throws.
     */
    public Integer qty = 0;
    public String barcode;public Map<String,String> skuAttrMap;

    public StockAlert.StockType stockType = StockAlert.StockType.unkown;
    public Integer changedQty = 0;// 改箱过后的变化数量
    public Integer state = 1;// 默认是1是可用


}
