/*
 * Serializable product image record with location, upload flag, and selection and crop state.
 */
package com.velmerio.guider.store;

import java.io.Serializable;

/**
 * 产品图片信息
 */
public class Image implements Serializable {

    private static final long serialVersionUID = 1L;
    public int id;
    public String path;
    public String url;
    public String fileName;

    public boolean usePool;

    public int uploadFlag = 1;// 上传情况,默认1为无

    public boolean selected;// 是否选中

    public boolean croped;// 是否裁剪

    /**
     * Boxed, so it can stay null when no product is linked.
     */
    public Integer productId;

    public String username;
    
    public int resId;
    
}
