package com.velmerio.guider.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmerio.guider.R;
import com.velmerio.guider.store.AddSku;
import com.velmerio.guider.store.ProductAttribute;

import java.util.List;

/**
 * 增加SKU页面的销售属性列表：每行是一个销售属性和为它选中的属性值。
 * AddSkuAct writes a row's tv_attr_value_id itself after the value picker returns and reads it
 * back on save; the adapter shows the same text, built from the AddSku's selected values.
 */
public class SkuAttrAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<AddSku> mAddSkus;

	public SkuAttrAdapter(Context context, List<AddSku> addSkus) {
		mInflater = LayoutInflater.from(context);
		mAddSkus = addSkus;
	}

	@Override
	public int getCount() {
		return mAddSkus.size();
	}

	@Override
	public Object getItem(int position) {
		return mAddSkus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_sku_attr, null);
			holder = new ViewHolder();
			holder.tvAttrName = (TextView) convertView.findViewById(R.id.tv_attr_name);
			holder.tvAttrValue = (TextView) convertView.findViewById(R.id.tv_attr_value_id);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Rows follow mAddSkus in order. The list is the caller's own, so its changes show only
		// after notifyDataSetChanged.
		AddSku addSku = mAddSkus.get(position);
		holder.tvAttrName.setText(addSku.getAttribute().name);

		// Same text as AddSkuAct.getStringFromList: the checked values joined by "，".
		StringBuilder sb = new StringBuilder();
		for (ProductAttribute pa : addSku.getProductAttributes()) {
			if (pa.isCheck) {
				// The separator goes only between values. Checked Red and Blue with Green
				// unchecked give "Red，Blue"; no checked value leaves the field empty.
				if (sb.length() > 0) {
					sb.append("，");
				}
				sb.append(pa.name);
			}
		}
		// Set on every bind, even when empty, so a recycled row never keeps another attribute's
		// values.
		holder.tvAttrValue.setText(sb.toString());
		return convertView;
	}

	public final class ViewHolder {
		public TextView tvAttrName;
		public TextView tvAttrValue;
	}
}
