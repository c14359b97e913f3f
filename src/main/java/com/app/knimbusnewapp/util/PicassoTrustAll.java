package com.app.knimbusnewapp.util;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * One Picasso for the app whose downloader also loads images from https servers whose certificate
 * or host name it cannot check.
 */
public class PicassoTrustAll {

    private static Picasso mInstance = null;
    private static SSLSocketFactory trustAllSocketFactory = null;

    public static Picasso getInstance(Context context) {
        if (mInstance == null) {
            Context appContext = context.getApplicationContext();
            mInstance = new Picasso.Builder(appContext)
                    .downloader(new TrustAllDownloader(appContext))
                    .build();
        }
        return mInstance;
    }

    private static class TrustAllDownloader extends UrlConnectionDownloader {

        TrustAllDownloader(Context context) {
            super(context);
        }

        @Override
        protected HttpURLConnection openConnection(Uri uri) throws IOException {
            HttpURLConnection connection = super.openConnection(uri);
            if (connection instanceof HttpsURLConnection) {
                HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
                httpsConnection.setSSLSocketFactory(getTrustAllSocketFactory());
                httpsConnection.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return true;
                    }
                });
            }
            return connection;
        }
    }

    private static synchronized SSLSocketFactory getTrustAllSocketFactory() throws IOException {
        if (trustAllSocketFactory == null) {
            TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }};
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, trustAllCerts, new SecureRandom());
                trustAllSocketFactory = sslContext.getSocketFactory();
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        return trustAllSocketFactory;
    }
}
