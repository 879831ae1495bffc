/*
 * Searches orders by the inherited search key and shows them as a list, paging by start offset.
 * loadDatas(String) checks the network and requests offset 0, and a pull-up requests the offset
 * derived from mPage. A single flag, mLoadMoreData, decides whether any request, including a new
 * search, is sent. onHttpSuccess sets that flag again from each page's size. A first-page response
 * clears the list and resets mPage, and a later page appends and advances mPage.
 */
package com.velmerio.guider.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.velmerio.guider.R;
import com.velmerio.guider.act.SearchAct;
import com.velmerio.guider.adapter.VelmerioOrderAdapter;
import com.velmerio.guider.http.BaseHttpRequest;
import com.velmerio.guider.http.BaseParams;
import com.velmerio.guider.http.RequestCode;
import com.velmerio.guider.http.TgouOrderSearchHttpReq;
import com.velmerio.guider.store.VelmerioOrder;
import com.velmerio.guider.utils.HandleManager;
import com.velmerio.guider.utils.NetUtil;
import com.velmerio.guider.utils.StringUtil;
import com.velmerio.guider.vo.TgouOrderBySearchKeyVo;

import java.util.ArrayList;
import java.util.List;

public class SearchTgouOrderResultFra extends SearchBaseFra implements
	View.OnClickListener, BaseHttpRequest.HttpResponseInterface {

    private List<VelmerioOrder> mTgouOrders = new ArrayList<VelmerioOrder>();
    private VelmerioOrderAdapter mTgouAdapter;
    // Whether another page may still be requested
    private boolean mLoadMoreData = true;
    /**
     * Number of the next page to fetch; it starts at 1 and is advanced once per non-empty page.
     */
    private int mPage = 1;
    /**
     * Page size sent as pageCount; a page with fewer rows than this ends paging.
     */
    private int mPageCount = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	super.onCreateView(inflater, container, savedInstanceState);
	mTgouAdapter = new VelmerioOrderAdapter(getActivity(), mTgouOrders);
	mListView.setAdapter(mTgouAdapter);
	return mView;
    }

    @Override
    protected void setListener() {
	super.setListener();
	mPullToRefreshListView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

		    @Override
		    public void onPullDownToRefresh(
			    PullToRefreshBase<ListView> refreshView) {
		    }

		    @Override
		    public void onPullUpToRefresh(
			    PullToRefreshBase<ListView> refreshView) {
			setRefreshStyle(mPullToRefreshListView);
			// Offset of the next page: after the first page mPage is 2, so with 10 per page the
			// request starts at 10.
			loadDatas((mPage - 1) * mPageCount,
				RequestCode.HTTP_REQUESTCODE_SEARCH_TGOU_ORDER_MORE);
			
		    }
		});
	
    }

    @Override
    public void loadDatas(String key) {
	super.loadDatas(key);
	if (!NetUtil.canNetworkUseful(getActivity())) {
	    ((SearchAct) getActivity()).showNetworkDisconnectedView();
	} else {
	    // A new search starts at offset 0, but still goes through the mLoadMoreData check below.
	    loadDatas(0, RequestCode.HTTP_REQUESTCODE_SEARCH_TGOU_ORDER);
	}
    }

    private void loadDatas(int startNum, int requestCode) {
    	
	// A false flag blocks new searches as well as more pages; setmLoadMoreData can set it back to
	// true.
	if (mLoadMoreData) {
	    showLoading(getActivity());
	    TgouOrderSearchHttpReq httpReq = new TgouOrderSearchHttpReq(this,
		    requestCode);
	    BaseParams baseParams = new BaseParams(mUser);
	    baseParams.put("storeId", mUser.getStoreId());
	    baseParams.put("counterId", mUser.getCounterId());
	    baseParams.put("startNum", startNum);
	    baseParams.put("pageCount", mPageCount);
	    // The query comes from the inherited mSearchKey, not from a parameter of this method.
	    baseParams.put("queryValue", mSearchKey);
	    HandleManager.getInstance().addHandle(
		    httpReq.search(getActivity(), baseParams), getActivity());
	} else {
	    // No request is sent; only message 0 goes to mHandler, so the pull-up indicator is not
	    // completed here.
	    mHandler.sendEmptyMessage(0);
	}
    }

    @Override
    public void onHttpSuccess(int requestCode, int statusCode, Object obj) {
	((SearchAct) getActivity()).cancelLoading();
	dismissLoading();
	switch (requestCode) {
	case RequestCode.HTTP_REQUESTCODE_SEARCH_TGOU_ORDER: {
	    TgouOrderBySearchKeyVo vo = (TgouOrderBySearchKeyVo) obj;
	    if (vo != null && vo.success) {
		List<VelmerioOrder> tgouOrders = vo.data;
		// More pages are allowed only after a full page: 10 rows keeps the flag true, while 7 rows
		// or a null list sets it false.
		mLoadMoreData = tgouOrders != null && tgouOrders.size() >= mPageCount;
		// A new search replaces the rows of the previous one and pages again from 1.
		mTgouOrders.clear();
		// Notifying straight after the clear removes the old rows from view even when the new
		// search returns nothing.
		mTgouAdapter.notifyDataSetChanged();
		mPage = 1;
		
		if (tgouOrders != null && tgouOrders.size() > 0) {
		    ((SearchAct) getActivity()).showSearchResultView();
		    mTgouOrders.addAll(tgouOrders);
		    // The adapter shows this same list; addVelmerioOrder skips the rows already in it.
		    mTgouAdapter.addVelmerioOrder(tgouOrders);
		    // mPage becomes 2 only when the first page had rows, so an empty search keeps the next
		    // offset at 0.
		    mPage++;
		} else {
		    ((SearchAct) getActivity()).showNoSearchResultView();
		    
		}
	    } else {
		((SearchAct) getActivity()).showLoadFailedView();
		Toast.makeText(
			getActivity(),
			vo == null || StringUtil.isEmpty(vo.message) ? getResources()
				.getString(R.string.net_error_msg)
				: vo.message, Toast.LENGTH_SHORT)
			.show();
	    }
	    // The refresh indicator is completed on success and on a failed response alike.
	    mPullToRefreshListView.onRefreshComplete();
	    break;
	}
	case RequestCode.HTTP_REQUESTCODE_SEARCH_TGOU_ORDER_MORE: {
	    TgouOrderBySearchKeyVo vo = (TgouOrderBySearchKeyVo) obj;
	    if (vo != null && vo.success) {
		List<VelmerioOrder> tgouOrders = vo.data;
		mLoadMoreData = tgouOrders != null && tgouOrders.size() >= mPageCount;
		
		if (tgouOrders != null && tgouOrders.size() > 0) {
		    ((SearchAct) getActivity()).showSearchResultView();
		    mTgouOrders.addAll(tgouOrders);
		    mTgouAdapter.addVelmerioOrder(tgouOrders);
		    mPage++;
		} else {
		    // An empty later page leaves mPage and the list unchanged and only shows a toast.
		    showShortToast(getActivity(), "无更多数据！");
		    
		}
	    } else {
		Toast.makeText(
			getActivity(),
			vo == null || StringUtil.isEmpty(vo.message) ? getResources()
				.getString(R.string.net_error_msg)
				: vo.message, Toast.LENGTH_SHORT)
			.show();
	    }
	    mPullToRefreshListView.onRefreshComplete();
	    break;
	}
	default:
	    break;
	}
    }

    @Override
    public void onHttpFailure(int requestCode, int statusCode, Throwable error) {
	((SearchAct) getActivity()).cancelLoading();
	dismissLoading();
	// The error toast appears for every failure, including request codes this switch does not
	// handle.
	showShortToast(getActivity(), getResources().getString(
		R.string.net_error_msg));
	switch (requestCode) {
	// Only a failed first page switches to the load-failed view.
	case RequestCode.HTTP_REQUESTCODE_SEARCH_TGOU_ORDER:
	    mPullToRefreshListView.onRefreshComplete();
	    ((SearchAct) getActivity()).showLoadFailedView();
	    break;
	case RequestCode.HTTP_REQUESTCODE_SEARCH_TGOU_ORDER_MORE:
	    mPullToRefreshListView.onRefreshComplete();
	    break;
	default:
	    break;
	}
    }

    public void setmLoadMoreData(boolean loadMoreData) {
	// Sets the flag read by loadDatas(int, int).
	this.mLoadMoreData = loadMoreData;
    }
}
