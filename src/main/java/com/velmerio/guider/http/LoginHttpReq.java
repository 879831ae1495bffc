/*
 * Posts login parameters and reports the outcome to the registered HttpResponseInterface under
 * HTTP_REQUESTCODE_LOGIN. Unlike the item requests, the base address comes from CONFIG under the
 * key "login_and_verify". A reply that decodes to a LoginVo goes to onHttpSuccess. An undecodable
 * reply and a transport error both go to onHttpFailure, the first with a null error.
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
import com.velmerio.guider.vo.LoginVo;

import org.apache.http.Header;

public class LoginHttpReq extends BaseHttpRequest {
    
    private static final String REQUESTMETHOD = "/privates/auth/counter/login";

    public LoginHttpReq(HttpResponseInterface httpResponseInterface) {
        super(httpResponseInterface);
    }

    /**
     * Posts params as given through the inherited post and returns its handle for cancelling. The
     * capitalised name is the one callers must use.
     */
    public RequestHandle Login(Context context, RequestParams params) {
        return post(context, CONFIG.getMetaDataString(context, "login_and_verify") + REQUESTMETHOD, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Debug.trace(getClass().getName() + " onSuccess", new String(responseBody));
                        LoginVo vo = JsonUtils.getObject(new String(responseBody), LoginVo.class);
                        // A null LoginVo means the body could not be turned into an object. It is
                        // reported as a failure carrying the real status code but no Throwable.
                        if (vo == null) {
                            if (mHttpResponseInterface != null) {
                                mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_LOGIN, statusCode, null);
                            }
                        } else if (mHttpResponseInterface != null) {
                            mHttpResponseInterface.onHttpSuccess(RequestCode.HTTP_REQUESTCODE_LOGIN, statusCode, vo);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Only a non-empty message is traced. Listeners are told of the failure
                        // even when error is null.
                        if (error != null && !StringUtil.isEmpty(error.getMessage())) {
                            Debug.trace(getClass().getName() + " onFailure", error.getMessage());
                        }
                        // With no listener registered, a failed login leaves no trace beyond the
                        // debug output.
                        if (mHttpResponseInterface != null) {
                            mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_LOGIN,statusCode, error);
                        }
                    }
                });

    }
}
