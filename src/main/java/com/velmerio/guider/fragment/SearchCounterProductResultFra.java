/*
 * Searches counter products by key and shows them as a paged list, caching the loaded rows in a
 * local store. loadDatas(String) checks the network and requests the first page, and a pull-up
 * requests the next page with a different request code. onHttpSuccess uses that code to either
 * replace or append to mCpDatas and the cache. mTotal, the server's row count, together with the
 * number of rows held, decides whether loadDatas sends another request. refresh reloads the rows
 * from the cache, and clearDatas and clearTotal reset the rows and the count separately.
 */
package com.velmerio.guider.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.velmerio.guider.R;
import com.velmerio.guider.act.SearchAct;
import com.velmerio.guider.adapter.CounterProductAdapter;
import com.velmerio.guider.db.CounterProductDao;
import com.velmerio.guider.http.BaseHttpRequest;
import com.velmerio.guider.http.BaseParams;
import com.velmerio.guider.http.CounterProductHttpReq;
import com.velmerio.guider.http.RequestCode;
import com.velmerio.guider.store.CounterProduct;
import com.velmerio.guider.utils.HandleManager;
import com.velmerio.guider.utils.NetUtil;
import com.velmerio.guider.utils.StringUtil;
import com.velmerio.guider.vo.CounterProductVo;

import java.util.ArrayList;
import java.util.List;

