/*
 * Date picker dialog that forwards each date change to an optional listener supplied at
 * construction.
 */
package com.velmerio.guider.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

public class MyDatePickerDialog extends DatePickerDialog {
    
    private DatePicker.OnDateChangedListener onDateChangedListener;

    public MyDatePickerDialog(Context context, OnDateSetListener callBack,
                               int year, int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
    }

    public MyDatePickerDialog(Context context, OnDateSetListener dateSetListener,
                              DatePicker.OnDateChangedListener dateChangedListener, int year, int
                                    monthOfYear, int dayOfMonth) {

        super(context, dateSetListener, year, monthOfYear, dayOfMonth);
        onDateChangedListener = dateChangedListener;
    }


    /**
     * Because super is not called, the parent's own reaction to date changes does not run. When
     * the first constructor is used, the listener is null and changes are simply ignored.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        if (onDateChangedListener != null) {
            onDateChangedListener.onDateChanged(view, year, month, day);
        }
    }

}
