/*
 * Posts a coupon push to "/mallProductToFitting/pushCoupon" under the "item" base address and
 * reports it under HTTP_REQUESTCODE_PUSH_COUPON. The reply is decoded only as a BaseVo, so the
 * listener receives that type rather than one specific to this endpoint. As elsewhere, a reply
 * that does not decode is passed on as a failure with a null error.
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

public class PushCouponHttpReq extends BaseHttpRequest {

    private static final String REQUESTMETHOD = "/mallProductToFitting/pushCoupon";
    
    public PushCouponHttpReq(HttpResponseInterface httpResponseInterface) {
        super(httpResponseInterface);
    }
    
    /**
     * Returns the handle from the inherited post so the caller can cancel the push. Params are
     * forwarded unchanged.
     */
    public RequestHandle post(Context context, RequestParams params){
        return post(context, CONFIG.getMetaDataString(context, "item") + REQUESTMETHOD, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Debug.trace(getClass().getName() + " onSuccess", new String(
                                responseBody));
                        BaseVo vo = JsonUtils.getObject(new String(responseBody), BaseVo.class);
                        // A null BaseVo means decoding gave nothing. The listener gets
                        // onHttpFailure with the status code and no Throwable.
                        if (vo == null) {
                            if (mHttpResponseInterface != null) {
                                mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_PUSH_COUPON, statusCode, null);
                            }
                        } else if (mHttpResponseInterface != null) {
                            mHttpResponseInterface.onHttpSuccess(RequestCode.HTTP_REQUESTCODE_PUSH_COUPON, statusCode, vo);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Only a present, non-empty message is traced. A null error still reaches
                        // the listener.
                        if (error != null && !StringUtil.isEmpty(error.getMessage())) {
                            Debug.trace(getClass().getName() + " onFailure", error.getMessage());
                        }
                        // A missing listener means the push outcome is dropped silently.
                        if (mHttpResponseInterface != null) {
                            mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_PUSH_COUPON,statusCode, error);
                        }
                    }
                });
    }
}
