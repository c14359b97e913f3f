/*
 * Shows the locally stored favourite resources in a RecyclerView and routes taps on each row.
 * Binding fills the title, year, author, subcategory, thumbnail, access badge and content-type
 * icon from the item list. A tap on the content icon opens a video player, downloads a PDF or
 * opens a web view. A tap on the cross hands the item to the MyLibraryAdapterCallbacks for
 * removal, and a tap on the row opens the video player or a details screen. Before a PDF download
 * or web view, initializeUrlSession uses stored preferences and the device's current IP to decide
 * whether the organisation proxy applies, writing fields that the launch code reads right after.
 */
package com.app.knimbusnewapp.adapter;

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
import com.app.knimbusnewapp.activities.BookDetailsActivity;
import com.app.knimbusnewapp.activities.VideoPlayerActivity;
import com.app.knimbusnewapp.activities.WebViewActivity;
import com.app.knimbusnewapp.dataHolder.LibraryDescriptionRecyclerViewHolders;
import com.app.knimbusnewapp.interfaces.MyLibraryAdapterCallbacks;
import com.app.knimbusnewapp.pojo.LibraryDescriptionData;
import com.app.knimbusnewapp.service.PreferenceManager;
import com.app.knimbusnewapp.util.AppConstant;
import com.app.knimbusnewapp.util.DownloadFileAsyncTask;
import com.app.knimbusnewapp.util.PicassoTrustAll;
import com.app.knimbusnewapp.util.Utils;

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

/**
 * To populate favorite list which store locally
 */
public class MyLibraryListRecyclerAdapter extends RecyclerView.Adapter<LibraryDescriptionRecyclerViewHolders> {

    /**
     * Receives remove requests from the cross button; the adapter never edits itemList itself, so
     * the owner of this callback has to change the list and notify the adapter.
     */
    MyLibraryAdapterCallbacks view;
    LibraryRecyclerViewAdapter.OnCheckListener listener;
    /**
     * Set to true when a video item has been bound
     **/
    private boolean youtubeEnable = false;
    /**
     * Status if proxy will be used on resource
     **/
    private boolean isProxyEnabledOnResourse = false;
    /**
     * holds the web url
     **/
    private String publication_url = null;
    /**
     * Helper class to store data in preference and get
     **/
    private PreferenceManager preference;
    /**
     * Variable of type list which will store the result/books list
     **/
    private List<LibraryDescriptionData> itemList;
    /**
     * Variable of type long which will store the current IP address of mobile network device
     **/
    public long deviceIP;
    /**
     * Variable of type string which will store the public IP address of company
     **/
    public static String orgPublicIPaddress;
    /**
     * Variable of type string which will store the proxy port of company
     **/
    public static String proxyPort;
    /**
     * Variable of type string which will store company Id
     **/
    private String orgId;
    /**
     * Variable of type string which will store user Id
     **/
    private String loginId;
    /**
     * Variable of type string which will store unique device Id
     **/
    private String deviceId;
    /**
     * Time, from SystemClock.elapsedRealtime, of the last accepted row tap, used for a one-second
     * debounce. There is one value for the whole adapter, so a tap on one row also blocks a tap on
     * any other row within that second.
     */
    private long mLastClickTime = 0;


    /**
     * Context passed in by the caller
     **/
    private final Context context;

    /**
     * The list is kept by reference, not copied, so changes the caller makes appear on the next
     * bind once the adapter is notified. The PreferenceManager built here is where
     * initializeUrlSession reads the proxy resources and the organisation IP data.
     */
    public MyLibraryListRecyclerAdapter(Context context, List<LibraryDescriptionData> itemList, MyLibraryAdapterCallbacks view) {
        this.itemList = itemList;
        this.context = context;
        this.view = view;
        preference = new PreferenceManager(context);
    }

    /**
     * Callback interface that reports a checked state change
     **/
    public interface OnCheckListener {
        void onChecked(boolean checked);

    }

    /**
     * In order to get data from Search fragment
     *
     * @param orgId    company id
     * @param loginId  user id
     * @param deviceId unique device id
     */
    public void setDataFromSearchFragment(String orgId, String loginId, String deviceId) {
        this.orgId = orgId;
        this.loginId = loginId;
        this.deviceId = deviceId;
    }

