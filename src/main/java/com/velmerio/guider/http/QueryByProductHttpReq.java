/*
 * Requests the items under a product with a GET, maps the JSON reply to a SkuQueryByProductVo and
 * forwards it to the BaseHttpRequest listener. Parse failures and transport failures both reach
 * onHttpFailure under the same request code used for success.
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
import com.velmerio.guider.vo.SkuQueryByProductVo;

import org.apache.http.Header;

/**
 * 查询货品下的商品
 */
public class QueryByProductHttpReq extends BaseHttpRequest{
	
	private static final String REQUESTMETHOD= "/productSku/queryByProduct";

	public QueryByProductHttpReq(HttpResponseInterface listener) {
		super(listener);
	}
	
	
	/**
	 * The URL is the CONFIG string for key "item" plus the path. The returned loopj RequestHandle
	 * lets the caller cancel the call while it is still running.
	 */
	public RequestHandle search(Context context,final RequestParams params){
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
				
				// Because getClass() runs inside the anonymous handler, the trace tag is that
				// handler's name, such as QueryByProductHttpReq$1.
				Debug.trace(getClass().getName() + " onSuccess", new String(responseBody));
				final SkuQueryByProductVo baseVo = JsonUtils.getObject(new String(responseBody), SkuQueryByProductVo.class);
				
				// A null result means the reply could not be mapped. It is sent as a failure with
				// a null error and the status code of the successful HTTP reply.
				if(baseVo == null){//解析错误
					if(mHttpResponseInterface!=null){
						mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_SKU_QUERY_BY_PRODUCT,statusCode,null);
					}
					return;
				}
				
				//假设返回的数据格式正确 mHttpResponseInterface应该是子类的实现
				if(mHttpResponseInterface!=null){
					mHttpResponseInterface.onHttpSuccess(RequestCode.HTTP_REQUESTCODE_SKU_QUERY_BY_PRODUCT,statusCode,baseVo);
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
	    		// With a null listener the failure is only logged, and only if the error has a
	    		// message.
	    		if(mHttpResponseInterface!=null){
					mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_SKU_QUERY_BY_PRODUCT,statusCode,error);
				}
			}
			
		});
	}
	
}
