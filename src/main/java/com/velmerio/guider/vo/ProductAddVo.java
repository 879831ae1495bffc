package com.velmerio.guider.vo;

/**
 * 添加单品
 */
public class ProductAddVo extends BaseVo {

}
