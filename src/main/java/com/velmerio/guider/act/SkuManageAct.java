/*
 * Lets the user review and edit the SKU stock of one counter product and save it back to the
 * server. onCreate checks the login, reads the product and its attributes from the launching
 * intent, builds the list adapter keyed by attribute names, and requests the SKU list. The reply
 * fills mStockList and stores a JSON snapshot that showWarning later compares against to detect
 * edits. New SKUs come back from AddSkuAct and are put at the top of the list. Saving posts the
 * adapter's SKUs; if the server reports bound activities, a dialog lets the user resend with
 * unbind set, and a successful save hands totals back to the caller before finishing.
 */
package com.velmerio.guider.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.velmerio.guider.R;
import com.velmerio.guider.adapter.SkuAdapter;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.db.CounterProductDao;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.http.BaseHttpRequest;
import com.velmerio.guider.http.BaseParams;
import com.velmerio.guider.http.QueryByCategoryCodeHttpReq;
import com.velmerio.guider.http.RequestCode;
import com.velmerio.guider.http.SaveOrUpdSkuStateHttpReq;
import com.velmerio.guider.http.SearchStockHttpReq;
import com.velmerio.guider.store.Attribute;
import com.velmerio.guider.store.CounterProduct;
import com.velmerio.guider.store.Sku;
import com.velmerio.guider.utils.DialogUtil;
import com.velmerio.guider.utils.MethodUtil;
import com.velmerio.guider.utils.StringUtil;
import com.velmerio.guider.vo.AttrQueryByCategoryCodeVo;
import com.velmerio.guider.vo.SaveOrUpdSkuStateVo;
import com.velmerio.guider.vo.SkuQueryByProductVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All requests pass this activity as their callback, so every reply arrives in onHttpSuccess or
 * onHttpFailure and is told apart by its request code.
 */
public class SkuManageAct extends BaseAct implements BaseHttpRequest.HttpResponseInterface {
    
    private TextView            mDefaultTv;
    private Button              mDefaultBtn;
    
    /**
     * Empty-state view; drawPage shows either it or mSkuLayout, never both.
     */
    private RelativeLayout      mDefaultLayout;
    
    private ListView            mLvStock;
    private SkuAdapter          mStockAdapter;
    
    private Button              mBtnSave;
    
    private LinearLayout        mSkuLayout;
    
    /**
     * The same list object is handed to SkuAdapter during setup and is only changed in place
     * afterwards (clear, addAll), never reassigned, so notifyData shows its current contents.
     */
    private List<Sku>           mStockList = new ArrayList<Sku>();
    
    /**
     * Request code for AddSkuAct, matched again in onActivityResult.
     */
    public static final int     ACT_REQUEST_ADD_SKU = 0;
    
    /**
     * Starts as the "attributes" extra and is replaced by a successful category query; each
     * attribute's name becomes an adapter key.
     */
    private List<Attribute>     mAttributes = new ArrayList<Attribute>();
    
    private CounterProduct      mCounterProduct;
    
    //记录原始的库存列表之后，用来对比修改后的数据
    private String              mOldStockListJson;
    
    /**
     * Source of the counter and store ids in every request; set only when the session is still
     * valid.
     */
    private User                mUser;
    
    /**
     * Caller's list position, read from the "index" extra only after a successful save; while it
     * is -1, setResultAndFinishAct finishes without setting a result.
     */
    private int                 mIndex      = -1;
    
