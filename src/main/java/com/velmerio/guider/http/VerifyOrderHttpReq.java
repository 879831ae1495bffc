/*
 * Posts an order verification request and reports the outcome to the listener passed to the
 * constructor. The base URL comes from the "login_and_verify" metadata key, with the verify path
 * appended. A successful reply is logged and parsed into a BaseVo: a parsed object goes to
 * onHttpSuccess, and a null parse goes to onHttpFailure with a null error. Network or HTTP errors
 * are logged when they carry a message and then passed to onHttpFailure. Each callback uses
 * HTTP_REQUESTCODE_TGOU_ORDER_VERIFY so the listener can route it.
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

public class VerifyOrderHttpReq extends BaseHttpRequest {

	private static final String REQUESTMETHOD = "/privates/seller/tgouOrder/air/verify";

	public VerifyOrderHttpReq(HttpResponseInterface listener) {
		super(listener);
	}

	/**
	 * The request runs asynchronously; this method returns at once with a handle the caller can
	 * use to cancel it.
	 */
	public RequestHandle verifyOrder(Context context, RequestParams requestParams) {

		return post(context, CONFIG.getMetaDataString(context, "login_and_verify") + REQUESTMETHOD, requestParams,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

						Debug.trace(getClass().getName() + " onSuccess",
								new String(responseBody));
						BaseVo vo = JsonUtils.getObject(new String(responseBody), BaseVo.class);
						if (vo == null) {
							mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_TGOU_ORDER_VERIFY, statusCode,
									null);
						} else {
							if (mHttpResponseInterface != null)
								mHttpResponseInterface.onHttpSuccess(RequestCode.HTTP_REQUESTCODE_TGOU_ORDER_VERIFY, statusCode,
										vo);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// Only errors with a non-empty message are logged, but the failure
						// callback below fires in every case, including a null error.
						if (error != null && !StringUtil.isEmpty(error.getMessage())) {
							Debug.trace(getClass().getName() + " onFailure", error.getMessage());
						}
						if (mHttpResponseInterface != null)
							mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_TGOU_ORDER_VERIFY, statusCode,
									error);
					}
				});
	}
}
