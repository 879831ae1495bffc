/*
 * Queries a counter's products from the path below, under the metadata entry named item, and
 * reports the parsed CounterProductVo to the listener. Unlike the fixed-code request classes,
 * every callback carries the action value the caller passed in. Several screens can therefore
 * share this class and tell their replies apart. A null parse result and request failures both go
 * to onHttpFailure.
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
import com.velmerio.guider.vo.CounterProductVo;

import org.apache.http.Header;

public class CounterProductHttpReq extends BaseHttpRequest {
    private static final String REQUESTMETHOD = "/mallActivityProduct/queryCounterProduct";
    /**
     * Always overwritten by the constructor; -1 is only the field's starting value.
     */
    private int mRequestCode = -1;

    public CounterProductHttpReq(HttpResponseInterface httpResponseInterface, int requestCode) {
        super(httpResponseInterface);
        mRequestCode = requestCode;
    }

    /**
     * The inner handler reads mRequestCode when the reply arrives, so it reports the code this
     * instance was built with.
     */
    public RequestHandle getCounterProductList(Context context, RequestParams requestParams) {
        String url = CONFIG.getMetaDataString(context, "item") + REQUESTMETHOD;

        return post(context, url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Debug.trace(getClass().getName() + " onSuccess", new String(responseBody));
                CounterProductVo counterProductVo = JsonUtils.getObject(new String(responseBody), CounterProductVo.class);
                if (counterProductVo == null) {
                    mHttpResponseInterface.onHttpFailure(mRequestCode, statusCode, null);
                } else {
                    if (mHttpResponseInterface != null) {
                        mHttpResponseInterface.onHttpSuccess(mRequestCode, statusCode, counterProductVo);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (error != null && !StringUtil.isEmpty(error.getMessage())) {
                    Debug.trace(getClass().getName() + " onFailure", error.getMessage());
                }

                if (mHttpResponseInterface != null) {
                    mHttpResponseInterface.onHttpFailure(mRequestCode, statusCode, error);
                }
            }
        });

    }

}
