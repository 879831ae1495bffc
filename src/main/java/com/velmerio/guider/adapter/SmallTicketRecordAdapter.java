/*
 * Lists past electronic tickets, one row per ReceiptOrder in the caller's list, and opens the
 * detail screen for the row tapped. Each row shows the receipt number in two parts, a state label,
 * the creation time, the pieces summed over its items and the total amount. addReceiptOrders
 * appends a further page to the same list, skipping orders it already holds, then redraws.
 */
package com.velmerio.guider.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmerio.guider.R;
import com.velmerio.guider.act.SmallTicketDetailsAct;
import com.velmerio.guider.store.ReceiptOrder;
import com.velmerio.guider.utils.DateUtils;
import com.velmerio.guider.utils.StringUtil;

import java.util.List;

/**
 * 电子小票记录
 * <p>
 * A row opens SmallTicketDetailsAct for its receipt. The list is the caller's own, so clearing it
 * and calling notifyDataSetChanged empties the rows.
 */
public class SmallTicketRecordAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<ReceiptOrder> mReceiptOrders;

	public SmallTicketRecordAdapter(Context context, List<ReceiptOrder> receiptOrders) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mReceiptOrders = receiptOrders;
	}

	/**
	 * 追加一页小票；调用方已放入同一列表的小票不会重复添加
	 */
	public void addReceiptOrders(List<ReceiptOrder> receiptOrders) {
		if (receiptOrders != null) {
			for (ReceiptOrder receiptOrder : receiptOrders) {
				// contains relies on ReceiptOrder equality, so an order already held, by that
				// test, is not added twice; a null page adds nothing but still triggers a redraw.
				if (!mReceiptOrders.contains(receiptOrder)) {
					mReceiptOrders.add(receiptOrder);
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mReceiptOrders == null ? 0 : mReceiptOrders.size();
	}

	@Override
	public ReceiptOrder getItem(int position) {
		return mReceiptOrders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_small_ticket_record, parent, false);
			holder = new ViewHolder();
			holder.tvReceiptNo = (TextView) convertView.findViewById(R.id.tv_receipt_no);
			holder.tvReceiptNoBlue = (TextView) convertView.findViewById(R.id.tv_receipt_no_blue);
			holder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
			holder.tvCreateTime = (TextView) convertView.findViewById(R.id.tv_create_time);
			holder.tvCountNum = (TextView) convertView.findViewById(R.id.tv_count_number);
			holder.tvCountPrice = (TextView) convertView.findViewById(R.id.tv_count_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ReceiptOrder receiptOrder = getItem(position);

		// 小票码分两段显示，后段高亮，与小票详情一致
		String[] receiptNo = StringUtil.getReceiptNoStrArr(receiptOrder.receiptNo);
		// The split result is read at indexes 0 and 1, so getReceiptNoStrArr must return at least
		// two parts for every receipt number.
		holder.tvReceiptNo.setText(receiptNo[0]);
		holder.tvReceiptNoBlue.setText(receiptNo[1]);

		// Only states 0 and 1 get a label and a color; any other state sets the label to empty
		// text.
		if (receiptOrder.state == 0) {
			holder.tvState.setText("等待收银");
			holder.tvState.setTextColor(0xFFE53935);
		} else if (receiptOrder.state == 1) {
			holder.tvState.setText("已收银");
			holder.tvState.setTextColor(0xFF43A047);
		} else {
			holder.tvState.setText("");
		}

		// A null creation time shows nothing; otherwise the time is formatted to the minute.
		holder.tvCreateTime.setText(receiptOrder.createTime == null ? ""
				: DateUtils.formatTimestamp(receiptOrder.createTime.getTime(), "yyyy-MM-dd HH:mm"));

		int num = 0;
		if (receiptOrder.receiptOrderItem != null) {
			for (ReceiptOrder.ReceiptOrderItem item : receiptOrder.receiptOrderItem) {
				// Total pieces are summed from the items, e.g. items with quantities 2 and 3 show
				// "共 5 件"; a null item list shows 0.
				num += item.quantity;
			}
		}
		holder.tvCountNum.setText("共 " + num + " 件");
		holder.tvCountPrice.setText(StringUtil.getRmbText(mContext, receiptOrder.totalAmount));

		// The click listener is replaced on each bind and captures this row's receipt, so a
		// recycled row opens the receipt it currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SmallTicketDetailsAct.class);
				intent.putExtra("itemValue", receiptOrder);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	public final class ViewHolder {
		public TextView tvReceiptNo;		// 小票码前段
		public TextView tvReceiptNoBlue;	// 小票码后段（高亮）
		public TextView tvState;
		public TextView tvCreateTime;
		public TextView tvCountNum;
		public TextView tvCountPrice;
	}
}
