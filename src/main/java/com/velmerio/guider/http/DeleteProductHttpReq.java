/*
 * Marks a product deleted by posting to the path below, under the metadata entry named item. The
 * reply is parsed into BaseVo and passed to onHttpSuccess even when parsing yields null. This
 * differs from the other request classes, so the listener must check the bean and read the
 * server's result from it. Transport and HTTP errors go to onHttpFailure with
 * RequestCode.HTTP_REQUESTCODE_DELETEPRODUCT.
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
import com.velmerio.guider.vo.BaseVo;

import org.apache.http.Header;

public class DeleteProductHttpReq extends BaseHttpRequest {
    private static final String REQUESTMETHOD = "/mallActivityProduct/setDeleted";

    public DeleteProductHttpReq(HttpResponseInterface httpResponseInterface) {
        super(httpResponseInterface);
    }

    public RequestHandle deleteProduct(Context context, RequestParams requestParams) {
        String url = CONFIG.getMetaDataString(context, "item") + REQUESTMETHOD;

        return post(context, url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Debug.trace(getClass().getName() + " onSuccess", new String(responseBody));
                BaseVo vo = JsonUtils.getObject(new String(responseBody), BaseVo.class);
                // The only check is on the listener, so a null vo is delivered as a success with a
                // null bean.
                if (mHttpResponseInterface != null) {
                    mHttpResponseInterface.onHttpSuccess(RequestCode.HTTP_REQUESTCODE_DELETEPRODUCT, statusCode, vo);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (error != null && !StringUtil.isEmpty(error.getMessage())) {
                    Debug.trace(getClass().getName() + " onFailure", error.getMessage());
                }

                if (mHttpResponseInterface != null) {
                    mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_DELETEPRODUCT, statusCode, error);
                }
            }
        });

    }

}
