/*
 * Binds a list of LibraryDescriptionData records to media_item_layout rows and wires three click
 * targets on each row. A row click opens VideoPlayerActivity or BookDetailsActivity with a Bundle
 * of the record's fields. A click on the content-type icon opens the content itself: the video
 * player, a PDF download, or WebViewActivity. Before a PDF or web page is opened,
 * initializeUrlSession and validateRaUrls decide whether the resource needs the organisation
 * proxy. They do this by matching the URL's domain against stored proxy-enabled domains and the
 * device IP against stored organisation IP ranges, and they keep the result in static and instance
 * fields that each click reuses. The favourite icon posts the item's docAttrs to
 * "/saveIndividualItem".
 */
package com.app.knimbusnewapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.app.knimbusnewapp.R;
import com.app.knimbusnewapp.activities.BlankActivity;
import com.app.knimbusnewapp.activities.BookDetailsActivity;
import com.app.knimbusnewapp.activities.LibraryDescriptionActivity;
import com.app.knimbusnewapp.activities.SplashScreen;
import com.app.knimbusnewapp.activities.VideoPlayerActivity;
import com.app.knimbusnewapp.activities.WebViewActivity;
import com.app.knimbusnewapp.controllers.KnimbusAsyncLoader;
import com.app.knimbusnewapp.dataHolder.LibraryDescriptionRecyclerViewHolders;
import com.app.knimbusnewapp.pojo.LibraryDescriptionData;
import com.app.knimbusnewapp.service.PreferenceManager;
import com.app.knimbusnewapp.util.AppConstant;
import com.app.knimbusnewapp.util.DownloadFileAsyncTask;
import com.app.knimbusnewapp.util.PicassoTrustAll;
import com.app.knimbusnewapp.util.Utils;
import com.google.gson.Gson;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryDescriptionRecyclerViewAdapter extends RecyclerView
        .Adapter<LibraryDescriptionRecyclerViewHolders> {

    /**
     * Rows shown by the adapter; the same position also indexes the JSON doc arrays used for
     * docAttrs, so both must be in the same order.
     */
    private List<LibraryDescriptionData> itemList;
    private final Context context;
    /**
     * Doc list used for docAttrs only once contentTypeFlag is set by
     * setDataFromContentTypeFragment.
     */
    private JSONArray jsonArrayDocList;
    private String sectionTag;
    private PreferenceManager preference;
    LibraryRecyclerViewAdapter.OnCheckListener listener;
    private String loginId;
    private String deviceId;
    /**
     * When equal to "subject" (any case), publisher images are tried before subject images as
     * thumbnail fallbacks; it is also passed on to BookDetailsActivity as "searchFrom".
     */
    private String searchedFrom = null;
    private String orgId;
    private JSONObject jsonObject;
    private boolean youtubeEnable = false;
    /**
     * URL of the item last opened through the content icon; it must be set before
     * initializeUrlSession, because validateRaUrls reads it.
     */
    private String web_view_url;
    /**
     * Proxy decision from the last validateRaUrls call; a later call that throws or finds no IP
     * ranges leaves the previous value in place.
     */
    private boolean isProxyEnabledOnResourse = false;
    /**
     * Static, so every instance of this adapter shares it; it is rebuilt on each content click
     * from the stored proxy-enabled resources, normalised by getDomainName.
     */
    public static List<String> proxyEnableUrlList = new ArrayList<String>();
    /**
     * Read from preference org details on each content click and passed to the PDF download task
     * and WebViewActivity.
     */
    public static String orgPublicIPaddress;
    public static String proxyPort;
    /**
     * Numeric form of the device address produced by Utils.ipToLong, compared against the stored
     * from/to IP range bounds.
     */
    public long deviceIP;
    /**
     * Once true, docAttrs comes from jsonArrayDocList instead of
     * LibraryDescriptionActivity.json_arrayDocList; nothing in this class resets it.
     */
    private boolean contentTypeFlag = false;

    public LibraryDescriptionRecyclerViewAdapter(Context context, List<LibraryDescriptionData> itemList,
                                                 String sectionTag, String searchedFrom) {
        // The list is stored as given, so later changes to the caller's list show up here after a
        // notify call.
        this.itemList = itemList;
        this.context = context;
        this.sectionTag = sectionTag;
        this.searchedFrom = searchedFrom;
        // The favourite click casts context to Activity, so the context passed in must be an
        // Activity.
        preference = new PreferenceManager(context);
    }

    /**
     * These ids are only stored here; getRequestParam takes its ids from BlankActivity's static
     * fields instead.
     */
    public void setDataFromSearchFragment(String orgId, String loginId, String deviceId) {
        this.orgId = orgId;
        this.loginId = loginId;
        this.deviceId = deviceId;
    }

    /**
     * Switches the docAttrs source for both the details bundle and the favourite request.
     */
    public void setDataFromContentTypeFragment(JSONArray json_arrayDocList) {
        this.jsonArrayDocList = json_arrayDocList;
        this.contentTypeFlag = true;
    }

    @Override
    public LibraryDescriptionRecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_item_layout, null);
        LibraryDescriptionRecyclerViewHolders rcv = new LibraryDescriptionRecyclerViewHolders(layoutView);
        // The inflated root is made clickable and focusable in touch mode before the holder is
        // returned.
        layoutView.setClickable(true);
        layoutView.setFocusableInTouchMode(true);
        return rcv;
    }

    /**
     * Shared by all rows of this adapter, so a row click within 1000 ms of a click on any other
     * row is also ignored.
     */
    private long mLastClickTime = 0;

    @Override
    public void onBindViewHolder(LibraryDescriptionRecyclerViewHolders holder, final int position) {

        // Each text view is hidden with GONE when Utils.isStringInvalid rejects its value, so the
        // layout closes the gap.
        if (!Utils.isStringInvalid(itemList.get(position).getDoc_title())) {
            holder.textViewTitle.setVisibility(View.VISIBLE);
            holder.textViewTitle.setText(itemList.get(position).getDoc_title());
        } else {
            holder.textViewTitle.setVisibility(View.GONE);
        }

        if (!Utils.isStringInvalid(itemList.get(position).getPublication_year())) {
            holder.textViewYear.setVisibility(View.VISIBLE);
            holder.textViewYear.setText(itemList.get(position).getPublication_year());
        } else {
            holder.textViewYear.setVisibility(View.GONE);
        }

        // Icon choice: "Video" (any case) shows the play overlay and video icon; otherwise a
        // publication URL ending in ".pdf" shows the PDF icon, and anything else shows the HTML
        // icon.
        try {
            if (itemList.get(position).getSource_type_name() != null) {
                if (itemList.get(position).getSource_type_name().equalsIgnoreCase("Video")) {
                    youtubeEnable = true;
                    holder.playImageView.setVisibility(View.VISIBLE);
                    holder.contentTypeImageView.setBackgroundResource(R.drawable.video_normal);
                } else {
                    // String.valueOf turns a null URL into "null", which does not end in ".pdf",
                    // so a null URL gets the HTML icon instead of throwing.
                    if (String.valueOf(itemList.get(position).getPublication_url()).endsWith(".pdf")) {
                        holder.playImageView.setVisibility(View.GONE);
                        holder.contentTypeImageView.setBackgroundResource(R.drawable.icon_pdf);
                    } else {
                        holder.playImageView.setVisibility(View.GONE);
                        holder.contentTypeImageView.setBackgroundResource(R.drawable.icon_html);
                    }

                }
            } else {
                if (String.valueOf(itemList.get(position).getPublication_url()).endsWith(".pdf")) {
                    holder.playImageView.setVisibility(View.GONE);
                    holder.contentTypeImageView.setBackgroundResource(R.drawable.icon_pdf);
                } else {
                    holder.playImageView.setVisibility(View.GONE);
                    holder.contentTypeImageView.setBackgroundResource(R.drawable.icon_html);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!Utils.isStringInvalid(itemList.get(position).getAuthor())) {
            holder.textViewAuthorName.setVisibility(View.VISIBLE);
            holder.textViewAuthorName.setText(itemList.get(position).getAuthor());
        } else {
            holder.textViewAuthorName.setVisibility(View.GONE);
        }

        if (!Utils.isStringInvalid(itemList.get(position).getSub_category_name())) {
            holder.textViewSubcategory.setVisibility(View.VISIBLE);
            holder.textViewSubcategory.setText(itemList.get(position).getSub_category_name());
        } else {
            holder.textViewSubcategory.setVisibility(View.GONE);
        }

        // Invalid image URLs become null so that the fallbacks below can take over.
        String imageUrl = itemList.get(position).getImageUrl();
        imageUrl = Utils.isStringInvalid(imageUrl) ? null : imageUrl;
        // Relative paths are joined to base_url with a slash, so "covers/12.jpg" becomes base_url
        // + "/covers/12.jpg"; absolute http or https URLs are kept as they are.
        if (imageUrl != null && !imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")) {
            imageUrl = context.getResources().getString(R.string.base_url) + "/" + imageUrl;
        }
        // Fallback order depends on searchedFrom. For "subject", the publisher image (from the pub
        // name-to-id map) is tried first and then the subject-code image; otherwise the
        // subject-code image comes first. A later fallback applies only while imageUrl is still
        // null.
        if (searchedFrom != null && searchedFrom.equalsIgnoreCase("subject")) {
            if (imageUrl == null && itemList.get(position).getPublisher_source() != null && Utils.getPubNamePubIdMap().containsKey(itemList.get(position).getPublisher_source())) {
                imageUrl = context.getResources().getString(R.string.base_url) + AppConstant.sourceRectanglePath + Utils.getPubNamePubIdMap().get(itemList.get(position).getPublisher_source()) + "." + AppConstant.imgExtension;
            }
            if (imageUrl == null && itemList.get(position).getSub_category_code() != null) {
                imageUrl = context.getResources().getString(R.string.base_url) + AppConstant.subjectRectanglePath + itemList.get(position).getSub_category_code() + "." + AppConstant.imgExtension;
            }
        } else {
            if (imageUrl == null && itemList.get(position).getSub_category_code() != null) {
                imageUrl = context.getResources().getString(R.string.base_url) + AppConstant.subjectRectanglePath + itemList.get(position).getSub_category_code() + "." + AppConstant.imgExtension;
            }
            if (imageUrl == null && itemList.get(position).getPublisher_source() != null && Utils.getPubNamePubIdMap().containsKey(itemList.get(position).getPublisher_source())) {
                imageUrl = context.getResources().getString(R.string.base_url) + AppConstant.sourceRectanglePath + Utils.getPubNamePubIdMap().get(itemList.get(position).getPublisher_source()) + "." + AppConstant.imgExtension;
            }
        }

        // When imageUrl is still null, Picasso makes no request and the placeholder stays in
        // place.
        PicassoTrustAll.getInstance(context)
                .load(imageUrl)
                .centerInside()
                .fit()
                .placeholder(R.drawable.subject_details_default)
                .into(holder.itemThumbnailImageview);

        // The subscribed badge is shown only for subscribed content.
        if (itemList.get(position).getIsSubscribedContent()) {
            holder.isSubscribedImageView.setVisibility(View.VISIBLE);
            holder.isSubscribedImageView.setBackgroundResource(R.drawable.subscribed);
        } else {
            holder.isSubscribedImageView.setVisibility(View.GONE);
        }

        // "Open" (any case) gets the open badge; any other valid access type gets the premium
        // badge.
        if (!Utils.isStringInvalid(itemList.get(position).getAccess_type())) {
            holder.accessTypeImageView.setVisibility(View.VISIBLE);
            if (itemList.get(position).getAccess_type().equalsIgnoreCase("Open")) {
                holder.accessTypeImageView.setBackgroundResource(R.drawable.open);
            } else {
                holder.accessTypeImageView.setBackgroundResource(R.drawable.premium);
            }
        } else {
            holder.accessTypeImageView.setVisibility(View.GONE);
        }

        // The click handlers read itemList at the position captured when the row was bound.
        holder.contentTypeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (itemList.get(position).getSource_type_name() != null) {

                    // The full record goes to the player in the "videoDetails" bundle; this icon
                    // path sets full_support to true, while the row click sets it to false.
                    if (itemList.get(position).getSource_type_name().equalsIgnoreCase("Video")) {
                        Intent youTubePlayerIntent = new Intent(v.getContext(), VideoPlayerActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("publication_year", itemList.get(position).getPublication_year());
                        bundle.putString("author", itemList.get(position).getAuthor());
                        bundle.putString("doc_title", itemList.get(position).getDoc_title());
                        bundle.putString("sub_category_name", itemList.get(position).getSub_category_name());
                        bundle.putString("imageUrl", itemList.get(position).getImageUrl());
                        bundle.putString("access_type", itemList.get(position).getAccess_type());
                        bundle.putBoolean("is_subscribed_content", itemList.get(position).getIsSubscribedContent());
                        bundle.putString("publication_name", itemList.get(position).getPublication_name());
                        bundle.putString("source_type_code", itemList.get(position).getSource_type_code());
                        bundle.putString("publisher_source", itemList.get(position).getPublisher_source());
                        bundle.putString("isbn", itemList.get(position).getIsbn());
                        bundle.putString("language", itemList.get(position).getLanguage());
                        bundle.putString("sjrrank", itemList.get(position).getSjrrank());
                        bundle.putString("publication_url", itemList.get(position).getPublication_url());
                        bundle.putString("issn_print", itemList.get(position).getPrintIssn());
                        bundle.putString("eissn", itemList.get(position).getOnlineIssn());
                        bundle.putString("eigen_factor", itemList.get(position).getEignFactor());
                        bundle.putString("impact_factor", itemList.get(position).getImpactFactor());
                        bundle.putString("peer_reviewed", itemList.get(position).getPeerReview());
                        bundle.putString("source_type_name", itemList.get(position).getSource_type_name());
                        bundle.putString("youtube_link_url", itemList.get(position).getYoutube_link_url());
                        bundle.putBoolean("full_support", true);
                        youTubePlayerIntent.putExtra("videoDetails", bundle);
                        v.getContext().startActivity(youTubePlayerIntent);

                    } else {

                        // In this branch a null publication URL does nothing; only the branch with
                        // no source type name shows the "Invalid URL" toast.
                        if (itemList.get(position).getPublication_url() != null) {

                            web_view_url = itemList.get(position).getPublication_url();
                            Log.d("Knimbus", "Web URL: " + web_view_url);

                            // This must run before the branch below, because it fills
                            // orgPublicIPaddress, proxyPort and isProxyEnabledOnResourse, which
                            // the download task and the web view receive.
                            initializeUrlSession();

                            // Here the test is contains, not endsWith as in the icon choice. So a
                            // URL such as ".../file.pdf?x=1" shows the HTML icon but is handed to
                            // the download task on click.
                            if (web_view_url.contains(".pdf")) {
                                DownloadFileAsyncTask downloadFileAsyncTask = new DownloadFileAsyncTask(context);
                                // The task receives the URL, the proxy address and port, the proxy
                                // decision and the document title before it is executed.
                                downloadFileAsyncTask.set(web_view_url, orgPublicIPaddress, proxyPort, itemList.get(position).getDoc_title(), isProxyEnabledOnResourse);
                                downloadFileAsyncTask.execute(web_view_url);
                            } else {
                                Intent webViewIntent = new Intent(context,
                                        WebViewActivity.class);
                                webViewIntent.putExtra("web_url", web_view_url);
                                webViewIntent.putExtra("orgPublicIP", orgPublicIPaddress);
                                webViewIntent.putExtra("orgProxyPort", proxyPort);
                                webViewIntent.putExtra("isProxyEnabled", isProxyEnabledOnResourse);
                                // The web view title is the publisher source, not the document
                                // title.
                                webViewIntent.putExtra("title", itemList.get(position).getPublisher_source());
                                context.startActivity(webViewIntent);
                            }

                        }

                    }
                } else {

                    // Items with no source type name are never treated as video; they go straight
                    // to the PDF or web-view handling.
                    if (itemList.get(position).getPublication_url() != null) {

                        web_view_url = itemList.get(position).getPublication_url();

                        initializeUrlSession();

                        if (web_view_url.contains(".pdf")) {
                            DownloadFileAsyncTask downloadFileAsyncTask = new DownloadFileAsyncTask(context);
                            downloadFileAsyncTask.set(web_view_url, orgPublicIPaddress, proxyPort, itemList.get(position).getDoc_title(), isProxyEnabledOnResourse);
                            downloadFileAsyncTask.execute(web_view_url);
                        } else {

                            Intent webViewIntent = new Intent(context,
                                    WebViewActivity.class);
                            webViewIntent.putExtra("web_url", web_view_url);
                            webViewIntent.putExtra("orgPublicIP", orgPublicIPaddress);
                            webViewIntent.putExtra("orgProxyPort", proxyPort);
                            webViewIntent.putExtra("isProxyEnabled", isProxyEnabledOnResourse);
                            webViewIntent.putExtra("title", itemList.get(position).getPublisher_source());
                            context.startActivity(webViewIntent);
                        }

                    } else {
                        // Shown only when both the source type name and the publication URL are
                        // null.
                        Toast.makeText(context, "Invalid URL", Toast.LENGTH_LONG).show();
                    }
                }

            }
        });

        holder.favoriteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SplashScreen obj = new SplashScreen();
                // The connectivity check and the alert both need context to be an Activity; any
                // other context would fail the cast.
                if (obj.haveNetworkConnection((Activity) context)) {
                    // The toast appears as soon as the request starts, before the server answers.
                    Toast.makeText(context.getApplicationContext(),
                            context.getResources().getString(R.string.AddFavoriteItem),
                            Toast.LENGTH_LONG).show();
                    callFavoriteWebService(position);
                } else {
                    obj.setAlertMessage((Activity) context);
                }
            }
        });

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                if (itemList.get(position).getSource_type_name() != null) {

                    // A video row opens the player in its reduced mode (full_support false), with
                    // the same fields the content icon sends.
                    if (itemList.get(position).getSource_type_name().equalsIgnoreCase("Video")) {
                        Intent youTubePlayerIntent = new Intent(view.getContext(), VideoPlayerActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("publication_year", itemList.get(position).getPublication_year());
                        bundle.putString("author", itemList.get(position).getAuthor());
                        bundle.putString("doc_title", itemList.get(position).getDoc_title());
                        bundle.putString("sub_category_name", itemList.get(position).getSub_category_name());
                        bundle.putString("imageUrl", itemList.get(position).getImageUrl());
                        bundle.putString("access_type", itemList.get(position).getAccess_type());
                        bundle.putBoolean("is_subscribed_content", itemList.get(position).getIsSubscribedContent());
                        bundle.putString("publication_name", itemList.get(position).getPublication_name());
                        bundle.putString("source_type_code", itemList.get(position).getSource_type_code());
                        bundle.putString("publisher_source", itemList.get(position).getPublisher_source());
                        bundle.putString("isbn", itemList.get(position).getIsbn());
                        bundle.putString("language", itemList.get(position).getLanguage());
                        bundle.putString("sjrrank", itemList.get(position).getSjrrank());
                        bundle.putString("publication_url", itemList.get(position).getPublication_url());
                        bundle.putString("issn_print", itemList.get(position).getPrintIssn());
                        bundle.putString("eissn", itemList.get(position).getOnlineIssn());
                        bundle.putString("eigen_factor", itemList.get(position).getEignFactor());
                        bundle.putString("impact_factor", itemList.get(position).getImpactFactor());
                        bundle.putString("peer_reviewed", itemList.get(position).getPeerReview());
                        bundle.putString("source_type_name", itemList.get(position).getSource_type_name());
                        bundle.putString("youtube_link_url", itemList.get(position).getYoutube_link_url());
                        bundle.putBoolean("full_support", false);
                        youTubePlayerIntent.putExtra("videoDetails", bundle);
                        view.getContext().startActivity(youTubePlayerIntent);

                    } else {
                        // Non-video rows open book details; this bundle adds sub_category_code and
                        // searchFrom to the fields the player gets.
                        Intent bookDetailsIntent = new Intent(view.getContext(), BookDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("publication_year", itemList.get(position).getPublication_year());
                        bundle.putString("author", itemList.get(position).getAuthor());
                        bundle.putString("doc_title", itemList.get(position).getDoc_title());
                        bundle.putString("sub_category_name", itemList.get(position).getSub_category_name());
                        bundle.putString("imageUrl", itemList.get(position).getImageUrl());
                        bundle.putString("access_type", itemList.get(position).getAccess_type());
                        bundle.putBoolean("is_subscribed_content", itemList.get(position).getIsSubscribedContent());
                        bundle.putString("publication_name", itemList.get(position).getPublication_name());
                        bundle.putString("source_type_code", itemList.get(position).getSource_type_code());
                        bundle.putString("publisher_source", itemList.get(position).getPublisher_source());
                        bundle.putString("isbn", itemList.get(position).getIsbn());
                        bundle.putString("language", itemList.get(position).getLanguage());
                        bundle.putString("sjrrank", itemList.get(position).getSjrrank());
                        bundle.putString("publication_url", itemList.get(position).getPublication_url());
                        bundle.putString("issn_print", itemList.get(position).getPrintIssn());
                        bundle.putString("eissn", itemList.get(position).getOnlineIssn());
                        bundle.putString("eigen_factor", itemList.get(position).getEignFactor());
                        bundle.putString("impact_factor", itemList.get(position).getImpactFactor());
                        bundle.putString("peer_reviewed", itemList.get(position).getPeerReview());
                        bundle.putString("source_type_name", itemList.get(position).getSource_type_name());
                        bundle.putString("youtube_link_url", itemList.get(position).getYoutube_link_url());
                        bundle.putString("sub_category_code", itemList.get(position).getSub_category_code());
                        bundle.putString("searchFrom", searchedFrom);
                        // docAttrs is read by the same position from the activity's static doc
                        // list unless contentTypeFlag is set. If the lookup throws (index out of
                        // range or no "docAttrs" key), the stack trace is printed and the bundle
                        // goes out without docAttrs.
                        if (LibraryDescriptionActivity.json_arrayDocList != null && !contentTypeFlag) {
                            try {
                                bundle.putString("docAttrs", ((JSONObject) LibraryDescriptionActivity.json_arrayDocList.get(position)).get("docAttrs").toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (contentTypeFlag) {
                            try {
                                bundle.putString("docAttrs", ((JSONObject) jsonArrayDocList.get(position)).get("docAttrs").toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        bookDetailsIntent.putExtra("BooksDetails", bundle);
                        view.getContext().startActivity(bookDetailsIntent);
                    }
                } else {
                    // With no source type name, the row click always opens book details with the
                    // same bundle as the non-video branch.
                    Intent bookDetailsIntent = new Intent(view.getContext(), BookDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("publication_year", itemList.get(position).getPublication_year());
                    bundle.putString("author", itemList.get(position).getAuthor());
                    bundle.putString("doc_title", itemList.get(position).getDoc_title());
                    bundle.putString("sub_category_name", itemList.get(position).getSub_category_name());
                    bundle.putString("imageUrl", itemList.get(position).getImageUrl());
                    bundle.putString("access_type", itemList.get(position).getAccess_type());
                    bundle.putBoolean("is_subscribed_content", itemList.get(position).getIsSubscribedContent());
                    bundle.putString("publication_name", itemList.get(position).getPublication_name());
                    bundle.putString("source_type_code", itemList.get(position).getSource_type_code());
                    bundle.putString("publisher_source", itemList.get(position).getPublisher_source());
                    bundle.putString("isbn", itemList.get(position).getIsbn());
                    bundle.putString("language", itemList.get(position).getLanguage());
                    bundle.putString("sjrrank", itemList.get(position).getSjrrank());
                    bundle.putString("publication_url", itemList.get(position).getPublication_url());
                    bundle.putString("issn_print", itemList.get(position).getPrintIssn());
                    bundle.putString("eissn", itemList.get(position).getOnlineIssn());
                    bundle.putString("eigen_factor", itemList.get(position).getEignFactor());
                    bundle.putString("impact_factor", itemList.get(position).getImpactFactor());
                    bundle.putString("peer_reviewed", itemList.get(position).getPeerReview());
                    bundle.putString("source_type_name", itemList.get(position).getSource_type_name());
                    bundle.putString("youtube_link_url", itemList.get(position).getYoutube_link_url());
                    bundle.putString("sub_category_code", itemList.get(position).getSub_category_code());
                    bundle.putString("searchFrom", searchedFrom);
                    if (LibraryDescriptionActivity.json_arrayDocList != null && !contentTypeFlag) {
                        try {
                            bundle.putString("docAttrs", ((JSONObject) LibraryDescriptionActivity.json_arrayDocList.get(position)).get("docAttrs").toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (contentTypeFlag) {
                        try {
                            bundle.putString("docAttrs", ((JSONObject) jsonArrayDocList.get(position)).get("docAttrs").toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    bookDetailsIntent.putExtra("BooksDetails", bundle);
                    view.getContext().startActivity(bookDetailsIntent);
                }
            }
        });

    }

    /**
     * Fire-and-forget save of one item; a successful result is ignored, and only two error codes
     * produce a message.
     */
    private void callFavoriteWebService(int position) {

        KnimbusAsyncLoader mTask = new KnimbusAsyncLoader(context, new KnimbusAsyncLoader.KnimbusAsyncListener() {

            @Override
            public void onPostExecute(JSONObject results) throws Exception {

            }

            @Override
            public void onErrorExecute(JSONObject errorRes) throws Exception {
                // The code stays 0 when errorRes is null, because instanceof is false for null, so
                // no toast is shown.
                int code = 0;
                if (errorRes instanceof JSONObject) {
                    if (errorRes != null) {
                        code = errorRes.getInt("responseCode");
                    } else {
                        code = 0;
                    }
                }
                // Only the 500 and 110 constants produce a toast; any other code is silently
                // dropped.
                if (code == AppConstant.KEY_CODE_500) {
                    Toast.makeText(context.getApplicationContext(),
                            AppConstant.CODE_500_SERVER_ERROR, Toast.LENGTH_LONG).show();
                } else if (code == AppConstant.KEY_CODE_110) {
                    Toast.makeText(context.getApplicationContext(),
                            AppConstant.CODE_110_SAME_RECORD_FOUND, Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onOtherWebserviceExecute(Boolean isAPIResult, JSONObject results) throws Exception {

            }
        }, false);

        // The endpoint path and the JSON body from getRequestParam are passed to
        // KnimbusAsyncLoader, which performs the request.
        mTask.execute("/saveIndividualItem", getRequestParam(position));
    }

    /**
     * Builds the JSON body from a map; Gson serialises it as one JSON object with orgId, deviceId,
     * loginId and, when available, docAttrs.
     */
    private String getRequestParam(int position) {
        final HashMap<String, Object> postParameters = new HashMap<String, Object>();

        // These ids come from BlankActivity's static fields, so they must be set there before a
        // favourite click.
        postParameters.put("orgId", BlankActivity.orgId);
        postParameters.put("deviceId", BlankActivity.deviceId);
        postParameters.put("loginId", BlankActivity.loginId);
        // docAttrs follows the same source rule as the details bundle, but it is first passed
        // through Utils.parseDocAttrs. On any exception the key is left out and the request is
        // still sent.
        if (LibraryDescriptionActivity.json_arrayDocList != null && !contentTypeFlag) {
            try {
                postParameters.put("docAttrs", Utils.parseDocAttrs((JSONObject) ((JSONObject) LibraryDescriptionActivity.json_arrayDocList.get(position)).get("docAttrs")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (contentTypeFlag) {
            try {
                postParameters.put("docAttrs", Utils.parseDocAttrs((JSONObject) ((JSONObject) jsonArrayDocList.get(position)).get("docAttrs")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final Gson gson = new Gson();
        final String json = gson.toJson(postParameters);
        return json;
    }

    /**
     * Defers to the base adapter, which returns RecyclerView.NO_ID, so rows have no stable ids.
     */
    @Override
    public long getItemId(int position) {

        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        // itemList must not be null, or RecyclerView's first count query throws.
        return this.itemList.size();
    }


    /**
     * Refreshes the shared proxy state from preferences and then decides proxy use for
     * web_view_url.
     */
    private void initializeUrlSession() {
        // A new list is assigned before parsing, so if the stored JSON fails to parse, no domain
        // matches and validateRaUrls turns the proxy off.
        proxyEnableUrlList = new ArrayList<String>();
        String proxyEnableData = preference.getProxyEnableResourses();
        try {
            JSONObject jObject = new JSONObject(proxyEnableData);
            Iterator<?> keys = jObject.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                proxyEnableUrlList.add(LibraryDescriptionRecyclerViewAdapter.getDomainName(key));
            }

            // The org details are read only when the resource JSON parses; on a parse failure,
            // orgPublicIPaddress and proxyPort keep their earlier values.
            HashMap<String, String> orgnizationIpDetails = preference
                    .getOrgDetails();
            orgPublicIPaddress = orgnizationIpDetails
                    .get("publicIpAddress");
            proxyPort = orgnizationIpDetails
                    .get("proxyPort");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        validateRaUrls(web_view_url);
    }

    /**
     * Sets isProxyEnabledOnResourse. The proxy is used only when the URL's domain, or one of its
     * parent domains, is proxy-enabled and the device IP lies outside every stored organisation
     * range.
     */
    private void validateRaUrls(String proxyEnableraUrl) {
        boolean isProxyUrlExists = false;
        try {
            // A null domain (from an unparsable URL) throws on split below; the catch leaves
            // isProxyUrlExists false, so the proxy is turned off.
            String mainBaseURL = LibraryDescriptionRecyclerViewAdapter.getDomainName(proxyEnableraUrl);

            // For "a.b.example.com" this gives ["a","b","example","com"], and the list starts with
            // the full host.
            String[] arrDomainName = mainBaseURL.split("\\.");
            int length = arrDomainName.length;
            List<String> allSubDomains = new ArrayList<String>();
            allSubDomains.add(mainBaseURL);

            String baseDomain = arrDomainName[length - 1];
            // Builds ever longer suffixes from the right: "example.com", then "b.example.com",
            // then "a.b.example.com", which equals the host and is skipped. The bare top-level
            // label "com" is never added.
            for (int i = length - 1; i > 0; i--) {
                baseDomain = arrDomainName[i - 1] + "." + baseDomain;
                if (!baseDomain.equalsIgnoreCase(mainBaseURL)) {
                    allSubDomains.add(baseDomain);
                }
            }
            // What is left after retainAll is the set of candidates that are also proxy-enabled
            // domains; any match means the resource is proxy-governed.
            allSubDomains.retainAll(proxyEnableUrlList);
            if (allSubDomains.isEmpty()) {
                isProxyUrlExists = false;
            } else {
                isProxyUrlExists = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isProxyUrlExists) {
            HashMap<String, String> orgnizationIpDetails = preference.getOrgDetails();
            String org_ip_address_data = orgnizationIpDetails.get("orgIpAddressData");
            try {
                JSONArray jsonArray = new JSONArray(org_ip_address_data);

                // The device address comes from mobileNetworkDetect and is turned into a long for
                // comparison with the stored range bounds, which are parsed as longs.
                InetAddress deviceAddress = InetAddress.getByName(mobileNetworkDetect());
                deviceIP = Long.parseLong(Utils.ipToLong(deviceAddress));
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        long toIP = Long.parseLong(jsonObj.getString(AppConstant.KEY_TO_IP));
                        long fromIP = Long.parseLong(jsonObj.getString(AppConstant.KEY_FROM_IP));
                        // A device inside any [fromIP, toIP] range (both ends inclusive) is on the
                        // organisation network, so the proxy is off and the loop stops. A device
                        // outside every range ends with the proxy on. An empty array leaves the
                        // field unchanged.
                        if (fromIP <= deviceIP && toIP >= deviceIP) {
                            isProxyEnabledOnResourse = false;
                            break;
                        } else {
                            isProxyEnabledOnResourse = true;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            isProxyEnabledOnResourse = false;
        }

    }

    /**
     * Scans all networks for connected WIFI or MOBILE types. When both are connected, the mobile
     * address overwrites the Wi-Fi one. With neither connected, it returns null.
     */
    private String mobileNetworkDetect() {

        boolean WIFI = false;
        boolean MOBILE = false;
        String IPaddress = null;
        ConnectivityManager CM = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = CM.getAllNetworkInfo();
        for (NetworkInfo netInfo : networkInfo) {
            if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                if (netInfo.isConnected())
                    WIFI = true;
            if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                if (netInfo.isConnected())
                    MOBILE = true;

        }

        if (WIFI == true)
            IPaddress = GetDeviceipWiFiData();

        if (MOBILE == true)
            IPaddress = GetDeviceipMobileData();

        return IPaddress;

    }


    /**
     * Returns the first non-loopback address of the first interface that has one, in enumeration
     * order. That may be an IPv6 address, and it may be from any interface. It returns null on an
     * exception or when no such address exists.
     */
    public String GetDeviceipMobileData() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkinterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkinterface
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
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

    /**
     * Formats the Wi-Fi connection's integer IPv4 address as a dotted string.
     */
    public String GetDeviceipWiFiData() {
        WifiManager wm = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        String ip = Formatter.formatIpAddress(wm.getConnectionInfo()
                .getIpAddress());
        return ip;
    }

    public static String getDomainName(String url) {

        try {
            // A scheme is added when missing, because java.net.URI would otherwise read a bare
            // "example.org/page" as a path with no host.
            String modifiedUrl = (url.startsWith("http://") ||
                    url.startsWith("https://")) ? url :
                    "http://" + url;
            URI uri = new URI(modifiedUrl);
            String domain = uri.getHost();
            if (domain.startsWith("www.")) {
                domain = domain.substring(4);
            }
            return domain;
        } catch (Exception ex) {
            return null;
        }
    }
}
