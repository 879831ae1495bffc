/*
 * Runs a staged screen for putting a counter product online. The user sets a brand and a barcode
 * or style number, and the barcode query fills a product list. Checking a product queries its SKUs
 * and then its category's attributes. The finish button posts SKU quantities and then updates the
 * quick mall product. Every response arrives in onHttpSuccess, switched on request code, and some
 * handlers start the next request, so SKU query then category query, and save quantities then
 * product update, run in that order. mStuep records the stage and decides when editing earlier
 * inputs first asks for a reset, while getCheckProduct supplies the ids, price and category that
 * later requests send.
 */
package com.velmerio.guider.act;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.path.android.jobqueue.JobManager;
import com.tgou.codescan.MipcaActivityCapture;
import com.velmerio.guider.R;
import com.velmerio.guider.adapter.SingleProductAdapter;
import com.velmerio.guider.adapter.SkuAdapter;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.common.Preference;
import com.velmerio.guider.db.CounterProductDao;
import com.velmerio.guider.db.UploadImageDao;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.http.BaseHttpRequest;
import com.velmerio.guider.http.BaseParams;
import com.velmerio.guider.http.QueryByBarcodeHttpReq;
import com.velmerio.guider.http.QueryByCategoryCodeHttpReq;
import com.velmerio.guider.http.QueryByProductHttpReq;
import com.velmerio.guider.http.RequestCode;
import com.velmerio.guider.http.SaveOrUpdSkuQtyHttpReq;
import com.velmerio.guider.http.UpdQuickMallProductHttpReq;
import com.velmerio.guider.job.UploadImageJob;
import com.velmerio.guider.store.Attribute;
import com.velmerio.guider.store.Brand;
import com.velmerio.guider.store.CounterProduct;
import com.velmerio.guider.store.Product;
import com.velmerio.guider.store.Sku;
import com.velmerio.guider.utils.DialogUtil;
import com.velmerio.guider.utils.ImageUrlUtils;
import com.velmerio.guider.utils.MethodUtil;
import com.velmerio.guider.utils.NetUtil;
import com.velmerio.guider.utils.SizeUtil;
import com.velmerio.guider.utils.StringUtil;
import com.velmerio.guider.vo.AttrQueryByCategoryCodeVo;
import com.velmerio.guider.vo.BaseVo;
import com.velmerio.guider.vo.ProductQueryByBarcodeVo;
import com.velmerio.guider.vo.SaveOrUpdSkuQty;
import com.velmerio.guider.vo.SkuQueryByProductVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 总结上下架商品流程：
 * <p>
 * 1.扫条形码
 * 2.QueryByBarcode  (拿到products列表)
 * 3.SaveOrUpdSkuQty (拼接productSkuQtyJson 调用SaveOrUpdSkuQty, 返回MallActivityProductId)
 * 4.UpdQuickMallProduct
 */
public class UploadCounterProductAct extends BaseAct implements BaseHttpRequest.HttpResponseInterface {
    /**
     * Logged-in user; supplies brand, store and counter ids and is handed to each BaseParams. When
     * the session has expired onCreate leaves it unset and runs none of the setup methods.
     */
    private User mUser;
    private EditText mBrandEdit, mStyleEdit;
    private ImageView mScanImg, mAddImg, mEditImg;
    private Button mNextBtn, mFinishBtn;
    private ListView mListView;
    private SingleProductAdapter mAdapter;
    /**
     * Products returned by the barcode query, passed to SingleProductAdapter; getCheckProduct
     * scans it for the entry whose check flag is set.
     */
    private List<Product> mProducts = new ArrayList<Product>();
    private Brand mBrand;

    /**
     * Product whose SKUs are queried: set to the first barcode result, then replaced by the
     * product the user clicks.
     */
    private int mProductId;
    private LinearLayout mLayoutProduct, mLayoutSku;
    private List<Attribute> mAttributes = new ArrayList<>();
    /**
     * SKUs backing SkuAdapter: the SKU query appends server SKUs, the AddSkuAct result inserts new
     * ones at the front, and both reset methods clear it.
     */
    private List<Sku> mSkus = new ArrayList<>();
    /**
     * Column keys: first taken from the first SKU's attribute map, then replaced by the category's
     * attribute names; each new list is pushed through setSkuKeys.
     */
    private List<String> skuKeys = new ArrayList<>();

