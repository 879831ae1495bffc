/*
 * Searches products by key across several listing states for the user's store and counter, and
 * shows them in a paged list. loadDatas(String) checks the network before the first request, and a
 * pull-up asks for the next page while the server total is not yet reached. Every successful
 * response appends its rows to mVelmerioDatas and hands the whole list to the adapter. Later edits
 * either overwrite fields in mVelmerioDatas through refresh or go through the adapter by index.
 * clearDatas and clearTotal reset the rows and the total separately.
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
import com.velmerio.guider.adapter.VelmerioSearchAdapter;
import com.velmerio.guider.http.BaseHttpRequest;
import com.velmerio.guider.http.BaseParams;
import com.velmerio.guider.http.ProductQueryHttpReq;
import com.velmerio.guider.http.RequestCode;
import com.velmerio.guider.store.CounterProduct;
import com.velmerio.guider.utils.HandleManager;
import com.velmerio.guider.utils.NetUtil;
import com.velmerio.guider.utils.StringUtil;
import com.velmerio.guider.vo.ProductQueryVo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchTgouProductResultFra extends SearchBaseFra implements
	BaseHttpRequest.HttpResponseInterface {

    private VelmerioSearchAdapter mVelmerioAdapter;
    /**
     * Rows accumulated over all pages of a search; only refresh and clearDatas change them outside
     * onHttpSuccess.
     */
    private List<ProductQueryVo.ProductQuery.ProductDetail> mVelmerioDatas = new ArrayList<ProductQueryVo.ProductQuery.ProductDetail>();

    /**
     * Server total from the last successful response; 0 lets loadDatas request regardless of rows
     * held.
     */
    private int mTotal = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	super.onCreateView(inflater, container, savedInstanceState);
	// Unlike the list used elsewhere, this adapter gets no rows here; setTiangous supplies them
	// after each successful load.
	mVelmerioAdapter = new VelmerioSearchAdapter(getActivity(), mUser);
	mListView.setAdapter(mVelmerioAdapter);
	setListener();
	return mView;
    }

    @Override
    protected void setListener() {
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
			// The pull-up reuses the current key with the MORE code; onHttpSuccess treats both
			// codes alike.
			loadDatas(mSearchKey, RequestCode.HTTP_REQUESTCODE_MALL_PRODUCT_QUERY_MORE);
		    }

		});
    }

    @Override
    public void loadDatas(String key) {
	super.loadDatas(key);
	if (!NetUtil.canNetworkUseful(getActivity())) {
	    ((SearchAct) getActivity()).showNetworkDisconnectedView();
	    return;
	} else {
	    loadDatas(key, RequestCode.HTTP_REQUESTCODE_MALL_PRODUCT_QUERY);
	}
    }

    public void loadDatas(String key, int requestCode) {
	// With total 60 and 40 rows held a request is sent; once 60 are held only message 0 goes to
	// mHandler.
	if (mTotal == 0 || mTotal > mVelmerioDatas.size()) {
	    // Floating-point division is used here: 20 rows held gives ceil(1.0) + 1 = page 2, and 40
	    // rows gives page 3.
	    int page = (int) Math.ceil(mVelmerioDatas.size() / 20.0) + 1;
	    ProductQueryHttpReq httpReq = new ProductQueryHttpReq(this,
		    requestCode);
	    BaseParams params = new BaseParams(mUser);
	    // Store and counter are each sent as a one-element set holding the user's own id.
	    Set<Integer> storeIdSet = new HashSet<Integer>();
	    storeIdSet.add(mUser.getStoreId());
	    Set<Integer> counterIdSet = new HashSet<Integer>();
	    counterIdSet.add(mUser.getCounterId());
	    // These six states are queried together, so results include products in any of them.
	    Set<String> stateSet = new HashSet<String>();
	    stateSet.add("onshelf");
	    stateSet.add("pending");
	    stateSet.add("storePending");
	    stateSet.add("rejected");
	    stateSet.add("offshelf");
	    stateSet.add("draft");
	    params.put("storeIdSet", storeIdSet);
	    params.put("counterIdSet", counterIdSet);
	    params.put("stateSet", stateSet);
	    params.put("queryValue", key);
	    // The page size 20 must match the divisor used for the page number above.
	    params.put("rows", 20);
	    params.put("page", page);
	    HandleManager.getInstance().addHandle(
		    httpReq.post(getActivity(), params), getActivity(), true);
	    showLoading(getActivity());
	} else {
	    mHandler.sendEmptyMessage(0);
	}

    }

    @Override
    public void onHttpSuccess(int requestCode, int statusCode, Object obj) {
	((SearchAct) getActivity()).cancelLoading();
	dismissLoading();
	ProductQueryVo productQueryVo = (ProductQueryVo) obj;
	// The request code is not checked, so a first-page response appends just as a later page does;
	// earlier rows stay unless clearDatas ran before.
	if (productQueryVo.success && productQueryVo.data != null) {
	    ProductQueryVo.ProductQuery productQuery = productQueryVo.data;
	    // The total is updated before the row check, even when the page is empty.
	    mTotal = productQuery.total;
	    List<ProductQueryVo.ProductQuery.ProductDetail> productDetails = productQuery.rows;
	    if (productDetails != null && productDetails.size() > 0) {
		mVelmerioDatas.addAll(productDetails);
		// The adapter is given the whole accumulated list again after every append.
		mVelmerioAdapter.setTiangous(mVelmerioDatas);
		mVelmerioAdapter.notifyDataSetChanged();
		((SearchAct) getActivity()).showSearchResultView();
	    } else {
		((SearchAct) getActivity()).showNoSearchResultView();
	    }
	} else {
	    ((SearchAct) getActivity()).showLoadFailedView();
	    // Uses net_error_msg when the server message is empty.
	    showShortToast(getActivity(), StringUtil
		    .isEmpty(productQueryVo.message) ? getResources().getString(
		    R.string.net_error_msg) : productQueryVo.message);
	}
	// Completes the refresh indicator for every successful response, whatever its content.
	mPullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void onHttpFailure(int requestCode, int statusCode, Throwable error) {
	((SearchAct) getActivity()).cancelLoading();
	dismissLoading();
	switch (requestCode) {
	// Only a failed first request switches to the load-failed view; a failed later page keeps the
	// rows shown.
	case RequestCode.HTTP_REQUESTCODE_MALL_PRODUCT_QUERY:
	    showShortToast(getActivity(), getResources().getString(
		    R.string.net_error_msg));
	    mPullToRefreshListView.onRefreshComplete();
	    ((SearchAct) getActivity()).showLoadFailedView();
	    break;
	case RequestCode.HTTP_REQUESTCODE_MALL_PRODUCT_QUERY_MORE:
	    showShortToast(getActivity(), getResources().getString(
		    R.string.net_error_msg));
	    mPullToRefreshListView.onRefreshComplete();
	    break;
	default:
	    break;
	}
    }

    @Override
    public void refresh(int position, CounterProduct counterProduct) {
	if (position >= 0 && position < mVelmerioDatas.size()) {
	    // Copies soldPrice, imageUrl and state into the row at this position, then redraws and
	    // scrolls to it; out-of-range positions are ignored.
	    mVelmerioDatas.get(position).price = counterProduct.soldPrice;
	    mVelmerioDatas.get(position).imageUrl = counterProduct.imageUrl;
	    mVelmerioDatas.get(position).state = counterProduct.state;
	    mVelmerioAdapter.notifyDataSetChanged();
	    mListView.setSelection(position);
	}
    }

    @Override
    public void changeTgouPrice(int index, BigDecimal tgouPrice) {
	// These updates go to the adapter's own data by index and do not touch mVelmerioDatas.
	mVelmerioAdapter.setPriceChanged(tgouPrice, index);
    }

    @Override
    public void changeImageUrl(int index, String imageUrl) {
	mVelmerioAdapter.setImageUrlChanged(imageUrl, index);
    }

    @Override
    public void changeState(int index, String state) {
	mVelmerioAdapter.setOptNotifyDataSetChanged(state, index);
    }

    @Override
    public void clearDatas() {
	// mTotal is left as it is; clearTotal resets it separately.
	mVelmerioDatas.clear();
    }

    public void clearTotal() {
	mTotal = 0;
    }
}
