/*
 * Caches the views of one library description card: the thumbnail, the title, author, year and
 * subcategory texts, and the play, access type, subscription, favourite, content type and cross
 * icons. Each is found by id once, when the holder is built.
 */
package com.app.knimbusnewapp.dataHolder;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.knimbusnewapp.R;

public class LibraryDescriptionRecyclerViewHolders extends RecyclerView.ViewHolder {

    public ImageView itemThumbnailImageview;
    public CardView rootLayout;
    public TextView textViewTitle;
    public TextView textViewAuthorName;
    public TextView textViewYear;
    public TextView textViewSubcategory;

    public ImageView playImageView;
    public ImageView accessTypeImageView;
    public ImageView isSubscribedImageView;
    public ImageView favoriteImageView;
    public ImageView contentTypeImageView;
    public ImageView crossBtnImageView;

    public LibraryDescriptionRecyclerViewHolders(View view) {

        super(view);
        itemThumbnailImageview = (ImageView) view.findViewById(R.id.imageView_grid_item_Thumbnail);
        // The root is cast to CardView, so the layout's card_view element must be a CardView or
        // construction throws.
        rootLayout = (CardView) view.findViewById(R.id.card_view);

        textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
        textViewAuthorName = (TextView) view.findViewById(R.id.textViewAuthorName);
        textViewYear = (TextView) view.findViewById(R.id.textViewYear);
        textViewSubcategory = (TextView) view.findViewById(R.id.textViewSubCategory);

        // Each lookup needs the matching id in the inflated layout; an absent id leaves that field
        // null and later binding code would get null.
        playImageView = (ImageView) view.findViewById(R.id.imageViewCenter);
        accessTypeImageView = (ImageView) view.findViewById(R.id.imageViewAccessType);
        isSubscribedImageView = (ImageView) view.findViewById(R.id.imageViewIsSubscribed);
        contentTypeImageView = (ImageView) view.findViewById(R.id.imageViewContentType);
        favoriteImageView = (ImageView) view.findViewById(R.id.imageViewFavorite);
        crossBtnImageView = (ImageView) view.findViewById(R.id.imageViewCrossBtn);

    }
}
