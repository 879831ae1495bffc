package com.velmerio.guider.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.velmerio.guider.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 天狗价与折扣联动
 * <p>
 * Attached to the focused field; it rewrites the other one. Price to discount: discount = price /
 * original price x 10, one decimal (e.g. 88 / 100 gives 8.8); a discount of 3 or less is shown in
 * bold red, above 10 the discount field is emptied with the hint "折扣有误". Discount to price:
 * price = original price x discount / 10, rounded to a whole number, since the price field takes
 * positive integers only.
 */
public class TgouProductTextWatcher implements TextWatcher {

	/** 输入的是天狗价，计算折扣 */
	private static final int TYPE_PRICE = 1;

	private static final BigDecimal TEN = new BigDecimal(10);
	private static final BigDecimal THREE = new BigDecimal(3);

	private Context mContext;
	/** 正在输入的输入框 */
	private EditText mSource;
	/** 被联动的输入框 */
	private EditText mTarget;
	/** 1：输入天狗价；0：输入折扣 */
	private int mType;
	/** 原价 */
	private BigDecimal mOriginalPrice;

	/**
	 * @param source
	 *            正在输入的输入框
	 * @param target
	 *            被联动的输入框
	 * @param type
	 *            1：source为天狗价，target为折扣；0：source为折扣，target为天狗价
	 * @param originalPrice
	 *            原价
	 */
	public TgouProductTextWatcher(Context context, EditText source, EditText target, int type,
			BigDecimal originalPrice) {
		mContext = context;
		mSource = source;
		mTarget = target;
		mType = type;
		mOriginalPrice = originalPrice;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Without an original price above zero neither value can be derived.
		if (mOriginalPrice == null || mOriginalPrice.compareTo(BigDecimal.ZERO) != 1) {
			return;
		}
		String text = s.toString();
		// Clearing the typed field also clears the linked one.
		if (TextUtils.isEmpty(text)) {
			mTarget.setText("");
			return;
		}
		BigDecimal value;
		try {
			value = new BigDecimal(text);
		} catch (NumberFormatException e) {
			// An unfinished number such as "." leaves the other field as it is.
			return;
		}
		if (mType == TYPE_PRICE) {
			// The quotient is kept to 3 places before × 10 and rounding to 1 place. 88 / 100 gives
			// 0.880, then 8.8; 67 / 90 gives 0.744, then 7.4.
			BigDecimal discount = value.divide(mOriginalPrice, 3, RoundingMode.HALF_UP).multiply(TEN)
					.setScale(1, RoundingMode.HALF_UP);
			// A price above the original price gives more than 10, e.g. 120 / 100 gives 12.0. The
			// field is still marked afterwards, with that value.
			if (discount.compareTo(TEN) == 1) {
				mTarget.setText("");
				mTarget.setHint("折扣有误");
			} else {
				mTarget.setText(String.valueOf(discount));
			}
			markDiscount(mTarget, discount);
		} else {
			// Example: 199 × 8.5 / 10 = 169.15, which rounds HALF_UP to 169.
			BigDecimal price = mOriginalPrice.multiply(value).divide(TEN, 0, RoundingMode.HALF_UP);
			mTarget.setText(String.valueOf(price));
			// In this direction the typed discount field is the one marked.
			markDiscount(mSource, value);
		}
	}

	/**
	 * 折扣小于等于3时红色加粗显示
	 */
	private void markDiscount(EditText discountEdit, BigDecimal discount) {
		// compareTo != 1 means at most 3, so exactly 3.0 counts as low.
		boolean low = discount.compareTo(THREE) != 1;
		discountEdit.setTextColor(mContext.getResources().getColor(low ? R.color.tv_red : R.color.black));
		TextPaint textPaint = discountEdit.getPaint();
		textPaint.setFakeBoldText(low);
		// The paint was changed directly, so a redraw is asked for here.
		discountEdit.invalidate();
	}
}
