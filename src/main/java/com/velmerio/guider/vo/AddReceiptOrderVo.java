package com.velmerio.guider.vo;

import com.velmerio.guider.store.ReceiptOrder;

/**
 * 添加小票订单
 */
public class AddReceiptOrderVo extends BaseVo {

	/**
	 * 新建的小票，receiptNo即小票码
	 */
	public ReceiptOrder data;
}
