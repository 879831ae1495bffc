package com.velmerio.guider.vo;

/**
 * 设置天狗商品状态（上架、下架、草稿、待审、驳回、删除）。下架与解绑共用/mallActivityProduct/setOffShelf，
 * 返回同一种结构，故沿用UnbindVo的data；其它状态不返回data
 */
public class ProductSetVo extends UnbindVo {

}
