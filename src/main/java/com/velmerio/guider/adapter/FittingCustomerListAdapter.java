/*
 * Shows a checkable list of customers who tried on clothes. Each row shows the customer's name or
 * phone, fitting date, purchase status, SKU values and coupon text. An int array of State values
 * runs parallel to the customer list: notifyDataSetChanged(list) rebuilds both, checkAll and the
 * row checkboxes edit the array, and getCheckedFittingId turns it back into ids. Rows for
 * customers who already bought start disabled, and checkAll skips them. After each checkbox change
 * the OnCheckedAllListener learns whether any enabled row is still unchecked.
 */
package com.velmerio.guider.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velmerio.guider.R;
import com.velmerio.guider.utils.DateUtils;
import com.velmerio.guider.vo.QueryFittingCustomerVo.FittingCustomer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FittingCustomerListAdapter extends BaseAdapter {
	/**
	 * This is the same list object passed to the constructor; notifyDataSetChanged(list) clears
	 * and refills it in place, so the caller's list changes too.
	 */
	private List<FittingCustomer> mCustomers;
	private Context mContext;
	/**
	 * Reference time in milliseconds that coupon expiry is measured against; it stays 0 until
	 * setCurrentTimestamp is called.
	 */
	private long currentTimestamp;
	/**
	 * Format strings from R.array.coupon_template, read at indexes 0 to 2 for coupon types 1 to 3.
	 */
	private String[] couponTemplate;
	/**
	 * Holds one State value per row, at the same indexes as mCustomers; it is null until
	 * notifyDataSetChanged(list) builds it.
	 */
	private int[] checkedFlags;
	private OnCheckedAllListener mOnCheckedAllListener;

	public void setOnCheckedAllListener(
			OnCheckedAllListener onCheckedAllListener) {
		mOnCheckedAllListener = onCheckedAllListener;
	}

	public FittingCustomerListAdapter(Context context, int resource,
			List<FittingCustomer> objects) {
		super();
		this.mContext = context;
		this.mCustomers = objects;
		this.couponTemplate = context.getResources().getStringArray(
				R.array.coupon_template);
	}

	public void setCurrentTimestamp(long currentTimestamp) {
		this.currentTimestamp = currentTimestamp;
	}

	@Override
	public FittingCustomer getItem(int position) {
		return mCustomers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void notifyDataSetChanged(List<FittingCustomer> list) {
		// A null or empty list returns here, leaving both the rows and the flags as they were.
		if (list == null || list.isEmpty()) {
			return;
		}
		mCustomers.clear();
		mCustomers.addAll(list);
		checkedFlags = new int[list.size()];
		// Starting flags: soldFittingQty 0 gives CHECKED and above 0 gives DISABLE; a negative
		// count keeps the array default 0, which is UNCHECKED.
		for (int i = 0; i < mCustomers.size(); i++) {
			FittingCustomer customer = getItem(i);
			if (customer.soldFittingQty == 0L) {
				checkedFlags[i] = State.CHECKED;
			} else if (customer.soldFittingQty > 0L) {
				checkedFlags[i] = State.DISABLE;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Expects State.CHECKED or State.UNCHECKED; DISABLE rows are skipped, so a customer who bought
	 * is never selected this way.
	 */
	public void checkAll(int isChecked) {
		for (int i = 0; i < checkedFlags.length; i++) {
			if(checkedFlags[i] != State.DISABLE){
				checkedFlags[i] = isChecked;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Only CHECKED rows contribute their id, and duplicate ids collapse into one set entry.
	 */
	public Set<Long> getCheckedFittingId() {
		Set<Long> checkedMemberIds = new HashSet<Long>();
		if (checkedFlags == null || checkedFlags.length == 0) {
			return checkedMemberIds;
		}
		for (int i = 0; i < checkedFlags.length; i++) {
			if (checkedFlags[i] == State.CHECKED) {
				checkedMemberIds.add(getItem(i).id);
			}
		}
		return checkedMemberIds;
	}

	public static interface State {
		int UNCHECKED = 0;
		int CHECKED = 1;
		int DISABLE = 2;
	}

	static public interface OnCheckedAllListener {
		void onCheckedAll(boolean checked);
	}

	@Override
	public int getCount() {
		return mCustomers.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_fitting_customer, parent, false);
			viewHolder.select = (CheckBox) convertView
					.findViewById(R.id.cb_select);
			viewHolder.customer = (TextView) convertView
					.findViewById(R.id.tv_customer);
			viewHolder.fittingDate = (TextView) convertView
					.findViewById(R.id.tv_fitting_date);
			viewHolder.buyFlag = (TextView) convertView
					.findViewById(R.id.tv_buy_flag);
			viewHolder.sku = (TextView) convertView.findViewById(R.id.tv_sku);
			viewHolder.couponTitle = (TextView) convertView
					.findViewById(R.id.tv_coupon_title);
			viewHolder.couponExpire = (TextView) convertView
					.findViewById(R.id.tv_coupon_expire);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, replacing the listener left from the row this recycled view showed
		// before, so position points at the current row. When the recycled box's state differs,
		// setChecked in the switch below fires it. The listener then stores the same flag again
		// and reports the all-checked state.
		viewHolder.select
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						checkedFlags[position] = isChecked ? State.CHECKED
								: State.UNCHECKED;
						if (isChecked) {
							viewHolder.select
									.setButtonDrawable(R.drawable.checkbox_selected);
						} else {
							viewHolder.select
									.setButtonDrawable(R.drawable.checkbox_unselected);
						}
						mOnCheckedAllListener.onCheckedAll(isCheckAll());
					}
				});
		FittingCustomer customer = getItem(position);
		if (customer == null) {
			return convertView;
		}
		// The drawable, checked state and clickability come from the flag, not from the recycled
		// view, so a reused row shows its own selection.
		switch (checkedFlags[position]) {
		case State.UNCHECKED:
			viewHolder.select
					.setButtonDrawable(R.drawable.checkbox_unselected);
			viewHolder.select.setChecked(false);
			viewHolder.select.setEnabled(true);
			viewHolder.select.setClickable(true);
			break;
		case State.CHECKED:
			viewHolder.select.setButtonDrawable(R.drawable.checkbox_selected);
			viewHolder.select.setChecked(true);
			viewHolder.select.setEnabled(true);
			viewHolder.select.setClickable(true);
			break;
		case State.DISABLE:
			viewHolder.select.setButtonDrawable(R.drawable.radio_unable);
			viewHolder.select.setEnabled(false);
			viewHolder.select.setClickable(false);
			break;
		default:
		}
		if (!TextUtils.isEmpty(customer.nickName)) {
			viewHolder.customer.setText(customer.nickName);
		} else {
			viewHolder.customer.setText(customer.cellPhone);
		}
		viewHolder.fittingDate.setText(DateUtils.formatTimestamp(
				customer.createTime, "yyyy/MM/dd") + "试衣");
		if (customer.soldFittingQty > 0L) {
			viewHolder.buyFlag.setText("已购买");
			viewHolder.buyFlag.setTextColor(mContext.getResources().getColor(
					R.color.tv_light_gray));
		} else {
			viewHolder.buyFlag.setText("未购买");
			viewHolder.buyFlag.setTextColor(mContext.getResources().getColor(
					R.color.tv_red));
		}
		// Example: "A：x；B：y" splits on the full-width semicolon into two parts, and each part
		// keeps the text after its last full-width colon, giving "x  y  ". A part without a colon
		// is kept whole.
		if (!TextUtils.isEmpty(customer.skuAttributeStr)) {
			String[] skus = customer.skuAttributeStr.split("；");
			StringBuilder sb = new StringBuilder();
			for (String s : skus) {
				String[] ss = s.split("：");
				sb.append(ss[ss.length - 1]).append("  ");
			}
			viewHolder.sku.setText(sb.toString());
		} else {
			viewHolder.sku.setText("");
		}
		setCouponTitle(viewHolder.couponTitle, customer.couponType,
				customer.rule, customer.value);
		setCouponExpire(viewHolder.couponExpire, customer.rule,
				customer.value, customer.endTime);
		return convertView;
	}

	/**
	 * Only UNCHECKED fails the test, so DISABLE rows count as checked, and an empty array gives
	 * true.
	 */
	private boolean isCheckAll() {
		boolean isCheckAll = true;
		for (int i = 0; i < checkedFlags.length; i++) {
			if (checkedFlags[i] == State.UNCHECKED) {
				isCheckAll = false;
				break;
			}
		}
		return isCheckAll;
	}

	final class ViewHolder {
		CheckBox select;
		TextView customer;
		TextView fittingDate;
		TextView buyFlag;
		TextView sku;
		TextView couponTitle;
		TextView couponExpire;
	}

	/**
	 * The text is blank only when rule and value are both null; type 3 fills rule and then value
	 * into its template.
	 */
	private void setCouponTitle(TextView textView, int couponType,
			String rule, String value) {
		if (rule == null && value == null) {
			textView.setText("");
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

	private void setCouponExpire(TextView textView, String rule, String value,
			Long endTime) {
		if (rule == null && value == null) {
			textView.setText("");
		} else {
			// Example: an endTime 3.5 days after currentTimestamp gives diff 302400000 ms, days 3
			// and the day-count text. Any diff from 0 to 86399999 ms gives days 0 and the
			// within-one-day text, and a negative diff shows the expired text.
			long diff = endTime - currentTimestamp;
			if (diff < 0L) {
				textView.setText("已过期");
			} else {
				long days = diff / 86400000L;
				if (days > 0L) {
					textView.setText(days + "天过期");
				} else {
					textView.setText("1天内过期");
				}
			}
		}
	}
}
