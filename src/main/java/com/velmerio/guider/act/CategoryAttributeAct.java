/*
 * Presents a two-level attribute picker and returns the edited selection. The ProductAttribute
 * list from the intent is regrouped in place. When any entry is a group, loose leaf entries move
 * into an added "其他" group, groups fill the ListView, and the chosen group's children fill a
 * three-column GridView. Otherwise every entry goes straight into a four-column grid and the list
 * is hidden. Tapping a child flips isCheck on the shared object, and the confirm button sends the
 * whole list back. onCreate must run iniDatas before getViews, because getViews reads the rebuilt
 * list and the grouping flag.
 */
package com.velmerio.guider.act;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velmerio.guider.R;
import com.velmerio.guider.adapter.CategoryAttrParentAdapter;
import com.velmerio.guider.adapter.CategoryAttrSonAdapter;
import com.velmerio.guider.store.ProductAttribute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoryAttributeAct extends BaseAct {

	private String mAttrTitle;
	private List<ProductAttribute> mParentAttrDatas, mSonAttrDatas;
	private ListView mParentAttrView;
	private GridView mSonAttrView;
	private CategoryAttrParentAdapter mParentAdapter;
	private CategoryAttrSonAdapter mSonAdapter;
	/**
	 * Set by rebulidDatas when no entry is a group, including when the list is empty; getViews
	 * then hides the group list and puts every entry in the grid.
	 */
	private boolean AllDatasWithoutGroupName = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_category_attribute);
        
        iniDatas();
        getViews();
        iniViews();
        setListeners();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void iniDatas() {
        // The "attributes" extra must hold a list, since rebulidDatas iterates it at once; the
        // list is regrouped in place and is the same object returned by onClick.
        mParentAttrDatas = 
        	(List<ProductAttribute>) getIntent().getSerializableExtra("attributes");
        rebulidDatas();
        mAttrTitle = getIntent().getStringExtra("title");
	}
	/**把叶子项归入“其他”分组；全部为叶子项时不分组**/
	private void rebulidDatas(){
		// Example: [A group, x leaf, B group, y leaf] becomes [A, B, 其他{x, y}], with x and y
		// tagged groupName "其他"; a list of leaves alone is left untouched and only sets the flag.
		boolean hasGroup = false;
		for(ProductAttribute p : mParentAttrDatas){
			if(!p.isLeaf){
				hasGroup = true;
				break;
			}
		}
		if(hasGroup){
			ProductAttribute others = new ProductAttribute();
			others.id = -1;
			others.isCheck = false;
			others.isLeaf = false;
			others.lockId = 0;
			others.name="其他";
			others.childs = new ArrayList<ProductAttribute>();
			for(ProductAttribute p : mParentAttrDatas){
				if(p.isLeaf){
					others.childs.add(p);
				}
			}
			// Removal runs in a second loop over the collected leaves because removing from
			// mParentAttrDatas inside the for-each above would throw
			// ConcurrentModificationException.
			for(ProductAttribute p : others.childs){
				if(mParentAttrDatas.contains(p)){
					mParentAttrDatas.remove(p);
				}
				p.groupName = "其他";
			}
			// The group is appended last and only when at least one leaf was moved, so a list made
			// only of groups gets no empty 其他 entry.
			if(others.childs!=null && others.childs.size()>0){
				mParentAttrDatas.add(others);
			}
		}else{
			AllDatasWithoutGroupName = true;
		}
	}

	@Override
	public void getViews() {
		mParentAttrView = (ListView) findViewById(R.id.list_view_parent_attr);
		mSonAttrView = (GridView) findViewById(R.id.grid_view_son_attr);
		if(!AllDatasWithoutGroupName){
			mParentAdapter = new CategoryAttrParentAdapter(mAttrTitle,
				mParentAttrDatas, CategoryAttributeAct.this);
			mParentAttrView.setAdapter(mParentAdapter);
			// This branch runs only when some original entry is a group, so index 0 exists and is
			// that group, never the 其他 group appended at the end.
			mSonAttrDatas = mParentAttrDatas.get(0).childs;
			mSonAdapter = new CategoryAttrSonAdapter(CategoryAttributeAct.this, 
					mSonAttrDatas);
			mSonAttrView.setAdapter(mSonAdapter);
			mSonAttrView.setNumColumns(3);
		}else{
			mParentAttrView.setVisibility(View.GONE);
			// Grid and result share one list here, so checks made in the grid are exactly what
			// onClick returns.
			mSonAttrDatas = this.mParentAttrDatas;
			mSonAdapter = new CategoryAttrSonAdapter(this, mSonAttrDatas);
			mSonAttrView.setAdapter(mSonAdapter);
			mSonAttrView.setNumColumns(4);
		}
	}

	@Override
	public void iniViews() {
		setActionBarTitle(mAttrTitle);
		setActionBarRightBtnVisibility(View.VISIBLE);
		setActionBarRightTitle("确定");
	}

	@Override
	public void setListeners() {
		mParentAttrView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			    /** 设置动画**/
				if(mAttrTitle.equals("颜色")) {
					// The old selection must be read before setSelectItem below replaces it, so
					// the previous row can be shrunk.
					startColorAnimation(mParentAdapter.getSelectItem(), position);
				}
				mParentAdapter.setSelectItem(position);
				// Color rows change only through the animation above; other titles redraw the list
				// so the new selection shows.
				if(!mAttrTitle.equals("颜色")) {
					mParentAdapter.notifyDataSetChanged();
				}
				mSonAttrDatas = mParentAttrDatas.get(position).childs;
				// The grid is handed a new list only when the chosen group has children.
				if(null != mSonAttrDatas && mSonAttrDatas.size()>0) {
					mSonAdapter.setData(mSonAttrDatas);
				}
			}
		});
		
		/**选中子项，切换isCheck状态**/
		mSonAttrView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The flag lives on the shared ProductAttribute, so it survives switching groups
				// and goes out with the returned list.
				if(mSonAttrDatas.get(position).isCheck) {
					mSonAttrDatas.get(position).isCheck = false;
				}
				else {
					mSonAttrDatas.get(position).isCheck = true;
				}
				mSonAdapter.notifyDataSetChanged();
				mSonAdapter.notifyDataSetInvalidated();
			}
		});
		
		mSonAttrView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				showPop(view, position);
				return true;
			}
		});
	}
	
	/**
	 * Each animation frame writes the animated int into the view's layout width and requests a new
	 * layout pass.
	 */
	class MyAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
		private View view;
		public MyAnimatorUpdateListener(View view) {
			this.view = view;
		}
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			view.getLayoutParams().width = 
					(Integer) animation.getAnimatedValue();
			view.requestLayout();
		}
	}
	
	//执行动画
	private void startColorAnimation(int oldPosition,int newPosition){
		if(oldPosition==newPosition){
			return;
		}
		
		// The newly selected bar grows from its default width (small) to that width plus the list
		// width (large), and the old one shrinks back, each over 750 ms.
		int large=this.getResources()
				.getDimensionPixelSize(R.dimen.category_attribute_parent_list_width)
				+this.getResources().getDimensionPixelSize(R.dimen.category_attribute_parent_item_color_bg_defualt_width);
		int small=this.getResources()
				.getDimensionPixelSize(R.dimen.category_attribute_parent_item_color_bg_defualt_width);
		
		TextView tv=null;
		ValueAnimator animation=null;
		
		//选中的项的背景色
		if(newPosition>=mParentAttrView.getFirstVisiblePosition() 
				&& newPosition<=mParentAttrView.getLastVisiblePosition()){
			// Only on-screen rows have child views; the child index is the adapter position minus
			// the first visible one, e.g. position 5 with first visible 3 is child 2.
			View item=mParentAttrView.getChildAt(newPosition-mParentAttrView.getFirstVisiblePosition());
			tv=(TextView)item.findViewById(R.id.tv_parent_category_item);
			ImageView flag = (ImageView) item.findViewById(R.id.img_flag);
			animation=ValueAnimator.ofInt(small, large);
			animation.setDuration(750);
			flag.setTag(animation);
			animation.start();
			animation.addUpdateListener(new MyAnimatorUpdateListener(flag));
			
			tv.setTextColor(getResources().getColor(R.color.bg_gray));
			// Only the first two characters of the name (all of a shorter one) are checked. Light
			// color names keep gray text, others get white text for contrast on the widened color bar.
			String colorName=mParentAttrDatas.get(newPosition).name;
			colorName=colorName.substring(0, Math.min(2, colorName.length()));
			// An empty name skips the check and keeps the gray set above.
			if(!TextUtils.isEmpty(colorName)){
				if(colorName.contains("白色") || colorName.contains("透明") || colorName.contains("花色") || colorName.contains("其他")){
					tv.setTextColor(getResources().getColor(R.color.bg_gray));
				}else{
					tv.setTextColor(getResources().getColor(R.color.white));
				}
			}
		}
		
		//改变之前选中的项目的背景色
		if(oldPosition>=mParentAttrView.getFirstVisiblePosition()
				&& oldPosition<=mParentAttrView.getLastVisiblePosition()){
			// The previously selected row, if on screen, shrinks back and returns to gray text.
			View item=mParentAttrView.getChildAt(oldPosition-mParentAttrView.getFirstVisiblePosition());
			tv=(TextView)item.findViewById(R.id.tv_parent_category_item);
			ImageView flag = (ImageView) item.findViewById(R.id.img_flag);
			animation=ValueAnimator.ofInt(large, small);
			animation.setDuration(750);
			flag.setTag(animation);
			animation.start();
			animation.addUpdateListener(new MyAnimatorUpdateListener(flag));
			tv.setTextColor(getResources().getColor(R.color.bg_gray));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionBarLeftBtn:
			finish();
			break;
		// The result carries the entire regrouped list, including any added 其他 group with id -1,
		// and echoes the caller's attId and postion extras, each defaulting to -1.
		case R.id.actionBarRightBtn:
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("result", 
					(Serializable)mParentAttrDatas);
			bundle.putInt("attId", getIntent().getIntExtra("attId", -1));
			bundle.putInt("postion", getIntent().getIntExtra("postion", -1));
			resultIntent.putExtras(bundle);
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
			break;
		default:
			break;
		}
	}

	
	@SuppressWarnings("deprecation")
	private void showPop(View parent, int position) {
		// A long press shows the child's full name in a focusable popup 240 px wide, anchored
		// below the pressed cell.
		String content = mSonAttrDatas.get(position).name;
		View contentView = LayoutInflater.from(this)
				.inflate(R.layout.pop_window_show_son_category_attr, null);
		TextView textView = (TextView) contentView
				.findViewById(R.id.tv_pop_show_item);
		textView.setText(content);
		PopupWindow popupWindow = new PopupWindow(contentView, 240,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_pop_window_son_category_attr));
		popupWindow.showAsDropDown(parent);
	}
	
}
