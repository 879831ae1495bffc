/*
 * Base fragment that reports each page's start and end to MobclickAgent under the subclass's own
 * class name, keeps one lazily built LoadingDialog per fragment, and wraps Toast creation.
 * Subclasses call showLoading and dismissLoading in pairs and use the toast helpers with either
 * text or a string resource id.
 */
package com.velmerio.guider.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.velmerio.guider.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * @className: BaseFra
 * @package: com.velmerio.guider.fragment
 * @description: 所有子类的父类
 */
public class BaseFra extends Fragment {

    protected LoadingDialog mLoading;

    @Override
    public void onResume() {
        super.onResume();
        // getClass() gives the runtime subclass, so each screen is reported under its own fully
        // qualified name, and onPause passes the same name so the start and end pair up.
        MobclickAgent.onPageStart(this.getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
    }

    /**
     * The dialog is built only on the first call, using that call's context; later calls reuse it
     * and ignore their context argument.
     */
    protected void showLoading(Context context) {
        if (mLoading == null) {
            mLoading = new LoadingDialog(context);
        }
        mLoading.show();
    }

    /**
     * Does nothing if showLoading was never called, because the dialog is only created there.
     */
    protected void dismissLoading() {
        if (mLoading != null) {
            mLoading.dismiss();
        }
    }

    public void setRefreshStyle(PullToRefreshBase refreshView) {

    }


    protected void showLongToast(Context ctx,String s){
        Toast.makeText(ctx, s, Toast.LENGTH_LONG).show();
    }


    /**
     * The int overloads take a string resource id, which Toast.makeText resolves through the given
     * context.
     */
    protected void showLongToast(Context ctx,int id){
        Toast.makeText(ctx, id, Toast.LENGTH_LONG).show();
    }

    protected void showShortToast(Context ctx,String s){
        Toast.makeText(ctx, s, Toast.LENGTH_SHORT).show();
    }


    protected void showShortToast(Context ctx,int id){
        Toast.makeText(ctx, id, Toast.LENGTH_SHORT).show();
    }


}
