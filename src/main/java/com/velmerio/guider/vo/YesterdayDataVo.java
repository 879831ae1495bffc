/*
 * Response body whose data field carries a single Report.
 */
package com.velmerio.guider.vo;

import com.velmerio.guider.store.Report;

public class YesterdayDataVo extends BaseVo {
	
	public Report data;
}
