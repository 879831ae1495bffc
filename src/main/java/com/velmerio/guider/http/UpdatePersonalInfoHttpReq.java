/*
 * Posts the given params to the seller update endpoint under the base string configured as
 * "login_and_verify" and reports the outcome to the listener from BaseHttpRequest. A parsed BaseVo
 * goes to onHttpSuccess, a network or HTTP error goes to onHttpFailure with its Throwable, and
 * every callback uses RequestCode.HTTP_REQUESTCODE_UPDATE_PERSONAL_INFO.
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

public class UpdatePersonalInfoHttpReq extends BaseHttpRequest {

	private static final String REQUESTMETHOD = "/privates/auth/seller/update";

	public UpdatePersonalInfoHttpReq(HttpResponseInterface httpResponseInterface) {
		super(httpResponseInterface);
	}

	/**
	 * params go out unchanged, so the caller fills them before calling; the returned handle can
	 * cancel the request.
	 */
	public RequestHandle update(Context context, RequestParams params) {
		return post(context,
				CONFIG.getMetaDataString(context,
						"login_and_verify")
						+ REQUESTMETHOD, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Debug.trace(getClass().getName() + " onSuccess",
								new String(responseBody));
						BaseVo baseVo = JsonUtils.getObject(new String(
								responseBody), BaseVo.class);
						// As in the other requests, a body that does not parse is reported as
						// a failure with a null error.
						if (baseVo == null) {
							if (mHttpResponseInterface != null) {
								mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_UPDATE_PERSONAL_INFO, statusCode, null);
							}
						} else if (mHttpResponseInterface != null) {
							mHttpResponseInterface.onHttpSuccess(
									RequestCode.HTTP_REQUESTCODE_UPDATE_PERSONAL_INFO, statusCode,
									baseVo);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (error != null
								&& !StringUtil.isEmpty(error.getMessage())) {
							Debug.trace(getClass().getName() + " onFailure",
									error.getMessage());
						}

						// With no listener the failure is only logged, and only if the error has a
						// message.
						if (mHttpResponseInterface != null) {
							mHttpResponseInterface.onHttpFailure(
									RequestCode.HTTP_REQUESTCODE_UPDATE_PERSONAL_INFO, statusCode,
									error);
						}
					}
				});
	}

}
