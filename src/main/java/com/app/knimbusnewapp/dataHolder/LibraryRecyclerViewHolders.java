/*
 * Caches a grid cell's thumbnail, root layout and label, each found by id once.
 * SubjectRecyclerViewAdapter binds it to the library item layout, so those ids must exist there or
 * the fields stay null.
 */
package com.app.knimbusnewapp.dataHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.knimbusnewapp.R;

public class LibraryRecyclerViewHolders extends RecyclerView.ViewHolder {

    public ImageView itemThumbnailImageview;
    public RelativeLayout rootLayout;
    public TextView textView;

    public LibraryRecyclerViewHolders(View view) {
        super(view);
        itemThumbnailImageview = (ImageView) view.findViewById(R.id.imageView_grid_item_Thumbnail);
        rootLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout_grid_item);
        textView = (TextView) view.findViewById(R.id.imageViewText);

    }
}
