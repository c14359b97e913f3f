/*
 * Shows sections as thumbnails with their names, using the same row layout as the library list.
 * Each image URL is base_url plus "/" plus the first usable value among cover image, logo and
 * default logo. The black name label is hidden when the image loads and shown when loading fails.
 * Tapping a thumbnail opens LibraryDescriptionActivity with the section id and name,
 * KEY_SECTION_TAB, and the ids stored by setDataFromSectionFragment. Those ids stay null until
 * that setter is called.
 */
package com.app.knimbusnewapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.knimbusnewapp.R;
import com.app.knimbusnewapp.activities.LibraryDescriptionActivity;
import com.app.knimbusnewapp.dataHolder.SectionRecyclerViewHolders;
import com.app.knimbusnewapp.pojo.SectionData;
import com.app.knimbusnewapp.util.AppConstant;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SectionRecyclerViewAdapter extends RecyclerView.Adapter<SectionRecyclerViewHolders> {

    private List<SectionData> itemList;
    private final Context context;

    public String squarImagesPath;
    public String rectangleImagesPath;
    public String imageExtension;

    private String loginId;
    private String orgId;
    private String deviceId;


    /**
     * Unlike the publisher adapter, this one takes no image paths, because each SectionData item
     * carries its own image locations.
     */
    public SectionRecyclerViewAdapter(Context context, List<SectionData> itemList) {
        this.itemList = itemList;
        this.context = context;
    }


    @Override
    public SectionRecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_item_layout, null);
        SectionRecyclerViewHolders rcv = new SectionRecyclerViewHolders(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(final SectionRecyclerViewHolders holder, final int position) {
        String imageUrl;
        // The literal text "null" counts as missing, the same as a null reference. For example, a
        // cover of "null" with logo "img/a.png" gives base_url + "/img/a.png".
        if(itemList.get(position).getSectionCoverImage()!=null && !"null".equals(itemList.get(position).getSectionCoverImage())) {
            imageUrl = context.getResources().getString(R.string.base_url) + "/" + itemList.get(position).getSectionCoverImage();
        }
        else if(itemList.get(position).getSectionLogo()!=null && !"null".equals(itemList.get(position).getSectionLogo())) {
            imageUrl = context.getResources().getString(R.string.base_url)+ "/"  + itemList.get(position).getSectionLogo();
        }
        else {
            // The default logo is appended without any check, as the last choice.
            imageUrl = context.getResources().getString(R.string.base_url)+ "/" + itemList.get(position).getSectionDefaultLogo();
        }


        holder.textView.setText(itemList.get(position).getSectionName());
        // The label is set to black on every bind, so recycled rows never keep another colour.
        holder.textView.setTextColor(Color.BLACK);


        // default_library is shown while loading and stays in place if the image fails.
        Picasso
                .with(context)
                .load(imageUrl)
                .placeholder(R.drawable.default_library)
                .into(holder.itemThumbnailImageview, new Callback() {
                    @Override
                    public void onSuccess() {
                        Log.d("Subject","SUCCESS");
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
                // Each tap builds a new Intent from the position captured at bind time and the ids
                // current at the moment of the tap.
                Intent libraryDescriptionIntent = new Intent(v.getContext(), LibraryDescriptionActivity.class);
                libraryDescriptionIntent.putExtra("orgId", orgId);
                libraryDescriptionIntent.putExtra("loginId", loginId);
                libraryDescriptionIntent.putExtra("deviceId", deviceId);
                libraryDescriptionIntent.putExtra("searchedFrom", AppConstant.KEY_SECTION_TAB);
                libraryDescriptionIntent.putExtra("sectionId", itemList.get(position).getSectionId());
                libraryDescriptionIntent.putExtra("title", itemList.get(position).getSectionName());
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
        return this.itemList.size();
    }

    /**
     * Sets the ids that every later thumbnail tap sends to LibraryDescriptionActivity. Until this
     * is called, they are null.
     */
    public void setDataFromSectionFragment(String orgId, String loginId, String deviceId) {
        this.orgId =orgId;
        this.loginId = loginId;
        this.deviceId = deviceId;
    }

    public interface OnCheckListener {
        void onChecked(boolean isChecked);
    }

}
