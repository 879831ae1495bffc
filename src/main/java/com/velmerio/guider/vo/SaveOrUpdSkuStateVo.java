/*
 * Response to saving SKU state and stock; its data carries only the list of activity bindings that
 * can block the save.
 */
package com.velmerio.guider.vo;

import java.util.List;

/**
 * 保存sku状态和库存
 */
public class SaveOrUpdSkuStateVo extends BaseVo {

	public SaveOrUpdSkuState data;

	public static class SaveOrUpdSkuState {
		/**
		 * 商品所绑定的活动（每项一条绑定：id、fkMallActivityProductId、activityName），只看是否为空。
		 * unbind=false时不为空表示未保存，需提示解绑后以unbind=true重发
		 */
		public List<Object> activityProductList;
	}
}
