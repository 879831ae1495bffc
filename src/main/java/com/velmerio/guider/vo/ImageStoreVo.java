/*
 * Response adding a list of product images to BaseVo's common fields.
 */
package com.velmerio.guider.vo;

import com.velmerio.guider.store.Image;

import java.util.List;

/**
 * 商品图片库
 */
public class ImageStoreVo extends BaseVo {

	public List<Image> data;
}
