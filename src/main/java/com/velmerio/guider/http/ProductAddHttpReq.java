/*
 * Posts a new product to the path "/product/add" on the "item" base address and hands the decoded
 * ProductAddVo to the registered listener under HTTP_REQUESTCODE_PRODUCT_ADD. Success here means
 * only that the body decoded. Whatever status the ProductAddVo itself carries is left for the
 * listener to inspect. Decode failures and transport failures both reach onHttpFailure, the first
 * with a null error.
 */
package com.velmerio.guider.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.velmerio.guider.common.CONFIG;
import com.velmerio.guider.utils.Debug;
import com.velmerio.guider.utils.JsonUtils;
import com.velmerio.guider.utils.StringUtil;
import com.velmerio.guider.vo.ProductAddVo;

import org.apache.http.Header;

public class ProductAddHttpReq extends BaseHttpRequest {

    private static final String REQUESTMETHOD = "/product/add";

    public ProductAddHttpReq(HttpResponseInterface httpResponseInterface) {
        super(httpResponseInterface);
    }

    /**
     * Builds the full URL on every call, so the base address is read through CONFIG each time
     * rather than cached.
     */
    public RequestHandle add(Context context, RequestParams params) {
        return post(context, CONFIG.getMetaDataString(context, "item") + REQUESTMETHOD, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The whole body is turned into a String twice, once for the trace and
                        // once for decoding, using the platform default charset.
                        Debug.trace(getClass().getName() + " onSuccess", new String(
                                responseBody));
                        ProductAddVo vo = JsonUtils.getObject(new String(responseBody), ProductAddVo.class);
                        // A null ProductAddVo is turned into onHttpFailure with a null Throwable,
                        // which lets the listener tell a bad body from a network error.
                        if (vo == null) {
                            if (mHttpResponseInterface != null) {
                                mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_PRODUCT_ADD, statusCode, null);
                            }
                        } else if (mHttpResponseInterface != null) {
                            mHttpResponseInterface.onHttpSuccess(RequestCode.HTTP_REQUESTCODE_PRODUCT_ADD, statusCode, vo);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // The message is traced only when present. The listener below is still
                        // notified for a null error.
                        if (error != null && !StringUtil.isEmpty(error.getMessage())) {
                            Debug.trace(getClass().getName() + " onFailure", error.getMessage());
                        }
                        // A null listener silently discards the result.
                        if (mHttpResponseInterface != null) {
                            mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_PRODUCT_ADD,statusCode, error);
                        }
                    }
                });
    }

}
