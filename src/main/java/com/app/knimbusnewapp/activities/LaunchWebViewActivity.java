package com.app.knimbusnewapp.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.knimbusnewapp.R;

/**
 * Shows the page name as its title and, in a WebView, the page's HTML, or loads it as a URL
 * when it is a link.
 */
public class LaunchWebViewActivity extends AppCompatActivity {
    private WebView webView;
    private TextView textViewTitle;
    private ImageView imageViewBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_web_view);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        init();

        String htmlString = getIntent().getStringExtra("htmlString");
        textViewTitle.setText(getIntent().getStringExtra("staticPageName"));
        // Keeps a link's pages in this WebView instead of handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        if (getIntent().getBooleanExtra("isLinkAvailable", false)) {
            webView.loadUrl(htmlString);
        } else {
            webView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
        }

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    public void init() {
        webView = (WebView) findViewById(R.id.webView);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        imageViewBack = (ImageView) findViewById(R.id.back);
    }
}
