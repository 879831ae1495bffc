/*
 * Queries SKU stock for a product with an HTTP GET and passes the reply, parsed as
 * SkuQueryByProductVo, to the listener under request code 1010. getStockList composes the URL from
 * metadata key "item" and the querySku path, creates the response handler and returns the
 * RequestHandle from the inherited get.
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
import com.velmerio.guider.vo.SkuQueryByProductVo;

import org.apache.http.Header;

/**
 * @description 查询商品sku库存
 * 
 * @see SkuQueryByProductVo
 */
public class SearchStockHttpReq extends BaseHttpRequest {
	private static final String REQUESTMETHOD = "/mallActivityProduct/querySku";

	public SearchStockHttpReq(HttpResponseInterface httpResponseInterface) {
		super(httpResponseInterface);
	}

	public RequestHandle getStockList(Context context, RequestParams params) {
		// RequestParams are not merged into this string; the inherited get receives them
		// separately.
		String REQUEST_URL = CONFIG.getMetaDataString(context, "item") + REQUESTMETHOD;
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = new String(responseBody);
				Debug.trace(getClass().getName() + " onSuccess", content);
				// An unparseable body yields null and goes to onHttpFailure with code 1010, the
				// HTTP status and a null Throwable.
				SkuQueryByProductVo responseData = JsonUtils.getObject(content, SkuQueryByProductVo.class);
				if (null == responseData) {
					if (mHttpResponseInterface != null) {
						mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_SEARCHSTOCK, statusCode, null);
					}
				} else if (mHttpResponseInterface != null) {
					mHttpResponseInterface.onHttpSuccess(RequestCode.HTTP_REQUESTCODE_SEARCHSTOCK, statusCode, responseData);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Only a non-empty error message is logged; the failure is forwarded regardless.
				if (null != error && !StringUtil.isEmpty(error.getMessage())) {
					Debug.trace(getClass().getName() + " onFailure", error.getMessage());
				}
				if (mHttpResponseInterface != null) {
					mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_SEARCHSTOCK, statusCode, error);
				}
			}
		};

		// The returned handle lets the caller cancel the query.
		return get(context, REQUEST_URL, params, responseHandler);
	}
}
