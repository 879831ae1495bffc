/*
 * Serializable order detail with the amount breakdown, payment, pickup store location and member
 * data; its times are Date objects, unlike the long times in VelmerioOrder.
 */
package com.velmerio.guider.store;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 小票详情实体
 */
public class VelmerioOrderDetail implements Serializable {

    private static final long serialVersionUID = -8403817358380981319L;

    public String id;
    public String state;// 状态
    public BigDecimal productAmount;
    public long fkMemberId;
    public int receiveMethod;// 0为送货上门 1为快递到家 2为到店自提;
    public int requestLock;// 是否需要上货
    public String storeName;
    public String storeAddress;
    public double dimension;// 纬度
    public double longitude;// 经度
    public int storeId;
    /**
     * Total, shipping, discount and received amounts are BigDecimal, keeping exact decimal money
     * values.
     */
    public BigDecimal totalAmount;
    public BigDecimal shipAmount;
    public BigDecimal discountAmount;
    public BigDecimal receiveAmount;
    public String payMethod;
    public Date payTime;
    public Date createTime;
    public Date shipTime;
    public int source;// 来源
    public String memberPhone;
    public boolean needPay;
}
