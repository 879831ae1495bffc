/*
 * EditText that records every TextWatcher added through addTextChangedListener, so that
 * clearTextChangedListeners can detach all of them at once. Adds and single removals keep the list
 * in step with the watchers registered on the TextView.
 */
package com.velmerio.guider.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录已添加的TextWatcher，可一次全部移除的输入框
 */
public class ExtendedEditText extends EditText {

	/**
	 * Created lazily on the first add, and may hold the same watcher twice if it was added twice.
	 */
	private List<TextWatcher> mListeners;

	public ExtendedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addTextChangedListener(TextWatcher watcher) {
		// TextView's constructor may add watchers before this class's fields are set.
		if (mListeners == null) {
			mListeners = new ArrayList<TextWatcher>();
		}
		mListeners.add(watcher);
		super.addTextChangedListener(watcher);
	}

	@Override
	public void removeTextChangedListener(TextWatcher watcher) {
		if (mListeners != null) {
			// ArrayList.remove drops one occurrence, matching the single removal done on the
			// TextView.
			mListeners.remove(watcher);
		}
		super.removeTextChangedListener(watcher);
	}

	/**
	 * 移除所有通过addTextChangedListener添加的TextWatcher
	 */
	public void clearTextChangedListeners() {
		if (mListeners != null) {
			for (TextWatcher watcher : mListeners) {
				// Calls super directly so the overridden removal does not change the list while it
				// is being iterated.
				super.removeTextChangedListener(watcher);
			}
			mListeners.clear();
		}
	}

}
