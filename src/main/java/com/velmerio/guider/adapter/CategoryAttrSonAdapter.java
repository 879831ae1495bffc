/*
 * Binds a grid of attribute values, one text cell each, coloured by the value's isCheck flag;
 * setData swaps in another group's values and redraws, and getCount treats a null list as empty.
 */
package com.velmerio.guider.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmerio.guider.R;
import com.velmerio.guider.store.ProductAttribute;

import java.util.List;

/**
 * 子属性（属性值）表格的适配器；选中的属性值以蓝底白字显示。
 * The list is held by reference, so CategoryAttributeAct toggles isCheck on the same objects and
 * then notifies.
 */
public class CategoryAttrSonAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<ProductAttribute> mDatas;

	public CategoryAttrSonAdapter(Context context, List<ProductAttribute> data) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mDatas = data;
	}

	/**
	 * 切换到另一个分组的属性值，并刷新表格
	 */
	public void setData(List<ProductAttribute> data) {
		// The new list is also held by reference, so later flag changes on it show on the next
		// notifyDataSetChanged.
		mDatas = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// No null check here: the list only asks for positions below getCount, which is 0 for a
		// null list.
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across setData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_category_attr_son, null);
			// The holder keeps the looked-up TextView on the cell, so a reused cell skips
			// findViewById.
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.tv_son_category_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ProductAttribute attribute = mDatas.get(position);
		holder.tv.setText(attribute.name);
		// Both states set the colours, so a recycled cell never keeps another value's look.
		if (attribute.isCheck) {
			holder.tv.setBackgroundColor(mContext.getResources().getColor(R.color.sku_blue));
			holder.tv.setTextColor(mContext.getResources().getColor(R.color.white));
		} else {
			holder.tv.setBackgroundColor(mContext.getResources().getColor(R.color.home_border));
			holder.tv.setTextColor(mContext.getResources().getColor(R.color.bg_gray));
		}
		return convertView;
	}

	class ViewHolder {
		public TextView tv;
	}
}
