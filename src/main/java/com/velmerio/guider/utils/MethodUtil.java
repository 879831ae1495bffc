/*
 * Groups unrelated static helpers; the stock ones share one shape, as listConvertMap and
 * notSkuConvertMap both build their rows through skuMap, so each qtyList entry carries the same
 * six keys.
 */
package com.velmerio.guider.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.velmerio.guider.store.CounterProduct;
import com.velmerio.guider.store.Sku;
import com.velmerio.guider.widget.StockAlert;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 常用方法
 */
public class MethodUtil {

	private MethodUtil() {
	}

	/**
	 * 应用的版本名（manifest的versionName）
	 */
	public static String getVersionName(Context context) {
		try {
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// The manifest may leave versionName unset, so callers always get a string, never
			// null.
			return versionName == null ? "" : versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Debug.error("MethodUtil", "getVersionName: " + e.getMessage());
			return "";
		}
	}

	/**
	 * 是否超过长度
	 * 
	 * @param str
	 * @param maxLength
	 *            最大长度
	 * @param chineseAsTwo
	 *            为true时一个中文（非ASCII字符）按两个字符计算
	 * @return 超过maxLength时返回true
	 */
	public static boolean checkLength(String str, int maxLength, boolean chineseAsTwo) {
		if (str == null) {
			return false;
		}
		int length = 0;
		for (int i = 0; i < str.length(); i++) {
			// Any char above 0x7F counts as two when chineseAsTwo is set, not only Chinese: "ab中"
			// measures 4, so with maxLength 3 it returns true; a character outside the BMP is two
			// chars and counts 4.
			length += (chineseAsTwo && str.charAt(i) > 0x7F) ? 2 : 1;
		}
		return length > maxLength;
	}

	/**
	 * 时间戳是否是今天（缓存的数据当天有效）
	 */
	public static boolean compareDate(long timeStamp) {
		Calendar old = Calendar.getInstance();
		old.setTimeInMillis(timeStamp);
		Calendar now = Calendar.getInstance();
		// Compares year and day of year in the device's default time zone, so 23:59 yesterday and
		// 00:01 today count as different days although they are two minutes apart.
		return old.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& old.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Bitmap转为JPEG字节
	 */
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 keeps the most detail; JPEG has no alpha channel, so any transparency is
		// lost.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 库存变化数量：入库类（dr、py、sc）为正，出库类（tr、dc、pk）为负，未选择类型为0
	 */
	public static int getChangedQty(int num, StockAlert.StockType stockType) {
		if (stockType == null) {
			return 0;
		}
		// Each StockType constant not listed here, such as unkown, falls to default and gives 0;
		// num 5 with dr gives 5, and with pk gives -5.
		switch (stockType) {
		case dr:
		case py:
		case sc:
			return num;
		case tr:
		case dc:
		case pk:
			return -num;
		default:
			return 0;
		}
	}

	/**
	 * 专柜商品的售价：天狗价大于0时为天狗价，否则为吊牌价（可能为null）
	 */
	public static BigDecimal getSellingPrice(CounterProduct counterProduct) {
		// A soldPrice of 0 or null falls back to originalPrice: soldPrice 0 with originalPrice
		// 199.00 gives 199.00.
		return counterProduct.soldPrice != null && counterProduct.soldPrice.compareTo(BigDecimal.ZERO) > 0
				? counterProduct.soldPrice : counterProduct.originalPrice;
	}

	/**
	 * SKU列表转为提交库存用的qtyList，每项为
	 * {skuId, qty, changedQty, state, stockType, barcode}
	 * 
	 * @return skus为null时返回null
	 */
	public static List<Object> listConvertMap(List<Sku> skus) {
		if (skus == null) {
			return null;
		}
		List<Object> qtyList = new ArrayList<Object>();
		for (Sku sku : skus) {
			// Each Sku becomes one map, so qtyList keeps the order and length of skus.
			qtyList.add(skuMap(sku.id, sku.qty, sku.changedQty, sku.state, sku.stockType, sku.barcode));
		}
		return qtyList;
	}

	/**
	 * 无SKU商品的qtyList：一项skuId为0（商品本身）、可售的记录
	 */
	public static List<Object> notSkuConvertMap() {
		List<Object> qtyList = new ArrayList<Object>();
		// Uses state 1 and an empty barcode with stockType unkown, which skuMap stores as the
		// string "unkown".
		qtyList.add(skuMap(0, 0, 0, 1, StockAlert.StockType.unkown, ""));
		return qtyList;
	}

	private static Map<String, Object> skuMap(int skuId, Integer qty, Integer changedQty, Integer state,
			StockAlert.StockType stockType, String barcode) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("skuId", skuId);
		map.put("qty", qty);
		map.put("changedQty", changedQty);
		map.put("state", state);
		// The enum goes in by name(), e.g. StockType.dr becomes "dr", so the submitted data
		// carries a plain string; a null type stays null.
		map.put("stockType", stockType == null ? null : stockType.name());
		map.put("barcode", barcode);
		return map;
	}
}
