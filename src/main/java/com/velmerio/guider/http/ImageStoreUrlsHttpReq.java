/*
 * Sends a GET for a product's stored images and turns the reply into one callback on the
 * HttpResponseInterface held by the base class, tagged HTTP_REQUESTCODE_GETIMAGESTORE. The URL
 * joins the base address that CONFIG returns for the key "item" with a fixed path. The body is
 * decoded into an ImageStoreVo. A body that yields no object is reported as a failure, so
 * listeners see failure for both transport errors and undecodable replies.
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
import com.velmerio.guider.vo.ImageStoreVo;

import org.apache.http.Header;

public class ImageStoreUrlsHttpReq extends BaseHttpRequest {
    
    private static final String REQUESTMETHOD = "/productImage/queryImage";

    public ImageStoreUrlsHttpReq(HttpResponseInterface httpResponseInterface) {
        super(httpResponseInterface);
    }

    /**
     * Returns the RequestHandle from the inherited four-argument get. The caller can keep it to
     * cancel the request.
     */
    public RequestHandle getImageStoreUrls(Context context, RequestParams params) {
        return get(context, CONFIG.getMetaDataString(context, "item") + REQUESTMETHOD, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Debug.trace(getClass().getName() + " onSuccess", new String(responseBody));
                        ImageStoreVo vo = JsonUtils.getObject(new String(responseBody), ImageStoreVo.class);
                        // When JsonUtils.getObject yields null, the listener gets onHttpFailure
                        // with the server's status code and a null Throwable, so listeners must
                        // accept a null error.
                        if (vo == null) {
                            if (mHttpResponseInterface != null) {
                                mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_GETIMAGESTORE, statusCode, null);
                            }
                        } else if (mHttpResponseInterface != null) {
                            mHttpResponseInterface.onHttpSuccess(RequestCode.HTTP_REQUESTCODE_GETIMAGESTORE, statusCode, vo);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // The error message is traced only when it is non-empty. The listener
                        // below is notified whether or not a message exists.
                        if (error != null && !StringUtil.isEmpty(error.getMessage())) {
                            Debug.trace(getClass().getName() + " onFailure", error.getMessage());
                        }
                        // With no listener registered, the outcome is only traced and then
                        // dropped.
                        if (mHttpResponseInterface != null) {
                            mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_GETIMAGESTORE,statusCode, error);
                        }
                    }
                });
    }

}
