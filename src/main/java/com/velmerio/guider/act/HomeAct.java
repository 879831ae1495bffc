/*
 * Runs the home screen for a logged-in user: a profile and store header, yesterday's report
 * figures, a hot counter product list, and shortcut tiles that open other screens. Report figures
 * come from queryYesterdayData, which draws from cached MainCategoryDao and ReportDao rows when
 * their timestamp passes MethodUtil.compareDate, and otherwise sends a request; onHttpSuccess
 * saves the response and then redraws from that same cache. loadCounterProducts requests the top
 * ten products, and a non-empty response replaces the cached list stored under type 1 and the
 * username. mUser and mHotCpDatas are shared by nearly every method, so onCreate must assign mUser
 * before the view setup and requests run. HomeHandler lets PushManager turn the order badge on or
 * off.
 */
package com.velmerio.guider.act;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.squareup.picasso.Picasso;
import com.tgou.codescan.MipcaActivityCapture;
import com.velmerio.guider.R;
import com.velmerio.guider.adapter.CounterProductAdapter;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.common.PushManager;
import com.velmerio.guider.db.CounterProductDao;
import com.velmerio.guider.db.MainCategoryDao;
import com.velmerio.guider.db.ReportDao;
import com.velmerio.guider.db.SearchHistoryDao;
import com.velmerio.guider.db.model.CounterSearchHistoryModel;
import com.velmerio.guider.db.model.MainCategoryModel;
import com.velmerio.guider.db.model.ReportModel;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.http.BaseHttpRequest;
import com.velmerio.guider.http.BaseParams;
import com.velmerio.guider.http.CounterProductHttpReq;
import com.velmerio.guider.http.RequestCode;
import com.velmerio.guider.http.YesterdayDataHttpReq;
import com.velmerio.guider.store.CounterProduct;
import com.velmerio.guider.store.Image;
import com.velmerio.guider.store.Report;
import com.velmerio.guider.utils.ImageUrlUtils;
import com.velmerio.guider.utils.MethodUtil;
import com.velmerio.guider.utils.SizeUtil;
import com.velmerio.guider.utils.StringUtil;
import com.velmerio.guider.vo.CounterProductVo;
import com.velmerio.guider.vo.YesterdayDataVo;
import com.velmerio.guider.widget.CircleImageView;
import com.velmerio.guider.widget.MyPullToRefreshScrollView;
import com.velmerio.guider.widget.MyScrollView;
import com.umeng.update.UmengUpdateAgent;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 *
 */
public class HomeAct extends BaseAct implements BaseHttpRequest.HttpResponseInterface, MyScrollView.OnScrollListener {
	private RelativeLayout mLayoutUserAndBrand;
	private CircleImageView mImgMainBrand;
	private TextView tvUserName, tvBrandMall;
	/**
	 * These statistic fields are filled only by the three draw methods, from report rows or with
	 * "--" placeholders.
	 */
	private TextView mOrderAmount, mOrderAmountRank, mPv, mUv, mOrderCount;
	private RelativeLayout mLayoutSearch;
	private ImageView mImgScan;
	private ImageView mImgUploadCounter;
	/**
	 * Each of these tiles is dispatched by id in onClick to its own screen.
	 */
	private LinearLayout mCounterProduct, mTgouProduct, mTgouOrder, mFittingRecord, mCounterNotice;
	private LinearLayout mLayoutStatistic;
	private Button mGoTop;
	private MyPullToRefreshScrollView mPullToRefreshScrollView;
	/**
	 * Taken from the pull-to-refresh wrapper in setListeners, so it is null until that has run;
	 * the go-top button and the scroll listener both depend on it.
	 */
	private MyScrollView mScrollView;
	private ListView mHotCpListView;
	private LinearLayout mLayoutNoHotCp;
	private LinearLayout mLayoutHotCpRequestFailed;

	/**
	 * Created on the first call to loadCounterProducts and reused on every refresh after that.
	 */
	private CounterProductHttpReq mCpHttpReq;
	private CounterProductAdapter mHotCpAdapter;
	/**
	 * Pixel edge of the square avatar, converted from dp in iniDatas; it must be set before
	 * iniViews calls drawUserData.
	 */
	private int mColunWidth;

