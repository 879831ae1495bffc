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

import com.squareup.picasso.Picasso;
import com.velmerio.guider.R;
import com.velmerio.guider.store.CounterProduct;
import com.velmerio.guider.utils.ImageUrlUtils;
import com.velmerio.guider.utils.SizeUtil;

import java.util.List;
import java.util.Map;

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

		if (!TextUtils.isEmpty(counterProduct.imageUrl)) {
			Picasso.with(mContext)
					.load(ImageUrlUtils.getImageUrl(mContext, counterProduct.imageUrl, null))
					.placeholder(R.drawable.pic_placeholder)
					.error(R.drawable.pic_error)
					.resize(mImageSize, mImageSize).centerCrop()
					.into(holder.img);
		} else {
			holder.img.setImageResource(R.drawable.no_pic);
		}

		holder.tvName.setText(getName(counterProduct));
		holder.tvAttr.setText(getAttrText(counterProduct.selectAttrMap));
		holder.tvBarcode.setText(counterProduct.product == null || TextUtils.isEmpty(counterProduct.product.barcode)
				? "" : "款号：" + counterProduct.product.barcode);
		holder.tvPrice.setText(TextUtils.isEmpty(counterProduct.selectPrice) ? "--"
				: mContext.getString(R.string.rmb) + counterProduct.selectPrice);
		holder.tvQuantity.setText("×" + counterProduct.selectNum);

		return convertView;
	}

	private String getName(CounterProduct counterProduct) {
		if (!TextUtils.isEmpty(counterProduct.productName)) {
			return counterProduct.productName;
		}
		return counterProduct.product == null || counterProduct.product.name == null ? "" : counterProduct.product.name;
	}

	/**
	 * 所选属性，如“颜色：红色；尺码：M”
	 */
	private String getAttrText(Map<String, String> attrMap) {
		StringBuilder sb = new StringBuilder();
		if (attrMap != null) {
			for (Map.Entry<String, String> entry : attrMap.entrySet()) {
				if (sb.length() > 0) {
					sb.append("；");
				}
				sb.append(entry.getKey()).append("：").append(entry.getValue());
			}
		}
		return sb.toString();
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
