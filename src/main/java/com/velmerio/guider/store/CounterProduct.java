/*
 * Counter product that is both an ORMLite table row and a Serializable object. The annotated
 * fields are persisted, while the select* fields, the SKU list and the attribute map live only in
 * memory. The nested Product is stored whole as one serialized column.
 */
package com.velmerio.guider.store;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class CounterProduct implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String COUNTER_PRODUCT_ID = "counter_product_id";

    /**
     * Primary key, stored under the column name held in COUNTER_PRODUCT_ID.
     */
    @DatabaseField(columnName = COUNTER_PRODUCT_ID, id = true)
    public long id;

    @DatabaseField
    public String imageUrl;

    @DatabaseField
    public String productName;

    @DatabaseField
    public String state;

    @DatabaseField
    public int stockQty; // 专柜库存

    @DatabaseField(dataType = DataType.BIG_DECIMAL)
    public BigDecimal originalPrice;

    @DatabaseField(dataType = DataType.BIG_DECIMAL)
    public BigDecimal soldPrice;

    public int selectNum;
    public int selectAttrQty;
    public String selectPrice;
    public int selectSkuId;
    public List<Sku> mallActivitySkuMessageList;// 不属于专柜商品关联字段
    public Map<String, String> selectAttrMap;

    @DatabaseField
    public int fkProductId;

    /**
     * Persisted as serialized bytes, so Product and everything it holds must stay Serializable.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public Product product;

    public static class Product implements Serializable {

        private static final long serialVersionUID = 1L;
        public String name;
        public String barcode;
        public String brandName;
        public String categoryCode;
        public String categoryName;

        public Product() {
            super();
        }

        /**
         * Returns a fresh Product on every call, not a shared instance.
         */
        public static Product getInsance() {
            return new Product();
        }
    }
}
