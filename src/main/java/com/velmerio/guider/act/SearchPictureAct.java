/*
 * An activity that shows one of four shopping sites in an embedded WebView, lets the user
 * long-press a page image to download it into a local folder, and collects the downloaded images
 * in a horizontal gallery inside the action bar before handing them to CropImageAct. The radio
 * group picks the site and rebuilds the WebView, and the search button reloads the current site
 * with the typed keywords. Each download runs on its own thread, writes the saved file path into a
 * shared field, and posts a message to a main-thread Handler that adds the image to the adapter.
 * mGallery is assigned only in setActionBarLayout, so that method must have run before iniViews
 * binds the gallery.
 */
package com.velmerio.guider.act;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.velmerio.guider.R;
import com.velmerio.guider.adapter.SearchPictureAdapter;
import com.velmerio.guider.common.Preference;
import com.velmerio.guider.store.Image;
import com.velmerio.guider.utils.Debug;
import com.velmerio.guider.utils.ImageUrlUtils;
import com.velmerio.guider.widget.MenuPopupWindow;
import com.velmerio.guider.widget.MyRecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchPictureAct extends BaseAct {
	
	/**
	 * Request code for CropImageAct; onActivityResult forwards that screen's OK result to this
	 * activity's caller.
	 */
	private static final int REQUEST_CODE_CROP_IMAGE = 0;
	/**
	 * Message codes sent from DownloadImageThread to the handler.
	 */
	private final static int DOWNLOAD_COMPLETED = 1;
	private final static int DOWNLOAD_ERROR = 2;
	
	/**
	 * Indexed by mCurrentTab (0 to 3) in the same order as the radio buttons; URL-encoded keywords
	 * are appended directly after the trailing query parameter.
	 */
	private static final String[] SEARCH_SITE = new String[]{
		"http://s.m.tmall.com/m/search.htm?q=",
		"http://m.jd.com/ware/search.action?keyword=",
		"http://s.m.taobao.com/h5?q=",
		"http://m.suning.com/search/result.html?keyword="
	};
	
	/**
	 * Home pages with the same indexing, loaded when there are no keywords to search.
	 */
	private static final String[] DEFAULT_SITE = new String[]{
		"http://www.tmall.com/",
		"http://m.jd.com/",
		"http://m.taobao.com/",
		"http://m.suning.com/mts-web/index.html"
	};
	
	private EditText mEtKeyWords;
	private Button mBtnSearch;
	private RadioGroup mRadioGroup;
	private TextView mTvPrevious;
	private TextView mTvNext;
	private WebView mWebView;
	private FrameLayout mContainer;
	private RelativeLayout mCloudSearchGuider;
	private MyRecyclerView mGallery;
	
	/**
	 * Whether the first-use guide overlay is shown; the stored preference is set to false once the
	 * overlay is dismissed.
	 */
	private boolean mGuider;
	/**
	 * Images already chosen before this screen opened; added to mSelectCount and checked against
	 * the limit of five.
	 */
	private int lastImageCount;
	private List<Image> images = new ArrayList<Image>();
	private SearchPictureAdapter mAdapter;
	private int mCurrentTab = 0;
	/**
	 * Downloads completed on this screen; the handler increments it and notifyDataSetChanged
	 * decrements it.
	 */
	private int mSelectCount = 0;
	/**
	 * Written by the download thread just before it posts its message, then read by the handler on
	 * the main thread.
	 */
	private String mDownloadImagePath;
	private String searchStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search_picture);
		iniDatas();
		getViews();
		iniViews();
		setListeners();
	}

	@Override
	public void iniDatas() {
		mGuider = Preference.getBoolean("key_cloud_search_guider");
		lastImageCount = getIntent().getIntExtra("LastImageCount", 0);
		searchStr = getIntent().getStringExtra("SearchStr");
	}

	@Override
	public void getViews() {
		mEtKeyWords = (EditText)findViewById(R.id.et_keywords);
		mBtnSearch = (Button)findViewById(R.id.btn_search);
		mRadioGroup = (RadioGroup)findViewById(R.id.radiogroup);
		mTvPrevious = (TextView)findViewById(R.id.tv_previous);
		mTvNext = (TextView)findViewById(R.id.tv_next);
		mContainer = (FrameLayout)findViewById(R.id.container);
		mCloudSearchGuider = (RelativeLayout)findViewById(R.id.layout_cloud_search_guider);
	}

	@Override
	public void iniViews() {
		// While the guide overlay shows, the action bar is hidden; tapping the overlay or pressing
		// back restores it.
		if (mGuider){
			mCloudSearchGuider.setVisibility(View.VISIBLE);
			getActionBar().hide();
		} else{
			mCloudSearchGuider.setVisibility(View.GONE);
		}
		
		// Prefills the box with the search string passed in, with the cursor at its end.
		if (!TextUtils.isEmpty(searchStr)){
			mEtKeyWords.setText(searchStr);
			mEtKeyWords.setSelection(searchStr.length());
		}
		
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mGallery.setLayoutManager(linearLayoutManager);
		// The adapter receives the same images list that the right action-bar button later sends
		// to CropImageAct.
		mAdapter = new SearchPictureAdapter(this, images, 40);
		mGallery.setAdapter(mAdapter);
	}

	@Override
	public void setListeners() {
		mCloudSearchGuider.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked button to an index into SEARCH_SITE and DEFAULT_SITE.
				switch (checkedId) {
				case R.id.tianmao:
					mCurrentTab = 0;
					break;
				case R.id.jingdong:
					mCurrentTab = 1;
					break;
				case R.id.taobao:
					mCurrentTab = 2;
					break;
				case R.id.suning:
					mCurrentTab = 3;
					break;
				}
				hideSoftInput();
				// Every site switch throws away the old WebView and builds a new one, so back and
				// forward history never carries over from another site. initWebView runs before
				// the load so the client and long-click listener are in place for the first page.
				mContainer.removeAllViews();
				mWebView = new WebView(SearchPictureAct.this);
				mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				initWebView();
				mContainer.addView(mWebView);
				// Fallback order: typed text, then the intent's search string, then the site's
				// home page.
				String keywords = mEtKeyWords.getText().toString();
				if (TextUtils.isEmpty(keywords)){
					keywords = searchStr;
				}
				if (TextUtils.isEmpty(keywords)){
					mWebView.loadUrl(DEFAULT_SITE[mCurrentTab]);
				} else { 
					try {
						mWebView.loadUrl(SEARCH_SITE[mCurrentTab] + URLEncoder.encode(keywords, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						Debug.error(getClass().getName() + "initWebView", e.getMessage());
					}
				}
			}
		});
		// When this changes the selection, the listener above runs, and that is where mWebView is
		// created; the back, forward and search handlers use mWebView without a null check.
		mRadioGroup.check(R.id.tianmao);
		
		mTvPrevious.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mWebView.canGoBack()){
					mWebView.goBack();
				}
			}
		});
		
		mTvNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mWebView.canGoForward()){
					mWebView.goForward();
				}
			}
		});
	}

	/**
	 * Refreshes the gallery and counts one selected image as removed; for example, after two
	 * downloads (blue button) two calls bring the count to 0 and the right button turns gray
	 * again.
	 */
	public void notifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
		mSelectCount--;
		if (mSelectCount == 0){
			setActionBarRightBtnackground(R.drawable.top_icon_gray);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful crop closes this screen, passing the crop result on to the caller; a
		// cancelled crop leaves the user here.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CROP_IMAGE:
				setResult(RESULT_OK, data);
				finish();
				break;
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.actionBarLeftBtn:
			finish();
			break;
			
		case R.id.actionBarRightBtn:
			// Nothing happens with no downloaded images; otherwise the whole list is sent as a
			// single Serializable extra.
			if (images.isEmpty()) {
				return;
			}
			Intent intent = new Intent(this, CropImageAct.class);
			intent.putExtra("images", (Serializable)images);
			startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
			break;
			
		// Tapping the overlay stores false, so the guide is not shown on later visits.
		case R.id.layout_cloud_search_guider:
			getActionBar().show();
			mCloudSearchGuider.setVisibility(View.GONE);
			Preference.putBoolean("key_cloud_search_guider", false);
			break;
			
		case R.id.btn_search:
			hideSoftInput();
			search();
			break;
			
		default:
			break;
		}			
	}
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, not auto-repeats, clears the guide and its preference; the
		// key event still goes to the default handling afterwards.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)){
			mCloudSearchGuider.setVisibility(View.GONE);
			getActionBar().show();
			Preference.putBoolean("key_cloud_search_guider", false);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Runs after each page finishes loading, so the previous and next buttons show blue only when
	 * the WebView history allows that move.
	 */
	public void changeButtonState(){
		if (mWebView.canGoBack()){
			Drawable left =  getResources().getDrawable(R.drawable.page_blue_return);
			mTvPrevious.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
			mTvPrevious.setTextColor(getResources().getColor(R.color.tv_step_blue));
		} else{
			Drawable left =  getResources().getDrawable(R.drawable.page_gray_return);
			mTvPrevious.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
			mTvPrevious.setTextColor(getResources().getColor(R.color.tv_step_gray));
		}
		
		if (mWebView.canGoForward()){
			Drawable right =  getResources().getDrawable(R.drawable.page_blue_next);
			mTvNext.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
			mTvNext.setTextColor(getResources().getColor(R.color.tv_step_blue));
		} else{
			Drawable right =  getResources().getDrawable(R.drawable.page_gray_next);
			mTvNext.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
			mTvNext.setTextColor(getResources().getColor(R.color.tv_step_gray));
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	private void initWebView(){
		WebSettings webSettings = mWebView.getSettings();
		// Pages run JavaScript, may access files, and get pinch-zoom controls.
		webSettings.setJavaScriptEnabled(true); 
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		
		mWebView.setWebViewClient(new WebViewClient() {
			// App-scheme links are swallowed; everything else is loaded inside this WebView
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("taobao://")){
					return true;
				} else if (url.startsWith("tmall://")){
					return true;
				} else if (url.startsWith("suning://")){
					return true;
				}

				view.loadUrl(url); 
				return true;
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				// Any SSL certificate error cancels the load instead of proceeding.
				handler.cancel();
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				changeButtonState();
			}
		});
		
		// The listener field is set when the activity is constructed, so it already exists when
		// each new WebView is set up.
		mWebView.setOnLongClickListener(listener);
		mWebView.setLongClickable(true);
	}
	
	private View.OnLongClickListener listener = new View.OnLongClickListener() {
		@Override  
        public boolean onLongClick(View v) {
			// A new menu is built on every long press, but it is shown only when the pressed
			// element is an image.
			final MenuPopupWindow menu = new MenuPopupWindow(SearchPictureAct.this);  
            menu.addButton(getString(R.string.use_picture), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The menu action is refused once already-chosen plus downloaded images equals
					// five; for example, lastImageCount 3 and mSelectCount 2 give 5 and a toast.
					if ((mSelectCount + lastImageCount) == 5) {
						menu.dismiss();
						showLongToast(getString(R.string.picture_over_limit));
					} else {
						// The hit test is read again when the menu button is tapped; for image
						// types its extra holds the image URL passed to the download thread.
						WebView.HitTestResult result = mWebView.getHitTestResult();
						if (null == result)  
							return;  
						int type = result.getType(); 
						if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE){
							menu.dismiss();
							String imgurl = result.getExtra();  
							Thread thread = new Thread(new DownloadImageThread(imgurl));  
							thread.start();
						} 
					}
				}
			});
			int type = mWebView.getHitTestResult().getType(); 
			if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE){
				menu.showAtLocation(findViewById(R.id.layout_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
            // Returning false leaves the long press unconsumed.
            return false;  
        }
	};
	
	class DownloadImageThread implements Runnable{
		String imgurl; 
		public DownloadImageThread(String imgurl) {
			this.imgurl = imgurl;
		}
 
		@Override
		public void run() {
			try {
				// Saves into a Download subfolder, naming the file with the current time in
				// milliseconds plus the URL's extension.
				File imageDir = ImageUrlUtils.getDetailImageDir();
				File file = new File(imageDir + "/Download");
				if (!file.exists()){
					file.mkdirs();
				}
				// The extension is everything from the last dot of the URL, query string included,
				// when that dot is in the last path segment; otherwise the file has none.
				int idx = imgurl.lastIndexOf(".");
				// For example, ".../a/pic.jpg?w=1" gives ".jpg?w=1", while ".../img" gives ""
				// because its last dot comes before the last slash.
				String ext = idx > imgurl.lastIndexOf("/") ? imgurl.substring(idx) : "";
				File downloadDir = file;
				file = new File(imageDir + "/Download/" + new Date().getTime() + ext);
				// The resolved target must lie inside the Download folder; otherwise the
				// IOException lands in the catch below and is reported as a download error.
				if (!file.getCanonicalPath().startsWith(downloadDir.getCanonicalPath() + File.separator)){
					throw new IOException("Invalid image file name: " + ext);
				}
				InputStream inputStream = null;
				URL url = new URL(imgurl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");  
				conn.setConnectTimeout(20000); 
				int code = conn.getResponseCode();
				// A non-200 response leaves inputStream null, so the read below throws, and the
				// catch reports the error.
				if (code == 200){
					inputStream = conn.getInputStream();
				}
				int len = 0;
				byte[] buffer = new byte[4096];
				FileOutputStream outStream = new FileOutputStream(file);
				while ((len = inputStream.read(buffer)) != -1){
					outStream.write(buffer, 0, len);
				}
				outStream.close();
				// The path is stored before the completion message is posted, so the handler reads
				// this download's file.
				mDownloadImagePath = file.getAbsolutePath();
			} catch (Exception e) {
				handler.sendEmptyMessage(DOWNLOAD_ERROR);
				mDownloadImagePath = null;
				return;
			}
			if (mDownloadImagePath != null){
				handler.sendEmptyMessage(DOWNLOAD_COMPLETED);
			}
		}
	}
	
	private void search() {
		String keywords = mEtKeyWords.getText().toString();
		// Unlike the radio listener, text made only of spaces counts as empty here and falls back
		// to searchStr.
		if (keywords == null || keywords.trim().equals("")) {
			keywords = searchStr;
		}
		if (TextUtils.isEmpty(keywords)){
			mWebView.loadUrl(DEFAULT_SITE[mCurrentTab]);
		} else{
			try {
				mWebView.loadUrl(SEARCH_SITE[mCurrentTab] + URLEncoder.encode(keywords, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				Debug.error(getClass().getName() + "search", e.getMessage());
			}
		}
	}
	
	private void hideSoftInput() {
		InputMethodManager im = (InputMethodManager)this.getSystemService(
				Context.INPUT_METHOD_SERVICE);  
		// Hides the keyboard from the keyword box's window only when the input method is active.
		if (im.isActive()) {  
			im.hideSoftInputFromWindow(mEtKeyWords.getWindowToken(), 0);  
		}  
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so messages from download
	 * threads are handled there and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETED:
				// The first completed download turns the right button blue.
				mSelectCount++;
				if (mSelectCount > 0){
					setActionBarRightBtnackground(R.drawable.top_icon_blue);
				}
				// The image joins the gallery only while the total stays at or below five; for
				// example, with lastImageCount 4 the first download is added.
				if ((mSelectCount + lastImageCount) <= 5) {
					Image image = new Image();
					image.path = mDownloadImagePath;
					image.uploadFlag = 0;
					mAdapter.addData(image);
				}
				break;
				
			case DOWNLOAD_ERROR:
				showShortToast(getString(R.string.download_image_error));
				break;
			}
		};
	};
	
	/**
	 * Replaces the base action bar with a custom layout holding the back button, the confirm
	 * button and the image gallery; clicks on both buttons go to onClick.
	 */
	@SuppressWarnings("deprecation")
	@Override 
	protected void setActionBarLayout(int layoutId) {  
		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {  
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mActionBarLayout = inflator.inflate(R.layout.search_picture_actionbar, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(mActionBarLayout, layout);
			mActionBarLeftBtn = (TextView) mActionBarLayout.findViewById(R.id.actionBarLeftBtn);
			mActionBarRightBtn = (TextView) mActionBarLayout.findViewById(R.id.actionBarRightBtn);
			mGallery = (MyRecyclerView)mActionBarLayout.findViewById(R.id.gallery);
			mActionBarLeftBtn.setOnClickListener(this);
			mActionBarRightBtn.setOnClickListener(this);
		}  
	}  
	
}
