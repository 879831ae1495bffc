/*
 * Category picker that shows up to three recent picks from the local history, plus a tree of
 * categories loaded from the server one level at a time. onCreate checks the session, requests the
 * top level with an empty parent code, then builds the history rows and the tree view. Tapping a
 * collapsed non-leaf node that has no children requests its children, and mRootNode marks the node
 * the next response is added under. Choosing a leaf or a history row returns categoryId,
 * categoryHierarchy and categoryName with RESULT_OK, saves a history record for the user and
 * finishes.
 */
package com.velmerio.guider.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmerio.guider.R;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.db.CategoryHistoryDao;
import com.velmerio.guider.db.model.CategoryHistoryModel;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.http.BaseHttpRequest;
import com.velmerio.guider.http.BaseParams;
import com.velmerio.guider.http.CategoryHttpReq;
import com.velmerio.guider.http.RequestCode;
import com.velmerio.guider.store.Category;
import com.velmerio.guider.utils.StringUtil;
import com.velmerio.guider.vo.CategoryVo;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.List;

/**
 * 分类列表Act
 *
 */
public class CategoryAct extends BaseAct implements BaseHttpRequest.HttpResponseInterface {
	
	private RelativeLayout mCategoryHistoryLayout1;
	private RelativeLayout mCategoryHistoryLayout2;
	private RelativeLayout mCategoryHistoryLayout3;
	private TextView mCategoryHistoryTv1;
	private TextView mCategoryHistoryTv2;
	private TextView mCategoryHistoryTv3;

	private AndroidTreeView mAtvCategory;
	/**
	 * Starts as the tree root and is moved to each collapsed node that is tapped; showCategory
	 * adds every loaded category under whichever node it holds when the response arrives.
	 */
	private TreeNode mRootNode;
	
