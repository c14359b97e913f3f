/*
 * Hosts the notification list: on create it locks the screen to portrait when the portrait_only
 * flag is set, installs the toolbar, binds the back button through init, and places a
 * NotificationFragment in the fragment frame under the tag "Notification". The fragment reports
 * counts through callBackNotificationCount, which stores them in nCount. Leaving by the back
 * button finishes the activity with result code 3 and a "notificationCount" extra.
 */
package com.app.knimbusnewapp.notification.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.app.knimbusnewapp.R;
import com.app.knimbusnewapp.notification.fragments.NotificationFragment;

public class NotificationActivity extends AppCompatActivity implements NotificationFragment.Callback {

    private ImageView backButton;
    private int nCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // init must run before the listener is attached below, because init is what assigns
        // backButton.
        init();

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame, new NotificationFragment(), "Notification").commit();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Knimbus", "Notification count :" + nCount);
                Intent in = new Intent();
                // The returned count is read from the fragment's static nCOUNT, not from nCount,
                // which is only logged.
                in.putExtra("notificationCount", NotificationFragment.nCOUNT);
                setResult(3, in);
                finish();
            }
        });
    }

    public void init() {
        backButton = (ImageView) findViewById(R.id.back);
    }

    @Override
    public void callBackNotificationCount(int nCOUNT) {
        nCount = nCOUNT;
    }
}
