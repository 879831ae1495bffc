/*
 * Shows yesterday's ranking for the logged-in user's counter: a headline with the counter count
 * and category, and a list of five metric rows. queryYesterdayData draws from MainCategoryDao and
 * ReportDao when the cached data passes its checks; otherwise it requests the data through
 * YesterdayDataHttpReq. onHttpSuccess saves the response into both DAOs, then redraws by reading
 * them back. onHttpFailure fills the list with blank rows. Pull-to-refresh runs the same check, so
 * a refresh with valid cached data redraws without a request.
 */
package com.velmerio.guider.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.velmerio.guider.R;
import com.velmerio.guider.adapter.ReportAdapter;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.db.MainCategoryDao;
import com.velmerio.guider.db.ReportDao;
import com.velmerio.guider.db.model.MainCategoryModel;
import com.velmerio.guider.db.model.ReportModel;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.http.BaseHttpRequest;
import com.velmerio.guider.http.BaseParams;
import com.velmerio.guider.http.RequestCode;
import com.velmerio.guider.http.YesterdayDataHttpReq;
import com.velmerio.guider.store.Report;
import com.velmerio.guider.utils.MethodUtil;
import com.velmerio.guider.utils.StringUtil;
import com.velmerio.guider.vo.YesterdayDataVo;

import java.util.Arrays;
import java.util.List;

/**
 * 昨日数据报表
 *
 */
public class ReportAct extends BaseAct implements BaseHttpRequest.HttpResponseInterface {

    /**
     * Its counter id is the key for both cache tables and for the request parameters.
     */
    private User mUser;
    private ReportAdapter mReportAdapter;

    // DATA
    private MainCategoryModel mMainCategory;
    /**
     * Reloaded from ReportDao in drawYesterdayData, and cleared and refilled with blank models in
     * drawYesterdayDataByError.
     */
    private List<ReportModel> mReports;

    // UI
    private ListView mListView;
    private ScrollView mScrollView;
    private PullToRefreshScrollView mPullToRefreshScrollView;

    private TextView mTvTitle;

    private LinearLayout mLayoutTitle;

