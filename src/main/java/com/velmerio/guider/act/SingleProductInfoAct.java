/*
 * Collects a product's category, tag name and tag price and submits them to create a product; for
 * some brands it first tries to fill name and price by reading text from a hangtag photo. onCreate
 * either logs the user out or reads the intent extras, binds the views and starts recognition.
 * DiscernTask encodes the image with getImageStream and posts it with request off the main thread,
 * then forwards a successful JSON reply to the server, whose answer fills the fields in
 * onHttpSuccess. A 20-second timeout hides the loading view and cancels the task and pending
 * requests, and a finished recognition removes that timeout.
 */
package com.velmerio.guider.act;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.velmerio.guider.R;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.http.AddBrandLibraryHttpReq;
import com.velmerio.guider.http.BaseHttpRequest;
import com.velmerio.guider.http.BaseParams;
import com.velmerio.guider.http.ProductAddHttpReq;
import com.velmerio.guider.http.RequestCode;
import com.velmerio.guider.utils.DecimalDigitsInputFilter;
import com.velmerio.guider.utils.EditFilterWatcher;
import com.velmerio.guider.utils.EmojiUtil;
import com.velmerio.guider.utils.HandleManager;
import com.velmerio.guider.utils.MethodUtil;
import com.velmerio.guider.utils.StringUtil;
import com.velmerio.guider.vo.BrandLibraryVo;
import com.velmerio.guider.vo.ProductAddVo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单款信息
 */
public class SingleProductInfoAct extends BaseAct implements BaseHttpRequest.HttpResponseInterface {
    private static String HTTP_URL = "http://apis.baidu.com/idl_baidu/baiduocrpay/idlocrpaid";
    /**
     * The form body ends with "image=" so the URL-encoded Base64 from getImageStream can be
     * appended straight after it.
     */
    private static String HTTP_ARG = "fromdevice=android&clientip=10.10.10.0&detecttype=LocateRecognize&languagetype=CHN_ENG&imagetype=1&image=";

    private EditText mCategoryEdit,
    mNameEdit,
    mPriceEdit;
    private Button   mSaveBtn;

