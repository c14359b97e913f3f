package com.app.knimbusnewapp.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.app.knimbusnewapp.R;
import com.app.knimbusnewapp.service.PreferenceManager;

/**
 * The launcher, sending a stored login to BlankActivity and anyone else to Login
 * (PreferenceManager.checkLogin), and the helper every screen makes with new SplashScreen() for
 * its network check and alert.
 */
public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new PreferenceManager(this).checkLogin();
        finish();
    }

    public boolean haveNetworkConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public void setAlertMessage(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.no_network_title)
                .setMessage(R.string.no_network_message)
                .setPositiveButton(R.string.ok_text, null)
                .show();
    }
}
