/*
 * Sends a form POST to the SKU validation endpoint and turns the reply into a callback on the
 * listener held by BaseHttpRequest. The base URL is read from the "item" metadata key, and the
 * path constant is appended to it. On success the body is logged and parsed as BaseVo: a parsed
 * object goes to onHttpSuccess, and a body that does not parse goes to onHttpFailure with a null
 * error. Transport failures go to onHttpFailure with the Throwable. Each callback carries
 * HTTP_REQUESTCODE_VALIDATE_SKU, so a listener shared by several requests can tell which one
 * answered.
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

public class ValidateSkuHttpReq extends BaseHttpRequest {

	private static final String REQUESTMETHOD = "/mallActivitySku/validateSku";

	public ValidateSkuHttpReq(HttpResponseInterface listener) {
		super(listener);
	}

	/**
	 * The returned RequestHandle lets the caller cancel the in-flight request; the result itself
	 * only arrives through the listener.
	 */
	public RequestHandle ValidateSku(Context context, RequestParams requestParams) {

		return post(context, CONFIG.getMetaDataString(context, "item") + REQUESTMETHOD, requestParams,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

						Debug.trace(getClass().getName() + " onSuccess", new String(
								responseBody));
						BaseVo vo = JsonUtils.getObject(new String(responseBody), BaseVo.class);
						// A null parse result is reported as a failure even though the HTTP status
						// was a success code.
						if (vo == null) {
							mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_VALIDATE_SKU,
									statusCode, null);
						} else {
							if (mHttpResponseInterface != null)
								mHttpResponseInterface
										.onHttpSuccess(RequestCode.HTTP_REQUESTCODE_VALIDATE_SKU, statusCode, vo);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						if (error != null && !StringUtil.isEmpty(error.getMessage())) {
							Debug.trace(getClass().getName() + " onFailure",
									error.getMessage());
						}
						if (mHttpResponseInterface != null)
							mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_VALIDATE_SKU, statusCode,
									error);
					}
				});
	}
}
