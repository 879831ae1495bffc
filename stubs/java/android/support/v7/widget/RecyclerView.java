/*
 * Stand-in for the support library's RecyclerView (recyclerview-v7), which no registry serves in a
 * version that works with support-v4 r7: a ViewGroup that lines up its adapter's item views in a
 * scrolling row or column.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one item view per adapter position, in a row or a column as its {@link LayoutManager}
 * says, inside a scroll container. Item views are made through the adapter's ViewHolders, which
 * are kept and bound again whenever the adapter reports a change.
 */
public class RecyclerView extends ViewGroup {

    private LayoutManager layout;
    private Adapter<?> adapter;
    /** The scroll container, the only child; null until there is a LayoutManager. */
    private FrameLayout scroller;
    /** The row or column inside the scroller that holds the item views. */
    private LinearLayout line;
    private final List<ViewHolder> holders = new ArrayList<ViewHolder>();

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LayoutManager layout) {
        this.layout = layout;
        if (scroller != null) {
            line.removeAllViews();
            removeView(scroller);
        }
        holders.clear();
        // A null manager throws here, while the library accepts null.
        boolean horizontal = layout.getOrientation() == LinearLayoutManager.HORIZONTAL;
        scroller = horizontal ? new HorizontalScrollView(getContext()) : new ScrollView(getContext());
        line = new LinearLayout(getContext());
        line.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        scroller.addView(line, new FrameLayout.LayoutParams(
                horizontal ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT,
                horizontal ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT));
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        bindAll();
    }

    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.attached.remove(this);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.attached.add(this);
        }
        if (line != null) {
            line.removeAllViews();
        }
        holders.clear();
        bindAll();
    }

    /**
     * Makes the item views match the adapter: holders are created for new positions, dropped for
     * positions that are gone, and every position is bound again.
     */
    void bindAll() {
        if (line == null) {
            return;
        }
        int count = adapter == null ? 0 : adapter.getItemCount();
        while (holders.size() > count) {
            ViewHolder gone = holders.remove(holders.size() - 1);
            line.removeView(gone.itemView);
        }
        // Every position gets a view at once, unlike the library, which makes views only for
        // visible positions and recycles them.
        for (int position = 0; position < count; position++) {
            if (position == holders.size()) {
                ViewHolder holder = adapter.onCreateViewHolder(line, 0);
                holders.add(holder);
                line.addView(holder.itemView);
            }
            bind(adapter, holders.get(position), position);
        }
        requestLayout();
    }

    @SuppressWarnings("unchecked")
    private static <VH extends ViewHolder> void bind(Adapter<VH> adapter, ViewHolder holder,
            int position) {
        adapter.onBindViewHolder((VH) holder, position);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight();
        int height = getPaddingTop() + getPaddingBottom();
        if (scroller != null) {
            measureChild(scroller, widthMeasureSpec, heightMeasureSpec);
            width += scroller.getMeasuredWidth();
            height += scroller.getMeasuredHeight();
        }
        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (scroller != null) {
            scroller.layout(getPaddingLeft(), getPaddingTop(),
                    r - l - getPaddingRight(), b - t - getPaddingBottom());
        }
    }

    /**
     * Makes an item view for each position and fills it with that position's data.
     */
    public abstract static class Adapter<VH extends ViewHolder> {

        final List<RecyclerView> attached = new ArrayList<RecyclerView>();

        public abstract int getItemCount();

        /**
         * @param parent the row or column the item view goes into
         * @param viewType always 0: every item is of one type
         */
        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        /**
         * Binds every item again in each RecyclerView showing this adapter.
         */
        public final void notifyDataSetChanged() {
            for (RecyclerView view : new ArrayList<RecyclerView>(attached)) {
                view.bindAll();
            }
        }
    }

    /**
     * An item view and whatever the adapter keeps with it.
     */
    public abstract static class ViewHolder {

        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /**
     * Says how the item views are lined up.
     */
    public abstract static class LayoutManager {

        /** {@link LinearLayoutManager#HORIZONTAL} or {@link LinearLayoutManager#VERTICAL}. */
        abstract int getOrientation();
    }
}
