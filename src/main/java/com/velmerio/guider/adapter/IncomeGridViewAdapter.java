/*
 * Binds a grid of sellable goods, each showing image, name, price and commission; add appends a
 * further page to the list it was given and redraws. Both amounts go through formatMoney, and
 * images load from their URL at one fixed size or fall back to a no-picture drawable when the URL
 * is empty.
 */
package com.velmerio.guider.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmerio.guider.R;
import com.velmerio.guider.utils.ImageUrlUtils;
import com.velmerio.guider.utils.ImageUtil;
import com.velmerio.guider.utils.SizeUtil;
import com.velmerio.guider.vo.IncomeGoodsVo.IncomeGoods;

import java.math.BigDecimal;
import java.util.List;

/**
 * 赚钱（分销）商品表格：图片、名称、价格和佣金。
 * The list is held by reference; add appends to that same list.
 */
public class IncomeGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<IncomeGoods> mDatas;
	private int mColunWidth;

	public IncomeGridViewAdapter(List<IncomeGoods> datas, Context context) {
		mDatas = datas;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// Decode size for every goods image, computed once here from twice
		// ImageUrlUtils.COLUMNWIDTHLITTLEDP.
		mColunWidth = SizeUtil.dip2px(context, ImageUrlUtils.COLUMNWIDTHLITTLEDP * 2);
	}

	/**
	 * 追加一页商品并刷新
	 */
	public void add(List<IncomeGoods> datas) {
		// The list passed to the constructor grows as well, since it is the same object.
		mDatas.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_income_goods, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img_goods);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_goods_name);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_goods_price);
			holder.tvBrokerage = (TextView) convertView.findViewById(R.id.tv_brokerage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		IncomeGoods goods = mDatas.get(position);
		holder.tvName.setText(goods.getGoodsName());
		holder.tvPrice.setText(formatMoney(goods.getGoodsPrice()));
		holder.tvBrokerage.setText("佣金" + formatMoney(goods.getBrokerage()));
		// An empty or null URL skips the loader and sets the fallback drawable, which also
		// replaces whatever image a recycled cell still showed.
		if (!TextUtils.isEmpty(goods.getImgUrl())) {
			ImageUtil.setFtpImage(mContext, goods.getImgUrl(), mColunWidth, mColunWidth, holder.img,
					R.drawable.pic_placeholder, R.drawable.pic_error);
		} else {
			holder.img.setImageResource(R.drawable.no_pic);
		}
		return convertView;
	}

	/**
	 * "￥101", "￥10.5": at most two decimals, no trailing zeros; a missing amount shows "--"
	 */
	private String formatMoney(BigDecimal amount) {
		if (amount == null) {
			return "--";
		}
		// Worked: 10.555 rounds half up to 10.56; 10.50 strips to 10.5; 101.00 strips to 1.01E+2,
		// and toPlainString turns that back into "101", so whole amounts never print in exponent
		// form.
		return mContext.getString(R.string.rmb)
				+ amount.setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
	}

	public final class ViewHolder {
		public ImageView img;
		public TextView tvName;
		public TextView tvPrice;
		public TextView tvBrokerage;
	}
}
