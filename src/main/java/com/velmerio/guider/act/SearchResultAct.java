/*
 * Shows paged product search results for the logged-in user. The search key and type arrive in the
 * launching intent, and a query limited to the user's store and counter is posted. Each successful
 * response appends its rows to one shared list that backs the adapter. Pulling up from the end of
 * the list requests the next page until the loaded count reaches the server's total; after that
 * the handler only ends the refresh and reports that there is no more data. Results returned from
 * product screens change the image, price or state of rows in place.
 */
package com.velmerio.guider.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velmerio.guider.R;
import com.velmerio.guider.adapter.VelmerioSearchAdapter;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.common.CONFIG;
import com.velmerio.guider.db.UploadImageDao;
import com.velmerio.guider.db.model.UploadImageModel;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.http.BaseHttpRequest;
import com.velmerio.guider.http.BaseParams;
import com.velmerio.guider.http.ProductQueryHttpReq;
import com.velmerio.guider.http.RequestCode;
import com.velmerio.guider.utils.HandleManager;
import com.velmerio.guider.utils.StringUtil;
import com.velmerio.guider.vo.ProductQueryVo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 功能说明：天狗画搜索结果
 */
public class SearchResultAct extends BaseAct implements BaseHttpRequest.HttpResponseInterface{

    /**
     * Search type from the intent. It must be positive or the screen finishes, and only type 1
     * creates an adapter.
     */
    private int mType;
    private String mSearchKey;
    private User mUser;

    private ImageView mImgScan;
    private TextView mTvCancel;
    private EditText mEtSearchKey;
    private ImageView mImgSearch;
    private Button mBtnGoTop;

    private PullToRefreshListView mPullToRefreshListView;

    /**
     * Every page loaded so far, in order. The adapter is handed this same list, so new pages
     * appear when rows are appended here and the adapter is notified.
     */
    private List<ProductQueryVo.ProductQuery.ProductDetail> mVelmerioDatas = new ArrayList<ProductQueryVo.ProductQuery.ProductDetail>();
    private VelmerioSearchAdapter mVelmerioAdapter;
    /**
     * Row count the server reports for the query. It is 0 before the first response, so the first
     * request always goes through.
     */
    private int mtotal = 0;

    private View mNoResult;

    /**
     * 没有更多数据时结束刷新并提示
     */
    Handler mHandler = new Handler(){

        // Only what 0 is handled, sent by getProductQueryHttpReq when all rows are already loaded.
        // Ending the refresh here stops the pull-up indicator, which would otherwise keep showing.
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                mPullToRefreshListView.onRefreshComplete();
                Toast.makeText(SearchResultAct.this, "无更多数据！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_search_result);
        super.onCreate(savedInstanceState);
        // On an expired login the method returns before any view or field is set up, so nothing
        // below runs and no query is sent.
        if(BaseApp.isLogout()){
            showShortToast("登录超时，请重新登录");
            BaseApp.logout(this);
            return;
        }
        mUser = BaseApp.getLoginUser();
        // 获得控件 -- id
        getViews();
        // 获得传递过来的值
        iniDatas(getIntent());
        //初始化控件上的内容
        iniViews();
        //设置控件的动作处理
        setListeners();
        //获取初始化数据
        getProductQueryHttpReq(RequestCode.HTTP_REQUESTCODE_MALL_PRODUCT_QUERY);
    }

    @Override
    public void getViews()
    {
        mImgScan = (ImageView) findViewById(R.id.img_scan);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mEtSearchKey = (EditText) findViewById(R.id.et_search_key);
        mImgSearch = (ImageView) findViewById(R.id.img_search);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.search_result_list);
        mBtnGoTop = (Button) findViewById(R.id.btn_gotop);
        // Pulling only from the end lets the list load more pages but never refresh by pulling
        // down, which matches the empty onPullDownToRefresh.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        setRefreshStyle(mPullToRefreshListView);
        mNoResult = findViewById(R.id.layout_search_result_no_data);
    }

