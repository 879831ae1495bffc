/*
 * Shows a help-center web page in a WebView, with a call button in the action bar. onCreate builds
 * the page address from CONFIG's "tgou" value plus a fixed path, then getViews and iniViews set up
 * the WebView and load that address. Back navigation from both the action bar and the hardware key
 * first steps back through the web history and leaves the activity only when there is no history.
 * Page JavaScript can set the action bar title through a bridge named "app".
 */
package com.velmerio.guider.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velmerio.guider.R;
import com.velmerio.guider.common.CONFIG;
import com.velmerio.guider.utils.NetUtil;
import com.velmerio.guider.widget.CallPopupWindow;

/*Help center.*/
public class VelmerioHelpCenterAct extends BaseAct {
	private WebView mWebview;
	private String mUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_velmerio_help_center);
		mUrl = CONFIG.getMetaDataString(this, "tgou") + "/mine/helpCenterAir.html";//帮助中心页面地址
		getViews();
		iniViews();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	public void getViews() {
		mWebview = (WebView) findViewById(R.id.webview);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	public void iniViews() {
		setActionBarRightTitle("客服电话");
		setActionBarRightBtnVisibility(View.VISIBLE);
		WebSettings settings = mWebview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDomStorageEnabled(true);
		settings.setGeolocationEnabled(true);
		// Geolocation permission data is stored under the app's internal files directory.
		settings.setGeolocationDatabasePath(getFilesDir().getPath());
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setAppCacheEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDefaultTextEncodingName("UTF-8");
		
		// Called before the first loadUrl below, so anything it sets up is in place for the
		// initial request.
		NetUtil.addCookie();
		
		mWebview.setFocusable(true);
		mWebview.setFocusableInTouchMode(true);
		mWebview.requestFocus();
		// Exposes App to page scripts as window.app; only methods marked @JavascriptInterface,
		// here setTgTitle, are callable.
		mWebview.addJavascriptInterface(new App(), "app");
		mWebview.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				Log.e("~~~~~~~onReceivedTitle~~~~~~~~", title);
			}
		});
		mWebview.setWebViewClient(new WebViewClient(){
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// 证书无效时不继续加载
				handler.cancel();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView the app handled the URL, so links with this
				// prefix are dropped and nothing else happens here.
				if (url.startsWith("app://m.shop.example")) {
					return true;
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}
			}
		});
		mWebview.loadUrl(mUrl);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.actionBarLeftBtn:
			if (mWebview.canGoBack()) {//返回H5前一页
				mWebview.goBack();
			}else {
				finish();
			}
			break;
		case R.id.actionBarRightBtn:
			CallPopupWindow callPopupWindow = new CallPopupWindow(VelmerioHelpCenterAct.this, itemOnClick());
			callPopupWindow.showAtLocation(findViewById(R.id.webview), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		}
	}

	private OnClickListener itemOnClick(){
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call at once, without the dialer's confirmation, and
				// needs the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
				startActivity(intent);
			}
		};
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) is consumed, so holding the key steps back
		// one page rather than many.
		if (mWebview.canGoBack() && (event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			mWebview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	class App {
		@JavascriptInterface
		public void setTgTitle(final String title) {
			Log.e("~~~~~~setTgTitle~~~~~~", title);
            // Bridge methods are called on a WebView background thread, so the title change is
            // posted to the UI thread.
            runOnUiThread(new Runnable() {
				public void run() {
					mActionBarTitleView.setText(title);
				}
			});
		}
	}
}
