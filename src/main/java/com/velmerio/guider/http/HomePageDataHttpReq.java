/*
 * Requests the home-page figures from the statistics base URL in app metadata plus the path below,
 * and delivers them as a YesterdayDataVo. The signed post in BaseHttpRequest adds the token
 * headers and cookies. A parsed reply reaches onHttpSuccess. A null parse result or a failed
 * request reaches onHttpFailure. Both use RequestCode.HTTP_REQUESTCODE_HOME_PAGE_DATA.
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
import com.velmerio.guider.vo.YesterdayDataVo;

import org.apache.http.Header;

public class HomePageDataHttpReq extends BaseHttpRequest {
    private static final String REQUESTMETHOD = "/airapi/homePageData";

    public HomePageDataHttpReq(HttpResponseInterface httpResponseInterface) {
        super(httpResponseInterface);
    }

    /**
     * No date is computed here. The query is exactly the caller's requestParams, which must be
     * non-null because post logs them.
     */
    public RequestHandle queryYesterdayData(Context context, RequestParams requestParams) {
        String url = CONFIG.getMetaDataString(context, "statistics") + REQUESTMETHOD;

        return post(context, url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Debug.trace(getClass().getName() + " onSuccess", new String(responseBody));
                YesterdayDataVo yesterdayDataVo = JsonUtils.getObject(new String(responseBody), YesterdayDataVo.class);
                // A successful status with a body that does not parse is treated as a failure with
                // a null throwable.
                if (yesterdayDataVo == null) {
                    mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_HOME_PAGE_DATA, statusCode, null);
                } else {
                    if (mHttpResponseInterface != null) {
                        mHttpResponseInterface.onHttpSuccess(RequestCode.HTTP_REQUESTCODE_HOME_PAGE_DATA, statusCode, yesterdayDataVo);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (error != null && !StringUtil.isEmpty(error.getMessage())) {
                    Debug.trace(getClass().getName() + " onFailure", error.getMessage());
                }

                if (mHttpResponseInterface != null) {
                    mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_HOME_PAGE_DATA, statusCode, error);
                }
            }
        });

    }

}
