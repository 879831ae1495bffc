/*
 * Shared base for the app's screens: it registers each activity with ActManager, feeds resume and
 * pause into the analytics and push SDKs, builds a custom action bar with a title and left and
 * right buttons, and owns one loading dialog. A logout flagged by push is carried out in onResume,
 * or held back until dismissLoading while the dialog is showing. On resume, every screen except
 * the splash screen may run an update check, at most once every six hours, and shows its own
 * dialog instead of the SDK popup. Network handles added through addRequestHandle are recorded
 * against this activity and released in onDestroy.
 */
package com.velmerio.guider.act;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.RequestHandle;
import com.velmerio.guider.R;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.common.IActInit;
import com.velmerio.guider.common.PushManager;
import com.velmerio.guider.utils.ActManager;
import com.velmerio.guider.utils.HandleManager;
import com.velmerio.guider.utils.StringUtil;
import com.velmerio.guider.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

/**
 * Activity基类
 * 
 *
 */
public class BaseActivity extends SherlockFragmentActivity implements IActInit ,View.OnClickListener {

    /**
     * 标题栏中间位置的TextView
     */
    protected TextView mActionBarTitleView;
    
    /**
     * 标题栏左侧TextView
     */
    protected TextView mActionBarLeftBtn;
    
    /**
     * 标题栏右侧TextView
     */
    protected TextView mActionBarRightBtn;
    
    /**
     * 正在加载对话框
     */
    protected LoadingDialog mLoading;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        MobclickAgent.updateOnlineConfig(this);
        // Paired with popAct by class in onDestroy, so ActManager only holds activities that are
        // still alive.
        ActManager.getInstance().addAct(this);
        // Every subclass gets the custom action bar during super.onCreate, so the title and button
        // setters can be used right after it returns.
        setActionBarLayout(R.layout.submit_actionbar);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // isTop stays true from here until onPause; dismissLoading checks it before acting on a
        // pending push logout.
        BaseApp.setIsTop(true);
        MobclickAgent.onPageStart(this.getLocalClassName());
        MobclickAgent.onResume(this);
        
        // 是否从推送或别处强退
        boolean isShow = (this.mLoading != null && this.mLoading.isShowing()) ? true : false;
        // Skipped on the login screen itself.
        if (!(this instanceof LoginAct) && BaseApp.isLogoutFromPush() && !isShow) {
            BaseApp.logout(this);
        }
        
        PushManager.resume(this);	// 推送恢复
        JPushInterface.onResume(this);
        
