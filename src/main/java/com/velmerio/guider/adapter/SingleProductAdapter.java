/*
 * Rows are computed, not stored: getShownProducts returns the whole list while mExpandable is
 * true, or a fresh list of the checked products when it is false, and getCount, getItem and
 * getView all go through it. Check flags live on the Product objects. check and clearCheckState
 * only set those flags, while listExpandable derives mExpandable from them, then rebinds and
 * resizes the list.
 */
package com.velmerio.guider.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.velmerio.guider.R;
import com.velmerio.guider.store.Product;
import com.velmerio.guider.utils.SizeUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 按货号查到的单款列表（上传专柜商品）。
 * 展开时列出全部单款；选中一款后列表收起，只显示选中的单款，直到调用方把它重新置为可展开。
 * The ListView sits in a scroll view, so the adapter sets its height to all shown rows whenever
 * the list expands or collapses.
 */
public class SingleProductAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<Product> mProducts;
	private ListView mListView;
	/**
	 * true: 显示全部单款，点击有效；false: 只显示选中的单款
	 */
	private boolean mExpandable = true;

	public SingleProductAdapter(Context context, List<Product> products, ListView listView) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mProducts = products;
		mListView = listView;
	}

	/**
	 * Replaces the backing list; the caller notifies.
	 */
	public void setProducts(List<Product> products) {
		mProducts = products;
	}

	public boolean isExpandable() {
		return mExpandable;
	}

	/**
	 * Sets the flag only; the rows shown change on the next notifyDataSetChanged.
	 */
	public void setExpandable(boolean expandable) {
		mExpandable = expandable;
	}

	/**
	 * 有选中的单款时收起列表只显示选中项，没有时展开全部，然后按显示的行重设列表高度
	 */
	public void listExpandable() {
		boolean checked = false;
		for (Product product : mProducts) {
			if (product.check) {
				checked = true;
				break;
			}
		}
		// Example: three products with the second checked give mExpandable false and a one-row
		// list showing that product; with none checked, all three rows come back.
		mExpandable = !checked;
		notifyDataSetChanged();
		SizeUtil.setListViewHeightBasedOnChildren(mListView);
	}

	/**
	 * position is a row of the list as shown. The caller notifies.
	 */
	public void check(int position, boolean isChecked) {
		// While collapsed, row 0 is the checked product rather than the first of mProducts, so the
		// same index can point to different products in the two states.
		getShownProducts().get(position).check = isChecked;
	}

	/**
	 * Clears every product's flag; the caller notifies.
	 */
	public void clearCheckState() {
		for (Product product : mProducts) {
			product.check = false;
		}
	}

	/**
	 * 当前显示的单款：展开时为全部，收起时为选中的
	 */
	private List<Product> getShownProducts() {
		if (mExpandable) {
			return mProducts;
		}
		// A new list is built on every call, and getView asks once per row, so while collapsed,
		// binding n rows scans the whole list n times.
		List<Product> shown = new ArrayList<Product>();
		for (Product product : mProducts) {
			if (product.check) {
				shown.add(product);
			}
		}
		return shown;
	}

	@Override
	public int getCount() {
		return getShownProducts().size();
	}

	@Override
	public Object getItem(int position) {
		return getShownProducts().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_single_product, null);
			holder = new ViewHolder();
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_product);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_product_name);
			holder.tvInfo = (TextView) convertView.findViewById(R.id.tv_product_info);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_product_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Product product = getShownProducts().get(position);
		holder.checkBox.setChecked(product.check);
		holder.tvName.setText(product.name);

		// 货号 · 分类 · 品牌, leaving out the empty ones.
		StringBuilder info = new StringBuilder();
		// Example: barcode "A12", an empty category and brand "B" give "A12 · B"; all three empty
		// give "".
		String[] parts = new String[] {product.barcode, product.categoryName, product.brandName};
		for (String part : parts) {
			if (!TextUtils.isEmpty(part)) {
				if (info.length() > 0) {
					info.append(" · ");
				}
				info.append(part);
			}
		}
		holder.tvInfo.setText(info.toString());

		// compareTo == 1 means strictly above zero, so zero and negative prices show "--";
		// setScale(0, HALF_UP) drops the cents, so 99.50 shows the rmb sign followed by 100.
		if (product.price != null && product.price.compareTo(BigDecimal.ZERO) == 1) {
			holder.tvPrice.setText(new StringBuilder()
					.append(mContext.getString(R.string.rmb))
					.append(product.price.setScale(0, BigDecimal.ROUND_HALF_UP))
					.toString());
		} else {
			holder.tvPrice.setText("--");
		}
		return convertView;
	}

	public final class ViewHolder {
		public CheckBox checkBox;
		public TextView tvName;
		public TextView tvInfo;
		public TextView tvPrice;
	}
}
