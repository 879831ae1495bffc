/*
 * Turns a push notification into an on-screen action. dealIntent reads a message and a type from
 * the intent, both when the activity is created and whenever a new intent reaches the running
 * instance. Type 1 shows the message in a dialog, and tapping its button or cancelling it closes
 * the activity. Types 2 to 4 pass the activity to BaseApp.showLogoutFromPsuh. A missing type or an
 * empty message finishes the activity at once.
 */
package com.velmerio.guider.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.velmerio.guider.common.BaseApp;

/**
 * 推送消息弹框
 *
 */
public class PushDialogActivity extends BaseAct {

    private String message;
    private int type;// 1-新订单提醒，2~4-退出登录提醒

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (getIntent() == null) {
            finish();
        }
        dealIntent(getIntent());
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null intent is ignored here, so any dialog that is already showing stays up.
        if (intent != null) {
            dealIntent(intent);
        }

    }

	private void dealIntent(Intent intent) {
		 message = intent.getStringExtra("push.intent.message");
		 type = intent.getIntExtra("push.intent.type", -1);
        // The -1 default marks an absent type extra; failing either check closes the activity, so
        // an incomplete push leaves nothing open.
        if (type == -1 || TextUtils.isEmpty(message)) {
            finish();
            return;
        }
        switch (type) {
            case 1:
                showNewOrderDialog(message);
                break;
            case 2:
            case 3:
            case 4:
                BaseApp.showLogoutFromPsuh(this);
                break;
            // Any other type gets past the checks above but shows nothing and does not finish the
            // activity.
            default:
                break;
        }
    }

    /**
     * 显示新提醒Dialog
     *
     * @param msg
     */
    private void showNewOrderDialog(String msg) {
        AlertDialog.Builder buidler = new AlertDialog.Builder(PushDialogActivity.this);
        buidler.setMessage(msg);
        buidler.setNegativeButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }

        });
        // Back or a touch outside the dialog cancels it instead of clicking the button, so this
        // listener is what finishes the activity in that case.
        buidler.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                finish();

            }
        });

        final AlertDialog dialog = buidler.create();

        dialog.show();

    }


}
