/*
 * Gives the pull-to-refresh base a vertical MyScrollView as its scrolling child, so MyScrollView's
 * scroll listener still works under pull-to-refresh. The base asks isReadyForPullStart and
 * isReadyForPullEnd whether the child sits at its top or bottom edge. On API 9 and up, the child
 * also passes each overscroll, with its scroll range, to OverscrollHelper.
 */
package com.velmerio.guider.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.OverscrollHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;

/**
 * 下拉刷新的ScrollView，内部是可监听滚动的MyScrollView（同PullToRefreshScrollView）
 */
public class MyPullToRefreshScrollView extends PullToRefreshBase<MyScrollView> {

	public MyPullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected MyScrollView createRefreshableView(Context context, AttributeSet attrs) {
		MyScrollView scrollView;
		// overScrollBy exists only from API 9, so older versions get a plain MyScrollView with no
		// overscroll hand-off.
		if (VERSION.SDK_INT >= VERSION_CODES.GINGERBREAD) {
			scrollView = new InternalScrollViewSDK9(context, attrs);
		} else {
			scrollView = new MyScrollView(context, attrs);
		}

		scrollView.setId(R.id.scrollview);
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		MyScrollView scrollView = getRefreshableView();
		View scrollViewChild = scrollView.getChildAt(0);
		if (null != scrollViewChild) {
			// Example: a 2000 px child in an 800 px view reaches its end once scrollY is 1200 or
			// more. With no child, the end is never ready.
			return scrollView.getScrollY() >= (scrollViewChild.getHeight() - getHeight());
		}
		return false;
	}

	@TargetApi(9)
	final class InternalScrollViewSDK9 extends MyScrollView {

		public InternalScrollViewSDK9(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
				int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

			final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
					scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);

			// 拉到边缘时交给下拉刷新处理
			OverscrollHelper.overScrollBy(MyPullToRefreshScrollView.this, deltaX, scrollX, deltaY, scrollY,
					getScrollRange(), isTouchEvent);

			return returnValue;
		}

		/**
		 * 可滚动的范围（同AOSP ScrollView）
		 */
		private int getScrollRange() {
			int scrollRange = 0;
			if (getChildCount() > 0) {
				View child = getChildAt(0);
				// Example: a 2000 px child in an 800 px view with 10 px of top and bottom padding
				// gives 2000 - 780 = 1220. A child shorter than the inner height gives 0.
				scrollRange = Math.max(0, child.getHeight() - (getHeight() - getPaddingBottom() - getPaddingTop()));
			}
			return scrollRange;
		}
	}
}
