/*
 * Backs a list of product attribute values in one of two modes, chosen by mAttr. When mAttr equals
 * "颜色", each row gets a coloured swatch; otherwise a flag icon marks the selected row. The
 * constructor builds a name-to-colour table once. getView looks up the first two characters of
 * each value's name in that table and paints a rounded swatch through setFlag. selectItem decides
 * which row is styled as selected, and setSelectItem only stores it, so the caller must redraw the
 * list.
 */
package com.velmerio.guider.adapter;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmerio.guider.R;
import com.velmerio.guider.store.ProductAttribute;
import com.velmerio.guider.utils.SizeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryAttrParentAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Index of the row styled as selected. Because it starts at 0, the first row is selected until
	 * it is changed.
	 */
	private int selectItem = 0;
	private LayoutInflater mLayoutInflater;
	private List<ProductAttribute> mDatas;
	/**
	 * Filled by initColors. Each map holds a "color" name and a "code", which is the resolved
	 * colour int written as a decimal string.
	 */
	private List<Map<String, String>> mColors;
	/**
	 * Compared with "颜色" on every bind to pick the layout and the styling branch. It is set only
	 * in the constructor.
	 */
	private String mAttr;

	class ViewHolder {
		public TextView tv;
		public ImageView flag;
	}

	public CategoryAttrParentAdapter(String attr,List<ProductAttribute> data, Context context) {
		mAttr = attr;
		mDatas = data;
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		initColors();
	}

	public int getCount() {
		return mDatas.size();
	}

	public Object getItem(int position) {
		return mDatas.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Only stores the index. Rows show the change the next time getView runs, for example after
	 * notifyDataSetChanged.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	public int getSelectItem(){
		return selectItem;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			// The layout is chosen only when a view is first inflated. Since mAttr never changes,
			// a recycled view always fits the current mode.
			if(mAttr.equals("颜色")){
				convertView = mLayoutInflater.inflate(R.layout.item_parent_category_attr_color, null);
			}else{
				convertView = mLayoutInflater.inflate(R.layout.item_parent_category_attr, null);
			}
			
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.tv_parent_category_item);
			holder.flag = (ImageView) convertView.findViewById(R.id.img_flag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			//取消动画
			if (holder.flag.getTag() != null) {
				Animator anim = (Animator)holder.flag.getTag();
				if(anim.isRunning()){
					anim.cancel();
				}
			}
		}

		// Guards against an empty list and against a position past the end. Such rows are returned
		// without being bound.
		if (mDatas != null && mDatas.size() > 0) {
			if (position <= mDatas.size() - 1) {
				// 赋值到界面
				holder.tv.setText(mDatas.get(position).name);
				if(mAttr.equals("颜色")){
					// Only the first two characters of the name (the whole name if shorter) are
					// looked up. A name with no match shows no swatch.
					String colorName = matchColor(mDatas.get(position).name.substring(0, Math.min(2, mDatas.get(position).name.length())));
					// For example, a name of "红色" gives the key "红色", which matches the second
					// table entry. Its code string is parsed back to the int colour used for the
					// swatch.
					if(!TextUtils.isEmpty(colorName)){
						setFlag(holder.flag, Integer.valueOf(colorName));
					}else{
						// Clears any swatch left over from the view's previous row.
						holder.flag.setBackgroundDrawable(null);
					}
					if(position == selectItem){
						// The selected swatch is widened by the list width on top of its default
						// width.
						ViewGroup.LayoutParams layoutParams = holder.flag.getLayoutParams();
						layoutParams.width = mContext.getResources().getDimensionPixelSize(R.dimen.category_attribute_parent_list_width) + mContext.getResources().getDimensionPixelSize(R.dimen.category_attribute_parent_item_color_bg_defualt_width);
						String cn = mDatas.get(selectItem).name.substring(0, Math.min(2, mDatas.get(selectItem).name.length()));
						if(!TextUtils.isEmpty(cn)){
				    		// These four light or unspecific swatches keep gray text. Every other
				    		// colour gets white text.
				    		if(cn.contains("白色") || cn.contains("透明") || cn.contains("花色") || cn.contains("其他")){
				    			holder.tv.setTextColor(mContext.getResources().getColor(R.color.bg_gray));
				    		}else{
				    			holder.tv.setTextColor(mContext.getResources().getColor(R.color.white));
				    		}
						}
					}else{
						// Unselected rows get the default swatch width, a white background and
						// gray text. This undoes any selected styling a recycled view still
						// carries.
						ViewGroup.LayoutParams layoutParams = holder.flag.getLayoutParams();
						layoutParams.width = mContext.getResources().getDimensionPixelSize(R.dimen.category_attribute_parent_item_color_bg_defualt_width);
						convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			    		holder.tv.setTextColor(mContext.getResources().getColor(R.color.bg_gray));
					}
				}else{
					// In non-colour mode, the selected row shows the flag with a light gray
					// background and blue text. Every other row hides the flag and resets to white
					// and gray.
					if (position == selectItem) {
						holder.flag.setVisibility(View.VISIBLE);
						convertView.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray));
			    		holder.tv.setTextColor(mContext.getResources().getColor(R.color.sku_blue));
					} else {
						holder.flag.setVisibility(View.INVISIBLE);
						convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			    		holder.tv.setTextColor(mContext.getResources().getColor(R.color.bg_gray));
					}
				}
			}
		}

		return convertView;
	}

	/**
	 * colorCode is an ARGB int, as parsed from the table in mColors.
	 */
	private void setFlag(ImageView flag,int colorCode) {
		GradientDrawable gd = new GradientDrawable();
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setColor(colorCode);

		//白色底边框变灰
		if(colorCode == mContext.getResources().getColor(R.color.white)){
			gd.setStroke(2, mContext.getResources().getColor(R.color.home_border));
		}else{
			gd.setStroke(2, colorCode);	
		}

		// Radii come in x/y pairs for the top-left, top-right, bottom-right and bottom-left
		// corners. Only the two right corners are rounded, by 15dp converted to pixels.
		int cornerRadius = SizeUtil.dip2px(mContext, 15f);
		gd.setCornerRadii(new float[]{0.0f,0.0f, cornerRadius,cornerRadius	, cornerRadius, cornerRadius, 0.0f, 0.0f});

		//Load the shape  
		flag.setBackgroundDrawable(gd); 
	}

	/**
	 * Builds sixteen entries in a fixed order. Each colour resource is resolved once here, so
	 * getView needs no resource lookups for swatch colours.
	 */
	private void initColors() {


		mColors = new ArrayList<Map<String, String>>();
		Map<String, String> mapColor0 = new HashMap<String, String>();
		mapColor0.put("color", "透明");
		mapColor0.put("code", String.valueOf(mContext.getResources().getColor(R.color.lucency)));
		mColors.add(mapColor0);
		Map<String, String> mapColor1 = new HashMap<String, String>();
		mapColor1.put("color", "红色");
		mapColor1.put("code", String.valueOf(mContext.getResources().getColor(R.color.red)));
		mColors.add(mapColor1);
		Map<String, String> mapColor2 = new HashMap<String, String>();
		mapColor2.put("color", "金色");
		mapColor2.put("code", String.valueOf(mContext.getResources().getColor(R.color.gold)));
		mColors.add(mapColor2);
		Map<String, String> mapColor3 = new HashMap<String, String>();
		mapColor3.put("color", "黄色");
		mapColor3.put("code", String.valueOf(mContext.getResources().getColor(R.color.yellow)));
		mColors.add(mapColor3);
		Map<String, String> mapColor4 = new HashMap<String, String>();
		mapColor4.put("color", "肤色");
		mapColor4.put("code", String.valueOf(mContext.getResources().getColor(R.color.skin)));
		mColors.add(mapColor4);
		Map<String, String> mapColor5 = new HashMap<String, String>();
		mapColor5.put("color", "绿色");
		mapColor5.put("code", String.valueOf(mContext.getResources().getColor(R.color.green)));
		mColors.add(mapColor5);
		Map<String, String> mapColor6 = new HashMap<String, String>();
		mapColor6.put("color", "蓝色");
		mapColor6.put("code", String.valueOf(mContext.getResources().getColor(R.color.sku_blue)));
		mColors.add(mapColor6);
		Map<String, String> mapColor7 = new HashMap<String, String>();
		mapColor7.put("color", "紫色");
		mapColor7.put("code", String.valueOf(mContext.getResources().getColor(R.color.purple)));
		mColors.add(mapColor7);
		Map<String, String> mapColor8 = new HashMap<String, String>();
		mapColor8.put("color", "粉色");
		mapColor8.put("code", String.valueOf(mContext.getResources().getColor(R.color.pink)));
		mColors.add(mapColor8);
		Map<String, String> mapColor9 = new HashMap<String, String>();
		mapColor9.put("color", "棕色");
		mapColor9.put("code", String.valueOf(mContext.getResources().getColor(R.color.brown)));
		mColors.add(mapColor9);
		Map<String, String> mapColor10= new HashMap<String, String>();
		mapColor10.put("color", "黑色");
		mapColor10.put("code", String.valueOf(mContext.getResources().getColor(R.color.black)));
		mColors.add(mapColor10);
		Map<String, String> mapColor11 = new HashMap<String, String>();
		mapColor11.put("color", "灰色");
		mapColor11.put("code", String.valueOf(mContext.getResources().getColor(R.color.grey)));
		mColors.add(mapColor11);
		Map<String, String> mapColor12 = new HashMap<String, String>();
		mapColor12.put("color", "银色");
		mapColor12.put("code", String.valueOf(mContext.getResources().getColor(R.color.silvery)));
		mColors.add(mapColor12);
		Map<String, String> mapColor13 = new HashMap<String, String>();
		mapColor13.put("color", "白色");
		mapColor13.put("code", String.valueOf(mContext.getResources().getColor(R.color.white)));
		mColors.add(mapColor13);
		Map<String, String> mapColor14 = new HashMap<String, String>();
		mapColor14.put("color", "花色");
		mapColor14.put("code", String.valueOf(mContext.getResources().getColor(R.color.flowery)));
		mColors.add(mapColor14);
		Map<String, String> mapColor15 = new HashMap<String, String>();
		mapColor15.put("color", "其他");
		mapColor15.put("code", String.valueOf(mContext.getResources().getColor(R.color.other)));
		mColors.add(mapColor15);
	}

	/**
	 * containsValue checks both the "color" and the "code" values. The loop does not stop at a
	 * hit, so the last matching entry wins. With no match it returns an empty string, which
	 * getView treats as no swatch.
	 */
	private String matchColor(String color) {
		String code = "";
		for(Map<String, String> map : mColors){
			if(map.containsValue(color)){
				code = map.get("code");
			}
		}
		return code;
	}

	/**
	 * Exposes an ImageView's layout width as a get/set pair. setWidth calls requestLayout so the
	 * new width takes effect.
	 */
	class CustomView{
		private ImageView mImageView;
		public CustomView(ImageView imageView){
			mImageView = imageView;
		}

		public void setWidth(int width){
			ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
			layoutParams.width = width;
			mImageView.requestLayout();
		}

		public int getWidth(){
			return mImageView.getLayoutParams().width;
		}
	}
}
