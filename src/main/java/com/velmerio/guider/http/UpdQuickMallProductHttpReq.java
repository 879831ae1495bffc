/*
 * Posts a quick mall product update to the endpoint under the base string configured as "item" and
 * reports the BaseVo reply to the listener from BaseHttpRequest, tagged with
 * RequestCode.HTTP_REQUESTCODE_UPDATE_QUICK_MALL_PRODUCT.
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

public class UpdQuickMallProductHttpReq extends BaseHttpRequest {
	private static final String REQUESTMETHOD = "/mallActivityProduct/updQuickMallProduct";
	
	public UpdQuickMallProductHttpReq(HttpResponseInterface httpResponseInterface) {
		super(httpResponseInterface);
	}
	
	/**
	 * This two-argument post overloads the inherited four-argument post; the call inside passes a
	 * URL and a handler, so it resolves to the inherited method rather than recursing.
	 */
	public RequestHandle post(Context context, RequestParams params){
		return post(context, CONFIG.getMetaDataString(context, "item") + REQUESTMETHOD, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Debug.trace(getClass().getName()+" onSuccess", new String(responseBody));
				BaseVo baseVo = JsonUtils.getObject(new String(responseBody), BaseVo.class);
				// Null means the body did not parse; it is reported as a failure with no
				// Throwable.
				if (baseVo == null){
					if (mHttpResponseInterface != null){
						mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_UPDATE_QUICK_MALL_PRODUCT, statusCode, null);
					}
				}else {
					if (mHttpResponseInterface != null){
						mHttpResponseInterface.onHttpSuccess(RequestCode.HTTP_REQUESTCODE_UPDATE_QUICK_MALL_PRODUCT, statusCode, baseVo);
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (error != null && !StringUtil.isEmpty(error.getMessage())){
					Debug.trace(getClass().getName()+" onFailure", error.getMessage());
				}
				
				// The listener gets the failure even when error is null or its message was empty
				// and nothing was logged.
				if(mHttpResponseInterface != null){
					mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_UPDATE_QUICK_MALL_PRODUCT, statusCode, error);
				}
			}
		});
	}
}