    /**
     * It will set the layout for books items
     **/
    @Override
    public LibraryDescriptionRecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout_ attributes on the root element of
        // my_library_item_layout are not turned into LayoutParams at this point.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_library_item_layout, null);
        LibraryDescriptionRecyclerViewHolders rcv = new LibraryDescriptionRecyclerViewHolders(layoutView);
        return rcv;
    }

    /**
     * It will set data which is in itemList on to the elements of layouts of book list item.
     **/
    @Override
    public void onBindViewHolder(LibraryDescriptionRecyclerViewHolders holder, final int position) {

        // Utils.isStringInvalid decides whether the title is shown with its value or removed from
        // the layout with GONE; the author and subcategory below follow the same pattern.
        if (!Utils.isStringInvalid(itemList.get(position).getDoc_title())) {
            holder.textViewTitle.setVisibility(View.VISIBLE);
            holder.textViewTitle.setText(itemList.get(position).getDoc_title());
        } else
            holder.textViewTitle.setVisibility(View.GONE);


        if (!Utils.isStringInvalid(itemList.get(position).getPublication_year()))
            holder.textViewYear.setText(itemList.get(position).getPublication_year());
        else
            holder.textViewYear.setVisibility(View.GONE);


        // pick the resource type icon
        try {
            // Icon selection runs only when a source type name is present; otherwise the play and
            // content-type icons keep what the holder last showed.
            if (!Utils.isStringInvalid(itemList.get(position).getSource_type_name())) {
                if (itemList.get(position).getSource_type_name().equalsIgnoreCase("Video")) {
                    // Set for any video row and not reset when other rows are bound.
                    youtubeEnable = true;
                    // ico of resource type

                        /* Showing video icon image if video is available */
                    holder.playImageView.setVisibility(View.VISIBLE);
                    holder.contentTypeImageView.setBackgroundResource(R.drawable.video_normal);

                } else if (String.valueOf(itemList.get(position).getPublication_url()).endsWith(".pdf")) {
                    // Reached when the type is not Video and the URL ends with .pdf.
                    // String.valueOf turns a null URL into the text null, so a missing URL falls
                    // through to the HTML icon instead of throwing.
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
        } else
            holder.textViewAuthorName.setVisibility(View.GONE);

        if (!Utils.isStringInvalid(itemList.get(position).getSub_category_name())) {
            holder.textViewSubcategory.setVisibility(View.VISIBLE);
            holder.textViewSubcategory.setText(itemList.get(position).getSub_category_name());
        } else
            holder.textViewSubcategory.setVisibility(View.GONE);

        String imageUrl = itemList.get(position).getImageUrl();

        // When the item has no usable image URL but has a subcategory code, a URL is built from
        // base_url, subjectRectanglePath, the code, a dot and imgExtension. A null code skips
        // this, and Picasso then gets the original value and shows the placeholder.
        if (Utils.isStringInvalid(imageUrl) && itemList.get(position).getSub_category_code() != null) {
            imageUrl = context.getResources().getString(R.string.base_url) +
                    AppConstant.subjectRectanglePath + itemList.get(position).getSub_category_code() + "." + AppConstant.imgExtension;
        }

        // The placeholder stays until the image loads; fit waits until the thumbnail view has been
        // measured and centerInside scales the image to that size without cropping.
        PicassoTrustAll.getInstance(context).load(imageUrl)
                .placeholder(R.drawable.subject_details_default).fit().centerInside().into(holder.itemThumbnailImageview);

        if (itemList.get(position).getAccess_type() != null) {
            // The comparison with Open is case sensitive. Any other non-null value, including
            // lower-case open, shows the subscribed badge, and a null access type leaves the badge
            // as it was.
            if (itemList.get(position).getAccess_type().equals("Open")) {
                holder.accessTypeImageView.setBackgroundResource(R.drawable.open);
            } else {
                holder.accessTypeImageView.setBackgroundResource(R.drawable.subscribed);

            }
        }
        // The click listeners capture the position at bind time and read itemList only when
        // clicked, so they depend on the list not having shifted since this row was bound.
        holder.contentTypeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing URL is rejected only for non-video items, because videos are launched
                // from the bundle and need no publication URL here. With both a null type and a
                // null URL, equalsIgnoreCase on the literal returns false, so the toast is shown
                // and nothing is launched.
                if (itemList.get(position).getPublication_url() == null && !"Video".equalsIgnoreCase(itemList.get(position).getSource_type_name())) {
                    Toast.makeText(context, "Invalid URL", Toast.LENGTH_LONG).show();
                    return;
                }
                if (itemList.get(position).getSource_type_name() != null) {
                    if (itemList.get(position).getSource_type_name().equalsIgnoreCase("Video")) {
                        // Uses the same bundle keys as the row tap, except that full_support is
                        // true here and false there; access_type is always put as null.
                        Intent youTubePlayerIntent = new Intent(v.getContext(), VideoPlayerActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("publication_year", itemList.get(position).getPublication_year());
                        bundle.putString("author", itemList.get(position).getAuthor());
                        bundle.putString("doc_title", itemList.get(position).getDoc_title());
                        bundle.putString("sub_category_name", itemList.get(position).getSub_category_name());
                        bundle.putString("imageUrl", itemList.get(position).getImageUrl());
                        bundle.putString("access_type", null);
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
                    } else if (itemList.get(position).getPublication_url().endsWith(".pdf")) {
                        // publication_url is a field because initializeUrlSession reads it instead
                        // of taking a parameter, so it has to be assigned before that call.
                        publication_url = itemList.get(position).getPublication_url();
                        Log.d("Knimbus", "Web URL: " + publication_url);
                        // Check here if proxy is needed for this URL
                        initializeUrlSession();
                        if (publication_url.contains(".pdf")) {
                            // if it have .pdf  extension then it will download pdf resource and save in device memory).
                            DownloadFileAsyncTask downloadFileAsyncTask = new DownloadFileAsyncTask(context);
                            // set data for sending IP and displaying in notification bar
                            downloadFileAsyncTask.set(publication_url, orgPublicIPaddress, proxyPort, itemList.get(position).getDoc_title(), isProxyEnabledOnResourse);
                            // The proxy address, port and proxy flag passed through set are the
                            // values initializeUrlSession has just written, and the document title
                            // is passed along with them; the URL is also the argument of execute.
                            downloadFileAsyncTask.execute(publication_url);
                        }
                    } else {
                        /* Calling this method if PUBLICATION_URL will NOT contain .pdf extension */
                        publication_url = itemList.get(position).getPublication_url();
                        // Check here if proxy is needed for this URL
                        initializeUrlSession();
                        // if publication_url does not contain extension .pdf it generally open it on Webview
                        Intent webViewIntent = new Intent(context, WebViewActivity.class);
                        // The web view gets the raw URL together with the proxy address, port and
                        // flag computed just above; its title is the publisher source, not the
                        // document title.
                        webViewIntent.putExtra("web_url", publication_url);
                        webViewIntent.putExtra("orgPublicIP", orgPublicIPaddress);
                        webViewIntent.putExtra("orgProxyPort", proxyPort);
                        webViewIntent.putExtra("isProxyEnabled", isProxyEnabledOnResourse);
                        webViewIntent.putExtra("title", itemList.get(position).getPublisher_source());
                        context.startActivity(webViewIntent);
                    }
                } else {
                    // if Source_type_name does not available.
                    publication_url = itemList.get(position).getPublication_url();
                    // Check here if proxy is needed for this URL
                    initializeUrlSession();
                    // open it on Webview
                    Intent webViewIntent = new Intent(context, WebViewActivity.class);
                    // Items with no source type always take the web view path, even when their URL
                    // ends with .pdf.
                    webViewIntent.putExtra("web_url", publication_url);
                    webViewIntent.putExtra("orgPublicIP", orgPublicIPaddress);
                    webViewIntent.putExtra("orgProxyPort", proxyPort);
                    webViewIntent.putExtra("isProxyEnabled", isProxyEnabledOnResourse);
                    webViewIntent.putExtra("title", itemList.get(position).getPublisher_source());
                    context.startActivity(webViewIntent);
                }
            }
        });

        holder.crossBtnImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cross button only reports the item's unique id and URL; whatever removal
                // happens is done by the callback's owner.
                LibraryDescriptionData pList = itemList.get(position);
                String itemId = pList.getUnique_id();
                String itemUrl = pList.getPublication_url();
                MyLibraryListRecyclerAdapter.this.view.clickOnRemoveFavourite(itemId, itemUrl);
            }
        });

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // to prevent accidental twice click
                if (SystemClock.elapsedRealtime() - mLastClickTime >= 1000) {
                    // A tap is accepted only if at least 1000 ms have passed since the last
                    // accepted one. For example, after an accepted tap at 5000 ms, a tap at 5600
                    // ms is ignored, and the next tap is accepted only at 6000 ms or later.
                    mLastClickTime = SystemClock.elapsedRealtime();


                    // Video rows open the player with full_support false. Every other row,
                    // including one without a source type, opens BookDetailsActivity with the same
                    // keys plus sub_category_code.
                    if (itemList.get(position).getSource_type_name() != null) {

                        if (itemList.get(position).getSource_type_name().equalsIgnoreCase("Video")) {
                            Intent youTubePlayerIntent = new Intent(view.getContext(), VideoPlayerActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("publication_year", itemList.get(position).getPublication_year());
                            bundle.putString("author", itemList.get(position).getAuthor());
                            bundle.putString("doc_title", itemList.get(position).getDoc_title());
                            bundle.putString("sub_category_name", itemList.get(position).getSub_category_name());
                            bundle.putString("imageUrl", itemList.get(position).getImageUrl());
                            bundle.putString("access_type", null);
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

                            Intent bookDetailsIntent = new Intent(view.getContext(), BookDetailsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("publication_year", itemList.get(position).getPublication_year());
                            bundle.putString("author", itemList.get(position).getAuthor());
                            bundle.putString("doc_title", itemList.get(position).getDoc_title());
                            bundle.putString("sub_category_name", itemList.get(position).getSub_category_name());
                            bundle.putString("imageUrl", itemList.get(position).getImageUrl());
                            bundle.putString("access_type", null);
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

                            bookDetailsIntent.putExtra("BooksDetails", bundle);
                            view.getContext().startActivity(bookDetailsIntent);
                        }
                    } else {
                        Intent bookDetailsIntent = new Intent(view.getContext(), BookDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("publication_year", itemList.get(position).getPublication_year());
                        bundle.putString("author", itemList.get(position).getAuthor());
                        bundle.putString("doc_title", itemList.get(position).getDoc_title());
                        bundle.putString("sub_category_name", itemList.get(position).getSub_category_name());
                        bundle.putString("imageUrl", itemList.get(position).getImageUrl());
                        bundle.putString("access_type", null);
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

                        bookDetailsIntent.putExtra("BooksDetails", bundle);
                        view.getContext().startActivity(bookDetailsIntent);
                    }
                }
            }
        });


    }

    @Override
    public long getItemId(int position) {
        // Delegates to RecyclerView.Adapter, which returns NO_ID, so the rows have no stable ids.
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        // Reads the shared list on each call, so an emptied or shortened list is picked up once
        // the caller notifies the adapter.
        return itemList.size();
    }

    /**
     * Decides whether the proxy is to be used for publication_url:
     * if its domain is in the proxy enabled resources and the device IP lies in none of
     * the organisation IP ranges, the proxy is enabled, otherwise it is disabled.
     */
    private void initializeUrlSession() {
        // true if the domain of publication_url is one of the proxy enabled resources
        boolean isProxyUrlExist = false;
        // Holds the domain of each proxy-enabled resource, which publication_url's own domain is
        // compared against.
        List<String> proxyEnableUrlList = new ArrayList<>();
        String proxyEnableResourcesObject = preference.getProxyEnableResourses();
        HashMap<String, String> orgnizationIpDetails = preference.getOrgDetails();

        try {
            JSONObject jObject = new JSONObject(proxyEnableResourcesObject); // json
            Iterator<?> keys = jObject.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                proxyEnableUrlList.add(getDomainName(key));
            }

        } catch (JSONException e) {
            // Malformed JSON is only logged, and the list then holds whatever domains were added
            // before the error; an empty list matches nothing, so the flag ends up false.
            e.printStackTrace();
        }

        try {
            if (proxyEnableUrlList.contains(getDomainName(publication_url)))
                isProxyUrlExist = true;
            else
                isProxyUrlExist = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isProxyUrlExist) {
            // orgIpAddressData is parsed as a JSON array of ranges whose from and to values are
            // numeric strings, compared against the device IP once Utils.ipToLong has converted
            // it.
            String org_ip_address_data = orgnizationIpDetails.get("orgIpAddressData");
            try {
                JSONArray jsonArray = new JSONArray(org_ip_address_data);
                // The static address and port are set before the device IP lookup, so they are
                // updated even if that lookup or a later range parse throws; every instance shares
                // them.
                orgPublicIPaddress = orgnizationIpDetails.get("publicIpAddress");
                proxyPort = orgnizationIpDetails.get("proxyPort");
                // Here we need to check network type(i.e WIFI or MOBILE DATA)
                deviceIP = Long.parseLong(Utils.ipToLong(InetAddress.getByName(mobileNetworkDetect())));
                if (jsonArray != null) {
                    // Range bounds are inclusive, and the loop stops at the first range containing
                    // the device IP. With ranges 10 to 20 and 30 to 40 and a device value of 35,
                    // the first range sets the flag true and the second resets it to false. An
                    // empty array, or an exception before the loop ends, leaves the flag as the
                    // previous call left it.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        long toIP = Long.parseLong(jsonObj.getString(AppConstant.KEY_TO_IP));
                        long fromIP = Long.parseLong(jsonObj.getString(AppConstant.KEY_FROM_IP));
                        if ((fromIP <= deviceIP) && (toIP >= deviceIP)) {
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
            // A resource whose domain is not in the proxy list always gets the flag false,
            // whatever the device IP.
            isProxyEnabledOnResourse = false;
        }
    }

    /**
     * Method to check either it is WiFi or Mobile data device
     * @return string value (IP - address of network)
     */
    private String mobileNetworkDetect() {
        // Wi-Fi is checked first and mobile data second, so when both are connected the mobile
        // address wins; when neither is connected the result is null.
        boolean WIFI = false;
        String IPaddress = null;
        boolean MOBILE = false;
        ConnectivityManager CM = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = CM.getAllNetworkInfo();
        for (NetworkInfo netInfo : networkInfo) {
            // Type names are compared case-insensitively with WIFI and MOBILE, and only networks
            // reporting isConnected count.
            if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                if (netInfo.isConnected())
                    WIFI = true;
            if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                if (netInfo.isConnected())
                    MOBILE = true;
        }

        if (WIFI) {
            IPaddress = this.GetDeviceipWiFiData();

        }
        if (MOBILE) {           //means MOBILE DATA

            IPaddress = this.GetDeviceipMobileData();

        }

        return IPaddress;
    }

    /**
     * method to get Ip address for Mobile Data device
     *
     * @return string (IP address)
     */
    public String GetDeviceipMobileData() {
        try {
            // Walks the interfaces in enumeration order and returns the first non-loopback address
            // found, whatever its address family and whichever interface holds it.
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
            // Any failure while enumerating is logged, and the method falls through to return
            // null.
            Log.e("Current IP", ex.toString());
        }

        return null;
    }

    /**
     * Method to get IP address of wifi network if Connected
     *
     * @return IP address of network device
     */
    public String GetDeviceipWiFiData() {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // WifiInfo reports the address as an int, which Formatter.formatIpAddress turns into a
        // dotted IPv4 string.
        String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        return ip;
    }

    public static String getDomainName(String url) {
        String domain;
        try {
            URI uri;
            if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                url = "http://" + url;

            }
            uri = new URI(url);
            domain = uri.getHost();
            if (domain.startsWith("www.")) {
                domain = domain.substring(4);
            }
        } catch (Exception e) {
            domain = null;
        }
        return domain;
    }

}
