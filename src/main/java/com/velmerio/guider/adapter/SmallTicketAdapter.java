/*
 * Fills a read-only list of the products on a ticket that has just been created, one row per
 * CounterProduct with its image, name, chosen attributes, barcode, ticket price and quantity. The
 * constructor keeps the caller's list and ListView and queues one task that sizes the ListView, so
 * the height is computed once, from the rows present when that task runs. Rows are recycled
 * through a ViewHolder kept in each row view's tag.
 */
package com.velmerio.guider.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velmerio.guider.R;
import com.velmerio.guider.store.CounterProduct;
import com.velmerio.guider.utils.ImageUrlUtils;
import com.velmerio.guider.utils.ImageUtil;
import com.velmerio.guider.utils.SizeUtil;
import com.velmerio.guider.utils.StringUtil;

import java.util.List;

/**
 * 已生成小票的商品（生成成功页）
 * <p>
 * Each product shows the attributes, price and quantity chosen for the ticket (selectAttrMap,
 * selectPrice, selectNum). The list sits in a scroll view, so once the adapter is set the list is
 * given the height of all its rows.
 */
public class SmallTicketAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<CounterProduct> mCounterProducts;
	private ListView mListView;
	private int mImageSize;

	public SmallTicketAdapter(Context context, List<CounterProduct> counterProducts, ListView listView) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mCounterProducts = counterProducts;
		mListView = listView;
		// Image edge in pixels, converted from the shared small-column width in dp, so every row
		// requests its product image at the same size.
		mImageSize = SizeUtil.dip2px(context, ImageUrlUtils.COLUMNWIDTHLITTLEDP);
		// The caller sets the adapter after constructing it, so the height is set once the list
		// has it and has been laid out.
		mListView.post(new Runnable() {
			@Override
			public void run() {
				SizeUtil.setListViewHeightBasedOnChildren(mListView);
			}
		});
	}

	@Override
	public int getCount() {
		// A null list is treated as no rows rather than failing, while getItem still expects a
		// non-null list.
		return mCounterProducts == null ? 0 : mCounterProducts.size();
	}

	@Override
	public CounterProduct getItem(int position) {
		return mCounterProducts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_small_ticket, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.iv_product);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvAttr = (TextView) convertView.findViewById(R.id.tv_attr);
			holder.tvBarcode = (TextView) convertView.findViewById(R.id.tv_barcode);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tvQuantity = (TextView) convertView.findViewById(R.id.tv_quantity);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CounterProduct counterProduct = getItem(position);

		ImageUtil.setProductImage(mContext, counterProduct.imageUrl, mImageSize, holder.img);

		holder.tvName.setText(StringUtil.getProductName(counterProduct));
		holder.tvAttr.setText(StringUtil.getAttrText(counterProduct.selectAttrMap));
		// The barcode gets its label only when both the product and its barcode are present;
		// otherwise the field is set to empty, which also clears text left by the product that
		// used this recycled row.
		holder.tvBarcode.setText(counterProduct.product == null || TextUtils.isEmpty(counterProduct.product.barcode)
				? "" : "款号：" + counterProduct.product.barcode);
		// An empty or null selectPrice shows "--"; any other value is shown as typed, prefixed by
		// the currency string from resources, e.g. "88" becomes that symbol followed by 88.
		holder.tvPrice.setText(TextUtils.isEmpty(counterProduct.selectPrice) ? "--"
				: mContext.getString(R.string.rmb) + counterProduct.selectPrice);
		// The chosen quantity follows a multiplication sign, e.g. a selectNum of 2 shows "×2".
		holder.tvQuantity.setText("×" + counterProduct.selectNum);

		return convertView;
	}

	public final class ViewHolder {
		public ImageView img;
		public TextView tvName;
		public TextView tvAttr;
		public TextView tvBarcode;
		public TextView tvPrice;		// 小票价
		public TextView tvQuantity;
	}
}