public class SearchCounterProductResultFra extends SearchBaseFra implements
	BaseHttpRequest.HttpResponseInterface {

    /**
     * Rows handed to the adapter in onCreateView; their count is what loadDatas pages from and
     * compares with mTotal.
     */
    private List<CounterProduct> mCpDatas = new ArrayList<CounterProduct>();

    private CounterProductAdapter mCpAdapter;

    /**
     * Total row count from the last successful response; 0 means no total is known yet, so
     * loadDatas always sends a request.
     */
    private int mTotal = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	super.onCreateView(inflater, container, savedInstanceState);
	mCpAdapter = new CounterProductAdapter(getActivity(), mCpDatas, mUser);
	mListView.setAdapter(mCpAdapter);
	setListener();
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
			// A pull-up reuses the current search key with the MORE code, so the response is
			// appended rather than replacing the list.
			setRefreshStyle(mPullToRefreshListView);
			loadDatas(mSearchKey, RequestCode.HTTP_REQUESTCODE_COUNTER_PRODUCT_LIST_MORE);
		    }

		});
    }

    @Override
    public void loadDatas(String key) {
	super.loadDatas(key);
	// When offline, only the disconnected view is shown; no request is sent and rows and mTotal
	// stay as they are.
	if (!NetUtil.canNetworkUseful(getActivity())) {
	    ((SearchAct) getActivity()).showNetworkDisconnectedView();
	    return;
	} else {
	    loadDatas(key, RequestCode.HTTP_REQUESTCODE_COUNTER_PRODUCT_LIST);
	}
    }

    public void loadDatas(String key, int requestCode) {
	// Requests only while more rows exist: with total 45 and 40 rows held a request goes out, but
	// with all 45 held it does not.
	if (mTotal == 0 || mTotal > mCpDatas.size()) {
	    // The integer division truncates before Math.ceil sees it; 0 rows held gives page 1 and 40
	    // rows gives page 3.
	    int page = (int) Math.ceil(mCpDatas.size() / 20) + 1;
	    BaseParams params = new BaseParams(mUser);
	    params.put("queryName", key);
	    params.put("counterId", String.valueOf(mUser.getCounterId()));
	    params.put("storeId", String.valueOf(mUser.getStoreId()));
	    params.put("qtyRequired", true);
	    params.put("page", String.valueOf(page));
	    // This page size of 20 matches the divisor used for the page number above, so both must
	    // change together.
	    params.put("rows", 20);
	    CounterProductHttpReq httpReq = new CounterProductHttpReq(this,
		    requestCode);
	    HandleManager.getInstance().addHandle(
		    httpReq.getCounterProductList(getActivity(), params),
		    getActivity(), true);
	    showLoading(getActivity());
	} else {
	    // Nothing left to load: no request is sent and no loading is shown, only message 0 to
	    // mHandler.
	    mHandler.sendEmptyMessage(0);
	}
    }

    @Override
    public void onHttpSuccess(int requestCode, int statusCode, Object obj) {
	((SearchAct) getActivity()).cancelLoading();
	dismissLoading();
	mPullToRefreshListView.onRefreshComplete();
	CounterProductVo cpVo = (CounterProductVo) obj;
	switch (requestCode) {
	case RequestCode.HTTP_REQUESTCODE_COUNTER_PRODUCT_LIST:
	    if (cpVo != null && cpVo.success) {
		// mTotal is updated even when the page comes back empty.
		mTotal = cpVo.data.total;
		List<CounterProduct> cpPrdocutDatas = cpVo.data.rows;
		if (cpPrdocutDatas != null && cpPrdocutDatas.size() > 0) {
		    // A first page replaces both the list and the rows cached under 3 and this username,
		    // so refresh later reads back this search.
		    mCpDatas.clear();
		    CounterProductDao.deleteAll(getActivity(),
			    3, mUser.getUsername());
		    ((SearchAct) getActivity()).showSearchResultView();
		    CounterProductDao.saveAll(getActivity(), cpVo.data.rows,
			    3, mUser.getUsername());
		    mCpDatas.addAll(cpVo.data.rows);
		    mCpAdapter.notifyDataSetChanged();
		} else {
		    ((SearchAct) getActivity()).showNoSearchResultView();
		}
	    } else {
		((SearchAct) getActivity()).showLoadFailedView();
		// Falls back to net_error_msg when there is no response object or its message is empty.
		showShortToast(getActivity(),
			cpVo == null || StringUtil.isEmpty(cpVo.message) ? getResources()
				.getString(R.string.net_error_msg)
				: cpVo.message);
	    }
	    break;
	case RequestCode.HTTP_REQUESTCODE_COUNTER_PRODUCT_LIST_MORE:
	    if (cpVo != null && cpVo.success) {
		mTotal = cpVo.data.total;
		List<CounterProduct> morecpPrdocutDatas = cpVo.data.rows;
		if (morecpPrdocutDatas != null && morecpPrdocutDatas.size() > 0) {
		    ((SearchAct) getActivity()).showSearchResultView();
		    // Later pages are added to the cache without deleting, so the cache holds every page
		    // loaded for the current search.
		    CounterProductDao.saveAll(getActivity(), cpVo.data.rows,
			    3, mUser.getUsername());
		    mCpDatas.addAll(cpVo.data.rows);
		    mCpAdapter.notifyDataSetChanged();
		} else {
		    // An empty later page only shows a toast and leaves the list and views unchanged.
		    showShortToast(getActivity(), "无更多数据！");
		}
	    } else {
		showShortToast(getActivity(),
			cpVo == null || StringUtil.isEmpty(cpVo.message) ? getResources()
				.getString(R.string.net_error_msg)
				: cpVo.message);
	    }
	    break;
	default:
	    break;
	}
    }

    @Override
    public void onHttpFailure(int requestCode, int statusCode, Throwable error) {
	((SearchAct) getActivity()).cancelLoading();
	dismissLoading();
	mPullToRefreshListView.onRefreshComplete();
	switch (requestCode) {
	// Only a failed first page switches to the load-failed view; a failed later page keeps the
	// rows already shown.
	case RequestCode.HTTP_REQUESTCODE_COUNTER_PRODUCT_LIST:
	    ((SearchAct) getActivity()).showLoadFailedView();
	    showShortToast(getActivity(), getResources()
		    .getString(R.string.net_error_msg));
	    break;
	case RequestCode.HTTP_REQUESTCODE_COUNTER_PRODUCT_LIST_MORE:
	    showShortToast(getActivity(), getResources()
		    .getString(R.string.net_error_msg));
	    break;
	default:
	    break;
	}
    }

    @Override
    public void clearDatas() {
	// mTotal is left as it is; clearTotal resets it separately.
	mCpDatas.clear();
    }

    @Override
    public void refresh() {
	List<CounterProduct> datas = CounterProductDao.getAll(getActivity(),
		3, mUser.getUsername());
	// A null or empty cache leaves the current rows in place.
	if (datas != null && datas.size() > 0) {
	    mCpDatas.clear();
	    mCpDatas.addAll(datas);
	    mCpAdapter.notifyDataSetChanged();
	}
    }

    @Override
    public void locate(int position) {
	// Positions outside the loaded rows are ignored.
	if (position >= 0 && position < mCpDatas.size()) {
	    mListView.setSelection(position);
	}
    }

    public void clearTotal() {
	mTotal = 0;
    }
}
