/*
 * Product record exchanged with the server, compared by content. equals and hashCode both trim
 * strings, treat blank strings as absent, and compare prices and weights by double value, so two
 * instances built from differently formatted data can match and land in the same hash bucket. Keep
 * the two methods in step when adding or changing a field.
 */
package com.velmerio.guider.store;

import com.velmerio.guider.utils.EmptyUtils;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 产品基础信息,与服务器传递的对应
 */
public class Product implements Serializable {

	private static final long serialVersionUID = -5415103319673768838L;

	/**
	 * 主键
	 */
	public int id;
	
	/**
	 * 产品分类id
	 */
	public int fkCategoryId;

	/**
	 * 品牌id
	 */
	public int fkBrandId;

	/**
	 * 产品代码
	 */
	public String barcode;

	/**
	 * 该产品是否被选中
	 */
	public boolean check;

	/**
	 * 产品名称
	 */
	public String name;

	/**
	 * 返回状态
	 */
	public String state;

	/**
	 * 产品价格
	 */
	public BigDecimal price;
	
	/**
	 * 产品重量
	 */
	public BigDecimal weight;

	/**
	 * 创建人
	 */
	public String creator;

	/**
	 * 产品来源
	 */
	public int source;

	/**
	 * 品牌名称
	 */
	public String brandName;

	/**
	 * 产品分类代码
	 */
	public String categoryCode;

	/**
	 * 产品分类名称
	 */
	public String categoryName;

	/**
	 * Standard 31-multiplier hash over every field that equals compares, in the form equals
	 * compares it: blank strings add 0, others are hashed trimmed; prices and weights by value.
	 */
	@Override
	public int hashCode() {
		// Each field folds in as result = 31 * result + fieldHash, in a fixed order; reordering
		// changes every hash but not equality.
		final int prime = 31;
		int result = 1;
		// Trimming before hashing keeps equal values equal here: " 123 " and "123" both add
		// "123".hashCode(), and null, empty and all-space strings all add 0.
		result = prime * result + (EmptyUtils.isBlank(barcode) ? 0 : barcode.trim().hashCode());
		result = prime * result + (EmptyUtils.isBlank(brandName) ? 0 : brandName.trim().hashCode());
		result = prime * result + (EmptyUtils.isBlank(categoryCode) ? 0 : categoryCode.trim().hashCode());
		result = prime * result + (EmptyUtils.isBlank(categoryName) ? 0 : categoryName.trim().hashCode());
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + (check ? 1231 : 1237);
		result = prime * result + (EmptyUtils.isBlank(creator) ? 0 : creator.trim().hashCode());
		result = prime * result + fkBrandId;
		result = prime * result + fkCategoryId;
		result = prime * result + id;
		result = prime * result + (EmptyUtils.isBlank(name) ? 0 : name.trim().hashCode());
		// Hashing the double value rather than the BigDecimal means 1.0 and 1.00, which equals
		// treats as the same price, get one hash.
		result = prime * result + ((price == null) ? 0 : Double.valueOf(price.doubleValue()).hashCode());
		result = prime * result + source;
		result = prime * result + (EmptyUtils.isBlank(state) ? 0 : state.trim().hashCode());
		result = prime * result + ((weight == null) ? 0 : Double.valueOf(weight.doubleValue()).hashCode());
		return result;
	}

	/**
	 * 字符串字段去除首尾空白后比较，两边都为空白时视为相等；价格与重量按数值比较
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Product))
			return false;
		Product other = (Product) obj;
		// The block is skipped when both barcodes are blank, so null, "" and "  " count as equal;
		// otherwise both must be non-null and match after trimming. Every string field below uses
		// this same pattern.
		if (!EmptyUtils.isBlank(barcode) || !EmptyUtils.isBlank(other.barcode)) {
			if (barcode == null) {
				if (other.barcode != null)
					return false;
			} else if (other.barcode == null || !barcode.trim().equals(other.barcode.trim()))
				return false;
		}
		if (!EmptyUtils.isBlank(brandName) || !EmptyUtils.isBlank(other.brandName)) {
			if (brandName == null) {
				if (other.brandName != null)
					return false;
			} else if (other.brandName == null || !brandName.trim().equals(other.brandName.trim()))
				return false;
		}
		if (!EmptyUtils.isBlank(categoryCode) || !EmptyUtils.isBlank(other.categoryCode)) {
			if (categoryCode == null) {
				if (other.categoryCode != null)
					return false;
			} else if (other.categoryCode == null || !categoryCode.trim().equals(other.categoryCode.trim()))
				return false;
		}
		if (!EmptyUtils.isBlank(categoryName) || !EmptyUtils.isBlank(other.categoryName)) {
			if (categoryName == null) {
				if (other.categoryName != null)
					return false;
			} else if (other.categoryName == null || !categoryName.trim().equals(other.categoryName.trim()))
				return false;
		}
		// check is part of identity, so a selected and an unselected copy of the same product
		// differ and hash differently.
		if (check != other.check)
			return false;
		if (!EmptyUtils.isBlank(creator) || !EmptyUtils.isBlank(other.creator)) {
			if (creator == null) {
				if (other.creator != null)
					return false;
			} else if (other.creator == null || !creator.trim().equals(other.creator.trim()))
				return false;
		}
		if (fkBrandId != other.fkBrandId)
			return false;
		if (fkCategoryId != other.fkCategoryId)
			return false;
		if (id != other.id)
			return false;
		if (!EmptyUtils.isBlank(name) || !EmptyUtils.isBlank(other.name)) {
			if (name == null) {
				if (other.name != null)
					return false;
			} else if (other.name == null || !name.trim().equals(other.name.trim()))
				return false;
		}
		// If either price is null, both must be null to pass the reference check; otherwise they
		// match when doubleValue is equal, so 2.50 and 2.5 compare equal although
		// BigDecimal.equals would not.
		if (price == null || other.price == null) {
			if (price != other.price)
				return false;
		} else if (price.doubleValue() != other.price.doubleValue())
			return false;
		if (source != other.source)
			return false;
		if (!EmptyUtils.isBlank(state) || !EmptyUtils.isBlank(other.state)) {
			if (state == null) {
				if (other.state != null)
					return false;
			} else if (other.state == null || !state.trim().equals(other.state.trim()))
				return false;
		}
		// Weight follows the same null-or-double-value rule as price.
		if (weight == null || other.weight == null) {
			if (weight != other.weight)
				return false;
		} else if (weight.doubleValue() != other.weight.doubleValue())
			return false;
		return true;
	}



}
