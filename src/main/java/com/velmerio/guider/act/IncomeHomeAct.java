/*
 * Income home screen: a pull-to-refresh grid with a header and a split line above a grid of goods.
 * The goods list is filled by loadDatas with seven fixed entries before the adapter is built. The
 * pull-down, pull-up and title-bar click handlers only show toasts. The action bar is hidden, and
 * the layout's own title bar is used.
 */
package com.velmerio.guider.act;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.velmerio.guider.R;
import com.velmerio.guider.adapter.IncomeGridViewAdapter;
import com.velmerio.guider.vo.IncomeGoodsVo;
import com.velmerio.guider.vo.IncomeGoodsVo.IncomeGoods;
import com.velmerio.guider.widget.HeaderGridView;
import com.velmerio.guider.widget.PullToRefreshHeaderGridView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class IncomeHomeAct extends BaseActivity implements OnClickListener {
	/**
	 * UI：
	 * */
	private HeaderGridView mHeaderGridView;
	private View mHeader;
	private ImageView mImgBack;
	private TextView mTvTitle;
	private PullToRefreshHeaderGridView mPullToRefreshHeaderGridView;
	private IncomeGridViewAdapter mAdapter;
	private View mSpiteLine;
	private ImageView mImgInfo;

	/**
	 * data
	 * */
	private List<IncomeGoods> mDatas = new ArrayList<IncomeGoods>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.income_home_act);

		this.getViews();
		this.iniViews();
		this.setListeners();
	}

	@Override
	public void getViews() {
		mPullToRefreshHeaderGridView = (PullToRefreshHeaderGridView) findViewById(R.id.income_hot_goods);
		// The pull-to-refresh wrapper holds the actual HeaderGridView, which takes the headers and
		// the adapter.
		mHeaderGridView = mPullToRefreshHeaderGridView.getRefreshableView();
		mTvTitle = (TextView) findViewById(R.id.titlebar_normal_title);
		mImgInfo = (ImageView) findViewById(R.id.titlebar_normal_right_income_info);
		mImgBack = (ImageView) findViewById(R.id.titlebar_normal_back);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with no parent, so the root's layout attributes from XML are not applied.
		mHeader = inflater.inflate(R.layout.income_home_list_header, null);
		mSpiteLine = inflater.inflate(R.layout.income_home_split_line, null);
	}

	@Override
	public void iniViews() {
		mTvTitle.setText("赚钱");
		mImgInfo.setVisibility(View.VISIBLE);
		// Both header views are added before the adapter is set below. The split line sits under
		// the main header.
		mHeaderGridView.addHeaderView(mHeader);
		mHeaderGridView.addHeaderView(mSpiteLine);
		// mDatas is filled before the adapter is created from it, so the first layout shows all
		// seven items.
		this.loadDatas();

		mAdapter = new IncomeGridViewAdapter(mDatas, this);
		mHeaderGridView.setAdapter(mAdapter);
	}

	@Override
	public void setListeners() {
		mImgBack.setOnClickListener(this);
		mImgInfo.setOnClickListener(this);
		mPullToRefreshHeaderGridView
				.setOnRefreshListener(new OnRefreshListener2<HeaderGridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<HeaderGridView> refreshView) {
						showShortToast("下拉刷新");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<HeaderGridView> refreshView) {
						showShortToast("加载更多");
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_normal_back:
			showShortToast("back");
			break;

		case R.id.titlebar_normal_right_income_info:
			showShortToast("income info");
			break;
		default:
			break;
		}

	}

	@Override
	protected void setActionBarLayout(int layoutId) {
		// The layout id is not used; the action bar is set to show only a custom view and is then
		// hidden.
		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.hide();
		}
	}

	/**
	 * Adds seven IncomeGoods with the same values: id 1, name goods_1, price 101 and brokerage 10.
	 * IncomeGoods is an inner class, so each one needs its own IncomeGoodsVo outer instance.
	 */
	private void loadDatas() {
		IncomeGoods goods_1 = new IncomeGoodsVo().new IncomeGoods();
		goods_1.setMallActivityProductId(1L);
		goods_1.setImgUrl("");
		goods_1.setGoodsName("goods_1");
		// BigDecimal built from an int is exact, so the price is 101 with scale 0.
		goods_1.setGoodsPrice(new BigDecimal(101));
		goods_1.setBrokerage(new BigDecimal(10));
		mDatas.add(goods_1);

		IncomeGoods goods_2 = new IncomeGoodsVo().new IncomeGoods();
		goods_2.setMallActivityProductId(1L);
		goods_2.setImgUrl("");
		goods_2.setGoodsName("goods_1");
		goods_2.setGoodsPrice(new BigDecimal(101));
		goods_2.setBrokerage(new BigDecimal(10));
		mDatas.add(goods_2);

		IncomeGoods goods_3 = new IncomeGoodsVo().new IncomeGoods();
		goods_3.setMallActivityProductId(1L);
		goods_3.setImgUrl("");
		goods_3.setGoodsName("goods_1");
		goods_3.setGoodsPrice(new BigDecimal(101));
		goods_3.setBrokerage(new BigDecimal(10));
		mDatas.add(goods_3);

		IncomeGoods goods_4 = new IncomeGoodsVo().new IncomeGoods();
		goods_4.setMallActivityProductId(1L);
		goods_4.setImgUrl("");
		goods_4.setGoodsName("goods_1");
		goods_4.setGoodsPrice(new BigDecimal(101));
		goods_4.setBrokerage(new BigDecimal(10));
		mDatas.add(goods_4);

		IncomeGoods goods_5 = new IncomeGoodsVo().new IncomeGoods();
		goods_5.setMallActivityProductId(1L);
		goods_5.setImgUrl("");
		goods_5.setGoodsName("goods_1");
		goods_5.setGoodsPrice(new BigDecimal(101));
		goods_5.setBrokerage(new BigDecimal(10));
		mDatas.add(goods_5);

		IncomeGoods goods_6 = new IncomeGoodsVo().new IncomeGoods();
		goods_6.setMallActivityProductId(1L);
		goods_6.setImgUrl("");
		goods_6.setGoodsName("goods_1");
		goods_6.setGoodsPrice(new BigDecimal(101));
		goods_6.setBrokerage(new BigDecimal(10));
		mDatas.add(goods_6);

		IncomeGoods goods_7 = new IncomeGoodsVo().new IncomeGoods();
		goods_7.setMallActivityProductId(1L);
		goods_7.setImgUrl("");
		goods_7.setGoodsName("goods_1");
		goods_7.setGoodsPrice(new BigDecimal(101));
		goods_7.setBrokerage(new BigDecimal(10));
		mDatas.add(goods_7);
	}
}
