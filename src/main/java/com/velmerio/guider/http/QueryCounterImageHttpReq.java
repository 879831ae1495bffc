/*
 * Asks for counter images with a POST, parses the JSON reply into a CounterImageVo and reports it
 * to the listener stored by BaseHttpRequest. The request code passed with every callback lets one
 * listener separate this reply from others.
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
import com.velmerio.guider.vo.CounterImageVo;

import org.apache.http.Header;

public class QueryCounterImageHttpReq extends BaseHttpRequest {
	
	private static final String REQUESTMETHOD= "/counter/queryCounterImage";

	public QueryCounterImageHttpReq(HttpResponseInterface listener) {
		super(listener);
	}
	
	
	/**
	 * The base address comes from the CONFIG string for key "host", not "item", and the path is
	 * appended directly with its own leading slash.
	 */
	public RequestHandle query(Context context,final RequestParams params){
		return post(context, CONFIG.getMetaDataString(context, "host")+REQUESTMETHOD, params, 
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
				// Parsing uses the whole body decoded with the platform default charset. A null
				// result is treated as a parse error.
				final CounterImageVo baseVo = JsonUtils.getObject(new String(responseBody), CounterImageVo.class);
				
				if(baseVo == null){//解析错误
					if(mHttpResponseInterface!=null){
						// Passing null as the Throwable marks a body that could not be parsed, as
						// opposed to a transport failure that carries an error.
						mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_QUERY_COUNTER_IMAGE,statusCode,null);
					}
					return;
				}
				
				//假设返回的数据格式正确 mHttpResponseInterface应该是子类的实现
				if(mHttpResponseInterface!=null){
					mHttpResponseInterface.onHttpSuccess(RequestCode.HTTP_REQUESTCODE_QUERY_COUNTER_IMAGE,statusCode,baseVo);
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
				// Both parts of the check are needed: error may be null, and StringUtil.isEmpty
				// filters a missing or empty message before it is logged.
				if(error!=null&&!StringUtil.isEmpty(error.getMessage())){
					Debug.trace(getClass().getName() + " onFailure", error.getMessage());
				}
	    		if(mHttpResponseInterface!=null){
					mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_QUERY_COUNTER_IMAGE,statusCode,error);
				}
			}
			
		});
	}

}
