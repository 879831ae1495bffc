/*
 * Backs a list of selectable property values; each row shows the value's name, a checkbox
 * mirroring its isCheck flag, and an image shown only while the value is checked. Selection state
 * lives on the PropertyValue objects themselves. check sets one flag and refreshes,
 * clearCheckState resets every flag, and getView reads the flags back whenever rows are drawn.
 */
package com.velmerio.guider.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmerio.guider.R;
import com.velmerio.guider.store.PropertyValue;

import java.util.ArrayList;
import java.util.List;

public class PropertyValueAdapter extends BaseAdapter {

	private Context mContext;
	private List<PropertyValue> propertyValues = new ArrayList<PropertyValue>();
	private LayoutInflater mLayoutInflater;
	
	/**
	 * Keeps the caller's list itself, so flags changed here are visible to the caller and the
	 * reverse.
	 */
	public PropertyValueAdapter(Context c,List<PropertyValue> propertyValues){
		this.mContext = c;
		this.propertyValues = propertyValues;
		this.mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return propertyValues.size();
	}

	@Override
	public Object getItem(int pos) {
		return propertyValues.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	public void setPropertyValues(List<PropertyValue> propertyValues){
		this.propertyValues = propertyValues;
	}
	
	private ViewHolder mHolder;
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null){
			mHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_property_value, null);
			
			mHolder.propertyValueName = (TextView)convertView.findViewById(R.id.propertyValueName);
			mHolder.checkBox = (CheckBox)convertView.findViewById(R.id.checkBox);
			mHolder.imgView = (ImageView)convertView.findViewById(R.id.imgView);
			
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		// On an empty list, size()-1 is -1, so every position returns the row unbound.
		if (pos > propertyValues.size()-1)
			return convertView;
		PropertyValue propertyValue = propertyValues.get(pos);
		
		if (propertyValue != null){
			mHolder.propertyValueName.setVisibility(View.VISIBLE);
			mHolder.propertyValueName.setText(propertyValue.name);
			
			// The checkbox and the image are both set on every bind, so a recycled row never shows
			// the previous value's selection.
			mHolder.checkBox.setChecked(propertyValue.isCheck);
			if (propertyValue.isCheck){
				mHolder.imgView.setVisibility(View.VISIBLE);
			}else{
				mHolder.imgView.setVisibility(View.GONE);
			}
		}else{
			mHolder.propertyValueName.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Throws IndexOutOfBoundsException for a position outside the list. Otherwise it sets the flag
	 * and notifies, so the row redraws with its checkbox and image updated.
	 */
	public void check(int pos,boolean isChecked){
		PropertyValue propertyValue = propertyValues.get(pos);
		propertyValue.isCheck = isChecked;
		notifyDataSetChanged();
	}
	
	/**
	 * Resets the flags only. Nothing redraws until notifyDataSetChanged is called, for example by
	 * a later check call.
	 */
	public void clearCheckState(){
		for(PropertyValue attribute:propertyValues){
			attribute.isCheck = false;
		}
	}
	
	public final class ViewHolder {
		public TextView propertyValueName;
		public CheckBox checkBox;
		public ImageView imgView;
	}
}