	/**
	 * Left null when onCreate takes the logged-out branch.
	 */
	private User mUser;
	/**
	 * The adapter's backing list, never reassigned, so every update clears and refills it in place
	 * and then notifies the adapter.
	 */
	private List<CounterProduct> mHotCpDatas = new ArrayList<CounterProduct>();

	/**
	 * Time of the last back press. Starting at 0 makes the first press always show the prompt
	 * instead of exiting.
	 */
	private long mExitTime = 0;
	private ImageView mTgouOrderNewMessage;
	
	/**
	 * Request code that routes the scanner's result into onActivityResult.
	 */
	public static final int ACT_REQUEST_CODE_SCANCODE = 0x0000;
	/**
	 * Built in onCreate and handed to PushManager again on every resume.
	 */
	private Handler mHandler;
	public static final String INTENT_ACTION = "intent_action";
	/**
	 * Intent extra value that opens the order screen when it arrives under INTENT_ACTION.
	 */
	public static final int INTENT_ACTION_PUSH = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the layout and login check, so a launch from a push notification opens the
		// order screen on top of this one straight away.
		dealIntent(getIntent());
		setContentView(R.layout.act_home);
		
		// A logged-out session skips all view setup, listeners, push start and requests.
		if(BaseApp.isLogout()) {
		    showShortToast("登录超时，请重新登录");
		    BaseApp.logout(this);
		} else {
		    mUser = BaseApp.getLoginUser();
		    // The order matters: iniDatas supplies the avatar size that iniViews uses, and
		    // getViews must fill the fields before iniViews and setListeners touch them.
		    iniDatas();
	        getViews();
	        iniViews();
	        setListeners();
		mHandler=new HomeHandler(this);
		
	        // The push service starts with the current user, and the first hot-product request
	        // goes out right after.
	        PushManager.start(getApplicationContext(), mUser);
	        loadCounterProducts();
		}
        
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering the handler again on each resume keeps push badge messages pointed at this
		// activity.
		PushManager.setHomeHandler(mHandler);
		drawUserData();
		// Reloads the hot list from the local cache, so changes made on other screens show without
		// a network round trip.
		mHotCpDatas.clear();
		mHotCpDatas.addAll(CounterProductDao.getAll(this, 1, mUser.getUsername()));
		if(mHotCpDatas != null && mHotCpDatas.size() > 0) {
			mLayoutNoHotCp.setVisibility(View.GONE);
			mHotCpListView.setVisibility(View.VISIBLE);
			mLayoutHotCpRequestFailed.setVisibility(View.GONE);
			mHotCpAdapter.notifyDataSetChanged();
		} else {
			mLayoutNoHotCp.setVisibility(View.VISIBLE);
			mHotCpListView.setVisibility(View.GONE);
			mLayoutHotCpRequestFailed.setVisibility(View.GONE);
		}
	}

	@Override
	public void iniDatas() {
		// Converts the shared small-column dp width to pixels for the square avatar resize.
		mColunWidth = SizeUtil.dip2px(this, ImageUrlUtils.COLUMNWIDTHLITTLEDP);
	}

	@Override
	public void getViews() {
		mLayoutUserAndBrand = (RelativeLayout) findViewById(R.id.layout_user_and_brand);
		tvUserName = (TextView) findViewById(R.id.tv_username);
		tvBrandMall = (TextView) findViewById(R.id.tv_brand_mall);
		mImgMainBrand = (CircleImageView) findViewById(R.id.img_brand);
		mOrderAmount = (TextView) findViewById(R.id.tv_order_amount);
		mOrderAmountRank = (TextView) findViewById(R.id.tv_order_amount_rank);
		mOrderCount = (TextView) findViewById(R.id.tv_order_count);
		mPv = (TextView) findViewById(R.id.tv_pv);
		mUv = (TextView) findViewById(R.id.tv_uv);
		mLayoutStatistic = (LinearLayout)findViewById(R.id.layout_statistic_data);
		mPullToRefreshScrollView = (MyPullToRefreshScrollView) findViewById(R.id.refresh_home);
		mLayoutSearch = (RelativeLayout) findViewById(R.id.layout_search);
		mImgScan = (ImageView) findViewById(R.id.img_scan);
		mImgUploadCounter = (ImageView) findViewById(R.id.img_upload_counter);
		mCounterProduct = (LinearLayout) findViewById(R.id.layout_counter_product);
		mTgouProduct = (LinearLayout) findViewById(R.id.layout_tgou_product);
		mTgouOrder = (LinearLayout) findViewById(R.id.layout_tgou_order);

		mFittingRecord = (LinearLayout) findViewById(R.id.layout_fitting_record);
		mCounterNotice = (LinearLayout) findViewById(R.id.layout_counter_notice);
		mHotCpListView = (ListView) findViewById(R.id.lv_hot_counter_product);
		mLayoutNoHotCp = (LinearLayout) findViewById(R.id.layout_no_hot_counter_product);
		mLayoutHotCpRequestFailed = (LinearLayout) findViewById(R.id.layout_hot_cp_request_failed);
		mGoTop = (Button) findViewById(R.id.btn_go_top);
		mTgouOrderNewMessage = (ImageView) findViewById(R.id.icon_tgou_order_new_message);
	}

	@Override
	public void iniViews() {
		// Gives the avatar a 2 dp white border before the image is loaded into it.
		mImgMainBrand.setBorderWidth(SizeUtil.dip2px(this, 2.0F));
        mImgMainBrand.setBorderColor(getResources().getColor(R.color.white));
		drawUserData();
		
		// Runs before the adapter exists; its cached path can draw figures immediately, since
		// those views are already bound.
		queryYesterdayData();
		// Only pulling down from the top starts a refresh.
		mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		this.setRefreshStyle(mPullToRefreshScrollView);
		// The adapter keeps a reference to mHotCpDatas, so later in-place edits plus
		// notifyDataSetChanged update the list.
		mHotCpAdapter = new CounterProductAdapter(this, mHotCpDatas, mUser);
		mHotCpListView.setAdapter(mHotCpAdapter);
	}

	/**
	 * 加载热门柜品数据
	 */
	private void loadCounterProducts() {
		// The spinner is dismissed in either onHttpSuccess or onHttpFailure.
		showLoading(this);
		BaseParams params = new BaseParams(mUser);
		params.put("counterId", String.valueOf(mUser.getCounterId()));
		params.put("storeId", String.valueOf(mUser.getStoreId()));
		params.put("qtyRequired", true);
		params.put("page", "1");
		params.put("rows", 10);
		// Orders by sold quantity descending, then modify time, and asks for the first page of ten
		// rows.
		params.put("sort", "sold_qty DESC," + "map.modify_time");
		params.put("order", "desc");
		if (mCpHttpReq == null) {
			mCpHttpReq = new CounterProductHttpReq(this, RequestCode.HTTP_REQUESTCODE_COUNTER_PRODUCT_LIST);
		}
		// The response comes back through onHttpSuccess or onHttpFailure under
		// HTTP_REQUESTCODE_COUNTER_PRODUCT_LIST.
		addRequestHandle(mCpHttpReq.getCounterProductList(this, params));
	}

	/**
	 * 查询主营品牌昨日数据
	 */
	private void queryYesterdayData() {
		// Loading is shown in both branches; the cached branch dismisses it at once.
		showLoading(this);
		MainCategoryModel mainCategory = MainCategoryDao.get(this, mUser.getCounterId());
		// A cache hit needs a category row for this counter whose timestamp passes compareDate. A
		// hit sends no request and also ends any pull-to-refresh in progress.
		if((mainCategory!=null) && MethodUtil.compareDate(mainCategory.getTimeStamp())) {
			mPullToRefreshScrollView.onRefreshComplete();
			dismissLoading();
			// The hasCategory flag decides whether rank and trend icons are drawn.
			if(mainCategory.isHasCategory()) {
				drawYesterdayData();
			} else {
				drawYesterdayDataByWithoutMainBrand();
			}
		} else {
			// A fresh request is built each time; its result is routed by
			// HTTP_REQUESTCODE_YESTERDAY_DATA.
			YesterdayDataHttpReq yesterdayDataHttpReq = new YesterdayDataHttpReq(this);
			BaseParams params = new BaseParams(mUser);
			params.add("counterId", String.valueOf(mUser.getCounterId()));
			addRequestHandle(yesterdayDataHttpReq.queryYesterdayData(this, params));
		}
	}
	
	/**
	 * 绘制主营品牌昨日数据
	 */
	private void drawYesterdayData() {
		// setCompoundDrawables uses each drawable's bounds, so each icon is sized to its intrinsic
		// dimensions first.
		Drawable rise = this.getResources().getDrawable(R.drawable.icon_rank_raise);
		rise.setBounds(0, 0, rise.getIntrinsicWidth(), rise.getIntrinsicHeight());
		Drawable line = this.getResources().getDrawable(R.drawable.icon_rank_line);
		line.setBounds(0, 0, line.getIntrinsicWidth(), line.getIntrinsicHeight());
		Drawable decline = this.getResources().getDrawable(R.drawable.icon_rank_decline);
		decline.setBounds(0, 0, decline.getIntrinsicWidth(), decline.getIntrinsicHeight());
		// The key matches the id written in onHttpSuccess, counterId + "_" + type; for example,
		// counter 15 gives "15_orderAmount".
		ReportModel reportModel = ReportDao.get(this, mUser.getCounterId()+"_orderAmount");
		if((reportModel!=null) && MethodUtil.compareDate(reportModel.getTimeStamp())) {
			// The stored amount is a string parsed with Double.valueOf, so "1234567.5" displays as
			// "1,234,567.50". A non-numeric string would throw NumberFormatException.
			Format format = new DecimalFormat("#,##0.00");
			mOrderAmount.setText(format.format(Double.valueOf(reportModel.getMy())));
			mOrderAmountRank.setText("排名"+reportModel.getRank() + " ");
			// A positive rankChange shows the rise icon, zero the flat line, and a negative one
			// such as -2 the decline icon.
			if(reportModel.getRankChange() > 0) {
				mOrderAmountRank.setCompoundDrawables(null, null, rise, null);
			} else if(reportModel.getRankChange() == 0) {
				mOrderAmountRank.setCompoundDrawables(null, null, line, null);
			} else {
				mOrderAmountRank.setCompoundDrawables(null, null, decline, null);
			}
		}else {
			mOrderAmount.setText("--");
			mOrderAmountRank.setText("排名" + " --");
		}
		// The page views, visitors and order count are shown as stored strings, each checked for
		// freshness on its own.
		reportModel = ReportDao.get(this, mUser.getCounterId()+"_pv");
		if((reportModel!=null) && MethodUtil.compareDate(reportModel.getTimeStamp())) {
			mPv.setText(reportModel.getMy());
		}else {
			mPv.setText("--");
		}
		reportModel = ReportDao.get(this, mUser.getCounterId()+"_uv");
		if((reportModel!=null) && MethodUtil.compareDate(reportModel.getTimeStamp())) {
			mUv.setText(reportModel.getMy());
		}else {
			mUv.setText("--");
		}
		reportModel = ReportDao.get(this, mUser.getCounterId()+"_orderCount");
		if((reportModel!=null) && MethodUtil.compareDate(reportModel.getTimeStamp())) {
			mOrderCount.setText(reportModel.getMy());
		}else {
			mOrderCount.setText("--");
		}
	}
	
	/**
	 * Same lookups as drawYesterdayData, but the rank label is fixed text, with or without an
	 * amount, and no trend icon is set.
	 */
	private void drawYesterdayDataByWithoutMainBrand() {
		ReportModel reportModel = ReportDao.get(this, mUser.getCounterId()+"_orderAmount");
		if((reportModel!=null) && MethodUtil.compareDate(reportModel.getTimeStamp())) {
			Format format = new DecimalFormat("#,##0.00");
			mOrderAmount.setText(format.format(Double.valueOf(reportModel.getMy())));
			mOrderAmountRank.setText("暂无排名");
		}else {
			mOrderAmount.setText("--");
			mOrderAmountRank.setText("暂无排名");
		}
		reportModel = ReportDao.get(this, mUser.getCounterId()+"_pv");
		if((reportModel!=null) && MethodUtil.compareDate(reportModel.getTimeStamp())) {
			mPv.setText(reportModel.getMy());
		}else {
			mPv.setText("--");
		}
		reportModel = ReportDao.get(this, mUser.getCounterId()+"_uv");
		if((reportModel!=null) && MethodUtil.compareDate(reportModel.getTimeStamp())) {
			mUv.setText(reportModel.getMy());
		}else {
			mUv.setText("--");
		}
		reportModel = ReportDao.get(this, mUser.getCounterId()+"_orderCount");
		if((reportModel!=null) && MethodUtil.compareDate(reportModel.getTimeStamp())) {
			mOrderCount.setText(reportModel.getMy());
		}else {
			mOrderCount.setText("--");
		}
	}
	
	/**
	 * 请求出错，绘制主营品牌昨日数据
	 */
	private void drawYesterdayDataByError() {
		// Used only when the yesterday-data request fails; it leaves the cache untouched.
		mOrderAmount.setText("--");
		mOrderAmountRank.setText("排名--");
		mPv.setText("--");
		mUv.setText("--");
		mOrderCount.setText("--");
	}

	@Override
	public void setListeners() {
		mLayoutUserAndBrand.setOnClickListener(this);
		mLayoutStatistic.setOnClickListener(this);
		// A pull re-runs both the report query and the hot-product request, which only happens
		// while mUser is set.
		mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MyScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<MyScrollView> refreshView) {
				// Re-applies the refresh header style at the start of each pull.
				setRefreshStyle(mPullToRefreshScrollView);
				if(mUser != null) {
				    queryYesterdayData();
				    loadCounterProducts();
				} else {
				    showLongToast("请重新登录！");
				}
			}
		});
		mScrollView = mPullToRefreshScrollView.getRefreshableView();
		mScrollView.setFillViewport(true);
		// Starts the content 20 px down from the top.
		mScrollView.smoothScrollTo(0, 20);
		// This listener drives the go-top button's visibility in onScrollChanged.
		mScrollView.setOnScrollListener(this);
		mImgMainBrand.setOnClickListener(this);
		mLayoutSearch.setOnClickListener(this);
		mImgScan.setOnClickListener(this);
		mImgUploadCounter.setOnClickListener(this);
		mCounterProduct.setOnClickListener(this);
		mTgouProduct.setOnClickListener(this);
		mTgouOrder.setOnClickListener(this);
		mFittingRecord.setOnClickListener(this);
		mCounterNotice.setOnClickListener(this);
		mGoTop.setOnClickListener(this);
	}
	
	/**
	 * Called from both onCreate and onNewIntent. An intent without the extra reads as -1 and does
	 * nothing; unknown values are ignored.
	 */
	private void dealIntent(Intent intent) {
		if(intent == null)
			return;
		int action = intent.getIntExtra(INTENT_ACTION, -1);
		if(action == -1)
			return;
		switch (action) {
		case INTENT_ACTION_PUSH:{
			Intent orderIntent = new Intent(this,VelmerioOrderAct.class);
			startActivity(orderIntent);
		}break;

		default:
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		dealIntent(intent);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.img_scan:
			// The scanned code comes back in onActivityResult under ACT_REQUEST_CODE_SCANCODE.
			Intent scanIntent = new Intent(this, MipcaActivityCapture.class);
			this.startActivityForResult(scanIntent, ACT_REQUEST_CODE_SCANCODE);
			break;
		case R.id.img_upload_counter:
			intent = new Intent(this, HangtagCameraAct.class);
			this.startActivity(intent);
			break;
		case R.id.layout_search:
			intent = new Intent(this, SearchAct.class);
			// Search type 2 is the same type the scan result uses when it opens SearchAct.
			intent.putExtra(SearchAct.KEY_SEARCH_TYPE, 2);
			this.startActivity(intent);
			break;
		case R.id.layout_user_and_brand:
			intent = new Intent(this, SettingAct.class);
			startActivity(intent);
			break;
		case R.id.img_brand:
			intent = new Intent(this, FullScreenImgAct.class);
			// The nickname photo is preferred over the brand logo. If neither exists, the Image
			// goes out with its url unset.
			Image image = new Image();
			if(!TextUtils.isEmpty(mUser.getNickPhoto())) {
				image.url = mUser.getNickPhoto();
			} else if (mUser.getBrand() != null) {
				image.url = mUser.getBrand().logoImageUrl;
			}
			intent.putExtra("image", image);
			startActivity(intent);
			break;
		case R.id.layout_statistic_data:
			intent = new Intent(this, ReportAct.class);
			startActivity(intent);
			break;
		case R.id.layout_counter_product:
			intent = new Intent(this, CounterProductAct.class);
			startActivity(intent);
			break;
		case R.id.layout_tgou_product:
			intent = new Intent(this, VelmerioManageAct.class);
			startActivity(intent);
			break;
		case R.id.layout_tgou_order:
		    intent = new Intent(this, VelmerioOrderAct.class);
		    startActivity(intent);
			break;
		case R.id.layout_fitting_record:
			intent = new Intent(this, FittingRecordAct.class);
			startActivity(intent);
			break;
		case R.id.layout_counter_notice:
			intent = new Intent(this, CounterNoticeAct.class);
			startActivity(intent);
			break;
		case R.id.btn_go_top:
			// Needs mScrollView, which setListeners assigns.
			mScrollView.smoothScrollTo(0, 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
			case ACT_REQUEST_CODE_SCANCODE:
				// The scanner returns its code under the "result" extra. An empty or missing code
				// only shows a toast.
				String scanCode = data.getStringExtra("result");

				if (scanCode != null && !TextUtils.isEmpty(scanCode)) {
					// The code is saved to search history before the search screen opens with it.
					saveSearchHistory(scanCode, mUser.getUsername());

					Intent intent = new Intent(this, SearchAct.class);
					intent.putExtra(SearchAct.KEY_SEARCH_TYPE, 2);
					intent.putExtra(SearchAct.KEY_SCAN_CODE, scanCode);
					startActivity(intent);
				} else {
					showShortToast("扫码失败");
				}
				break;
			case 4097:
				// 返回后刷新热门柜品并定位到原位置
				mHotCpDatas.clear();
				mHotCpDatas.addAll(CounterProductDao.getAll(this, 1, mUser.getUsername()));
				mHotCpAdapter.notifyDataSetChanged();
				// A missing position reads as -1. Only indices inside the reloaded list are
				// selected, so position 3 with ten rows selects row 3.
				int position = data.getIntExtra("position", -1);
				if(position >=0 && position < mHotCpDatas.size()) {
					mHotCpListView.setSelection(position);
				}
				break;
			default:
				break;
			}
		}
	}

	public void saveSearchHistory(String key, String username) {
		CounterSearchHistoryModel counterModel = new CounterSearchHistoryModel();
		// The id joins username and key with no separator; for example, "u1" and "123" give
		// "u1123". Saving the same code again for the same user therefore reuses the same id.
		counterModel.setId(username + key);
		counterModel.setUserName(username);
		counterModel.setHistory(key);
		counterModel.setTime(System.currentTimeMillis());
		SearchHistoryDao.saveCounterHistory(this, counterModel, username);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is diverted to exitApp and kept from super.onKeyDown; every other key
		// goes to the default handling.
		boolean back = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back = false;
			exitApp();
		}
		return back ? super.onKeyDown(keyCode, event) : false;
	}

	private void exitApp() {
		// There is a 2000 ms window between presses. Presses at 10000 and 11500 are 1500 apart, so
		// the app exits; a third press at 14000 is 2500 past the last, so it prompts again and
		// resets the time.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			showShortToast("再按一次退出程序");
			mExitTime = System.currentTimeMillis();
		} else {
			exit();
		}
	}

	@Override
	public void onHttpSuccess(int requestCode, int statusCode, Object obj) {
		// Every response, whatever its request code, ends the pull-to-refresh and hides the
		// spinner.
		mPullToRefreshScrollView.onRefreshComplete();
		this.dismissLoading();

		switch (requestCode) {
		case RequestCode.HTTP_REQUESTCODE_COUNTER_PRODUCT_LIST:
		    CounterProductVo counterProductVo = (CounterProductVo) obj;
		    if(counterProductVo != null && counterProductVo.success) {
			// With non-empty rows, the cached list for type 1 and this user is deleted and
			// rewritten, so onResume and the failure path later show these same rows.
			if (counterProductVo.data.rows != null && counterProductVo.data.rows.size() > 0) {
				mHotCpListView.setVisibility(View.VISIBLE);
				mLayoutNoHotCp.setVisibility(View.GONE);
				mLayoutHotCpRequestFailed.setVisibility(View.GONE);
				CounterProductDao.deleteAll(this, 1, mUser.getUsername());
				CounterProductDao.saveAll(this, counterProductVo.data.rows, 1, mUser.getUsername());
				mHotCpDatas.clear();
				mHotCpDatas.addAll(counterProductVo.data.rows);
				mHotCpAdapter.notifyDataSetChanged();
			} else {
				mHotCpListView.setVisibility(View.GONE);
				mLayoutNoHotCp.setVisibility(View.VISIBLE);
				mLayoutHotCpRequestFailed.setVisibility(View.GONE);
			}
		    } else {
		        // Falls back to the generic network error text when the response is null or has no
		        // message.
		        showShortToast(counterProductVo == null || StringUtil.isEmpty(counterProductVo.message)?getResources().getString(R.string.net_error_msg):counterProductVo.message);
		    }
			break;
		case RequestCode.HTTP_REQUESTCODE_YESTERDAY_DATA:
			YesterdayDataVo vo = (YesterdayDataVo) obj;
			if(vo !=null && vo.success) {
				final Report report = vo.data;
				if(report != null) {
					// Saving the category row with the current time lets the next
					// queryYesterdayData use the cache while compareDate accepts that time.
					MainCategoryModel mainCategoryModel = new MainCategoryModel();
					mainCategoryModel.setCounterCategory(report.categoryName);
					mainCategoryModel.setCounterCount(report.counterCount);
					mainCategoryModel.setCounterId(mUser.getCounterId());
					mainCategoryModel.setHasCategory(report.hasCategory);
					mainCategoryModel.setTimeStamp(System.currentTimeMillis());
					MainCategoryDao.save(this, mainCategoryModel);

				    // Each non-null detail is stored under counterId_type, the key format that
				    // both draw methods read back.
				    if(report.details != null && report.details.size() > 0) {
				    	for(int i=0; i<report.details.size(); i++) {
				    		Report.ReportItem item = report.details.get(i);
				    		if(item != null) {
					    		ReportModel reportModel = new ReportModel();
					    		reportModel.setId(mUser.getCounterId()+"_"+item.type);
				    			reportModel.setType(item.type);
				    			reportModel.setAvg(item.avg);
				    			reportModel.setMy(item.my);
				    			reportModel.setRank(item.rank);
				    			reportModel.setRankChange(item.rankChange);
				    			reportModel.setBeat(item.beat);
				    			reportModel.setFirstCounterId(item.firstCounterId);
				    			reportModel.setFirstCounter(item.firstCounter);
				    			reportModel.setFirst(item.first);
				    			reportModel.setTimeStamp(System.currentTimeMillis());
				    			reportModel.setCounterId(String.valueOf(mUser.getCounterId()));
				    			ReportDao.save(this, reportModel);
				    		}
				    	}
				    }
				    // The figures are drawn from the rows just saved, not from the response
				    // object. An unsuccessful or empty response leaves the screen as it was.
				    if(mainCategoryModel.isHasCategory()) {
				    	drawYesterdayData();
				    } else {
				    	drawYesterdayDataByWithoutMainBrand();
				    }
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onHttpFailure(int requestCode, int statusCode, Throwable error) {
		mPullToRefreshScrollView.onRefreshComplete();
		this.dismissLoading();
		// The toast is shown for every failed request, before branching on the request code.
		this.showShortToast(this.getResources().getString(R.string.net_error_msg));

		switch (requestCode) {
		case RequestCode.HTTP_REQUESTCODE_COUNTER_PRODUCT_LIST:
			// Falls back to the cached list. Only an empty cache shows the request-failed layout,
			// unlike the no-product layout used for an empty success.
			mHotCpDatas.clear();
			mHotCpDatas.addAll(CounterProductDao.getAll(this, 1, mUser.getUsername()));
			if(mHotCpDatas != null && mHotCpDatas.size() > 0) {
				mHotCpListView.setVisibility(View.VISIBLE);
				mLayoutNoHotCp.setVisibility(View.GONE);
				mLayoutHotCpRequestFailed.setVisibility(View.GONE);
				mHotCpAdapter.notifyDataSetChanged();
			} else {
				mHotCpListView.setVisibility(View.GONE);
				mLayoutNoHotCp.setVisibility(View.GONE);
				mLayoutHotCpRequestFailed.setVisibility(View.VISIBLE);
			}
			break;
		case RequestCode.HTTP_REQUESTCODE_YESTERDAY_DATA:
			// Blanks every figure, including the rank.
			drawYesterdayDataByError();
			break;
		default:
			break;
		}
	}
	
	/**
     * 绘制用户数据
     */
    private void drawUserData() {
    	// The nickname photo is preferred; otherwise the brand logo is loaded as image type y.
    	// With neither, nothing is loaded. Both paths center-crop to a mColunWidth square and use
    	// the default brand icon as placeholder and on error.
    	if(!TextUtils.isEmpty(mUser.getNickPhoto())) {
			Picasso.with(this)
					.load(ImageUrlUtils.getImageUrl(this,
							mUser.getNickPhoto(), null))
					.placeholder(R.drawable.icon_brand_default)
					.error(R.drawable.icon_brand_default).resize(mColunWidth, mColunWidth)
					.centerCrop().into(mImgMainBrand);
		} else if(mUser.getBrand() != null && !TextUtils.isEmpty(mUser.getBrand().logoImageUrl)) {
			Picasso.with(this)
					.load(ImageUrlUtils.getImageUrl(this,
							mUser.getBrand().logoImageUrl,
							ImageUrlUtils.HorizontalImageType.y))
					.placeholder(R.drawable.icon_brand_default)
					.error(R.drawable.icon_brand_default).resize(mColunWidth, mColunWidth)
					.centerCrop().into(mImgMainBrand);
		}
		// Falls back to the username when no nickname is set; a trailing space is added in both
		// cases.
		if (mUser.getNickName() != null) {
			tvUserName.setText(mUser.getNickName() + " ");
		} else {
			tvUserName.setText(mUser.getUsername() + " ");
		}
		// Only type 4 gets the icon on the right of the name; other types set no drawable here.
		if (mUser.getType() == 4) {
			Drawable drawable = getResources().getDrawable(R.drawable.counter_master);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			tvUserName.setCompoundDrawables(null, null, drawable, null);
		}
		// With a brand the label reads "brand - store"; without one it shows the store name alone.
		if (mUser.getBrand() != null)
			tvBrandMall.setText(mUser.getBrand().name + " - " + mUser.getStoreName());
		else
			tvBrandMall.setText(mUser.getStoreName());
    }
	
	
	/**
     * 显示推送消息
     */
    private void showNewTgouOrderMessage() {
    	// The count comes from PushManager per username. Any positive count shows the badge, and
    	// zero hides it.
    	int orderNum=PushManager.getOrderPushNum(this,mUser.getUsername());
    	if(orderNum>0){
    		mTgouOrderNewMessage.setVisibility(View.VISIBLE);
    	}else{
    		mTgouOrderNewMessage.setVisibility(View.GONE);
    	}
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 友盟自动更新的默认设置
	 */
	public static void setDefault() {
			// Static setup of the update agent: delta updates, automatic popup, rich notification,
			// UI style 0, and all three listeners cleared.
			UmengUpdateAgent.setDeltaUpdate(true);
			UmengUpdateAgent.setUpdateAutoPopup(true);
			UmengUpdateAgent.setRichNotification(true);
			UmengUpdateAgent.setUpdateUIStyle(0);
			UmengUpdateAgent.setUpdateListener(null);
	        /**
	         * Deactivate dialogListener
	         */
			UmengUpdateAgent.setDialogListener(null);
	        UmengUpdateAgent.setDownloadListener(null);
	    }

	@Override
	protected void setActionBarLayout(int layoutId) {
		// Ignores layoutId and hides the action bar completely once its display options are set.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.hide();
		}
	}
	
	 @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The go-top button shows once the vertical offset passes half the screen height; on a
        // 1920 px tall screen that means t greater than 960.
        Point point = SizeUtil.getScreenMetrics(this);
        if(t > point.y / 2) {
            mGoTop.setVisibility(View.VISIBLE);
        } else {
            mGoTop.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(int scrollState) {
    }
    
    /**
     * 首页Handler
     *
     */
    public static class HomeHandler extends Handler {
    	/**
    	 * Holds the activity so incoming messages can update its badge.
    	 */
    	private HomeAct mActivity;
    	
    	public HomeHandler(HomeAct activity) {
    		mActivity = activity;
    	}
    	
    	@Override
    	public void dispatchMessage(Message msg) {
    		// Message 512 refreshes the order badge; every other message is ignored.
    		switch(msg.what) {
    		case 512:{
    			mActivity.showNewTgouOrderMessage();
    		}break;
    		default:
    			break;
    			
    		}
    	}
    }
}
