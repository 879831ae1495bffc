package com.velmerio.guider.vo;

import java.util.Date;

/**
 * 接口返回的公共部分，各接口的Vo继承它并加上自己的data
 */
public class BaseVo {

	/**
	 * 请求是否成功
	 */
	public boolean success;

	/**
	 * 返回码，0为正常；核销接口另用1和-1
	 */
	public int code;

	/**
	 * 提示信息，失败时展示给用户
	 */
	public String message;

	/**
	 * 服务器时间
	 */
	public Date timestamp;
}
