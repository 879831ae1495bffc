/*
 * Stand-in for the support library's LinearLayoutManager (recyclerview-v7), which no registry
 * serves in a version that works with support-v4 r7: lines a RecyclerView's items up in a row or
 * a column.
 */
package android.support.v7.widget;

import android.content.Context;

/**
 * Lines the items up in one row (HORIZONTAL) or one column (VERTICAL, the default). The
 * orientation is read when the manager is set on a RecyclerView.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private int orientation = VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    /**
     * Any value is kept here; the library throws IllegalArgumentException for others.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    int getOrientation() {
        return orientation;
    }
}
