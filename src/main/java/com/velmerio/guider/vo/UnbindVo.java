/*
 * Response body whose data field carries a list of Unbind entries, each holding two long ids.
 */
package com.velmerio.guider.vo;

import java.util.List;

public class UnbindVo extends BaseVo {
	
	public List<Unbind> data;
	
	public class Unbind {
		public long fkMallActivityProductId;
		public long id;
	}
}
