/*
 * Turns dates into strings: millisecond timestamps through a pattern chosen by the caller, and
 * date-picker fields into zero-padded year/month/day text.
 */
package com.velmerio.guider.utils;

import android.annotation.SuppressLint;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class DateUtils {
    @SuppressLint("SimpleDateFormat")
    public static String formatTimestamp(long time, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Timestamp timestamp = new Timestamp(time);
        return sdf.format(timestamp);
    }

    public static final String FORMART_NORMAL = "yyyy/MM/dd";

    /**
     * monthOfYear is zero-based, so 1 is added; month 2 and day 5 become "03" and "05".
     */
    public static String getDoubleBitDate(int year,int monthOfYear,int dayOfMonth){
        StringBuilder strMonth = new StringBuilder();
        strMonth.append(monthOfYear+1);
        StringBuilder strDay = new StringBuilder();
        strDay.append(dayOfMonth);
        if(monthOfYear+1<10)
            strMonth.insert(0, 0);
        if(dayOfMonth<10)
            strDay.insert(0, 0);
        return new StringBuilder(String.valueOf(year)).append("/").append(strMonth).
                append("/").append(strDay).toString();
    }
}
