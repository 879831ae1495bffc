/*
 * Adapter for product search results that reuses VelmerioAdapter's rows and starts from an empty
 * list. Each of its three change methods sets one field (state, price or image URL) on the
 * ProductDetail at a position, then redraws. The position must be within the current rows.
 */
package com.velmerio.guider.adapter;

import android.app.Activity;

import com.velmerio.guider.db.model.User;
import com.velmerio.guider.vo.ProductQueryVo.ProductQuery.ProductDetail;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 天狗商品搜索结果（SearchTgouProductResultFra、SearchResultAct），行与天狗商品管理的列表相同（见VelmerioAdapter）。
 * The list is held by reference after setTiangous; the change methods below redraw.
 */
public class VelmerioSearchAdapter extends VelmerioAdapter {

	public VelmerioSearchAdapter(Activity act, User user) {
		super(act, new ArrayList<ProductDetail>(), user);
	}

	/**
	 * 改变一行的状态并刷新
	 */
	public void setOptNotifyDataSetChanged(String state, int position) {
		((ProductDetail) getItem(position)).state = state;
		notifyDataSetChanged();
	}

	/**
	 * 改变一行的天狗价并刷新
	 */
	public void setPriceChanged(BigDecimal price, int position) {
		((ProductDetail) getItem(position)).price = price;
		notifyDataSetChanged();
	}

	/**
	 * 改变一行的图片并刷新
	 */
	public void setImageUrlChanged(String imageUrl, int position) {
		((ProductDetail) getItem(position)).imageUrl = imageUrl;
		notifyDataSetChanged();
	}
}
