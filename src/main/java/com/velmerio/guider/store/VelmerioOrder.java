/*
 * Serializable order ticket holding member, state, amounts and delivery details, with nested types
 * for the address, discounts, item lines and the MIS transaction. All four nested types are
 * non-static inner classes, so each instance needs an enclosing VelmerioOrder to be created, and
 * serializing one also writes that order.
 */
package com.velmerio.guider.store;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 小票实体
 */
public class VelmerioOrder implements Serializable {

    private static final long serialVersionUID = -7921043083619579880L;

    public String id;
    /**
     * Times are held as long values here, while VelmerioOrderDetail uses Date.
     */
    public long createTime;
    public long endTime;
    public String memberPhone;
    public String state;
    public boolean needPay;
    public BigDecimal totalAmount;
    public int receiveMethod;
    public DeliveryAddress deliveryAddress;
    public List<OrderPreferential> orderPreferentialList;
    public List<OrderItemList> orderItemList;
    public MisTrans misTrans;

    /**
     * 收货地址实体类
     */
    public class DeliveryAddress implements Serializable {

        private static final long serialVersionUID = 8942741941345503040L;
        public long id;
        public String receiver;
        public String phone;
        public String province;
        public String city;
        public String district;
        public String address;
    }

    /**
     * 产品优惠信息实体类
     */
    public class OrderPreferential implements Serializable {

        /**
         * Each discount entry pairs a type code with its amount, and orderPreferentialList holds
         * one entry per discount.
         */
        private static final long serialVersionUID = 2693749923877164305L;
        public long id;
        public int type;
        public BigDecimal amount;
    }

    /**
     * 产品项实体类
     */
    public class OrderItemList implements Serializable {

        /**
         * One line per ordered item, with unit price and quantity kept separate.
         */
        private static final long serialVersionUID = -3036224710066073094L;
        public long id;
        public long activityToProductId;//活动商品id
        public String name;
        public String attrSku;
        public String imageUrl;
        public String productMisNo;
        public String barcode;
        public BigDecimal price;
        public int quantity;
        public int onShelfType;// 0表示需要上架，该商品已在货柜 1表示需要上架，该商品未在货柜 2表示不需要上架
        public String errorMsg;// 上架失败后续重传接口，返回给前端的上架失败的文字描述
    }

    /**
     * MIS 交易信息实体类
     */
    public class MisTrans implements Serializable {

        private static final long serialVersionUID = 890784276684005494L;
        public long id;
        public String tranNo;
    }
}
