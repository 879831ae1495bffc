package com.velmerio.guider.vo;

import com.velmerio.guider.db.model.User;

/**
 * 登录
 */
public class LoginVo extends BaseVo {

	/**
	 * 登录的导购，由setter填入
	 */
	public User data;
}
