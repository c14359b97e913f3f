package com.app.knimbusnewapp.notification.dataHolder;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.knimbusnewapp.R;

/**
 * This ViewHolder for recyclerview items as per design
 */

public class NotificationViewHolder extends RecyclerView.ViewHolder {

    /** For Textview Date - Today, Yesterday, 15 Aug */
    public TextView textViewNotificationDate;

    /** For textview notification title */
    public TextView textViewNotificationTitle;

    /** For textview no notification */
    public TextView textViewNotificationNotAvailable;

    /** For main parent layout of recyclerview item */
    public LinearLayout mainLayout;

    /** For cardview Layout of recyclerview item */
    public CardView cardViewLayout;

    /** For notification details */
    public RelativeLayout detailLayout;

    /** For textview notification description */
    public TextView textViewNotificationMessage;

    /**
     * Title text view inside the details layout, bound to R.id.textview_title.
     */
    public TextView textviewDetailTitle;

    /**
     * Looks up every child view once so binding can reuse them. findViewById returns null for an
     * id the inflated item layout lacks, so that field stays null rather than failing here.
     */
    public NotificationViewHolder(View view) {
        super(view);
        cardViewLayout = (CardView) view.findViewById(R.id.card_view);
        textViewNotificationDate = (TextView) view.findViewById(R.id.textviewNotificationDate);
        textViewNotificationTitle = (TextView) view.findViewById(R.id.textviewNotificationTitle);
        textViewNotificationMessage = (TextView) view.findViewById(R.id.textviewNotificationMessage);
        textViewNotificationNotAvailable = (TextView) view.findViewById(R.id.textviewNoNotification);
        mainLayout = (LinearLayout)view.findViewById(R.id.mainLayout);
        detailLayout = (RelativeLayout) view.findViewById(R.id.detailsLayout);
        textviewDetailTitle = (TextView) view.findViewById(R.id.textview_title);
    }
}
