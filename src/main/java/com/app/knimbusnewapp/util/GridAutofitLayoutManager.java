package com.app.knimbusnewapp.util;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A vertical grid whose number of columns is as many columns of the given width (in pixels) as fit
 * in the RecyclerView's width, at least one.
 */
public class GridAutofitLayoutManager extends GridLayoutManager {
    private int mColumnWidth;

    public GridAutofitLayoutManager(Context context, int columnWidth) {
        // One column until the width is known at the first layout.
        super(context, 1);
        mColumnWidth = columnWidth;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int totalSpace = getWidth() - getPaddingLeft() - getPaddingRight();
        if (mColumnWidth > 0 && totalSpace > 0) {
            // setSpanCount does nothing when the count is unchanged.
            setSpanCount(Math.max(1, totalSpace / mColumnWidth));
        }
        super.onLayoutChildren(recycler, state);
    }
}
