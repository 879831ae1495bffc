/*
 * Serializable counter notice that gathers a counter's identity, brand, store location and
 * announcement text in public fields.
 */
package com.velmerio.guider.store;

import java.io.Serializable;

/**
 * 专柜通知
 */
public class CounterNoticeInfo implements Serializable {

    /**
     * Unlike the other records here, this serialVersionUID is public, and the brand and store keys
     * are held as strings.
     */
    public static final long serialVersionUID = 6359299459604708473L;
    public long id;
    public String name;
    public String misCode;
    public String logoImageUrl;
    public String brandName;
    public String floor;
    public String address;
    public String announcement;
    public String fkBrandId;
    public String fkStoreId;
    public String storeName;
}
