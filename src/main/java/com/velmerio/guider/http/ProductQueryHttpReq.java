/*
 * Posts a product query to "/mallActivityProduct/query" under the "item" base address and hands
 * the decoded ProductQueryVo to the listener. Unlike the fixed-code requests, each instance
 * carries a request code chosen by its creator. Every callback, whether success, decode failure or
 * transport failure, is tagged with that code. Several callers can therefore share one listener
 * and still tell their replies apart.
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
import com.velmerio.guider.vo.ProductQueryVo;

import org.apache.http.Header;

public class ProductQueryHttpReq extends BaseHttpRequest {

    private static final String REQUESTMETHOD = "/mallActivityProduct/query";

    /**
     * Starts at -1 but is always overwritten by the only constructor. The value is reported back
     * unchanged in each callback.
     */
    private int mRequestCode = -1;

    public ProductQueryHttpReq(HttpResponseInterface httpResponseInterface, int requestCode) {
        super(httpResponseInterface);
        mRequestCode = requestCode;
    }

    /**
     * The two-argument post overloads the inherited one. The four-argument call inside reaches the
     * base method, not this one.
     */
    public RequestHandle post(Context context, RequestParams params) {
        return post(context, CONFIG.getMetaDataString(context, "item") + REQUESTMETHOD, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Debug.trace(
                                getClass().getName() + " onSuccess",
                                new String(responseBody));
                        ProductQueryVo vo = JsonUtils.getObject(new String(responseBody), ProductQueryVo.class);
                        // An undecodable body becomes a failure under mRequestCode with a null
                        // Throwable.
                        if (vo == null) {
                            if (mHttpResponseInterface != null) {
                                mHttpResponseInterface.onHttpFailure(mRequestCode, statusCode, null);
                            }
                        } else if (mHttpResponseInterface != null) {
                            mHttpResponseInterface.onHttpSuccess(mRequestCode, statusCode, vo);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // The message is traced only when it is non-empty. The listener is still
                        // notified either way.
                        if (error != null && !StringUtil.isEmpty(error.getMessage())) {
                            Debug.trace(getClass().getName() + " onFailure", error.getMessage());
                        }
                        // The listener may be null, in which case the query result is discarded.
                        if (mHttpResponseInterface != null) {
                            mHttpResponseInterface.onHttpFailure(mRequestCode, statusCode, error);
                        }
                    }
                });
    }
}