    public void iniDatas(Intent intent) {
        if(intent == null){
            finish();
        }
        // Type defaults to 0 when absent, and 0 fails the check below.
        mType = intent.getIntExtra(SearchHistoryAct.INTENT_SEARCH_HISTORY_TYPE, 0);
        mSearchKey = intent.getStringExtra(SearchHistoryAct.INTENT_SEARCH_KEY);
        if(mType <= 0 ||
                TextUtils.isEmpty(mSearchKey.trim())){
            finish();
        }
        // Clearing here matters when onNewIntent reuses the activity, so a new search does not
        // append to the old rows. It also makes the next page computation start again at page 1.
        mVelmerioDatas.clear();
    }

    private void showDataView(){
        mPullToRefreshListView.setVisibility(View.VISIBLE);
        mNoResult.setVisibility(View.GONE);
    }

    /**
     * Hides the list only while nothing has been loaded, so a failed or empty later page keeps the
     * rows already shown.
     */
    private void showNoResultView(){
        if(mVelmerioDatas == null ||
                mVelmerioDatas.size() == 0){
            mPullToRefreshListView.setVisibility(View.GONE);
            mNoResult.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void iniViews() {
        //设置搜索关键字
        mEtSearchKey.setText(mSearchKey);

        //设置搜索框一直不可输入
        mEtSearchKey.setEnabled(false);

        // 创建适配器
        switch (mType){
            case 1:
                mVelmerioAdapter = new VelmerioSearchAdapter(this, mUser);
                break;
            default:
                break;
        }
        // 绑定适配器
        mPullToRefreshListView.setAdapter(mVelmerioAdapter);

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {}
            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                setRefreshStyle(mPullToRefreshListView);
                // Pull-up asks for the next page under code 1053, handled like 1013 (rows appended).
                getProductQueryHttpReq(RequestCode.HTTP_REQUESTCODE_MALL_PRODUCT_QUERY_MORE);
            }
        });

