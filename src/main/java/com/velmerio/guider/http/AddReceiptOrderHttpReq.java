/*
 * Posts a new receipt order to the path below, under the base URL from the app metadata entry
 * named host, and reports the result to the listener. Sending, headers and cookies all come from
 * BaseHttpRequest. The JSON reply is parsed into AddReceiptOrderVo. A parsed object goes to
 * onHttpSuccess. A null parse result or any request failure goes to onHttpFailure. Every callback
 * carries RequestCode.HTTP_REQUESTCODE_ADDRECEIPTORDER as the action.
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
import com.velmerio.guider.vo.AddReceiptOrderVo;

import org.apache.http.Header;

/**
 * 添加小票订单接口工具类
 */
public class AddReceiptOrderHttpReq extends BaseHttpRequest {
    private static final String REQUESTMETHOD = "/listing/addReceiptOrder";

    public AddReceiptOrderHttpReq(HttpResponseInterface httpResponseInterface) {
        super(httpResponseInterface);
    }

    /**
     * Overloads the inherited four-argument post. This two-argument form builds the URL and
     * supplies the handler, then delegates to that one.
     */
    public RequestHandle post(Context context, RequestParams params) {
        String url = CONFIG.getMetaDataString(context, "host") + REQUESTMETHOD;
        return post(context, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Debug.trace(getClass().getName() + " onSuccess", new String(responseBody));
                AddReceiptOrderVo addReceiptOrderVo = JsonUtils.getObject(new String(responseBody), AddReceiptOrderVo.class);
                // A success status whose body does not parse is still reported as a failure, with
                // no throwable.
                if (addReceiptOrderVo == null) {
                    mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_ADDRECEIPTORDER, statusCode, null);
                } else {
                    if (mHttpResponseInterface != null) {
                        mHttpResponseInterface.onHttpSuccess(RequestCode.HTTP_REQUESTCODE_ADDRECEIPTORDER, statusCode, addReceiptOrderVo);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (error != null && !StringUtil.isEmpty(error.getMessage())) {
                    Debug.trace(getClass().getName() + " onFailure", error.getMessage());
                }
                if (mHttpResponseInterface != null) {
                    mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_ADDRECEIPTORDER, statusCode, error);
                }
            }
        });
    }

}
