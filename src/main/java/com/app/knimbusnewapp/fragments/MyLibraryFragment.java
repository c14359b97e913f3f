/*
 * Shows the user's library in two tabs: saved favourites fetched page by page from the server, and
 * the names of downloaded files read from a folder under the public Downloads directory. For
 * favourites, getFavoritesData resets the shared state, getDataFromWebService posts an offset and
 * limit to /getDocsFromLc, and the callback parses the doclist into LibraryDescriptionData objects
 * appended to libraryListMain. The scroll listener calls loadMore when the last row is visible,
 * and loadMore asks for the next offset. The fields count, flag, isLoading and totalListOfElement
 * carry the paging state between these calls. Removing a favourite posts to /deleteDataFromLc and
 * then reloads the list from the start, and the session error codes send the user back to Login.
 */
package com.app.knimbusnewapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.knimbusnewapp.R;
import com.app.knimbusnewapp.activities.BlankActivity;
import com.app.knimbusnewapp.activities.Login;
import com.app.knimbusnewapp.activities.SplashScreen;
import com.app.knimbusnewapp.adapter.DownloadFileListRecyclerAdapter;
import com.app.knimbusnewapp.adapter.MyLibraryListRecyclerAdapter;
import com.app.knimbusnewapp.controllers.KnimbusAsyncLoader;
import com.app.knimbusnewapp.interfaces.MyLibraryAdapterCallbacks;
import com.app.knimbusnewapp.pojo.LibraryDescriptionData;
import com.app.knimbusnewapp.util.AppConstant;
import com.app.knimbusnewapp.util.GridAutofitLayoutManager;
import com.app.knimbusnewapp.util.Utils;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The AbsListView.OnScrollListener methods only log or do nothing; paging is driven by the
 * RecyclerView listener added in onCreateView. MyLibraryAdapterCallbacks lets the favourites
 * adapter report a removal back to this fragment.
 */
public class MyLibraryFragment extends Fragment implements AbsListView.OnScrollListener, MyLibraryAdapterCallbacks {
    /**
     * orgId, loginId and deviceId are static, so every instance of this fragment shares them. Each
     * onCreate overwrites them from its arguments, and they go into every request body and to the
     * adapter.
     */
    public static String orgId = null;
    public static String loginId;
    public static String deviceId;
    /**
     * Static and shared by all instances. It is true while a favourites page request or a remove
     * request is pending, and loadMore sends nothing while it is true.
     */
    public static boolean flag = false;
    public static String imageExtension;
    public static String squarImagesPath;
    public static String rectangleImagesPath;
    private static String SERVICE_TAG = null;
    MyLibraryListRecyclerAdapter rcAdapter;
    /**
     * Offset of the last favourites page requested. getFavoritesData resets it to 0, loadMore
     * advances it by one page size, and onErrorExecute moves it back one page.
     */
    int count;
    ProgressBar progressBar;
    TextView contentNotAvailableTextview;
    RelativeLayout noRecordFoundView;
    /**
     * Page sizes come from integer resources. isTablet picks which one is sent as limit and used
     * to step count.
     */
    int numberOfItemsOnTablet;
    int numberOfItemsOnMobile;
    private Button downloadTabButton;
    private Button favoriteTabButton;
    private View downloadUnderlineView;
    private View favoriteUnderlineView;
    private int page;
    private RecyclerView recyclerView;
    private int lastVisibleItem;
    private GridAutofitLayoutManager gridLayoutManager;
    private int totalItemCount;
    /**
     * The scroll listener sets this when the end of the list is visible and more hits exist.
     * loadMore clears it after sending a request.
     */
    private boolean isLoading = false;
    private int mColumnWidth;
    /**
     * Holds every favourite loaded so far, in page order. The favourites adapter holds this same
     * list, so appending here and calling notifyDataSetChanged shows new pages. A reload clears it
     * rather than replacing it.
     */
    private List<LibraryDescriptionData> libraryListMain;
    private String title;
    public boolean isTablet = false;
    int totalPublishers;
    /**
     * totalHits from the latest favourites answer. It stays 0 until the first answer arrives, so
     * until then the scroll listener never asks for more.
     */
    int totalListOfElement = 0;

