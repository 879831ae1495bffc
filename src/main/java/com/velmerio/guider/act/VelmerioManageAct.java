/*
 * Shows the store's products in five state tabs, each a ProductFra in a ViewPager, with a
 * TabPageIndicator whose titles pair each state's product count with its label. Setup runs only
 * for a logged-in user: it builds the fragments, the pager adapter and the sort popup, then
 * requests per-state counts, whose reply rewrites CONTENT and redraws the tabs. Picking a sort
 * stores a key that fragments can read through getSort and reloads the visible tab. Results from
 * screens opened off this one patch single fragments, which are found by matching their state.
 */
package com.velmerio.guider.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.velmerio.guider.R;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.fragment.ProductFra;
import com.velmerio.guider.http.BaseHttpRequest;
import com.velmerio.guider.http.BaseParams;
import com.velmerio.guider.http.ProductCountHttpReq;
import com.velmerio.guider.http.RequestCode;
import com.velmerio.guider.vo.ProductStateCountVo;
import com.velmerio.guider.widget.PopMenu;
import com.viewpagerindicator.TabPageIndicator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 天狗商品管理
 */
public class VelmerioManageAct extends BaseFraAct implements BaseHttpRequest.HttpResponseInterface {

    /**
     * Request code for the stock-management result; onActivityResult removes the item from the
     * on-shelf tab when every SKU went off shelf.
     */
    public static final int ACT_REQUEST_CODE_STOCKMNG = 10;

    /**
     * Tab order: entry i is the state of fras position i and of CONTENT row i.
     */
    private static final String[] STATES = new String[] {
            "onshelf",
            "pending",
            "rejected",
            "offshelf",
            "draft",};

    // action bar
    private ImageView mActionBarSearchBtn;

    private ViewPager mViewPager;

    private TabPageIndicator mIndicator;

    private PopMenu mPopMenu;

    /**
     * Set only when the session is still valid; it builds each fragment and supplies the store and
     * counter ids for the count request.
     */
    private User mUser;

    // Tab标签对应内容信息
    // 第一个存放的是状态的名称，第二个存放的是该状态下的商品数量
    private String[][] CONTENT = new String[][] {
            {
                    "已上架", "0"},
            {
                    "待审核", "0"},
            {
                    "审核失败", "0"},
            {
                    "已下架", "0"},
            {
                    "草稿箱", "0"}};

    /**
     * Indexed by tab position and filled once in iniViews; the adapter hands out these instances
     * instead of creating new ones.
     */
    private List<Fragment> fras = new ArrayList<Fragment>();

    // 检索的排序方式
    private String mSort = SORT[0];

    // 当前选中的哪个
    private int mCurrentTab = 0;

    // 排序方式的key (map.modify_time:按更新时间排序，sold_qty:按照销售个数排序，pv:按照浏览量排序）
    private static final String[] SORT = new String[] {
            "map.modify_time", "sold_qty", "pv"};

    // 排序方式的值
    private static final String[] DROP_MENU = new String[] {
            "按时间排序", "按销售排序", "按浏览排序"};

    // 排序方法对应value的值
    private static final String[] MENUS = new String[] {
            "时间", "销售", "浏览"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_velmerio_manage);

