/*
 * Posts a product state change, choosing both endpoint and request code from the ProductState
 * given at construction. The two parallel arrays and the enum share positions. getHttpReq reads
 * both arrays at the state's ordinal and wraps the pair in an HttpReq that the constructor stores.
 * post later uses that pair for the URL and for tagging every callback. Replies decode into
 * ProductSetVo. A null decode is reported as failure with no Throwable.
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
import com.velmerio.guider.vo.ProductSetVo;

import org.apache.http.Header;

public class ProductSetStateHttpReq extends BaseHttpRequest {

    /**
     * Set once in the constructor and read by post and all three callback branches. A request
     * object therefore always targets the state it was built with.
     */
    private HttpReq httpReq;

    /**
     * Each entry lines up with the ProductState constant of the same position. Reordering or
     * inserting one without the other sends a request to the wrong path.
     */
    public static String[] METHODS = { "/mallActivityProduct/setOffShelf", "/mallActivityProduct/setOnShelf",
            "/mallActivityProduct/setDraft", "/mallActivityProduct/setStorePending", "/mallActivityProduct/setReject",
            "/mallActivityProduct/setDeleted" };

    /**
     * Parallel to METHODS and ProductState. For example, storePending has ordinal 3, which selects
     * "/mallActivityProduct/setStorePending" and HTTP_REQUESTCODE_SETSTOREPENDING.
     */
    public static int[] REQUESTCODES = { RequestCode.HTTP_REQUESTCODE_SETOFFSHELF, RequestCode.HTTP_REQUESTCODE_ONSHELF,
            RequestCode.HTTP_REQUESTCODE_DRAFT, RequestCode.HTTP_REQUESTCODE_SETSTOREPENDING, RequestCode.HTTP_REQUESTCODE_REJECT,
            RequestCode.HTTP_REQUESTCODE_DELETED };

    public ProductSetStateHttpReq(HttpResponseInterface httpResponseInterface, ProductState state) {
        super(httpResponseInterface);
        httpReq = getHttpReq(state);
    }

    /**
     * The full URL is the "item" base address plus the path held in httpReq.
     */
    public RequestHandle post(Context context, RequestParams params) {
        return post(context, CONFIG.getMetaDataString(context, "item") + httpReq.getMethod(), params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Debug.trace(getClass().getName() + " onSuccess", new String(
                                responseBody));
                        ProductSetVo vo = JsonUtils.getObject(new String(responseBody), ProductSetVo.class);
                        // A body that yields no ProductSetVo is reported under the state's request
                        // code with a null error.
                        if (vo == null) {
                            if (mHttpResponseInterface != null) {
                                mHttpResponseInterface
                                        .onHttpFailure(httpReq.getRequestcode(), statusCode, null);
                            }
                        } else if (mHttpResponseInterface != null) {
                            mHttpResponseInterface
                                    .onHttpSuccess(httpReq.getRequestcode(), statusCode, vo);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Only a non-empty message is traced. The listener below is told of the
                        // failure even when error is null.
                        if (error != null && !StringUtil.isEmpty(error.getMessage())) {
                            Debug.trace(getClass().getName() + " onFailure",
                                    error.getMessage());
                        }
                        if (mHttpResponseInterface != null) {
                            mHttpResponseInterface.onHttpFailure(httpReq.getRequestcode(), statusCode, error);
                        }
                    }
                });
    }

    /**
     * Reads both arrays at state.ordinal(). A null state throws NullPointerException, and an enum
     * constant beyond the arrays' length would throw ArrayIndexOutOfBoundsException.
     */
    public HttpReq getHttpReq(ProductState state) {
        return new HttpReq(REQUESTCODES[state.ordinal()], METHODS[state.ordinal()]);
    }

    /**
     * The declaration order is the index into METHODS and REQUESTCODES, so it must stay in step
     * with them.
     */
    public enum ProductState {
        offshelf, onshelf, draft, storePending, rejected, deleted
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing ProductSetStateHttpReq.
     * It just pairs a request code with a path.
     */
    public class HttpReq {

        private int requestcode;

        private String method;

        /**
         * Leaves requestcode at 0 and method null. post would then build a URL ending in "null".
         */
        public HttpReq() {
        }

        public HttpReq(int requestcode, String method) {
            super();
            this.requestcode = requestcode;
            this.method = method;
        }

        public int getRequestcode() {
            return requestcode;
        }

        public void setRequestcode(int requestcode) {
            this.requestcode = requestcode;
        }

        public String getMethod() {
            return method;
        }

        public void setMethod(String method) {
            this.method = method;
        }
    }
}
