/*
 * Serializable receipt order with store, counter, state, total and a list of item lines.
 */
package com.velmerio.guider.store;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 收货单实体类
 */
public class ReceiptOrder implements Serializable {

    private static final long serialVersionUID = -2794782320703575988L;

    public int id;
    public int storeId;
    public int counterId;
    public int state;
    public String receiptNo;
    public BigDecimal totalAmount;
    public Date createTime;
    public List<ReceiptOrderItem> receiptOrderItem;

    /**
     * 收货单子项实体类
     */
    public class ReceiptOrderItem implements Serializable {

        /**
         * ReceiptOrderItem is a non-static inner class, so each item needs an enclosing
         * ReceiptOrder to be created, and Java serialization writes that enclosing order along
         * with it.
         */
        private static final long serialVersionUID = 8844179722908616227L;

        public long activityProductId;
        public int productId;
        public int skuId;
        public String productName;
        public String skuAttr;
        public BigDecimal price;
        public BigDecimal originalPrice;
        public int quantity;
        public String barcode;
    }
}
