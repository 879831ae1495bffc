/*
 * Serializable node of a product attribute tree: childs holds sub-attributes of the same type, and
 * isLeaf, isCheck and lockId describe each node.
 */
package com.velmerio.guider.store;

import java.io.Serializable;
import java.util.List;

/**
 * 产品属性信息
 */
public class ProductAttribute implements Serializable {

	private static final long serialVersionUID = 199044653405433702L;

	/**
	 * id主键
	 */
	public int id;

	/**
	 * 删除时的关联子类id
	 */
	public int lockId;

	/**
	 * 属性名称
	 */
	public String name;

	/**
	 * 父节点属性名称
	 */
	public String groupName;

	/**
	 * 是否已选
	 */
	public boolean isCheck;

	/**
	 * 是否子叶节点
	 */
	public boolean isLeaf;

	/**
	 * 属性子项
	 */
	public List<ProductAttribute> childs;

}
