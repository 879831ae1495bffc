/*
 * Sends the add-brand-library request and turns its reply into listener callbacks. The URL is the
 * base from the app metadata entry named item plus the fixed path below. BaseHttpRequest.post adds
 * the token headers and user cookies, then sends the request on the shared client. A reply that
 * parses into BrandLibraryVo reaches onHttpSuccess. An unparsable reply, or a transport or HTTP
 * error, reaches onHttpFailure. Each callback is tagged with
 * RequestCode.HTTP_REQUESTCODE_ADD_BRAND_LIBRARY, so one listener can serve several request
 * classes.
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
import com.velmerio.guider.vo.BrandLibraryVo;

import org.apache.http.Header;

/**
 * 添加品牌接口工具类
 */
public class AddBrandLibraryHttpReq extends BaseHttpRequest {
    private static final String REQUESTMETHOD = "/brandLibrary/brandLibraryData";

    public AddBrandLibraryHttpReq(HttpResponseInterface httpResponseInterface) {
        super(httpResponseInterface);
    }

    /**
     * Returns as soon as the request is queued. The callbacks below run later, and the returned
     * handle can be used to cancel the request.
     */
    public RequestHandle add(Context context, RequestParams params) {
        String url = CONFIG.getMetaDataString(context, "item") + REQUESTMETHOD;
        return post(context, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Debug.trace(getClass().getName() + " onSuccess", new String(responseBody));
                BrandLibraryVo brandLibraryVo = JsonUtils.getObject(new String(responseBody), BrandLibraryVo.class);
                // An unparsable body is reported as a failure with a null throwable, so listeners
                // must accept a null third argument.
                if (brandLibraryVo == null) {
                    mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_ADD_BRAND_LIBRARY, statusCode, null);
                } else {
                    if (mHttpResponseInterface != null) {
                        mHttpResponseInterface.onHttpSuccess(RequestCode.HTTP_REQUESTCODE_ADD_BRAND_LIBRARY, statusCode, brandLibraryVo);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (error != null && !StringUtil.isEmpty(error.getMessage())) {
                    Debug.trace(getClass().getName() + " onFailure", error.getMessage());
                }
                if (mHttpResponseInterface != null) {
                    mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_ADD_BRAND_LIBRARY, statusCode, error);
                }
            }
        });
    }

}