    /**
     * False for the first save; set to true once the user agrees to unbind, after which it stays
     * true, so later saves also send unbind and skip the activity check.
     */
    private boolean             mUnbind     = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_stockmanager);
        
        // On an expired session the views and data are never set up, so every field stays at its
        // initial value.
        if (BaseApp.isLogout()) {
            showShortToast("登录超时，请重新登录");
            BaseApp.logout(this);
        } else {
            mUser = BaseApp.getLoginUser();
            // getViews must run before iniDatas, because iniDatas attaches the adapter to
            // mLvStock.
            getViews();
            iniDatas();
            iniViews();
            setListeners();
        }
    }
    
    @Override
    public void iniDatas() {
        // The caller must supply both the "counterProduct" and "attributes" extras.
        mCounterProduct = (CounterProduct) getIntent().getSerializableExtra("counterProduct");
        
        mAttributes = (List<Attribute>) getIntent().getSerializableExtra("attributes");
        mStockAdapter = new SkuAdapter(this, mLvStock, mStockList, getSkuKeysFromAttributes(mAttributes));
        mLvStock.setAdapter(mStockAdapter);
        
        // The list stays empty until this request's reply arrives.
        searchStockHttpReq();
        
    }
    
    @Override
    public void getViews() {
        mLvStock = (ListView) findViewById(R.id.list_sku);
        mBtnSave = (Button) findViewById(R.id.finishBtn);
        mDefaultLayout = (RelativeLayout) findViewById(R.id.layout_default);
        mDefaultTv = (TextView) findViewById(R.id.tv_default);
        mDefaultBtn = (Button) findViewById(R.id.btn_default);
        mSkuLayout = (LinearLayout) findViewById(R.id.layoutSku);
    }
    
    @Override
    public void iniViews() {
        
        setActionBarTitle("SKU管理");
        
        setActionBarRightTitle("增加SKU");
        setActionBarRightBtnVisibility(View.VISIBLE);
        
    }
    
    /**
     * 调取sku列表
     */
    public void searchStockHttpReq() {
        // The loading indicator shown here is dismissed by whichever of onHttpSuccess or
        // onHttpFailure runs.
        showLoading(this);
        SearchStockHttpReq searchStockHttpReq = new SearchStockHttpReq(this);
        BaseParams params = new BaseParams(mUser);
        params.put("activityProductId", String.valueOf(mCounterProduct.id));
        params.put("counterId", String.valueOf(mUser.getCounterId()));
        params.put("storeId", String.valueOf(mUser.getStoreId()));
        
        addRequestHandle(searchStockHttpReq.getStockList(this, params));
    }
    
    /**
     * 调取分类属性
     */
    public void queryByCategoryCodeHttpReq() {
        showLoading(this);
        QueryByCategoryCodeHttpReq httpReq = new QueryByCategoryCodeHttpReq(this);
        BaseParams params = new BaseParams(mUser);
        // Queries the attributes for the product's category code; a successful reply replaces
        // mAttributes and the adapter keys.
        params.add("code", mCounterProduct.product.categoryCode);
        
        addRequestHandle(httpReq.get(this, params));
    }
    
    /**
     * With zero SKUs, it hides the list and the default button and shows the empty message;
     * otherwise it shows the list with the save label and the default button.
     */
    private void drawPage() {
        if (mStockList == null || mStockList.size() == 0) {
            mSkuLayout.setVisibility(View.GONE);
            mDefaultLayout.setVisibility(View.VISIBLE);
            mDefaultTv.setText("主人，没有找到这个商品的SKU，立刻增加吧！");
            
            mDefaultBtn.setVisibility(View.GONE);
        } else {
            mDefaultLayout.setVisibility(View.GONE);
            mSkuLayout.setVisibility(View.VISIBLE);
            mBtnSave.setText("保存");
            
            mDefaultBtn.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void setListeners() {
        mBtnSave.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        
        // The right action button and img_add_sku both open AddSkuAct.
        switch (v.getId()) {
            case R.id.actionBarLeftBtn:
                showWarning();
            break;
            case R.id.actionBarRightBtn:
                actionIntentAddSku();
            break;
            case R.id.img_add_sku:
                actionIntentAddSku();
            break;
            // Packs the ids and the adapter's SKUs (converted to maps) into one JSON string sent
            // as productSkuStateJson, plus the current unbind flag.
            case R.id.finishBtn: {
                showLoading(this);
                SaveOrUpdSkuStateHttpReq httpReq = new SaveOrUpdSkuStateHttpReq(this);
                BaseParams baseparams = new BaseParams(mUser);
                
                Map<String, Object> mapParams = new HashMap<String, Object>();
                
                mapParams.put("activityProductId", mCounterProduct.id);
                mapParams.put("productId", mCounterProduct.fkProductId);
                // counterId is put into the JSON as a string, while the other ids keep their raw
                // types.
                mapParams.put("counterId", mUser.getCounterId() + "");
                mapParams.put("storeId", mUser.getStoreId());
                mapParams.put("qtyList", MethodUtil.listConvertMap(mStockAdapter.getSkus()));
                baseparams.add("productSkuStateJson", new JSONObject(mapParams).toJSONString());
                baseparams.put("unbind", Boolean.valueOf(mUnbind));
                addRequestHandle(httpReq.post(this, baseparams));
            }
            break;
            default:
            break;
        }
    }
    
    /**
     * Returns true when no SKU has state 1. For example, states [0, 2] give true and [0, 1] give
     * false; an empty list also gives true.
     */
    private boolean checkSkuState() {
        boolean result = true;
        for (Sku sku : mStockList) {
            if (sku.state == 1)
                result = false;
        }
        return result;
    }
    
    /**
     * 跳转到增加SKU页面
     */
    public void actionIntentAddSku() {
        // Passes the product id, the attributes, the barcodes already in use and the current SKUs
        // to AddSkuAct.
        Intent intent = new Intent(SkuManageAct.this, AddSkuAct.class);
        intent.putExtra("productId", mCounterProduct.fkProductId);
        intent.putExtra("attrs", (Serializable) mAttributes);
        intent.putExtra("barCodeStrs", (Serializable) StringUtil.getAllBarCode(mStockList));
        intent.putExtra("skus", (Serializable) mStockList);
        startActivityForResult(intent, ACT_REQUEST_ADD_SKU);
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from a cancelled AddSkuAct are ignored.
        if (resultCode == RESULT_OK) {
            
            switch (requestCode) {
                case ACT_REQUEST_ADD_SKU: {
                    @SuppressWarnings("unchecked")
                    List<Sku> skus = (List<Sku>) data.getSerializableExtra("result");
                    // New SKUs are inserted at index 0 so they show first; the snapshot is not
                    // updated, so showWarning treats them as unsaved.
                    mStockList.addAll(0, skus);
                    mStockAdapter.notifyData();
                    drawPage();
                }
                break;
                default:
                break;
            }
        }
    }
    
    @Override
    public void onHttpSuccess(int requestCode, int statusCode, Object obj) {
        // The loading indicator is dismissed for every reply, before the request code is checked.
        dismissLoading();
        switch (requestCode) {
        /*
         * 获取分类属性
         */
            case RequestCode.HTTP_REQUESTCODE_ATTR_QUERY_BY_CATEGORYCODE:
            /*
             * 接收数据
             */
                AttrQueryByCategoryCodeVo queryByCategoryCodeVo = (AttrQueryByCategoryCodeVo) obj;
                
                // A successful reply with null data leaves the attributes and the adapter keys
                // unchanged.
                if (queryByCategoryCodeVo != null && queryByCategoryCodeVo.success == true) {
                    if (queryByCategoryCodeVo.data != null) {
                        mAttributes = queryByCategoryCodeVo.data;
                        mStockAdapter.setSkuKeys(getSkuKeysFromAttributes(mAttributes));
                    }
                } else {
                    // Shows the server's message if it has one, otherwise the generic network
                    // error string.
                    showShortToast(queryByCategoryCodeVo == null || StringUtil.isEmpty(queryByCategoryCodeVo.message) ? getResources().getString(R.string.net_error_msg) : queryByCategoryCodeVo.message);
                }
            break;
            /*
             * sku获取列表
             */
            case RequestCode.HTTP_REQUESTCODE_SEARCHSTOCK:
                SkuQueryByProductVo skuQueryByProductVo = (SkuQueryByProductVo) obj;
                if (skuQueryByProductVo != null && skuQueryByProductVo.success == true) {
                    // Clearing and refilling, rather than assigning a new list, keeps the list
                    // object that the adapter holds.
                    mStockList.clear();
                    mStockList.addAll(skuQueryByProductVo.data);
                    
                    // This snapshot is the "unchanged" reference for showWarning; it is taken only
                    // from a successful load.
                    mOldStockListJson = JSONObject.toJSONString(mStockList);
                    // drawPage runs even for an empty result, so it can switch to the empty-state
                    // layout.
                    if (mStockList != null && mStockList.size() != 0)
                        mStockAdapter.notifyData();
                    drawPage();
                } else {
                    showShortToast(skuQueryByProductVo == null || StringUtil.isEmpty(skuQueryByProductVo.message) ? getResources().getString(R.string.net_error_msg) : skuQueryByProductVo.message);
                }
            break;
            
            case RequestCode.HTTP_REQUESTCODE_SAVE_OR_UPD_SKU_STATE:
                SaveOrUpdSkuStateVo vo = (SaveOrUpdSkuStateVo) obj;
                if (vo != null && vo.success == true) {
                    // On the first save, a non-empty activityProductList means the product is
                    // bound to activities: the confirmation dialog is shown and the screen stays
                    // open without a result.
                    if (!mUnbind) {
                        if (vo.data.activityProductList != null && vo.data.activityProductList.size() > 0){
                            showActivityWarning();
                            return;
                        }
                        // The index is read only now, so setResultAndFinishAct returns a result
                        // only after a successful save.
                        mIndex = getIntent().getIntExtra("index", -1);
                        showShortToast("保存成功！");
                        setResultAndFinishAct();
                    } else {
                        mIndex = getIntent().getIntExtra("index", -1);
                        showShortToast("保存成功！");
                        setResultAndFinishAct();
                    }
                } else {
                    // Falls back to the save-error string when there is no reply or no server
                    // message.
                    showShortToast(vo == null || StringUtil.isEmpty(vo.message) ? getResources().getString(R.string.save_error_msg) : vo.message);
                }
                break;
            
            default:
            break;
        }
        
    }
    
    @Override
    public void onHttpFailure(int requestCode, int statusCode, Throwable error) {
        // Every failure gets the same generic toast; nothing is retried and the list is unchanged.
        dismissLoading();
        showShortToast(getResources().getString(R.string.net_error_msg));
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here alone: showWarning either finishes or keeps the screen open behind
        // its dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showWarning();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void showWarning() {
        // Exits without asking when the list is empty or its current JSON equals the snapshot. For
        // example, 3 SKUs loaded and none edited serialise to the same string, so the screen just
        // finishes.
        if (mStockList == null || mStockList.size() == 0 || JSONObject.toJSONString(mStockList).equals(mOldStockListJson)) {
            finish();
        } else {
            // Otherwise it asks for confirmation. Cancel only closes the dialog; confirm calls
            // setResultAndFinishAct, which finishes without a result unless a save has already set
            // mIndex.
            AlertDialog dialog = DialogUtil.getAlertDialog(this, "SKU尚未保存，是否确定退出！");
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    setResultAndFinishAct();
                }
            });
            dialog.show();
            
        }
        
    }
    
    /**
     * On confirm, it resends the same payload as the save button but with unbind set to true.
     */
    private void showActivityWarning(){
        AlertDialog dialog = DialogUtil.getAlertDialog(this, "该商品已被绑定活动，下架后，同时将会从活动中解绑，是否继续");
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                SaveOrUpdSkuStateHttpReq httpReq = new SaveOrUpdSkuStateHttpReq(SkuManageAct.this);
                BaseParams baseparams = new BaseParams(mUser);
                
                Map<String, Object> mapParams = new HashMap<String, Object>();
                
                mapParams.put("activityProductId", mCounterProduct.id);
                mapParams.put("productId", mCounterProduct.fkProductId);
                mapParams.put("counterId", mUser.getCounterId() + "");
                mapParams.put("storeId", mUser.getStoreId());
                mapParams.put("qtyList", MethodUtil.listConvertMap(mStockAdapter.getSkus()));
                baseparams.add("productSkuStateJson", new JSONObject(mapParams).toJSONString());
            
                // The flag is set before the request goes out, so the reply takes the unbind
                // branch in onHttpSuccess and finishes directly.
                mUnbind = true;
                baseparams.put("unbind", Boolean.valueOf(mUnbind));
                addRequestHandle(httpReq.post(SkuManageAct.this, baseparams));
            }
        });
        dialog.show();
    }
    /**
     * 有列表位置时带回结果，然后关闭页面
     */
    private void setResultAndFinishAct() {
        if (mIndex != -1) {
            Intent intentResult = new Intent();
            intentResult.putExtra("index", mIndex);
            intentResult.putExtra("mallActivityProductId", mCounterProduct.id);
            // When no SKU has state 1, the product is marked offshelf, saved through
            // CounterProductDao and flagged with all_sku_offshelf for the caller.
            if (checkSkuState()) {
                intentResult.putExtra("all_sku_offshelf", true);
                mCounterProduct.state = "offshelf";
                CounterProductDao.update(this, mCounterProduct);
            }
            // The total is the sum of qty plus changedQty over every SKU. For example, SKUs (5,
            // -2) and (3, 4) give 3 + 7 = 10.
            int qty = 0;
            for (Sku sku : mStockList) {
                qty += (sku.qty + sku.changedQty);
            }
            intentResult.putExtra("qty", qty);
            intentResult.putExtra("skus", (Serializable) mStockList);
            setResult(RESULT_OK, intentResult);
        }
        // Finishes whether or not a result was set.
        finish();
    }
    
    /**
     * Keeps attribute order. For example, attributes named colour and size give ["colour",
     * "size"], and an empty list gives no keys.
     */
    private List<String> getSkuKeysFromAttributes(List<Attribute> attributes) {
        List<String> list = new ArrayList<String>();
        for (Attribute attribute : attributes) {
            list.add(attribute.name);
        }
        return list;
    }
}
