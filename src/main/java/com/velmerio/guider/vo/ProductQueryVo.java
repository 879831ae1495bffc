/*
 * Response for a paged product query: BaseVo's common fields plus a page that holds the overall
 * count and the detail rows.
 */
package com.velmerio.guider.vo;

import com.velmerio.guider.store.CounterProduct;

import java.math.BigDecimal;
import java.util.List;

/**
 * 天狗商品分页查询
 */
public class ProductQueryVo extends BaseVo {

	public ProductQuery data;

	/**
	 * 一页天狗商品；total是该条件下的全部条数
	 */
	public static class ProductQuery {
		public int total;
		public List<ProductDetail> rows;

		/**
		 * 天狗商品，id即mallActivityProductId
		 */
		public static class ProductDetail {
			/**
			 * Held as an int, so ids beyond Integer.MAX_VALUE cannot be represented.
			 */
			public int id;
			public String productName;
			public BigDecimal price;// 天狗价
			public String imageUrl;
			public String state;
			public int fkProductId;// 产品id
			/**
			 * Reuses the Product type nested in CounterProduct instead of declaring its own.
			 */
			public CounterProduct.Product product;// 产品信息，categoryCode用于查询销售属性
			public BigDecimal originalPrice;// 吊牌价
			public int stockQty;// 专柜库存
			public int soldQty;// 销量
			public int pv;// 浏览量
		}
	}
}
