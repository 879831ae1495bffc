/*
 * Posts the given params to "/listing/complete" under the base string configured as "host" and
 * hands the reply, parsed as BaseVo, to the listener from BaseHttpRequest, with every callback
 * tagged RequestCode.HTTP_REQUESTCODE_UPLOADTGOU.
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

public class UploadTgouHttpRequest extends BaseHttpRequest {
	private static final String REQUESTMETHOD = "/listing/complete";
	
	public UploadTgouHttpRequest(HttpResponseInterface httpResponseInterface) {
		super(httpResponseInterface);
	}
	
	/**
	 * The request runs asynchronously; the returned handle is the only way back to it, and results
	 * come only through the listener.
	 */
	public RequestHandle uploadTgou(Context context, RequestParams params){
		return post(context, CONFIG.getMetaDataString(context, "host") + REQUESTMETHOD, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Debug.trace(getClass().getName()+" onSuccess", new String(responseBody));
				BaseVo baseVo = JsonUtils.getObject(new String(responseBody), BaseVo.class);
				// An unparseable body is treated as a failure, so onHttpSuccess always receives a
				// non-null BaseVo.
				if (baseVo == null){
					if (mHttpResponseInterface != null){
						mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_UPLOADTGOU, statusCode, null);
					}
				}else {
					if (mHttpResponseInterface != null){
						mHttpResponseInterface.onHttpSuccess(RequestCode.HTTP_REQUESTCODE_UPLOADTGOU, statusCode, baseVo);
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Logged only when there is a message; the listener call below runs regardless.
				if (error != null && !StringUtil.isEmpty(error.getMessage())){
					Debug.trace(getClass().getName()+" onFailure", error.getMessage());
				}
				
				if(mHttpResponseInterface != null){
					mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_UPLOADTGOU, statusCode, error);
				}
			}
		});
	}
}
