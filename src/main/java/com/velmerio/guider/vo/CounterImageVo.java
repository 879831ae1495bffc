package com.velmerio.guider.vo;

/**
 * 专柜图片
 */
public class CounterImageVo extends BaseVo {

	/**
	 * 图片路径，相对于imageUrl；没有图片时为null
	 */
	public String data;
}
