/*
 * Fetches the previous day's statistics with a POST to the endpoint under the "statistics"
 * metadata key. The response body is parsed into a YesterdayDataVo rather than the plain BaseVo,
 * so the listener receives a typed object through onHttpSuccess. A body that yields no object is
 * reported through onHttpFailure with a null error. A transport failure is logged, then forwarded
 * to onHttpFailure with its Throwable. All callbacks carry HTTP_REQUESTCODE_YESTERDAY_DATA.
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
import com.velmerio.guider.vo.YesterdayDataVo;

import org.apache.http.Header;

public class YesterdayDataHttpReq extends BaseHttpRequest {

	private static final String REQUESTMETHOD = "/airapi/yesterdayData";

	public YesterdayDataHttpReq(HttpResponseInterface listener) {
		super(listener);
	}

	public RequestHandle queryYesterdayData(Context context, RequestParams requestParams) {

		return post(context, CONFIG.getMetaDataString(context, "statistics") + REQUESTMETHOD, requestParams,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						Debug.trace(getClass().getName() + " onSuccess", new String(
								responseBody));
						// The listener has to cast the object it receives back to YesterdayDataVo,
						// which is the type chosen here.
						YesterdayDataVo vo = JsonUtils.getObject(new String(responseBody),
								YesterdayDataVo.class);
						if (vo == null) {
							mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_YESTERDAY_DATA, statusCode,
									null);
						} else {
							if (mHttpResponseInterface != null)
								mHttpResponseInterface.onHttpSuccess(RequestCode.HTTP_REQUESTCODE_YESTERDAY_DATA,
										statusCode, vo);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						if (error != null && !StringUtil.isEmpty(error.getMessage())) {
							Debug.trace(getClass().getName() + " onFailure",
									error.getMessage());
						}
						// The statusCode passed on is whatever the library reports, which can be 0
						// when no HTTP response was received.
						if (mHttpResponseInterface != null)
							mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_YESTERDAY_DATA, statusCode,
									error);
					}
				});
	}
}
