/*
 * Posts a query to the verifying-orders endpoint and delivers the reply, parsed as a TgouOrderVo,
 * to the listener from BaseHttpRequest. The URL is the base string configured under
 * "login_and_verify" plus the fixed path, and each outcome is tagged with the caller's request
 * code.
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
import com.velmerio.guider.vo.TgouOrderVo;

import org.apache.http.Header;

public class TgouOrderVerifyingHttpReq extends BaseHttpRequest {
	private static final String REQUESTMETHOD = "/privates/seller/tgouOrder/query/verifying";
	
	/**
	 * Chosen by the caller rather than taken from RequestCode, so two instances with different
	 * codes can share one listener.
	 */
	private int mRequestCode = -1;
	public TgouOrderVerifyingHttpReq(HttpResponseInterface httpResponseInterface, int requestCode) {
		super(httpResponseInterface);
		mRequestCode = requestCode;
	}
	
	public RequestHandle search(Context context, RequestParams params){
		return post(context, CONFIG.getMetaDataString(context, "login_and_verify") + REQUESTMETHOD, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// getClass() here is the anonymous handler, so the log tag is the nested class
				// name, not TgouOrderVerifyingHttpReq.
				Debug.trace(getClass().getName()+" onSuccess", new String(responseBody));
				TgouOrderVo tgouOrderVo = JsonUtils.getObject(new String(responseBody), TgouOrderVo.class);
				// An unparseable body goes to onHttpFailure with a null error, under the same code
				// as a network failure.
				if (tgouOrderVo == null){
					if (mHttpResponseInterface != null){
						mHttpResponseInterface.onHttpFailure(mRequestCode, statusCode, null);
					}
				}else {
					if (mHttpResponseInterface != null){
						mHttpResponseInterface.onHttpSuccess(mRequestCode, statusCode, tgouOrderVo);
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (error != null && !StringUtil.isEmpty(error.getMessage())){
					Debug.trace(getClass().getName()+" onFailure", error.getMessage());
				}
				
				if(mHttpResponseInterface != null){
					mHttpResponseInterface.onHttpFailure(mRequestCode, statusCode, error);
				}
			}
		});
	}
}
