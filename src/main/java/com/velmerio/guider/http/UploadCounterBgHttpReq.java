/*
 * Posts the given params to "/counter/updCounterImage" under the base string configured as "host"
 * and reports the outcome to the listener from BaseHttpRequest, tagged with
 * RequestCode.HTTP_REQUESTCODE_SET_COUNTER_IMAGE. It sends every success reply to onHttpSuccess,
 * whether or not the body parsed.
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

public class UploadCounterBgHttpReq extends BaseHttpRequest {
	
	private static final String REQUESTMETHOD = "/counter/updCounterImage";
	
	public UploadCounterBgHttpReq(HttpResponseInterface httpResponseInterface) {
		super(httpResponseInterface);
	}
	
	public RequestHandle upload(Context context, RequestParams params){
		return post(context, CONFIG.getMetaDataString(context, "host") + REQUESTMETHOD, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Debug.trace(getClass().getName()+" onSuccess", new String(responseBody));
				BaseVo baseVo = JsonUtils.getObject(new String(responseBody), BaseVo.class);
				// baseVo is not checked for null here: a body JsonUtils cannot parse reaches
				// onHttpSuccess as a null object, so the listener must handle null itself.
				if (mHttpResponseInterface != null){
					mHttpResponseInterface.onHttpSuccess(RequestCode.HTTP_REQUESTCODE_SET_COUNTER_IMAGE, statusCode, baseVo);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (error != null && !StringUtil.isEmpty(error.getMessage())){
					Debug.trace(getClass().getName()+" onFailure", error.getMessage());
				}
				
				// Network and HTTP errors still go to onHttpFailure, with error possibly null.
				if(mHttpResponseInterface != null){
					mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_SET_COUNTER_IMAGE, statusCode, error);
				}
			}
		});
	}
}
