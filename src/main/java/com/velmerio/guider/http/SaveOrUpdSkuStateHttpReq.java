/*
 * Posts an SKU state save or update, turns the JSON reply into SaveOrUpdSkuStateVo and passes it
 * to the listener under request code 1047. Each callback of the handler makes at most one listener
 * call, and none when no listener is set. The call is either a success with the parsed object or a
 * failure with the status code and a Throwable, which is null when only parsing failed.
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
import com.velmerio.guider.vo.SaveOrUpdSkuStateVo;

import org.apache.http.Header;

/**
 * @description 保存或更新SKU状态
 * 
 * @see SaveOrUpdSkuStateVo
 */
public class SaveOrUpdSkuStateHttpReq extends BaseHttpRequest {
	private static final String REQUESTMETHOD = "/productSku/saveOrUpdSkuState";
	public SaveOrUpdSkuStateHttpReq(HttpResponseInterface httpResponseInterface) {
		super(httpResponseInterface);
	}

	public RequestHandle post(Context context, RequestParams params) {
		// The path and metadata key match SaveOrUpdSkuQtyHttpReq except for the final segment.
		String REQUEST_URL =  CONFIG.getMetaDataString(context, "item") + REQUESTMETHOD;
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
			@Override  
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = new String(responseBody);
				Debug.trace(getClass().getName() + " onSuccess", content);
				SaveOrUpdSkuStateVo responseData = JsonUtils.getObject(content, SaveOrUpdSkuStateVo.class);
				 
				if (null == responseData) {
					if (mHttpResponseInterface != null) {
						mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_SAVE_OR_UPD_SKU_STATE, statusCode, null);
					}
				} else if (mHttpResponseInterface != null) {
					mHttpResponseInterface.onHttpSuccess(RequestCode.HTTP_REQUESTCODE_SAVE_OR_UPD_SKU_STATE, statusCode, responseData);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Logging is skipped for a null error or an empty message, but the listener below
				// is still notified.
				if(null != error && !StringUtil.isEmpty(error.getMessage())){
					Debug.trace(getClass().getName() + " onFailure", error.getMessage());
				}
				if (mHttpResponseInterface != null) {
					mHttpResponseInterface.onHttpFailure(RequestCode.HTTP_REQUESTCODE_SAVE_OR_UPD_SKU_STATE, statusCode, error);
				}
			}
		};
		// Resolves to the inherited four-argument post; the returned handle can cancel the call.
		return post(context, REQUEST_URL, params, responseHandler);
	}
}
