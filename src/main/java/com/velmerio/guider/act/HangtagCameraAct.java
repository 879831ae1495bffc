/*
 * Runs a full-screen camera that previews through a SurfaceView and takes one photo into a
 * timestamped file under the hang-tag image directory. The photo then goes one of two ways: a
 * quick product update is sent, or the file path is handed to UploadCounterProductAct.
 * CameraInterface holds the camera; this activity opens it once the surface exists and stops it on
 * pause, on surface loss, on return and on back, and the camera posts the captured bitmap and
 * barcode back through mHandler. The buttons switch between shutter/flash and retake/next
 * depending on whether a captured bitmap exists. After a successful update the image is recorded
 * for upload, added to the media store, queued as a background upload job, and the QR screen is
 * opened; child screen results either close this screen with OK or restore the footer.
 */
package com.velmerio.guider.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.path.android.jobqueue.JobManager;
import com.velmerio.guider.R;
import com.velmerio.guider.camera.CameraInterface;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.common.Preference;
import com.velmerio.guider.db.CounterProductDao;
import com.velmerio.guider.db.UploadImageDao;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.http.BaseHttpRequest;
import com.velmerio.guider.http.BaseParams;
import com.velmerio.guider.http.RequestCode;
import com.velmerio.guider.http.UpdQuickMallProductHttpReq;
import com.velmerio.guider.job.UploadImageJob;
import com.velmerio.guider.store.CounterProduct;
import com.velmerio.guider.utils.ImageUrlUtils;
import com.velmerio.guider.utils.SizeUtil;
import com.velmerio.guider.utils.StringUtil;
import com.velmerio.guider.vo.BaseVo;
import com.velmerio.guider.widget.DrawBarcodeView;
import com.velmerio.guider.widget.DrawTangTagView;

/**
 * 拍照
 */