        // The splash screen never starts the update check.
        if (!(this instanceof SplashAct)) {
			isUpdate();
		}
    }
    
    @Override
	protected void onPause() {
		super.onPause();
		
		// Once paused, dismissLoading no longer logs out; the next onResume handles any pending
		// logout instead.
		BaseApp.setIsTop(false);
		MobclickAgent.onPageEnd(this.getLocalClassName());
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
    }

    /**
     * 长时间显示Toast提示
     * @param message
     */
    protected void showLongToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
    
    /**
     * 长时间显示Toast提示(来自res)
     * @param resId
     */
    protected void showLongToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * 短时间显示Toast提示
     * @param message
     */
    protected void showShortToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * 短时间显示Toast提示(来自res)
     * @param resId
     */
    protected void showShortToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * 添加请求
     */
    protected void addRequestHandle(RequestHandle handle) {
    	// HandleManager files the handle under this context; popHandleByContext in onDestroy
    	// releases all of them together.
    	HandleManager.getInstance().addHandle(handle, this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // dismissLoading may also log out here when a push logout is pending and this screen is
        // still on top.
        if (mLoading != null) {
        	dismissLoading();
        }
        
        HandleManager.getInstance().popHandleByContext(this);
        ActManager.getInstance().popAct(getClass());
    }
    
    /**
     * 退出应用程序
     */
    protected void exit() {
    	HandleManager.getInstance().cancelAll();
        ActManager.getInstance().exit();
        
        // Resetting the check time to 0 makes the next resume see more than six hours elapsed, so
        // the update check runs again.
        BaseApp.setCheckUpdateTime(0);
    }
    
    /**
     * 将指定的Act删除出Activiy堆栈
     * @param cls
     */
    protected <T> void popAct(Class<T> cls) {
        ActManager.getInstance().popAct(cls);
    }
    

    /* 正在加载对话框 */
    protected void showLoading(Context context) {
    	// The dialog is created once and reused, so the context argument only matters on the first
    	// call.
    	if (mLoading == null) {
    		mLoading = new LoadingDialog(context);
    	}
    	mLoading.show();
    }
    
    protected void dismissLoading() {
    	if (mLoading != null) {
    		mLoading.dismiss();
    		
    		// This carries out the push logout that onResume held back because the dialog was
    		// showing; the isTop check keeps a paused screen from doing it.
    		if (BaseApp.isTop() && !(this instanceof LoginAct)
    				&& BaseApp.isLogoutFromPush()) {
    			BaseApp.logout(this);
    		}
    	}
    }
    
    // 正在加载对话框是否正在显示
    public boolean isLoadingDialogShowing() {
    	return (mLoading == null) ? false : mLoading.isShowing();
    }
    
    /* ActionBar */
    /**
     * 设置自定义标题栏。
     */
    protected void setActionBarLayout(int layout_res) {
        // Every title and button setter below assumes this ran with a non-null action bar, because
        // the three view fields stay null otherwise.
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mActionBarLayout = inflater.inflate(layout_res, null);
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(mActionBarLayout, layout);

            mActionBarLeftBtn = (TextView) mActionBarLayout.findViewById(R.id.actionBarLeftBtn);
            mActionBarRightBtn = (TextView) mActionBarLayout.findViewById(R.id.actionBarRightBtn);
            mActionBarTitleView = (TextView) mActionBarLayout.findViewById(R.id.actionBarTitle);
            // The title takes focus so that no input field grabs it when the screen
            // opens.
            mActionBarTitleView.requestFocus();
            
            // Both buttons report to onClick, which is empty here, so each subclass decides what
            // they do; the right button starts hidden until a subclass shows it.
            mActionBarLeftBtn.setOnClickListener(this);
            mActionBarRightBtn.setOnClickListener(this);
            mActionBarRightBtn.setVisibility(View.GONE);
        }
    }
    
	@Override
	public void onClick(View view) {
		
	}
    
	/**
	 *  设置标题栏中间标题
	 */
    protected void setActionBarTitle(String title) {
    	mActionBarTitleView.setText(title);
    }
	
    /**
     * 设置标题栏中文字的"显示、隐藏"
     * @param visibility  
     */
    protected void setActionBarTitleVisibility(int visibility) {
        mActionBarTitleView.setVisibility(visibility);
    }
    
    /**
     * 设置标题栏左侧按钮的"显示、隐藏"
     * @param visibility  
     */
    protected void setActionBarBackVisibility(int visibility) {
        mActionBarLeftBtn.setVisibility(visibility);
    }
    
    /**
     * 设置标题栏右侧按钮的"显示、隐藏"
     * @param visibility
     */
    protected void setActionBarRightBtnVisibility(int visibility){
    	mActionBarRightBtn.setVisibility(visibility);
    }
    
    /**
     * 设置标题栏右侧按钮的背景图片
     * @param resId
     */
    protected void setActionBarRightBtnackground(int resId){
    	mActionBarRightBtn.setBackgroundResource(resId);
    }
    
    protected void setActionBarRightCompoundDrawables(int resId1,int resId2
    		,int resId3,int resId4){
    	mActionBarRightBtn.setCompoundDrawablesWithIntrinsicBounds
    	(resId1,resId2,resId3,resId4);
    }
    
    protected void setActionBarRightTitle(String title){
    	mActionBarRightBtn.setText(title);
    }

    /**
     * The four IActInit hooks do nothing here, and onCreate does not call them; each subclass
     * calls the ones it needs, in its own order, from its own onCreate.
     */
    @Override
    public void iniDatas() {

    }

    @Override
    public void getViews() {

    }

    @Override
    public void iniViews() {

    }

    @Override
    public void setListeners() {

    }
    
    /**
     * 设置下拉刷新、加载更多的样式
     */
    public void setRefreshStyle(PullToRefreshBase pullRefreshBase){	}
    
    /**
	 * 是否有新版本
	 */
    private void isUpdate() {
		final long cur = System.currentTimeMillis();
		// 6 * 3600 * 1000 = 21,600,000 ms, or six hours: a resume five hours after the last
		// recorded check does nothing, while one seven hours after it checks again.
		if ((cur - BaseApp.getCheckUpdateTime()) > 6 * 3600 * 1000) {
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			// The listener and the no-popup setting have to be in place before
			// UmengUpdateAgent.update starts the check, or the response would not reach the custom
			// dialog.
			update();
			UmengUpdateAgent.update(this);
		}
	}
    
    private void update() {
    	 
		/** 关闭自动弹窗，改用自定义的更新对话框 */
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// Only statuses 0 and 1 record the check time; after 2 or 3 the old time stays, so
				// the next resume tries again.
				switch (updateStatus) {
				case 0: // has update
					Dialog dialog = new Dialog(BaseActivity.this,
							R.style.loading_dialog);
					// Neither an outside tap nor the back key closes the dialog; back exits the
					// app through the key listener set below.
					dialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
					dialog.setCancelable(false);

					View view = LayoutInflater.from(BaseActivity.this).inflate(
							R.layout.umeng_update_dialog, null);
					// Three views of the SDK layout are hidden, which leaves the OK button as the
					// only action.
					view.findViewById(R.id.umeng_update_wifi_indicator).setVisibility(View.GONE);
					view.findViewById(R.id.umeng_update_id_check).setVisibility(View.GONE);
					view.findViewById(R.id.umeng_update_id_cancel).setVisibility(View.GONE);

					final String version = updateInfo.version;
					String size = StringUtil.parseFileSize(Integer.parseInt(updateInfo.target_size));
					final String content = updateInfo.updateLog;

					((TextView) view.findViewById(R.id.umeng_update_content)).setText("最新版本： "
							+ version + "\n\n新版本大小：" + size + "\n\n更新内容:\n\n" + content);

					view.findViewById(R.id.umeng_update_id_ok).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Toast.makeText(BaseActivity.this, "正在下载中...", Toast.LENGTH_SHORT).show();
							// A package that was already downloaded is installed straight away;
							// otherwise the download starts.
							final File downFile = UmengUpdateAgent.downloadedFile(BaseActivity.this, updateInfo);
							try {
								if (downFile != null && downFile.exists()) {
									UmengUpdateAgent.startInstall(BaseActivity.this, downFile);
								} else {
									UmengUpdateAgent.startDownload(BaseActivity.this, updateInfo);
								}
							} catch (Exception e) {
								
							}
						}
					});
					dialog.setContentView(view);// 设置布局
					dialog.show();
					
					dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								exitApp();// 退出程序
							}
							// Returning false leaves the key event unconsumed after exitApp has
							// run.
							return false;
						}
					});
					BaseApp.setCheckUpdateTime(System.currentTimeMillis());
					break;
				case 1: // has no update
					BaseApp.setCheckUpdateTime(System.currentTimeMillis());
					break;
				case 2: // none wifi
					Toast.makeText(BaseActivity.this, "没有wifi连接， 只在wifi下更新",Toast.LENGTH_SHORT).show();
					break;
				case 3: // time out
					Toast.makeText(BaseActivity.this, "超时",Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
	}
    
    /**
     * Through exit(), this cancels every request, closes the tracked activities and resets the
     * update timer.
     */
    private void exitApp() {
		showShortToast("已退出程序");
		this.exit();
	}
}
