/*
 * Posts a password change to the auth endpoint and reports the outcome, parsed as a plain BaseVo,
 * to the listener from BaseHttpRequest. Unlike the order queries it has no per-instance request
 * code; every callback is tagged with the fixed RequestCode.HTTP_REQUESTCODE_UPDPASSWORD.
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

public class UpdPasswordHttpReq extends BaseHttpRequest {
	private static final String REQUESTMETHOD = "/privates/auth/updatePwd";
	
	public UpdPasswordHttpReq(HttpResponseInterface httpResponseInterface) {
		super(httpResponseInterface);
	}
	
	/**
	 * Returns the handle from the inherited post, which a caller can keep to cancel the request;
	 * params are sent as given.
	 */
	public RequestHandle search(Context context, RequestParams params){
		return post(context, CONFIG.getMetaDataString(context, "login_and_verify") + REQUESTMETHOD, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Debug.trace(getClass().getName()+" onSuccess", new String(responseBody));
				BaseVo baseVo = JsonUtils.getObject(new String(responseBody), BaseVo.class);
				// Any body that parses goes to onHttpSuccess with no further check of its
				// contents; only a body for which JsonUtils returns null becomes onHttpFailure
				// with a null error.
				if (baseVo == null){
					if (mHttpResponseInterface != null){
						mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_UPDPASSWORD, statusCode, null);
					}
				}else {
					if (mHttpResponseInterface != null){
						mHttpResponseInterface.onHttpSuccess(RequestCode.HTTP_REQUESTCODE_UPDPASSWORD, statusCode, baseVo);
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (error != null && !StringUtil.isEmpty(error.getMessage())){
					Debug.trace(getClass().getName()+" onFailure", error.getMessage());
				}
				
				if(mHttpResponseInterface != null){
					mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_UPDPASSWORD, statusCode, error);
				}
			}
		});
	}
}
