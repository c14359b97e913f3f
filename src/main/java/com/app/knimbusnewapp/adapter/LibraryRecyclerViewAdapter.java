/*
 * Shows publishers as rows of thumbnails, each with the publisher name as a text label. Picasso
 * loads each thumbnail from a URL built from the base_url resource, the rectangle image path, the
 * publisher id and the image extension. The label is visible at bind time if the name passes
 * Utils.isStringInvalid, is hidden once the image loads, and is shown again if loading fails.
 * Tapping a thumbnail opens LibraryDescriptionActivity with the org, login and device ids.
 * setDataFromPublisherFragment must set those ids first, or the extras are sent as null.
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
import com.app.knimbusnewapp.dataHolder.LibraryRecyclerViewHolders;
import com.app.knimbusnewapp.pojo.PublishersData;
import com.app.knimbusnewapp.util.AppConstant;
import com.app.knimbusnewapp.util.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class LibraryRecyclerViewAdapter extends RecyclerView.Adapter<LibraryRecyclerViewHolders> {

    private List<PublishersData> itemList;
    private final Context context;

    public String squarImagesPath;
    public String rectangleImagesPath;
    public String imageExtension;

    OnCheckListener listener;
    private String loginId;
    private String orgId;
    private String deviceId;

    /**
     * Stores the ids that every later thumbnail tap puts into its Intent. It can be called after
     * construction, because the ids are read when the tap happens.
     */
    public void setDataFromPublisherFragment(String orgId, String loginId, String deviceId) {
        this.orgId =orgId;
        this.loginId = loginId;
        this.deviceId = deviceId;
    }

    public LibraryRecyclerViewAdapter(Context context, List<PublishersData> itemList, String squarImagesPath, String rectangleImagesPath, String imageExtension) {
        this.itemList = itemList;
        this.context = context;

        this.squarImagesPath    = squarImagesPath;
        this.rectangleImagesPath    = rectangleImagesPath;
        this.imageExtension     = imageExtension;
    }

    @Override
    public LibraryRecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_item_layout, null);
        LibraryRecyclerViewHolders rcv = new LibraryRecyclerViewHolders(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(final LibraryRecyclerViewHolders holder, final int position) {


        // For example, with rectangleImagesPath "/images/rect/", publisher id 42 and extension
        // "png", the URL is base_url followed by "/images/rect/42.png".
        String imageUrl    = context.getResources().getString(R.string.base_url) + this.rectangleImagesPath + itemList.get(position).getPublisherId() + "." + this.imageExtension;

        if (!Utils.isStringInvalid(itemList.get(position).getPublisherName())) {
            holder.textView.setVisibility(View.VISIBLE);
            holder.textView.setText(itemList.get(position).getPublisherName());
        }else {
            // Clearing the text keeps a recycled row from showing the previous publisher's name.
            holder.textView.setVisibility(View.GONE);
            holder.textView.setText("");
        }

        // default_image is shown while the download is running and stays in place if it fails.
        Picasso
                .with(context)
                .load(imageUrl)
                .placeholder(R.drawable.default_image)
                .into(holder.itemThumbnailImageview, new Callback() {
                    @Override
                    public void onSuccess() {
                        Log.d("Subject","SUCCESS");
                        // Once the image is shown, it replaces the label.
                        holder.textView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        // The label is the fallback for a failed image and is shown even when the
                        // name was judged invalid, then empty.
                        holder.textView.setVisibility(View.VISIBLE);
                    }
                });

        holder.itemThumbnailImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The receiving activity gets KEY_SOURCE as searchedFrom and the publisher name as
                // title, along with the three ids.
                Intent libraryDescriptionIntent = new Intent(v.getContext(), LibraryDescriptionActivity.class);
                libraryDescriptionIntent.putExtra("orgId", orgId);
                libraryDescriptionIntent.putExtra("loginId", loginId);
                libraryDescriptionIntent.putExtra("deviceId", deviceId);
                libraryDescriptionIntent.putExtra("searchedFrom", AppConstant.KEY_SOURCE);
                libraryDescriptionIntent.putExtra("title", itemList.get(position).getPublisherName());
                v.getContext().startActivity(libraryDescriptionIntent);
            }
        });
    }

    @Override
    public long getItemId(final int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {

        // Logs the size on every call, and RecyclerView calls this often during layout.
        Log.d("knimbus", "Subscribe ItemCount :" + this.itemList.size());
        return this.itemList.size();
    }

    public interface OnCheckListener {
        void onChecked(boolean isChecked);
    }
}
