/*
 * Posts a category lookup to "/property/queryAllByCategoryCode" under the "item" base address. It
 * delivers the decoded QueryAllByCategoryCodeVo to the listener under
 * HTTP_REQUESTCODE_QUERYALL_BY_CATEGORY_CODE. The same request code tags success, decode failure
 * and transport failure, so a listener must examine the error argument to tell them apart. That
 * argument is null for a body that did not decode and is whatever the HTTP library supplied for a
 * network or status failure.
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
import com.velmerio.guider.vo.QueryAllByCategoryCodeVo;

import org.apache.http.Header;

public class QueryAllByCategoryCodeHttpReq extends BaseHttpRequest {

    private static final String REQUESTMETHOD = "/property/queryAllByCategoryCode";

    public QueryAllByCategoryCodeHttpReq(HttpResponseInterface httpResponseInterface) {
        super(httpResponseInterface);
    }

    /**
     * Overloads the inherited post with two arguments. The four-argument call inside goes to the
     * base class, so this is not recursive.
     */
    public RequestHandle post(Context context, RequestParams params) {
        return post(context, CONFIG.getMetaDataString(context, "item") + REQUESTMETHOD, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The body is decoded with the platform default charset, both for tracing
                        // and for parsing.
                        Debug.trace(getClass().getName() + " onSuccess", new String(
                                responseBody));
                        QueryAllByCategoryCodeVo vo = JsonUtils.getObject(new String(responseBody),
                                QueryAllByCategoryCodeVo.class);
                        // A null QueryAllByCategoryCodeVo is reported as a failure carrying the
                        // server's status code and no Throwable.
                        if (vo == null) {
                            if (mHttpResponseInterface != null) {
                                mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_QUERYALL_BY_CATEGORY_CODE,
                                        statusCode, null);
                            }
                        } else if (mHttpResponseInterface != null) {
                            mHttpResponseInterface.onHttpSuccess(RequestCode.HTTP_REQUESTCODE_QUERYALL_BY_CATEGORY_CODE,
                                    statusCode, vo);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // The message is traced only when non-empty. The failure is still
                        // forwarded for a null error.
                        if (error != null && !StringUtil.isEmpty(error.getMessage())) {
                            Debug.trace(getClass().getName() + " onFailure",
                                    error.getMessage());
                        }
                        // If no listener is set, the lookup result is discarded after tracing.
                        if (mHttpResponseInterface != null) {
                            mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_QUERYALL_BY_CATEGORY_CODE,
                                    statusCode, error);
                        }
                    }
                });
    }

}
