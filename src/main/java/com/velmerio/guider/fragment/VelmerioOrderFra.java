/*
 * Shows one tab of order lists, chosen by an integer state (0, 1 or 2) passed through getInstance,
 * loading orders in offset-based pages of mPageCount rows. onCreateView builds the views and sends
 * the first request. Pull-down, the two reload buttons and becoming visible again restart from
 * offset 0, while pull-up asks for the next offset. onHttpSuccess appends the returned rows,
 * stores the server total in mTotal and rewrites all three tab titles on the host activity, and
 * getTgouOrderQueryHttpReq compares mTotal with the loaded count before requesting more. The
 * show*View methods switch which of the list, loading, failed and disconnected layouts is visible.
 */
package com.velmerio.guider.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velmerio.guider.R;
import com.velmerio.guider.act.VelmerioOrderAct;
import com.velmerio.guider.adapter.VelmerioOrderAdapter;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.http.BaseHttpRequest;
import com.velmerio.guider.http.BaseParams;
import com.velmerio.guider.http.RequestCode;
import com.velmerio.guider.http.TgouOrderVerifyingHttpReq;
import com.velmerio.guider.store.VelmerioOrder;
import com.velmerio.guider.utils.HandleManager;
import com.velmerio.guider.utils.NetUtil;
import com.velmerio.guider.utils.StringUtil;
import com.velmerio.guider.vo.TgouOrderVo;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 天狗订单碎片
 *
 */

public class VelmerioOrderFra extends BaseFra implements BaseHttpRequest.HttpResponseInterface{

	private View mView;
	private ListView mListView;
	private PullToRefreshListView mPullToRefreshListView;
	
	/**
	 * Selects which list and total onHttpSuccess takes from the response, and is sent as the
	 * verifying parameter.
	 */
	private int state;//从活动传来的状态
    /**
     * Total orders for this state as reported by the last response; 0 means not yet known, which
     * lets any request through.
     */
    private int mTotal = 0;
	private List<VelmerioOrder> mVelmerioOrders = new ArrayList<VelmerioOrder>();	
	private VelmerioOrderAdapter mAdapter;	
	private static final String KEY_STATE = "state";
    /**
     * Next page to load, counting from 1; raised only when a response brings rows, and combined
     * with mPageCount to compute the startNum offset.
     */
    private int mPageNum = 1;// 默认加载第一页数据
	private int mPageCount = 10;// 默认每页加载10条数据
	private Button mBtnGoTop;
	
	/**
	 * Inflated on its own and attached as a list header rather than being part of the fragment
	 * layout, so the no-data hint appears inside the pull-to-refresh list.
	 */
	private View mNoDatasView;
	private RelativeLayout mNetworkDisconnectedView;
	private Button mBtnNetworkDisconnectedReload;
	private RelativeLayout mLoadFailedView;
	private Button mBtnLoadFailedReload;
	private RelativeLayout mLoadingView;
	private ImageView mImgLoading;
	private TextView mHintNoDatas;
	

	public static VelmerioOrderFra getInstance(int state){
    	VelmerioOrderFra velmerioOrderFra = new VelmerioOrderFra();
    	Bundle bundle = new Bundle();
    	bundle.putInt(KEY_STATE, state);
    	velmerioOrderFra.setArguments(bundle);
    	return velmerioOrderFra;
    	
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		state = bundle.getInt(KEY_STATE);
		
	}
	
	/**
	 * Pull-down empties the list and restarts at offset 0 with the first-load request code;
	 * pull-up uses the _MORE code so onHttpFailure can tell the two apart.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>(){
		/**
		 * 下拉刷新
		 */
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			
			setRefreshStyle(mPullToRefreshListView);
			
