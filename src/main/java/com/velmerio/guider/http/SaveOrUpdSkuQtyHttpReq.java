/*
 * Posts an SKU stock quantity save or update and reports the outcome to the listener given at
 * construction, under request code 1011. The public post builds the URL from metadata key "item"
 * plus the fixed path, wraps the reply in an anonymous handler and starts the request through the
 * inherited four-argument post.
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
import com.velmerio.guider.vo.SaveOrUpdSkuQty;

import org.apache.http.Header;

/**
 * @description 添加或修改SKU库存
 * 
 * @see SaveOrUpdSkuQty
 */
public class SaveOrUpdSkuQtyHttpReq extends BaseHttpRequest {
	private static final String REQUESTMETHOD = "/productSku/saveOrUpdSkuQty";

	public SaveOrUpdSkuQtyHttpReq(HttpResponseInterface httpResponseInterface) {
		super(httpResponseInterface);
	}

	/**
	 * Overloads the inherited post by arity; the call at the end resolves to the four-argument
	 * version, not back to this method.
	 */
	public RequestHandle post(Context context, RequestParams params) {
		String REQUEST_URL = CONFIG.getMetaDataString(context, "item") + REQUESTMETHOD;
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = new String(responseBody);
				Debug.trace(getClass().getName() + " onSuccess", content);
				// A null parse result is reported as a failure with a null Throwable and the real
				// HTTP status, so listeners must not assume a failure always carries an error.
				SaveOrUpdSkuQty responseData = JsonUtils.getObject(content, SaveOrUpdSkuQty.class);
				if (null == responseData) {
					if (mHttpResponseInterface != null) {
						mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_SAVEORUPD_SKUQTY, statusCode, null);
					}
				} else if (mHttpResponseInterface != null) {
					mHttpResponseInterface.onHttpSuccess(RequestCode.HTTP_REQUESTCODE_SAVEORUPD_SKUQTY, statusCode, responseData);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (null != error && !StringUtil.isEmpty(error.getMessage())) {
					Debug.trace(getClass().getName() + " onFailure", error.getMessage());
				}
				if (mHttpResponseInterface != null) {
					mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_SAVEORUPD_SKUQTY, statusCode, error);
				}
			}
		};
		
		return post(context, REQUEST_URL, params, responseHandler);
	}
}
