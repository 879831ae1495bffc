/*
 * Serializable wrapper whose data field carries a list of CounterProduct entries.
 */
package com.velmerio.guider.store;

import java.io.Serializable;
import java.util.List;

/**
 * 专柜商品列表
 */
public class CounterProductList implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<CounterProduct> data;
}