			if (mVelmerioOrders != null) {
				mVelmerioOrders.clear();
				mPageNum = 1;
				mAdapter.notifyDataSetChanged();
			}
			getTgouOrderQueryHttpReq(state, 0, RequestCode.HTTP_REQUESTCODE_TGOU_ORDER_VERIFYING);
			
		}

		/**
		 * 上拉加载
		 */
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			
			setRefreshStyle(mPullToRefreshListView);
			
			// Offset of the next page: after two full pages mPageNum is 3, so startNum is (3 - 1)
			// * 10 = 20.
			getTgouOrderQueryHttpReq(state, (mPageNum - 1) * mPageCount, RequestCode.HTTP_REQUESTCODE_TGOU_ORDER_VERIFYING_MORE);
			
		}
		
	};

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// A new view and adapter are built on every call, reusing the existing order list, and the
		// first page is requested at the end.
		mView = inflater.inflate(R.layout.frag_velmerio_order, null);
		
		//初始化视图控件
		mNoDatasView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_no_datas, null);
		mHintNoDatas = (TextView) mNoDatasView.findViewById(R.id.hint_no_datas);
		mHintNoDatas.setText("汪，没有天狗订单哦~");
		mNetworkDisconnectedView = (RelativeLayout) mView.findViewById(R.id.layout_network_disconnected);
		mBtnNetworkDisconnectedReload = (Button) mView.findViewById(R.id.btn_network_disconnected_reload);
		mLoadFailedView = (RelativeLayout) mView.findViewById(R.id.layout_load_failed);
		mBtnLoadFailedReload = (Button) mView.findViewById(R.id.btn_load_failed_reload);
		mLoadingView = (RelativeLayout) mView.findViewById(R.id.layout_loading);
		mImgLoading = (ImageView) mView.findViewById(R.id.img_loading);
		
		/**
		 * 加载上拉刷新布局
		 */		
    	mPullToRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.list);
    	mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
    	
    	setRefreshStyle(mPullToRefreshListView);
    	
    	//设置刷新监听事件
    	mPullToRefreshListView.setOnRefreshListener(refreshListener);
    	mListView = mPullToRefreshListView.getRefreshableView();
		
    	//适配数据
		mAdapter = new VelmerioOrderAdapter(getActivity(), mVelmerioOrders);
		mListView.setAdapter(mAdapter);
		
		//回到顶部
		mBtnGoTop = (Button) mView.findViewById(R.id.btn_gotop);
		mBtnGoTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListView.setSelection(0);
			}
		});
		
		// The go-top button appears once the first visible row index passes 3 and hides again near
		// the top.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem > 3) {
					mBtnGoTop.setVisibility(View.VISIBLE);
				} else {
					mBtnGoTop.setVisibility(View.GONE);
				}
			}
		});
		
		// Both reload buttons repeat the pull-down reset but call showLoading instead of starting
		// the pull indicator, so a failure arrives while the list is not refreshing and brings
		// back the failed view.
		mBtnLoadFailedReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mVelmerioOrders != null) {
					mVelmerioOrders.clear();
					mPageNum = 1;
					mAdapter.notifyDataSetChanged();
				}
				showLoading(getActivity());
				getTgouOrderQueryHttpReq(state, 0, RequestCode.HTTP_REQUESTCODE_TGOU_ORDER_VERIFYING);
			}
		});
		
		mBtnNetworkDisconnectedReload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mVelmerioOrders != null) {
					mVelmerioOrders.clear();
					mPageNum = 1;
					mAdapter.notifyDataSetChanged();
				}
				showLoading(getActivity());
				getTgouOrderQueryHttpReq(state, 0, RequestCode.HTTP_REQUESTCODE_TGOU_ORDER_VERIFYING);
			}
			
		});
		
		showLoadingView();

		/**
		 * 加载天狗数据
		 */		
		getTgouOrderQueryHttpReq(state, 0, RequestCode.HTTP_REQUESTCODE_TGOU_ORDER_VERIFYING);
		
		return mView;
		
	}
	
	private void showNoDatasView() {
		
		// Removing before adding keeps the hint attached at most once when repeated empty
		// responses call this.
		mPullToRefreshListView.setVisibility(View.VISIBLE);
		mListView.removeHeaderView(mNoDatasView);
		mListView.addHeaderView(mNoDatasView);
		mLoadingView.setVisibility(View.GONE);
		mNetworkDisconnectedView.setVisibility(View.GONE);
		mLoadFailedView.setVisibility(View.GONE);
			
	}
	
	private void showDatasView() {
		
		mPullToRefreshListView.setVisibility(View.VISIBLE);
		mListView.removeHeaderView(mNoDatasView);
		mLoadingView.setVisibility(View.GONE);
		mNetworkDisconnectedView.setVisibility(View.GONE);
		mLoadFailedView.setVisibility(View.GONE);
			
	}
	
	private void showLoadFailedView() {
		
		mLoadFailedView.setVisibility(View.VISIBLE);
		mPullToRefreshListView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.GONE);
		mNetworkDisconnectedView.setVisibility(View.GONE);
		
	}
	
	private void showLoadingView() {

    	// The spinner image's drawable is started as a frame animation before the loading layout
    	// is shown; a null drawable is skipped.
    	AnimationDrawable animationDrawable = (AnimationDrawable) mImgLoading.getDrawable();
    	if (animationDrawable != null) {
    		animationDrawable.start();
    	}
    	
    	mLoadingView.setVisibility(View.VISIBLE);
		mLoadFailedView.setVisibility(View.GONE);
		mPullToRefreshListView.setVisibility(View.GONE);
		mNetworkDisconnectedView.setVisibility(View.GONE);
    	
    }
    
	private void showNetworkDisconnectedView() {
		
		mPullToRefreshListView.setVisibility(View.GONE);
		mLoadFailedView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.GONE);
		mNetworkDisconnectedView.setVisibility(View.VISIBLE);
		
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		
		super.setUserVisibleHint(isVisibleToUser);
		
		// Before onCreateView there are no views to switch, so visibility changes are ignored
		// until mView exists.
		if (mView != null) 
			changeTabView(isVisibleToUser);
	}
	
	private void changeTabView(boolean isVisibleToUser) {
		
		// Resetting mTotal to 0 makes the size check in getTgouOrderQueryHttpReq always let the
		// next request through; the reload starts again at page 1.
		mTotal = 0;
		mPageNum = 1;
		
		if (mVelmerioOrders != null && mVelmerioOrders.size() > 0)
			mVelmerioOrders.clear();
		
		if (isVisibleToUser) {
			showLoadingView();
			getTgouOrderQueryHttpReq(state, 0, RequestCode.HTTP_REQUESTCODE_TGOU_ORDER_VERIFYING);
		} else {
			
			if (mAdapter != null)
				mAdapter.notifyDataSetChanged();
			
		}
		
	}
	
	/**
	 * 获取天狗订单
	 * @param state
	 */
	public void getTgouOrderQueryHttpReq(int state, int startNum, int requestCode) {

		// Without a usable network the loading dialog is dismissed and the disconnected view is
		// shown; execution then continues to the paging check below.
		if (!NetUtil.canNetworkUseful(getActivity())) {
			dismissLoading();
			showNetworkDisconnectedView();
		}
		
		// A request goes out only while the total is unknown or exceeds the loaded rows. With
		// mTotal 25 and 20 rows loaded, the next page is requested; with 25 loaded, the handler
		// shows the no-more-data toast instead.
		if (mTotal == 0 || mTotal > mVelmerioOrders.size()) {
			
			TgouOrderVerifyingHttpReq httpReq = new TgouOrderVerifyingHttpReq(this, requestCode);
			
			User user = BaseApp.getLoginUser();
			
			BaseParams baseParams = new BaseParams(user);
			
			baseParams.put("storeId", user.getStoreId());
			baseParams.add("counterId",String.valueOf(user.getCounterId()));
			baseParams.put("startNum", startNum);
			baseParams.put("pageCount", mPageCount);
			baseParams.put("verifying", state);
			
			HandleManager.getInstance().addHandle(httpReq.search(getActivity(), baseParams), getActivity());
			
		} else {
			mHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Bound to the looper of the thread creating the fragment; message 0 closes the pull indicator
	 * and reports that no more rows exist.
	 */
	Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
		        mPullToRefreshListView.onRefreshComplete();
				Toast.makeText(getActivity(), "无更多数据！", Toast.LENGTH_SHORT).show();
			}
		};

	};

	/**
	 * 成功的响应
	 */
	@Override
	public void onHttpSuccess(int requestCode, int statusCode, Object obj) {
		
		dismissLoading();
		
		List<VelmerioOrder> orders = null;
		
		switch(requestCode) {
			case RequestCode.HTTP_REQUESTCODE_TGOU_ORDER_VERIFYING:
			case RequestCode.HTTP_REQUESTCODE_TGOU_ORDER_VERIFYING_MORE:
				
				TgouOrderVo tgouOrderVo = (TgouOrderVo)obj;
				
				if (tgouOrderVo != null && tgouOrderVo.success) {
					
					TgouOrderVo.Data data = tgouOrderVo.data;
					
					if (data != null) {
						
						//根据消息返回的数据设置ViewPager中Tab的标签
						VelmerioOrderAct.TgouFragPagerAdapter tgouFragPagerAdapter = ((VelmerioOrderAct)getActivity()).getAdapter();
						TabPageIndicator tabPageIndicator = ((VelmerioOrderAct)getActivity()).getIndicator();
						String[] titles = {"未完成 (" + data.undoneSize + ")", "已完成 (" + data.doneListSize + ")", "已关闭 (" + data.closedListSize + ")" };
						tgouFragPagerAdapter.setTitles(titles);
						tgouFragPagerAdapter.notifyDataSetChanged();
						tabPageIndicator.notifyDataSetChanged();
						
						// A state other than 0, 1 or 2 leaves orders null and mTotal unchanged,
						// which leads to the empty branch below.
						switch (state) {
							case 0:
								orders = data.undoneList;
								//获得总共多少天狗订单
								mTotal = data.undoneSize;
								break;
							case 1:
								orders = data.doneList;
								//获得总共多少天狗订单
								mTotal = data.doneListSize;
								break;
							case 2:
								orders = data.closedList;
								//获得总共多少天狗订单
								mTotal = data.closedListSize;
								break;
						}
						
						if (orders != null && orders.size() > 0) {
							
							showDatasView();
							
							// Rows go both into mVelmerioOrders, whose size is compared with
							// mTotal, and into the adapter through addVelmerioOrder.
							mVelmerioOrders.addAll(orders);
							mAdapter.addVelmerioOrder(orders);
							mPageNum++;
							
						} else {
							// An empty result on the first page shows the no-data hint; on a later
							// page the loaded rows stay and only a toast appears.
							if (mPageNum == 1)
								showNoDatasView();
							else
								Toast.makeText(getActivity(), "无更多数据！", Toast.LENGTH_SHORT).show();
						}
					} else {
						showNoDatasView();
					}
					
				} else {
					// A null response or one with success false replaces the list with the failed
					// view and shows the server message or the default error text.
					showLoadFailedView();
					Toast.makeText(getActivity(), tgouOrderVo == null || StringUtil.isEmpty(tgouOrderVo.message) ? getResources().getString(R.string.net_error_msg) : tgouOrderVo.message, Toast.LENGTH_SHORT).show();
				}
		        mPullToRefreshListView.onRefreshComplete();
		        break;
		
		}
		
	}

	/**
	 * 失败的响应
	 */
	@Override
	public void onHttpFailure(int requestCode, int statusCode, Throwable error) {
		
		dismissLoading();
		
		//网络出现故障的时候给出提示信息
		Toast.makeText(getActivity(), getResources().getString(R.string.net_error_msg), Toast.LENGTH_SHORT).show();
		
		// A first-load failure during a pull-down keeps the current list and only closes the
		// indicator. On the initial load or after a reload button, the failed view replaces the
		// list instead. A failed pull-up only closes the indicator, and mPageNum stays, so the
		// same offset is asked for next time.
		switch (requestCode) {
			case RequestCode.HTTP_REQUESTCODE_TGOU_ORDER_VERIFYING:
				
				if (mPullToRefreshListView.isRefreshing()) {
					showShortToast(getActivity(), getResources().getString(R.string.net_error_msg));
			        mPullToRefreshListView.onRefreshComplete();
				} else {
					showLoadFailedView();
				}
				break;
				
			case RequestCode.HTTP_REQUESTCODE_TGOU_ORDER_VERIFYING_MORE:
				
				showShortToast(getActivity(), getResources().getString(R.string.net_error_msg));
		        mPullToRefreshListView.onRefreshComplete();
		        break;
		
		}
		
	}

}
