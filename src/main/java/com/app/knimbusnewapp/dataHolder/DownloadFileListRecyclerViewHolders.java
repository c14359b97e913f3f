/*
 * Holds the thumbnail, root layout, file name text and open and delete icons of one
 * downloaded-file row. Each view is looked up once per holder so binding skips repeated searches.
 * A missing id leaves its field null; a view of another type makes the cast throw.
 */
package com.app.knimbusnewapp.dataHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.knimbusnewapp.R;

public class DownloadFileListRecyclerViewHolders extends RecyclerView.ViewHolder {

    public ImageView itemThumbnailImageview;
    public RelativeLayout rootLayout;

    public TextView textViewFileName;
    public ImageView imageViewOpenFile;
    public ImageView imageViewDeleteFile;

    public DownloadFileListRecyclerViewHolders(View view) {

        super(view);
        itemThumbnailImageview = (ImageView) view.findViewById(R.id.imageView_grid_item_Thumbnail);
        rootLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout_grid_item);

        textViewFileName = (TextView) view.findViewById(R.id.textViewFileName);
        imageViewOpenFile = (ImageView) view.findViewById(R.id.imageViewOpenFile);
        imageViewDeleteFile = (ImageView) view.findViewById(R.id.imageViewDeleteFile);
    }
}
