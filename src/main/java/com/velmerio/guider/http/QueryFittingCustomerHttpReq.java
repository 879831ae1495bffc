/*
 * Queries fitting records for a member with a POST, turns the JSON reply into a
 * QueryFittingCustomerVo and passes it to the BaseHttpRequest listener. All three outcomes share
 * one request code, so a listener can tell which request finished.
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
import com.velmerio.guider.vo.QueryFittingCustomerVo;

import org.apache.http.Header;

public class QueryFittingCustomerHttpReq extends BaseHttpRequest {

	private static final String REQUESTMETHOD= "/mallProductToFitting/queryFittingRecordByMember";

	public QueryFittingCustomerHttpReq(HttpResponseInterface listener) {
		super(listener);
	}
	
	
	/**
	 * This post takes two arguments and calls the inherited post that takes four, so the two are
	 * separate overloads and the call does not recurse. The base is the CONFIG string for key
	 * "item".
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
				// The platform default charset decodes the body. A reply that cannot be mapped to
				// QueryFittingCustomerVo comes back as null.
				final QueryFittingCustomerVo baseVo = JsonUtils.getObject(new String(responseBody), QueryFittingCustomerVo.class);
				
				// On a null result the listener gets onHttpFailure with a null error, even though
				// the HTTP status signalled success.
				if(baseVo == null){//解析错误
					if(mHttpResponseInterface!=null){
						mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_QUERY_FITTING_CUSTOMER,statusCode,null);
					}
					return;
				}
				
				//假设返回的数据格式正确 mHttpResponseInterface应该是子类的实现
				if(mHttpResponseInterface!=null){
					mHttpResponseInterface.onHttpSuccess(RequestCode.HTTP_REQUESTCODE_QUERY_FITTING_CUSTOMER,statusCode,baseVo);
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
				// The message is logged only when the error is present and its message is not
				// empty. The listener is notified either way.
				if(error!=null&&!StringUtil.isEmpty(error.getMessage())){
					Debug.trace(getClass().getName() + " onFailure", error.getMessage());
				}
	    		if(mHttpResponseInterface!=null){
					mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_QUERY_FITTING_CUSTOMER,statusCode,error);
				}
			}
			
		});
	}
	
}
