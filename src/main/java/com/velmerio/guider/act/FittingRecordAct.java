/*
 * Shows a paged, sortable list of fitting records for the logged-in user's store and counter,
 * fetched over HTTP. onCreate either handles an expired session or runs the data, view, setup and
 * listener steps in that order, and iniViews sends the first query. Two request codes share one
 * pair of callbacks: a first-page query whose reply replaces the list, and a load-more query whose
 * reply is appended, both built from startNum and mSortType. The show*View helpers switch between
 * four panels (list, loading, load failed, no network).
 */
package com.velmerio.guider.act;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.velmerio.guider.R;
import com.velmerio.guider.adapter.FittingRecordAdapter;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.http.BaseHttpRequest;
import com.velmerio.guider.http.QueryFittingRecordHttpReq;
import com.velmerio.guider.http.RequestCode;
import com.velmerio.guider.utils.NetUtil;
import com.velmerio.guider.utils.StringUtil;
import com.velmerio.guider.vo.FittingRecordVo;
import com.velmerio.guider.widget.PopMenu;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Module:   FittingRecordAct.java
 * @category 顾问试衣记录列表界面
 */
public class FittingRecordAct extends BaseAct implements BaseHttpRequest.HttpResponseInterface
{
	/**
	 * Page size sent as pageCount with every query, first page and load-more alike.
	 */
	private static final int PAGE_COUNT = 20;
	/**
	 * DROP_MENU, MENUS and DESC are parallel arrays indexed by mSortType: pop-menu position i
	 * gives the button label MENUS[i] and the server sort field DESC[i], so all three must keep
	 * the same length and order; for example index 1 sends sort=createTime.
	 */
	private static final String[] DROP_MENU = {"按数量排序", "按时间排序"};
	private static final String[] MENUS	= {"数量", "时间"};
	private static final String[] DESC	= {"fittingNum", "createTime"};
	
	/**
	 * Offset of the first record to request: 0 for a fresh page, the number of rows already held
	 * for load-more.
	 */
	private long startNum = 0;
	/**
	 * Index into MENUS and DESC, read from the "sortType" intent extra and replaced when a
	 * pop-menu item is chosen.
	 */
	private Integer mSortType = 0;
	/**
	 * Set only when the session is still valid; supplies storeId and counterId for every query.
	 */
	private User mUser;
	private PopMenu mPopMenu;
	private FittingRecordAdapter mAdapter;        
	/**
	 * Backing list handed to the adapter; it is changed in place and then notifyDataSetChanged is
	 * called, so the adapter sees the new rows.
	 */
	private List<FittingRecordVo.FittingRecord> mDatas = new ArrayList<FittingRecordVo.FittingRecord>();

