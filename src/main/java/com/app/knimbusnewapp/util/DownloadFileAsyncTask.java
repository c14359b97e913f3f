/*
 * Checks whether a URL points to a PDF before offering to download it. A caller constructs the
 * task with a Context, calls set() and then execute() with the URL. doInBackground opens the
 * connection, through an HTTP proxy when enabled, and treats the response as a PDF when its
 * content type is exactly application/pdf or the URL path ends in ".pdf"; it reads the body only
 * to count its bytes. onPostExecute asks the user, showing that size, and on confirmation
 * downloadFile passes the URL, proxy settings and title to DownloadService. A 404 or a failure
 * shows a toast; other responses go to a viewer app.
 */
package com.app.knimbusnewapp.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.app.knimbusnewapp.R;
import com.app.knimbusnewapp.service.DownloadService;

import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadFileAsyncTask extends AsyncTask<String, String, String> {
    String downloadUrl, textTitle, cookieVal, proxyUrl;
    int lenghtOfFile;
    WebView webView;
    /**
     * Byte count from doInBackground; the dialog shows it as downloadSize / 1024 using integer
     * division.
     */
    int downloadSize = 0;
    String proxyPort;
    boolean checkPDFContentType = false;
    boolean isProxyEnabledOnResourse = false;
    Context mContext;
    public AsyncResponse delegate = null;
    ProgressDialog pDialog;

    public DownloadFileAsyncTask(Context context) {

        mContext = context;
    }

    /**
     * Must run before execute(). The downloadUrl given here, not the execute() argument, is what
     * the Referer check, the viewer intent and the service receive.
     */
    public void set(String mdownloadUrl, String mproxyUrl, String proxyPort, String mtextTitle, boolean isProxyEnabledOnResourse) {
        downloadUrl = mdownloadUrl;
        proxyUrl = mproxyUrl;
        textTitle = mtextTitle;
        this.proxyPort = proxyPort;
        this.isProxyEnabledOnResourse=isProxyEnabledOnResourse;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
        // for show progress bar.
        pDialog = new ProgressDialog(mContext);
        pDialog.setMessage("Loading...");
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();

    }

    @Override
    protected String doInBackground(String... aurl) {


        try {

            // The argument is percent-decoded before parsing, so "%3F" becomes "?" and "+" becomes
            // a space.
            java.net.URL u = new java.net.URL(URLDecoder.decode(aurl[0], "UTF-8"));

            Proxy proxy = null;

            if (proxyUrl != null) {
                proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyUrl, Integer.parseInt(proxyPort)));
            }

            // Each run installs a new process-wide default cookie handler, dropping any cookies
            // held by the earlier one.
            CookieManager cookieManager = new CookieManager();
            CookieHandler.setDefault(cookieManager);

            java.net.HttpURLConnection c;
            if (isProxyEnabledOnResourse) {
                // If the proxy is enabled but proxyUrl is null, proxy is null, and
                // openConnection(null) throws IllegalArgumentException, which lands in the catch
                // below.
                c = (java.net.HttpURLConnection) u.openConnection(proxy);
            } else {
                c = (java.net.HttpURLConnection) u.openConnection();
            }


            //APS pdf links are requested with the link itself as Referer.
            Pattern p = Pattern.compile("journals.aps.org.*pdf");
            // Matched against downloadUrl from set(); the unescaped dots match any character, and
            // find() looks anywhere in the string.
            Matcher m = p.matcher(downloadUrl);
            if (m.find()) {
                c.addRequestProperty("Referer", downloadUrl);
            }

            c.setDoOutput(false);
            c.connect();
            float f = c.getContentLength() / 1024;
            // The comparison is exact: a header such as "application/pdf; charset=binary" fails
            // it, and the result then depends on the URL ending in ".pdf".
            if ((c.getContentType() != null && c.getContentType().equals("application/pdf")) || isDownloadableFile())
                checkPDFContentType = true;
            else
                checkPDFContentType = false;

            if (c.getResponseCode() == HttpURLConnection.HTTP_OK && checkPDFContentType) {

                InputStream in = c.getInputStream();
                int len1 = 0;
                byte[] buffer = new byte[1024];
                // The bytes are discarded and the body is read only for its length, so
                // DownloadService fetches the file again if the user agrees.
                while ((len1 = in.read(buffer)) > 0) {
                    this.downloadSize += len1;

                }
                Log.d("Knimbus", "Download File doInbackground : " + this.downloadSize);

            } else {
                // Reset so that onPostExecute only dismisses the progress dialog.
                checkPDFContentType = false;
                Log.d("Knimbus", "response code : " + c.getResponseCode() + "URL :" + downloadUrl);

                if (c.getResponseCode() == 404) {
                    // A toast must be shown on the main thread, so it is posted to the main looper
                    // from this background thread.
                    Handler handler = new Handler(mContext.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(mContext, mContext.getResources().getString(R.string.url_not_valid), Toast.LENGTH_SHORT).show();
                        }
                    });


                } else {
                    // Any non-404 response that is not a 200 PDF, e.g. a 302 or an HTML page, is
                    // handed to a viewer app; if no app can handle it, the exception is caught and
                    // the toast is shown.
                    Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                    pdfIntent.setDataAndType(Uri.parse(downloadUrl), "application/pdf");
                    pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(pdfIntent);

                }

            }

        } catch (Exception e) {
            // Reached on a malformed or undecodable URL, a non-numeric proxyPort or any I/O
            // failure.
            Handler handler = new Handler(mContext.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {

                    Toast.makeText(mContext.getApplicationContext(), mContext.getResources().getString(R.string.url_not_valid), Toast.LENGTH_SHORT).show();

                }
            });


            e.printStackTrace();
        }


        // The result is unused; onPostExecute reads the fields set above.
        return null;
    }

    private boolean isDownloadableFile() {
        String[] arrUrl;
        String name = downloadUrl.split("\\?")[0];//strip the query string
        arrUrl = name.split("\\.");
        boolean isDownloadable = false;
        if (arrUrl.length > 0) {
            String extension = arrUrl[arrUrl.length - 1];
            if (extension.trim().equals("pdf")) {
                isDownloadable = true;
            }
        }
        return isDownloadable;
    }

    @Override
    protected void onPostExecute(String unused) {

        try {
            if (checkPDFContentType) {
                Log.d("ANDRO_ASYNC", " onPost : " + downloadSize);
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                final Dialog dialog = new Dialog(mContext);

                // requestWindowFeature has to come before setContentView, or Android throws.
                dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
                // Not cancelable, so only the two buttons close the dialog.
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog_layout);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


                Button dialogButton_yes = (Button) dialog.findViewById(R.id.button1);
                Button dialogButton_no = (Button) dialog.findViewById(R.id.button2);
                TextView text = (TextView) dialog.findViewById(R.id.title);
                String textMsg = "";
                // Example: 1,500,000 bytes shows "(1464 Kb)", while 800 bytes shows "(0 Kb)"
                // because the test is on bytes, not kilobytes.
                if (downloadSize > 0) {
                    textMsg = "Do you want to download this file (" + downloadSize / 1024 + " Kb) ?";
                } else {
                    textMsg = "Do you want to download this file ?";
                }
                text.setText(textMsg);
                dialogButton_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        try {

                            // Passes null as the cookie and the undecoded downloadUrl from set().
                            downloadFile(null, downloadUrl, textTitle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialogButton_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            } else {
                // pDialog is always set, because onPreExecute runs first.
                pDialog.dismiss();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    public void downloadFile(String cookieVal, String url, String titleText) {
        Intent intent = new Intent(mContext, DownloadService.class);
        intent.putExtra("cookieVal", cookieVal);
        // A URL containing both substrings gets "&toPdf=true" appended, e.g.
        // ".../displayFulltext?id=5" becomes ".../displayFulltext?id=5&toPdf=true".
        if (url.contains("cambridge") && url.contains("displayFulltext")) {
            String webUrlN = url + "&toPdf=true";
            intent.putExtra("downloadUrl", webUrlN);
        } else {
            intent.putExtra("downloadUrl", url);
        }
        intent.putExtra("isProxyEnable", isProxyEnabledOnResourse);
        intent.putExtra("proxy", proxyUrl);
        intent.putExtra("proxyPort", proxyPort);

        //if title text contains '/'then replace it from '_'
        if (!Utils.isStringInvalid(titleText)) {
            if (titleText.contains("/")) {
                titleText = titleText.replace('/', '_');
            }
        }

        Log.d("ANDRO_ASYNC", " title : " + titleText);
        intent.putExtra("titleText", titleText);

        // startService only queues the request and returns right away; the transfer itself runs in
        // DownloadService.
        mContext.startService(intent);
    }

}
