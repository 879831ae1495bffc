/*
 * Response adding a single counter notice object to BaseVo's common fields.
 */
package com.velmerio.guider.vo;

import com.velmerio.guider.store.CounterNoticeInfo;

/**
 * 专柜公告信息
 */
public class CounterNoticeInfoVo extends BaseVo {

	public CounterNoticeInfo data;
}
