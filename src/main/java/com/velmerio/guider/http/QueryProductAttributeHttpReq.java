/*
 * Fetches product attribute values with a POST, parses the JSON reply into a
 * QueryProductAttributeVo and forwards it to the listener from BaseHttpRequest. Success, parse
 * failure and transport failure all use one request code, so a shared listener can route the
 * reply.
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
import com.velmerio.guider.vo.QueryProductAttributeVo;

import org.apache.http.Header;

public class QueryProductAttributeHttpReq extends BaseHttpRequest {

	private static final String REQUESTMETHOD= "/attributeValue/queryValue";

	public QueryProductAttributeHttpReq(HttpResponseInterface listener){
		super(listener);
	}
	
	
	/**
	 * This overload calls the inherited post with four arguments. The base is the CONFIG string
	 * for key "item", and the path supplies the leading slash.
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
				
				// The trace tag comes from the anonymous handler, so it reads like
				// QueryProductAttributeHttpReq$1.
				Debug.trace(getClass().getName() + " onSuccess", new String(responseBody));
				final QueryProductAttributeVo baseVo = JsonUtils.getObject(new String(responseBody), QueryProductAttributeVo.class);
				
				// When JSON mapping yields null, the reply is reported as a failure with a null
				// error instead of being passed on as data.
				if(baseVo == null){//解析错误
					if(mHttpResponseInterface!=null){
						mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_PRODUCT_ATTRIBUTE_QUERYVALUE,statusCode,null);
					}
					return;
				}
				
				//假设返回的数据格式正确 mHttpResponseInterface应该是子类的实现
				if(mHttpResponseInterface!=null){
					mHttpResponseInterface.onHttpSuccess(RequestCode.HTTP_REQUESTCODE_PRODUCT_ATTRIBUTE_QUERYVALUE,statusCode,baseVo);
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
				// A null error or an empty message skips only the log line. The listener call
				// below still runs.
				if(error!=null&&!StringUtil.isEmpty(error.getMessage())){
					Debug.trace(getClass().getName() + " onFailure", error.getMessage());
				}
	    		if(mHttpResponseInterface!=null){
					mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_PRODUCT_ATTRIBUTE_QUERYVALUE,statusCode,error);
				}
			}
			
		});
	}
	
}
