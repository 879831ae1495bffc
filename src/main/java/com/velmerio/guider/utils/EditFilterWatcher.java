package com.velmerio.guider.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 价格输入框的输入整理
 * <p>
 * Used together with DecimalDigitsInputFilter, which lets a lone "." through so that typing can
 * go on. A leading "." is completed to "0." so the field always holds a number BigDecimal can
 * parse.
 */
public class EditFilterWatcher implements TextWatcher {

	private EditText mEditText;

	public EditFilterWatcher(EditText editText) {
		mEditText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > 0 && s.charAt(0) == '.') {
			// The insert fires afterTextChanged again; that pass sees "0." and changes nothing, so
			// there is no loop.
			s.insert(0, "0");
			// This keeps the caret at the end, e.g. typing "." gives "0." with the caret after the
			// dot.
			mEditText.setSelection(s.length());
		}
	}
}
