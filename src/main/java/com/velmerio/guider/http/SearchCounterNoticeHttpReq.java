/*
 * Looks up counter notice information with an HTTP POST and hands the parsed CounterNoticeInfoVo
 * to the listener under request code 1049. Unlike the product requests, it takes its base address
 * from metadata key "tgou".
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
import com.velmerio.guider.vo.CounterNoticeInfoVo;

import org.apache.http.Header;

/**
  * @description 获取商柜公告
 * @see CounterNoticeInfoVo
 */
public class SearchCounterNoticeHttpReq extends BaseHttpRequest {
	/**
	 * Despite its name, this constant holds only the path; search builds the full address into a
	 * local variable.
	 */
	private static final String REQUEST_URL = "/counter/info";
	public SearchCounterNoticeHttpReq(HttpResponseInterface httpResponseInterface) {
		super(httpResponseInterface);
	}

	public RequestHandle search(Context context, RequestParams params) {
		// The full address is the "tgou" base plus the path. For example, a base ending in "/api"
		// gives "/api/counter/info".
		String url = CONFIG.getMetaDataString(context, "tgou") + REQUEST_URL;
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = new String(responseBody);
				Debug.trace(getClass().getName() + " onSuccess", content);
				CounterNoticeInfoVo responseData = JsonUtils.getObject(content, CounterNoticeInfoVo.class);
				// A null parse result counts as a failure, reported with the success status code
				// and no Throwable.
				if (null == responseData) {
					if (mHttpResponseInterface != null) {
						mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_SEARCH_COUNTER_NOTICE_INFO, statusCode, null);
					}
				} else if (mHttpResponseInterface != null) {
					mHttpResponseInterface.onHttpSuccess(RequestCode.HTTP_REQUESTCODE_SEARCH_COUNTER_NOTICE_INFO, statusCode, responseData);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (null != error && !StringUtil.isEmpty(error.getMessage())) {
					Debug.trace(getClass().getName() + " onFailure", error.getMessage());
				}
				if (mHttpResponseInterface != null) {
					mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_SEARCH_COUNTER_NOTICE_INFO, statusCode, error);
				}
			}
		};
		// Issued as a POST; the returned handle allows cancelling.
		return post(context, url, params, responseHandler);
	}
}
