/*
 * Collects counter products chosen on another screen into a list whose adapter also receives the
 * logged-in user. Tapping the search area opens SmallTicketPropertyAct for a result with request
 * code 1, and a returned "counterProduct" extra is handed to the adapter's addCounterProduct.
 * Pulling is disabled, so the list changes only through these results.
 */
package com.velmerio.guider.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velmerio.guider.R;
import com.velmerio.guider.adapter.SmallTicketQtyPriceAdapter;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.store.CounterProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * 数量价格电子小票
 *
 */
public class SmallTicketQtyPriceAct extends BaseAct {
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private LinearLayout mSearchLayout;
	private SmallTicketQtyPriceAdapter mAdapter;
	private List<CounterProduct> counterProducts = new ArrayList<CounterProduct>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_small_ticket_qty_price);
		iniDatas();
		getViews();
		iniViews();
		setListeners();
	}

	@Override
	public void iniDatas() {
	}

	@Override
	public void getViews() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		mSearchLayout = (LinearLayout) findViewById(R.id.searchLayout);
		// The inner ListView must be fetched here, because iniViews passes it to the adapter and
		// sets its focus behaviour.
		mListView = mPullToRefreshListView.getRefreshableView();
	}

	@Override
	public void iniViews() {
		setActionBarTitle("电子小票");
		setActionBarRightTitle("纪录");
		setActionBarRightBtnVisibility(View.VISIBLE);

		// DISABLED turns off both pull gestures, so the widget acts as a plain list.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mAdapter = new SmallTicketQtyPriceAdapter(this, counterProducts, BaseApp.getLoginUser(), mListView);
		mPullToRefreshListView.setAdapter(mAdapter);
		// Lets focusable views inside each row take focus instead of the row itself.
		mListView.setItemsCanFocus(true);
	}

	@Override
	public void setListeners() {
		mSearchLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionBarLeftBtn:
			finish();
			break;
		case R.id.actionBarRightBtn:
			Intent intent = new Intent(SmallTicketQtyPriceAct.this, SmallTicketRecordAct.class);
			startActivity(intent);
			break;
		case R.id.searchLayout:
			startActivityForResult(new Intent(SmallTicketQtyPriceAct.this, SmallTicketPropertyAct.class), 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the request code and RESULT_OK are required, so a cancelled pick is ignored before
		// data is read.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			CounterProduct counterProduct = (CounterProduct) data.getSerializableExtra("counterProduct");
			// A result without the extra adds nothing.
			if (counterProduct != null)
				mAdapter.addCounterProduct(counterProduct);
		}
	}

}
