/*
 * Fills a grid with one cell per PublishersData entry. Each cell loads a publisher image from a
 * URL built from the publisher id and shows the publisher name only when that image fails. Tapping
 * an image opens LibraryDescriptionActivity and passes it the ids stored by
 * setDataFromPublisherFragment, the source search marker and the tapped publisher's name. The
 * adapter keeps the list it is given and reads it on every bind and count, so changes to that list
 * appear only after the adapter is notified.
 */
package com.app.knimbusnewapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.knimbusnewapp.R;
import com.app.knimbusnewapp.activities.LibraryDescriptionActivity;
import com.app.knimbusnewapp.dataHolder.SourceRecyclerViewHolders;
import com.app.knimbusnewapp.pojo.PublishersData;
import com.app.knimbusnewapp.util.AppConstant;
import com.app.knimbusnewapp.util.PicassoTrustAll;
import com.squareup.picasso.Callback;

import java.util.List;

public class SourceRecyclerViewAdapter extends RecyclerView.Adapter<SourceRecyclerViewHolders>{
    private List<PublishersData> itemList;
    private final Context context;
    public String squarImagesPath;
    public String rectangleImagesPath;
    public String imageExtension;
    OnCheckListener listener;

    private String orgId;
    private String loginId;
    private String deviceId;

    /**
     * Stores the ids that each click handler copies into the intent extras later. If this is never
     * called, those extras are sent as null.
     */
    public void setDataFromPublisherFragment(String orgId,String loginId,String deviceId){
        this.orgId = orgId;
        this.loginId = loginId;
        this.deviceId = deviceId;
    }

    public SourceRecyclerViewAdapter(Context context, List<PublishersData> itemList, String squarImagesPath, String rectangleImagesPath,
                                  String imageExtension) {
        this.itemList = itemList;
        this.context = context;
        this.squarImagesPath = squarImagesPath;
        this.rectangleImagesPath = rectangleImagesPath;
        this.imageExtension = imageExtension;
    }

    @Override
    public SourceRecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.library_item_layout, null);
        SourceRecyclerViewHolders rcv = new SourceRecyclerViewHolders(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(final SourceRecyclerViewHolders holder, final int position) {

        // The URL is base_url, then rectangleImagesPath, then the publisher id, a dot and
        // imageExtension. For example, a path "rect/", id "42" and extension "png" give a URL
        // ending in "rect/42.png".
        final String imageUrl = context.getResources().getString(R.string.base_url)+rectangleImagesPath+itemList.get(position).getPublisherId()+"."+imageExtension;
        holder.textView.setText(itemList.get(position).getPublisherName());
        // The placeholder shows while the image loads. The name label is hidden when the image
        // arrives and shown when loading fails, so the text only stands in for a missing image.
        PicassoTrustAll.getInstance(context).load(imageUrl).placeholder(R.drawable.default_image).into(holder.itemThumbnailImageview, new Callback() {
            @Override
            public void onSuccess() {
                Log.d("Subject", "SUCCESS");
                holder.textView.setVisibility(View.GONE);
            }
            @Override
            public void onError() {
                holder.textView.setVisibility(View.VISIBLE);
            }
        });

        holder.itemThumbnailImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent libraryDescriptionIntent = new Intent(v.getContext(), LibraryDescriptionActivity.class);
                libraryDescriptionIntent.putExtra("orgId", orgId);
                libraryDescriptionIntent.putExtra("loginId", loginId);
                libraryDescriptionIntent.putExtra("deviceId", deviceId);
                libraryDescriptionIntent.putExtra("searchedFrom",AppConstant.KEY_SOURCE);
                // The title comes from the position captured when this cell was bound.
                libraryDescriptionIntent.putExtra("title",itemList.get(position).getPublisherName());
                v.getContext().startActivity(libraryDescriptionIntent);
            }
        });

    }

    @Override
    public long getItemId(int position) {
        // Delegates to the base adapter, so items report no stable ids.
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        // Logs the size on every call, and RecyclerView asks for the count often.
        Log.d("knimbus", "Open ItemCount :"+this.itemList.size());
        return this.itemList.size();
    }


    public interface OnCheckListener{
        public void onChecked(boolean b);
    }
}