    private ListView mSkuList;
    private ImageView mAddSkuImg;
    private SkuAdapter mSkuAdapter;
    private RelativeLayout mSkuHeaderLayout;
    /**
     * Stage marker: 0 before a barcode query succeeds, 1 once the product list is shown and brand
     * and barcode inputs are locked, 2 after the attribute query succeeds. Scan, brand and style
     * clicks prompt at values above 0, the add icon above 1.
     */
    private int mStuep = 0;
    /**
     * Local image path from the launching intent; when null or empty, the media store and upload
     * steps after success are skipped.
     */
    private String mLocalImageURL;
    /**
     * Remote image name generated in UpdQuickMallProduct; the success handler reuses it for the
     * upload job, both DAO records and the success screen.
     */
    private String mFtpImageUrl;
    /**
     * Id returned by the quantity save, kept so the later success handler can store it and pass it
     * on.
     */
    private int mMallActivityProductId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_upload_counter);
        // On an expired session the user is logged out and nothing else is initialised.
        if (BaseApp.isLogout()) {
            showShortToast("登录超时，请重新登录");
            BaseApp.logout(this);
        } else {
            mUser = BaseApp.getLoginUser();
            // Order matters: iniDatas reads mUser, and getViews must fill the view fields before
            // iniViews and setListeners use them.
            iniDatas();
            getViews();
            iniViews();
            setListeners();
        }
    }

    @Override
    public void iniDatas() {
        mBrand = mUser.getBrand();
        mLocalImageURL = getIntent().getStringExtra("imgUrl");
    }

    @Override
    public void getViews() {
        mBrandEdit = (EditText) findViewById(R.id.edit_brand);
        mStyleEdit = (EditText) findViewById(R.id.edit_style);
        mScanImg = (ImageView) findViewById(R.id.img_scan);
        mAddImg = (ImageView) findViewById(R.id.img_add);
        mEditImg = (ImageView) findViewById(R.id.img_edit);

        mNextBtn = (Button) findViewById(R.id.nextBtn1);
        mFinishBtn = (Button) findViewById(R.id.finishBtn);
        //选择商品列表
        mListView = (ListView) findViewById(R.id.productList);
        mLayoutProduct = (LinearLayout) findViewById(R.id.layoutProduct);
        mLayoutSku = (LinearLayout) findViewById(R.id.layoutSku);
        mAddSkuImg = (ImageView) findViewById(R.id.img_add_sku);

        mSkuHeaderLayout = (RelativeLayout) findViewById(R.id.layout_sku_header);
        mSkuList = (ListView) findViewById(R.id.list_sku);
        PullToRefreshScrollView mPssv = (PullToRefreshScrollView) findViewById(R.id.ptrsv);
        // Pull-to-refresh is disabled, so the view acts as a plain scroll container.
        mPssv.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void iniViews() {
        setActionBarTitle("上传专柜商品");
        if (mBrand != null) {
            mBrandEdit.setText(mBrand.name);
        }
        //规格Title头默认显示
        mSkuHeaderLayout.setVisibility(View.VISIBLE);

        //初始化 选择商品列表
        mAdapter = new SingleProductAdapter(this, mProducts, mListView);
        mListView.setAdapter(mAdapter);

        //初始化规格列表
        mSkuAdapter = new SkuAdapter(this, mSkuList, mSkus, skuKeys);
        mSkuList.setAdapter(mSkuAdapter);

        // A barcode left in Preference by another screen is consumed once: read, then overwritten
        // with an empty string so a later visit does not pick it up again.
        String barcode = Preference.getString("barcode");
        Preference.putString("barcode", "");
        mStyleEdit.setText(barcode);
    }

    @Override
    public void setListeners() {
        // The activity is the click listener, so all these clicks land in the onClick switch.
        mBrandEdit.setOnClickListener(this);
        mStyleEdit.setOnClickListener(this);
        mScanImg.setOnClickListener(this);
        mAddImg.setOnClickListener(this);
        mEditImg.setOnClickListener(this);
        mAddSkuImg.setOnClickListener(this);

        mNextBtn.setOnClickListener(this);
        mFinishBtn.setOnClickListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item clicks need the network because checking a product sends the SKU query.
                if (NetUtil.canNetworkUseful(UploadCounterProductAct.this)) {
                    if (mAdapter.isExpandable()) {
                        SingleProductAdapter.ViewHolder holder = (SingleProductAdapter.ViewHolder) view.getTag();
                        Product product = (Product) mListView.getItemAtPosition(position);
                        // Set before the query so QueryByProductSku sends the clicked product's
                        // id.
                        mProductId = product.id;

                        if (holder.checkBox != null) {
                            holder.checkBox.toggle();
                            // Records the toggled checked state for this position in the adapter.
                            mAdapter.check(position, holder.checkBox.isChecked());
                            if (holder.checkBox.isChecked()) {
                                // Checking starts the SKU query, whose success runs the category
                                // query that finally shows the SKU section; unchecking hides that
                                // section and shows the next button again.
                                QueryByProductSku();
                            } else {
                                //这边如果取消选中 规格列表隐藏，下一步显示
                                mNextBtn.setVisibility(View.VISIBLE);
                                mLayoutSku.setVisibility(View.GONE);
                            }
                        }

                        if (mAdapter.isExpandable()) {
                            mAdapter.listExpandable();
                        }
                    }
                } else {
                    showShortToast("请检查网络是否正常!");
                }
            }
        });
    }

    /**
     * Returns the first product whose check flag is set; with none checked it returns a fresh
     * Product, so callers get a non-null object carrying Product's default field values.
     */
    public Product getCheckProduct() {
        Product product = null;
        for (Product p : mProducts) {
            if (p.check) {
                product = p;
                return p;
            }
        }
        if (product == null) {
            product = new Product();
        }
        return product;
    }

    /**
     * Passes when StringUtil.isEmpty rejects the brand text and trimmed style text and
     * MethodUtil.checkLength accepts the style at 30 characters. A failed length check shows its
     * own toast and returns false, so the callers' generic must-enter toast also appears.
     */
    private boolean checkBaseInfo() {
        boolean result = false;
        if (!StringUtil.isEmpty(mBrandEdit.getText().toString(), mStyleEdit.getText()
                .toString().trim())) {
            if (MethodUtil.checkLength(mStyleEdit.getText().toString().trim(), 30, true)) {
                showShortToast("货号超过30个字符哦！请重新输入");
            } else {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // Read and trimmed once per click; only the add and next cases use it.
        String barcode = mStyleEdit.getText().toString().trim();
        switch (v.getId()) {
            case R.id.actionBarLeftBtn:
                exitAlert();
                break;

            case R.id.img_scan://扫一扫
                // After a successful barcode query, scanning first asks to reset; confirming
                // returns to stage 0 and the user taps again to scan.
                if (mStuep > 0) {
                    stuepOneAlert();
                } else {
                    Intent in = new Intent(this, MipcaActivityCapture.class);
                    // Request code 0 is handled by onActivityResult case 0, which writes the scan
                    // result into the style field.
                    startActivityForResult(in, 0);
                }
                break;

            case R.id.img_add_sku://添加规格
                // AddSkuAct gets the product id, current attributes and current SKUs; its result
                // comes back as request code 3.
                Intent addsku = new Intent(this, AddSkuAct.class);
                addsku.putExtra("productId", mProductId);
                addsku.putExtra("attrs", (Serializable) mAttributes);
                addsku.putExtra("skus", (Serializable) mSkus);
                startActivityForResult(addsku, 3);
                break;

            case R.id.img_edit://编辑按钮
                // The edit icon offers a full reset at every stage.
                stuepOneAlert();
                break;

            case R.id.edit_brand: //选中品牌
                if (mStuep > 0) {
                    stuepOneAlert();
                } else {
                    Intent br = new Intent(this, BrandAct.class);
                    // Request code 1 returns the chosen Brand to onActivityResult.
                    startActivityForResult(br, 1);
                }
                break;

            case R.id.edit_style:
                // At stage 0 this click does nothing, leaving the field editable.
                if (mStuep > 0) {
                    stuepOneAlert();
                }
                break;

            case R.id.img_add:
                // At stage 2 adding a product asks to fall back to stage 1 first.
                if (mStuep > 1) {
                    stuepTwoAlert();
                } else {
                    if (checkBaseInfo()) {
                        Intent intent = new Intent(this, SingleProductInfoAct.class);
                        // The brand id comes from the user's brand or the one picked in BrandAct;
                        // request code 2 returns whether a product was added.
                        intent.putExtra("brandId", String.valueOf(mBrand.id));
                        intent.putExtra("barcode", barcode);
                        intent.putExtra("imgUrl", mLocalImageURL);
                        startActivityForResult(intent, 2);
                    } else {
                        showShortToast(getResources().getString(R.string.must_entered_msg));
                    }
                }
                break;

            case R.id.nextBtn1:
                if (checkBaseInfo()) {
                    // The trimmed text is written back so the field matches the barcode sent, with
                    // the cursor at the start.
                    mStyleEdit.setText(barcode);
                    //设置焦点在Start
                    mStyleEdit.setSelection(0);
                    QuearyByBarCode(barcode, String.valueOf(mBrand.id));
                } else {
                    showShortToast(getResources().getString(R.string.must_entered_msg));
                }
                break;

            case R.id.finishBtn://点击完成按钮
                // Submitting requires checkSkuState to pass.
                if (checkSkuState()) {
                    SaveOrUpdSkuQty();
                } else {
                    showShortToast("请至少上架一个SKU");
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled scan, is ignored.
        if (RESULT_OK == resultCode) {
            String barcode = "";
            switch (requestCode) {
                case 0://回调扫一扫
                    barcode = data.getStringExtra("result");
                    mStyleEdit.setText(barcode);
                    break;

                case 1://回调品牌
                    mBrand = (Brand) data.getSerializableExtra("result");
                    mBrandEdit.setText(mBrand.name);
                    break;

                case 2://回调添加商品后
                    // A true result means a product was added: go back to stage 1 and rerun the
                    // same barcode query so the new product appears in the list.
                    boolean isRest = data.getBooleanExtra("result", false);
                    if (isRest) {
                        barcode = mStyleEdit.getText().toString().trim();
                        resetStuepOneState();
                        QuearyByBarCode(barcode, String.valueOf(mBrand.id));
                    }
                    break;

                case 3://规格回调
                    // New SKUs go in front of existing ones: with [A, B] present and [C] returned,
                    // the list becomes [C, A, B].
                    List<Sku> skus = (List<Sku>) data.getSerializableExtra("result");
                    mSkus.addAll(0, skus);
                    mSkuAdapter.notifyData();
                    //设置ListView的高度
                    SizeUtil.setListViewHeightBasedOnChildren(mSkuList);
                    // Re-enables finish once SKUs exist, the counterpart of the attribute handler
                    // disabling it when a category has attributes but no SKUs.
                    if (mSkus != null && mSkus.size() > 0) {
                        mFinishBtn.setEnabled(true);
                    }
                    break;

                //专柜商品上传下一页回调
                case 4102:
                    // Request 4102 is the success screen; passing RESULT_OK on and closing lets
                    // this screen's caller see the upload completed.
                    setResult(RESULT_OK);
                    finish();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Final request, sent only after the quantity save succeeds: posts the returned id, store,
     * counter and the checked product's price, plus a remote image name from ImageUrlUtils. The
     * name is kept in mFtpImageUrl first so the success handler uses the same name it sent.
     */
    private void UpdQuickMallProduct(int mallActivityProductId) {
        UpdQuickMallProductHttpReq httpReq = new UpdQuickMallProductHttpReq(this);
        BaseParams baseParams = new BaseParams(mUser);
        baseParams.put("mallActivityProductId", mallActivityProductId);
        baseParams.put("storeId", mUser.getStoreId());
        baseParams.put("counterId", mUser.getCounterId());
        baseParams.put("price", getCheckProduct().price);
        mFtpImageUrl = ImageUrlUtils.gatherFileName("jpg", "product", "update");
        baseParams.put("imageUrl", mFtpImageUrl);

        addRequestHandle(httpReq.post(this, baseParams));
    }

    @Override
    public void onHttpSuccess(int requestCode, int statusCode, Object responseObject) {
        // The loading dialog is dismissed first, whatever the request code.
        dismissLoading();
        String message;
        switch (requestCode) {

            case RequestCode.HTTP_REQUESTCODE_PRODUCT_QUERY_BY_BARCODE:
                ProductQueryByBarcodeVo pqbbcVo = (ProductQueryByBarcodeVo) responseObject;
                if (pqbbcVo != null && pqbbcVo.success) {
                    // A successful query moves to stage 1 even when no products come back, locking
                    // brand and barcode inputs.
                    resetStuepOneState();
                    if (pqbbcVo.data != null && pqbbcVo.data.size() > 0) {
                        mProducts.clear();
                        mProducts.addAll(pqbbcVo.data);
                        // The adapter gets the list and a refresh, and the ListView height is
                        // recomputed from its rows.
                        mAdapter.setProducts(mProducts);
                        mAdapter.notifyDataSetChanged();

                        //设置ListView的高度
                        SizeUtil.setListViewHeightBasedOnChildren(mListView);
                        // Defaults the SKU query target to the first result until the user clicks
                        // another product.
                        mProductId = mProducts.get(0).id;
                    } else {
                        // An empty result clears the list and shows the server message, or a
                        // fallback asking the user to add the product.
                        message = pqbbcVo.message;
                        mProducts.clear();
                        mAdapter.notifyDataSetChanged();
                        //设置ListView的高度
                        SizeUtil.setListViewHeightBasedOnChildren(mListView);
                        if (!StringUtil.isEmpty(message)) {
                            showShortToast(message);
                        } else {
                            showShortToast("当前没有单款信息，请自行添加！");
                        }
                    }
                } else {
                    // On failure the list is cleared as well, so no products from an earlier
                    // barcode remain.
                    mProducts.clear();
                    mAdapter.notifyDataSetChanged();
                    //设置ListView的高度
                    SizeUtil.setListViewHeightBasedOnChildren(mListView);
                    message = pqbbcVo.message;
                    if (!StringUtil.isEmpty(message)) {
                        showShortToast(message);
                    } else {
                        showShortToast(getResources().getString(R.string.net_error_msg));
                    }
                }
                break;

            case RequestCode.HTTP_REQUESTCODE_SKU_QUERY_BY_PRODUCT:
                SkuQueryByProductVo skuVo = (SkuQueryByProductVo) responseObject;
                // SKUs are appended, and column keys are derived from the first SKU's attribute
                // map through the adapter.
                if (skuVo != null && skuVo.success) {
                    // With non-null data, even an empty list, the category query follows and later
                    // re-enables the add icon.
                    if (skuVo.data != null) {
                        if (skuVo.data.size() > 0) {
                            mSkus.addAll(skuVo.data);
                            if (mSkus != null && mSkus.size() > 0) {
                                Sku sku = mSkus.get(0);
                                Map<String, String> map = sku.skuAttrMap;
                                skuKeys = mSkuAdapter.getAttrs(map);
                                mSkuAdapter.setSkuKeys(skuKeys);
                            }
                        }
                        //查询商品所需规格
                        QueryByCategoryCodeHttpReq();
                    }
                } else {
                    // No category query follows, so the add icon disabled by the SKU query is
                    // enabled again here.
                    mAddImg.setEnabled(true);
                    message = skuVo.message;
                    if (!StringUtil.isEmpty(message)) {
                        showShortToast(message);
                    } else {
                        showShortToast(getResources().getString(R.string.net_error_msg));
                    }
                }
                break;

            case RequestCode.HTTP_REQUESTCODE_ATTR_QUERY_BY_CATEGORYCODE:
                AttrQueryByCategoryCodeVo attrVo = (AttrQueryByCategoryCodeVo) responseObject;
                // Attribute success moves to stage 2 and swaps the add icon for the edit drawable,
                // which stuepTwoAlert then guards.
                if (attrVo != null && attrVo.success) {
                    mAddImg.setBackgroundResource(R.drawable.edit_icon);
                    mStuep = 2;
                    if (attrVo != null && attrVo.data != null) {
                        mAttributes = attrVo.data;
                        // The attribute names replace the keys taken from the first SKU, in the
                        // order the server returned them.
                        skuKeys = getSkuKeysFromAttributes(mAttributes);
                        mSkuAdapter.setSkuKeys(skuKeys);
                        if (mAttributes.size() > 0) {
                            mAddSkuImg.setVisibility(View.VISIBLE);
                        } else {
                            mAddSkuImg.setVisibility(View.GONE);
                        }

                        // Finish is disabled only when the category has attributes but no SKU
                        // exists: 2 attributes with 0 SKUs disables it, while 0 attributes enables
                        // it and the submission falls back to notSkuConvertMap.
                        if (mAttributes.size() > 0 && mSkus.size() == 0) {
                            mFinishBtn.setEnabled(false);
                        } else {
                            mFinishBtn.setEnabled(true);
                        }
                        //刷新规格UI
                        notifySkuListViewUi();
                    }
                } else {
                    message = attrVo.message;
                    if (!StringUtil.isEmpty(message)) {
                        showShortToast(message);
                    } else {
                        showShortToast(getResources().getString(R.string.net_error_msg));
                    }
                }
                // Re-enabled on either outcome, ending the disable set by the SKU and category
                // queries.
                mAddImg.setEnabled(true);
                break;

            case RequestCode.HTTP_REQUESTCODE_SAVEORUPD_SKUQTY:
                SaveOrUpdSkuQty skuQtyVo = (SaveOrUpdSkuQty) responseObject;
                if (skuQtyVo != null && skuQtyVo.success) {
                    // The id is kept because the update handler needs it after this response is
                    // gone.
                    mMallActivityProductId = skuQtyVo.data;
                    UpdQuickMallProduct(skuQtyVo.data);
                } else {
                    message = skuQtyVo.message;
                    if (!StringUtil.isEmpty(message)) {
                        showShortToast(message);
                    } else {
                        showShortToast(getResources().getString(R.string.net_error_msg));
                    }
                }
                break;

            case RequestCode.HTTP_REQUESTCODE_UPDATE_QUICK_MALL_PRODUCT:
                BaseVo bvo = (BaseVo) responseObject;
                if (bvo != null && bvo.success) {
                    showShortToast("添加成功！");

                    // Image steps run only when a local image path was passed in.
                    if (mLocalImageURL != null && !TextUtils.isEmpty(mLocalImageURL)) {
                        // Records the local and remote names as a pair for the upload.
                        UploadImageDao.save(UploadCounterProductAct.this, mLocalImageURL, mFtpImageUrl);
                        // Save the name and description of a image in a content provider
                        ContentValues values = new ContentValues(2);
                        values.put("mime_type", "image/jpeg");
                        values.put(MediaStore.Images.Media.DATA, mLocalImageURL);
                        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                        // Broadcast the Media Scanner Intent to trigger it
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + mLocalImageURL)));

                        JobManager jobManager = BaseApp.getInstance().getJobManager();
                        // The upload runs as a background job on the app's JobManager, and start
                        // makes sure the queue is running.
                        jobManager.addJobInBackground(new UploadImageJob(mLocalImageURL, mFtpImageUrl));
                        jobManager.start();
                    }

                    //保存上传商品信息
                    CounterProduct counterProduct = new CounterProduct();
                    counterProduct.id = mMallActivityProductId;
                    counterProduct.productName = getCheckProduct().name;
                    counterProduct.soldPrice = getCheckProduct().price;
                    counterProduct.originalPrice = getCheckProduct().price;
                    counterProduct.state = "offline";

                    CounterProduct.Product product = new CounterProduct.Product();
                    product.name = getCheckProduct().name;
                    product.barcode = getCheckProduct().barcode;
                    product.categoryName = getCheckProduct().categoryName;
                    product.categoryCode = getCheckProduct().categoryCode;
                    product.brandName = getCheckProduct().brandName;

                    counterProduct.product = product;
                    counterProduct.imageUrl = mFtpImageUrl;
                    CounterProductDao.save(UploadCounterProductAct.this, counterProduct, mUser.getUsername());

                    Intent intent = new Intent(this, CounterProductUploadSuccessAct.class);
                    Bundle extras = new Bundle();
                    extras.putInt("mallActivityProductId", mMallActivityProductId);
                    extras.putSerializable("product", getCheckProduct());
                    extras.putString("imageUrl", mFtpImageUrl);
                    intent.putExtras(extras);
                    // Request code 4102 brings the success screen's OK back to onActivityResult,
                    // which closes this screen.
                    startActivityForResult(intent, 4102);
                } else {
                    // Rejected updates show the server message or the generic network error.
                    message = bvo.message;
                    if (!StringUtil.isEmpty(message)) {
                        showShortToast(message);
                    } else {
                        showShortToast(getResources().getString(R.string.net_error_msg));
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onHttpFailure(int requestCode, int statusCode, Throwable error) {
        // The add icon is re-enabled only for the two requests that disabled it.
        if (requestCode == RequestCode.HTTP_REQUESTCODE_SKU_QUERY_BY_PRODUCT
                || requestCode == RequestCode.HTTP_REQUESTCODE_ATTR_QUERY_BY_CATEGORYCODE) {
            mAddImg.setEnabled(true);
        }
        dismissLoading();
        showShortToast(getResources().getString(R.string.net_error_msg));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // KEYCODE_BACK 4
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitAlert();
            // Handled here alone, so the screen stays behind the dialog; its confirm button
            // calls finish itself.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Maps each attribute to its name, keeping list order.
     */
    private List<String> getSkuKeysFromAttributes(List<Attribute> ats) {
        List<String> list = new ArrayList<>();
        for (Attribute attr : ats) {
            list.add(attr.name);
        }
        return list;
    }

    /**
     * 返回键弹框
     */
    public void exitAlert() {
        // Shared by the action-bar back button and the hardware back key; the negative button only
        // dismisses, the positive one finishes the activity.
        AlertDialog alertDialog = DialogUtil.getAlertDialog(UploadCounterProductAct.this,
                "返回会导致已编辑的信息丢失，是否确定返回？");

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        UploadCounterProductAct.this.finish();
                    }
                });
        alertDialog.show();
    }

    /**
     * Confirming wipes everything back to stage 0 through resetStuepAllState.
     */
    public void stuepOneAlert() {
        AlertDialog alertDialog = DialogUtil.getAlertDialog(UploadCounterProductAct.this,
                "修改会导致关联丢失，是否确定修改？");
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        resetStuepAllState();
                    }
                });
        alertDialog.show();
    }

    /**
     * Confirming falls back to stage 1, keeping the product list but dropping the check and the
     * SKUs.
     */
    public void stuepTwoAlert() {
        AlertDialog alertDialog = DialogUtil.getAlertDialog(UploadCounterProductAct.this,
                "修改会导致关联丢失，是否确定修改？");
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        resetStuepOneState();
                    }
                });
        alertDialog.show();
    }

    /**
     * Stage 0: clears products and SKUs, hides the product, list and SKU sections, shows the next
     * button, and unlocks brand, style and scan inputs.
     */
    public void resetStuepAllState() {
        mProducts.clear();
        mAdapter.notifyDataSetChanged();
        mAdapter.setExpandable(true);

        mSkus.clear();
        mSkuAdapter.notifyDataSetChanged();

        mNextBtn.setVisibility(View.VISIBLE);
        mLayoutProduct.setVisibility(View.GONE);
        mLayoutSku.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mEditImg.setVisibility(View.GONE);
        mStuep = 0;

        mAddImg.setBackgroundResource(R.drawable.add_icon);//更换图标
        mAddSkuImg.setVisibility(View.VISIBLE);
        //1级 状态恢复可用
        mBrandEdit.setEnabled(true);

        mStyleEdit.setClickable(true);
        mStyleEdit.setFocusable(true);
        mStyleEdit.setEnabled(true);
        mStyleEdit.setFocusableInTouchMode(true);
        mScanImg.setClickable(true);
        mScanImg.setFocusable(true);
        mScanImg.setEnabled(true);

        mFinishBtn.setEnabled(true);
    }

    /**
     * Stage 1: keeps the product list but clears checks and SKUs, hides the SKU section and next
     * button, shows list and edit icon, and locks brand, style and scan inputs.
     */
    public void resetStuepOneState() {
        //清除选中状态checkbox 并收缩列表
        mAdapter.clearCheckState();
        mAdapter.notifyDataSetChanged();
        mAdapter.listExpandable();
        mAdapter.setExpandable(true);
        //清除规格

        mSkus.clear();
        mSkuAdapter.notifyDataSetChanged();
        mLayoutSku.setVisibility(View.GONE);
        mStuep = 1;
        mNextBtn.setVisibility(View.GONE);
        mAddImg.setBackgroundResource(R.drawable.add_icon);//更换图标
        //重置为可用
        mFinishBtn.setEnabled(true);

        mEditImg.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.VISIBLE);
        mLayoutProduct.setVisibility(View.VISIBLE);
        //1级 状态置灰
        mBrandEdit.setEnabled(false);
        mStyleEdit.setClickable(false);
        mStyleEdit.setFocusable(false);
        mStyleEdit.setEnabled(false);
        mStyleEdit.setFocusableInTouchMode(false);
        mScanImg.setClickable(false);
        mScanImg.setFocusable(false);
        mScanImg.setEnabled(false);
    }

    /**
     * Shows the SKU section and hides next; the SKU ListView height is recomputed from its rows
     * after the data refresh.
     */
    private void notifySkuListViewUi() {
        mNextBtn.setVisibility(View.GONE);
        mLayoutSku.setVisibility(View.VISIBLE);
        mSkuAdapter.notifyData();
        //设置ListView的高度
        SizeUtil.setListViewHeightBasedOnChildren(mSkuList);
        mSkuAdapter.notifyDataSetChanged();
    }

    /**
     * Barcode and brand id are sent as strings, and the response comes back as the barcode request
     * code.
     */
    private void QuearyByBarCode(String barcode, String brandId) {
        showLoading(this);
        QueryByBarcodeHttpReq httpReq = new QueryByBarcodeHttpReq(this);
        BaseParams baseParams = new BaseParams(mUser);
        baseParams.add("barcode", barcode);
        baseParams.add("brandId", brandId);

        addRequestHandle(httpReq.search(this, baseParams));
    }

    //查询规格key 获取规格
    private void QueryByCategoryCodeHttpReq() {
        // Kept disabled until the attribute response or a failure re-enables it.
        mAddImg.setEnabled(false);
        QueryByCategoryCodeHttpReq httpReq = new QueryByCategoryCodeHttpReq(this);
        BaseParams baseParams = new BaseParams(mUser);
        // The attributes follow the checked product's category.
        baseParams.add("code", getCheckProduct().categoryCode);
        addRequestHandle(httpReq.get(this, baseParams));
    }

    //获取规格QueryByProduct
    private void QueryByProductSku() {
        // Disabled for the whole SKU-then-category chain.
        mAddImg.setEnabled(false);
        showLoading(this);
        QueryByProductHttpReq httpReq = new QueryByProductHttpReq(this);
        BaseParams baseParams = new BaseParams(mUser);
        baseParams.add("productId", String.valueOf(mProductId));
        addRequestHandle(httpReq.search(this, baseParams));
    }

    /**
     * 检查至少有一个上架状态
     */
    private boolean checkSkuState() {
        // Passes when the converted SKU list is null or empty, letting a product without SKUs
        // submit. Otherwise at least one adapter SKU must have state 1: states [0, 1, 0] pass, [0,
        // 0] fail.
        boolean result = false;
        List<Object> qtyList = MethodUtil.listConvertMap(mSkuAdapter.getSkus());
        if (qtyList != null) {
            if (!qtyList.isEmpty()) {
                result = false;
                for (Sku sku : mSkuAdapter.getSkus()) {
                    if (sku.state == 1) {
                        result = true;
                    }
                }
            } else {
                result = true;
            }
        } else {
            result = true;
        }
        return result;
    }

    //点击完成按钮请求
    private void SaveOrUpdSkuQty() {
        // Builds one JSON payload: the checked product's id, counter id as a string, the store id,
        // and qtyList, which falls back to notSkuConvertMap when there are no SKUs.
        showLoading(this);
        SaveOrUpdSkuQtyHttpReq httpReq = new SaveOrUpdSkuQtyHttpReq(this);
        BaseParams baseParams = new BaseParams(mUser);
        //参数拼接JSON
        Map<String, Object> params = new HashMap<>();
        params.put("productId", getCheckProduct().id);
        params.put("counterId", String.valueOf(mUser.getCounterId()));
        params.put("storeId", mUser.getStoreId());
        List<Object> qtyList = MethodUtil.listConvertMap(mSkuAdapter.getSkus());
        if (qtyList == null || qtyList.isEmpty()) {
            qtyList = MethodUtil.notSkuConvertMap();
        }
        params.put("qtyList", qtyList);
        // fastjson serialises the map into the single productSkuQtyJson parameter, and the success
        // handler then runs UpdQuickMallProduct.
        baseParams.add("productSkuQtyJson", new JSONObject(params).toJSONString());
        addRequestHandle(httpReq.post(this, baseParams));
    }

}
