/*
 * Backs a ListView of product attributes, turning each entry into a row that shows either a
 * text-input section or a choice section, depending on the attribute's input type. getView reuses
 * rows through a ViewHolder kept in each row's tag. The list passed in is held by reference, so
 * the caller's later edits show on the next redraw.
 */
package com.velmerio.guider.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velmerio.guider.R;
import com.velmerio.guider.store.ProducetAttribute;

import java.util.ArrayList;
import java.util.List;

public class ProducetAttributeAdapter extends BaseAdapter {

	private Context mContext;
	private List<ProducetAttribute> mProducetAttributes = new ArrayList<ProducetAttribute>();
	private LayoutInflater mLayoutInflater;
	
	private ListView mListView;
	
	public ProducetAttributeAdapter(Context c,List<ProducetAttribute> producetAttributes,ListView lv){
		this.mContext = c;
		this.mProducetAttributes = producetAttributes;
		this.mLayoutInflater = LayoutInflater.from(mContext);
		this.mListView = lv;
	}

	@Override
	public int getCount() {
		return mProducetAttributes.size();
	}

	@Override
	public Object getItem(int pos) {
		return mProducetAttributes.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	/**
	 * Only swaps the backing list. The caller must call notifyDataSetChanged for the ListView to
	 * redraw with it.
	 */
	public void setProducetAttributes(List<ProducetAttribute> producetAttributes){
		this.mProducetAttributes = producetAttributes;
	}
	
	/**
	 * Holds the holder of the row currently being bound. It is reassigned on every getView call,
	 * so it is only meaningful during that call.
	 */
	private ViewHolder mHolder;
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		// A new row is inflated and its child views are looked up once. A recycled row gets the
		// same holder back from its tag, which avoids repeated findViewById calls.
		if (convertView == null){
			mHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_producet_attribute, null);
			
			mHolder.layout = (LinearLayout)convertView.findViewById(R.id.layout);
			mHolder.checkLayout = (LinearLayout)convertView.findViewById(R.id.checkLayout);
			mHolder.editLayout = (LinearLayout)convertView.findViewById(R.id.editLayout);
			mHolder.checkAttributeName = (TextView)convertView.findViewById(R.id.checkAttributeName);
			mHolder.editAttributeName = (TextView)convertView.findViewById(R.id.editAttributeName);
			mHolder.checkName = (TextView)convertView.findViewById(R.id.checkName);
			mHolder.editText = (EditText)convertView.findViewById(R.id.editText);
			
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		// Returns the row unbound for a position past the end. With an empty list, size()-1 is -1,
		// so every position takes this path.
		if (pos > mProducetAttributes.size()-1)
			return convertView;
		ProducetAttribute attr = mProducetAttributes.get(pos);
		
		if (attr != null){
			mHolder.layout.setVisibility(View.VISIBLE);
			// Input type 1 shows the editable section and hides the choice section, and types 2
			// and 3 do the reverse. Any other value changes neither section, so a recycled row
			// keeps the visibility its previous item set.
			if (attr.inputType == 1){	// 输入属性
				mHolder.editLayout.setVisibility(View.VISIBLE);
				mHolder.checkLayout.setVisibility(View.GONE);
				mHolder.editAttributeName.setText(attr.name + "：");
				
				// Required attributes get the 必填 hint. Others get an empty hint, so a recycled row
				// does not keep the previous item's hint.
				mHolder.editText.setHint(attr.required ? "必填" : "");
			}else if(attr.inputType == 2 || attr.inputType == 3){ 	// 选择框属性
				mHolder.checkLayout.setVisibility(View.VISIBLE);
				mHolder.editLayout.setVisibility(View.GONE);
				mHolder.checkAttributeName.setText(attr.name + "："); 
				mHolder.checkName.setHint(attr.required ? "必填" : "");
			}
		}else{
			// A null entry hides the whole row, but it still counts in getCount.
			mHolder.layout.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	public void clearCheckState(){
		for(ProducetAttribute attribute:mProducetAttributes){
		}
	}
	
	public final class ViewHolder {
		public LinearLayout layout;
		public LinearLayout checkLayout;
		public LinearLayout editLayout;
		public TextView checkAttributeName;
		public TextView editAttributeName;
		public TextView checkName;
		public EditText editText;
	}
}
