/*
 * Adds product SKUs with an HTTP POST and reports the parsed SkuAddVo, or a failure, to the
 * listener under request code 1006. The public post composes the URL from metadata key "item" and
 * "/productSku/add", and the result arrives later through the anonymous handler.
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
import com.velmerio.guider.vo.SkuAddVo;

import org.apache.http.Header;

/**
 * @description 添加商品SKU
 * 
 * @see SkuAddVo
 */
public class SkuAddHttpReq extends BaseHttpRequest {
	private static final String REQUESTMETHOD = "/productSku/add";

	public SkuAddHttpReq(HttpResponseInterface httpResponseInterface) {
		super(httpResponseInterface);
	}

	/**
	 * Named like the inherited post but with two parameters; the final line calls the inherited
	 * four-argument version.
	 */
	public RequestHandle post(Context context, RequestParams params) {
		String REQUEST_URL = CONFIG.getMetaDataString(context, "item") + REQUESTMETHOD;
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The response bytes are decoded with the platform default charset before JSON
				// parsing.
				String content = new String(responseBody);
				Debug.trace(getClass().getName() + " onSuccess", content);
				SkuAddVo responseData = JsonUtils.getObject(content, SkuAddVo.class);
				// A failed parse becomes onHttpFailure with the HTTP status and a null Throwable.
				if (null == responseData) {
					if (mHttpResponseInterface != null) {
						mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_SKU_ADD, statusCode, null);
					}
				} else if (mHttpResponseInterface != null) {
					mHttpResponseInterface.onHttpSuccess(RequestCode.HTTP_REQUESTCODE_SKU_ADD, statusCode, responseData);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (null != error && !StringUtil.isEmpty(error.getMessage())) {
					Debug.trace(getClass().getName() + " onFailure", error.getMessage());
				}
				// Network or server errors reach the listener with the status code and Throwable
				// from the library.
				if (mHttpResponseInterface != null) {
					mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_SKU_ADD, statusCode, error);
				}
			}
		};

		return post(context, REQUEST_URL, params, responseHandler);
	}
}