        // A timed-out session gets a toast and logout, and no views, adapter or listeners are set
        // up.
        if (BaseApp.isLogout()) {
            showShortToast("登录超时，请重新登录");
            BaseApp.logout(this);
        }
        else {
            mUser = BaseApp.getLoginUser();
            // getViews must run before iniViews, which uses the pager and indicator, and iniViews
            // before setListeners, which needs the popup menu it creates.
            iniDatas();
            getViews();
            iniViews();
            setListeners();
        }
    }

    @Override
    public void iniDatas() {
    }

    @Override
    public void getViews() {
        mViewPager = (ViewPager)findViewById(R.id.pager);
        mIndicator = (TabPageIndicator)findViewById(R.id.indicator);
    }

    @Override
    public void iniViews() {
        setActionBarTitle("天狗商品");
        // One fragment per state, added in STATES order; refreshData, removeItem and changeData
        // all depend on fras holding only ProductFra. A recreated screen takes the fragments the
        // pager restored (under the adapter's tags), so fras holds the ones it shows.
        for (int i = 0; i < STATES.length; i++) {
            Fragment restored = getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
            fras.add(restored != null ? restored : ProductFra.getInstance(STATES[i], mUser));
        }
        FragmentPagerAdapter adapter = new VelmerioAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        mIndicator.setViewPager(mViewPager);
        mPopMenu = new PopMenu(this, DROP_MENU);
        // The reply arrives in onHttpSuccess and is turned into tab titles by refreshTab.
        getProductCount();
    }

    @Override
    public void setListeners() {
        // Menu position p sets the button label to MENUS[p] and the sort key to SORT[p], e.g. 1
        // gives "销售" and "sold_qty"; only the tab on screen is reloaded.
        mPopMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPopMenu.dismiss();
                mActionBarRightBtn.setText(MENUS[position]);
                mSort = SORT[position];
                refreshData();
            }
        });

        // Puts the down arrow back whenever the menu closes; onClick swaps in the up arrow when it
        // opens.
        mPopMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mActionBarRightBtn.setCompoundDrawablesWithIntrinsicBounds(0,
                        0, R.drawable.white_arrow_down, 0);
            }
        });

        // Remembers the visible tab so a sort change reloads that fragment.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentTab = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // The cast holds because fras contains only ProductFra instances.
        ProductFra fragment = (ProductFra)fras.get(mCurrentTab);
        fragment.refreshData();
    }

    /**
     * Returns the list itself, so changes made by a caller affect the pager's fragments.
     */
    public List<Fragment> getFras() {
        return fras;
    }

    /**
     * 获得排序方法
     * 
     * @return
     */
    public String getSort() {
        // One of the SORT keys; "map.modify_time" until the user chooses another.
        return mSort;
    }

    /**
     * 重置所有的count为0
     */
    private void resetContent() {
        for (int i = 0; i < CONTENT.length; i++) {
            CONTENT[i][1] = "0";
        }
    }

    /**
     * 刷新所有的tab状态
     */
    private void refreshTab(List<ProductStateCountVo.StateCount> datas) {
        // Clearing first makes any state missing from the reply show 0 rather than an old count.
        resetContent();
        // "storePending" and "pending" both count toward the second tab: 2 and 3 give "5".
        int pending = 0;
        for (ProductStateCountVo.StateCount item : datas) {
            if (item.state.equals("onshelf")) {
                CONTENT[0][1] = String.valueOf(item.stateCount);
            }
            else if (item.state.equals("storePending")
                    || item.state.equals("pending")) {
                pending += item.stateCount;
            }
            else if (item.state.equals("rejected")) {
                CONTENT[2][1] = String.valueOf(item.stateCount);
            }
            else if (item.state.equals("offshelf")) {
                CONTENT[3][1] = String.valueOf(item.stateCount);
            }
            else if (item.state.equals("draft")) {
                CONTENT[4][1] = String.valueOf(item.stateCount);
            }
        }
        // When the sum is 0 the row keeps the "0" set by resetContent.
        if (pending != 0) {
            CONTENT[1][1] = String.valueOf(pending);
        }
        // Makes the indicator rebuild its tabs, which reads the new counts through getPageTitle.
        mIndicator.notifyDataSetChanged();
    }

    /**
     * 统计各个状态的天狗商品
     */
    public void getProductCount() {
        // The response comes back to this activity with the product-count request code.
        BaseParams params = new BaseParams(mUser);
        params.put("storeId", mUser.getStoreId());
        params.put("counterId", mUser.getCounterId());
        ProductCountHttpReq httpReq = new ProductCountHttpReq(this);
        httpReq.get(this, params);
    }

    /**
     * Serves the fixed fras list; its count is always CONTENT.length.
     */
    class VelmerioAdapter extends FragmentPagerAdapter {

        public VelmerioAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fras.get(position % CONTENT.length);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            StringBuilder sb = new StringBuilder();
            // Count on the first line and label on the second, e.g. "12\n已上架".
            sb.append(CONTENT[position % CONTENT.length][1]).append("\n")
                    .append(CONTENT[position % CONTENT.length][0]);
            return sb.toString();
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionBarLeftBtn:
                finish();
                break;
            case R.id.actionBarRightBtn:
                // Opens the sort menu under the button and shows the up arrow until the dismiss
                // listener restores it.
                mPopMenu.showAsDropDown(v);
                mActionBarRightBtn.setCompoundDrawablesWithIntrinsicBounds(0,
                        0, R.drawable.white_arrow_up, 0);
                break;
            case R.id.actionBarSearchBtn:
                Intent intent = new Intent(this, SearchAct.class);
                // Search type 1; the order screen opens the same search with 3.
                intent.putExtra(SearchAct.KEY_SEARCH_TYPE, 1);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    protected void setActionBarLayout(int layoutId) {
        // Replaces the standard bar with a custom layout whose left, right and search buttons all
        // route clicks to onClick.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);

            actionBar.setDisplayShowCustomEnabled(true);

            LayoutInflater inflator = (LayoutInflater)this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.velmerio_manager_actionbar, null);

            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(v, layout);
            mActionBarLeftBtn = (TextView)v.findViewById(R.id.actionBarLeftBtn);
            mActionBarRightBtn = (TextView)v.findViewById(R.id.actionBarRightBtn);
            mActionBarTitleView = (TextView)v.findViewById(R.id.actionBarTitle);
            mActionBarSearchBtn = (ImageView)v.findViewById(R.id.actionBarSearchBtn);

            mActionBarLeftBtn.setOnClickListener(this);
            mActionBarRightBtn.setOnClickListener(this);
            mActionBarSearchBtn.setOnClickListener(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results change nothing.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                // Result from a product edit; index is the item's position in the list of the
                // state it came from, and -1 means nothing to update.
                case 1:
                    if (data != null) {
                        int index = data.getIntExtra("index", -1);
                        if (index != -1) {
                            String state = data.getStringExtra("state");
                            String toState = data.getStringExtra("toState");

                            // 草稿箱中的商品仍保存在草稿箱，只更新显示内容
                            if (state.equals("draft") && toState.equals("draft")) {
                                String productName = data.getStringExtra("productName");
                                BigDecimal productPrice = (BigDecimal)data.getSerializableExtra("productPrice");
                                String imgUrl = data.getStringExtra("imgUrl");
                                changeData(toState, index, productName, productPrice, imgUrl);
                            }
                            // 删除
                            else {
                                // The item leaves its old tab; when it stays on shelf, the
                                // on-shelf list is emptied and fetched again so the edited item
                                // shows with its new data.
                                removeItem(state, index);
                                // 上架商品保存后仍为上架状态，重新刷新上架列表
                                if (state.equals("onshelf") && toState.equals("onshelf")) {
                                    for (Fragment fragment : fras) {
                                        ProductFra fra = (ProductFra)fragment;
                                        if (fra.getState().equals(state)) {
                                            fra.mDatas.clear();
                                            fra.getProductQueryHttpReq("onshelf", RequestCode.HTTP_REQUESTCODE_MALL_PRODUCT_QUERY);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                // The item is dropped from the on-shelf tab and its total lowered by one; tab
                // title counts change only through getProductCount.
                case ACT_REQUEST_CODE_STOCKMNG:
                    if (data != null) {
                        int index = data.getIntExtra("index", -1);
                        boolean allSkuOffshelf = data.getBooleanExtra("all_sku_offshelf", false);
                        if (allSkuOffshelf && index != -1) {
                            for (Fragment fragment : fras) {
                                ProductFra fra = (ProductFra)fragment;
                                if (fra.getState().equals("onshelf")) {
                                    fra.setTotal(fra.getTotal() - 1);
                                    fra.removeItemNotifyAdapter(index);
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;

            }
        }
    }

    // 删除指定数据
    public void removeItem(String state, int pos) {
        // Acts on every fragment whose state matches; with one fragment per state that is one.
        for (Fragment fragment : fras) {
            ProductFra fra = (ProductFra)fragment;
            if (fra.getState().equals(state)) {
                fra.removeItemNotifyAdapter(pos);
            }
        }
    }

    /**
     * Updates the shown name, price and image of one item in place, keeping its position, in the
     * fragment for the given state.
     */
    public void changeData(String state, int pos, String productName, BigDecimal productPrice, String imgUrl) {
        for (Fragment fragment : fras) {
            ProductFra fra = (ProductFra)fragment;
            if (fra.getState().equals(state)) {
                fra.changeData(pos, productName, productPrice, imgUrl);
            }
        }
    }

    @Override
    public void onHttpSuccess(int requestCode, int statusCode, Object obj) {
        switch (requestCode) {
            case RequestCode.HTTP_REQUESTCODE_MALL_PRODUCT_COUNT:
                ProductStateCountVo vo = (ProductStateCountVo)obj;
                // Code 0 means success; any other code shows the server's message and leaves the
                // counts as they were.
                if (vo.code == 0) {
                    refreshTab(vo.data);
                }
                else {
                    showShortToast(vo.message);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onHttpFailure(int requestCode, int statusCode, Throwable error) {
        // Runs for any failed request, not only the count request.
        dismissLoading();
        showShortToast(getResources().getString(R.string.net_error_msg));
    }

}
