/*
 * Posts product property data and reports the reply, parsed only as the generic BaseVo, to the
 * listener under request code 1022. saveProperties builds the URL from metadata key "item" and the
 * fixed path, attaches an anonymous handler and returns the RequestHandle from the inherited post.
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

/**
 * @description 保存商品基本属性
 * 
 * @see BaseVo
 */
public class SavePropertiesHttpRequest extends BaseHttpRequest {
	private static final String REQUESTMETHOD = "/mallActivityProduct/saveProperties";

	public SavePropertiesHttpRequest(HttpResponseInterface httpResponseInterface) {
		super(httpResponseInterface);
	}

	public RequestHandle saveProperties(Context context, RequestParams params) {
		String REQUEST_URL = CONFIG.getMetaDataString(context, "item") + REQUESTMETHOD;
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = new String(responseBody);
				Debug.trace(getClass().getName() + " onSuccess", content);
				// The reply is mapped to BaseVo alone. A body that does not parse yields null and
				// is sent to onHttpFailure with the HTTP status and a null Throwable.
				BaseVo responseData = JsonUtils.getObject(content, BaseVo.class);
				if (null == responseData) {
					if (mHttpResponseInterface != null) {
						mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_SAVEPROPERTIES, statusCode, null);
					}
				} else if (mHttpResponseInterface != null) {
					mHttpResponseInterface.onHttpSuccess(RequestCode.HTTP_REQUESTCODE_SAVEPROPERTIES, statusCode, responseData);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// The message is logged only when present; the listener call does not depend on
				// it.
				if (null != error && !StringUtil.isEmpty(error.getMessage())) {
					Debug.trace(getClass().getName() + " onFailure", error.getMessage());
				}
				if (mHttpResponseInterface != null) {
					mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_SAVEPROPERTIES, statusCode, error);
				}
			}
		};

		// The handle returned by post can be used to cancel the request.
		return post(context, REQUEST_URL, params, responseHandler);
	}
}
