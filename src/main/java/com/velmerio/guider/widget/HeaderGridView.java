/*
 * Shows a GridView whose header views each fill a whole row above the grid's cells. addHeaderView
 * wraps each header in a container sized to the grid's full inner width and stores it in a list.
 * When that list is not empty, setAdapter gives GridView a wrapping adapter that shares the same
 * list. The wrapper maps positions so that the first headers × columns positions are header rows
 * and the rest go to the wrapped adapter, shifted down by that many. onMeasure keeps the wrapper's
 * column count equal to the grid's, so each header stays one row when the column count changes.
 */
package com.velmerio.guider.widget;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * 可添加头部的GridView：每个头部占满一整行，显示在所有格子之前。
 * Headers must be added before setAdapter. Each header takes one row: the header itself in the
 * first column and invisible placeholders, as tall as the header, in the other columns, so grid
 * positions count numColumns per header.
 */
public class HeaderGridView extends GridView {

	/**
	 * 头部View及其外层容器
	 */
	private static class FixedViewInfo {
		/** 头部View */
		public View view;
		/** 撑满整行宽度的容器 */
		public ViewGroup viewContainer;
	}

	/**
	 * Shared by reference with the wrapping adapter, so the wrapper sees a header added after
	 * setAdapter at once.
	 */
	private ArrayList<FixedViewInfo> mHeaderViewInfos = new ArrayList<FixedViewInfo>();

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The column count is only known after GridView has measured (auto_fit).
		ListAdapter adapter = getAdapter();
		// setNumColumns notifies observers only when the count has changed, so repeated measures
		// with the same count do not reload the data.
		if (adapter instanceof HeaderViewGridAdapter) {
			((HeaderViewGridAdapter) adapter).setNumColumns(getNumColumns());
		}
	}

	/**
	 * 添加头部，须在setAdapter之前调用
	 */
	public void addHeaderView(View v) {
		ListAdapter adapter = getAdapter();
		// A plain adapter means setAdapter ran with no headers, so GridView holds that adapter
		// unwrapped and has no row for a new header.
		if (adapter != null && !(adapter instanceof HeaderViewGridAdapter)) {
			throw new IllegalStateException("Cannot add header view to grid -- setAdapter has already been called.");
		}
		FixedViewInfo info = new FixedViewInfo();
		FrameLayout fl = new FullWidthFixedViewLayout(getContext());
		fl.addView(v);
		info.view = v;
		info.viewContainer = fl;
		mHeaderViewInfos.add(info);
		// Only the wrapper reaches this point, and it already sees the new entry through the
		// shared list; notifying makes the grid recount its positions.
		if (adapter != null) {
			((HeaderViewGridAdapter) adapter).notifyDataSetChanged();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mHeaderViewInfos.size() > 0) {
			HeaderViewGridAdapter headerAdapter = new HeaderViewGridAdapter(mHeaderViewInfos, adapter);
			int numColumns = getNumColumns();
			// A count of 1 or less leaves the wrapper at its default of 1, and onMeasure pushes
			// the real count after the first measure.
			if (numColumns > 1) {
				headerAdapter.setNumColumns(numColumns);
			}
			super.setAdapter(headerAdapter);
		} else {
			super.setAdapter(adapter);
		}
	}

	/**
	 * 头部容器：宽度取整个GridView的内容宽度，而不是一列的宽度
	 */
	private class FullWidthFixedViewLayout extends FrameLayout {

		public FullWidthFixedViewLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Example: a grid 720 px wide with 16 px of padding on each side gives the header 688
			// px, so it spans every column and not just one.
			int targetWidth = HeaderGridView.this.getMeasuredWidth()
					- HeaderGridView.this.getPaddingLeft()
					- HeaderGridView.this.getPaddingRight();
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(targetWidth,
					MeasureSpec.getMode(widthMeasureSpec));
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * 包装原Adapter：前面是头部行，后面是原来的格子
	 */
	private static class HeaderViewGridAdapter implements WrapperListAdapter {

		private final DataSetObservable mDataSetObservable = new DataSetObservable();
		private final ListAdapter mAdapter;
		private final ArrayList<FixedViewInfo> mHeaderViewInfos;
		/**
		 * Columns per row, used to turn a position into a header index and a column; it stays 1
		 * until the grid reports its count.
		 */
		private int mNumColumns = 1;

		public HeaderViewGridAdapter(ArrayList<FixedViewInfo> headerViewInfos, ListAdapter adapter) {
			mAdapter = adapter;
			mHeaderViewInfos = headerViewInfos;
		}

		public void setNumColumns(int numColumns) {
			if (mNumColumns != numColumns) {
				mNumColumns = numColumns;
				notifyDataSetChanged();
			}
		}

		public void notifyDataSetChanged() {
			mDataSetObservable.notifyChanged();
		}

		private int getHeadersCount() {
			return mHeaderViewInfos.size();
		}

		/** 头部及占位格的总数 */
		private int getNumHeadersAndPlaceholders() {
			// Example: 2 headers in 3 columns take positions 0 to 5.
			return getHeadersCount() * mNumColumns;
		}

		@Override
		public boolean isEmpty() {
			return mAdapter == null || mAdapter.isEmpty();
		}

		@Override
		public int getCount() {
			if (mAdapter != null) {
				return getNumHeadersAndPlaceholders() + mAdapter.getCount();
			}
			return getNumHeadersAndPlaceholders();
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Placeholders are never enabled.
			return getHeadersCount() == 0 && (mAdapter == null || mAdapter.areAllItemsEnabled());
		}

		@Override
		public boolean isEnabled(int position) {
			int numHeadersAndPlaceholders = getNumHeadersAndPlaceholders();
			if (position < numHeadersAndPlaceholders) {
				// Column 0 of a header row holds the header. Example: in 3 columns positions 0 and
				// 3 are enabled, and 1, 2, 4 and 5 are not.
				return position % mNumColumns == 0;
			}
			int adjPosition = position - numHeadersAndPlaceholders;
			if (mAdapter != null && adjPosition < mAdapter.getCount()) {
				return mAdapter.isEnabled(adjPosition);
			}
			throw new ArrayIndexOutOfBoundsException(position);
		}

		@Override
		public Object getItem(int position) {
			int numHeadersAndPlaceholders = getNumHeadersAndPlaceholders();
			if (position < numHeadersAndPlaceholders) {
				return null;
			}
			int adjPosition = position - numHeadersAndPlaceholders;
			if (mAdapter != null && adjPosition < mAdapter.getCount()) {
				return mAdapter.getItem(adjPosition);
			}
			throw new ArrayIndexOutOfBoundsException(position);
		}

		@Override
		public long getItemId(int position) {
			int numHeadersAndPlaceholders = getNumHeadersAndPlaceholders();
			if (mAdapter != null && position >= numHeadersAndPlaceholders) {
				int adjPosition = position - numHeadersAndPlaceholders;
				if (adjPosition < mAdapter.getCount()) {
					return mAdapter.getItemId(adjPosition);
				}
			}
			// Returns -1 for headers, for placeholders and for positions past the end.
			return -1;
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter != null && mAdapter.hasStableIds();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int numHeadersAndPlaceholders = getNumHeadersAndPlaceholders();
			if (position < numHeadersAndPlaceholders) {
				// position / columns picks the header. Example: with 3 columns position 4 belongs
				// to header 1, and 4 % 3 = 1 makes it a placeholder.
				View headerViewContainer = mHeaderViewInfos.get(position / mNumColumns).viewContainer;
				if (position % mNumColumns == 0) {
					return headerViewContainer;
				}
				// 占位格：不可见，高度与头部相同
				if (convertView == null) {
					convertView = new View(parent.getContext());
				}
				convertView.setVisibility(View.INVISIBLE);
				// Uses the header container's height from its last layout, which is 0 before its
				// first one.
				convertView.setMinimumHeight(headerViewContainer.getHeight());
				return convertView;
			}
			// Example: 2 headers in 3 columns shift position 7 to item 1 of the wrapped adapter.
			int adjPosition = position - numHeadersAndPlaceholders;
			if (mAdapter != null && adjPosition < mAdapter.getCount()) {
				return mAdapter.getView(adjPosition, convertView, parent);
			}
			throw new ArrayIndexOutOfBoundsException(position);
		}

		@Override
		public int getItemViewType(int position) {
			int numHeadersAndPlaceholders = getNumHeadersAndPlaceholders();
			if (position < numHeadersAndPlaceholders && (position % mNumColumns != 0)) {
				// Placeholders get the last view type number.
				return mAdapter != null ? mAdapter.getViewTypeCount() : 1;
			}
			if (mAdapter != null && position >= numHeadersAndPlaceholders) {
				int adjPosition = position - numHeadersAndPlaceholders;
				if (adjPosition < mAdapter.getCount()) {
					return mAdapter.getItemViewType(adjPosition);
				}
			}
			// Header cells and positions past the end get the header/footer type, which
			// AbsListView's recycler does not keep, so each header container is returned as it is.
			return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
		}

		@Override
		public int getViewTypeCount() {
			if (mAdapter != null) {
				// Returns one more than the wrapped adapter's type count, the extra type being the
				// placeholder's. With no adapter, type 1 is the placeholder.
				return mAdapter.getViewTypeCount() + 1;
			}
			return 2;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Each observer joins both the wrapper's own observable, which fires on header and
			// column changes, and the wrapped adapter, which fires on data changes.
			mDataSetObservable.registerObserver(observer);
			if (mAdapter != null) {
				mAdapter.registerDataSetObserver(observer);
			}
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mDataSetObservable.unregisterObserver(observer);
			if (mAdapter != null) {
				mAdapter.unregisterDataSetObserver(observer);
			}
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}
	}

}
