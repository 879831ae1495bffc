/*
 * Shows one web page in a WebView under a caller-given title: actionStart packs the title and
 * address into the Intent, and onCreate reads them back, finds the WebView, then configures and
 * loads it, in that order. Back navigation, from the action bar button or the hardware key, walks
 * the page history first and leaves the screen only when there is none.
 */
package com.velmerio.guider.act;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velmerio.guider.R;
import com.velmerio.guider.utils.NetUtil;

/**
 * 网页
 * <p>
 * Shows one H5 page (product preview, champion counter) under the title given by the caller.
 */
public class WebviewAct extends BaseAct {

	/**
	 * 标题
	 */
	public static final String EXTRA_TITLE = "title";

	/**
	 * 页面地址
	 */
	public static final String EXTRA_URL = "url";

	private WebView mWebview;
	private String mTitle;
	private String mUrl;

	/**
	 * Starts the screen from any Context; iniDatas reads both extras back under the same keys, and
	 * either may be null.
	 */
	public static void actionStart(Context context, String title, String url) {
		Intent intent = new Intent(context, WebviewAct.class);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_URL, url);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_webview);
		// iniDatas must run before iniViews, which uses mTitle and mUrl, and getViews must run
		// before it as well, or mWebview is still null there.
		iniDatas();
		getViews();
		iniViews();
	}

	@Override
	public void iniDatas() {
		mTitle = getIntent().getStringExtra(EXTRA_TITLE);
		mUrl = getIntent().getStringExtra(EXTRA_URL);
	}

	@Override
	public void getViews() {
		mWebview = (WebView) findViewById(R.id.webview);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void iniViews() {
		setActionBarTitle(mTitle);
		WebSettings settings = mWebview.getSettings();
		// JavaScript and DOM storage are on so script-driven pages work; LOAD_DEFAULT serves
		// cached resources only while they are valid under normal HTTP cache rules.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setLoadWithOverviewMode(true);
		settings.setDefaultTextEncodingName("UTF-8");

		// The pages are opened as the logged-in user: the login cookies go to the WebView before
		// loadUrl.
		NetUtil.addCookie();

		mWebview.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// 证书无效时不继续加载
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links to the app's own scheme are not pages; they stay on the current page.
				if (url.startsWith("app://m.shop.example")) {
					// Returning true consumes the link, so nothing loads; super returns false,
					// which lets the WebView load any other link itself.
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
			// 返回H5前一页，没有时关闭界面
			if (mWebview.canGoBack()) {
				mWebview.goBack();
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of Back is taken; held-key repeats and all other keys fall through
		// to the activity's default handling.
		if (mWebview.canGoBack() && (event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			mWebview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
