/*
 * Lets the user pick images, either from a server image pool for one product or from a list of
 * local images passed in, and then returns the choice or sends it on to CropImageAct. onCreate
 * first checks the login, then runs iniDatas, getViews, iniViews and setListeners in that order.
 * Each step needs fields set by the one before it. Which images are picked is kept on each Image's
 * selected flag, which getSelectedImages reads back. In both modes, a successful crop result is
 * handed straight back to the caller.
 */
package com.velmerio.guider.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.squareup.picasso.Picasso;
import com.velmerio.guider.R;
import com.velmerio.guider.adapter.ImageStoreAdapter;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.http.BaseHttpRequest.HttpResponseInterface;
import com.velmerio.guider.http.BaseParams;
import com.velmerio.guider.http.ImageStoreUrlsHttpReq;
import com.velmerio.guider.http.RequestCode;
import com.velmerio.guider.store.CounterProduct;
import com.velmerio.guider.store.Image;
import com.velmerio.guider.utils.SizeUtil;
import com.velmerio.guider.utils.StringUtil;
import com.velmerio.guider.vo.ImageStoreVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageStoreAct extends BaseAct implements HttpResponseInterface {
	/**
	 * Values for the "actType" extra. Any other value, including the default -1, sets no title and
	 * loads no images.
	 */
	public static final int NET_IMAGESTORE = 0, LOCAL_IMAGESTORE = 1;

	/**
	 * The only request code that onActivityResult acts on.
	 */
	private static final int REQUEST_CODE_CROP_IMAGE = 0;

	private User mUser;
	private GridView mGvImageStore;
	private ImageStoreAdapter mImageStoreAdapter;
	/**
	 * The adapter is built on this same list, so adding images here and then calling notifyData
	 * refreshes the grid.
	 */
	private List<Image> mImages = new ArrayList<Image>();
	/**
	 * Left null when the caller sends no "selectImages" extra, and passed to the adapter as it is.
	 */
	private List<Image> mSelectedImages;
	private int mActType;

	private CounterProduct mCounterProduct;

	private boolean mSelectSingle;
	/**
	 * Crop aspect ratio and largest output size, 1:1 and 640x640 by default. They are forwarded
	 * only when one image is picked with a single tap.
	 */
	private int aspectX, aspectY, maxX, maxY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image_store);

		// Returning here skips all setup, so no views, adapter or listeners exist for this
		// instance.
		if (BaseApp.isLogout()) {
			showShortToast("登录超时，请重新登录");
			BaseApp.logout(this);
			return;
		}

		mUser = BaseApp.getLoginUser();

		iniDatas();
		getViews();
		iniViews();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void iniDatas() {
		Intent intent = getIntent();
		mActType = intent.getIntExtra("actType", -1);
		mSelectedImages = (List<Image>) intent.getSerializableExtra("selectImages");
		mSelectSingle = intent.getBooleanExtra("selectSingle", false);
		aspectX = intent.getIntExtra("aspectX", 1);
		aspectY = intent.getIntExtra("aspectY", 1);
		maxX = intent.getIntExtra("maxX", 640);
		maxY = intent.getIntExtra("maxY", 640);
		switch (mActType) {
		case NET_IMAGESTORE:
			setActionBarTitle("图片库");
			// iniViews reads fkProductId from this object to build the request, so iniDatas must
			// run before it.
			mCounterProduct =
					(CounterProduct) getIntent().getSerializableExtra("counterProduct");
			break;

		case LOCAL_IMAGESTORE:
			setActionBarTitle(getIntent().getStringExtra("folderName"));
			// Local images are copied in before iniViews builds the adapter, so they show on the
			// first layout.
			mImages.addAll((List<Image>) getIntent()
					.getSerializableExtra("images"));
			break;
		}
	}

	@Override
	public void getViews() {
		mGvImageStore = (GridView) findViewById(R.id.gv_imagestore);
	}

	@Override
	public void iniViews() {
		setActionBarRightTitle("确定");
		setActionBarRightBtnVisibility(View.VISIBLE);

		mImageStoreAdapter =
				new ImageStoreAdapter(this, mImages, mSelectedImages, mGvImageStore);
		mGvImageStore.setAdapter(mImageStoreAdapter);

		if (mSelectSingle) {
			mImageStoreAdapter.setSelectSingle(true);
			// In single-select mode a tap goes straight to cropping, so the confirm button is
			// hidden.
			setActionBarRightBtnVisibility(View.GONE);
		}

		switch (mActType) {
		case NET_IMAGESTORE:
			// The loading view is closed again in onHttpSuccess or onHttpFailure.
			showLoading(this);
			ImageStoreUrlsHttpReq mImageStoreUrlsHttpReq = new ImageStoreUrlsHttpReq(this);
			BaseParams mParams = new BaseParams(mUser);
			mParams.put("productId", mCounterProduct.fkProductId);
			// The request handle is given to BaseAct; the answer comes back through onHttpSuccess
			// with this activity as the callback.
			addRequestHandle(mImageStoreUrlsHttpReq.getImageStoreUrls(this,
					mParams));
			break;
		}
	}

	@Override
	public void setListeners() {
		mGvImageStore.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Single-select wraps the tapped image in a one-item list and opens the cropper
				// with the aspect and size limits. Otherwise the adapter updates that image's
				// selection.
				if (mSelectSingle) {
					Intent cropIntent = new Intent(ImageStoreAct.this,
							CropImageAct.class);
					List<Image> selectedImages = new ArrayList<>();
					selectedImages.add(mImages.get(position));
					cropIntent.putExtra("images", (Serializable) selectedImages);
					cropIntent.putExtra("aspectX", aspectX);
					cropIntent.putExtra("aspectY", aspectY);
					cropIntent.putExtra("maxX", maxX);
					cropIntent.putExtra("maxY", maxY);
					startActivityForResult(cropIntent, REQUEST_CODE_CROP_IMAGE);
				} else {
					mImageStoreAdapter.selectImage(position);
				}
			}
		});
		mGvImageStore.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Picasso picasso = Picasso.with(ImageStoreAct.this);
				// Picasso requests tagged with this activity are paused during a fling and resumed
				// when the grid is idle or dragged by touch.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						|| scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					picasso.resumeTag(ImageStoreAct.this);
				} else {
					picasso.pauseTag(ImageStoreAct.this);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		mGvImageStore.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						int gridViewWidth = mGvImageStore.getWidth();
						int gridViewHeight = mGvImageStore.getHeight();
						int itemSpace =
								SizeUtil.dip2px(ImageStoreAct.this, 4);
						// Three columns with two gaps. For example, a 1080px-wide grid with a 12px
						// gap gives (1080 - 24) / 3 = 352px square cells.
						int itemWidth = (gridViewWidth - itemSpace * 2) / 3;
						mImageStoreAdapter.setItemSize(itemWidth, itemWidth);
						// 真实获取到gridview的宽度与高度之后就可以移除目标对象了的监听了
						mGvImageStore.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionBarLeftBtn:
			this.finish();
			break;

		case R.id.actionBarRightBtn:
			switch (mActType) {
			// The pool selection is returned directly, with no cropping.
			case NET_IMAGESTORE:
				selectFinish();
				break;
			case LOCAL_IMAGESTORE:
				List<Image> localSelectedImages = getSelectedImages();
				// With nothing selected, a toast is shown and the screen stays open.
				if (localSelectedImages.size() == 0) {
					showShortToast("请选择图片！");
					break;
				}
				// Unlike the single-tap path, this intent carries no aspect or size extras.
				Intent i = new Intent(this, CropImageAct.class);
				i.putExtra("images", (Serializable) localSelectedImages);
				startActivityForResult(i, REQUEST_CODE_CROP_IMAGE);
				break;
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled crop leaves this screen open. A successful one passes the crop's data to the
		// caller unchanged.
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	private void selectFinish() {
		switch (mActType) {
		case NET_IMAGESTORE:
			Intent i = new Intent();
			i.putExtra("images", (Serializable) getSelectedImages());
			// The caller receives "type" 0 together with the images.
			i.putExtra("type", 0);
			setResult(RESULT_OK, i);
			finish();
			break;
		}
	}

	/**
	 * Builds a new list of the images whose selected flag is true, in grid order. In pool mode it
	 * also sets usePool on each of them, which changes the shared Image objects themselves.
	 */
	private List<Image> getSelectedImages() {
		List<Image> selectedImages = new ArrayList<>();
		for (Image image : mImages) {
			if (image.selected) {
				selectedImages.add(image);
				if (mActType == NET_IMAGESTORE) {
					image.usePool = true;
				}
			}
		}
		return selectedImages;
	}

	@Override
	public void onHttpSuccess(int requestId, int statusCode, Object response) {
		dismissLoading();
		switch (requestId) {
		case RequestCode.HTTP_REQUESTCODE_GETIMAGESTORE:
			ImageStoreVo vo = (ImageStoreVo) response;
			// A null or unsuccessful response shows the server message, or the generic network
			// error if there is no message. An empty data list shows a toast and leaves the grid
			// empty.
			if (vo != null && vo.success) {
				if (vo.data == null || vo.data.size() == 0) {
					showShortToast("该商品暂无图片库！");
					break;
				}
				mImages.addAll(vo.data);
				mImageStoreAdapter.notifyData();
			} else {
				showShortToast(vo == null || StringUtil.isEmpty(vo.message) ?
						getResources().getString(R.string.net_error_msg) : vo.message);
			}
			break;
		}
	}

	@Override
	public void onHttpFailure(int requestId, int statusCode, Throwable error) {
		// Every failed request gets the same generic error toast.
		dismissLoading();
		showShortToast(getResources().getString(R.string.net_error_msg));
	}

}
