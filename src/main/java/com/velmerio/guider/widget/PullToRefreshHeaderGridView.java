/*
 * Wraps a HeaderGridView in the pull-to-refresh library's adapter-view base, pulled vertically.
 * The grid it creates sends setEmptyView up to the outer wrapper and exposes GridView's own
 * setEmptyView as setEmptyViewInternal. On API 9 and up, the grid also passes each overscroll to
 * OverscrollHelper.
 */
package com.velmerio.guider.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.OverscrollHelper;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.R;
import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;

/**
 * 下拉刷新的HeaderGridView（同PullToRefreshGridView）
 */
public class PullToRefreshHeaderGridView extends PullToRefreshAdapterViewBase<HeaderGridView> {

	public PullToRefreshHeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected final HeaderGridView createRefreshableView(Context context, AttributeSet attrs) {
		final HeaderGridView gv;
		// overScrollBy exists only from API 9; below that the grid has no overscroll hand-off.
		if (VERSION.SDK_INT >= VERSION_CODES.GINGERBREAD) {
			gv = new InternalHeaderGridViewSDK9(context, attrs);
		} else {
			gv = new InternalHeaderGridView(context, attrs);
		}

		// 使用下拉刷新库生成的id
		gv.setId(R.id.gridview);
		return gv;
	}

	class InternalHeaderGridView extends HeaderGridView implements EmptyViewMethodAccessor {

		public InternalHeaderGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// Routed to the outer wrapper instead of GridView; setEmptyViewInternal below is the
			// only path that still reaches GridView.
			PullToRefreshHeaderGridView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			// Calls GridView's own setEmptyView, skipping the redirect above.
			super.setEmptyView(emptyView);
		}
	}

	@TargetApi(9)
	final class InternalHeaderGridViewSDK9 extends InternalHeaderGridView {

		public InternalHeaderGridViewSDK9(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
				int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

			final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
					scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);

			// 拉到边缘时交给下拉刷新处理
			OverscrollHelper.overScrollBy(PullToRefreshHeaderGridView.this, deltaX, scrollX, deltaY, scrollY, isTouchEvent);

			return returnValue;
		}
	}
}
