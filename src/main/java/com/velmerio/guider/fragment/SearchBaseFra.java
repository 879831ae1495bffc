/*
 * Common base for search result screens: it reads the search key and user from the arguments,
 * builds a pull-up-only list with a go-to-top button, and starts a search in onCreateView when a
 * key was given. loadDatas here only records the key, and the refresh, locate and change hooks are
 * empty, so they do nothing unless a subclass overrides them. mHandler's message 0 ends the
 * pull-up spinner and shows a "no more data" toast.
 */
package com.velmerio.guider.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velmerio.guider.R;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.store.CounterProduct;

import java.math.BigDecimal;

/**
 * 搜索Fragment的基类
 */
public class SearchBaseFra extends BaseFra implements View.OnClickListener {

	public static final String KEY_USER = "user";
	public static final String KEY_SEARCH_KEY = "search_key";
	protected PullToRefreshListView mPullToRefreshListView;
	protected ListView mListView;
	protected Button mBtnGoTop;
	protected String mSearchKey;
	protected User mUser;
	protected View mView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, mSearchKey and mUser stay null and no search starts in onCreateView.
		if (getArguments() != null) {
			mSearchKey = getArguments().getString(KEY_SEARCH_KEY);
			mUser = (User) getArguments().getSerializable(KEY_USER);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fra_search_result, null);
		mPullToRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.list);
		// Only pull-up from the end is enabled, for loading more results.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		setRefreshStyle(mPullToRefreshListView);
		mListView = mPullToRefreshListView.getRefreshableView();
		mBtnGoTop = (Button) mView.findViewById(R.id.btn_gotop);
		mBtnGoTop.setOnClickListener(this);
		// Listeners are set before the first loadDatas call.
		setListener();
		if (!TextUtils.isEmpty(mSearchKey)) {
			loadDatas(mSearchKey);
		}
		return mView;
	}

	/**
	 * An override that does not call super drops this scroll listener, and the go-to-top button
	 * then never shows.
	 */
	protected void setListener() {
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The button shows once the first visible row index is above 3.
				if (firstVisibleItem > 3)
					mBtnGoTop.setVisibility(View.VISIBLE);
				else
					mBtnGoTop.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_gotop:
			mListView.setSelection(0);
			break;
		}
	}

	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				mPullToRefreshListView.onRefreshComplete();
				showShortToast(getActivity(), "无更多数据！");
			}
		}
	};

	public void loadDatas(String searchKey) {
		mSearchKey = searchKey;
	}

	protected void clearDatas() {
	}

	public void refresh() {

	}
	
	public void refresh(int position,CounterProduct counterProduct) {
		
	}
	
	public void locate(int position) {
		
	}
	
	public void changeTgouPrice(int position,BigDecimal price){
		
	}
	
	public void changeImageUrl(int position,String imageUrl){
		
	}
	
	public void changeState(int position,String state){
		
	}
}
