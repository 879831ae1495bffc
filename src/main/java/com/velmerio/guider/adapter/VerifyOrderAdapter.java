/*
 * Lists the items of an order under write-off, each with picture, name, attributes, barcode,
 * price, quantity, an input for the MIS number and an error line. Each row owns one MisNoWatcher,
 * attached once when the row is inflated and pointed at the row's current item on every bind, so
 * typing updates that item. getData returns the same list, so the screen can read the typed
 * numbers and set errorMsg before redrawing.
 */
package com.velmerio.guider.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmerio.guider.R;
import com.velmerio.guider.store.VelmerioOrder;
import com.velmerio.guider.utils.ImageUrlUtils;
import com.velmerio.guider.utils.ImageUtil;
import com.velmerio.guider.utils.SizeUtil;
import com.velmerio.guider.utils.StringUtil;

import java.util.List;

/**
 * 订单核销商品项：每项输入MIS货号
 * <p>
 * The typed number is written straight into the item's productMisNo (trimmed), where the screen
 * reads it back; the screen shows an item's errorMsg in the row's error_msg view.
 */
public class VerifyOrderAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Not copied. getData returns this same list, whose items the watchers change.
	 */
	private List<VelmerioOrder.OrderItemList> mItems;
	private int mImageSize;

	public VerifyOrderAdapter(Context context, List<VelmerioOrder.OrderItemList> items) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mItems = items;
		mImageSize = SizeUtil.dip2px(context, ImageUrlUtils.COLUMNWIDTHLITTLEDP);
	}

	public List<VelmerioOrder.OrderItemList> getData() {
		return mItems;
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_verify_order, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.iv_product);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvAttr = (TextView) convertView.findViewById(R.id.tv_attr);
			holder.tvBarcode = (TextView) convertView.findViewById(R.id.tv_barcode);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tvQuantity = (TextView) convertView.findViewById(R.id.tv_quantity);
			holder.etMisNo = (EditText) convertView.findViewById(R.id.et_mis_no);
			holder.tvErrorMsg = (TextView) convertView.findViewById(R.id.error_msg);
			// The watcher is added only here, on a new row, so reused rows never collect extra
			// listeners. A rebind only changes which item it points to.
			holder.watcher = new MisNoWatcher();
			holder.etMisNo.addTextChangedListener(holder.watcher);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		VelmerioOrder.OrderItemList item = getItem(position);

		ImageUtil.setProductImage(mContext, item.imageUrl, mImageSize, holder.img);

		holder.tvName.setText(item.name == null ? "" : item.name);
		holder.tvAttr.setText(item.attrSku == null ? "" : item.attrSku);
		// Shows 条码： followed by the code, or nothing when the barcode is null or empty.
		holder.tvBarcode.setText(TextUtils.isEmpty(item.barcode) ? "" : "条码：" + item.barcode);
		holder.tvPrice.setText(StringUtil.getRmbText(mContext, item.price));
		holder.tvQuantity.setText("×" + item.quantity);

		// The watcher is detached from any item while the stored number is put back in the field.
		holder.watcher.item = null;
		// setText fires afterTextChanged. If the watcher still pointed at the row's previous item,
		// that item's number would be overwritten with this one's.
		holder.etMisNo.setText(item.productMisNo == null ? "" : item.productMisNo);
		holder.watcher.item = item;

		// A null errorMsg hides the line, while an empty one still shows it.
		if (item.errorMsg != null) {
			holder.tvErrorMsg.setText(item.errorMsg);
			holder.tvErrorMsg.setVisibility(View.VISIBLE);
		} else {
			holder.tvErrorMsg.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * 输入的MIS货号写回商品项
	 */
	private static class MisNoWatcher implements TextWatcher {

		VelmerioOrder.OrderItemList item;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// item is null only during a rebind. Typing " A12 " stores A12, but the field keeps
			// the spaces until the next bind.
			if (item != null) {
				item.productMisNo = s.toString().trim();
			}
		}
	}

	public final class ViewHolder {
		public ImageView img;
		public TextView tvName;
		public TextView tvAttr;
		public TextView tvBarcode;
		public TextView tvPrice;
		public TextView tvQuantity;
		public EditText etMisNo;		// MIS货号
		public TextView tvErrorMsg;		// 请输入MIS货号 / MIS货号无效
		/**
		 * Kept per row so getView can point it at a different item.
		 */
		private MisNoWatcher watcher;
	}
}
