/*
 * Fetches the brand list by posting the caller's params to the path below, under the metadata
 * entry named host. The parsed BrandVo is then handed to the listener. BaseHttpRequest attaches
 * the hourly token headers and user cookies and sends the request on its shared client. A null
 * parse result and any request failure both reach onHttpFailure with
 * RequestCode.HTTP_REQUESTCODE_BRANDLIST.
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
import com.velmerio.guider.vo.BrandVo;

import org.apache.http.Header;

public class BrandHttpReq extends BaseHttpRequest {
    private static final String REQUESTMETHOD = "/brand/list";

    public BrandHttpReq(HttpResponseInterface httpResponseInterface) {
        super(httpResponseInterface);
    }

    /**
     * 获取品牌集合
     */
    public RequestHandle getBrandList(Context context, final RequestParams params) {
        String url = CONFIG.getMetaDataString(context, "host") + REQUESTMETHOD;
        return post(context, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Debug.trace(getClass().getName() + " onSuccess", new String(responseBody));
                BrandVo brandVo = JsonUtils.getObject(new String(responseBody), BrandVo.class);
                // A success status with an unparsable body still counts as a failure here and is
                // reported with a null throwable.
                if (brandVo == null) {
                    mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_BRANDLIST, statusCode, null);
                } else {
                    if (mHttpResponseInterface != null) {
                        mHttpResponseInterface.onHttpSuccess(RequestCode.HTTP_REQUESTCODE_BRANDLIST, statusCode, brandVo);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (error != null && !StringUtil.isEmpty(error.getMessage())) {
                    Debug.trace(getClass().getName() + " onFailure", error.getMessage());
                }

                if (mHttpResponseInterface != null) {
                    mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_BRANDLIST, statusCode, error);
                }
            }
        });
    }
}
