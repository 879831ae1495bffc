/*
 * Lists counter products that match a search term, fetching them page by page over HTTP. Pulling
 * down restarts the search and pulling up fetches the next page. On creation it measures the
 * screen, wires the views, shows a loading indicator and requests page 1, and the search button
 * and both pull gestures all go through loadCounterProducts. onHttpSuccess appends the returned
 * rows to mCpList, rebuilds the adapter and ends the refresh animation. A scanned barcode only
 * fills the search field, so the user still has to press search to query it.
 */
package com.velmerio.guider.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestHandle;
import com.tgou.codescan.MipcaActivityCapture;
import com.velmerio.guider.R;
import com.velmerio.guider.adapter.SearchTicketAdapter;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.http.BaseHttpRequest;
import com.velmerio.guider.http.BaseParams;
import com.velmerio.guider.http.CounterProductHttpReq;
import com.velmerio.guider.http.RequestCode;
import com.velmerio.guider.store.CounterProduct;
import com.velmerio.guider.utils.StringUtil;
import com.velmerio.guider.vo.CounterProductVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子小票
 *
 */
@SuppressLint("NewApi")
public class SmallTicketPropertyAct extends BaseAct implements BaseHttpRequest.HttpResponseInterface {
	/**
	 * Request code passed to startActivityForResult for the scanner and matched again in
	 * onActivityResult.
	 */
	public static final int ACT_REQUEST_CODE_SCANCODE = 0;
	private CounterProductHttpReq mCpHttpReq;
	private RequestHandle mCpReqHandle;
	private CounterProductVo mCpVo;
	/**
	 * Holds the rows from every page of the current search. Its size modulo 20 tells
	 * loadCounterProducts whether another page can exist, so it must grow only by appended page
	 * results between resets.
	 */
	private List<CounterProduct> mCpList = new ArrayList<CounterProduct>();
	private ListView mListView;
	private PullToRefreshListView mPullToRefreshListView;
	private SearchTicketAdapter mAdapter;
	/**
	 * Last page number requested. It starts at 0 and is incremented before each request, so the
	 * first request sends page 1.
	 */
	private int mPage = 0;
	/**
	 * Screen size in pixels. Only its width x is passed on, to each adapter built in
	 * onHttpSuccess.
	 */
	private Point outSize;
	private EditText mSearch;
	private ImageButton mScanBtn;
	private ImageButton mSearchBtn;
	private RelativeLayout mDefaultLayout;
	private TextView mDefaultTv;
	private Button mDefaultBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		outSize = new Point();
		// Filled here before any request is sent, because every successful response reads
		// outSize.x.
		getWindowManager().getDefaultDisplay().getSize(outSize);
		setContentView(R.layout.act_small_ticket_property);
		getViews();
		iniViews();
		setListeners();
	}

	@Override
	public void getViews() {
		mSearch = (EditText) findViewById(R.id.et_search);
		mScanBtn = (ImageButton) findViewById(R.id.ib_scancode);
		mSearchBtn = (ImageButton) findViewById(R.id.ib_search);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		mDefaultLayout = (RelativeLayout) findViewById(R.id.layout_default);
		mDefaultTv = (TextView) findViewById(R.id.tv_default);
		mDefaultBtn = (Button) findViewById(R.id.btn_default);
	}

	@Override
	public void setListeners() {
		mSearch.setOnClickListener(this);
		mScanBtn.setOnClickListener(this);
		mSearchBtn.setOnClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Starts the current search again from page 1, as the search button does.
				onClick(mSearchBtn);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadCounterProducts();
			}
		});
	}

	@Override
	public void iniViews() {
		setActionBarTitle("电子小票");
		setActionBarRightTitle("纪录");
		setActionBarRightBtnVisibility(View.VISIBLE);
		// BOTH enables pull-down, which restarts the search, and pull-up, which loads the next
		// page.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		showLoading(this);
		loadCounterProducts();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionBarLeftBtn:
			finish();
			break;
		case R.id.actionBarRightBtn:
			Intent intent = new Intent(SmallTicketPropertyAct.this, SmallTicketRecordAct.class);
			startActivity(intent);
			break;
		case R.id.ib_search:
			// Resetting the page and emptying the list makes the size a multiple of 20 again, so
			// loadCounterProducts sends page 1 with the current search text.
			mPage = 0;
			mCpList.clear();
			if (mAdapter != null) {
				// Clears the visible rows at once instead of leaving the old results on screen
				// until the response arrives.
				mAdapter.notifyDataSetChanged();
			}
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			loadCounterProducts();
			break;
		case R.id.ib_scancode:
			Intent scanIntent = new Intent(SmallTicketPropertyAct.this, MipcaActivityCapture.class);
			startActivityForResult(scanIntent, ACT_REQUEST_CODE_SCANCODE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 扫条形码返回
			case ACT_REQUEST_CODE_SCANCODE:
				String scanQrCode = data.getStringExtra("result");
				// A null or empty scan leaves whatever is already in the search field untouched.
				if (scanQrCode != null && !scanQrCode.equals("")) {
					mSearch.setText(scanQrCode);
				}
				break;
			}

		}
	}

	/**
	 * Created on the main thread, so it runs there. Message 0 comes from the background thread in
	 * loadCounterProducts and ends the pull-up animation with a "no more data" toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				mPullToRefreshListView.onRefreshComplete();
				showShortToast("无更多数据！");

			}
		};
	};

	/**
	 * 加载电子小票列表
	 */
	private void loadCounterProducts() {
		// Pages are taken to hold 20 rows, so a size that is a multiple of 20 (including 0) means
		// the last page was full and another may follow. For example, 40 rows request page 3,
		// while 37 rows send no request. A full final page still triggers one more request, which
		// the null-rows branch of onHttpSuccess answers.
		if (mCpList.size() % 20 == 0) {
			mPage++;
			User user = BaseApp.getLoginUser();
			BaseParams params = new BaseParams(user);
			params.put("queryName", mSearch.getText().toString());
			params.put("counterId", String.valueOf(user.getCounterId()));
			params.put("storeId", String.valueOf(user.getStoreId()));
			// Sent as a boolean, while every other parameter is converted to a string.
			params.put("qtyRequired", true);
			params.put("page", String.valueOf(mPage));
			// The request object is built once and reused for every page.
			if (mCpHttpReq == null) {
				mCpHttpReq = new CounterProductHttpReq(this, RequestCode.HTTP_REQUESTCODE_COUNTER_PRODUCT_LIST);
			}
			addRequestHandle(mCpHttpReq.getCounterProductList(this, params));
		} else {
			// No request is sent. After 1 s a background thread posts message 0 to mHandler, which
			// finishes the refresh on the main thread.
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(1000);
						mHandler.sendEmptyMessage(0);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				};
			}).start();
		}
	}

	@Override
	public void onHttpSuccess(int requestCode, int statusCode, Object obj) {
		// Runs for every response, including pull-up pages that never showed the loading
		// indicator.
		dismissLoading();
		switch (requestCode) {
		case RequestCode.HTTP_REQUESTCODE_COUNTER_PRODUCT_LIST:
			mCpVo = (CounterProductVo) obj;
			if (mCpVo != null && mCpVo.success) {
				// Null rows on an empty list mean nothing matched, so the placeholder is shown.
				// Null rows after earlier pages mean the results have run out.
				if (mCpVo.data.rows != null) {
					mDefaultLayout.setVisibility(View.GONE);
					mCpList.addAll(mCpVo.data.rows);
				} else if (mCpList.size() == 0) {
					mDefaultLayout.setVisibility(View.VISIBLE);
					mDefaultTv.setText("主人，没有找到您想要的小票哦，继续努力哈！");
					mDefaultBtn.setVisibility(View.GONE);
				} else {
					showShortToast("无更多数据！");
				}
				// A new adapter is set after each successful response, so the whole list is
				// rebuilt from mCpList each time.
				mAdapter = new SearchTicketAdapter(this, mListView, mCpList, outSize.x);
				mPullToRefreshListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				mPullToRefreshListView.onRefreshComplete();
			} else {
				// Shows the server's message when it has one, and falls back to the generic
				// network error text otherwise.
				showShortToast(mCpVo == null || StringUtil.isEmpty(mCpVo.message) ? getResources().getString(R.string.net_error_msg)
						: mCpVo.message);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onHttpFailure(int requestCode, int statusCode, Throwable error) {
		dismissLoading();
		showShortToast(getResources().getString(R.string.net_error_msg));
	}

}
