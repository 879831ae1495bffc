/*
 * Sends a counter update to the "/counter/upd" path under the base string configured as "host",
 * then passes the reply, parsed as BaseVo, to the listener from BaseHttpRequest. Success and both
 * kinds of failure share RequestCode.HTTP_REQUESTCODE_UPDATE_COUNTER_NOTICE, so the listener tells
 * them apart only by which callback fires and by the error argument.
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

public class UpdateCounterNoticeHttpReq extends BaseHttpRequest {
	
	private static final String REQUEST_URL = "/counter/upd";
	
	public UpdateCounterNoticeHttpReq(HttpResponseInterface httpResponseInterface) {
		super(httpResponseInterface);
	}
	
	public RequestHandle update(Context context, RequestParams params){
		return post(context, CONFIG.getMetaDataString(context, "host") + REQUEST_URL, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The whole body is logged before parsing, decoded by new String with the platform
				// default charset.
				Debug.trace(getClass().getName()+" onSuccess", new String(responseBody));
				BaseVo baseVo = JsonUtils.getObject(new String(responseBody), BaseVo.class);
				if (baseVo == null){
					if (mHttpResponseInterface != null){
						mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_UPDATE_COUNTER_NOTICE, statusCode, null);
					}
				}else {
					if (mHttpResponseInterface != null){
						mHttpResponseInterface.onHttpSuccess(RequestCode.HTTP_REQUESTCODE_UPDATE_COUNTER_NOTICE, statusCode, baseVo);
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Checks for a null error or empty message before logging; the error itself is
				// forwarded unchanged, so it may be null.
				if (error != null && !StringUtil.isEmpty(error.getMessage())){
					Debug.trace(getClass().getName()+" onFailure", error.getMessage());
				}
				
				if(mHttpResponseInterface != null){
					mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_UPDATE_COUNTER_NOTICE, statusCode, error);
				}
			}
		});
	}
}
