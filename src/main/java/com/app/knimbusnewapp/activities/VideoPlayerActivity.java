/*
 * Shows a YouTube video above a panel of bibliographic details passed in by the launching intent.
 * onCreate picks a dialog or full-screen theme from the device type, then starts the YouTube
 * player asynchronously. Next, init binds the views and wires the scroll and close handlers. After
 * that it reads the stored content-type JSON, and getDataFromBundle copies the intent's
 * "videoDetails" bundle into fields before setDataOnLayout fills or hides each detail row. The
 * player callbacks cue the video from the stored link once initialization succeeds. On a
 * recoverable failure they show the library's error dialog, whose result triggers a second
 * initialization attempt.
 */
package com.app.knimbusnewapp.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.app.knimbusnewapp.R;
import com.app.knimbusnewapp.service.PreferenceManager;
import com.app.knimbusnewapp.util.Utils;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import org.json.JSONObject;

public class VideoPlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    /**
     * Request code passed to the YouTube error dialog; onActivityResult matches on it to know the
     * user came back from a recovery action.
     */
    private static final int RECOVERY_REQUEST = 1;
    private ImageView BookThumbnail;
    private TextView Title;
    private TextView AuthorName;
    private TextView DetailSubject;
    private TextView DetailPublicationYear;
    private TextView DetailSource;
    private TextView DetailAccessType;
    private TextView detailSubscribedContent;
    private TextView DetailLanguage;
    private TextView DetailPrintISSN;
    private TextView DetailOnlineISSN;
    private TextView DetailSJRRank;
    private TextView DetailEigenFactor;
    private TextView ImpactFactor;
    private TextView DetailPeerReview;
    private Switch ButtonLike;
    private TextView Read;
    private Button readButton;
    private PreferenceManager preference;
    private JSONObject jsonObject;
    private ImageView back;
    private TextView pageTitle;
    private Button closeButton;
    private String imageUrl;
    private String doc_title;
    private String author;
    private String publication_year;
    private String access_type;
    private boolean isSubscribedContent;
    private String sub_category_name;
    private String publication_name;
    private String source_type_code;
    private String publisher_source;
    private String language;
    private String sjrrank;
    private String publication_url;
    private String isbn;
    private String print_issn;
    private String online_issn;
    private String eigen_factor;
    private String impact_factor;
    private String peer_review;


    /**
     * Set once at the start of onCreate; it decides both the theme and which of the back arrow or
     * close button is shown.
     */
    private boolean isTablet = false;

    private YouTubePlayerView youTubeView;
    /**
     * Stays null until getDataFromBundle runs; onInitializationSuccess cues nothing while it is
     * null.
     */
    private String YOUTUBE_LINK_URL = null;

    /**
     * Filled from the bundle's "full_support" flag; onCreate reads it only after the bundle has
     * been parsed.
     */
    private boolean isVideoFullscreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme and window feature must be set before super.onCreate and setContentView, so
        // the tablet check comes first.
        isTablet = Utils.isTablet(VideoPlayerActivity.this);

        if (isTablet){
            setTheme(R.style.DialogActivityTheme);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        /*  initialize youtube view */
        youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        // Initialization finishes asynchronously through onInitializationSuccess or
        // onInitializationFailure, which is why this activity is passed as the listener.
        youTubeView.initialize("YOUR_YOUTUBE_API_KEY", this);

        // init must run before getDataFromBundle, because setDataOnLayout writes into the views
        // that init looks up.
        init();

        /* getting JSON object and content type */
        getContentTypeValueFromPreferences();

        /* get data from bundle */
        getDataFromBundle();

        // Checked after getDataFromBundle, since that is where isVideoFullscreen gets its value.
        if (isVideoFullscreen) {
            openVideoOnFullScreen();
        }
    }

    private void openVideoOnFullScreen() {
        // The cast assumes the player view sits inside a RelativeLayout; any other parent's params
        // would throw ClassCastException here.
        RelativeLayout.LayoutParams paramsNotFullscreen = (RelativeLayout.LayoutParams) youTubeView.getLayoutParams();
        // The new params are built from the current ones, then margins are zeroed and the view is
        // stretched to both parent dimensions and centered.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(paramsNotFullscreen);
        params.setMargins(0, 0, 0, 0);
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        youTubeView.setLayoutParams(params);
    }

    private void getContentTypeValueFromPreferences() {
        preference = new PreferenceManager(getApplicationContext());

        // If the stored string is not valid JSON, the exception is only printed and jsonObject
        // keeps its previous value, which is null on a fresh activity.
        String contentType = preference.getContentTypeDetails();
        try {
            jsonObject = new JSONObject(contentType);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /* get data from bundle */
    private void getDataFromBundle() {
        // The intent must carry a "videoDetails" bundle; without it getBundleExtra returns null
        // and the first getString call throws NullPointerException.
        Bundle getBundle = this.getIntent().getBundleExtra("videoDetails");

        // Missing keys leave the string fields null and the boolean fields false, which
        // setDataOnLayout treats as rows to hide.
        publication_year = getBundle.getString("publication_year");
        doc_title  = getBundle.getString("doc_title");
        sub_category_name  = getBundle.getString("sub_category_name");
        imageUrl  = getBundle.getString("imageUrl");
        access_type  = getBundle.getString("access_type");
        isSubscribedContent  = getBundle.getBoolean("is_subscribed_content");
        publication_name  = getBundle.getString("publication_name");
        source_type_code  = getBundle.getString("source_type_code");
        publisher_source  = getBundle.getString("publisher_source");
        language  = getBundle.getString("language");
        sjrrank  = getBundle.getString("sjrrank");
        publication_url  = getBundle.getString("publication_url");
        author = getBundle.getString("author");
        isbn = getBundle.getString("isbn");
        // The bundle keys differ from the field names here: "issn_print", "eissn" and later
        // "peer_reviewed" feed print_issn, online_issn and peer_review.
        print_issn = getBundle.getString("issn_print");
        online_issn = getBundle.getString("eissn");
        eigen_factor = getBundle.getString("eigen_factor");
        impact_factor = getBundle.getString("impact_factor");
        peer_review  = getBundle.getString("peer_reviewed");

        YOUTUBE_LINK_URL = getBundle.getString("youtube_link_url");
        isVideoFullscreen = getBundle.getBoolean("full_support");

        Log.d("youtubeLink","Link URL = " + YOUTUBE_LINK_URL);

        /* set data on layout*/
        setDataOnLayout();
    }

    private void setDataOnLayout() {
        // Only the title hides the view itself when invalid. Each detail row below hides two views
        // instead, the separator and its LinearLayout.
        if (!Utils.isStringInvalid(doc_title)) {
            Title.setText(doc_title);
            Title.setMovementMethod(new ScrollingMovementMethod());
        } else {
            Title.setVisibility(View.GONE);
        }

        if (!Utils.isStringInvalid(sub_category_name)) {
            DetailSubject.setText(sub_category_name);
            DetailSubject.setMovementMethod(new ScrollingMovementMethod());
        } else {
            findViewById(R.id.subject_view).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.subject_layout)).setVisibility(View.GONE);
        }

        if (!Utils.isStringInvalid(publisher_source)) {
            DetailSource.setText(publisher_source);
            DetailSource.setMovementMethod(new ScrollingMovementMethod());
        } else {
            findViewById(R.id.source_view).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.source_layout)).setVisibility(View.GONE);
        }

        if (!Utils.isStringInvalid(publication_year)) {
            DetailPublicationYear.setText(publication_year);
        } else {
            findViewById(R.id.publication_view).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.publication_layout)).setVisibility(View.GONE);
        }

        // Only null hides the access row. An empty string still shows a row, with the open icon.
        // The "Premium" match ignores case.
        if (access_type != null) {
            if (access_type.equalsIgnoreCase(getResources().getString(R.string.Premium))){
                DetailAccessType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.premium, 0, 0, 0);
            } else {
                DetailAccessType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.open, 0, 0, 0);
            }
            DetailAccessType.setText(access_type);
        } else {
            findViewById(R.id.accesstype_view).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.accesstype_layout)).setVisibility(View.GONE);
        }

        // This row is shown or hidden only by the boolean flag; no text from the bundle is used.
        if (isSubscribedContent) {
            detailSubscribedContent.setVisibility(View.VISIBLE);
            detailSubscribedContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.subscribed, 0, 0, 0);
            detailSubscribedContent.setText(getString(R.string.Subscribed));
        } else {
            detailSubscribedContent.setVisibility(View.GONE);
        }

        // Both failing branches hide the same pair of views, so a null language and an invalid one
        // look identical on screen.
        if (language != null) {
            if (!Utils.isStringInvalid(language)) {
                DetailLanguage.setText(language);
            } else {
                findViewById(R.id.language_view).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.language_layout)).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.language_view).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.language_layout)).setVisibility(View.GONE);
        }

        if (!Utils.isStringInvalid(print_issn)) {
            DetailPrintISSN.setText(print_issn);
        } else {
            findViewById(R.id.print_view).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.print_layout)).setVisibility(View.GONE);
        }

        if (!Utils.isStringInvalid(online_issn)) {
            DetailOnlineISSN.setText(online_issn);
        } else {
            findViewById(R.id.online_view).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.online_layout)).setVisibility(View.GONE);
        }

        // A rank of exactly "0.0" counts as absent. For example "0.0" hides the row while "0.00"
        // or "0" would still be shown, as long as Utils.isStringInvalid accepts them.
        if (!Utils.isStringInvalid(sjrrank) && !sjrrank.equals("0.0")) {
            DetailSJRRank.setText(sjrrank);
        } else {
            findViewById(R.id.sjr_view).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.sjr_layout)).setVisibility(View.GONE);
        }

        if (!Utils.isStringInvalid(eigen_factor)) {
            DetailEigenFactor.setText(eigen_factor);
        } else {
            findViewById(R.id.eligen_view).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.eligen_layout)).setVisibility(View.GONE);
        }

        if (!Utils.isStringInvalid(impact_factor)) {
            ImpactFactor.setText(impact_factor);
        } else {
            findViewById(R.id.impact_view).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.impact_layout)).setVisibility(View.GONE);
        }

        // A peer-review value of exactly "0" counts as absent and hides the row, the same way
        // "0.0" does for the SJR rank.
        if (!Utils.isStringInvalid(peer_review) && !peer_review.equals("0")) {
            DetailPeerReview.setText(peer_review);
        } else {
            findViewById(R.id.peer_view).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.peer_layout)).setVisibility(View.GONE);
        }

        // The conditions repeat the hide tests of the six rows above. The section header and both
        // its separators go away only when every one of those rows was hidden. If even one row
        // shows, for example an impact factor alone, the header stays.
        if ((Utils.isStringInvalid(sjrrank) || sjrrank.equals("0.0")) && Utils.isStringInvalid(print_issn) &&
                Utils.isStringInvalid(online_issn) && Utils.isStringInvalid(eigen_factor) &&
                Utils.isStringInvalid(impact_factor) && (Utils.isStringInvalid(peer_review) || peer_review.equals("0"))) {
            findViewById(R.id.additional_view).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.textview_additional)).setVisibility(View.GONE);
            findViewById(R.id.additional_view_last).setVisibility(View.GONE);
        }
    }

    private void init() {
        closeButton = (Button) findViewById(R.id.closeButton);
        back = (ImageView) findViewById(R.id.back);
        pageTitle = (TextView) findViewById(R.id.title);
        BookThumbnail = (ImageView) findViewById(R.id.imageViewBookThumbnail);
        Title = (TextView) findViewById(R.id.textViewTitle);
        AuthorName = (TextView) findViewById(R.id.textViewAuthorName);
        DetailSubject = (TextView) findViewById(R.id.textViewDetailSubject);
        DetailPublicationYear = (TextView) findViewById(R.id.textViewDetailPublicationYear);
        DetailSource = (TextView) findViewById(R.id.textViewDetailSource);
        DetailAccessType = (TextView) findViewById(R.id.textViewDetailAccessType);
        detailSubscribedContent = (TextView) findViewById(R.id.textViewDetailSubscribedContent);
        DetailLanguage = (TextView) findViewById(R.id.textViewDetailLanguage);
        DetailPrintISSN = (TextView) findViewById(R.id.textViewDetailPrintISSN);
        DetailOnlineISSN = (TextView) findViewById(R.id.textViewDetailOnlineISSN);
        DetailSJRRank = (TextView) findViewById(R.id.textViewDetailSJRRank);
        DetailEigenFactor = (TextView) findViewById(R.id.textViewDetailEigenFactor);
        ImpactFactor = (TextView) findViewById(R.id.textViewImpactFactor);
        DetailPeerReview = (TextView) findViewById(R.id.textViewDetailPeerReview);
        ButtonLike = (Switch) findViewById(R.id.switchButtonLike);
        readButton = (Button) findViewById(R.id.buttonRead);

        // The detail text views use ScrollingMovementMethod inside this ScrollView, so the touch
        // handlers below decide which of them gets a vertical drag.
        ScrollView outerScrollView = (ScrollView)findViewById(R.id.ScrollView01);

        outerScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                findViewById(R.id.textViewDetailSubject).getParent()
                        .requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        // A touch that reaches the outer ScrollView hands interception back to the source field's
        // parent, so the page scrolls again after the source text has taken the gesture.
        outerScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                findViewById(R.id.textViewDetailSource).getParent()
                        .requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        /*subject text scroll*/
        DetailSubject.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent from taking over the drag, so the subject text scrolls inside
                // its own box. Returning false still lets the TextView handle the event itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        /*source text scroll*/
        DetailSource.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same handling as the subject field: claim the gesture for the source text, then
                // let the TextView process it by returning false.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Tablets get the dialog theme and show the close button, phones the back arrow. The
        // hidden control is INVISIBLE rather than GONE, so it still takes up its space in the
        // header.
        if (isTablet) {
            pageTitle.setText("Video");
            back.setVisibility(View.INVISIBLE);
            closeButton.setVisibility(View.VISIBLE);
        } else {
            pageTitle.setText("Video");
            back.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.INVISIBLE);
        }

        // The close and back buttons both go through onBackPressed, so they finish the activity
        // the same way the system back key does.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
                                        boolean wasRestored) {
        // Cueing only on a fresh start keeps a restored player's position. cueVideo loads the
        // thumbnail and waits for the user to press play.
        if (!wasRestored && YOUTUBE_LINK_URL != null) {
            player.cueVideo(getVideoId());
        }
    }

    /**
     * This takes the link's "v" parameter, or else its last path segment. For example,
     * "watch?v=abc123&t=30s" and "https://youtu.be/abc123" both give "abc123".
     */
    private String getVideoId() {
        Uri link = Uri.parse(YOUTUBE_LINK_URL);
        // Uri.getQueryParameter throws UnsupportedOperationException on an opaque URI, so the link
        // must be hierarchical, such as a web or relative address.
        return link.getQueryParameter("v") != null ? link.getQueryParameter("v") : link.getLastPathSegment();
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult errorReason) {
        // A recoverable error, for example a missing or outdated YouTube service, gets the
        // library's own dialog. The result of that dialog comes back to onActivityResult under
        // RECOVERY_REQUEST.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_REQUEST).show();
        } else {
            // Any other error is shown as a long toast. The R.string.player_error format receives
            // the error reason's string form.
            String error = String.format(getString(R.string.player_error), errorReason.toString());
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The retry runs whatever resultCode the dialog returned, so a cancelled recovery also
        // triggers a new initialization, which can fail again.
        if (requestCode == RECOVERY_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider().initialize("YOUR_YOUTUBE_API_KEY", this);
        }
    }

    /**
     * The player view itself acts as the provider, so the retry reinitializes the same view that
     * onCreate set up.
     */
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return youTubeView;
    }

}