    private RelativeLayout mDefault;
    private TextView mTvDefault;
    private Button mBtnDefault;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_report);

        if (BaseApp.isLogout()) {
            showShortToast("登录超时，请重新登录");
            BaseApp.logout(ReportAct.this);
        } else {
            mUser = BaseApp.getLoginUser();

            // Must come before queryYesterdayData, which tests the fields this loads.
            iniDatas();
            // Must also come before queryYesterdayData, because its cached-data path calls the
            // pull-to-refresh view and draws into the other views immediately.
            getViews();

            queryYesterdayData();

            iniViews();
            setListeners();
        }

    }

    @Override
    public void iniDatas() {
        // Both caches are read by counter id; a missing category row comes back as the null that
        // queryYesterdayData checks for.
        mMainCategory = MainCategoryDao.get(ReportAct.this, mUser.getCounterId());
        mReports = ReportDao.getAll(ReportAct.this, String.valueOf(mUser.getCounterId()));
    }

    /**
     * 查询数据
     */
    private void queryYesterdayData() {
        showLoading(ReportAct.this);

        // Goes to the network when the category row is missing, when its timestamp fails
        // MethodUtil.compareDate, when there are not exactly five report rows (one for each type
        // that sort places), or when StringUtil.isEmpty reports the category name or count as
        // empty.
        if (mMainCategory == null
                || !MethodUtil.compareDate(mMainCategory.getTimeStamp())
                || mReports.size() != 5
                || StringUtil.isEmpty(mMainCategory.getCounterCategory(),
                mMainCategory.getCounterCount())) {
            YesterdayDataHttpReq yesterdayDataHttpReq = new YesterdayDataHttpReq(
                    ReportAct.this);
            BaseParams params = new BaseParams(mUser);
            params.add("counterId", String.valueOf(mUser.getCounterId()));
            addRequestHandle(yesterdayDataHttpReq.queryYesterdayData(
                    ReportAct.this, params));
        } else {
            // No HTTP callback comes on this path, so the refresh indicator and loading dialog are
            // ended here.
            mPullToRefreshScrollView.onRefreshComplete();
            dismissLoading();
            // hasCategory chooses between the ranking table and the prompt to set a main brand.
            if (mMainCategory.isHasCategory()) {
                drawYesterdayData();
            } else {
                drawYesterdayDataWithoutMainBrand();
            }
        }
    }

    @Override
    public void getViews() {

        mLayoutTitle = (LinearLayout) findViewById(R.id.layout_title);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mListView = (ListView) findViewById(R.id.list_report);

        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.refresh_scroll_view_report);
        mScrollView = mPullToRefreshScrollView.getRefreshableView();

        mDefault = (RelativeLayout) findViewById(R.id.layout_default);
        mTvDefault = (TextView) findViewById(R.id.tv_default);
        mBtnDefault = (Button) findViewById(R.id.btn_default);

    }

    @Override
    public void iniViews() {
        setActionBarTitle("昨日经营成绩单");
        setActionBarRightBtnVisibility(View.VISIBLE);
        setActionBarRightTitle("详情");

        mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        setRefreshStyle(mPullToRefreshScrollView);

        mScrollView.setFillViewport(true);
    }

    @Override
    public void setListeners() {

        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {

                // The style is set again on every pull, before the query runs.
                setRefreshStyle(mPullToRefreshScrollView);

                // Without a user nothing is queried, and the pull indicator is not completed on
                // this branch.
                if (mUser != null) {
                    queryYesterdayData();
                } else {
                    showLongToast("请重新登录！");
                }
            }
        });

    }

    private void drawYesterdayData() {

        // Reads the rows back from the database, so the screen shows what onHttpSuccess just saved
        // rather than the lists loaded earlier.
        mMainCategory = MainCategoryDao.get(ReportAct.this, mUser.getCounterId());
        mReports = ReportDao.getAll(ReportAct.this, String.valueOf(mUser.getCounterId()));
        // A counter that had no main brand before shows its title and table again.
        mDefault.setVisibility(View.GONE);
        mLayoutTitle.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.VISIBLE);
        // 顶部语句
        mTvTitle.setText("在天狗"
                + mMainCategory.getCounterCount() + "家"
                + mMainCategory.getCounterCategory() + "专柜中进行排名！");

        // An empty or null list leaves any adapter that is already set in place.
        if (mReports != null && mReports.size() > 0) {
            // sort places the rows in the fixed display order before they reach the adapter.
            mReportAdapter = new ReportAdapter(ReportAct.this, sort(mReports));
            mListView.setAdapter(mReportAdapter);
        }
    }

    /**
     * Shows the default panel with its message and hides the title, the list and the panel's
     * button.
     */
    private void drawYesterdayDataWithoutMainBrand() {
        mDefault.setVisibility(View.VISIBLE);
        mLayoutTitle.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);

        mTvDefault.setText("至卖家中心维护专柜主营品牌，即可查看成绩单！");
        mBtnDefault.setVisibility(View.GONE);
    }

    /**
     * Keeps the five-row table shape on failure by showing dashes in the headline and five empty
     * ReportModel rows; the cached rows in the database are not touched.
     */
    private void drawYesterdayDataByError() {
        mTvTitle.setText("在天狗— —家— —专柜中进行排名！");
        mReports.clear();
        for (int i = 0; i < 5; i++) {
            ReportModel reportModel = new ReportModel();
            mReports.add(reportModel);
        }
        mReportAdapter = new ReportAdapter(ReportAct.this, mReports);
        mListView.setAdapter(mReportAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionBarLeftBtn:
                finish();
                break;
            case R.id.actionBarRightBtn:
                // The right action bar button, titled in iniViews, opens StatisticsAct.
                Intent intent = new Intent(ReportAct.this, StatisticsAct.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    @Override
    public void onHttpSuccess(int requestCode, int statusCode, Object obj) {
        // Both progress indicators end before the response is examined, so they stop even when the
        // body is unusable.
        mPullToRefreshScrollView.onRefreshComplete();
        dismissLoading();

        switch (requestCode) {
            case RequestCode.HTTP_REQUESTCODE_YESTERDAY_DATA:

                YesterdayDataVo yesterdayDataVo = (YesterdayDataVo) obj;
                // An unsuccessful response or null data leaves the screen as it was, with nothing
                // saved.
                if (yesterdayDataVo != null && yesterdayDataVo.success) {
                    Report report = yesterdayDataVo.data;
                    if (report != null) {
                        MainCategoryModel mainCategoryModel = new MainCategoryModel();
                        mainCategoryModel.setCounterCategory(report.categoryName);
                        mainCategoryModel.setCounterCount(report.counterCount);
                        mainCategoryModel.setCounterId(mUser.getCounterId());
                        mainCategoryModel.setHasCategory(report.hasCategory);
                        // This save time is what the freshness check in queryYesterdayData tests
                        // on later visits.
                        mainCategoryModel.setTimeStamp(System
                                .currentTimeMillis());
                        MainCategoryDao.save(ReportAct.this, mainCategoryModel);

                        if (report.details != null && report.details.size() > 0) {
                            for (int i = 0; i < report.details.size(); i++) {
                                Report.ReportItem item = report.details.get(i);
                                ReportModel reportModel = new ReportModel();
                                // The row id joins counter id and metric type, so counter 12 with
                                // type uv gets "12_uv".
                                reportModel.setId(mUser.getCounterId() + "_" + item.type);
                                reportModel.setType(item.type);
                                reportModel.setAvg(item.avg);
                                reportModel.setMy(item.my);
                                reportModel.setRank(item.rank);
                                reportModel.setRankChange(item.rankChange);
                                reportModel.setBeat(item.beat);
                                reportModel.setFirstCounterId(item.firstCounterId);
                                reportModel.setFirstCounter(item.firstCounter);
                                reportModel.setFirst(item.first);
                                reportModel.setTimeStamp(System
                                        .currentTimeMillis());
                                reportModel.setCounterId(String.valueOf(mUser.getCounterId()));

                                ReportDao.save(ReportAct.this, reportModel);
                            }
                        }
                        // The decision uses the model just built, not the older mMainCategory
                        // field.
                        if (mainCategoryModel.isHasCategory()) {
                            drawYesterdayData();
                        } else {
                            drawYesterdayDataWithoutMainBrand();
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
        dismissLoading();
        // The network error toast shows for every request code before the per-request handling
        // below.
        showShortToast(getResources().getString(R.string.net_error_msg));

        switch (requestCode) {
            case RequestCode.HTTP_REQUESTCODE_YESTERDAY_DATA:
                drawYesterdayDataByError();
                break;

            default:
                break;
        }
    }

    // 对返回List进行排序
    private List<ReportModel> sort(List<ReportModel> originalList) {
        // Slots follow the order uv, pv, orderCount, orderAmount, sellingProduct. Unknown types
        // are dropped, and a later row with a duplicate type overwrites the earlier one. A missing
        // type leaves a null slot, so rows [orderAmount, uv] give [uv, null, null, orderAmount,
        // null]. Arrays.asList returns a fixed-size list backed by the array.
        ReportModel[] newList = new ReportModel[5];
        for (ReportModel reportModel : originalList) {
            if (reportModel.getType().equals("uv")) {
                newList[0] = reportModel;
            } else if (reportModel.getType().equals("pv")) {
                newList[1] = reportModel;
            } else if (reportModel.getType().equals("orderCount")) {
                newList[2] = reportModel;
            } else if (reportModel.getType().equals("orderAmount")) {
                newList[3] = reportModel;
            } else if (reportModel.getType().equals("sellingProduct")) {
                newList[4] = reportModel;
            }
        }
        return Arrays.asList(newList);
    }
}
