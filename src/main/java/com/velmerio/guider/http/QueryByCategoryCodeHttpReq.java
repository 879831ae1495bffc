/*
 * Fetches attributes for a category code with a GET, parses the JSON reply into an
 * AttrQueryByCategoryCodeVo and hands it to the listener kept by BaseHttpRequest. Every outcome is
 * reported with one request code, so a shared listener can route it.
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
import com.velmerio.guider.vo.AttrQueryByCategoryCodeVo;

import org.apache.http.Header;

public class QueryByCategoryCodeHttpReq extends BaseHttpRequest {

	private static final String REQUESTMETHOD= "/attribute/queryByCategoryCode";

	public QueryByCategoryCodeHttpReq(HttpResponseInterface listener) {
		super(listener);
	}
	
	
	/**
	 * The overload with two arguments delegates to the inherited four-argument get, so it does not
	 * recurse. The base string from CONFIG under key "item" is followed by the path with no extra
	 * separator.
	 */
	public RequestHandle get(Context context,final RequestParams params){
		return get(context, CONFIG.getMetaDataString(context, "item")+REQUESTMETHOD, params, 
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
				// The body is decoded with the platform default charset before parsing, so
				// non-ASCII text relies on that default matching the server's encoding.
				final AttrQueryByCategoryCodeVo baseVo = JsonUtils.getObject(new String(responseBody), AttrQueryByCategoryCodeVo.class);
				
				if(baseVo == null){//解析错误
					if(mHttpResponseInterface!=null){
						mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_ATTR_QUERY_BY_CATEGORYCODE,statusCode,null);
					}
					return;
				}
				
				//假设返回的数据格式正确 mHttpResponseInterface应该是子类的实现
				if(mHttpResponseInterface!=null){
					mHttpResponseInterface.onHttpSuccess(RequestCode.HTTP_REQUESTCODE_ATTR_QUERY_BY_CATEGORYCODE,statusCode,baseVo);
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
				// The log line is skipped for a null error or an empty message, but the listener
				// is still told of the failure.
				if(error!=null&&!StringUtil.isEmpty(error.getMessage())){
					Debug.trace(getClass().getName() + " onFailure", error.getMessage());
				}
	    		if(mHttpResponseInterface!=null){
					// When no listener was given, both success and failure results are dropped
					// without notice.
					mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_ATTR_QUERY_BY_CATEGORYCODE,statusCode,error);
				}
			}
			
		});
	}
	
}
