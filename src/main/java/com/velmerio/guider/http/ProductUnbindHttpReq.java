/*
 * Posts to "/mallActivityProduct/setOffShelf" under the "item" base address, the same path that
 * ProductSetStateHttpReq uses for offshelf. Here, though, it reports under
 * HTTP_REQUESTCODE_PRODUCT_UNBIND and decodes into UnbindVo. The listener therefore sees this as a
 * separate request type, even though the server endpoint is shared.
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
import com.velmerio.guider.vo.UnbindVo;

import org.apache.http.Header;

public class ProductUnbindHttpReq extends BaseHttpRequest {
    
    /**
     * Identical to METHODS[0] in ProductSetStateHttpReq. Changing one does not change the other.
     */
    private static final String REQUESTMETHOD = "/mallActivityProduct/setOffShelf";

    public ProductUnbindHttpReq(HttpResponseInterface httpResponseInterface) {
        super(httpResponseInterface);
    }

    /**
     * Overloads the inherited post. The inner four-argument call resolves to the base method.
     */
    public RequestHandle post(Context context, RequestParams params) {
        return post(context, CONFIG.getMetaDataString(context, "item") + REQUESTMETHOD, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Debug.trace(getClass().getName() + " onSuccess", new String(responseBody));
                        UnbindVo vo = JsonUtils.getObject(new String(responseBody), UnbindVo.class);
                        // A null UnbindVo is turned into a failure with the real status code and a
                        // null Throwable.
                        if (vo == null) {
                            if (mHttpResponseInterface != null) {
                                mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_PRODUCT_UNBIND, statusCode, null);
                            }
                        } else if (mHttpResponseInterface != null) {
                            mHttpResponseInterface.onHttpSuccess(RequestCode.HTTP_REQUESTCODE_PRODUCT_UNBIND, statusCode, vo);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // The error message is traced only when it is non-empty. The failure is
                        // forwarded regardless.
                        if (error != null && !StringUtil.isEmpty(error.getMessage())) {
                            Debug.trace(getClass().getName() + " onFailure", error.getMessage());
                        }
                        // With no listener, the unbind result is lost after tracing.
                        if (mHttpResponseInterface != null) {
                            mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_PRODUCT_UNBIND,statusCode, error);
                        }
                    }
                });
    }

}
