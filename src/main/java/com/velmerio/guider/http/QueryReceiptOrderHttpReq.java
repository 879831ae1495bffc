/*
 * Queries a receipt order with a GET, maps the JSON reply to a QueryReceiptOrderVo and reports it
 * to the listener held by BaseHttpRequest. The same request code accompanies success, unparsable
 * replies and transport failures, so one listener can handle several request types.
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
import com.velmerio.guider.vo.QueryReceiptOrderVo;

import org.apache.http.Header;

public class QueryReceiptOrderHttpReq extends BaseHttpRequest {

	private static final String REQUESTMETHOD= "/receiptOrder/queryReceiptOrder";

	public QueryReceiptOrderHttpReq(HttpResponseInterface listener) {
		super(listener);
	}
	
	
	/**
	 * search issues a GET, and the parameters are carried in the query string. The base is the
	 * CONFIG string for key "tgouOrder", and the path is appended to it directly.
	 */
	public RequestHandle search(Context context,final RequestParams params){
		return get(context, CONFIG.getMetaDataString(context, "tgouOrder")+REQUESTMETHOD, params, 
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
				// The body is decoded with the platform default charset. A null result means the
				// reply could not be mapped.
				final QueryReceiptOrderVo baseVo = JsonUtils.getObject(new String(responseBody), QueryReceiptOrderVo.class);
				
				// A null result becomes onHttpFailure with a null error, so callers see a failure
				// despite a successful HTTP status.
				if(baseVo == null){//解析错误
					if(mHttpResponseInterface!=null){
						mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_QUERY_RECEIPT_ORDER,statusCode,null);
					}
					return;
				}
				
				//假设返回的数据格式正确 mHttpResponseInterface应该是子类的实现
				if(mHttpResponseInterface!=null){
					mHttpResponseInterface.onHttpSuccess(RequestCode.HTTP_REQUESTCODE_QUERY_RECEIPT_ORDER,statusCode,baseVo);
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
	    		// With no listener, the outcome is dropped after the optional log line.
	    		if(mHttpResponseInterface!=null){
					mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_QUERY_RECEIPT_ORDER,statusCode,error);
				}
			}
			
		});
	}
}
