/*
 * Shows the items of one electronic ticket, one row per ReceiptOrderItem from the caller's list,
 * with name, attributes, barcode, ticket price and quantity. A second, struck-through price is
 * shown only when the item has an original price that differs from its ticket price. Rows are
 * recycled through a ViewHolder kept in each row view's tag.
 */
package com.velmerio.guider.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmerio.guider.R;
import com.velmerio.guider.store.ReceiptOrder;
import com.velmerio.guider.utils.StringUtil;

import java.util.List;

/**
 * 电子小票详情商品项
 * <p>
 * The tag price is shown struck through only when it differs from the price on the ticket.
 */
public class TicketDetailAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<ReceiptOrder.ReceiptOrderItem> mItems;

	public TicketDetailAdapter(Context context, List<ReceiptOrder.ReceiptOrderItem> items) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public ReceiptOrder.ReceiptOrderItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_ticket_detail, parent, false);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvAttr = (TextView) convertView.findViewById(R.id.tv_attr);
			holder.tvBarcode = (TextView) convertView.findViewById(R.id.tv_barcode);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tvOriginalPrice = (TextView) convertView.findViewById(R.id.tv_original_price);
			holder.tvQuantity = (TextView) convertView.findViewById(R.id.tv_quantity);
			// Done once, when the view is created, because the flags stay on the view's paint when
			// it is recycled; setFlags replaces the paint's flags with strike-through and
			// anti-aliasing.
			holder.tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ReceiptOrder.ReceiptOrderItem item = getItem(position);

		// Null name or attributes become empty text, so a recycled row does not keep the previous
		// item's text.
		holder.tvName.setText(item.productName == null ? "" : item.productName);
		holder.tvAttr.setText(item.skuAttr == null ? "" : item.skuAttr);
		holder.tvBarcode.setText(TextUtils.isEmpty(item.barcode) ? "" : "条码：" + item.barcode);
		holder.tvPrice.setText(StringUtil.getRmbText(mContext, item.price));
		// compareTo ignores scale, so 100 and 100.00 count as equal and hide the original price,
		// while 120 against 99 shows it; an item with an original price but no ticket price also
		// shows it.
		if (item.originalPrice != null && (item.price == null || item.originalPrice.compareTo(item.price) != 0)) {
			holder.tvOriginalPrice.setVisibility(View.VISIBLE);
			holder.tvOriginalPrice.setText(StringUtil.getRmbText(mContext, item.originalPrice));
		} else {
			// GONE is set explicitly because a recycled row may still have the original price
			// visible from an earlier item.
			holder.tvOriginalPrice.setVisibility(View.GONE);
		}
		// Quantity follows a multiplication sign, e.g. 3 shows "×3".
		holder.tvQuantity.setText("×" + item.quantity);

		return convertView;
	}

	public final class ViewHolder {
		public TextView tvName;
		public TextView tvAttr;
		public TextView tvBarcode;
		public TextView tvPrice;			// 小票价
		public TextView tvOriginalPrice;	// 吊牌价
		public TextView tvQuantity;
	}
}
