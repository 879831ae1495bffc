/*
 * Fetches product counts with a GET on "/mallActivityProduct/queryCount" under the "item" base
 * address. It reports a ProductStateCountVo, or a failure, under
 * HTTP_REQUESTCODE_MALL_PRODUCT_COUNT. Both outcome paths check for a registered listener first. A
 * body that does not decode is treated the same as a failed request, except that the error passed
 * along is null.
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
import com.velmerio.guider.vo.ProductStateCountVo;

import org.apache.http.Header;

public class ProductCountHttpReq extends BaseHttpRequest {
    
    private static final String REQUESTMETHOD = "/mallActivityProduct/queryCount";

    public ProductCountHttpReq(HttpResponseInterface httpResponseInterface) {
        super(httpResponseInterface);
    }

    /**
     * This two-argument get overloads the inherited one. The inner call has four arguments, so it
     * resolves to the base method rather than recursing.
     */
    public RequestHandle get(Context context, RequestParams params) {
        return get(context, CONFIG.getMetaDataString(context, "item") + REQUESTMETHOD, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Debug.trace(getClass().getName() + " onSuccess", new String(responseBody));
                        ProductStateCountVo vo = JsonUtils.getObject(new String(responseBody), ProductStateCountVo.class);
                        // A null ProductStateCountVo is sent to onHttpFailure with the received
                        // status code and a null error. Listeners must not assume the Throwable is
                        // set.
                        if (vo == null) {
                            if (mHttpResponseInterface != null) {
                                mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_MALL_PRODUCT_COUNT, statusCode, null);
                            }
                        } else if (mHttpResponseInterface != null) {
                            mHttpResponseInterface.onHttpSuccess(RequestCode.HTTP_REQUESTCODE_MALL_PRODUCT_COUNT, statusCode, vo);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // The message is traced only when non-empty, but the failure is forwarded
                        // in every case.
                        if (error != null && !StringUtil.isEmpty(error.getMessage())) {
                            Debug.trace(getClass().getName() + " onFailure", error.getMessage());
                        }
                        // Without a listener the count result is dropped after tracing.
                        if (mHttpResponseInterface != null) {
                            mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_MALL_PRODUCT_COUNT,statusCode, error);
                        }
                    }
                });
    }
     

}