public class HangtagCameraAct extends BaseAct implements SurfaceHolder.Callback,
        BaseHttpRequest.HttpResponseInterface {
    // 拍照兩个按钮的父布局
    private LinearLayout mLayoutFooter;
    private RelativeLayout mLayoutLoading; // 加载布局，点击完成按钮后显示

    private SurfaceView surfaceView = null; // 相机SurfaceView
    private ImageView mImgFullScreen; // 全屏显示图片
    private ImageButton mBtnShutter, mBtnReturn, mBtnRetake, mBtnNext; // 快门,返回,重拍,完成按钮
    private ToggleButton mBtnFlash; // 闪光灯开关
    float previewRate = -1f; // 预览宽高比

    private CameraInterface mCameraInterface;
    /**
     * True from surfaceCreated until surfaceDestroyed; onResume and retake open the camera
     * directly only while it is true, otherwise surfaceCreated opens it once the surface exists.
     */
    private boolean hasSurface;

    private DrawTangTagView drawImageView;

    private DrawBarcodeView drawBarcodeView;

    // 传递过来的参数
    private boolean mOnlyTakePic; // 是否只拍照
    /**
     * Comes from the intent extras, or -1 when the key is absent; it is used to load
     * mCounterProduct, is sent in the quick update and is passed on to the QR screen.
     */
    private long mMallActivityProductId;
    private int mPosition; // 标记第几个item

    /**
     * Captured bitmap delivered by the camera through mHandler; while it is set and not recycled,
     * onResume offers retake and next instead of shutter and flash, and onPause shows it full
     * screen.
     */
    private Bitmap mOriginalBitmap;
    private Uri mLocalImageUri;

    private CounterProduct mCounterProduct;

    /**
     * Remote image name generated for the quick update; the same value is written to the product,
     * the upload record and the upload job so all three match.
     */
    private String mFtpImageUrl;

    private User mUser;

    /**
     * The only what value mHandler handles; its data bundle carries originalBitmap and barcode.
     */
    public static final int HANG_TAG_BITMAP_MSG = 1;

    /**
     * Created during construction, so it runs on the main thread; it keeps the captured bitmap and
     * stores the barcode string in Preference under barcode, replacing any earlier value.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANG_TAG_BITMAP_MSG:
                    Bundle bundle = msg.getData();
                    mOriginalBitmap = bundle.getParcelable("originalBitmap");
                    String barcode = bundle.getString("barcode");
                    Preference.putString("barcode", barcode);
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hangtag_camera);
        getActionBar().hide();
        // The camera helper comes from getInstance and gets this activity's handler, so capture
        // results arrive in mHandler.
        mCameraInterface = CameraInterface.getInstance(this);
        mCameraInterface.setmHandler(mHandler);
        hasSurface = false;

        // With an expired session the activity logs out and skips loading data, views and
        // listeners.
        if (BaseApp.isLogout()) {
            showShortToast("\u767b\u5f55\u8d85\u65f6\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
            BaseApp.logout(this);
        } else {
            mUser = BaseApp.getLoginUser();

            iniDatas();
            getViews();
            setListeners();
            initViewParams();
        }

    }

    @SuppressLint("NewApi")
    @Override
    public void iniDatas() {
        // Without extras the fields keep their Java defaults (false, 0, 0); with extras, absent
        // keys give false, -1 and -1.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mOnlyTakePic = bundle.getBoolean("only_take_pic", false);
            mMallActivityProductId = bundle.getLong("mallActivityProductId", -1);
            mPosition = bundle.getInt("position", -1);
        }

        // The product is looked up whatever id arrived; the quick update later reads its prices
        // and stores the new image name on it.
        mCounterProduct = CounterProductDao.get(this, mMallActivityProductId);
    }

    @Override
    public void setListeners() {
        mBtnShutter.setOnClickListener(this);
        mBtnReturn.setOnClickListener(this);
        mBtnRetake.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
        // 打开或关闭闪光灯
        mBtnFlash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mCameraInterface.setFlash(true);
                } else {
                    mCameraInterface.setFlash(false);
                }
            }

        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is stopped on every pause; onResume reopens it directly if the surface still
        // exists, otherwise surfaceCreated reopens it.
        mCameraInterface.doStopCamera();
        // 显示已拍摄的图片
        if (mOriginalBitmap != null && !mOriginalBitmap.isRecycled()) {
            mImgFullScreen.setImageBitmap(mOriginalBitmap);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The button set follows whether a shot already exists, so coming back to the screen after
        // a capture still offers retake and next.
        if (mOriginalBitmap != null && !mOriginalBitmap.isRecycled()) {
            mBtnShutter.setVisibility(View.GONE);
            mBtnFlash.setVisibility(View.GONE);
            mBtnRetake.setVisibility(View.VISIBLE);
            mBtnNext.setVisibility(View.VISIBLE);
        } else {
            mBtnShutter.setVisibility(View.VISIBLE);
            mBtnFlash.setVisibility(View.VISIBLE);
            mBtnRetake.setVisibility(View.GONE);
            mBtnNext.setVisibility(View.GONE);
        }

        SurfaceHolder holder = surfaceView.getHolder();// 取得holder
        // A surface that survived the pause lets the camera open at once; otherwise the callback
        // is registered and surfaceCreated opens the camera.
        if (hasSurface) {
            mCameraInterface.doOpenCamera(holder);
        } else {
            holder.addCallback(this); // holder加入回调接口
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); // 设置类型
        }
    }

    @SuppressLint("WrongCall")
    @Override
    public void getViews() {
        surfaceView = (SurfaceView) this.findViewById(R.id.camera_surfaceview);
        mBtnShutter = (ImageButton) this.findViewById(R.id.btn_shutter);
        mBtnFlash = (ToggleButton) this.findViewById(R.id.btn_flash);
        mBtnReturn = (ImageButton) this.findViewById(R.id.btn_return);
        mBtnRetake = (ImageButton) this.findViewById(R.id.btn_retake);
        mBtnNext = (ImageButton) this.findViewById(R.id.btn_next);
        mLayoutFooter = (LinearLayout) this.findViewById(R.id.layout_footer);

        mLayoutLoading = (RelativeLayout) this.findViewById(R.id.layout_camera_loading);

        drawImageView = (DrawTangTagView) this.findViewById(R.id.img_draw_hangtag);
        drawImageView.setmContext(this);
        // Each overlay view gets this activity through setmContext before its onDraw is called
        // directly with a new Canvas.
        Canvas canvas = new Canvas();
        drawImageView.onDraw(canvas);

        // add barocde
        drawBarcodeView = (DrawBarcodeView) this.findViewById(R.id.img_draw_barcode);
        drawBarcodeView.setmContext(this);
        Canvas canvas2 = new Canvas();
        drawBarcodeView.onDraw(canvas2);

        mImgFullScreen = (ImageView) findViewById(R.id.img_full_screen);

    }

    // 初始化视图的高宽等信息
    private void initViewParams() {
        // The surface is stretched to the full screen size in pixels reported by SizeUtil, and
        // previewRate keeps the screen ratio it reports.
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        Point p = SizeUtil.getScreenMetrics(this);
        params.width = p.x;
        params.height = p.y;
        previewRate = SizeUtil.getScreenRate(this); // 屏幕分辨率大小
        surfaceView.setLayoutParams(params);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_return:
                mCameraInterface.doStopCamera();
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case R.id.btn_shutter:
                // The shutter acts only while the camera is previewing; the millisecond timestamp
                // gives each shot its own file name unless two shots fall in the same millisecond.
                if (mCameraInterface.getIsPreviewing()) {
                    mLocalImageUri = Uri
                            .parse("file://"
                                    + ImageUrlUtils.getHangTagImageDir() + "/"
                                    + System.currentTimeMillis() + ".jpg");
                    mCameraInterface.doTakePicture(mLocalImageUri);
                    // The buttons swap right after the capture request, before the bitmap arrives
                    // through mHandler.
                    mBtnShutter.setVisibility(View.GONE);
                    mBtnFlash.setVisibility(View.GONE);
                    mBtnRetake.setVisibility(View.VISIBLE);
                    mBtnNext.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_retake:
                // Retake acts only once preview has stopped; if the camera object is gone it is
                // reopened, and only when the surface exists, otherwise surfaceCreated handles it.
                if (mCameraInterface.getIsPreviewing() == false) {
                    if (mCameraInterface.getmCamera() != null) {
                        mCameraInterface.reTakePicture();
                    } else {
                        // 相机已释放时重新打开
                        SurfaceHolder holder = surfaceView.getHolder();
                        if (hasSurface) {
                            mCameraInterface.doOpenCamera(holder);
                        }
                    }
                    mBtnShutter.setVisibility(View.VISIBLE);
                    mBtnFlash.setVisibility(View.VISIBLE);

                    mBtnRetake.setVisibility(View.GONE);
                    mBtnNext.setVisibility(View.GONE);
                    mBtnNext.setEnabled(true);

                    mImgFullScreen.setImageBitmap(null);
                    mCameraInterface.recycleHangtagImage();
                }
                break;
            case R.id.btn_next:
                // Next is disabled and the footer hidden so that next cannot fire twice while the
                // request or the next screen is pending; showFooterAgain reverses these steps.
                mBtnNext.setEnabled(false);
                mLayoutLoading.setVisibility(View.VISIBLE);
                mLayoutFooter.setVisibility(View.GONE);
                mCameraInterface.recycleHangtagImage();

                if (BaseApp.isLogout()) {
                    BaseApp.logout(this);
                } else {
                    // In only-take-pic mode the existing product is updated directly; otherwise
                    // the shot's file path goes to the upload screen, whose result comes back
                    // under request code 4101.
                    if (mOnlyTakePic) {
                        // 仅拍照
                        UpdQuickMallProduct();
                    } else {
                        Intent intent = new Intent(this, UploadCounterProductAct.class);
                        intent.putExtra("imgUrl", mLocalImageUri.getPath());
                        startActivityForResult(intent, 4101);
                    }
                }

                break;
            default:
                break;
        }

    }

    /**
     * Builds the quick update from the logged-in user's store and counter, the product id, a price
     * and a newly generated remote image name, then posts it; the answer arrives in onHttpSuccess
     * or onHttpFailure.
     */
    private void UpdQuickMallProduct() {
        // 快速修改参与活动商品接口
        UpdQuickMallProductHttpReq httpReq = new UpdQuickMallProductHttpReq(this);
        BaseParams params = new BaseParams(mUser);
        params.put("mallActivityProductId", mMallActivityProductId);
        params.put("storeId", mUser.getStoreId());
        params.put("counterId", mUser.getCounterId());

        // 未填售价时使用原价
        params.put("price", String.valueOf(mCounterProduct.soldPrice != null ? mCounterProduct.soldPrice
                : mCounterProduct.originalPrice));

        // The name is generated before posting and kept in a field, because the success callback
        // must store this same name.
        mFtpImageUrl = ImageUrlUtils.gatherFileName("jpg", "product", "update");
        params.put("imageUrl", mFtpImageUrl);
        addRequestHandle(httpReq.post(this, params));
    }

    @Override
    public void onHttpSuccess(int requestCode, int statusCode, Object obj) {
        // A logged-out session starts logout, but the response below is still handled.
        if (BaseApp.isLogout()) {
            BaseApp.logout(this);
        }
        switch (requestCode) {
            case RequestCode.HTTP_REQUESTCODE_UPDATE_QUICK_MALL_PRODUCT:
                // 快速更新时时的回调
                BaseVo baseVo = (BaseVo) obj;
                // Success needs a non-null response with success set; anything else shows the
                // server message, or the generic network error when there is no message, and
                // restores the footer.
                if (baseVo != null && baseVo.success) {

                    String localImageUrl = mLocalImageUri.getPath();
                    // Every step in this block uses the local path; without a path only the QR
                    // screen is opened.
                    if (localImageUrl != null && !TextUtils.isEmpty(localImageUrl)) {
                        // 保存到数据库
                        mCounterProduct.imageUrl = mFtpImageUrl;
                        CounterProductDao.update(this, mCounterProduct);

                        // 已保存到数据库的图片，记录起来，因为要上传到FTP
                        UploadImageDao.save(this, localImageUrl, mFtpImageUrl);

                        // 把图片添加到系统中
                        ContentValues values = new ContentValues(2);
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        values.put(MediaStore.Images.Media.DATA, localImageUrl);
                        // Inserting a MediaStore row as image/jpeg and broadcasting a media scan
                        // makes the photo visible to gallery queries such as the one in
                        // ImageFolderAct.
                        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                values);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                .parse("file://" + localImageUrl)));

                        // The job carries both the local path and the remote name, so the upload
                        // goes to the name already saved on the product.
                        JobManager jobManager = BaseApp.getInstance().getJobManager();
                        UploadImageJob job = new UploadImageJob(localImageUrl, mFtpImageUrl);
                        jobManager.addJobInBackground(job);
                        jobManager.start();
                    }

                    // The QR screen gets the product id and list position; its OK result and data
                    // are passed up through onActivityResult under 4097.
                    Intent intent = new Intent(this, ShortcutQrAct.class);
                    Bundle bundle = new Bundle();
                    bundle.putLong("mallActivityProductId", mMallActivityProductId);
                    bundle.putInt("position", mPosition);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 4097);
                } else {
                    showShortToast(baseVo == null || StringUtil.isEmpty(baseVo.message) ? getResources().getString(
                            R.string.net_error_msg) : baseVo.message);
                    // A refused update brings next and the footer back.
                    showFooterAgain();
                }
                break;
        }

    }

    @Override
    public void onHttpFailure(int requestCode, int statusCode, Throwable error) {
        if (BaseApp.isLogout()) {
            BaseApp.logout(this);
        }

        // Only the only_take_pic photo update (1043) is sent from here: its product is already on
        // the counter, so the screen just closes and the product stays as it was.
        showShortToast(getResources().getString(R.string.net_error_msg));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event stops the camera and finishes with OK; key repeats fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            mCameraInterface.doStopCamera();
            setResult(Activity.RESULT_OK);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag stops a repeated surfaceCreated from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            mCameraInterface.doOpenCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume register the callback and wait for a new
        // surface instead of opening the camera.
        hasSurface = false;
        mCameraInterface.doStopCamera();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 4097 comes from the QR screen and its data is passed through; 4101 comes from the upload
        // screen. Both close this screen with OK; without OK, next and the footer come back.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 4097:
                    setResult(Activity.RESULT_OK, data);
                    finish();
                    break;
                case 4101:
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
            }

        } else {
            showFooterAgain();
        }
    }

    /** Undoes what next did before its request or screen: the loading layout goes, footer and next come back. */
    private void showFooterAgain() {
        mLayoutLoading.setVisibility(View.GONE);
        mLayoutFooter.setVisibility(View.VISIBLE);
        mBtnNext.setEnabled(true);
    }

}
