package com.app.knimbusnewapp.util;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

/**
 * One Picasso for the app. Its downloader keeps the platform's default certificate and host name
 * checks, so images from an https server that fails them are not loaded.
 */
public class PicassoTrustAll {

    private static Picasso mInstance = null;

    public static Picasso getInstance(Context context) {
        if (mInstance == null) {
            Context appContext = context.getApplicationContext();
            mInstance = new Picasso.Builder(appContext)
                    .downloader(new UrlConnectionDownloader(appContext))
                    .build();
        }
        return mInstance;
    }
}
