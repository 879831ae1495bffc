/*
 * Response adding the orders found for a search key to BaseVo's common fields.
 */
package com.velmerio.guider.vo;

import com.velmerio.guider.store.VelmerioOrder;

import java.util.List;

/**
 * 按订单号或手机号搜索天狗订单
 */
public class TgouOrderBySearchKeyVo extends BaseVo {

	public List<VelmerioOrder> data;
}
