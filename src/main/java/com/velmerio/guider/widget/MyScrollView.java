/*
 * Tracks a ScrollView's scroll state from touches and position changes and reports it, together
 * with each position change, to a single listener. Scrolling while a finger is down counts as a
 * touch scroll. After the finger lifts, a runnable polls the position every 50 ms: it reports a
 * fling while the position keeps moving and idle once it stops.
 */
package com.velmerio.guider.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * 可监听滚动位置和滚动状态的ScrollView（首页用来显示/隐藏回到顶部按钮）
 */
public class MyScrollView extends ScrollView {

	/**
	 * 滚动监听。
	 * Scroll states are the values of AbsListView.OnScrollListener: SCROLL_STATE_IDLE,
	 * SCROLL_STATE_TOUCH_SCROLL and SCROLL_STATE_FLING.
	 */
	public interface OnScrollListener {
		/**
		 * 滚动位置变化，参数同View.onScrollChanged
		 */
		public void onScrollChanged(int l, int t, int oldl, int oldt);

		/**
		 * 滚动状态变化
		 */
		public void onScrollStateChanged(int scrollState);
	}

	/** 手指抬起后检查是否停止滚动的间隔(ms) */
	private static final int IDLE_CHECK_DELAY = 50;

	private OnScrollListener mOnScrollListener;
	private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	private boolean mTouching = false;
	/**
	 * Scroll position at the last check; the runnable compares it with the current one to see
	 * whether scrolling goes on.
	 */
	private int mLastScrollY;

	/**
	 * After the finger lifts, the position is checked until it stops changing: still moving
	 * means a fling, unchanged means idle.
	 */
	private final Runnable mIdleChecker = new Runnable() {
		@Override
		public void run() {
			if (getScrollY() == mLastScrollY) {
				setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			} else {
				setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_FLING);
				mLastScrollY = getScrollY();
				postDelayed(this, IDLE_CHECK_DELAY);
			}
		}
	};

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mTouching = true;
			// A new touch stops any polling left over from the previous gesture.
			removeCallbacks(mIdleChecker);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouching = false;
			// A tap that never scrolled leaves the state idle, so no polling starts.
			if (mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				mLastScrollY = getScrollY();
				postDelayed(mIdleChecker, IDLE_CHECK_DELAY);
			}
			break;
		default:
			break;
		}
		// The event always goes on to ScrollView, because tracking never consumes it.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mTouching) {
			setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops polling so the runnable does not keep rescheduling itself after the view leaves
		// its window.
		removeCallbacks(mIdleChecker);
		super.onDetachedFromWindow();
	}

	private void setScrollState(int scrollState) {
		// Repeated states are dropped, so the listener hears each change once and not on every
		// scroll step.
		if (scrollState == mScrollState) {
			return;
		}
		mScrollState = scrollState;
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(scrollState);
		}
	}

}
