/*
 * Carries one product category as public fields, read and set directly; Serializable, so it can be
 * written with Java serialization.
 */
package com.velmerio.guider.store;

import java.io.Serializable;

/**
 * 商品分类，只有叶子分类能选
 */
public class Category implements Serializable {

    private static final long serialVersionUID = -6703319822447624951L;

    public int id;
    public String name;

    /**
     * 分类代码，查子分类和属性时用
     */
    public String code;
    public boolean isLeaf;
}
