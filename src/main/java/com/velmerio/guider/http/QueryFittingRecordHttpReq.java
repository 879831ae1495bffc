/*
 * Queries fitting records with a POST and parses the JSON reply into a FittingRecordVo for the
 * BaseHttpRequest listener. Unlike the fixed codes used elsewhere, the request code comes from the
 * constructor, so several callers can share this class and still tell their replies apart.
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
import com.velmerio.guider.vo.FittingRecordVo;

import org.apache.http.Header;

public class QueryFittingRecordHttpReq extends BaseHttpRequest {
	
	private static final String REQUESTMETHOD= "/mallProductToFitting/queryFittingRecord";

	/**
	 * Starts at -1, but the only constructor overwrites it, so every callback reports the code the
	 * caller supplied.
	 */
	private int mRequestCode = -1;
	public QueryFittingRecordHttpReq(HttpResponseInterface listener,int requestCode) {
		super(listener);
		mRequestCode = requestCode;
		
	}
	
	/**
	 * The URL is the CONFIG string for key "item" joined to the path. This two-argument post
	 * resolves to the inherited four-argument one.
	 */
	public RequestHandle post(Context context,final RequestParams params){
		return post(context, CONFIG.getMetaDataString(context, "item")+REQUESTMETHOD, params, 
				new AsyncHttpResponseHandler(){
			/**
			 * 成功响应
			 * @param statusCode http返回码 200成功
			 * @param headers
			 * @param responseBody
			 */
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				
				Debug.trace(getClass().getName() + " onSuccess", new String(responseBody));
				// The body is decoded with the platform default charset. A null result marks a
				// reply that could not be mapped.
				final FittingRecordVo baseVo = JsonUtils.getObject(new String(responseBody), FittingRecordVo.class);
				
				if(baseVo == null){//解析错误
					if(mHttpResponseInterface!=null){
						// A parse error is reported under the caller's code with a null Throwable,
						// so the listener can see a null error.
						mHttpResponseInterface.onHttpFailure(mRequestCode,statusCode,null);
					}
					return;
				}
				
				//假设返回的数据格式正确 mHttpResponseInterface应该是子类的实现
				if(mHttpResponseInterface!=null){
					mHttpResponseInterface.onHttpSuccess(mRequestCode,statusCode,baseVo);
				}
			}

			/**
			 * 请求失败
			 * @param statusCode
			 * @param headers
			 * @param responseBody
			 * @param error 错误
			 */
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody,Throwable error) {
				if(error!=null&&!StringUtil.isEmpty(error.getMessage())){
					Debug.trace(getClass().getName() + " onFailure", error.getMessage());
				}
	    		// If no listener was passed to the constructor, the failure is only logged when it
	    		// has a message.
	    		if(mHttpResponseInterface!=null){
					mHttpResponseInterface.onHttpFailure(mRequestCode,statusCode,error);
				}
			}
			
		});
	}

}