        /**
         * 界面内容设置为空下，先加载天狗画，初始化完成以后再让用户可见
         */
        mPullToRefreshListView.setVisibility(View.GONE);
        // Both views stay hidden until the first response picks either the data view or the
        // no-result view.
        mNoResult.setVisibility(View.GONE);
    }

    @Override
    protected void setActionBarLayout(int layoutId)
    {
        // The bar is set to show only a custom view and is then hidden entirely, so the search
        // header in the layout takes its place.
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar)
        {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            // 隐藏掉整个ActionBar
            actionBar.hide();
        }
    }

    @Override
    public void setListeners()
    {
        mImgScan.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        mImgSearch.setOnClickListener(this);
        mEtSearchKey.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    // Focus on the search field opens the history screen with the current type and
                    // key, so the search can be changed there.
                    Intent tgIntent = new Intent(SearchResultAct.this, SearchHistoryAct.class);
                    tgIntent.putExtra(SearchHistoryAct.INTENT_SEARCH_HISTORY_TYPE, mType);
                    tgIntent.putExtra(SearchHistoryAct.INTENT_SEARCH_KEY, mSearchKey);
                    startActivity(tgIntent);
                }
            }
        });
        mBtnGoTop.setOnClickListener(this);

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if(mVelmerioDatas != null
                        && mVelmerioDatas.size() > 0){
                    // The position is shifted by one before indexing, so tapping the row at
                    // position 1 opens element 0.
                    ProductQueryVo.ProductQuery.ProductDetail pdDetail = mVelmerioDatas.get(position - 1);
                    if (pdDetail != null){
                        // Builds the preview address from the "tgou" meta-data base plus the
                        // product id; for example, id 57 gives
                        // base/product/listing.html?id=57&air=1&first=true.
                        String url = CONFIG.getMetaDataString(SearchResultAct.this,"tgou");
                        url=url+"/product/listing.html?id=";
                        url=url+pdDetail.id;
                        url=url+"&air=1";
                        url=url+"&first=true";
                        WebviewAct.actionStart(SearchResultAct.this, "商品预览", url);
                    }
                }
            }
        });

        mPullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // The go-to-top button appears once the first visible row index is 4 or more and
                // hides again near the top.
                if(firstVisibleItem > 3){
                    mBtnGoTop.setVisibility(View.VISIBLE);
                }else{
                    mBtnGoTop.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 天狗画搜索请求服务器
     */
    public void getProductQueryHttpReq(int requestCode){
        // Requests only while the total is unknown or more rows remain. With total 45 and 40 rows
        // loaded it asks again; with total 40 and 40 loaded it falls through to the handler
        // message.
        if(mtotal == 0 || mtotal > mVelmerioDatas.size()){
            // The page number is 1-based and derived from the rows held: 0 rows gives page 1, 20
            // gives page 2, and 35 gives ceil(1.75) + 1 = 3. The divisor must stay equal to the
            // rows value sent below.
            int page = (int)Math.ceil((double)mVelmerioDatas.size()/20) + 1;
            ProductQueryHttpReq tgq = new ProductQueryHttpReq(SearchResultAct.this, requestCode);
            BaseParams params = new BaseParams(mUser);
            // The query is limited to the logged-in user's single store and single counter.
            Set<Integer> storeIdSet = new HashSet<Integer>();
            storeIdSet.add(mUser.getStoreId());
            Set<Integer> counterIdSet = new HashSet<Integer>();
            counterIdSet.add(mUser.getCounterId());
            // Six product states are sent, so results include items in each listed state, not only
            // those on shelf.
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
            params.put("queryValue", mSearchKey);
            params.put("rows", 20);
            params.put("page", page);


            HandleManager.getInstance().addHandle(tgq.post(this, params), this, true);
            // The loading indicator is dismissed again in onHttpSuccess or onHttpFailure.
            showLoading(this);
            return;
        }
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.img_scan:
                finish();
                break;
            case R.id.btn_gotop:
                // Scrolls the inner ListView, returned by getRefreshableView, back to its first
                // row.
                mPullToRefreshListView.getRefreshableView().setSelection(0);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent reuses this instance: data is read again and the list cleared, views and
        // listeners are set again, and page 1 of the new search is requested.
        iniDatas(intent);
        iniViews();
        setListeners();
        //获取初始化数据
        getProductQueryHttpReq(RequestCode.HTTP_REQUESTCODE_MALL_PRODUCT_QUERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(Activity.RESULT_OK == resultCode){
            String mallActivityProductId = "";
            String tgouPrice = "";
            switch (requestCode){
                case 8194:
                    // Image and price change: the image URL is looked up through UploadImageDao,
                    // and when a record exists the row takes its stored URL and the new price.
                    mallActivityProductId = data.getStringExtra("mallActivityProductId");
                    String imageUrl = data.getStringExtra("imgUrl");
                    tgouPrice = data.getStringExtra("tgouPrice");
                    for(ProductQueryVo.ProductQuery.ProductDetail velmerio:mVelmerioDatas){
                        if(velmerio.id==Integer.valueOf(mallActivityProductId)){
                            UploadImageModel uploadImageModel = UploadImageDao.get(this,imageUrl);
                            if(uploadImageModel!=null){
                                velmerio.imageUrl=uploadImageModel.getUrl();
                                velmerio.price = new BigDecimal(tgouPrice);
                            }
                        }
                    }
                    mVelmerioAdapter.notifyDataSetChanged();
                    // 继续执行价格更新
                case 8197:
                    // Reached directly for a price-only change and also after 8194, which has no
                    // break. So the price is set on every row whose id matches, even when no
                    // upload record was found.
                    mallActivityProductId = data.getStringExtra("mallActivityProductId");
                    tgouPrice = data.getStringExtra("tgouPrice");
                    for(ProductQueryVo.ProductQuery.ProductDetail velmerio:mVelmerioDatas){
                        if(velmerio.id==Integer.valueOf(mallActivityProductId)){
                            velmerio.price = new BigDecimal(tgouPrice);
                        }
                    }
                    mVelmerioAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    // An index of -1 means no row position was returned, and nothing is updated.
                    int index = data.getIntExtra("index", -1);
                    if(index != -1){
                        String state = data.getStringExtra("state");
                        String toState = data.getStringExtra("toState");
                        String imageUrlN = data.getStringExtra("imgUrl");
                        BigDecimal price = (BigDecimal)data.getSerializableExtra("productPrice");
                        mVelmerioAdapter.setImageUrlChanged(imageUrlN,index);
                        mVelmerioAdapter.setPriceChanged(price, index);
                        // A draft saved as a draft keeps its state, so the state-change notify is
                        // skipped; image and price were already updated above.
                        if(state.equals("draft") && toState.equals("draft")){
                            return;
                        }
                        mVelmerioAdapter.setOptNotifyDataSetChanged(toState, index);
                    }
                    break;
                case 10:
                    int favoritePosition = data.getIntExtra("index", -1);
                    // Only when every SKU went off shelf is the row at the given index marked
                    // offshelf.
                    if(data.getBooleanExtra("all_sku_offshelf", false) && favoritePosition != -1){
                        mVelmerioAdapter.setOptNotifyDataSetChanged("offshelf", favoritePosition);
                    }
                    break;
            }
        }
    }

    @Override
    public void onHttpSuccess(int requestCode, int statusCode, Object response) {
        dismissLoading();
        switch (requestCode){
            // Both codes are handled the same way: the reported total is stored and any rows are
            // appended to those already loaded.
            case RequestCode.HTTP_REQUESTCODE_MALL_PRODUCT_QUERY_MORE:
            case RequestCode.HTTP_REQUESTCODE_MALL_PRODUCT_QUERY:
                ProductQueryVo productQueryVo = (ProductQueryVo)response;
                if(productQueryVo.success==true && productQueryVo.data!=null){
                    ProductQueryVo.ProductQuery productQuery = productQueryVo.data;
                    mtotal = productQuery.total;
                    List<ProductQueryVo.ProductQuery.ProductDetail> ProductDetails = productQuery.rows;
                    // An empty page leaves the list visible if earlier pages exist, since
                    // showNoResultView checks the whole list.
                    if(ProductDetails == null || ProductDetails.size()<=0){
                        showNoResultView();
                    } else {
                        mVelmerioDatas.addAll(ProductDetails);
                        mVelmerioAdapter.setTiangous(mVelmerioDatas);
                        mVelmerioAdapter.notifyDataSetChanged();
                        showDataView();
                    }
                }else{
                    showNoResultView();
                    // Shows the server's message, or the generic network error text when that
                    // message is empty.
                    Toast.makeText(SearchResultAct.this,StringUtil.isEmpty(productQueryVo.message) ? getResources().getString(R.string.net_error_msg):productQueryVo.message,Toast.LENGTH_SHORT).show();
                }
                // Ends the pull-up indicator on every outcome, whether or not the response
                // succeeded.
                mPullToRefreshListView.onRefreshComplete();
                break;
        }
    }

    @Override
    public void onHttpFailure(int requestCode, int statusCode,
                              Throwable error) {
        dismissLoading();
        Toast.makeText(SearchResultAct.this, getResources().getString(R.string.net_error_msg),Toast.LENGTH_SHORT).show();
        switch (requestCode){
            case RequestCode.HTTP_REQUESTCODE_MALL_PRODUCT_QUERY_MORE:
            case RequestCode.HTTP_REQUESTCODE_MALL_PRODUCT_QUERY:
                // On failure the refresh is ended, and the no-result view appears only if no rows
                // were loaded before.
                mPullToRefreshListView.onRefreshComplete();
                showNoResultView();
                break;
        }
    }
}
