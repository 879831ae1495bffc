/*
 * Serializable brand record of id, name and logo image URL; id and name start non-null, while
 * logoImageUrl starts null.
 */
package com.velmerio.guider.store;

import java.io.Serializable;

/**
 * 品牌信息
 */
public class Brand implements Serializable {

    private static final long serialVersionUID = -144095667817161674L;
    public int id = 0;
    public String name = "";
    public String logoImageUrl;
}
