/*
 * Serializable selectable value of an attribute; ProducetAttribute reads isCheck to collect the
 * chosen values.
 */
package com.velmerio.guider.store;

import java.io.Serializable;

/**
 * 属性值
 */
public class PropertyValue implements Serializable {

    private static final long serialVersionUID = 7807580668369334941L;
    public int id;
    public String name;
    public boolean isCheck;
}
