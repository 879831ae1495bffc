/*
 * Response listing the values of one attribute; each value is a serializable subclass of
 * ProductAttribute that adds no fields of its own.
 */
package com.velmerio.guider.vo;

import com.velmerio.guider.store.ProductAttribute;

import java.util.List;

/**
 * 查询一个属性的全部属性值
 */
public class QueryProductAttributeVo extends BaseVo {

	public List<Attribute> data;

	/**
	 * 属性值，服务器只填id、lockId、name、groupName；id为0表示没有值
	 */
	public static class Attribute extends ProductAttribute {

		/**
		 * A separate serialVersionUID from the parent's, fixed so serialized values stay readable.
		 */
		private static final long serialVersionUID = -3180467259124356427L;
	}
}
