/*
 * Shows one product state's list as a pull-to-refresh list, pages through it 20 rows at a time
 * from the product query service, and lets the user delete products by long press; the state
 * string and user come from the fragment arguments. getProductQueryHttpReq sends every list
 * request, and onHttpSuccess and onHttpFailure route each answer by request code. A first-page
 * query replaces mDatas and a "more" query appends to it. mDatas is shared with VelmerioAdapter,
 * so every change is followed by notifyDataSetChanged. mtotal holds the server's row count and
 * stops paging once mDatas reaches it, and mDelPosition carries the chosen row from the delete
 * dialog to the delete response.
 */
package com.velmerio.guider.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velmerio.guider.R;
import com.velmerio.guider.act.CounterProductAct;
import com.velmerio.guider.act.VelmerioManageAct;
import com.velmerio.guider.act.WebviewAct;
import com.velmerio.guider.adapter.VelmerioAdapter;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.common.CONFIG;
import com.velmerio.guider.db.CounterProductDao;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.http.BaseHttpRequest;
import com.velmerio.guider.http.BaseParams;
import com.velmerio.guider.http.ProductQueryHttpReq;
import com.velmerio.guider.http.ProductSetStateHttpReq;
import com.velmerio.guider.http.RequestCode;
import com.velmerio.guider.utils.DialogUtil;
import com.velmerio.guider.utils.HandleManager;
import com.velmerio.guider.utils.NetUtil;
import com.velmerio.guider.utils.StringUtil;
import com.velmerio.guider.vo.ProductQueryVo;
import com.velmerio.guider.vo.ProductQueryVo.ProductQuery;
import com.velmerio.guider.vo.ProductQueryVo.ProductQuery.ProductDetail;
import com.velmerio.guider.vo.ProductSetVo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProductFra extends BaseFra implements BaseHttpRequest.HttpResponseInterface,View.OnClickListener{

	/**
	 * Bundle keys written by getInstance and read back in onCreate.
	 */
	private static final String KEY_USER = "user";
	private static final String KEY_STATE = "state";
	/**
	 * The same list object is handed to VelmerioAdapter, so the fragment clears and refills it in
	 * place and then notifies the adapter.
	 */
	public List<ProductDetail> mDatas = new ArrayList<ProductDetail>();
	private User mUser;

	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private VelmerioAdapter mAdapter;
	private RelativeLayout mLayoutLoading, mViewLoadFailed,mLayoutNetworkDisconnected;
	private Button mBtnReLoad, mBtnGoTop,mBtnNetworkDisconnectedReload;
	/**
	 * Product state filter such as "offline", "onshelf" or "draft"; it decides the query's
	 * stateSet and the text of the long-press dialog.
	 */
	private String mState = "";
	/**
	 * mDelPosition is the mDatas index of the row whose delete request is pending; mtotal is the
	 * server's total for this state, with 0 meaning not known yet.
	 */
	private int mDelPosition,mtotal =0;
	private View mView;
	/**
	 * Null unless the host activity is a VelmerioManageAct; the query, pull-down and delete paths
	 * call it without a null check.
	 */
	private VelmerioManageAct mParentActivity;
	private ImageView mImgLoading;
	
	/**
	 * Packs the state and user into the arguments so they survive fragment re-creation; onCreate
	 * reads them back and expects the arguments to be present.
	 */
	public static ProductFra getInstance(String state, User user) {
		ProductFra fragment = new ProductFra();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_STATE, state);
		bundle.putSerializable(KEY_USER, user);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only this host type is kept; any other host leaves mParentActivity null.
		if (activity instanceof VelmerioManageAct)
			mParentActivity = (VelmerioManageAct) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mState = getArguments().getString(KEY_STATE);
		mUser = (User) getArguments().getSerializable(KEY_USER);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.frag_velmerio, null);
		mPullToRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.list);
		// BOTH enables pull-down, which reloads page one, and pull-up, which loads the next page.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		setRefreshStyle(mPullToRefreshListView);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						setRefreshStyle(mPullToRefreshListView);
						refreshData();
						// Along with the list, the pull-down refresh asks the parent activity to
						// reload its product counts. This needs onAttach to have found a
						// VelmerioManageAct.
						mParentActivity.getProductCount();
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						setRefreshStyle(mPullToRefreshListView);
						// The page number comes from how many rows are already loaded, and the
						// MORE request code makes onHttpSuccess append the rows rather than
						// replace the list.
						getProductQueryHttpReq(mState, RequestCode.HTTP_REQUESTCODE_MALL_PRODUCT_QUERY_MORE);
					}
				});

		mListView = mPullToRefreshListView.getRefreshableView();

		mBtnGoTop = (Button) mView.findViewById(R.id.btn_gotop);

		mAdapter = new VelmerioAdapter(getActivity(), mDatas,mUser,this);
		mListView.setAdapter(mAdapter);
		mViewLoadFailed = (RelativeLayout) mView.findViewById(R.id.layout_load_failed);
		mBtnReLoad = (Button) mView.findViewById(R.id.btn_load_failed_reload);
		mBtnReLoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each reload button shows the blocking loading indicator, which either HTTP
				// callback closes first, and then requests page one again.
				showLoading(getActivity());
				getProductQueryHttpReq(mState, RequestCode.HTTP_REQUESTCODE_MALL_PRODUCT_QUERY);
			}
		});
		
		mLayoutNetworkDisconnected = (RelativeLayout) mView.findViewById(R.id.layout_network_disconnected);
		mBtnNetworkDisconnectedReload = (Button) mView.findViewById(R.id.btn_network_disconnected_reload);
		mBtnNetworkDisconnectedReload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showLoading(getActivity());
				getProductQueryHttpReq(mState, RequestCode.HTTP_REQUESTCODE_MALL_PRODUCT_QUERY);
			}
		});

		mLayoutLoading = (RelativeLayout) mView.findViewById(R.id.layout_loading);
		mImgLoading = (ImageView) mView.findViewById(R.id.img_loading);
		mBtnGoTop.setOnClickListener(this);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The go-to-top button appears once the first visible row index is above 3.
				if (firstVisibleItem > 3)
					mBtnGoTop.setVisibility(View.VISIBLE);
				else
					mBtnGoTop.setVisibility(View.GONE);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mDatas == null || mDatas.size() <= 0)
					return;
				// List positions run one ahead of mDatas indices, so tapping position 1 opens
				// mDatas.get(0).
				ProductDetail productDetail = mDatas.get(position-1);
				if (productDetail != null) {
					// The preview URL is the "tgou" manifest metadata value, then the listing
					// path, then the product id.
					String path = CONFIG.getMetaDataString(getActivity(), "tgou");
					path += "/product/listing.html?id=";
					String path2 = path + productDetail.id + "&air=1&first=true";
					WebviewAct.actionStart(getActivity(), "商品预览", path2);
				}
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				String content = "";
				// Offline products get a plain delete confirmation, shelf and pending states a
				// notice that they cannot be deleted, and draft, rejected or offshelf a warning
				// that deletion cannot be undone. Any other state gets an error text that includes
				// the state.
				if (mState.equals("offline")) {
					content = getResources().getString(R.string.counter_product_ensuretodelete_product);
				} else if (mState.equals("onshelf")
						|| mState.equals("pending")
						|| mState.equals("personPending")
						|| mState.equals("storePending")) {
					content = getResources().getString(R.string.counter_product_cannotdelete_product);
				} else if (mState.equals("draft")
						|| mState.equals("rejected")
						|| mState.equals("offshelf")) {
					content = getResources().getString(R.string.counter_product_ensuretodelete_product_norecover);
				} else {
					content = mState + "错误状态，请与星河联系";
				}
				AlertDialog alertDialog = DialogUtil.getAlertDialog(getActivity(), content);
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				});
				
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only deletable states send a request; for the others the OK button just
						// closes the dialog.
						if (mState.equals("draft") 
								|| mState.equals("rejected") 
								|| mState.equals("offshelf")
								|| mState.equals("offline")) {
								// Kept in a field because the delete response in onHttpSuccess
								// removes this index from mDatas; the bounds check returns if the
								// row is no longer there.
								mDelPosition = position -1;
								if (mDatas == null || mDatas.size() <= 0
										|| mDatas.size() <= mDelPosition)
									return;
								ProductDetail productDetail = mDatas.get(mDelPosition);
								productSetOpt(productDetail,ProductSetStateHttpReq.ProductState.deleted);
							}
					}
				});
				alertDialog.show();
				return true;
			}
		});
		// The first page is requested as soon as the view exists.
		showLoadingView();
		getProductQueryHttpReq(mState, RequestCode.HTTP_REQUESTCODE_MALL_PRODUCT_QUERY);
		return mView;
	}
	
	/**
	 * Clearing first makes getProductQueryHttpReq compute page 1; mtotal is kept, and for a total
	 * of zero or more the paging guard does not block a request on an empty list.
	 */
	public void refreshData() {
		if (mDatas != null) {
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
		}
		getProductQueryHttpReq(mState, RequestCode.HTTP_REQUESTCODE_MALL_PRODUCT_QUERY);
	}

	public String getState() {
		return mState;
	}

	public ListView getListView() {
		return mListView;
	}
	
	public int getTotal(){
		return mtotal;
	}
	
	public void setTotal(int total){
		this.mtotal = total;
	}
	
	/**
	 * Removes one row; if the list becomes empty, checkNum reloads when the server total says rows
	 * remain and otherwise shows the empty header.
	 */
	public void removeItemNotifyAdapter(int pos) {
		if (mDatas != null) {
			mDatas.remove(pos);
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			if (mDatas.size() <= 0) {
				checkNum();
			}
		}
	}
	
	/**
	 * Hands the row at position to the adapter with the "offshelf" operation; the row stays in
	 * mDatas.
	 */
	public void offShelfBySku(int position){
		ProductDetail productDetail = mDatas.get(position);
		mAdapter.setOptNotifyDataSetChanged("offshelf",productDetail);
	}
	
	/**
	 * Edits the row at pos in place with the new name, price and image URL, then redraws the list.
	 */
	public void changeData(int pos, String productName, BigDecimal productPrice, String imgUrl) {
		if (mDatas != null) {
			ProductDetail productDetail = mDatas.get(pos);
			productDetail.productName = productName;
			productDetail.price = productPrice;
			productDetail.imageUrl = imgUrl;
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			if (mDatas.size() <= 0) {
				checkNum();
			}
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Before onCreateView, mView is null and the hint is only recorded.
		if (mView != null) {
			changeTabView(isVisibleToUser);
		}
	}
	
	private void changeTabView(boolean isVisibleToUser) {
		// Switching tabs forgets the total and the rows, so a tab that becomes visible restarts
		// from page one behind the loading layout, and a hidden tab just shows an empty list.
		mtotal = 0;
		if (mDatas != null) {
			mDatas.clear();
		}
		if (isVisibleToUser) {
			showLoadingView();
			getProductQueryHttpReq(mState, RequestCode.HTTP_REQUESTCODE_MALL_PRODUCT_QUERY);
		} else {
			if (mAdapter != null)
				mAdapter.notifyDataSetChanged();
		}
	}
	
	public void getProductQueryHttpReq(String state, int requestCode) {
		// With no network, the loading indicator is closed and the offline layout shown instead of
		// sending a request.
		if (!NetUtil.canNetworkUseful(getActivity())) {
			dismissLoading();
			showNoNetworkView();
			return;
		}
		// Once the loaded rows reach the server total, for example a total of 40 with 40 rows
		// loaded, no request is sent; message 0 ends the refresh spinner and shows a "no more
		// data" toast.
		if (mtotal != 0 && mtotal <= mDatas.size()) {
			mHandler.sendEmptyMessage(0);
			return;
		}

		Log.e("getProductQueryHttpReq", mState);
		// Integer division happens before ceil, so 40 loaded rows give 40 / 20 = 2 and page 3, and
		// 0 rows give page 1.
		int page = (int) Math.ceil(mDatas.size() / 20) + 1;
		ProductQueryHttpReq httpReq = new ProductQueryHttpReq(this, requestCode);
		// Store and counter ids come from the app's login user, not from mUser.
		User user = BaseApp.getLoginUser();
		BaseParams baseParams = new BaseParams(user);
		Set<Integer> storeIdSet = new HashSet<Integer>();
		storeIdSet.add(user.getStoreId());
		Set<Integer> counterIdSet = new HashSet<Integer>();
		counterIdSet.add(user.getCounterId());
		Set<String> stateSet = new HashSet<String>();
		stateSet.add(state);
		// The "pending" tab also lists "storePending" products.
		if(state.equals("pending")){
			stateSet.add("storePending");
		}
		baseParams.put("stateSet", stateSet);
		baseParams.put("storeIdSet", storeIdSet);
		baseParams.put("counterIdSet", counterIdSet);
		baseParams.put("rows", 20);
		baseParams.put("page", page);
		// The sort field comes from the parent activity, always in descending order.
		baseParams.put("sort", mParentActivity.getSort());
		baseParams.put("order", "desc");
		HandleManager.getInstance().addHandle(
				httpReq.post(getActivity(), baseParams), getActivity(), false);
	}

	/**
	 * Handles only message 0, which is posted when paging is already complete.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				mPullToRefreshListView.onRefreshComplete();
				Toast.makeText(getActivity(), "无更多数据！", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	// 如果没有数据，显示headView
		public void checkNum() {
			// An empty list with a positive total, for example after the last visible row was
			// deleted while the server still holds rows, triggers a fresh page-one query instead
			// of showing the empty header.
			if (mDatas.size() <= 0) {
				if(mtotal > 0){
					getProductQueryHttpReq(mState, RequestCode.HTTP_REQUESTCODE_MALL_PRODUCT_QUERY);
				}else{
					mAdapter.setHeadViewVisibility(View.VISIBLE);
				}
			} else {
				mAdapter.setHeadViewVisibility(View.GONE);
			}
		}
		
		/**
		 * The delete uses the user from this fragment's arguments, while queries use
		 * BaseApp.getLoginUser(). The product id is widened to long for the id set.
		 */
		public void productSetOpt(ProductDetail productDetail,ProductSetStateHttpReq.ProductState state) {
			ProductSetStateHttpReq httpReq = new ProductSetStateHttpReq(this,state);
			BaseParams baseParams = new BaseParams(mUser);
			baseParams.put("operator", mUser.getUsername());
			baseParams.put("storeId", mUser.getStoreId());
			baseParams.put("counterId", mUser.getCounterId());
			Set<Long> mallProductIdSet = new HashSet<Long>();
			mallProductIdSet.add((long) productDetail.id);
			baseParams.put("mallProductIdSet", mallProductIdSet);
			HandleManager.getInstance().addHandle(httpReq.post(getActivity(), baseParams), getActivity(),true);
		}
		
		
		@Override
		public void onHttpSuccess(int requestCode, int statusCode, Object obj) {
			// Closes the blocking loading indicator for every response before routing by request
			// code.
			dismissLoading();
			switch (requestCode) {
			case RequestCode.HTTP_REQUESTCODE_MALL_PRODUCT_QUERY:
				ProductQueryVo productQueryVo = (ProductQueryVo) obj;
				if (productQueryVo.success && productQueryVo.data != null) {
					ProductQuery productQuery = productQueryVo.data;
					// The total is stored even when rows is empty, and it drives the paging guard
					// in getProductQueryHttpReq.
					mtotal = productQuery.total; 
					if (productQuery.rows != null && productQuery.rows.size() > 0) {
						// A first-page result replaces the list, so rows from before a refresh are
						// dropped.
						mDatas.clear();
						showListView();
						mDatas.addAll(productQuery.rows);
						mAdapter.notifyDataSetChanged();
					} else {
						showNoDatasView();
					}
				} else {
					// A failed answer switches to the failed layout, which also empties the list,
					// and shows the server message or the default network error text.
					showLoadFailedView();
					String message = productQueryVo.message;
					if(StringUtil.isEmpty(message)){
						message = getResources().getString(R.string.net_error_msg);
					}
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				}
				mPullToRefreshListView.onRefreshComplete();
				break;
			case RequestCode.HTTP_REQUESTCODE_MALL_PRODUCT_QUERY_MORE:
				ProductQueryVo productQueryVo2 = (ProductQueryVo) obj;
				if (productQueryVo2.success && productQueryVo2.data != null) {
					ProductQuery productQuery = productQueryVo2.data;
					// Appends the next page; an empty page means the server has nothing more,
					// which is shown as a toast.
					mtotal = productQuery.total;
					if (productQuery.rows != null && productQuery.rows.size() > 0) {
						showListView();
						mDatas.addAll(productQuery.rows);
						mAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(getActivity(), "无更多数据！", Toast.LENGTH_SHORT).show();
					}
				} else {
					String message = productQueryVo2.message;
					if(StringUtil.isEmpty(message)){
						message = getResources().getString(R.string.net_error_msg);
					}
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				}
				mPullToRefreshListView.onRefreshComplete();
				break;
			case RequestCode.HTTP_REQUESTCODE_DELETED:
				ProductSetVo productSetVo = (ProductSetVo) obj;
				if (productSetVo != null && productSetVo.success) {
					// Uses mDelPosition set by the long-press dialog; the product is also deleted
					// from the local CounterProductDao store before its row is dropped.
					CounterProductDao.delete(getActivity(),mDatas.get(mDelPosition).id);
					mDatas.remove(mDelPosition);
					mAdapter.setTiangous(mDatas);
					mAdapter.notifyDataSetChanged();
					// Keeps mtotal in step with the server after one deletion so the paging guard
					// stays correct.
					if(mtotal > 0){
						mtotal --;
					}
					// The tab titles show the server's counts, so they are asked for again.
					mParentActivity.getProductCount();
					Toast.makeText(getActivity(), "删除成功!",
							Toast.LENGTH_SHORT).show();
					// When the last row goes, checkNum either fetches page one again or shows the
					// empty header.
					if(mDatas.size() <= 0){
						checkNum();
					}
				} else {
					// A null or unsuccessful result falls back to the default network error text
					// when there is no message.
					String message = productSetVo == null ? null : productSetVo.message;
					if(StringUtil.isEmpty(message)){
						message = getResources().getString(R.string.net_error_msg);
					}
					Toast.makeText(getActivity(), message,
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
		
		/**
		 * Each show* helper makes one state visible and hides the others; here the list shows and
		 * the adapter's empty header is hidden.
		 */
		private void showListView() {
			mListView.setVisibility(View.VISIBLE);
			mAdapter.setHeadViewVisibility(View.GONE);
			mViewLoadFailed.setVisibility(View.GONE);
			mLayoutLoading.setVisibility(View.GONE);
			mLayoutNetworkDisconnected.setVisibility(View.GONE);
		}

		/**
		 * Also clears mDatas, so a later retry starts from page one.
		 */
		private void showLoadFailedView() {
			mViewLoadFailed.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			mLayoutLoading.setVisibility(View.GONE);
			mLayoutNetworkDisconnected.setVisibility(View.GONE);
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
		}

		/**
		 * The empty state keeps the list visible and uses the adapter's header view as the
		 * placeholder.
		 */
		private void showNoDatasView() {
			mListView.setVisibility(View.VISIBLE);
			mAdapter.setHeadViewVisibility(View.VISIBLE);
			mLayoutLoading.setVisibility(View.GONE);
			mViewLoadFailed.setVisibility(View.GONE);
			mLayoutNetworkDisconnected.setVisibility(View.GONE);
		}
		
		private void showNoNetworkView(){
			mLayoutNetworkDisconnected.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			mLayoutLoading.setVisibility(View.GONE);
			mViewLoadFailed.setVisibility(View.GONE);
		}

		private void showLoadingView() {
			// Starts the loading image's frame animation when it has a drawable.
			AnimationDrawable animationDrawable = (AnimationDrawable) mImgLoading.getDrawable();
			if(animationDrawable != null){
				animationDrawable.start();
			}
			mLayoutLoading.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			mViewLoadFailed.setVisibility(View.GONE);
			mLayoutNetworkDisconnected.setVisibility(View.GONE);
		}

		@Override
		public void onHttpFailure(int requestCode, int statusCode, Throwable error) {
			dismissLoading();
			switch (requestCode) {
			case RequestCode.HTTP_REQUESTCODE_MALL_PRODUCT_QUERY:
				// If the failure came from a pull-down refresh, the rows already on screen stay
				// and only a toast is shown; otherwise the failed layout replaces them.
				if(mPullToRefreshListView.isRefreshing()){
					showShortToast(getActivity(), getResources().getString(R.string.net_error_msg));
					mPullToRefreshListView.onRefreshComplete();
					return;
				}
				showLoadFailedView();
				break;
			case RequestCode.HTTP_REQUESTCODE_MALL_PRODUCT_QUERY_MORE:
				// A failed next page leaves the loaded rows untouched.
				showShortToast(getActivity(), getResources().getString(R.string.net_error_msg));
				mPullToRefreshListView.onRefreshComplete();
				break;
			}
		}


		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_gotop:
				mListView.setSelection(0);
				break;
			// btn_default opens CounterProductAct.
			case R.id.btn_default:
				Intent intent = new Intent(getActivity(), CounterProductAct.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
}
