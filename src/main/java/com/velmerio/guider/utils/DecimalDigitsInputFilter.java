/*
 * Restricts typed text to a numeric format chosen by a mode constant passed to the constructor.
 * filter builds the text as it would read after the edit and tests the whole of it against the
 * compiled pattern. It accepts the edit by returning null or drops the inserted characters by
 * returning an empty string.
 */
package com.velmerio.guider.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecimalDigitsInputFilter implements InputFilter {

    public static final int PRICE_VERIFY = 0;
    public static final int WEIGHT_VERFIY = 1;
    public static final int DISCOUNT_VERFIY = 2;
    public static final int TGOU_PRICE_VERIFY = 3;

    /**
     * Allows up to seven integer digits with no leading zero and at most two decimals. Partial
     * entries such as "12." or "." also match, so typing can go on.
     */
    private String mPriceFilter = "[1-9]\\d{0,6}\\.?|[1-9]\\d{0,6}(\\.\\d{1,2})?|0\\.\\d{1,2}|0?\\.|0";
    private String mWeightFilter = "[1-9]\\d{0,5}\\.?|[1-9]\\d{0,5}(\\.\\d{1,3})?|0\\.\\d{1,3}|0?\\.|0";
    /**
     * Allows 0 to 10 with at most one decimal, such as 9.5, 10.0 or 0.7; 10.5 does not match.
     */
    private String mDiscountFilter = "[1-9]\\.?|[1-9](\\.[0-9])?|10\\.?|10\\.0?|0\\.[0-9]|0?\\.|0";
    private String mTgouPriceFilter = "[1-9]\\d{0,6}";
    Pattern mPattern;

    public DecimalDigitsInputFilter(int from) {
        switch (from) {
            case PRICE_VERIFY:
                mPattern = Pattern.compile(mPriceFilter);
                break;
            case WEIGHT_VERFIY:
                mPattern = Pattern.compile(mWeightFilter);
                break;
            case DISCOUNT_VERFIY:
                mPattern = Pattern.compile(mDiscountFilter);
                break;
            case TGOU_PRICE_VERIFY:
                mPattern = Pattern.compile(mTgouPriceFilter);
                // Any other mode leaves mPattern null, and filter then throws a
                // NullPointerException.
                break;
        }
    }
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder sb = new StringBuilder(dest.toString());
        sb.replace(dstart, dend, source.subSequence(start, end).toString());
        Matcher matcher = mPattern.matcher(sb);
        // A deletion's source is already empty, so returning "" leaves a deletion in effect either
        // way.
        if (!matcher.matches()) {
            return "";
        }
        return null;
    }
}
