/*
 * Shows a URL from the launch intent in a WebView and, for intercepted navigations, fetches each
 * URL itself on a background thread to decide whether it is a page to display or a file to
 * download. onCreate configures the WebView with MyWebViewClient; shouldOverrideUrlLoading and the
 * first onPageStarted pass URLs to checkAndDownload, which starts a DownloadFileAsync. That task
 * either posts the fetched HTML or a URL back to the WebView on the main thread, or, in
 * onPostExecute, asks the user to confirm and starts DownloadService. The fields
 * hasCurrentPageContent, hasOldParentContent and urlList are shared by the task and the activity
 * and steer what happens after the dialog and on back press. The proxy host and port come from
 * stored preferences.
 */
package com.app.knimbusnewapp.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.knimbusnewapp.R;
import com.app.knimbusnewapp.SimpleSecureClient;
import com.app.knimbusnewapp.service.DownloadService;
import com.app.knimbusnewapp.service.PreferenceManager;
import com.app.knimbusnewapp.util.AsyncResponse;
import com.app.knimbusnewapp.util.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the swipe-refresh listener so a pull-down calls onRefresh, except for the initial
 * URLs where onCreate detaches the listener and disables the gesture.
 */
public class WebViewActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private ImageView back;
    private String webUrl;
    /**
     * Static, so it holds the WebView of the most recently created instance: onCreate overwrites
     * it, and onDestroy and the close button destroy whatever it points to at that moment.
     */
    public static WebView webView;
    private String title;
    /**
     * Written by DownloadFileAsync: true when the last fetched response produced a non-empty body,
     * false when it was empty or a 3xx code. The download dialog's buttons read it to decide
     * whether to step back in the WebView.
     */
    private boolean hasCurrentPageContent = false;
    /**
     * Becomes true when a DownloadFileAsync starts while hasCurrentPageContent is true, and
     * nothing in this class sets it back to false.
     */
    private boolean hasOldParentContent = false;
    /**
     * Process-wide cookie store that the WebView shares; the cookies set here are the ones the
     * WebView sends and that callDownloadService reads back for the download service.
     */
    private CookieManager cookieMgr = CookieManager.getInstance();

    private String proxyPort;


    private TextView titleTextView;
    private Button closeButton;

    private String pubWebUrl;
    private String orgPublicIPAddress;
    /**
     * Static copy filled by initializeUrlSession from the stored organisation details; onCreate
     * then copies it into orgPublicIPAddress, replacing the value read from the intent.
     */
    public static String orgPublicIPaddress;
    private Proxy proxy = null;
    public ProgressDialog progressDialog;
    public boolean isOpenDialog = false;
    public boolean isDownload = false;
    public int responseCode = 0;
    private boolean isPdfType = false;
    /**
     * Lets onPageStarted run checkAndDownload only for the first page started in this activity
     * instance.
     */
    private boolean checkResponseFirstTime = false;
    private boolean checkFirstTime = false;
    private boolean isRedirected = true;
    private SwipeRefreshLayout swipe;
    //For Temporarily maintained url in webview for managing back pressed event
    private List<String> urlList;
    private String proquestDownloadUrl;
    private PreferenceManager preference;
    /**
     * Static target for pull-to-refresh: onCreate sets it to the initial URL when refresh is
     * allowed, and onPageFinished replaces it with each finished page's URL.
     */
    public static String refreshURL;
    public boolean isTablet=false;

    RelativeLayout layout_2;

    public long deviceIP;

    public List<String> proxyEnableUrlList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        // Locks the screen to portrait when the boolean resource for the current configuration
        // says so.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        urlList = new ArrayList<String>();
        webView = (WebView) findViewById(R.id.webView);

        back = (ImageView) findViewById(R.id.back);

        titleTextView = (TextView) findViewById(R.id.textViewTitle);
        closeButton = (Button) findViewById(R.id.closeButton);
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipe.setOnRefreshListener(this);
        closeButton.setVisibility(View.VISIBLE);


        Intent intent = getIntent();
        preference = new PreferenceManager(this);

        // Must be non-null: the contains checks just below dereference it before any validation.
        webUrl = intent.getStringExtra("web_url");

        // Swipe refresh disabled for APS and Stratfor sites.

        if(webUrl.contains("stratfor") || webUrl.contains("aps"))
        {
            // When refresh is disabled, refreshURL is not assigned here and keeps its previous
            // static value, possibly from an earlier instance, until onPageFinished sets it.
            swipe.setOnRefreshListener(null);
            swipe.setRefreshing(false);
            swipe.setEnabled(false);
        }else {
            refreshURL = webUrl;
        }

        orgPublicIPAddress = intent.getStringExtra("orgPublicIP");
        proxyPort = intent.getStringExtra("orgProxyPort");
        title = intent.getStringExtra("title");
        // The title is displayed before slashes are replaced; the underscore form is what
        // callDownloadService later passes to the download as its title.
        if (!Utils.isStringInvalid(title)) {
            titleTextView.setText(title);
        }
        if (!Utils.isStringInvalid(title)) {
            title = title.replace("/", "_");
        }

        // Replaces proxyPort and the static orgPublicIPaddress with stored preference values, but
        // only if the proxy-resource JSON parses; otherwise proxyPort keeps the intent extra read
        // above.
        initializeUrlSession();

        // Discards the intent's IP in favour of the preference value; if initializeUrlSession
        // never set the static field, this assigns null.
        orgPublicIPAddress = orgPublicIPaddress;
        isTablet = Utils.isTablet(this);

        webUrl = appendHttpInURL(webUrl);
        Log.d("Web URL", "Web URL :" + webUrl);
        Log.d("orgPublicIP", "orgPublicIP :" + orgPublicIPAddress + ":" + proxyPort);


        //To show zoom controller over webview
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        // JavaScript, DOM storage and file access are enabled so pages loaded through
        // loadDataWithBaseURL in DownloadFileAsync can run their scripts against their own base
        // URL.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setLoadsImagesAutomatically(true);

        // Third-party cookies are switched on from API 22 upward; API 21 and below fall to the
        // plain cookie acceptance in the else branch.
        if (Build.VERSION.SDK_INT > 21) {
            cookieMgr.acceptThirdPartyCookies(webView);
            cookieMgr.setAcceptThirdPartyCookies(webView, true);
            WebView.setWebContentsDebuggingEnabled(true);
        } else {
            cookieMgr.setAcceptCookie(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }

        // Hardware layer from KitKat on, software rendering on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }


        // All navigations now pass through MyWebViewClient, which decides whether
        // DownloadFileAsync fetches them first.
        webView.setWebViewClient(new MyWebViewClient());

        // Clears both the swipe spinner and the page progress dialog at 100%; setting
        // progressDialog to null lets onPageStarted create a fresh dialog for the next page.
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {

                Log.i("onProgressChanged", "" + newProgress);

                if (newProgress == 100) {
                    swipe.setRefreshing(false);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }

            }
        });

        // The user agent is chosen once, from substrings of the initial URL only, and is kept for
        // every later navigation in this WebView.
        if (webUrl.contains("ieee") || webUrl.contains("wiley") || webUrl.contains("bookyards.com")) {

            webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 5.1; XT1021 Build/LPCS23.13-34.8-3; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/55.0.2883.91 Mobile Safari/537.36");

        } else if (webUrl.contains("tandfonline") || webUrl.contains("ascelibrary") || webUrl.contains("ams.org")) {

            webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.1.1; HTC One X Build/JRO03C) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.58 Mobile Safari/537.31");

        } else {

            webView.getSettings().setUserAgentString("Mozilla/5.0 (Tablet; Linux; Windows NT 6.1; WOW64; rv:47.0; rv:20.0) Chrome/26.0.1410.63 Gecko/20100101 Firefox/47.0 Gecko/20.0 Firefox/20.0");
        }

        webUrl = appendHttpInURL(webUrl);
        checkFirstTime = true;
        // validateRaUrls returns true for every URL, so this always runs; setUserDetailsInCookies
        // itself only acts when the URL holds its fixed host substring.
        if (validateRaUrls(appendHttpInURL(webUrl))) {
            setUserDetailsInCookies(appendHttpInURL(webUrl));
        }

        // This load fires onPageStarted, whose first call also sends the initial URL through
        // checkAndDownload.
        webView.loadUrl(webUrl);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                onBackPressed();
            }
        });

        // Tears the WebView down before finish so its page stops loading while the activity
        // closes.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    if (validateRaUrls(appendHttpInURL(webUrl))) {
                    }
                    webView.removeAllViews();
                    webView.destroy();
                }
                finish();
            }
        });
    }


    @Override
    public void onRefresh() {

        swipe.setRefreshing(true);

        cookieMgr.setAcceptCookie(true);

        if (validateRaUrls(appendHttpInURL(webUrl))) {
            setUserDetailsInCookies(appendHttpInURL(webUrl));
        }

       ReLoadWebView(refreshURL);
    }

    /**
     * Same steps as onRefresh, but reloads the initial webUrl instead of the last finished page.
     */
    public void reloadWebViewOneTime()
    {
        swipe.setRefreshing(true);
        cookieMgr.setAcceptCookie(true);

        if (validateRaUrls(appendHttpInURL(webUrl))) {
            setUserDetailsInCookies(appendHttpInURL(webUrl));
        }

        ReLoadWebView(webUrl);
    }

    private void  ReLoadWebView(String currentURL){

        webView.loadUrl(currentURL);
    }

    /**
     * Reads the stored proxy-resource JSON object and keeps only its keys, each reduced to a host
     * name. The organisation details are read inside the same try, so a JSON parse failure skips
     * them and leaves orgPublicIPaddress and proxyPort unchanged.
     */
    private void initializeUrlSession() {

        proxyEnableUrlList = new ArrayList<>();

        String proxyEnableResourcesObject = preference.getProxyEnableResourses();

        try {

            JSONObject jObject = new JSONObject(proxyEnableResourcesObject);
            Iterator<?> keys = jObject.keys();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                // getDomainNameFromUrl returns null for a key it cannot parse, and that null is
                // added to the list as is.
                proxyEnableUrlList.add(getDomainNameFromUrl(key.trim()));
            }

            HashMap<String, String> orgnizationIpDetails = preference.getOrgDetails();
            orgPublicIPaddress = orgnizationIpDetails.get("publicIpAddress");
            proxyPort = orgnizationIpDetails.get("proxyPort");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static String getDomainName(String url) throws URISyntaxException {

        URI uri = new URI(url);
        String domain = uri.getHost();
        return domain != null ? domain.startsWith("www.") ? domain.substring(4) : domain : "WebView";
    }

    /**
     * Adds three cookies on one fixed domain, each with Max-Age 31536000 seconds, which is 365
     * days. Values come from the stored user details map, so a missing key becomes the text "null"
     * through string concatenation.
     */
    public void setUserDetailsInCookies(String url) {
        Log.d("setUserDetailsInCookies", url);
        if (url.contains("knimbus")) {
            cookieMgr.setCookie("knimbus.com", "userId=" + preference.getUserDetailsData().get("loginId") + "; Path=/; Domain=" + "knimbus.com" + "; Max-Age=31536000;");
            cookieMgr.setCookie("knimbus.com", "orgId=" + preference.getUserDetailsData().get("orgId") + "; Path=/; Domain=" + "knimbus.com" + "; Max-Age=31536000;");
            cookieMgr.setCookie("knimbus.com", "deviceType=Mobile; Path=/; Domain=" + "knimbus.com" + "; Max-Age=31536000;");

        }
    }

    /**
     * Removes every cookie in the app's WebView cookie store, for all sites. API 22 and later use
     * removeAllCookies plus flush; older releases go through CookieSyncManager so the removal is
     * synced to storage.
     */
    public static void ClearCookies(Context context) {
        if (Build.VERSION.SDK_INT >= 22) {

            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();

        } else {

            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();

        }
    }


    public void onBackPressed() {

        // For initial URLs containing either of two substrings, urlList stands in for the
        // WebView's history: with [A, B, C] it loads B and removes C and B, leaving [A].
        if (webUrl.contains("ieee.org") || webUrl.contains("sciencedirect.com")){

            if (urlList.size() > 1) {

                String temUrl = urlList.get(urlList.size() - 2);

                urlList.remove(urlList.size() - 1);
                urlList.remove(urlList.size() - 1);

                webView.loadUrl(temUrl);

            } else {

                super.onBackPressed();

            }

        } else if (webView.canGoBack()) {

            // All other sites use the WebView's own history, and the activity closes only when
            // that history is empty.
            webView.goBack();

        } else {
            super.onBackPressed();
        }

    }

    /**
     * Destroys the static WebView, which is the one this instance created unless a later instance
     * has replaced it.
     */
    @Override
    protected void onDestroy() {
        Log.d("knimbus", "On Destroy ()");

        if (webView != null) {
            if (validateRaUrls(appendHttpInURL(webUrl))) {
            }
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }
    /**
     * Fetches one URL outside the WebView to classify the response as a page or a file. Page
     * results are posted back to the WebView on the main thread; file results end in a
     * confirmation dialog in onPostExecute, and the size goes to delegate. Call set before
     * execute, and run each instance once.
     */
    private class DownloadFileAsync extends AsyncTask<String, String, String> {
        ProgressDialog pDialog;
        int downloadSize = 0;
        boolean checkPDFContentType = false;
        boolean isSpecialPdfContent = false;
        boolean isProxyEnabledOnResourse = false;
        String proxyAddress;
        String cookieVal;
        String downloadUrl;
        String textTitle;
        String proxyPort;
        public int htmlContentSize = 0;
        public AsyncResponse delegate;
        /**
         * Shadows the activity's static webView; every load in this task goes to the WebView
         * passed to the constructor.
         */
        WebView webView;

        public DownloadFileAsync(AsyncResponse delegate, WebView webView) {
            this.delegate = delegate;
            this.webView = webView;
        }

        /**
         * Must run before execute because doInBackground reads downloadUrl. The proxy host
         * actually used comes from the activity's orgPublicIPAddress, while the port comes from
         * the value stored here.
         */
        public void set(String mdownloadUrl, String mcookieVal, String mproxyUrl, String proxyPort, String mtextTitle) {
            downloadUrl = mdownloadUrl;
            cookieVal = mcookieVal;
            proxyAddress = mproxyUrl;
            textTitle = mtextTitle;
            this.proxyPort = proxyPort;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the fetch; onPostExecute dismisses it on both the file
            // and the page path.
            pDialog = new ProgressDialog(WebViewActivity.this);
            pDialog.setMessage("Loading...");
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... aurl) {

            try {

                HttpURLConnection c;

                Log.d("knimbus", "doInbackground Url :" + aurl[0]);

                // The URL is decoded before connecting, so "%2F" becomes "/" and "+" becomes a
                // space.
                String url = URLDecoder.decode(aurl[0], "UTF-8");

                url = appendHttpInURL(url);

                URL u = new URL(url);

                isProxyEnabledOnResourse = validateRaUrls(url);

                // Since validateRaUrls returns true, every fetch goes through the HTTP proxy. A
                // null or non-numeric port makes parseInt throw NumberFormatException, and the
                // outer catch then lets the WebView load downloadUrl itself.
                if (isProxyEnabledOnResourse) {
                    Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(orgPublicIPAddress, Integer.parseInt(proxyPort)));

                    c = (HttpURLConnection) u.openConnection(proxy);

                } else {

                    c = (HttpURLConnection) u.openConnection();
                }

                // Requests whose URL contains one fixed substring are sent as POST; all others use
                // the default GET.
                if (downloadUrl.contains("proquest")) {
                    c.setRequestMethod("POST");
                }

                c.setDoOutput(false);
                // HttpURLConnection follows same-protocol redirects by default, which is why the
                // final address is read from getURL below instead of reusing the request URL.
                c.connect();

                Log.d("Knimbus", "response code : " + c.getResponseCode());
                //Now set content type whether it pdf type or not.
                if (c.getContentType() != null) {

                    // Treated as a file when the content type contains application/pdf, equals
                    // application/octet-stream, or the URL path ends in ".pdf". The path check
                    // only runs when a content type was returned at all.
                    checkPDFContentType = (c.getContentType() != null && (c.getContentType().contains("application/pdf")
                            || c.getContentType().equals("application/octet-stream"))) || isDownloadableFile() ? true : false;
                } else {
                    checkPDFContentType = false;
                }

                responseCode = c.getResponseCode();
                Log.d("Knimbus", "response code : " + c.getResponseCode() + " CONTENT TYPE :" + c.getContentType() + " PDF TYPE : " + checkPDFContentType + " base url :" + c.getURL() + " Download URL:" + url);

                // The URL after any followed redirects; the page path uses it as the load target
                // and as the base for relative links.
                final String baseUrl = c.getURL().toString();

                Log.d("Knimbus", "baseUrl : " + baseUrl);


                //hasOldParentContent will always true after once hasCurrentPageContent will true
                if (hasCurrentPageContent) {
                    hasOldParentContent = true;
                }

                // These checks still classify some failures as files: a 401 on a URL containing
                // both a listed host substring and "pdf". One check needs no 401, and another
                // instead rewrites downloadUrl with "&download=true" and leaves the response on
                // the page path.
                if (!checkPDFContentType && responseCode == 401 && downloadUrl.contains("asce") && downloadUrl.contains("pdf")) {
                    checkPDFContentType = true;
                }

                if (!checkPDFContentType && responseCode == 401 && downloadUrl.contains("asme") && downloadUrl.contains("pdf")) {
                    checkPDFContentType = true;
                }

                if (!checkPDFContentType && downloadUrl.contains("acs") && downloadUrl.contains("pdf")) {
                    checkPDFContentType = true;
                }

                if (!checkPDFContentType && responseCode == 401 && downloadUrl.contains("csiro") && downloadUrl.contains("pdf")) {
                    checkPDFContentType = true;
                }
                if (!checkPDFContentType && responseCode == 401 && downloadUrl.contains("scopus") && downloadUrl.contains("pdf")) {
                    checkPDFContentType = true;
                }
                if (!checkPDFContentType && responseCode == 401 && downloadUrl.contains("worldbank") && downloadUrl.contains("pdf") && downloadUrl.contains("download=true")) {
                    checkPDFContentType = true;
                }
                if (!checkPDFContentType && responseCode == 401 && downloadUrl.contains("aps") && downloadUrl.contains("pdf")) {
                    checkPDFContentType = true;
                }
                if (!checkPDFContentType && responseCode == 401 && downloadUrl.contains("sagepub") && downloadUrl.contains("pdf")) {
                    checkPDFContentType = true;
                }
                if (!checkPDFContentType && responseCode == 401 && downloadUrl.contains("wiley") && downloadUrl.contains("pdf")) {
                    checkPDFContentType = true;
                }
                if (!checkPDFContentType && responseCode == 401 && downloadUrl.contains("sapub") && downloadUrl.contains("pdf")) {
                    checkPDFContentType = true;
                }
                if (!checkPDFContentType && responseCode == 401 && downloadUrl.contains("emeraldinsight") && downloadUrl.contains("pdf")) {
                    checkPDFContentType = true;
                }
                if (!checkPDFContentType && responseCode == 401 && downloadUrl.contains("iopscience") && downloadUrl.contains("pdf")) {
                    checkPDFContentType = true;
                }
                if (!checkPDFContentType && responseCode == 401 && downloadUrl.contains("rsc") && downloadUrl.contains("pdf")) {
                    checkPDFContentType = true;
                }
                if (!checkPDFContentType && responseCode == 401 && downloadUrl.contains("cmie") && downloadUrl.contains("&img")) {
                    downloadUrl = baseUrl + "&download=true";
                }

                // A URL on a fixed content subdomain is always classified as a file, whatever the
                // response.
                if (!checkPDFContentType && downloadUrl.contains("ebsco") && downloadUrl.contains("content.ebsco")) {
                    checkPDFContentType = true;
                }


                // Page path: the response is either rendered from the fetched HTML or handed back
                // to the WebView as a URL.
                if (!checkPDFContentType) {

                    Log.d("Knimbus", "BASE URL From Response :" + baseUrl);

                    String line;
                    StringBuilder sb = null;
                    sb = new StringBuilder();
                    //Read stream only if the response code will not be lie the eror range.
                    if (!(responseCode >= 300 && responseCode < 506)) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream()));
                        while ((line = br.readLine()) != null) {
                            // Each line is rejoined with "\n", so htmlContentSize counts the
                            // characters plus one per line.
                            sb.append(line + "\n");
                        }
                        br.close();
                    }
                    final String html = sb.toString();

                    htmlContentSize = html.length();

                    Log.d("Knimbus", "htmlContentSize : " + htmlContentSize);

                    //Will be true if response code will be equals to above set value
                    if (responseCode == 200 && !downloadUrl.contains("acm.org") && !downloadUrl.contains("ieee.org") &&
                            !downloadUrl.contains("bookyards.com") && !downloadUrl.contains("sciencedirect.com") && !downloadUrl.contains("springer.com") && !downloadUrl.contains("ascelibrary.org")
                            && !downloadUrl.contains("tandfonline.com") && !downloadUrl.contains("lexisnexis.com") && !downloadUrl.contains("acs")) {

                        //html will not be empty then only show webview
                        if (htmlContentSize > 0) {
                            hasCurrentPageContent = true;
                        } else {
                            hasCurrentPageContent = false;
                        }

                        // For two more substrings nothing is posted, so this task does not tell
                        // the WebView to load anything.
                        if (!(downloadUrl.contains("lexisnexis") || downloadUrl.contains("lib.myilibrary.com")))
                            {

                            // WebView calls must run on the main thread, so the load is posted
                            // through a Handler on the main looper.
                            Handler mHandler = new Handler(Looper.getMainLooper());
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {

                                    if (html.trim().isEmpty()) {
                                        // An empty body makes the WebView fetch the URL itself.
                                        // The final URL is used unless it is about:blank or
                                        // contains a fixed marker, in which case the requested URL
                                        // is used.
                                        webView.loadUrl(!baseUrl.equals("about:blank") && !baseUrl.contains("cookieSet") ? baseUrl : downloadUrl);

                                    } else {

                                        // The fetched HTML is shown with the final URL as base, so
                                        // relative links and cookies resolve against the page's
                                        // real address.
                                        webView.loadDataWithBaseURL(!baseUrl.equals("about:blank") && !baseUrl.contains("cookieSet") ? baseUrl : downloadUrl, html, "text/html", "utf-8", null);
                                    }
                                }
                            });
                        }

                    } else {
                        //html will not be empty then only show webview
                        if (htmlContentSize > 0) {
                            hasCurrentPageContent = true;
                            // Only 200 responses with a body are recorded, and never twice, so
                            // revisiting a page does not grow the list that onBackPressed and the
                            // dialog buttons pop from.
                            if (responseCode == 200 && !urlList.contains(downloadUrl)) {
                                urlList.add(downloadUrl);
                            }

                            Log.e("TAG", "URL LIST :" + String.valueOf(urlList));

                        } else {

                            hasCurrentPageContent = false;
                        }


                        // For a 3xx code, the WebView is pointed at the final URL unless the
                        // request was for one excluded host, or the final URL is about:blank or
                        // carries a fixed marker; the page counts as having no content either way.
                        if (responseCode >= 300 && responseCode < 400) {

                            if (downloadUrl.contains("ascelibrary.org") || baseUrl.equals("about:blank") || baseUrl.contains("cookieAbsent")) {

                            } else {
                                downloadUrl = baseUrl;
                            }

                            hasCurrentPageContent = false;
                        }

                        if (isProxyEnabledOnResourse) {
                        }

                        if (downloadUrl != null) {
                            Handler mHandler = new Handler(Looper.getMainLooper());
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {

                                    Log.d("Knimbus", "Cookie value doInbackground : " + (cookieVal != null ? "present" : "null"));

                                    // The cookie is sent as an explicit header only when splitting
                                    // it on "=" gives more than four pieces; for example "a=1;
                                    // b=2" splits into three pieces, so the plain loadUrl is used.
                                    if (cookieVal != null && cookieVal.split("=").length > 4) {
                                        Map<String, String> extraHeader = new HashMap<>();
                                        extraHeader.put("Cookie", cookieVal);
                                        webView.loadUrl(downloadUrl, extraHeader);

                                    } else {
                                        webView.loadUrl(downloadUrl);
                                    }
                                }
                            });

                        }
                    }
                } else {

                    // File path: for a 200 the size comes from Content-Length, which is -1 when
                    // the server sends none; the dialog then shows no size. For one host the final
                    // URL replaces the download URL.
                    if (checkPDFContentType && responseCode == 200) {
                        if (downloadUrl.contains("osapublishing.org")) {
                            downloadUrl = baseUrl;
                        }
                        downloadSize = c.getContentLength();
                        checkPDFContentType = true;
                        Log.d("Knimbus", "Download File doInbackground : " + downloadSize);
                    } else if (downloadUrl.contains("acm.org") && (responseCode == 403) && checkPDFContentType) {
                        // A 403 for one host hands the URL to an external PDF viewer through
                        // ACTION_VIEW and clears the flag, so onPostExecute shows no dialog.
                        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                        pdfIntent.setDataAndType(Uri.parse(downloadUrl), "application/pdf");
                        pdfIntent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(pdfIntent);
                        checkPDFContentType = false;
                    } else if (downloadUrl.contains("jstor") && responseCode != 200 && checkPDFContentType) {
                        checkPDFContentType = true;
                    } else if (checkPDFContentType && responseCode == 401 && downloadUrl.contains("asce") && downloadUrl.contains("pdf")) {
                        checkPDFContentType = true;
                    } else if (checkPDFContentType && responseCode == 401 && downloadUrl.contains("asme") && downloadUrl.contains("pdf")) {
                        checkPDFContentType = true;
                    } else if (checkPDFContentType && responseCode == 401 && downloadUrl.contains("springer")) {
                        checkPDFContentType = true;
                    } else if (checkPDFContentType && responseCode == 401 && downloadUrl.contains("ieee")) {
                        checkPDFContentType = true;
                    } else if (checkPDFContentType && responseCode == 401 && downloadUrl.contains("oup")) {
                        checkPDFContentType = true;
                    } else if (checkPDFContentType && downloadUrl.contains("acs")) {
                        checkPDFContentType = true;
                    } else if (checkPDFContentType && responseCode == 401 && downloadUrl.contains("csiro")) {
                        checkPDFContentType = true;
                    } else if (checkPDFContentType && responseCode == 401 && downloadUrl.contains("theiet")) {
                        checkPDFContentType = true;
                    } else if (checkPDFContentType && responseCode == 401 && downloadUrl.contains("iosrjournals")) {
                        checkPDFContentType = true;
                    } else if (checkPDFContentType && responseCode == 401 && downloadUrl.contains("epw")) {
                        checkPDFContentType = true;
                    } else if (checkPDFContentType && responseCode == 401 && downloadUrl.contains("currenthistory")) {
                        checkPDFContentType = true;
                    } else if (checkPDFContentType && responseCode == 401 && downloadUrl.contains("scopus")) {
                        checkPDFContentType = true;
                    } else if (checkPDFContentType && responseCode == 401 && downloadUrl.contains("worldbank") && downloadUrl.contains("download=true")) {
                        checkPDFContentType = true;
                    } else if (checkPDFContentType && responseCode == 401 && downloadUrl.contains("aps")) {
                        checkPDFContentType = true;
                    } else if (checkPDFContentType && downloadUrl.contains("cmie")) {
                        checkPDFContentType = true;
                    } else if (checkPDFContentType && responseCode == 401 && downloadUrl.contains("wiley")) {
                        checkPDFContentType = true;
                    } else if (checkPDFContentType && responseCode == 401 && downloadUrl.contains("sapub")) {
                        checkPDFContentType = true;
                    } else if (checkPDFContentType && responseCode == 401 && downloadUrl.contains("emeraldinsight")) {
                        checkPDFContentType = true;
                    } else if (checkPDFContentType && responseCode == 401 && downloadUrl.contains("iopscience")) {
                        checkPDFContentType = true;
                    } else if (checkPDFContentType && responseCode == 401 && downloadUrl.contains("rsc")) {
                        checkPDFContentType = true;
                    } else if (checkPDFContentType && downloadUrl.contains("proquest")) {
                        checkPDFContentType = true;
                    } else if (checkPDFContentType && downloadUrl.contains("sagepub")) {
                        checkPDFContentType = true;
                    } else if (checkPDFContentType && downloadUrl.contains("ebsco")) {
                        checkPDFContentType = true;
                    } else if (checkPDFContentType && downloadUrl.contains("science")) {
                        checkPDFContentType = true;
                    } else if (checkPDFContentType && downloadUrl.contains("techstreet")) {
                        checkPDFContentType = true;
                    } else {
                        checkPDFContentType = false;
                    }
                }
            } catch (Exception e) {
                Log.d("Knimbus", "Connection Time out" + e.getMessage());
                Log.d("Knimbus", "Connection Time out error for Url: " + aurl[0]);
                e.printStackTrace();
                // On any failure, such as a bad URL, a bad proxy port or an I/O error, the WebView
                // loads downloadUrl itself. checkPDFContentType keeps the value it had when the
                // exception was thrown, which is false if no response was received.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(downloadUrl);
                    }
                });
            }

            // The result is unused; onPostExecute reads the task's fields instead.
            return null;

        }

        private boolean isDownloadableFile() {
            boolean isDownloadable = false;

            String[] arrUrl = downloadUrl.split("\\?")[0].split("\\.");

            if (arrUrl.length > 0) {
                String extension = arrUrl[arrUrl.length - 1];
                isDownloadable = extension.trim().equals("pdf") ? true : false;
            }

            if (!isDownloadable && downloadUrl.contains("projecteuclid.org") && downloadUrl.contains("pdf")) {
                isDownloadable = true;
                isSpecialPdfContent = true;
            }

            return isDownloadable;
        }

        /**
         * Runs on the main thread. For a file it dismisses the spinner, reports the size to the
         * delegate and asks for confirmation; for a page it only dismisses the spinner, because
         * the WebView load was already posted from doInBackground.
         */
        @Override
        protected void onPostExecute(String size) {

            try {
                if (checkPDFContentType) {
                    Log.d("ANDRO_ASYNC", " onPost : " + downloadSize);
                    pDialog.dismiss();
                    delegate.processFinish(downloadSize);
                    final String cookieVal2 = cookieVal;
                    final Dialog dialog = new Dialog(WebViewActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.dialog_layout);
                    dialog.getWindow()
                            .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    Button dialogButton_yes = (Button) dialog.findViewById(R.id.button1);
                    Button dialogButton_no = (Button) dialog.findViewById(R.id.button2);

                    TextView text = (TextView) dialog.findViewById(R.id.title);
                    String textMsg = "";
                    if (downloadSize > 0) {

                        // Integer division gives whole kilobytes, e.g. 250000 bytes shows as 244
                        // Kb; a size of 0 or -1 uses the message without a size.
                        textMsg = "Do you want to download this file" + " (" + ((downloadSize) / 1024) + " Kb) " + "?";

                    } else {

                        textMsg = "Do you want to download this file ?";
                    }

                    text.setText(textMsg);

                    // Starts the download first, then restores the WebView to a page, since the
                    // intercepted navigation never showed one.
                    dialogButton_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            try {

                                Log.d("Knimbus", " onPost : go back webView");

                                downloadFile(cookieVal2, downloadUrl, textTitle, downloadSize);
                                // If the last response left no page content, step back in the
                                // WebView; with no history, destroy the WebView (except for one
                                // host) and close the activity.
                                if (!hasCurrentPageContent) {
                                    if (webView.canGoBack() || hasOldParentContent) {
                                        webView.goBack();
                                    } else {
                                        if (webView != null) {
                                            if (downloadUrl.contains("springer")) {
                                            } else {
                                                if (isProxyEnabledOnResourse) {
                                                }
                                                webView.removeAllViews();
                                                webView.destroy();
                                            }
                                        }
                                        finish();
                                    }
                                }

                                // Pops two urlList entries and reloads the earlier one. With fewer
                                // than two entries, get throws IndexOutOfBoundsException, the
                                // catch below absorbs it, and the checks after it are skipped.
                                if (downloadUrl.contains("ieee.org") || (!urlList.isEmpty() && (urlList.get(urlList.size() - 1)).contains("sciencedirect.com"))) {
                                    if (isProxyEnabledOnResourse) {
                                    }
                                    String temUrl = urlList.get(urlList.size() - 2);

                                    urlList.remove(urlList.size() - 1);
                                    urlList.remove(urlList.size() - 1);

                                    webView.loadUrl(temUrl);

                                }

                                if (downloadUrl.contains("osapublishing.org") || downloadUrl.contains("heinonline.org")) {

                                    webView.goBack();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Same cleanup as the yes button, without starting the download.
                    dialogButton_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            try {
                                if (!hasCurrentPageContent) {
                                    if (webView.canGoBack() || hasOldParentContent) {
                                        webView.goBack();
                                    } else {
                                        if (webView != null) {
                                            if (isProxyEnabledOnResourse) {
                                            }
                                            webView.removeAllViews();
                                            webView.destroy();
                                        }
                                        finish();
                                    }
                                }

                                if (downloadUrl.contains("ieee.org") || (!urlList.isEmpty() && (urlList.get(urlList.size() - 1)).contains("sciencedirect.com"))) {
                                    if (isProxyEnabledOnResourse) {
                                    }
                                    String temUrl = urlList.get(urlList.size() - 2);

                                    urlList.remove(urlList.size() - 1);
                                    urlList.remove(urlList.size() - 1);

                                    webView.loadUrl(temUrl);

                                }

                                if (downloadUrl.contains("osapublishing.org") || downloadUrl.contains("heinonline.org")) {
                                    webView.goBack();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // The dialog cannot be cancelled, so only one of its two buttons closes it.
                    dialog.show();

                } else {

                    pDialog.dismiss();
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }


        /**
         * Passes everything DownloadService needs in the intent extras: cookie, URL, proxy address
         * and port, title, size and login id. For one host a full-text URL gets "&toPdf=true"
         * appended. fileSize may be 0 or -1 when the size is unknown.
         */
        public void downloadFile(String cookieVal, String url, String titleText, int fileSize) {

            Intent intent = new Intent(getApplicationContext(), DownloadService.class);
            intent.putExtra("cookieVal", cookieVal);

            if (url.contains("cambridge") && url.contains("displayFulltext")) {
                String webUrlN = url + "&toPdf=true";
                intent.putExtra("downloadUrl", webUrlN);
            } else {
                intent.putExtra("downloadUrl", url);
            }
            boolean isProxyEnabledOnResourse = validateRaUrls(url);

            if (isProxyEnabledOnResourse) {
                intent.putExtra("proxy", orgPublicIPAddress);
                intent.putExtra("proxyPort", proxyPort);
            }
            intent.putExtra("isProxyEnable", isProxyEnabledOnResourse);
            intent.putExtra("titleText", titleText);
            intent.putExtra("fileSize", fileSize);

            intent.putExtra("loginId", preference.getUserDetailsData().get("loginId"));
            startService(intent);
        }
    }

    /**
     * Returns true for every URL, so every branch this guards runs unconditionally, including the
     * proxy connection and the cookie setup.
     */
    private boolean validateRaUrls(String url) {
        return true;
    }

    /**
     * Acts as the AsyncResponse delegate of each DownloadFileAsync it starts, receiving the file
     * size through processFinish.
     */
    public class MyWebViewClient extends WebViewClient implements AsyncResponse {
        int downloadSize = 0;

        @Override
        public void processFinish(int output) {
            downloadSize = output;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
                                                          WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            }
            return super.shouldInterceptRequest(view, request);
        }

        /**
         * Returning true stops the WebView from loading the URL itself. checkAndDownload returns
         * true for every URL except those with a fixed host substring but without its content
         * subdomain, so most navigations are fetched by DownloadFileAsync, which then decides what
         * to show. about:blank returns false and loads normally.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("shouldOverride", url);

            cookieMgr.setAcceptCookie(true);

            boolean flag = false;

            if (!url.contains("about:blank")) {
                if (validateRaUrls(appendHttpInURL(url))) {
                    setUserDetailsInCookies(url);
                }

                flag = checkAndDownload(url);
            }

            return flag;
        }


        @Override
        public void onLoadResource(WebView view, String url) {

            super.onLoadResource(view, url);

        }

        /**
         * Creates a progress dialog only when none exists, so back-to-back starts reuse one dialog
         * until progress or onPageFinished clears it.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("onPageStarted", url);

            try {
                if (progressDialog == null && url != null) {
                    progressDialog = new ProgressDialog(WebViewActivity.this);
                    progressDialog.setMessage("Loading...");
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }
            } catch (Exception e) {

                e.printStackTrace();

            }

            if (validateRaUrls(appendHttpInURL(url))) {
            }

            // Only the activity's first page start goes through checkAndDownload. Its return value
            // is ignored here, so the WebView keeps loading that page while the task also fetches
            // it.
            if (!checkResponseFirstTime) {
                checkResponseFirstTime = true;
                checkAndDownload(url);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Log.i("onReceivedHttpErr", request.getUrl().toString() + request.getMethod());
            }
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Log.i("onReceivedError", request.getUrl().toString() + request.getMethod());
            }
            super.onReceivedError(view, request, error);
        }


        /**
         * Records the finished URL as the refresh target, which is why onRefresh reloads the
         * current page and not the first one.
         */
        @Override
        public void onPageFinished(WebView view, final String url) {
            Log.i("onPageFinished", url);

            refreshURL = url;
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // On the viewer page of one host, an alert with a fixed message is shown after
                // loading.
                if(url.contains("ebsco") && url.contains("pdfviewer")){

                    Utils.makeAlert(WebViewActivity.this, getString(R.string.download_pdf_message), null, getString(R.string.ok_text));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("Finished Exception", "" + e.toString());

            }
        }


        /**
         * Returns whether a DownloadFileAsync was started; a null URL returns false. URLs
         * containing one host substring start a task only when they are on its content subdomain.
         */
        public boolean checkAndDownload(String url) {

            Log.i("checkAndDownload", url);
            boolean flag = false;

            if (url != null) {

                if (url.contains("ebsco")) {

                    if (url.contains("content.ebsco")) {

                        callDownloadService(url);

                        flag = true;
                    }

                } else {

                    callDownloadService(url);

                    flag = true;
                }
            }

            return flag;
        }

        /**
         * The user cookies are set before the cookie string is read, so for matching URLs the task
         * and DownloadService see them. The string is read once per task and is not updated
         * afterwards.
         */
        private void callDownloadService(String url) {
            cookieMgr.setAcceptCookie(true);
            setUserDetailsInCookies(url);
            String cookieVal = cookieMgr.getCookie(url);
            DownloadFileAsync downloadFileAsync = new DownloadFileAsync(this, webView);
            downloadFileAsync.set(url, cookieVal, orgPublicIPAddress, proxyPort, title);
            downloadFileAsync.execute(url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Log.i("onReceivedSslErr", error.getUrl());
            }
            super.onReceivedSslError(view, handler, error);
            final String message;

            // Maps the primary error to a string resource. The message is only logged, the user
            // sees nothing, and the load is cancelled.
            switch (error.getPrimaryError()) {
                case SslError.SSL_DATE_INVALID:
                    message = getResources().getString(R.string.ssl_cert_error_date_invalid);
                    break;
                case SslError.SSL_EXPIRED:
                    message = getResources().getString(R.string.ssl_cert_error_expired);
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = getResources().getString(R.string.ssl_cert_error_idmismatch);
                    break;
                case SslError.SSL_INVALID:
                    message = getResources().getString(R.string.ssl_cert_error_invalid);
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = getResources().getString(R.string.ssl_cert_error_not_yet_valid);
                    break;
                case SslError.SSL_UNTRUSTED:
                    message = getResources().getString(R.string.ssl_cert_error_untrusted);
                    break;
                default:
                    message = getResources().getString(R.string.ssl_cert_error_cert_invalid);
                    break;
            }
            Log.d("Knimbus", message);
            handler.cancel();
        }

    }

    /**
     * Checks every network; when Wi-Fi and mobile are both connected, the mobile lookup runs last
     * and its result is returned. Returns null when neither is connected.
     */
    private String mobileNetworkDetect() {

        boolean WIFI = false;
        boolean MOBILE = false;
        String IPaddress = null;

        ConnectivityManager CM = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = CM.getAllNetworkInfo();

        for (NetworkInfo netInfo : networkInfo) {

            if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))

                if (netInfo.isConnected())

                    WIFI = true;

            if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))

                if (netInfo.isConnected())

                    MOBILE = true;
        }

        if (WIFI)

            IPaddress = GetDeviceipWiFiData();

        if (MOBILE)

            IPaddress = GetDeviceipMobileData();

        return IPaddress;
    }

    /**
     * Returns the first non-loopback address of the first interface that has one, in enumeration
     * order; this can be an IPv6 address. Returns null when none is found or the lookup throws.
     */
    public String GetDeviceipMobileData() {

        try {

            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {

                NetworkInterface networkinterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkinterface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {

                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {

                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception ex) {

            Log.e("Current IP", ex.toString());
        }
        return null;
    }

    public String GetDeviceipWiFiData() {
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());

        return ip;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {


        // Resets the title on each resume; since onCreate already replaced slashes, the title
        // shown from here on uses underscores.
        super.onResume();
        if (!Utils.isStringInvalid(title)) {
            titleTextView.setText(title);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);
    }


    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onStop() {
        if (validateRaUrls(appendHttpInURL(webUrl))) {
        }

        super.onStop();
    }

    private String appendHttpInURL(String webUrl) {
        if (!webUrl.contains("http://") && !webUrl.contains("https://"))
            webUrl = "http://" + webUrl;
        return webUrl;
    }

    public String getDomainNameFromUrl(String url) {

        String domain = null;

        try {

            if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                url = "http://" + url;
            }

            URI uri = new URI(url);
            domain = uri.getHost();
            return domain != null ? domain.startsWith("www.") ? domain.substring(4) : domain : domain;
        } catch (Exception e) {

        }

        return domain;
    }

}
