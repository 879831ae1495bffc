/*
 * Requests statistics with a POST, parses the JSON reply into a StatisticVo and hands it to the
 * listener from BaseHttpRequest. Every callback carries the same request code, so one listener
 * shared by several requests can pick this reply out.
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
import com.velmerio.guider.vo.StatisticVo;

import org.apache.http.Header;

public class QueryStatisticHttpReq  extends BaseHttpRequest{

	private static final String REQUESTMETHOD= "/airapi/statisticData";

	public QueryStatisticHttpReq(HttpResponseInterface listener) {
		super(listener);
	}

	/**
	 * The base address is the CONFIG string for key "statistics", joined directly to the path. The
	 * returned loopj RequestHandle can cancel the call while it is pending.
	 */
	public RequestHandle queryStatistic(Context context,final RequestParams params){
		return post(context, CONFIG.getMetaDataString(context, "statistics")+REQUESTMETHOD, params, 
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
				// The body is decoded with the platform default charset. A reply that cannot be
				// mapped to StatisticVo yields null.
				final StatisticVo baseVo = JsonUtils.getObject(new String(responseBody), StatisticVo.class);
				
				// A null result is reported as a failure with a null Throwable, even though the
				// HTTP status signalled success.
				if(baseVo == null){//解析错误
					if(mHttpResponseInterface!=null){
						mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_STATISTIC,statusCode,null);
					}
					return;
				}
				
				//假设返回的数据格式正确 mHttpResponseInterface应该是子类的实现
				if(mHttpResponseInterface!=null){
					mHttpResponseInterface.onHttpSuccess(RequestCode.HTTP_REQUESTCODE_STATISTIC,statusCode,baseVo);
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
				// This guard keeps a null error or an empty message out of the log. The listener
				// is notified regardless.
				if(error!=null&&!StringUtil.isEmpty(error.getMessage())){
					Debug.trace(getClass().getName() + " onFailure", error.getMessage());
				}
	    		if(mHttpResponseInterface!=null){
					mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_STATISTIC,statusCode,error);
				}
			}
			
		});
	}
}
