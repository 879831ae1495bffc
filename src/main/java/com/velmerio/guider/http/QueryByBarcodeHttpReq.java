/*
 * Sends a barcode product query as a POST, turns the JSON reply into a ProductQueryByBarcodeVo and
 * passes it to the listener held by BaseHttpRequest. Success, an unparsable body and a transport
 * failure all carry the same request code, so one listener serving several requests can tell this
 * one apart.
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
import com.velmerio.guider.vo.ProductQueryByBarcodeVo;

import org.apache.http.Header;

public class QueryByBarcodeHttpReq extends BaseHttpRequest{

	private static final String REQUESTMETHOD= "/product/queryByBarcode";

	public QueryByBarcodeHttpReq(HttpResponseInterface listener) {
		super(listener);
	}
	
	
	/**
	 * The two-argument search calls the inherited four-argument post. The URL is the CONFIG string
	 * for key "item" joined directly to the path, whose leading slash is the only separator.
	 */
	public RequestHandle search(Context context,final RequestParams params){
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
				
				// Inside the anonymous handler, getClass() names that handler, such as
				// QueryByBarcodeHttpReq$1, not the outer request class.
				Debug.trace(getClass().getName() + " onSuccess", new String(responseBody));
				final ProductQueryByBarcodeVo baseVo = JsonUtils.getObject(new String(responseBody), ProductQueryByBarcodeVo.class);
				
				// A null parse result is reported through onHttpFailure with a null Throwable, so
				// the listener can receive a null error even on an HTTP success.
				if(baseVo == null){//解析错误
					if(mHttpResponseInterface!=null){
						mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_PRODUCT_QUERY_BY_BARCODE,statusCode,null);
					}
					return;
				}
				
				//假设返回的数据格式正确 mHttpResponseInterface应该是子类的实现
				if(mHttpResponseInterface!=null){
					mHttpResponseInterface.onHttpSuccess(RequestCode.HTTP_REQUESTCODE_PRODUCT_QUERY_BY_BARCODE,statusCode,baseVo);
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
	    		if(mHttpResponseInterface!=null){
					mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_PRODUCT_QUERY_BY_BARCODE,statusCode,error);
				}
			}
			
		});
	}
	
}