	private User mUser;
	/**
	 * Filled by showCategoryHistories; onClick indexes into it by row, using indexes 0 to 2.
	 */
	private List<CategoryHistoryModel> mCategoryHistories;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_category);

		if (BaseApp.isLogout()) {
			this.showShortToast("登录超时，请重新登录");
			BaseApp.logout(this);
			return;
		} else {
			mUser = BaseApp.getLoginUser();
		}
		
		// iniDatas sends the first request before the tree exists; showCategory, run later from
		// the response callback, needs the mAtvCategory and mRootNode that iniViews sets.
		iniDatas();
		getViews();
		iniViews();
		setListeners();
		
	}
	
	@Override
	public void getViews() {
		mCategoryHistoryLayout1 = (RelativeLayout) findViewById(R.id.layout_category_history_1);
		mCategoryHistoryLayout2 = (RelativeLayout) findViewById(R.id.layout_category_history_2);
		mCategoryHistoryLayout3 = (RelativeLayout) findViewById(R.id.layout_category_history_3);
		
		mCategoryHistoryTv1 = (TextView) findViewById(R.id.tv_category_history_1);
		mCategoryHistoryTv2 = (TextView) findViewById(R.id.tv_category_history_2);
		mCategoryHistoryTv3 = (TextView) findViewById(R.id.tv_category_history_3);
	}

	@Override
	public void iniDatas() {
		
		loadCategory("");
	}

	@Override
	public void iniViews() {
		setActionBarTitle("分类");
		
		showCategoryHistories();
		
		LinearLayout llContainer = (LinearLayout) findViewById(R.id.ll_container);
		
		mRootNode = TreeNode.root();
		
		mAtvCategory = new AndroidTreeView(this, mRootNode);
		mAtvCategory.setDefaultAnimation(true);
		mAtvCategory.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
		mAtvCategory.setDefaultViewHolder(CategoryTreeItemHolder.class);
		mAtvCategory.setDefaultNodeClickListener(mNodeClickListener);
		
		llContainer.addView(mAtvCategory.getView());
	}
	
	private void showCategoryHistories() {
		if (mUser != null) {
			mCategoryHistories = CategoryHistoryDao.getAllByUserName(this, mUser.getUsername());
			
			// Rows are filled only for a list of exactly one, two or three entries, in list order;
			// a null list, an empty list or any other size leaves all three rows as they are.
			if (mCategoryHistories != null && mCategoryHistories.size() == 1) {
				
				mCategoryHistoryLayout1.setVisibility(View.VISIBLE);
				mCategoryHistoryTv1.setText(mCategoryHistories.get(0).getHistory());
				
			} else if (mCategoryHistories != null && mCategoryHistories.size() == 2) {

				mCategoryHistoryLayout1.setVisibility(View.VISIBLE);
				mCategoryHistoryTv1.setText(mCategoryHistories.get(0).getHistory());
				
				mCategoryHistoryLayout2.setVisibility(View.VISIBLE);
				mCategoryHistoryTv2.setText(mCategoryHistories.get(1).getHistory());
				
			} else if (mCategoryHistories != null && mCategoryHistories.size() == 3) {
				
				mCategoryHistoryLayout1.setVisibility(View.VISIBLE);
				mCategoryHistoryTv1.setText(mCategoryHistories.get(0).getHistory());
				
				mCategoryHistoryLayout2.setVisibility(View.VISIBLE);
				mCategoryHistoryTv2.setText(mCategoryHistories.get(1).getHistory());
				
				mCategoryHistoryLayout3.setVisibility(View.VISIBLE);
				mCategoryHistoryTv3.setText(mCategoryHistories.get(2).getHistory());
			}
		}
	}

	@Override
	public void setListeners() {
		// A row is only made visible when the history holds at least that many entries, so a tap
		// on it always has a matching index.
		mCategoryHistoryLayout1.setOnClickListener(this);
		mCategoryHistoryLayout2.setOnClickListener(this);
		mCategoryHistoryLayout3.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		
		// Row 1 maps to index 0, row 2 to index 1 and row 3 to index 2.
		switch (v.getId()) {
			case R.id.layout_category_history_1:	// 第一个分类路径
				finishAct(mCategoryHistories.get(0));
				break;
				
			case R.id.layout_category_history_2:
				finishAct(mCategoryHistories.get(1));
				break;
				
			case R.id.layout_category_history_3:
				finishAct(mCategoryHistories.get(2));
				break;
			case R.id.actionBarLeftBtn:	
				finish();
				break;
	
			default:
				break;
		}
	}
	
	private void finishAct(CategoryHistoryModel chm) {
		
		// Without a logged-in user and a record, nothing is returned or saved, and the screen
		// stays open.
		if (mUser != null && chm != null) {
			
			Intent result = new Intent();
			
			Bundle bundle = new Bundle();
			bundle.putString("categoryId", String.valueOf(chm.getCategoryId()));
			bundle.putString("categoryHierarchy", chm.getHistory());
			bundle.putString("categoryName", chm.getCategoryName());
			result.putExtras(bundle);
			this.setResult(Activity.RESULT_OK, result);
			
			//再次保存此历史记录
			CategoryHistoryModel model = new CategoryHistoryModel();
			// The id is the username followed by the category id, the same id the record was first
			// saved with; for user "u1" and category 42 it is "u142". Only the time is new.
			model.setId(mUser.getUsername() + chm.getCategoryId());
			model.setHistory(chm.getHistory());
			model.setTime(System.currentTimeMillis());
			model.setCategoryId(chm.getCategoryId());
			model.setCategoryName(chm.getCategoryName());
			model.setCategoryCode(chm.getCategoryCode());
			model.setUserName(mUser.getUsername());
			CategoryHistoryDao.saveCategoryHistory(this, model, mUser.getUsername());
			
			finish();
		}
	}
	
	private TreeNode.TreeNodeClickListener mNodeClickListener = new TreeNode.TreeNodeClickListener() {

		@Override
		public void onClick(TreeNode node, Object value) {
			
			// A tap on an expanded node does nothing here.
			if (!node.isExpanded()) {
				// Moving the marker here makes this node's children, once they are loaded, attach
				// under it rather than under the root.
				mRootNode = node;
				
				Category category = (Category) value;
				// A leaf ends the pick: the result carries the id, the ">"-joined path from
				// getcategoryHierarchyName and the name.
				if (category != null && category.isLeaf) {
					
					Intent result = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("categoryId", String.valueOf(category.id));
					bundle.putString("categoryHierarchy", getcategoryHierarchyName(node));
					bundle.putString("categoryName", category.name);
					result.putExtras(bundle);
					CategoryAct.this.setResult(Activity.RESULT_OK, result);
					
					// The history record is skipped without a user, but the result is still set
					// and the screen finishes.
					if (mUser != null) {
						CategoryHistoryModel model = new CategoryHistoryModel();
						model.setId(mUser.getUsername() + category.id);
						model.setHistory(getcategoryHierarchyName(node));
						model.setTime(System.currentTimeMillis());
						model.setCategoryId(category.id);
						model.setCategoryName(category.name);
						model.setCategoryCode(category.code);
						model.setUserName(mUser.getUsername());
						CategoryHistoryDao.saveCategoryHistory(CategoryAct.this, model, mUser.getUsername());
					}
					
					finish();
					
				} else {
					
					// Each non-leaf node is fetched only once: after its children arrive, later
					// taps find a non-empty child list and send no request.
					if (!category.isLeaf && node.getChildren().size() == 0) {
						loadCategory(category.code);
					}
				}
			}
		}
	};
	
	private void loadCategory(String parentCode) {
		// The loading dialog stays up until onHttpSuccess or onHttpFailure dismisses it.
		showLoading(this);
		
		CategoryHttpReq httpReq = new CategoryHttpReq(this);
		BaseParams params = new BaseParams(mUser);
		// An empty parent code asks for the top level, as iniDatas does; otherwise it is the
		// tapped category's code.
		params.put("parentCode", parentCode);
		
		addRequestHandle(httpReq.getCategoryList(this, params));
	}
	
	private void showCategory(List<Category> categorys) {
		// Each category becomes its own TreeNode, and the Category object is kept as the node
		// value that the click listener casts back.
		for (Category category : categorys) {
			TreeNode treeNode = new TreeNode(category);
			mAtvCategory.addNode(mRootNode, treeNode);
		}
	}
	
	/**
	 * Builds the path shown in the history and returned as categoryHierarchy; a null node gives an
	 * empty string.
	 */
	public String getcategoryHierarchyName(TreeNode node){
		StringBuilder stringBuilder = new StringBuilder();
		if(node==null){
			return stringBuilder.toString();
		} else {
			// Walks upward and puts each name in front, with a ">" before it unless its parent is
			// the root; for A under the root and B under A, B gives "B", then ">B", then "A>B",
			// and the walk stops at the root.
			while(node!=null&&node.isRoot()==false){
				stringBuilder.insert(0, ((Category)node.getValue()).name);
				if(node.getParent().isRoot()==false){
					stringBuilder.insert(0, ">");
				}
				node = node.getParent();
			}
			return stringBuilder.toString();
		}
	}

	@Override
	public void onHttpSuccess(int requestCode, int statusCode, Object obj) {
		dismissLoading();
		
		switch (requestCode) {
			case RequestCode.HTTP_REQUESTCODE_CATEGORYLIST :
				CategoryVo categoryVo = (CategoryVo) obj;
				// The loaded level is added under mRootNode only on success with data present;
				// otherwise the server message is shown, or the generic network error text when
				// there is none.
				if (categoryVo != null && categoryVo.success) {
					
					if (categoryVo.data != null) {
						showCategory(categoryVo.data);
					}
				} else {
					
					this.showShortToast(
							categoryVo == null || StringUtil.isEmpty(categoryVo.message) ? getResources().getString(
									R.string.net_error_msg) : categoryVo.message);
				}
				break;
	
			default:
				break;
		}
	}

	@Override
	public void onHttpFailure(int requestCode, int statusCode, Throwable error) {
		dismissLoading();
		
		this.showShortToast(getResources().getString(R.string.net_error_msg));
	}
}
