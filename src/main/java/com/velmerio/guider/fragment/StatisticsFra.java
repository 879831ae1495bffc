/*
 * Shows one shop's statistics for the single period code passed in through the fragment arguments.
 * onCreateView binds the text views, wires two expandable coupon detail panels and
 * pull-to-refresh, then calls queryStatisticsData. That method first looks for a locally stored
 * Statistic keyed by counter id and period. If that entry's timestamp falls in the current period
 * it is drawn directly; otherwise an HTTP request is sent, and onHttpSuccess or onHttpFailure
 * fills the views. mUser, mState and the views are set in onCreateView, so queryStatisticsData
 * must not run before it.
 */
package com.velmerio.guider.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.velmerio.guider.R;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.db.StatisticDao;
import com.velmerio.guider.db.model.Statistic;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.http.BaseHttpRequest;
import com.velmerio.guider.http.BaseParams;
import com.velmerio.guider.http.QueryStatisticHttpReq;
import com.velmerio.guider.http.RequestCode;
import com.velmerio.guider.utils.HandleManager;
import com.velmerio.guider.vo.StatisticVo;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 
 * 店铺数据页面
 *
 */
public class StatisticsFra extends BaseFra implements BaseHttpRequest.HttpResponseInterface {

	/**
	 * Argument key written by getInstance and read back in onCreateView.
	 */
	private static final String KEY_STATE = "state";
	private User mUser;
	private View mView;
	private PullToRefreshScrollView mPullToRefreshScrollView;
	private ScrollView mScrollView;
	private TextView mUv;//店铺访客数
	private TextView mPv;//店铺浏览量
	private TextView mOrderCount;//下单量
	private TextView mOrderAmount;
	private TextView mVerifyCount;
	private TextView mVerifyAmount;
	private TextView mOnlineProduct;
	private TextView mSellingProduct;
	private TextView mTvPushgetCount;//掌柜会员券 派发领取量
	private TextView mTvPushCount;//掌柜会员券 掌柜派发量
	private TextView mTvGetCount;//掌柜会员券 会员领取量
	private TextView mTvPushGetCountVerify;//会员券核销量 派发领取量
	private TextView mTvPushCountVerify;//会员券核销量 掌柜派发量
	private TextView mTvGetCountVerify;//掌柜会员券核销量 果币领取量
	private ImageView mImgCouponIssuedAmount;//会员券 发行量 图标
	private ImageView mImgCouponUsedAmount;//会员券 使用量 图标
	private RelativeLayout mLayoutCouponIssuedAmount;//会员券发行量 
	private RelativeLayout mLayoutCouponUsedAmount;//核销量
	private LinearLayout mLayoutCouponIssuedAmountDetail;//发行量详情
	private LinearLayout mLayoutCouponUsedAmountDetail;//核销量详情
	/**
	 * Each flag records whether its detail panel is expanded; every click flips it and picks the
	 * arrow icon and visibility from the new value.
	 */
	private boolean isCouponIssuedAmountDetailShow = false;
	private boolean isCouponUsedAmountDetailShow = false;
	/**
	 * Currency prefix read once in onCreateView and placed before every amount the drawing methods
	 * show.
	 */
	private String mRmb;
	/**
	 * compareDate recognises only "dd", "iw" and "mm"; with any other code no stored entry ever
	 * counts as current, so every query goes to the network.
	 */
	private String mState = "";
	/**
	 * 创建Fra对象
	 * @param state 统计时间类型
	 */
	public static StatisticsFra getInstance(String state){
		// Keeping the period in the arguments Bundle lets it survive when the system recreates the
		// fragment.
		StatisticsFra fragment = new StatisticsFra();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_STATE, state);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getArguments is dereferenced directly, so the fragment has to be built through
		// getInstance or given arguments some other way.
		mState = getArguments().getString(KEY_STATE);
		mUser = BaseApp.getLoginUser();
		mRmb = getActivity().getResources().getString(R.string.rmb);
		mView = inflater.inflate(R.layout.frag_statistics, null); 
		//店铺访客数
		mUv = (TextView)mView.findViewById(R.id.tv_uv);
		//店铺浏览量
		mPv = (TextView)mView.findViewById(R.id.tv_pv);
		//下单量
		mOrderCount = (TextView)mView.findViewById(R.id.tv_order_count);
		//下单金额
		mOrderAmount = (TextView)mView.findViewById(R.id.tv_order_amount);
		//发出量
		mVerifyCount = (TextView)mView.findViewById(R.id.tv_verify_count);
		//发出金额
		mVerifyAmount = (TextView)mView.findViewById(R.id.tv_verify_amount);
		//上架量
		mOnlineProduct = (TextView)mView.findViewById(R.id.tv_online_product);
		//出售量
		mSellingProduct = (TextView)mView.findViewById(R.id.tv_selling_product);
		mLayoutCouponIssuedAmount = (RelativeLayout)mView.findViewById(R.id.layout_coupon_issued_amount);
		mTvPushgetCount = (TextView)mView.findViewById(R.id.tv_coupon_issued_amount);
		mImgCouponIssuedAmount = (ImageView)mView.findViewById(R.id.img_coupon_issued_amount);
		mLayoutCouponIssuedAmountDetail = (LinearLayout)mView.findViewById(R.id.layout_coupon_issued_amount_detail);
		mTvPushCount = (TextView)mView.findViewById(R.id.tv_issued_coupon_by_kzdg_amount);
		mTvGetCount = (TextView)mView.findViewById(R.id.tv_issued_coupon_by_receive_amount);
		// Toggles the issued-coupon detail panel and swaps the arrow between pull_up and
		// pull_down.
		mLayoutCouponIssuedAmount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isCouponIssuedAmountDetailShow){
					isCouponIssuedAmountDetailShow = true;
					mImgCouponIssuedAmount.setBackgroundResource(R.drawable.pull_up);
					// The visibility change right after start takes effect at once rather than
					// when the 1000 ms animation ends.
					ObjectAnimator animation = ObjectAnimator.ofFloat(mLayoutCouponIssuedAmountDetail, "Width", 0,1);
					animation.setDuration(1000);
					animation.start();
					mLayoutCouponIssuedAmountDetail.setVisibility(View.VISIBLE);
				}else{
					isCouponIssuedAmountDetailShow = false;
					mImgCouponIssuedAmount.setBackgroundResource(R.drawable.pull_down);
					ObjectAnimator animation = ObjectAnimator.ofFloat(mLayoutCouponIssuedAmountDetail, "Width", 1,0);
					animation.setDuration(1000);
					animation.start();
					mLayoutCouponIssuedAmountDetail.setVisibility(View.GONE);
				}
			}
		});
		mLayoutCouponUsedAmount = (RelativeLayout)mView.findViewById(R.id.layout_coupon_used_amount);
		mTvPushGetCountVerify = (TextView)mView.findViewById(R.id.tv_coupon_used_amount);
		mImgCouponUsedAmount = (ImageView)mView.findViewById(R.id.img_coupon_used_amount);
		mLayoutCouponUsedAmountDetail = (LinearLayout)mView.findViewById(R.id.layout_coupon_used_amount_detail);
		mTvPushCountVerify = (TextView)mView.findViewById(R.id.tv_coupon_used_by_kzdg);
		mTvGetCountVerify = (TextView)mView.findViewById(R.id.tv_coupon_used_by_online);
		// Same toggle as the issued panel, applied to the used-coupon detail panel with its own
		// flag and icon.
		mLayoutCouponUsedAmount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isCouponUsedAmountDetailShow){
					isCouponUsedAmountDetailShow = true;
					mImgCouponUsedAmount.setBackgroundResource(R.drawable.pull_up);
					ObjectAnimator animation = ObjectAnimator.ofFloat(mLayoutCouponUsedAmountDetail, "Width", 0,1);
					animation.setDuration(1000);
					animation.start();
					mLayoutCouponUsedAmountDetail.setVisibility(View.VISIBLE);
				}else{
					isCouponUsedAmountDetailShow = false;
					mImgCouponUsedAmount.setBackgroundResource(R.drawable.pull_down);
					ObjectAnimator animation = ObjectAnimator.ofFloat(mLayoutCouponUsedAmountDetail, "Width", 1,0);
					animation.setDuration(1000);
					animation.start();
					mLayoutCouponUsedAmountDetail.setVisibility(View.GONE);
				}
			}
		});
		//下拉刷新
		mPullToRefreshScrollView = (PullToRefreshScrollView)mView.findViewById(R.id.refresh_scroll_view_statistics);
		// Only a pull downward from the top of the scroll content starts a refresh.
		mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		setRefreshStyle(mPullToRefreshScrollView);
		mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Without a logged-in user the refresh only shows a toast, since
				// queryStatisticsData needs the user's counter id.
				if(mUser != null){
					queryStatisticsData();
				}else{
					Toast.makeText(getActivity(), "请重新登录！", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		mScrollView = mPullToRefreshScrollView.getRefreshableView();
		// Lets the scroll content stretch to the full viewport height, so short content can still
		// be pulled down.
		mScrollView.setFillViewport(true);
		
		// Initial load; it reads mUser.getCounterId(), so the user must be logged in when the view
		// is created.
		queryStatisticsData();
		return mView;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Reloads whenever the page becomes visible to the user; the mView check skips calls that
		// arrive before onCreateView has bound the views.
		if(isVisibleToUser){
			if(mView != null){
				queryStatisticsData();
			}
		}
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	/**
	 * 加载Fra数据
	 */
	public void queryStatisticsData(){
		// The loading indicator is dismissed either below on a cache hit or in onHttpSuccess or
		// onHttpFailure.
		showLoading(getActivity());
		// Key example: counter id 1024 with period "dd" gives "1024_dd", the same id onHttpSuccess
		// saves under, so each user and period has one stored entry.
		Statistic statistic = StatisticDao.get(getActivity(), String.valueOf(mUser.getCounterId()) + "_" + mState);
		if(statistic != null && compareDate(statistic)){
			dismissLoading();
			// The pull-to-refresh header is also closed on a cache hit, otherwise a pull gesture
			// would stay in its refreshing state.
			mPullToRefreshScrollView.onRefreshComplete();
			drawStatisticsData(statistic);
		}else{
			QueryStatisticHttpReq queryStatisticHttpReq = new QueryStatisticHttpReq(this);
			BaseParams statisticParams = new BaseParams(mUser);
			statisticParams.add("counterId", String.valueOf(mUser.getCounterId()));
			statisticParams.add("timeType",mState);
			// The request handle is registered with HandleManager together with the activity; the
			// response comes back through this fragment's HttpResponseInterface methods.
			HandleManager.getInstance().addHandle(queryStatisticHttpReq.queryStatistic(getActivity(), statisticParams), getActivity());
		}
		
	}
	/**
	 * 比较时间
	 * @param statistic
	 */
	private boolean compareDate(Statistic statistic){
		boolean isSame = false;
		Calendar oldDate = Calendar.getInstance();
		oldDate.setTime(new Date(statistic.getTimeStamp()));
		// A cached entry counts as current for "dd" when its timestamp falls on the same day of the
		// year as now, for "iw" the same week of the year, and for "mm" the same month, all within
		// the same year.
		if(oldDate.get(Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR)){
			return false;
		}
		// Example for "dd": an entry saved on day 150 of this year matches while today is day 150;
		// on day 151 the days differ, false is returned and the data is fetched again.
		if(mState.equals("dd")){
			int oldDay = oldDate.get(Calendar.DAY_OF_YEAR);
			Calendar newDate = Calendar.getInstance();
			newDate.setTime(new Date(System.currentTimeMillis()));
			int newDay = newDate.get(Calendar.DAY_OF_YEAR);
			if(oldDay == newDay){
				isSame = true;
			}
		}else if(mState.equals("iw")){
			// WEEK_OF_YEAR follows the default Calendar's week rules, so the first day of a week
			// depends on the device locale.
			int oldWeek = oldDate.get(Calendar.WEEK_OF_YEAR);
			Calendar newDate = Calendar.getInstance();
			newDate.setTime(new Date(System.currentTimeMillis()));
			int newWeek = newDate.get(Calendar.WEEK_OF_YEAR);
			if(oldWeek == newWeek){
				isSame = true;
			}
		}else if(mState.equals("mm")){
			int oldMonth = oldDate.get(Calendar.MONTH);
			Calendar newDate = Calendar.getInstance();
			newDate.setTime(new Date(System.currentTimeMillis()));
			int newMonth = newDate.get(Calendar.MONTH);
			if(oldMonth == newMonth){
				isSame = true;
			}
		}
		// Reached with false for any period code other than the three handled above.
		return isSame;
	}
	
	/**
	 * 绘制图标信息
	 */
	private void drawStatisticsData(Statistic statistic){
		//店铺访客数
		mUv.setText(statistic.getUv());
		//店铺浏览量
		mPv.setText(statistic.getPv());
		//下单量
		mOrderCount.setText(statistic.getOrderCount());
		//下单金额
		mOrderAmount.setText(mRmb + " " + new BigDecimal(statistic.getOrderAmount()).setScale(2,BigDecimal.ROUND_HALF_UP));
		//发出量
		mVerifyCount.setText(statistic.getVerifyCount());
		//发出金额
		mVerifyAmount.setText(mRmb + " " + new BigDecimal(statistic.getVerifyAmount()).setScale(2,BigDecimal.ROUND_HALF_UP));
		//上架量
		mOnlineProduct.setText(statistic.getOnlineProduct());
		//出售量
		mSellingProduct.setText(statistic.getSellingProduct());
		//掌柜会员券 派发领取量
		mTvPushgetCount.setText(statistic.getPushgetCount());
		//掌柜会员券 掌柜派发量
		mTvPushCount.setText(statistic.getPushCount());
		//掌柜会员券 会员领取量
		mTvGetCount.setText(statistic.getGetCount());
		//会员券核销量 派发领取量
		mTvPushGetCountVerify.setText(statistic.getPushgetCountVerify());
		//会员券核销量 掌柜派发量
		mTvPushCountVerify.setText(statistic.getPushCountVerify());
		//会员券核销量 果币领取量
		mTvGetCountVerify.setText(statistic.getGetCountVerify());
	}
	/**
	 * 获取数据失败时绘制图标
	 */
	private void drawStatisticsDataByFailure(){
		//店铺访客数
		mUv.setText("— —");
		//店铺浏览量
		mPv.setText("— —");
		//下单量
		mOrderCount.setText("— —");
		//下单金额
		mOrderAmount.setText("— —");
		//发出量
		mVerifyCount.setText("— —");
		//发出金额
		mVerifyAmount.setText("— —");
		//上架量
		mOnlineProduct.setText("— —");
		//出售量
		mSellingProduct.setText("— —");
		// The coupon counters get the same dash placeholder as the shop counters, so a failure is
		// visibly different from real zeros.
		mTvPushgetCount.setText("— —");
		mTvPushCount.setText("— —");
		mTvGetCount.setText("— —");
		mTvPushGetCountVerify.setText("— —");
		mTvPushCountVerify.setText("— —");
		mTvGetCountVerify.setText("— —");
	}
	/**
	 * 数据为空时绘制图标
	 */
	private void drawStatisticsDataByNull(){
		//店铺访客数
		mUv.setText("0");
		//店铺浏览量
		mPv.setText("0");
		//下单量
		mOrderCount.setText("0");
		//下单金额
		mOrderAmount.setText(mRmb + " " + "0");
		//发出量
		mVerifyCount.setText("0");
		//发出金额
		mVerifyAmount.setText(mRmb + " " + "0");
		//上架量
		mOnlineProduct.setText("0");
		//出售量
		mSellingProduct.setText("0");
		// Amounts here show the currency prefix with a plain "0", not the two-decimal form
		// drawStatisticsData produces.
		mTvPushgetCount.setText("0");
		mTvPushCount.setText("0");
		mTvGetCount.setText("0");
		mTvPushGetCountVerify.setText("0");
		mTvPushCountVerify.setText("0");
		mTvGetCountVerify.setText("0");
	}
	@Override
	public void onHttpSuccess(int requestCode, int statusCode, Object obj) {
		// Loading and the refresh header are closed before parsing, so they end even when the
		// response is not drawn.
		dismissLoading();
		mPullToRefreshScrollView.onRefreshComplete();
		switch (requestCode) {
		case RequestCode.HTTP_REQUESTCODE_STATISTIC:
			StatisticVo statisticVo = (StatisticVo)obj;
			Statistic statistic = new Statistic();
			// A response marked unsuccessful changes no view and saves nothing, so the previous
			// values stay on screen.
			if(statisticVo != null && statisticVo.success){
				List<StatisticVo.Data> data = statisticVo.data;
				// A null or empty data list draws zeros and stores no entry, so the next query
				// asks the network again.
				if(data != null && data.size() > 0){
					// Only the first element is used; if it is null, nothing is drawn or saved.
					StatisticVo.Data newData = data.get(0);
					if(newData != null){
						// The id must match the lookup key built in queryStatisticsData, or the
						// entry would never be found again.
						statistic.setId(String.valueOf(mUser.getCounterId()) + "_" + mState);
						statistic.setCounterId(mUser.getCounterId());
						// The stored timestamp comes from the response, not the device clock;
						// compareDate later measures it against the device's current time.
						statistic.setTimeStamp(statisticVo.timestamp.getTime());
						statistic.setUv(newData.uv);
						statistic.setPv(newData.pv);
						statistic.setOrderCount(newData.orderCount);
						statistic.setOrderAmount(newData.orderAmount);
						statistic.setVerifyCount(newData.verifyCount);
						statistic.setVerifyAmount(newData.verifyAmount);
						statistic.setOnlineProduct(newData.onlineProduct);
						statistic.setSellingProduct(newData.sellingProduct);
						statistic.setPushgetCount(newData.pushgetCount);
						statistic.setPushCount(newData.pushCount);
						statistic.setGetCount(newData.getCount);
						statistic.setPushgetCountVerify(newData.pushgetCountVerify);
						statistic.setPushCountVerify(newData.pushCountVerify);
						statistic.setGetCountVerify(newData.getCountVerify);
						// Saved before drawing, so any later query within the same period is
						// served from this entry. drawStatisticsData rounds amounts to two places,
						// half-up; an amount of 7.5 is shown as the prefix, a space and 7.50.
						StatisticDao.save(getActivity(), statistic);
						drawStatisticsData(statistic);
					}
				}else{
					drawStatisticsDataByNull();
				}
			}
			break;

		default:
			break;
		}
	}
	@Override
	public void onHttpFailure(int requestCode, int statusCode, Throwable error) {
		dismissLoading();
		mPullToRefreshScrollView.onRefreshComplete();
		// The network error toast appears for every failed request, whatever its request code.
		Toast.makeText(getActivity(), getResources().getString(R.string.net_error_msg), Toast.LENGTH_SHORT).show();
		switch (requestCode) {
		case RequestCode.HTTP_REQUESTCODE_STATISTIC:
			// Only the statistics request resets the views to dashes; other request codes leave
			// them as they were.
			drawStatisticsDataByFailure();
			break;

		default:
			break;
		}
	}
}