    private String mCategoryId,
    mCategoryHierarchy,
    mBarcode,
    mBrandId,
    mHangtagImageUrl;
    /**
     * Hangtag recognition runs only for these brand ids, compared as strings with the logged-in
     * user's brand id.
     */
    private String[] mBrandIds = {"16156",
    "16284",
    "1213",
    "1211",
    "16470",
    "17467",
    "22305"};
    /**
     * Set only when the session is valid; every later step reads it without a null check.
     */
    private User     mUser;
    /**
     * The task and the timeout handler are created together in discernHangTag and stay null for
     * other brands, so onDestroy checks only the task before using both.
     */
    private DiscernTask mDiscernTask;
    private Handler  mTimeoutHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_single_product_info);
        // On an expired session nothing else is set up, so the views and mUser stay null.
        if (BaseApp.isLogout()) {
            showShortToast("登录超时，请重新登录");
            BaseApp.logout(this);
        } else {
            mUser = BaseApp.getLoginUser();
            iniDatas();
            getViews();
            iniViews();
            setListeners();
            // Must follow iniDatas and the assignment of mUser, because recognition reads both the
            // image path and the user's brand.
            discernHangTag();
        }


    }

    /**
     * The loop keeps scanning after a match, but the flag only goes from false to true, so it ends
     * the same. For example, brand id 1213 becomes "1213" and matches the third entry.
     */
    private void discernHangTag() {
        boolean isContained = false;
        for (String id : mBrandIds) {
            if (id.equals(String.valueOf(mUser.getBrand().id))) {
                isContained = true;
            }
        }
        if (isContained) {
            mDiscernTask = new DiscernTask();
            showLoading(this);
            mDiscernTask.execute();
            // If recognition finishes first, onPostExecute removes this callback; otherwise
            // checkTimeout runs after 20000 ms on the main thread.
            mTimeoutHandler = new Handler();
            mTimeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkTimeout();
                }
            }, 20000);
        }
    }

    /**
     * cancel(true) interrupts the background thread, so onPostExecute is not called for that task.
     * cancelAll also stops request handles already registered, such as a brand library lookup in
     * flight.
     */
    private void checkTimeout() {
        dismissLoading();
        if (mDiscernTask != null) {
            mDiscernTask.cancel(true);
        }
        HandleManager.getInstance().cancelAll();
    }
    /**
     * Runs on the background thread. It returns the image as unwrapped Base64, then URL-encoded;
     * with no path it returns "", which sends an empty image. It first adds the file to the media
     * store and asks for a scan so the photo appears in the gallery.
     */
    public String getImageStream() {
        if (mHangtagImageUrl != null && !TextUtils.isEmpty(mHangtagImageUrl)) {

            // save the img to gallery
            ContentValues values = new ContentValues(2);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DATA, mHangtagImageUrl);
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(
                    "file://" + mHangtagImageUrl)));

            Bitmap oldBitmap = BitmapFactory.decodeFile(mHangtagImageUrl);
            byte[] resultBytes = MethodUtil.bitmapToBytes(oldBitmap);

            String imgStr = Base64.encodeToString(resultBytes, Base64.NO_WRAP);
            try {
                // URL encoding turns the Base64 characters '+', '/' and '=' into percent escapes,
                // so the form body keeps the image as one value.
                String newStr = URLEncoder.encode(imgStr, "utf-8");
                newStr = newStr.replace(" ", "");
                return newStr;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
    /**
     * A blocking POST of the form body. It returns the response with "\r\n" after each line, or
     * null for any status other than 200 or on an IOException.
     */
    public String request(String httpUrl, String httpArg) {
        BufferedReader reader = null;
        String result = null;
        StringBuffer sbf = new StringBuffer();

        try {
            URL url = new URL(httpUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            connection.setRequestProperty("apikey", "YOUR_API_KEY");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.connect();
            OutputStream os = connection.getOutputStream();
            os.write(httpArg.getBytes("UTF-8"));
            os.flush();
            if (connection.getResponseCode() == 200) {
                InputStream is = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String strRead = null;
                while ((strRead = reader.readLine()) != null) {
                    sbf.append(strRead);
                    sbf.append("\r\n");
                }
                os.close();
                reader.close();
                result = sbf.toString();
                return result;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The recognition and its timeout end with the screen.
        if (mDiscernTask != null) {
            mDiscernTask.cancel(true);
            // Clearing all callbacks also stops a pending checkTimeout from acting on a destroyed
            // screen.
            mTimeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void iniDatas() {
        Intent intent = getIntent();
        mBrandId = intent.getStringExtra("brandId");
        mBarcode = intent.getStringExtra("barcode");
        mHangtagImageUrl = intent.getStringExtra("imgUrl");
    }

    @Override
    public void getViews() {
        mCategoryEdit = (EditText) findViewById(R.id.edit_category);
        mNameEdit = (EditText) findViewById(R.id.edit_name);
        mPriceEdit = (EditText) findViewById(R.id.edit_price);
        mSaveBtn = (Button) findViewById(R.id.saveBtn);
    }

    @Override
    public void iniViews() {
        setActionBarTitle("单款信息");
    }

    @Override
    public void setListeners() {
        mCategoryEdit.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
        // The filter limits what can be typed under the PRICE_VERIFY rule, and the watcher is
        // attached to the same field.
        mPriceEdit.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(DecimalDigitsInputFilter.PRICE_VERIFY)});
        mPriceEdit.addTextChangedListener(new EditFilterWatcher(mPriceEdit));
    }

    /**
     * Shows a toast only for the first rule that fails and returns true only when all rules pass.
     * The price must be strictly positive: "0.00" compares as 0 and is rejected, while "12.5"
     * compares as 1 and passes.
     */
    private boolean checkSingleProductInfo() {
        if (StringUtil.isEmpty(mCategoryEdit.getText().toString().trim())) {
            showShortToast("分类不能为空哦！请重新输入");
        } else if (TextUtils.isEmpty(mNameEdit.getText().toString().trim())) {
            showShortToast("吊牌名不能为空哦！请重新输入");
        } else if (TextUtils.isEmpty(mPriceEdit.getText().toString().trim())) {
            showShortToast("吊牌价不能为空哦！请重新输入");
        } else if (mNameEdit.getText().toString().trim().length() > 60) {
            showShortToast("您输入的吊牌名超过60字哦！请重新输入");
        } else if (new BigDecimal(mPriceEdit.getText().toString()).compareTo(new BigDecimal(0)) != 1) {
            showShortToast("您输入的吊牌价需要大于0！请重新输入");
        } else if (EmojiUtil.containsEmoji(mNameEdit.getText().toString().trim())) {
            showShortToast("请不要输入特殊表情哦！");
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionBarLeftBtn: //返回键
                finish();
                break;
            case R.id.edit_category:
                Intent intent = new Intent(this, CategoryAct.class);
                // The pick comes back through onActivityResult, which ignores this request code.
                startActivityForResult(intent, 0);
                break;
            case R.id.saveBtn:
                if (checkSingleProductInfo()) {
                    // The category text alone is not enough: saving needs the id that only a
                    // RESULT_OK pick from CategoryAct sets.
                    if (!TextUtils.isEmpty(mCategoryId)) {
                        showLoading(this);
                        String name = mNameEdit.getText().toString().trim();
                        String price = mPriceEdit.getText().toString();
                        ProductAddHttpReq req = new ProductAddHttpReq(this);
                        BaseParams params = new BaseParams(mUser);
                        params.add("categoryId", mCategoryId);
                        params.add("name", name);
                        // The price goes in as a BigDecimal through put, while the other fields go
                        // in as strings through add.
                        params.put("price", new BigDecimal(price));
                        params.add("barcode", mBarcode);
                        params.add("brandId", mBrandId);
                        // Registering the handle lets the request be cancelled later.
                        addRequestHandle(req.add(this, params));
                    } else {
                        showShortToast("未选择品牌！");
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, so any child that returns RESULT_OK with data is
        // treated as a category pick.
        switch (resultCode) { // 返回码
            case RESULT_OK:
                if (data != null) {
                    mCategoryId = data.getStringExtra("categoryId");
                    mCategoryHierarchy = data.getStringExtra("categoryHierarchy");
                    if (!TextUtils.isEmpty(mCategoryId)) {
                        mCategoryEdit.setText(mCategoryHierarchy);
                    }
                    String categoryName = data.getStringExtra("categoryName");
                    // The category name fills the name field only while it is blank, so a typed or
                    // recognized name is kept.
                    if (TextUtils.isEmpty(mNameEdit.getText().toString().trim())) {
                        mNameEdit.setText(categoryName);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onHttpSuccess(int requestCode, int statusCode, Object obj) {
        dismissLoading();
        switch (requestCode) {
            case RequestCode.HTTP_REQUESTCODE_PRODUCT_ADD:
                ProductAddVo productAddVo = (ProductAddVo) obj;
                // On success the caller gets the result flag and the category hierarchy. Otherwise
                // the server message is shown, or the generic network error when the reply or its
                // message is missing.
                if (productAddVo != null && productAddVo.success) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("result", productAddVo.success);
                    bundle.putString("categoryHierarchy", mCategoryHierarchy);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showShortToast(productAddVo == null || StringUtil.isEmpty(productAddVo.message)
                            ? getResources().getString(R.string.net_error_msg)
                            : productAddVo.message);
                }
                break;
            case RequestCode.HTTP_REQUESTCODE_ADD_BRAND_LIBRARY: // brand library lookup
                BrandLibraryVo vo = (BrandLibraryVo) obj;
                // Price is filled only when present, but the name is replaced with productName
                // whenever data exists, even over text already typed.
                if (vo != null && vo.success && vo.data != null) {
                    BigDecimal price = vo.data.price;
                    if (price != null) {
                        mPriceEdit.setText(String.valueOf(price));
                    }
                    mNameEdit.setText(vo.data.productName);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onHttpFailure(int requestCode, int statusCode, Throwable error) {
        dismissLoading();
        // Every request failure, whether add or lookup, gets the same generic message.
        showShortToast(getResources().getString(R.string.net_error_msg));
    }

    /**
     * The network call runs on a background thread; the result arrives on the main thread in
     * onPostExecute.
     */
    class DiscernTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... args) {

            // A task cancelled before it starts skips the network call.
            if (isCancelled()) {
                return null;
            }

            String result = "";
            try {
                // Any exception leaves "" and request may return null; isEmpty in onPostExecute
                // treats both as a failed extraction.
                result = request(HTTP_URL, HTTP_ARG + getImageStream());
            } catch (Exception e) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            // No UI work runs after logout or cancellation.
            if (BaseApp.isLogout() || isCancelled()) {
                return;
            }

            // The recognition has ended: its timeout must not hide or cancel what the user does next.
            mTimeoutHandler.removeCallbacksAndMessages(null);
            dismissLoading();
            try {
                if (!TextUtils.isEmpty(resultStr)) {
                    JSONObject object = new JSONObject(resultStr);
                    // The reply counts as recognized only when errNum is 0 and errMsg is
                    // "success"; the whole JSON is then sent on with the user's brand id.
                    if (object.getInt("errNum") == 0 && object.getString("errMsg")
                            .equals("success")) {
                        // Each UI action checks isFinishing, because the reply can arrive after
                        // the user has left the screen.
                        if (!isFinishing()) {
                            AddBrandLibraryHttpReq request = new AddBrandLibraryHttpReq(
                                    SingleProductInfoAct.this);
                            RequestParams params = new RequestParams();
                            params.put("brandLibraryStr", object.toString());
                            params.put("brandId", mUser.getBrand().id);
                            addRequestHandle(request.add(SingleProductInfoAct.this, params));
                        }
                    } else {
                        if (!isFinishing()) {
                            showLongToast("提取吊牌信息失败");
                        }
                    }
                } else {
                    if (!isFinishing()) {
                        showLongToast("提取吊牌信息失败");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
