package com.velmerio.guider.vo;

import java.util.List;
import java.util.Map;

/**
 * 添加sku
 */
public class SkuAddVo extends BaseVo {

	/**
	 * 每个元素只有一个键：新sku的id(数字字符串) -> {属性名: 属性值名}
	 */
	public List<Map<String, Map<String, String>>> data;
}
