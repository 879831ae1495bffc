package com.velmerio.guider.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velmerio.guider.R;
import com.velmerio.guider.store.Sku;
import com.velmerio.guider.widget.StockAlert;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SKU表格：每行是一个SKU的各销售属性值、数量和上下架状态。
 * 列名（销售属性名）由skuKeys给出，作为列表的表头；点数量弹出库存变更框（StockAlert），
 * 变更记在changedQty/stockType里，点状态在上架(1)和下架(0)间切换。
 * The SKU list is held by reference: callers change it in place and call notifyData.
 */
public class SkuAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<Sku> mSkus;
	private List<String> mSkuKeys;
	private View mHeader;
	private LinearLayout mHeaderAttrs;

	/**
	 * Must be built before listView.setAdapter: the column titles go in as the list's header.
	 */
	public SkuAdapter(Context context, ListView listView, List<Sku> skus, List<String> skuKeys) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mSkus = skus;
		mSkuKeys = skuKeys;
		// The titles sit in a wrapper so that hiding them collapses the header row; a header
		// view that is itself gone may still keep its place in the list.
		FrameLayout headerWrapper = new FrameLayout(context);
		// Inflated against the wrapper so the header's own layout params apply, but added to it by
		// hand.
		mHeader = mInflater.inflate(R.layout.item_sku_header, headerWrapper, false);
		headerWrapper.addView(mHeader);
		mHeaderAttrs = (LinearLayout) mHeader.findViewById(R.id.layout_sku_header_attrs);
		// Not selectable, so a tap on the titles is no item click. The header also takes list
		// position 0, which puts ListView positions one ahead of mSkus indices.
		listView.addHeaderView(headerWrapper, null, false);
		bindCells(mHeaderAttrs, mSkuKeys);
		// The titles are hidden while there are no SKUs.
		mHeader.setVisibility(mSkus.isEmpty() ? View.GONE : View.VISIBLE);
	}

	/**
	 * 表格的列（销售属性名）变了：重建表头并刷新
	 */
	public void setSkuKeys(List<String> skuKeys) {
		mSkuKeys = skuKeys;
		// The header cells are resized to the new column count; the rows follow on the notify.
		bindCells(mHeaderAttrs, mSkuKeys);
		notifyDataSetChanged();
	}

	/**
	 * SKU列表变了：有SKU时才显示表头，然后刷新
	 */
	public void notifyData() {
		mHeader.setVisibility(mSkus.isEmpty() ? View.GONE : View.VISIBLE);
		notifyDataSetChanged();
	}

	public List<Sku> getSkus() {
		return mSkus;
	}

	/**
	 * 一个SKU的销售属性名，按属性表的顺序
	 */
	public List<String> getAttrs(Map<String, String> skuAttrMap) {
		List<String> keys = new ArrayList<String>();
		// A null map gives an empty list. The keys are copied, so changing the list leaves the map
		// alone.
		if (skuAttrMap != null) {
			keys.addAll(skuAttrMap.keySet());
		}
		return keys;
	}

	@Override
	public int getCount() {
		// mSkus must not be null; the constructor already relies on that.
		return mSkus.size();
	}

	@Override
	public Object getItem(int position) {
		return mSkus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_sku, null);
			holder = new ViewHolder();
			holder.layoutAttrs = (LinearLayout) convertView.findViewById(R.id.layout_sku_attrs);
			holder.tvQty = (TextView) convertView.findViewById(R.id.tv_sku_qty);
			holder.tvState = (TextView) convertView.findViewById(R.id.tv_sku_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Sku sku = mSkus.get(position);
		List<String> values = new ArrayList<String>();
		// Cells follow mSkuKeys, not the SKU's own keys, so every row lines up with the header; a
		// missing value shows --.
		for (String key : mSkuKeys) {
			String value = sku.skuAttrMap == null ? null : sku.skuAttrMap.get(key);
			values.add(value == null ? "--" : value);
		}
		bindCells(holder.layoutAttrs, values);

		// The total counts the pending change, as SkuManageAct sums it; the change itself is
		// shown in brackets until it is saved.
		int total = sku.qty + sku.changedQty;
		// E.g. qty 10 with change -3 shows 7(-3), and with change +5 shows 15(+5).
		if (sku.changedQty > 0) {
			holder.tvQty.setText(total + "(+" + sku.changedQty + ")");
		} else if (sku.changedQty < 0) {
			holder.tvQty.setText(total + "(" + sku.changedQty + ")");
		} else {
			holder.tvQty.setText(String.valueOf(total));
		}

		// Any state other than 1 shows as 下架, and a tap on it sets 1.
		if (sku.state == 1) {
			holder.tvState.setText("上架");
			holder.tvState.setBackgroundColor(mContext.getResources().getColor(R.color.sku_blue));
		} else {
			holder.tvState.setText("下架");
			holder.tvState.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
		}

		// Listeners capture this row's SKU, so they are set again on every bind.
		holder.tvQty.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showStockAlert(sku);
			}
		});
		holder.tvState.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the SKU object in memory changes here; nothing is saved.
				sku.state = sku.state == 1 ? 0 : 1;
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * 库存变更：入库(dr/py/sc)加、出库(tr/dc/pk)减，替换该SKU尚未保存的变更
	 */
	private void showStockAlert(final Sku sku) {
		StockAlert alert = new StockAlert(mContext);
		// The dialog opens at the size of the pending change without its sign; the stock type
		// carries the direction.
		alert.setNumber(Math.abs(sku.changedQty));
		alert.setOnStockCheckListener(new StockAlert.StockCheckListener() {

			@Override
			public void onCheckedChanged(int qty, StockAlert.StockType stockType) {
				// A cut may take the stock down to 0 but not below.
				if (sku.qty + qty < 0) {
					Toast.makeText(mContext, "出库数量不能大于库存数量!", Toast.LENGTH_SHORT).show();
					return;
				}
				// This replaces any earlier unsaved change rather than adding to it.
				sku.changedQty = qty;
				sku.stockType = stockType;
				notifyDataSetChanged();
			}
		});
		alert.show();
	}

	/**
	 * Makes the row hold one equal-width cell per text, reusing the cells it already has.
	 */
	private void bindCells(LinearLayout row, List<String> texts) {
		// Extra cells are removed from the end, so the remaining cells keep their index.
		while (row.getChildCount() > texts.size()) {
			row.removeViewAt(row.getChildCount() - 1);
		}
		while (row.getChildCount() < texts.size()) {
			TextView cell = new TextView(mContext);
			cell.setGravity(Gravity.CENTER);
			cell.setSingleLine(true);
			cell.setTextSize(14);
			cell.setTextColor(mContext.getResources().getColor(R.color.bg_gray));
			// Width 0 with weight 1 splits the row evenly between the cells.
			row.addView(cell, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
		for (int i = 0; i < texts.size(); i++) {
			((TextView) row.getChildAt(i)).setText(texts.get(i));
		}
	}

	public final class ViewHolder {
		public LinearLayout layoutAttrs;
		public TextView tvQty;
		public TextView tvState;
	}
}
