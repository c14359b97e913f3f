/*
 * Binds NotificationResponse items to notification cards in a RecyclerView and opens
 * NotificationDetailActivity when a card is tapped. The adapter keeps a reference to the caller's
 * list rather than a copy, so removals made here change that list. About a second after a tap, the
 * opened item is dropped from the list and NotificationFragment's static nCOUNT is set to the
 * remaining size. Both activities read that count on the way back.
 */
package com.app.knimbusnewapp.notification.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.knimbusnewapp.R;
import com.app.knimbusnewapp.notification.activities.NotificationDetailActivity;
import com.app.knimbusnewapp.notification.common.NotificationResponse;
import com.app.knimbusnewapp.notification.dataHolder.NotificationViewHolder;
import com.app.knimbusnewapp.notification.fragments.NotificationFragment;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationViewHolder> {
    private ArrayList<NotificationResponse> notificationListData;
    private Context context;

    /**
     * Constructor using the context and the notification list
     *
     * @param context              the calling context/activity
     * @param notificationListData the notifications to display
     */
    public NotificationAdapter(Context context, ArrayList<NotificationResponse> notificationListData) {
        this.notificationListData = notificationListData;
        this.context = context;
    }


    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_card_item, parent, false);
        NotificationViewHolder rcv = new NotificationViewHolder(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(final NotificationViewHolder holder, final int position) {
        Log.d("knimbus", "onBindHolder");
        // An empty createdDate hides the date view. Because views are recycled, the other branch
        // has to make it visible again.
        if (notificationListData.get(position).getCreatedDate().equals("")) {
            holder.textViewNotificationDate.setVisibility(View.GONE);
        } else {
            holder.textViewNotificationDate.setVisibility(View.VISIBLE);
            holder.textViewNotificationDate.setText(notificationListData.get(position).getCreatedDate() + "");
        }
        holder.textViewNotificationTitle.setText(notificationListData.get(position).getTitle());
        holder.textViewNotificationMessage.setText(notificationListData.get(position).getDescription());

        holder.cardViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.cardViewLayout.setBackgroundColor(Color.WHITE);
                Intent notificationDetailIntent = new Intent(context, NotificationDetailActivity.class);
                notificationDetailIntent.putExtra("id", notificationListData.get(position).getId());
                notificationDetailIntent.putExtra("title", notificationListData.get(position).getTitle());
                notificationDetailIntent.putExtra("description", notificationListData.get(position).getDescription());
                context.startActivity(notificationDetailIntent);

                // Drop the opened notification from the list after a short delay.
                final NotificationResponse opened = notificationListData.get(position);
                // A Handler created here uses the looper of the thread handling the click, so the
                // removal and notifyDataSetChanged run on that UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notificationListData.remove(opened);
                        // Example: with 5 items, opening one leaves 4 and nCOUNT becomes 4;
                        // opening the last one leaves nCOUNT at 0.
                        NotificationFragment.nCOUNT = notificationListData.size();
                        notifyDataSetChanged();
                    }
                }, 1000);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.notificationListData.size();
    }

    @Override
    public long getItemId(int position) {
        // Delegates to the base adapter, which returns RecyclerView.NO_ID.
        return super.getItemId(position);
    }

}
