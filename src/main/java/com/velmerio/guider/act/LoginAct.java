/*
 * Login screen. On creation it jumps to HomeAct when UserDao already holds a user with a non-empty
 * username; otherwise it sets up the form. Credentials go to LoginHttpReq, and the reply comes
 * back through onHttpSuccess or onHttpFailure, which close the loading indicator. A reply is
 * accepted only when its user has a brand and a counter id above zero. That user is then stored in
 * UserDao and BaseApp, its username is written to the "guider" preferences so the next visit
 * prefills it, and HomeAct is started. The text watcher enables the login and show-password
 * buttons only while their fields hold text.
 */
package com.velmerio.guider.act;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.loopj.android.http.RequestParams;
import com.soundcloud.android.crop.Log;
import com.velmerio.guider.R;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.db.UserDao;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.http.BaseHttpRequest;
import com.velmerio.guider.http.LoginHttpReq;
import com.velmerio.guider.http.RequestCode;
import com.velmerio.guider.utils.StringUtil;
import com.velmerio.guider.vo.LoginVo;
import com.umeng.update.UmengUpdateAgent;

/**
 * 登录
 */
public class LoginAct extends BaseAct implements BaseHttpRequest.HttpResponseInterface, TextWatcher {


    private EditText mEditUserName, mEditPasswd;
    private Button mBtnLogin;
    /**
     * Username saved by the last accepted login, read from the "guider" preferences; it is an
     * empty string when none was saved.
     */
    private String mHistoryUsername;//历史登陆的用户名
    private SharedPreferences mSharedPreferences;
    /**
     * Created once in iniDatas and used by onHttpSuccess, so iniDatas must run before any login
     * reply can be handled.
     */
    private SharedPreferences.Editor mEditor;// 定义一个Editor用来写入数据到sharedPerference
    private ToggleButton mBtnShowPasswd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        // A stored user counts as logged in only if its username is non-empty; a null user or an
        // empty name leads to the login form.
        User user = UserDao.get(this);
        Log.e(user == null ? "null" : user.toString());
        if(user != null && !TextUtils.isEmpty(user.getUsername())){
            startActivity(new Intent(this,HomeAct.class));
            finish();
        }
        // The order matters: the views must be found and mHistoryUsername loaded before iniViews
        // prefills the field, and listeners are attached last.
        getViews();
        iniDatas();
        iniViews();
        setListeners();
    }


    @Override
    public void iniDatas() {
        mSharedPreferences = getSharedPreferences("guider", MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        mHistoryUsername = mSharedPreferences.getString("username", "");
    }

    @Override
    public void getViews() {
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mEditUserName = (EditText) findViewById(R.id.edit_user_name);
        mEditPasswd = (EditText) findViewById(R.id.edit_user_passwd);
        mBtnShowPasswd = (ToggleButton) findViewById(R.id.btn_show_passwd);
    }

    @Override
    public void iniViews() {
        setActionBarBackVisibility(View.GONE);
        setActionBarTitle("空中导购");
        // Prefills only when a username was saved and puts the cursor at its end, e.g. "abc"
        // places it at index 3.
        if (mHistoryUsername != null && mHistoryUsername.length() > 0) {
            mEditUserName.setText(mHistoryUsername);
            mEditUserName.setSelection(mHistoryUsername.length());
        }
    }

    @Override
    public void setListeners() {
        // Both fields share one watcher, so editing either one rechecks both buttons.
        mEditUserName.addTextChangedListener(this);
        mEditPasswd.addTextChangedListener(this);

        mBtnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String userName = mEditUserName.getText().toString();
                String passwd = mEditPasswd.getText().toString();
                // The request is sent only when StringUtil.isEmpty rejects neither value;
                // otherwise a toast asks for both fields and nothing is sent.
                if (!StringUtil.isEmpty(userName, passwd)) {
                    showLoading(LoginAct.this);
                    LoginHttpReq loginHttpReq = new LoginHttpReq(LoginAct.this);
                    RequestParams params = new RequestParams();
                    params.add("username", userName);
                    params.add("password", passwd);
                    // The returned handle is registered through addRequestHandle, and the reply is
                    // delivered to this activity as its HttpResponseInterface.
                    addRequestHandle(loginHttpReq.Login(LoginAct.this, params));
                } else {
                    showLongToast(R.string.loginAct_username_passwd_isEmpty);
                }
            }

        });
        mBtnShowPasswd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 显示/隐藏密码
                int pos = mEditPasswd.getSelectionStart();//获取光标位置
                // The cursor position is saved before the input type changes and restored after
                // it. Checked shows plain text through the visible-password variation; unchecked
                // restores text class with password masking.
                mEditPasswd.setInputType(isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
                mEditPasswd.setSelection(pos);//设置光标位置
            }
        });
    }

    @Override
    public void onHttpSuccess(int requestCode, int statusCode, Object datas) {
        // Only the login request code is handled here; other codes are ignored.
        switch (requestCode) {
            case RequestCode.HTTP_REQUESTCODE_LOGIN:
                dismissLoading();
                LoginVo loginVo = (LoginVo) datas;
                // The server's success flag is checked first. A failed or null reply shows the
                // server message, or login_error_msg when there is no message. A successful reply
                // still needs user data with a brand and a positive counter id, or it is reported
                // as a wrong account or password.
                if (loginVo != null && loginVo.success) {
                    if (loginVo != null && loginVo.data != null && loginVo.data.getBrand() != null && loginVo.data.getCounterId() > 0) {
                        // Saving to UserDao is what lets onCreate skip this screen on the next
                        // launch; BaseApp holds the same user for the running session.
                        UserDao.save(this, loginVo.data);
                        BaseApp.setUser(loginVo.data);
                        // 持久化username
                        if (loginVo.data.getUsername() != null && loginVo.data.getUsername().length() > 0) {
                            // The username is persisted only when non-empty, and commit writes it
                            // synchronously before the screen changes.
                            mEditor.putString("username", loginVo.data.getUsername());
                            mEditor.commit();//提交修改
                        }

                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mEditPasswd.getWindowToken(), 0);

                        Intent intent = new Intent(this, HomeAct.class);
                        startActivity(intent);
                        // Finishing removes the login screen from the back stack, so Back from
                        // HomeAct does not return here.
                        finish();
                    } else {
                        showShortToast("账号或密码错误");
                    }


                } else {
                    showShortToast((loginVo != null && !StringUtil.isEmpty(loginVo.message))
                            ? loginVo.message
                            : getResources().getString(R.string.login_error_msg));
                }
                break;
        }
    }

    @Override
    public void onHttpFailure(int requestCode, int statusCode, Throwable error) {
        // Every failure, whatever its request code, closes the loading indicator and shows the
        // network error message.
        dismissLoading();
        showShortToast(getResources().getString(R.string.net_error_msg));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Login is enabled only when both fields have text; the show-password toggle only when the
        // password field has text.
        mBtnLogin.setEnabled(!TextUtils.isEmpty(mEditUserName.getText()) && !TextUtils.isEmpty(mEditPasswd.getText()));
        mBtnShowPasswd.setEnabled(!TextUtils.isEmpty(mEditPasswd.getText()));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Static configuration of the update agent: delta updates, an automatic update prompt, rich
     * notifications and UI style 0. The update, dialog and download listeners are all set to null.
     */
    public static void setDefault() {

        //是否增量更新
        UmengUpdateAgent.setDeltaUpdate(true);
        // 设置自动提示更新
        UmengUpdateAgent.setUpdateAutoPopup(true);
        // 设置开启富通知，在wifi环境，服务器配置允许的情况下，你将收到友盟更新smart通知，
        // 点击后可以前往更新（调用showUpdateDialog），不点击通知将不会被打扰。
        UmengUpdateAgent.setRichNotification(true);
        // 设置apk更新的时候是否显示更新提示对话框
        UmengUpdateAgent.setUpdateUIStyle(0);
        UmengUpdateAgent.setUpdateListener(null);
        UmengUpdateAgent.setDialogListener(null);
        UmengUpdateAgent.setDownloadListener(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A logout caused by a push message is shown on resume, and the flag is then cleared so
        // the notice appears only once.
        if (BaseApp.isLogoutFromPush()) {
            BaseApp.showLogoutFromPsuh(this);
            BaseApp.setIsLogoutFromPush(false);
        }

    }
}
