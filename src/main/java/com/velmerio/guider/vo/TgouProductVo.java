/*
 * Response adding one product information object to BaseVo's common fields.
 */
package com.velmerio.guider.vo;

import com.velmerio.guider.store.Velmerio;

/**
 * 天狗商品信息
 */
public class TgouProductVo extends BaseVo {

	public Velmerio data;
}
