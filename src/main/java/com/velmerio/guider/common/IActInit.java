package com.velmerio.guider.common;

/**
 * 界面初始化接口
 * <p>
 * Screens call these four steps from onCreate, each in the order its screen needs.
 */
public interface IActInit {

	/**
	 * 初始化数据（读取Intent、缓存等）
	 */
	void iniDatas();

	/**
	 * 获取控件
	 */
	void getViews();

	/**
	 * 初始化控件
	 */
	void iniViews();

	/**
	 * 设置监听
	 */
	void setListeners();
}
