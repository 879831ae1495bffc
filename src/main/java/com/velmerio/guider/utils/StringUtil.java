/*
 * Static string helpers for display: emptiness checks over several strings, collecting SKU
 * barcodes, splitting a receipt number into a plain head and a highlighted tail, readable file
 * sizes, product names, attribute summaries and currency amounts. None of the methods keep state;
 * each builds a new value from its arguments.
 */
package com.velmerio.guider.utils;

import android.content.Context;
import android.text.TextUtils;

import com.velmerio.guider.R;
import com.velmerio.guider.store.CounterProduct;
import com.velmerio.guider.store.Sku;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 字符串工具
 */
public class StringUtil {

	/** 小票号前段（普通显示）的长度，其余部分高亮显示 */
	private static final int RECEIPT_NO_HEAD_LENGTH = 12;

	private StringUtil() {
	}

	/**
	 * 是否有空字符串
	 * 
	 * @return 任一参数为null或""时返回true
	 */
	public static boolean isEmpty(String... strs) {
		// Only an explicit null array reaches this branch; a call with no arguments gives an empty
		// array, loops zero times and returns false.
		if (strs == null) {
			return true;
		}
		for (String str : strs) {
			if (TextUtils.isEmpty(str)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取所有SKU的条形码（空的除外）
	 */
	public static List<String> getAllBarCode(List<Sku> skus) {
		List<String> barcodes = new ArrayList<String>();
		if (skus != null) {
			for (Sku sku : skus) {
				if (sku != null && !TextUtils.isEmpty(sku.barcode)) {
					barcodes.add(sku.barcode);
				}
			}
		}
		return barcodes;
	}

	/**
	 * 将小票号分为两段：前12位与其余部分（高亮），与生成小票页的显示一致
	 * 
	 * @return 长度为2的数组；不足12位时第二段为""
	 */
	public static String[] getReceiptNoStrArr(String receiptNo) {
		String[] result = new String[] { "", "" };
		if (receiptNo == null) {
			return result;
		}
		// A number of exactly 12 characters stays whole in the first part, and the second part
		// stays "".
		if (receiptNo.length() <= RECEIPT_NO_HEAD_LENGTH) {
			result[0] = receiptNo;
		} else {
			result[0] = receiptNo.substring(0, RECEIPT_NO_HEAD_LENGTH);
			// For a 16-character number, characters 0 to 11 go to the head and characters 12 to 15
			// go to the tail.
			result[1] = receiptNo.substring(RECEIPT_NO_HEAD_LENGTH);
		}
		return result;
	}

	/**
	 * 文件大小（字节）转为可读的字符串，如 "512B"、"1.5KB"、"12.35MB"
	 */
	public static String parseFileSize(int size) {
		DecimalFormat df = new DecimalFormat("#.##");
		// Negative sizes also take this branch and print as bytes.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			// Float division: 1536 gives 1.5KB, and the "#.##" pattern drops trailing zeros, so
			// 2048 gives 2KB rather than 2.00KB.
			return df.format(size / 1024f) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024f * 1024f)) + "MB";
		} else {
			// An int cannot exceed Integer.MAX_VALUE, so this branch covers 1073741824 up to just
			// under 2GB.
			return df.format(size / (1024f * 1024f * 1024f)) + "GB";
		}
	}

	/**
	 * 专柜商品的名称：天狗商品标题，没有时为单款名称
	 */
	public static String getProductName(CounterProduct counterProduct) {
		// counterProduct must not be null; a non-empty productName always wins.
		if (!TextUtils.isEmpty(counterProduct.productName)) {
			return counterProduct.productName;
		}
		// Falls back to the nested product's name, or "" when either is missing, so the result is
		// never null.
		return counterProduct.product == null || counterProduct.product.name == null ? "" : counterProduct.product.name;
	}

	/**
	 * 所选属性，如“颜色：红色；尺码：M”
	 */
	public static String getAttrText(Map<String, String> attrMap) {
		StringBuilder sb = new StringBuilder();
		if (attrMap != null) {
			for (Map.Entry<String, String> entry : attrMap.entrySet()) {
				// The separator goes only between entries; entry order is the map's own iteration
				// order.
				if (sb.length() > 0) {
					sb.append("；");
				}
				sb.append(entry.getKey()).append("：").append(entry.getValue());
			}
		}
		return sb.toString();
	}

	/**
	 * 金额显示为“￥12.50”（两位小数），金额未知时为“--”
	 */
	public static String getRmbText(Context context, BigDecimal amount) {
		// Scale 2 with half-up rounding: 12.5 prints as 12.50 and 3.456 as 3.46, after the rmb
		// string resource.
		return amount == null ? "--" : context.getString(R.string.rmb) + amount.setScale(2, BigDecimal.ROUND_HALF_UP);
	}
}