	private PullToRefreshListView mFittingListView;
	private RelativeLayout mLoadFailedView, mNetworkDisconnectedView, mLoadingView;
	private ImageView mImgLoading;
	private Button mBtnLoadFailedReload, mBtnNetworkDisconnectedReload;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_fitting_record);
		
		// With an expired session none of the setup below runs, so mUser, the views and the
		// listeners stay unset.
		if (BaseApp.isLogout())
		{
			showShortToast("登录超时，请重新登录");
			BaseApp.logout(this);
		}
		else
		{
			mUser = BaseApp.getLoginUser();
			// Order matters: iniDatas sets mSortType before iniViews reads MENUS[mSortType], and
			// getViews fills the view fields before iniViews and setListeners use them.
			iniDatas();
			getViews();
			iniViews();
			setListeners();
		}
	}

	@Override
	public void iniDatas()
	{
		// Defaults to 0, the fittingNum sort; a value outside 0..1 would make the MENUS lookup in
		// iniViews throw.
		mSortType = getIntent().getIntExtra("sortType", 0);		
	}

	@Override
	public void getViews()
	{
		mFittingListView		= (PullToRefreshListView) findViewById(R.id.lv_fitting);
		
		mLoadFailedView			= (RelativeLayout) findViewById(R.id.layout_load_failed);
		mBtnLoadFailedReload 	= (Button) findViewById(R.id.btn_load_failed_reload);
		mNetworkDisconnectedView= (RelativeLayout) findViewById(R.id.layout_network_disconnected);
		mBtnNetworkDisconnectedReload=(Button) findViewById(R.id.btn_network_disconnected_reload);
		mLoadingView			= (RelativeLayout) findViewById(R.id.layout_loading);
		mImgLoading				= (ImageView) findViewById(R.id.img_loading);
	}

	@Override
	public void iniViews()
	{
		setActionBarTitle(getString(R.string.fitting_record));
		mActionBarRightBtn.setText(MENUS[mSortType] + " ");
		setActionBarRightCompoundDrawables(0, 0, R.drawable.white_arrow_down, 0);
		setActionBarRightBtnVisibility(View.VISIBLE);
		
		mPopMenu = new PopMenu(this, DROP_MENU);
		// BOTH enables pull-down, which reloads the first page, and pull-up, which loads the next
		// page; both are routed through the listener set in setListeners.
		mFittingListView.setMode(PullToRefreshBase.Mode.BOTH);
		setRefreshStyle(mFittingListView);
		
		// This layout is shown by the list in place of rows when the adapter holds none.
		View view = LayoutInflater.from(this).inflate(R.layout.layout_no_datas, null);
		((TextView) view.findViewById(R.id.hint_no_datas)).setText("汪，没有试衣记录哦~");
		mFittingListView.setEmptyView(view);
		
		mAdapter = new FittingRecordAdapter(this, R.layout.item_fitting_record, mDatas);
		mFittingListView.setAdapter(mAdapter);
		// The first load runs here, after the adapter is attached, so its reply has somewhere to
		// go.
		queryFittingRecord();
	}

	@Override
	public void setListeners()
	{
		mFittingListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Pull-down restarts at offset 0; the success branch clears mDatas before adding
				// the new page.
				startNum = 0;
				queryFittingRecord();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// The next page starts after the rows already held: with 40 rows loaded, startNum
				// becomes 40 and the server is asked for up to 20 rows from offset 40.
				startNum = mDatas.size();
				queryMoreFittingRecord();
			}
		});
		
		mPopMenu.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				mPopMenu.dismiss();
				mActionBarRightBtn.setText(MENUS[position]);
				
				// A new sort order restarts at offset 0, because offsets counted under the old
				// order would skip or repeat records.
				mSortType = position;
				startNum = 0;
				queryFittingRecord();
			}
		});
		
		mPopMenu.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				// Puts the down arrow back however the menu closes, undoing the up arrow set when
				// it opened.
				mActionBarRightBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.white_arrow_down, 0);
			}
		});
		
		mBtnLoadFailedReload.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Both reload buttons fetch the first page again; the loading dialog shown here is
				// dismissed by dismissLoading in whichever HTTP callback runs.
				startNum = 0;
				showLoading(FittingRecordAct.this);
				queryFittingRecord();
			}
		});
		
		mBtnNetworkDisconnectedReload.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startNum = 0;
				showLoading(FittingRecordAct.this);
				queryFittingRecord();
			}
		});
	}

	public int getSortType()
	{
		return mSortType;
	}
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.actionBarLeftBtn:
				finish();
				break;
				
			case R.id.actionBarRightBtn:
				// The arrow turns up while the menu is open; the dismiss listener turns it back
				// down.
				mPopMenu.showAsDropDown(view);
				mActionBarRightBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.white_arrow_up, 0);
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Each of these four helpers makes one panel visible and hides the other three.
	 */
	private void showDatasView()
	{
		mFittingListView.setVisibility(View.VISIBLE);
		
		mLoadingView.setVisibility(View.GONE);
		mNetworkDisconnectedView.setVisibility(View.GONE);
		mLoadFailedView.setVisibility(View.GONE);
	}
	
	private void showLoadFailedView()
	{
		mLoadFailedView.setVisibility(View.VISIBLE);
		
		mFittingListView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.GONE);
		mNetworkDisconnectedView.setVisibility(View.GONE);
	}
	
	private void showLoadingView()
	{
		// The loading frames only animate after start(); the null check skips an image with no
		// drawable.
		AnimationDrawable mAnimationDrawable = (AnimationDrawable) mImgLoading.getDrawable();
		if (mAnimationDrawable != null)
			mAnimationDrawable.start();
		mLoadingView.setVisibility(View.VISIBLE);
		
		mLoadFailedView.setVisibility(View.GONE);
		mFittingListView.setVisibility(View.GONE);
		mNetworkDisconnectedView.setVisibility(View.GONE);
	}
	
	private void showNetworkDisconnectedView()
	{
		mFittingListView.setVisibility(View.GONE);
		
		mLoadFailedView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.GONE);
		mNetworkDisconnectedView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onHttpSuccess(int requestId, int statusCode, Object object)
	{
		dismissLoading();
		// Stops the pull indicator whatever the reply turns out to be.
		mFittingListView.onRefreshComplete();
		
		FittingRecordVo vo;
		switch (requestId)
		{
			//查询试衣记录
			case RequestCode.HTTP_REQUESTCODE_QUERY_FITTING_RECORD:
				vo = (FittingRecordVo) object;
				if (vo != null && vo.success)
				{
					showDatasView();
					List<FittingRecordVo.FittingRecord> data = vo.data;
					Date currentTimestamp = vo.timestamp;
					// The first page replaces the list rather than extending it, so a refresh or
					// sort change never mixes old rows with new ones.
					mDatas.clear();
					mDatas.addAll(data);
					mAdapter.setCurrentTimestamp(currentTimestamp);
					mAdapter.notifyDataSetChanged();
					// Scrolls back to the top after a fresh page.
					mFittingListView.getRefreshableView().setSelection(0);
				}
				else
				{
					showLoadFailedView();
					// Falls back to the generic network error text when the response is missing or
					// carries an empty message.
					String msg = (vo == null || StringUtil.isEmpty(vo.message)) ? getResources().getString(R.string.net_error_msg) : vo.message;
					showShortToast(msg);
				}
				break;
				
			//查询更多试衣记录
			case RequestCode.HTTP_REQUESTCODE_QUERY_FITTING_RECORD_MORE:
				vo = (FittingRecordVo) object;
				if (vo != null && vo.success)
				{
					List<FittingRecordVo.FittingRecord> data = vo.data;
					// An empty page means the end was reached: the list stays as it is and only a
					// toast is shown.
					if (data != null && data.size() > 0)
					{
						Date currentTimestamp = vo.timestamp;
						mDatas.addAll(data);
						mAdapter.setCurrentTimestamp(currentTimestamp);
						mAdapter.notifyDataSetChanged();
						// Shows the first appended row where the user pulled up.
						mFittingListView.getRefreshableView().setSelection(
								mFittingListView.getRefreshableView().getHeaderViewsCount() + mDatas.size() - data.size());
					}
					else
					{
						showShortToast("无更多数据！");
					}
				}
				break;
				
			default:
				break;
		}
	}

	@Override
	public void onHttpFailure(int requestId, int statusCode, Throwable error)
	{
		dismissLoading();
		switch (requestId)
		{
			//查询试衣记录
			case RequestCode.HTTP_REQUESTCODE_QUERY_FITTING_RECORD:
				// During a pull-to-refresh the old rows come back in place of the loading view, with a
				// toast. Otherwise the failure screen replaces the list.
				if (mFittingListView.isRefreshing())
				{
					showDatasView();
					showShortToast(getResources().getString(R.string.net_error_msg));
				}
				else
					showLoadFailedView();
				// Called after the view switch so the refreshing check above still sees the pull
				// in progress.
				mFittingListView.onRefreshComplete();
				break;
				
			//查询更多试衣记录
			case RequestCode.HTTP_REQUESTCODE_QUERY_FITTING_RECORD_MORE:
				// A failed load-more keeps the rows already shown and only reports the error.
				showShortToast(getResources().getString(R.string.net_error_msg));
				mFittingListView.onRefreshComplete();
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Every caller sets startNum to 0 first or relies on its initial 0, so this always asks for
	 * the first page under the current sort.
	 */
	private void queryFittingRecord()
	{
		if (!NetUtil.canNetworkUseful(this))
		{
			// Offline: closes any loading dialog opened by a reload button and shows the
			// no-network panel instead of sending a request.
			dismissLoading();
			showNetworkDisconnectedView();
		}
		else
		{
			showLoadingView();
			RequestParams params = new RequestParams();
			params.put("storeId",	mUser.getStoreId());
			params.put("counterId",	mUser.getCounterId());
			params.put("startNum",	startNum);
			params.put("pageCount",	PAGE_COUNT);
			params.put("sort",		DESC[mSortType]);
			// Always descending, so sort=fittingNum lists the largest counts first and
			// sort=createTime the newest first.
			params.put("order",		"desc");
			// The request code chosen here decides which branch of onHttpSuccess and onHttpFailure
			// handles the reply.
			addRequestHandle(new QueryFittingRecordHttpReq(this, RequestCode.HTTP_REQUESTCODE_QUERY_FITTING_RECORD).post(this, params));
		}
	}
	
	/**
	 * Sends the same parameters as queryFittingRecord but skips the loading panel, so the current
	 * rows stay visible during pull-up, and uses the MORE code so the reply is appended.
	 */
	private void queryMoreFittingRecord()
	{
		if (!NetUtil.canNetworkUseful(this))
			showNetworkDisconnectedView();
		else
		{
			RequestParams params = new RequestParams();
			params.put("storeId",	mUser.getStoreId());
			params.put("counterId",	mUser.getCounterId());
			params.put("startNum",	startNum);
			params.put("pageCount",	PAGE_COUNT);
			params.put("sort",		DESC[mSortType]);
			params.put("order",		"desc");
			addRequestHandle(new QueryFittingRecordHttpReq(this, RequestCode.HTTP_REQUESTCODE_QUERY_FITTING_RECORD_MORE).post(this, params));
		}
	}
}
