/*
 * Turns a list of orders into rows, each showing the order number, a state label, the creation
 * time, the member phone, its product items with their summed quantity, and the total amount. The
 * product views come from a short-lived VelmerioOrderInnerAdapter in list mode and are added by
 * hand to a LinearLayout inside the row. Tapping a row starts VelmerioOrderDetailAct with the
 * order as the itemValue extra. Open orders also get a button that starts OrderVerificationAct.
 * addVelmerioOrder appends further pages to the list given to the constructor.
 */
package com.velmerio.guider.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmerio.guider.R;
import com.velmerio.guider.act.OrderVerificationAct;
import com.velmerio.guider.act.VelmerioOrderDetailAct;
import com.velmerio.guider.store.VelmerioOrder;
import com.velmerio.guider.utils.DateUtils;
import com.velmerio.guider.utils.StringUtil;

import java.util.List;

/**
 * 天狗订单列表
 * <p>
 * A row opens the order detail; orders not yet done (未完成: Waiting, Pending, Processing,
 * Shipping) also offer write-off. The list is the caller's own, so clearing it and calling
 * notifyDataSetChanged empties the rows.
 */
public class VelmerioOrderAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Not copied. getCount treats null as empty, but addVelmerioOrder and getItem need a non-null
	 * list.
	 */
	private List<VelmerioOrder> mOrders;

	public VelmerioOrderAdapter(Context context, List<VelmerioOrder> orders) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mOrders = orders;
	}

	/**
	 * 追加一页订单；调用方已放入同一列表的订单不会重复添加
	 */
	public void addVelmerioOrder(List<VelmerioOrder> orders) {
		if (orders != null) {
			for (VelmerioOrder order : orders) {
				// List.contains compares with the order's equals. The list grows during the loop,
				// so a repeat inside the same page is skipped as well.
				if (!mOrders.contains(order)) {
					mOrders.add(order);
				}
			}
		}
		// Runs even when orders is null, so a null page still redraws.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mOrders == null ? 0 : mOrders.size();
	}

	@Override
	public VelmerioOrder getItem(int position) {
		return mOrders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row keeps its ViewHolder in the tag, so only a newly inflated row looks up
		// its views.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_velmerio_order, parent, false);
			holder = new ViewHolder();
			holder.tvOrderNo = (TextView) convertView.findViewById(R.id.tv_order_no);
			holder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
			holder.tvCreateTime = (TextView) convertView.findViewById(R.id.tv_create_time);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_member_phone);
			holder.layoutItems = (LinearLayout) convertView.findViewById(R.id.layout_items);
			holder.tvTotalNum = (TextView) convertView.findViewById(R.id.tv_total_num);
			holder.tvTotalAmount = (TextView) convertView.findViewById(R.id.tv_total_amount);
			holder.btnVerify = (Button) convertView.findViewById(R.id.btn_verify);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final VelmerioOrder order = getItem(position);

		holder.tvOrderNo.setText(order.id);
		holder.tvState.setText(getStateText(order.state));
		holder.tvCreateTime.setText(DateUtils.formatTimestamp(order.createTime, "yyyy-MM-dd HH:mm"));
		holder.tvPhone.setText(order.memberPhone == null ? "" : order.memberPhone);

		// 商品项按订单重新生成；它们不可点击，点击落在整行上
		holder.layoutItems.removeAllViews();
		// num sums quantities, not items: two items with quantities 2 and 3 show 共 5 件, and an
		// order with no item list shows 共 0 件.
		int num = 0;
		if (order.orderItemList != null) {
			// Each item view is requested with a null convertView, so it is inflated fresh. The
			// inner count equals the list size, which keeps get(i) in range.
			VelmerioOrderInnerAdapter innerAdapter = new VelmerioOrderInnerAdapter(mContext,
					VelmerioOrderInnerAdapter.TYPE_ORDER_LIST, order.orderItemList);
			for (int i = 0; i < innerAdapter.getCount(); i++) {
				holder.layoutItems.addView(innerAdapter.getView(i, null, holder.layoutItems));
				num += order.orderItemList.get(i).quantity;
			}
		}
		holder.tvTotalNum.setText("共 " + num + " 件");
		holder.tvTotalAmount.setText(StringUtil.getRmbText(mContext, order.totalAmount));

		// Both branches set the button because a recycled row may carry the previous order's
		// visibility and listener. Clearing the listener stops a hidden button from acting on an
		// old order.
		if (canVerify(order)) {
			holder.btnVerify.setVisibility(View.VISIBLE);
			holder.btnVerify.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderVerificationAct.actionStart(mContext, order);
				}
			});
		} else {
			holder.btnVerify.setVisibility(View.GONE);
			holder.btnVerify.setOnClickListener(null);
		}

		// A new listener is set on every bind, so a click uses this position's order rather than
		// the one the recycled row showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, VelmerioOrderDetailAct.class);
				intent.putExtra("itemValue", order);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * 未完成的订单可核销
	 */
	private boolean canVerify(VelmerioOrder order) {
		// equals is called on the constants, so a null state gives false without throwing. Any
		// other state also gives false.
		return "Waiting".equals(order.state) || "Pending".equals(order.state)
				|| "Processing".equals(order.state) || "Shipping".equals(order.state);
	}

	/**
	 * 订单状态文字，与订单详情一致
	 */
	private String getStateText(String state) {
		// For example, Shipped shows 已发货 and gets no write-off button. A null or unlisted state
		// falls through to an empty label.
		if ("Waiting".equals(state)) {
			return "待付款";
		} else if ("Pending".equals(state)) {
			return "待审核";
		} else if ("Processing".equals(state)) {
			return "处理中";
		} else if ("Shipping".equals(state)) {
			return "待发货";
		} else if ("Shipped".equals(state)) {
			return "已发货";
		} else if ("End".equals(state)) {
			return "已签收";
		} else if ("Stockout".equals(state)) {
			return "已缺货";
		} else if ("Returned".equals(state)) {
			return "已退货";
		} else if ("Canceled".equals(state)) {
			return "已取消";
		} else if ("Abnormal".equals(state)) {
			return "订单异常";
		}
		return "";
	}

	public final class ViewHolder {
		public TextView tvOrderNo;
		public TextView tvState;
		public TextView tvCreateTime;
		public TextView tvPhone;
		public LinearLayout layoutItems;	// 订单商品项
		public TextView tvTotalNum;
		public TextView tvTotalAmount;
		public Button btnVerify;			// 核销
	}
}
