/*
 * Serializable id-and-name pair for an attribute, with a fixed serialVersionUID.
 */
package com.velmerio.guider.store;

import java.io.Serializable;

/**
 * 属性
 */
public class Attribute implements Serializable {

    private static final long serialVersionUID = 7457284475504991993L;

    public int id;
    public String name;
}