    /**
     * The title is set here as well as in onViewCreated, so it comes back when the fragment
     * returns to the foreground. The activity must contain a textview_title view, or setText is
     * called on null.
     */
    @Override
    public void onResume() {
        super.onResume();
        TextView textViewTitle = (TextView) getActivity().findViewById(R.id.textview_title);
        textViewTitle.setText("My Library");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        count = 0;
        // The ids are read before onCreateView runs, because onCreateView sends the first request
        // and that request uses them.
        getDataFromActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mylibrary_fragment_layout, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.countItem);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowmanager = (WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowmanager.getDefaultDisplay().getMetrics(displayMetrics);
        int deviceWidth = displayMetrics.widthPixels;
        int deviceHeight = displayMetrics.heightPixels;
        Log.d("TAG", "Width :" + deviceWidth + ",Height :" + deviceHeight);
        // Only a screen exactly 720 pixels wide takes its column width from
        // card_view_column_width_260. Any other width, for example 1080, uses
        // card_view_column_width_400. The value is handed to GridAutofitLayoutManager as its
        // column width.
        if (deviceWidth == 720) {
            mColumnWidth = getResources().getInteger(R.integer.card_view_column_width_260);
        } else {
            mColumnWidth = getResources().getInteger(R.integer.card_view_column_width_400);
        }
        numberOfItemsOnTablet = getResources().getInteger(R.integer.get_number_of_item_tablets);
        numberOfItemsOnMobile = getResources().getInteger(R.integer.get_number_of_item_mobiles);
        libraryListMain = new ArrayList<>();
        // isTablet decides the page size used as limit and as the step for count, so it must be
        // set before getFavoritesData runs below.
        isTablet = Utils.isTablet(getActivity());
        gridLayoutManager = new GridAutofitLayoutManager(getActivity(), mColumnWidth);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_library);
        noRecordFoundView = (RelativeLayout) view.findViewById(R.id.noRecordFoundView);
        gridLayoutManager = new GridAutofitLayoutManager(getActivity(), mColumnWidth);
        downloadTabButton = (Button) view.findViewById(R.id.downloadTabButton);
        favoriteTabButton = (Button) view.findViewById(R.id.favoriteTabButton);
        downloadUnderlineView = view.findViewById(R.id.underlineViewDownload);
        favoriteUnderlineView = view.findViewById(R.id.underlineViewFavorite);
        contentNotAvailableTextview = (TextView) view.findViewById(R.id.textview_content_not_available);
        // The favourites tab is the one shown first. Its underline is visible, and the data loaded
        // below is the favourites list.
        favoriteUnderlineView.setVisibility(View.VISIBLE);
        downloadUnderlineView.setVisibility(View.GONE);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // touches are consumed so they do not reach views underneath
                return true;
            }
        });
        SplashScreen obj = new SplashScreen();
        // The first page is requested while the view is still being built. The adapter is only
        // attached later, in the loader's onPostExecute, once a non-empty page arrives.
        getFavoritesData();
        favoriteTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button of the tab now shown is disabled, so tapping it again does not
                // restart the load, and the other tab's button is enabled again.
                favoriteTabButton.setEnabled(false);
                downloadTabButton.setEnabled(true);
                downloadUnderlineView.setVisibility(View.GONE);
                favoriteUnderlineView.setVisibility(View.VISIBLE);
                getFavoritesData();
            }
        });
        downloadTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadTabButton.setEnabled(false);
                favoriteTabButton.setEnabled(true);
                downloadUnderlineView.setVisibility(View.VISIBLE);
                favoriteUnderlineView.setVisibility(View.GONE);
                // The downloads adapter replaces the favourites adapter on the same RecyclerView.
                // rcAdapter and libraryListMain keep the favourites until the favourites tab
                // reloads them.
                getDownloadsData();
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = gridLayoutManager.getItemCount();
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                Log.d("ALEX", "onScrolled Last Visible Count :" + lastVisibleItem);
                // Worked case: 20 favourites shown, last visible position 19 and totalHits 25 give
                // 20 == 19 + 1 and 25 > 20, so isLoading becomes true. With totalHits 20 it stays
                // false. The check is skipped while isLoading is already true.
                if (!isLoading && totalItemCount == (lastVisibleItem + 1)) {
                    if (totalListOfElement > totalItemCount) {
                        isLoading = true;
                    } else {
                        isLoading = false;
                    }
                }
                // loadMore can run on many scroll callbacks in a row. The static flag is what
                // stops it from sending a second page request while one is pending.
                if (isLoading) {
                    progressBar.setVisibility(View.VISIBLE);
                    loadMore();
                }
            }
        });
        return view;
    }

    /**
     * Restarts the favourites list from offset 0. The shown adapter is told that its list is
     * now empty, then dropped so that the next successful response builds a new one over the
     * cleared list instead of appending to the old one.
     */
    private void getFavoritesData() {
        count = 0;
        libraryListMain.clear();
        if (rcAdapter != null)
            rcAdapter.notifyDataSetChanged();
        rcAdapter = null;
        SplashScreen obj = new SplashScreen();
        // With no connection, no request is sent and the list stays cleared; SplashScreen shows
        // its alert instead.
        if (obj.haveNetworkConnection(getActivity())) {
            flag = false;
            getDataFromWebService(count);
        } else {
            obj.setAlertMessage(getActivity());
        }
    }

    /**
     * Reads only the names of the entries in the downloads folder under the public Downloads
     * directory. It makes no network call and touches neither libraryListMain nor rcAdapter.
     */
    private void getDownloadsData() {
        List<String> downloadFileList = new ArrayList<String>();
        File myDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + getResources().getString(R.string.downloadsFolder));
        // listFiles returns null when the folder does not exist or cannot be read, so a missing
        // folder and an empty one both end in the no-downloads message.
        File[] list = myDirectory.listFiles();
        if (list != null) {
            if (list.length > 0) {
                for (int i = 0; i < list.length; i++) {
                    // Names are added in the order listFiles returns them, which File does not
                    // promise to sort. Subfolders are listed too.
                    downloadFileList.add(list[i].getName());
                }
                recyclerView.setVisibility(View.VISIBLE);
                noRecordFoundView.setVisibility(View.GONE);
                // A new adapter is built each time this tab is chosen, so the list shows the
                // folder as it is at that moment.
                DownloadFileListRecyclerAdapter adapter = new DownloadFileListRecyclerAdapter(getActivity(), downloadFileList);
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.setVisibility(View.GONE);
                noRecordFoundView.setVisibility(View.VISIBLE);
                contentNotAvailableTextview.setText(R.string.download_message_no_data);
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            noRecordFoundView.setVisibility(View.VISIBLE);
            contentNotAvailableTextview.setText(R.string.download_message_no_data);
        }

    }

    /**
     * Requests one page of saved items starting at offSetData, and on success appends the parsed
     * items to libraryListMain. The callbacks capture offSetData, so a failure can move count back
     * relative to the page that failed.
     */
    private void getDataFromWebService(final int offSetData) {
        // Set before the request so that loadMore cannot start a second page meanwhile. It is
        // cleared when a result or an error answer arrives.
        flag = true;
        KnimbusAsyncLoader loader = new KnimbusAsyncLoader(getActivity(), new KnimbusAsyncLoader.KnimbusAsyncListener() {
            @Override
            public void onOtherWebserviceExecute(Boolean isExecute, JSONObject results) throws Exception {

            }

            @Override
            public void onPostExecute(JSONObject results) throws Exception {
                if (results != null) {
                    flag = false;
                    // get and getInt throw JSONException when data, doclist or totalHits is
                    // missing. The exception leaves through the callback's throws clause, after
                    // flag has already been cleared.
                    JSONObject dataObjects = (JSONObject) results.get("data");
                    JSONArray json_arrayData = (JSONArray) dataObjects.get("doclist");
                    // totalHits counts all saved items on the server, not just this page. loadMore
                    // and the scroll listener compare it with what has been loaded.
                    totalListOfElement = dataObjects.getInt("totalHits");
                    if (json_arrayData != null && json_arrayData.length() > 0) {
                        // Each doclist entry becomes one LibraryDescriptionData. An attribute
                        // absent from docAttrs stays null, and isSubscribedContent stays false.
                        List<LibraryDescriptionData> subjectsDataArrayList = new ArrayList<LibraryDescriptionData>();
                        for (int i = 0; i < json_arrayData.length(); i++) {
                            String title = null;
                            String imageUrl = null;
                            String subjectCategory = null;
                            String author = null;
                            String publication_name = null;
                            String sub_category_code = null;
                            String source_type_code = null;
                            String publisher_source = null;
                            String isbn = null;
                            String language = null;
                            String sjrrank = null;
                            String publication_url = null;
                            String printIssn = null;
                            String onlineIssn = null;
                            String eignFactor = null;
                            String impactFactor = null;
                            String peerReview = null;
                            String unique_id = null;
                            String access_type = null;
                            String year = null;
                            String source_type_name = null;
                            String youtube_link_url = null;
                            boolean isSubscribedContent = false;
                            JSONObject jsonObject = (JSONObject) json_arrayData.get(i);
                            JSONObject docAttrsObject = (JSONObject) jsonObject.get("docAttrs");
                            // Most attributes arrive as JSON arrays and only their first element
                            // is kept. An empty array would make get(0) throw.
                            if (docAttrsObject.has("doc_title")) {
                                JSONArray array_doc_title = (JSONArray) docAttrsObject.get("doc_title");
                                title = array_doc_title.get(0).toString();
                            }
                            if (docAttrsObject.has("author")) {
                                // Authors are joined with a comma and a space and no trailing
                                // separator, so [A, B, C] gives A, B, C and a single author gives
                                // just that name.
                                StringBuilder authorsName = new StringBuilder();
                                JSONArray array_authors = (JSONArray) docAttrsObject.get("author");
                                for (int j = 0; j < array_authors.length(); j++) {
                                    if (j == array_authors.length() - 1) {
                                        authorsName.append(array_authors.get(j));
                                    } else {
                                        authorsName.append(array_authors.get(j) + ", ");
                                    }
                                }
                                author = authorsName.toString();
                            }
                            // Subject categories are joined the same way as the authors.
                            if (docAttrsObject.has("sub_category_name")) {
                                JSONArray array_subject_category = (JSONArray) docAttrsObject.get("sub_category_name");
                                StringBuilder subjectCategories = new StringBuilder();
                                for (int j = 0; j < array_subject_category.length(); j++) {
                                    if (j == array_subject_category.length() - 1) {
                                        subjectCategories.append(array_subject_category.get(j));
                                    } else {
                                        subjectCategories.append(array_subject_category.get(j) + ", ");
                                    }
                                }
                                subjectCategory = subjectCategories.toString();
                            }
                            if (docAttrsObject.has("thumbnail_url")) {
                                JSONArray array_image_url = (JSONArray) docAttrsObject.get("thumbnail_url");
                                imageUrl = array_image_url.get(0).toString();
                            }
                            if (docAttrsObject.has("publication_year")) {
                                JSONArray array_publication_year = (JSONArray) docAttrsObject.get("publication_year");
                                year = array_publication_year.get(0).toString();
                            }

                            if (docAttrsObject.has("org_id")) {
                                JSONArray array_org_id = (JSONArray) docAttrsObject.get("org_id");
                                // Any org_id entry equal to BlankActivity.ORG_ID marks the item as
                                // subscribed.
                                for (int j = 0; array_org_id != null && j < array_org_id.length(); j++) {
                                    if (array_org_id.get(j).toString().equals(BlankActivity.ORG_ID)) {
                                        isSubscribedContent = true;
                                    }
                                }
                            }

                            if (docAttrsObject.has("consortia_id")) {
                                JSONArray array_consortia_id = (JSONArray) docAttrsObject.get("consortia_id");
                                if (array_consortia_id != null) {
                                    // The item counts as subscribed if one of its consortia_id
                                    // entries is one of the user's consortium ids. The loop stops
                                    // at the first match.
                                    for (int j = 0; j < array_consortia_id.length(); j++) {
                                        if (BlankActivity.CONSORTIUM_IDS.contains(array_consortia_id.get(j).toString())) {
                                            isSubscribedContent = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (docAttrsObject.has("access_type")) {
                                JSONArray array_access_type = (JSONArray) docAttrsObject.get("access_type");
                                if (array_access_type != null) {
                                    // The first element is compared with equals against the
                                    // strings 1 and 2, giving the Premium or Open resource string.
                                    // Any other value, including the JSON number 1, leaves
                                    // access_type null.
                                    if (array_access_type.get(0).equals("1")) {
                                        access_type = getResources().getString(R.string.Premium);
                                    } else if (array_access_type.get(0).equals("2")) {
                                        access_type = getResources().getString(R.string.Open);
                                    }
                                }
                            }
                            if (docAttrsObject.has("publication_name")) {
                                JSONArray array_publication_year = (JSONArray) docAttrsObject.get("publication_name");
                                publication_name = array_publication_year.get(0).toString();
                            }
                            if (docAttrsObject.has("source_type_code")) {
                                JSONArray array_publication_year = (JSONArray) docAttrsObject.get("source_type_code");
                                source_type_code = array_publication_year.get(0).toString();
                            }
                            // Unlike the other attributes, sub_category_code is read with
                            // getString and not as an array.
                            if (docAttrsObject.has("sub_category_code")) {
                                sub_category_code = docAttrsObject.getString("sub_category_code");
                            }

                            if (docAttrsObject.has("source_type_name")) {
                                JSONArray array_publication_year = (JSONArray) docAttrsObject.get("source_type_name");
                                source_type_name = array_publication_year.get(0).toString();
                            }
                            // fulltext_url is stored in youtube_link_url, which fills that
                            // position in the constructor.
                            if (docAttrsObject.has("fulltext_url")) {
                                JSONArray array_publication_year = (JSONArray) docAttrsObject.get("fulltext_url");
                                youtube_link_url = array_publication_year.get(0).toString();
                            }
                            if (docAttrsObject.has("publisher_source")) {
                                JSONArray array_publication_year = (JSONArray) docAttrsObject.get("publisher_source");
                                publisher_source = array_publication_year.get(0).toString();
                            }
                            if (docAttrsObject.has("isbn")) {
                                JSONArray array_publication_year = (JSONArray) docAttrsObject.get("isbn");
                                isbn = array_publication_year.get(0).toString();
                            }
                            if (docAttrsObject.has("language")) {
                                JSONArray array_publication_year = (JSONArray) docAttrsObject.get("language");
                                language = array_publication_year.get(0).toString();
                            }
                            if (docAttrsObject.has("sjrrank")) {
                                JSONArray array_publication_year = (JSONArray) docAttrsObject.get("sjrrank");
                                sjrrank = array_publication_year.get(0).toString();
                            }
                            if (docAttrsObject.has("publication_url")) {
                                JSONArray array_publication_year = (JSONArray) docAttrsObject.get("publication_url");
                                publication_url = array_publication_year.get(0).toString();
                            }
                            if (docAttrsObject.has("issn_print")) {
                                JSONArray array_publication_year = (JSONArray) docAttrsObject.get("issn_print");
                                printIssn = array_publication_year.get(0).toString();
                            }
                            if (docAttrsObject.has("eissn")) {
                                JSONArray array_publication_year = (JSONArray) docAttrsObject.get("eissn");
                                onlineIssn = array_publication_year.get(0).toString();
                            }
                            if (docAttrsObject.has("eigen_factor")) {
                                JSONArray array_publication_year = (JSONArray) docAttrsObject.get("eigen_factor");
                                eignFactor = array_publication_year.get(0).toString();
                            }
                            if (docAttrsObject.has("impact_factor")) {
                                JSONArray array_publication_year = (JSONArray) docAttrsObject.get("impact_factor");
                                impactFactor = array_publication_year.get(0).toString();
                            }
                            if (docAttrsObject.has("peer_reviewed")) {
                                JSONArray array_publication_year = (JSONArray) docAttrsObject.get("peer_reviewed");
                                peerReview = array_publication_year.get(0).toString();
                            }
                            if (docAttrsObject.has("unique_id")) {
                                JSONArray array_unique_id = (JSONArray) docAttrsObject.get("unique_id");
                                unique_id = array_unique_id.get(0).toString();
                            }
                            // The constructor arguments are positional and mostly Strings, so a
                            // swapped pair would still compile. Their order must match the
                            // LibraryDescriptionData constructor.
                            subjectsDataArrayList.add(new LibraryDescriptionData(year, author, title, subjectCategory, imageUrl, isSubscribedContent, access_type, publication_name, source_type_code, publisher_source, isbn, language, sjrrank, publication_url, printIssn, onlineIssn, eignFactor, impactFactor, peerReview, source_type_name, youtube_link_url, sub_category_code, unique_id));
                        }
                        if (subjectsDataArrayList.size() > 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            noRecordFoundView.setVisibility(View.GONE);
                            libraryListMain.addAll(subjectsDataArrayList);
                            // The first non-empty page after a reset creates the adapter over
                            // libraryListMain itself, with this fragment as its callback for
                            // removals. Later pages only notify it, because the adapter already
                            // holds the same list.
                            if (rcAdapter == null) {
                                rcAdapter = new MyLibraryListRecyclerAdapter(getActivity(), libraryListMain, MyLibraryFragment.this);
                                rcAdapter.setDataFromSearchFragment(orgId, loginId, deviceId);
                                recyclerView.setAdapter(rcAdapter);
                            } else {
                                rcAdapter.notifyDataSetChanged();
                            }
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            noRecordFoundView.setVisibility(View.VISIBLE);
                            contentNotAvailableTextview.setText(R.string.favourites_message_no_data);
                        }
                    } else {
                        // When doclist is null or empty, the no-favourites message takes the place
                        // of the list.
                        recyclerView.setVisibility(View.GONE);
                        noRecordFoundView.setVisibility(View.VISIBLE);
                        contentNotAvailableTextview.setText(R.string.favourites_message_no_data);
                    }
                } else {
                    // No answer came: as for a failed page.
                    onErrorExecute(null);
                }
            }

            @Override
            public void onErrorExecute(JSONObject results) throws Exception {
                // The failed page is asked for again by the next loadMore.
                flag = false;
                // With a page size of 10, a failure at offset 20 sets count to 10, and the next
                // loadMore adds 10 to ask for 20 again. A failure at offset 0 gives -10, which
                // loadMore turns back into 0.
                count = offSetData - (isTablet ? numberOfItemsOnTablet : numberOfItemsOnMobile);
                errorHandler(results);
            }
        }, true);
        loader.execute("/getDocsFromLc", getRequestParam(offSetData));
    }

    /**
     * Maps the server's responseCode to a message. For KEY_CODE_105, KEY_CODE_107 or KEY_CODE_108
     * it ends the current activity and opens Login with that message as the responseMsg extra. A
     * null results gives responseCode 0, which matches none of them, and any other code is ignored
     * as well.
     */
    private void errorHandler(JSONObject results) {
        try {
            int responseCode;
            String errorMessage = null;
            if (results instanceof JSONObject) {
                if (results != null) {
                    // getInt throws if responseCode is missing. The catch below swallows that, and
                    // no redirect happens.
                    responseCode = results.getInt("responseCode");
                } else {
                    responseCode = 0;
                }
            } else {
                responseCode = 0;
            }
            if (responseCode == AppConstant.KEY_CODE_105) {
                errorMessage = AppConstant.CODE_105_ALREADY_LOGGED_IN;
            } else if (responseCode == AppConstant.KEY_CODE_107) {
                errorMessage = AppConstant.CODE_107_NOT_LOGGED_ON_DEVICE;
            } else if (responseCode == AppConstant.KEY_CODE_108) {
                errorMessage = AppConstant.CODE_108_LOGGED_IN_DIFFERENT_DEVICE;
            }
            if ((responseCode == AppConstant.KEY_CODE_105) || (responseCode == AppConstant.KEY_CODE_107) ||
                    (responseCode == AppConstant.KEY_CODE_108)) {
                Intent loginData = new Intent(getContext(), Login.class);
                // CLEAR_TOP together with NEW_TASK starts Login in a new task, or closes the
                // activities above an existing Login instance. The current activity is finished
                // before Login is started.
                loginData.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                loginData.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                loginData.putExtra("responseMsg", errorMessage);
                getActivity().finish();
                startActivity(loginData);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the JSON body for one favourites page: orgId, deviceId, loginId, type SAVED_ITEM, the
     * offset (for example 20) and a limit equal to the page size. The key order in the output
     * follows HashMap iteration and is not fixed.
     */
    private String getRequestParam(int offSetData) {
        HashMap<String, Object> postParameters = new HashMap<>();
        postParameters.put("orgId", orgId);
        postParameters.put("deviceId", deviceId);
        postParameters.put("loginId", loginId);
        postParameters.put("type", "SAVED_ITEM");
        postParameters.put("offset", offSetData);
        if (isTablet) {
            postParameters.put("limit", numberOfItemsOnTablet);
        } else {
            postParameters.put("limit", numberOfItemsOnMobile);
        }
        Gson gson = new Gson();
        String data = gson.toJson(postParameters);
        return data;
    }

    /**
     * The fragment must be created with an arguments Bundle; if getArguments() returns null, this
     * throws during onCreate.
     */
    private void getDataFromActivity() {
        orgId = getArguments().getString("orgId");
        loginId = getArguments().getString("loginId");
        deviceId = getArguments().getString("deviceId");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView textViewTitle = (TextView) getActivity().findViewById(R.id.textview_title);
        textViewTitle.setText("My Library");
    }

    /**
     * Asks for the next page only while fewer items are loaded than totalHits and no request is
     * pending. With a page size of 10 and totalHits 25, pages go out at offsets 0, 10 and 20.
     * After the third answer the list holds 25, and the else branch stops paging. count moves
     * forward before the answer arrives, which is why an error has to step it back.
     */
    public void loadMore() {
        if (libraryListMain.size() < totalListOfElement) {
            if (!flag) {
                if (isTablet) {
                    count = count + numberOfItemsOnTablet;
                } else {
                    count = count + numberOfItemsOnMobile;
                }
                getDataFromWebService(count);
            }
            Log.d("ALEX", "@@@@@@ after Load " + libraryListMain.size());
            // isLoading is cleared and the bar hidden right after the request is sent, not when
            // the answer arrives. The pending flag is what blocks repeats until then.
            isLoading = false;
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            isLoading = true;
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * RecyclerView does not call AbsListView listeners. Paging here comes from the listener added
     * in onCreateView.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Log.d("ALEX", "@@@ ALEX onScroll");
    }

    /**
     * The favourites adapter calls this through MyLibraryAdapterCallbacks. It goes to the
     * two-String overload of getDataFromWebService, which is the remove request and not the paging
     * one.
     */
    @Override
    public void clickOnRemoveFavourite(String itemId, String itemUrl) {
        getDataFromWebService(itemId, itemUrl);
    }

    /**
     * Carries the same ids as the page request plus itemId and itemUrl, with no type, offset or
     * limit.
     */
    private String getRequestParamRemoveFav(String itemId, String itemUrl) {
        HashMap<String, Object> postParameters = new HashMap<>();
        postParameters.put("orgId", orgId);
        postParameters.put("deviceId", deviceId);
        postParameters.put("loginId", loginId);
        postParameters.put("itemId", itemId);
        postParameters.put("itemUrl", itemUrl);
        Gson gson = new Gson();
        String data = gson.toJson(postParameters);
        return data;
    }

    /**
     * Posts the removal to /deleteDataFromLc. On success a toast confirms it and the whole
     * favourites list reloads from offset 0, instead of just dropping the one row, so items and
     * totalHits come fresh from the server.
     */
    private void getDataFromWebService(String itemId, String itemUrl) {
        // Also sets flag, so paging stays blocked until the favourites reload started on success
        // completes, or until an error answer arrives.
        flag = true;
        KnimbusAsyncLoader loader = new KnimbusAsyncLoader(getActivity(), new KnimbusAsyncLoader.KnimbusAsyncListener() {
            @Override
            public void onOtherWebserviceExecute(Boolean isExecute, JSONObject results) throws Exception {

            }

            @Override
            public void onPostExecute(JSONObject results) throws Exception {
                if (results != null) {
                    Toast.makeText(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.removeFavoriteItem), Toast.LENGTH_LONG).show();
                    getFavoritesData();
                }
            }

            @Override
            public void onErrorExecute(JSONObject results) throws Exception {
                // Clearing flag lets paging resume. count is left alone because no page request
                // failed.
                flag = false;
                errorHandler(results);
            }
        }, true);
        loader.execute("/deleteDataFromLc", getRequestParamRemoveFav(itemId, itemUrl));
    }
}
