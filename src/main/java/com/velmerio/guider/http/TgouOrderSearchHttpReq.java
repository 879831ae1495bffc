/*
 * Sends an order search to the seller order-query endpoint and hands the reply, parsed as a
 * TgouOrderBySearchKeyVo, to the listener held by BaseHttpRequest. Every callback carries the
 * request code passed to the constructor, so one listener can tell several instances apart.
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
import com.velmerio.guider.vo.TgouOrderBySearchKeyVo;

import org.apache.http.Header;

public class TgouOrderSearchHttpReq extends BaseHttpRequest {
	private static final String REQUESTMETHOD = "/privates/seller/tgouOrder/query/air/order";
	
	
	/**
	 * Echoed in each callback; the constructor always replaces the -1 default.
	 */
	private int mRequestCode = -1;
	public TgouOrderSearchHttpReq(HttpResponseInterface httpResponseInterface, int requestCode) {
		super(httpResponseInterface);
		mRequestCode = requestCode;
	}
	
	public RequestHandle search(Context context, RequestParams params){
		return post(context, CONFIG.getMetaDataString(context, "login_and_verify") + REQUESTMETHOD, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Debug.trace(getClass().getName()+" onSuccess", new String(responseBody));
				TgouOrderBySearchKeyVo tgouOrderBySearchKeyVo = JsonUtils.getObject(new String(responseBody), TgouOrderBySearchKeyVo.class);
				// A success reply whose body JsonUtils cannot turn into the object is reported as
				// a failure with a null Throwable, so listeners must not assume the error is set.
				if (tgouOrderBySearchKeyVo == null){
					if (mHttpResponseInterface != null){
						mHttpResponseInterface.onHttpFailure(mRequestCode, statusCode, null);
					}
				}else {
					if (mHttpResponseInterface != null){
						mHttpResponseInterface.onHttpSuccess(mRequestCode, statusCode, tgouOrderBySearchKeyVo);
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Logs only a non-null error with a non-empty message; the listener is still told
				// either way.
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
