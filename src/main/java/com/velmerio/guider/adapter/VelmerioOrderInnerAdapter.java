/*
 * Builds the view for one product item of an order: picture, name, SKU attributes, RMB price and
 * ×quantity. In detail mode it also shows a block with the barcode and MIS number. The
 * constructor's type fixes the mode, and the picture size is converted from dp to pixels once
 * there. In the order list, rows are requested with no view to reuse and added by hand to a
 * LinearLayout.
 */
package com.velmerio.guider.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmerio.guider.R;
import com.velmerio.guider.store.VelmerioOrder;
import com.velmerio.guider.utils.ImageUrlUtils;
import com.velmerio.guider.utils.ImageUtil;
import com.velmerio.guider.utils.SizeUtil;
import com.velmerio.guider.utils.StringUtil;

import java.util.List;

/**
 * 天狗订单商品项
 * <p>
 * type 1: rows inside an order of the order list (picture, name, attributes, price, quantity);
 * type 2: the order detail, which also shows each item's barcode and MIS number.
 */
public class VelmerioOrderInnerAdapter extends BaseAdapter {

	/** 订单列表中的商品项 */
	public static final int TYPE_ORDER_LIST = 1;
	/** 订单详情中的商品项 */
	public static final int TYPE_ORDER_DETAIL = 2;

	private Context mContext;
	private LayoutInflater mInflater;
	private int mType;
	private List<VelmerioOrder.OrderItemList> mItems;
	/**
	 * Pixel size passed to ImageUtil for every picture, converted from
	 * ImageUrlUtils.COLUMNWIDTHLITTLEDP in dp.
	 */
	private int mImageSize;

	public VelmerioOrderInnerAdapter(Context context, int type, List<VelmerioOrder.OrderItemList> items) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mType = type;
		mItems = items;
		mImageSize = SizeUtil.dip2px(context, ImageUrlUtils.COLUMNWIDTHLITTLEDP);
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public VelmerioOrder.OrderItemList getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once per inflated row and kept in the tag for reuse.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_velmerio_order_inner, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.iv_product);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvAttr = (TextView) convertView.findViewById(R.id.tv_attr);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tvQuantity = (TextView) convertView.findViewById(R.id.tv_quantity);
			holder.layoutDetail = (LinearLayout) convertView.findViewById(R.id.layout_detail);
			holder.tvBarcode = (TextView) convertView.findViewById(R.id.tv_barcode);
			holder.tvMisNo = (TextView) convertView.findViewById(R.id.tv_mis_no);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		VelmerioOrder.OrderItemList item = getItem(position);

		ImageUtil.setProductImage(mContext, item.imageUrl, mImageSize, holder.img);

		// A null name or attribute shows as an empty line.
		holder.tvName.setText(item.name == null ? "" : item.name);
		holder.tvAttr.setText(item.attrSku == null ? "" : item.attrSku);
		holder.tvPrice.setText(StringUtil.getRmbText(mContext, item.price));
		// A quantity of 3 shows as ×3.
		holder.tvQuantity.setText("×" + item.quantity);

		// Any type other than TYPE_ORDER_DETAIL hides the block, TYPE_ORDER_LIST included. Both
		// branches set visibility because a reused row may still show the other state.
		if (mType == TYPE_ORDER_DETAIL) {
			holder.layoutDetail.setVisibility(View.VISIBLE);
			// A null or empty barcode or MIS number shows as --.
			holder.tvBarcode.setText(TextUtils.isEmpty(item.barcode) ? "--" : item.barcode);
			holder.tvMisNo.setText(TextUtils.isEmpty(item.productMisNo) ? "--" : item.productMisNo);
		} else {
			holder.layoutDetail.setVisibility(View.GONE);
		}

		return convertView;
	}

	public final class ViewHolder {
		public ImageView img;
		public TextView tvName;
		public TextView tvAttr;
		public TextView tvPrice;
		public TextView tvQuantity;
		public LinearLayout layoutDetail;	// 条码与MIS货号，仅详情显示
		public TextView tvBarcode;
		public TextView tvMisNo;
	}
}
