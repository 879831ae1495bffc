/*
 * Binds each row of a fitting-record list to the product image, name, style number, prices,
 * fitting and purchase counts and an activity-state tag. It also wires a send button that opens
 * CreateCouponAct. The adapter reads rows from the list it was given and does not edit that list.
 * The click handler sends the row's record, the timestamp from setCurrentTimestamp and the hosting
 * FittingRecordAct's sort type as intent extras. The send button looks red only for records with
 * fittings and a linked activity product.
 */
package com.velmerio.guider.adapter;

import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velmerio.guider.R;
import com.velmerio.guider.act.CreateCouponAct;
import com.velmerio.guider.act.FittingRecordAct;
import com.velmerio.guider.utils.ImageUrlUtils;
import com.velmerio.guider.utils.SizeUtil;
import com.velmerio.guider.vo.FittingRecordVo.FittingRecord;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class FittingRecordAdapter extends BaseAdapter {
	private FittingRecordAct mContext;
	private List<FittingRecord> objects;
	/**
	 * This is boxed, so it stays null until a non-null Date arrives, and the send intent carries
	 * that null until then.
	 */
	private Long currentTimestamp;
	private String[] couponTemplate;
	/**
	 * Side length in pixels of the square product image: 90dp, converted once here and used for
	 * the Picasso resize.
	 */
	private int mColunWidth;

	public FittingRecordAdapter(FittingRecordAct context, int resource,
			List<FittingRecord> objects) {
		super();
		this.mContext = context;
		this.objects = objects;
		this.couponTemplate = context.getResources().getStringArray(
				R.array.coupon_template);
		mColunWidth = SizeUtil.dip2px(context, 90f);
	}

	/**
	 * A null Date is ignored and the previous value is kept.
	 */
	public void setCurrentTimestamp(Date currentTime) {
		if (currentTime != null) {
			this.currentTimestamp = currentTime.getTime();
		}
	}

	@Override
	public FittingRecord getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FittingRecord record = getItem(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_fitting_record, parent, false);
			viewHolder.imageUrl = (ImageView) convertView
					.findViewById(R.id.iv_product_image);
			viewHolder.productName = (TextView) convertView
					.findViewById(R.id.tv_product_name);
			viewHolder.barcode = (TextView) convertView
					.findViewById(R.id.tv_kuanhao);
			viewHolder.mallPrice = (TextView) convertView
					.findViewById(R.id.tv_velmerio_price);
			viewHolder.originalPrice = (TextView) convertView
					.findViewById(R.id.tv_diaopan_price);
			viewHolder.fittingNum = (TextView) convertView
					.findViewById(R.id.tv_fitting_count);
			viewHolder.soldFittingQtys = (TextView) convertView
					.findViewById(R.id.tv_buy_count);
			viewHolder.send = (TextView) convertView
					.findViewById(R.id.btn_send);
			viewHolder.tvFlag = (TextView) convertView
					.findViewById(R.id.tv_flag);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// setFlags replaces the paint's flags with strike-through plus anti-aliasing, so the
		// original price is drawn crossed out; this is repeated on every bind.
		viewHolder.originalPrice.getPaint()
				.setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		// The record is fetched with getItem(position) when the button is clicked, not when the
		// row is bound. setOnClickListener also makes the view clickable, so setClickable(false)
		// further down must come after it to switch the button off.
		viewHolder.send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CreateCouponAct.class);
				intent.putExtra("record", getItem(position));
				intent.putExtra("currentTimestamp", currentTimestamp);
				intent.putExtra("sortType", mContext.getSortType());
				mContext.startActivity(intent);
			}
		});
		if (record != null) {
			if (!TextUtils.isEmpty(record.mallActivityProductImgUrl)) {
				// The placeholder and the error image are the same drawable; no_pic is used only
				// when the record has no URL.
				Picasso.with(mContext)
						.load(ImageUrlUtils.getImageUrl(mContext,
								record.mallActivityProductImgUrl,null))
						.placeholder(R.drawable.instead)
						.error(R.drawable.instead)
						.resize(mColunWidth,mColunWidth).centerCrop()
						.into(viewHolder.imageUrl);

			} else {
				viewHolder.imageUrl.setImageResource(R.drawable.no_pic);
			}
			if (!TextUtils.isEmpty(record.barcode)) {
				viewHolder.barcode.setText("款号 : " + record.barcode);
			} else {
				viewHolder.barcode.setText("");
			}
			// Prices are rounded half-up to whole units, so 199.50 shows as 200 and 199.49 as 199.
			// A mall price of zero or less falls back to the original price.
			if (record.mallPrice != null) {
				if (record.mallPrice.doubleValue() > 0) {
					viewHolder.mallPrice.setText(mContext.getResources()
							.getString(R.string.rmb)
							+ record.mallPrice.setScale(0, BigDecimal.ROUND_HALF_UP));
				} else {
					viewHolder.mallPrice.setText(mContext.getResources()
							.getString(R.string.rmb)
							+ record.originalPrice.setScale(0, BigDecimal.ROUND_HALF_UP));
				}
			} else {
				viewHolder.mallPrice.setText("");
			}
			if (record.originalPrice != null) {
				viewHolder.originalPrice.setText(mContext.getResources()
						.getString(R.string.rmb)
						+ record.originalPrice.setScale(0, BigDecimal.ROUND_HALF_UP));
			} else {
				viewHolder.originalPrice.setText("");
			}
			viewHolder.fittingNum.setText(String.format(
					mContext.getString(R.string.fitting_num),
					record.fittingNum));
			viewHolder.soldFittingQtys.setText(String.format(
					mContext.getString(R.string.buy_num),
					record.soldFittingQtys));

			// "offline" hides the tag and shows productName. Any other non-null state shows the
			// tag with mallActivityProductName, in blue for "onshelf" and gray otherwise. A null
			// state only hides the tag.
			if (null != record.mallActivityProductState) {
				if (record.mallActivityProductState
						.equals("offline")) {
					viewHolder.tvFlag.setVisibility(View.GONE);
					if (!TextUtils.isEmpty(record.productName)) {
						viewHolder.productName.setText(record.productName);
					} else {
						viewHolder.productName.setText("");
					}
				} else {
					viewHolder.tvFlag.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(record.mallActivityProductName)) {
						viewHolder.productName
								.setText(record.mallActivityProductName);
					} else {
						viewHolder.productName.setText("");
					}
					if (record.mallActivityProductState
							.equals("onshelf")) {
						viewHolder.tvFlag.setTextColor(mContext.getResources()
								.getColor(R.color.blue));
						viewHolder.tvFlag
								.setBackgroundResource(R.drawable.counter_product_tgou_onshelf);
					} else {
						viewHolder.tvFlag.setTextColor(mContext.getResources()
								.getColor(R.color.light_gray));
						viewHolder.tvFlag
								.setBackgroundResource(R.drawable.counter_product_tgou_offshelf);
					}
				}
			} else {
				viewHolder.tvFlag.setVisibility(View.GONE);
			}

			// The button only looks and acts enabled when the record has at least one fitting and
			// a linked activity product id.
			if (record.fittingNum > 0
					&& record.fkMallActivityProductId != null) {
				viewHolder.send
						.setBackgroundResource(R.drawable.red_round_rect);
				viewHolder.send.setClickable(true);
			} else {
				viewHolder.send
						.setBackgroundResource(R.drawable.gray_round_rect);
				viewHolder.send.setClickable(false);
			}
		}
		return convertView;
	}

	final class ViewHolder {
		ImageView imageUrl;
		TextView productName;
		TextView barcode;
		TextView mallPrice;
		TextView originalPrice;
		TextView fittingNum;
		TextView soldFittingQtys;
		TextView couponTitle;
		TextView couponExpire;
		TextView tvFlag;
		TextView send;
	}

	private void setCouponTitle(TextView textView, int couponType,
			String rule, String value) {
		if (couponType == 0) {
			textView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.coupon_gray, 0, 0, 0);
		} else {
			switch (couponType) {
			case 1:
				textView.setText(String.format(couponTemplate[0], value));
				break;
			case 2:
				textView.setText(String.format(couponTemplate[1], value));
				break;
			case 3:
				textView.setText(String.format(couponTemplate[2], rule, value));
				break;
			default:
			}
		}
	}

	private void setCouponExpire(TextView textView, long endTime) {
		long days = (endTime - currentTimestamp) / 86400000L;
		if (days > 0L) {
			textView.setText(days + "天后过期");
		} else if (days == 0) {
			textView.setText("1天内过期");
		} else {
			textView.setText("已过期");
		}
	}
}
