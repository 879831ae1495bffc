/*
 * Fetches group-buy product data with an HTTP GET and reports it to the listener passed to the
 * constructor. getTgouProductInfo builds the URL and an anonymous response handler, starts the
 * request and returns its RequestHandle. Parsing and listener calls happen later inside that
 * handler, each tagged with request code 1024 so that a shared listener can tell the replies
 * apart.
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
import com.velmerio.guider.vo.TgouProductVo;

import org.apache.http.Header;

/**
 * @description 查询团购商品信息
 * 
 * @see TgouProductVo
 */
public class QueryTgouProductInfoHttpReq extends BaseHttpRequest {
	private static final String REQUESTMETHOD = "/mallActivityProduct/queryAll";

	public QueryTgouProductInfoHttpReq(HttpResponseInterface httpResponseInterface) {
		super(httpResponseInterface);
	}

	public RequestHandle getTgouProductInfo(Context context, RequestParams params) {
		// The base address is read under metadata key "item", and the path, which starts with a
		// slash, is appended by plain concatenation.
		String REQUEST_URL = CONFIG.getMetaDataString(context, "item") + REQUESTMETHOD;
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = new String(responseBody);
				Debug.trace(getClass().getName() + " onSuccess", content);
				// A body that JsonUtils cannot map to TgouProductVo goes to onHttpFailure with a
				// null Throwable, even though the transport succeeded.
				TgouProductVo responseData = JsonUtils.getObject(content, TgouProductVo.class);
				if (null == responseData) {
					if (mHttpResponseInterface != null) {
						mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_QUERYTGOUPRODUCTINFO, statusCode, null);
					}
				} else if (mHttpResponseInterface != null) {
					mHttpResponseInterface.onHttpSuccess(RequestCode.HTTP_REQUESTCODE_QUERYTGOUPRODUCTINFO, statusCode, responseData);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (null != error && !StringUtil.isEmpty(error.getMessage())) {
					Debug.trace(getClass().getName() + " onFailure", error.getMessage());
				}
				if (mHttpResponseInterface != null) {
					mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_QUERYTGOUPRODUCTINFO, statusCode, error);
				}
			}
		};

		// Calls the inherited get; the returned handle lets the caller cancel the request.
		return get(context, REQUEST_URL, params, responseHandler);
	}
}
