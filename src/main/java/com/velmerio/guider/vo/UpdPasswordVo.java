package com.velmerio.guider.vo;

/**
 * 更改密码
 */
public class UpdPasswordVo extends BaseVo {
	
}
