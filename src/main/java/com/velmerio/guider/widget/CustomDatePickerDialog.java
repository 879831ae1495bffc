/*
 * Date picker dialog whose negative button is relabeled with the app's cancel string and wired to
 * a listener that only dismisses the dialog, leaving the set-date callback to the positive button.
 */
package com.velmerio.guider.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velmerio.guider.R;

public class CustomDatePickerDialog extends DatePickerDialog {
	
	public CustomDatePickerDialog(Context context, OnDateSetListener callBack, 
			int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year,monthOfYear,dayOfMonth);
		// 取消按钮
		setButton(BUTTON_NEGATIVE, getContext().getText(R.string.cancel), negativeBtnListener());
	}
	
	/**
	 * 取消按钮监听
	 * @return
	 */
	private DialogInterface.OnClickListener negativeBtnListener() {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 不能回调时间，只能让按钮消失而已。
				CustomDatePickerDialog.this.dismiss();
			}
		};
	}
	
}
