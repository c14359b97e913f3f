/*
 * Shows search results as a paged grid split over up to three tabs: e-catalogue, news/multimedia
 * and section. onCreateView reads the arguments into static request fields and posts
 * /searchAvlTabs. The answer decides which tabs are shown, and the first available tab is loaded.
 * Each tab switch resets the offset, the list, the filters and the adapter, then calls
 * getDataFromWebService. That method posts /performSearch with offset, limit, sort and filter,
 * parses each document into LibraryDescriptionData, appends it to catalogListMain and rebuilds the
 * facet map. Scrolling to the end calls loadMore, which advances the offset by one page while flag
 * shows no request in flight. The filter menu opens ItemListActivity with the facets, and its
 * result reloads from offset 0.
 */
package com.app.knimbusnewapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.knimbusnewapp.R;
import com.app.knimbusnewapp.activities.BlankActivity;
import com.app.knimbusnewapp.activities.Login;
import com.app.knimbusnewapp.activities.SplashScreen;
import com.app.knimbusnewapp.adapter.LibraryDescriptionRecyclerViewAdapter;
import com.app.knimbusnewapp.controllers.KnimbusAsyncLoader;
import com.app.knimbusnewapp.filter.activities.ItemListActivity;
import com.app.knimbusnewapp.pojo.LibraryDescriptionData;
import com.app.knimbusnewapp.service.PreferenceManager;
import com.app.knimbusnewapp.util.AppConstant;
import com.app.knimbusnewapp.util.GridAutofitLayoutManager;
import com.app.knimbusnewapp.util.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentTypeFragment extends Fragment implements AbsListView.OnScrollListener {

    /**
     * Made visible by the scroll listener before loadMore runs; loadMore hides it again straight
     * away, before any answer arrives.
     */
    ProgressBar progressBar;
    /**
     * Null means the next successful page builds a fresh adapter. Tab switches and a filter result
     * set it back to null, so the new adapter picks up the current SERVICE_TAG.
     */
    LibraryDescriptionRecyclerViewAdapter rcAdapter;
    private RecyclerView recyclerView;
    private String title;
    /**
     * Built in initializeAllView from mColumnWidth, so the column width must be computed before
     * that call.
     */
    private GridAutofitLayoutManager gridLayoutManager;
    private int mColumnWidth;
    /**
     * Refreshed on every scroll event and compared to detect that the last loaded item is on
     * screen.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * Set by the scroll listener when the last item is visible and the server reports more hits
     * than are loaded. Once everything is loaded, loadMore leaves it true, so each later scroll
     * event calls loadMore, which then only hides the progress bar.
     */
    private boolean isLoading = false;
    /**
     * These static request fields are overwritten by getDataFromActivity on every onCreateView, so
     * every instance sends the values from the most recent arguments.
     */
    public static String loginId;
    public static String orgId = null;
    public static String deviceId;
    public static String searchedFrom;
    public static String searchTermFilter = null;
    /**
     * Never assigned here. When non-null, the tab query sends it with an empty searchTermFilter,
     * and the Section facets leave out the list-name facet.
     */
    public static String sectionId = null;
    private LinearLayout multimediaLayout, eCatelogLayout, sectionLayout;
    private View multimediaLineView, sectionLineView;
    public SplashScreen obj;
    /**
     * Holds the parsed items of every page loaded since the last reset. It is the list given to
     * the adapter, and this code clears it or appends to it before calling notifyDataSetChanged.
     */
    private List<LibraryDescriptionData> catalogListMain;
    private Button multimediaTabButton, calalogTabButton, sectionTabButton;
    public boolean isTablet = false;
    /**
     * totalListOfElement is the totalHits of the latest page. count is the offset of the most
     * recently requested page.
     */
    int totalListOfElement = 0, count;
    /**
     * Static, so it is shared by every instance. Tab switches also set it false just before they
     * start a request.
     */
    public static boolean flag = false;
    /**
     * Key of the current tab. It is sent as resultType, and it selects the default sort, the sort
     * options and the facet handling.
     */
    public static String SERVICE_TAG = null;
    private JSONArray json_arrayData = null;
    RelativeLayout noRecordFoundView;
    /**
     * The facetMap of the latest response. It is passed as JSON text to the filter activity.
     */
    public static JSONObject filterJsonObject;
    /**
     * Used as the request code for the filter activity, and also compared with the result code in
     * onActivityResult.
     */
    public static int FILTER_CODE = 2;
    /**
     * Holds the sort choice under FILTER_SORT_KEY. prepareDefaultSortIfEmpty fills it when it is
     * empty. Tab switches, an empty filter result and onDestroy clear it.
     */
    public static HashMap<String, List<String>> selectedFilters = new HashMap<String, List<String>>();
    /**
     * Rebuilt from each response. Key "0" holds the sort options, and "1", "2"… hold the facets in
     * the order they were found.
     */
    public static HashMap<String, List<String>> filterMap;
    private View subjectUnderlineView, sourceUnderlineView, sectionUnderlineView;
    /**
     * Filter strings returned by the filter activity. While the list is non-empty, every page
     * request sends it under KEY_FILTER.
     */
    private ArrayList<String> filterDataString = null;
    /**
     * Page sizes read from resources. Each one is both the limit sent and the step by which count
     * moves.
     */
    int numberOfItemsOnTablet, numberOfItemsOnMobile;
    /**
     * Tab keys from the tab query. When it is non-empty, the filter menu can open.
     */
    public List tempList;
    /**
     * Static raw document objects for every loaded page, handed to the adapter next to the parsed
     * list.
     */
    public static JSONArray json_arrayDocList = null;
    int totalPublishers;
    public JSONArray jsonArrayTabData = null;

    @Override
    public void onResume() {
        super.onResume();

        // The title view belongs to the host activity's toolbar, so it is found through
        // getActivity.
        TextView toolbarTextView = (TextView) getActivity().findViewById(R.id.textview_title);
        toolbarTextView.setText(title);

        // On returning to a fragment that already shows items, everything is reloaded from offset
        // 0 in the current tab. When nothing is loaded yet, no request is made here, because the
        // first page comes from the tab query started in onCreateView.
        if (catalogListMain.size() > 0) {
            catalogListMain.clear();
            rcAdapter.notifyDataSetChanged();
            count = 0;
            getDataFromWebService(count, SERVICE_TAG);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the filter menu item reaches onOptionsItemSelected.
        setHasOptionsMenu(true);
        count = 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.content_type_fragment_layout, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.countItem);

        // Screen metrics are read only to choose the card column width below.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowmanager = (WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowmanager.getDefaultDisplay().getMetrics(displayMetrics);

        int deviceWidth = displayMetrics.widthPixels;
        int deviceHeight = displayMetrics.heightPixels;

        Log.d("TAG", "Width :" + deviceWidth + ",Height :" + deviceHeight);

        // A width of exactly 720 pixels selects the 260 resource; every other width selects the
        // 400 resource. The value becomes the column width of GridAutofitLayoutManager.
        if (deviceWidth == 720)
            mColumnWidth = getResources().getInteger(R.integer.card_view_column_width_260);
        else
            mColumnWidth = getResources().getInteger(R.integer.card_view_column_width_400);

        numberOfItemsOnTablet = getResources().getInteger(R.integer.get_number_of_item_tablets);
        numberOfItemsOnMobile = getResources().getInteger(R.integer.get_number_of_item_mobiles);

        // A fresh parsed list and a fresh static raw-document array are made for each view
        // creation, so no items from an earlier view remain.
        catalogListMain = new ArrayList<>();
        json_arrayDocList = new JSONArray();
        // This SplashScreen instance is used only for its network check and its offline alert.
        obj = new SplashScreen();
        rcAdapter = null;

        // Must run after mColumnWidth is set, because it builds the layout manager, and before the
        // listeners below use the views it finds.
        initializeAllView(view);
        // Runs before the network request, because both request builders read the static fields it
        // fills.
        getDataFromActivity();

        // When offline, only the alert is shown. No tabs and no data are requested, and this code
        // makes no retry.
        if (obj.haveNetworkConnection(getActivity())) {
            flag = false;
            getAvailableTABFromService();
        } else
            obj.setAlertMessage(getActivity());

        // Returning true consumes every touch that reaches the fragment's root view unhandled, so
        // it is not passed on to views beneath the fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });

        multimediaTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMultimediaData();
            }
        });

        calalogTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCatelogData();
            }
        });

        sectionTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSectionData();
            }
        });

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Paging trigger. With 20 items loaded, last visible position 19 and totalHits 45,
        // isLoading becomes true and loadMore is called on the same event.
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

                if (!isLoading) {
                    if (totalItemCount == lastVisibleItem + 1) {
                        if (totalListOfElement > totalItemCount)
                            isLoading = true;
                        else
                            isLoading = false;
                    }
                }

                // loadMore itself checks the loaded count and flag, so calls made while a page is
                // in flight send nothing.
                if (isLoading) {
                    progressBar.setVisibility(View.VISIBLE);
                    loadMore(SERVICE_TAG);
                }
            }
        });
        return view;
    }

    private void initializeAllView(View view) {
        // isTablet selects which page size every request and offset step uses.
        isTablet = Utils.isTablet(getActivity());
        gridLayoutManager = new GridAutofitLayoutManager(getActivity(), mColumnWidth);
        sectionLayout = (LinearLayout) view.findViewById(R.id.sectionLayout);
        eCatelogLayout = (LinearLayout) view.findViewById(R.id.ecatalogLayout);
        multimediaLayout = (LinearLayout) view.findViewById(R.id.newsMultimediaLayout);
        sectionLineView = view.findViewById(R.id.sectionLineView);
        multimediaLineView = view.findViewById(R.id.newsMultimediaLineView);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_library);
        multimediaTabButton = (Button) view.findViewById(R.id.sourceTabButton);
        sectionTabButton = (Button) view.findViewById(R.id.sectionTabButton);
        calalogTabButton = (Button) view.findViewById(R.id.subjectTabButton);

        subjectUnderlineView = view.findViewById(R.id.underlineViewSubject);
        sourceUnderlineView = view.findViewById(R.id.underlineViewSource);
        sectionUnderlineView = view.findViewById(R.id.underlineViewSection);

        // All underlines start hidden. The tab answer and the tab-switch methods decide which one
        // shows.
        subjectUnderlineView.setVisibility(View.GONE);
        sourceUnderlineView.setVisibility(View.GONE);
        sectionUnderlineView.setVisibility(View.GONE);

        noRecordFoundView = (RelativeLayout) view.findViewById(R.id.noRecordFoundView);
    }

    /**
     * Posts the search parameters to /searchAvlTabs. The answer's data array lists which tab keys
     * have results. A null answer changes no view.
     */
    private void getAvailableTABFromService() {
        KnimbusAsyncLoader loader = new KnimbusAsyncLoader(getActivity(), new KnimbusAsyncLoader.KnimbusAsyncListener() {
            @Override
            public void onOtherWebserviceExecute(Boolean isExecute, JSONObject results) throws Exception {

            }

            @Override
            public void onPostExecute(JSONObject jsonResults) throws Exception {

                json_arrayData = null;
                if (jsonResults != null) {
                    flag = false;
                    tempList = new ArrayList();
                    // The cast assumes "data" is a JSON array. Any other type throws out of
                    // onPostExecute.
                    jsonArrayTabData = (JSONArray) jsonResults.get("data");

                    if (jsonArrayTabData.length() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        noRecordFoundView.setVisibility(View.GONE);

                        for (int i = 0; i < jsonArrayTabData.length(); i++) {
                            tempList.add(jsonArrayTabData.getString(i));
                        }

                        // These blocks only decide which tab layouts appear. The underline changes
                        // made here are overwritten by whichever get*Data call follows.
                        if (tempList.contains(AppConstant.KEY_ECATALOG)) {
                            eCatelogLayout.setVisibility(View.VISIBLE);
                            subjectUnderlineView.setVisibility(View.VISIBLE);
                            sourceUnderlineView.setVisibility(View.GONE);
                        }
                        if (tempList.contains(AppConstant.KEY_NEWS_MULTIMEDIA)) {
                            multimediaLayout.setVisibility(View.VISIBLE);
                            subjectUnderlineView.setVisibility(View.VISIBLE);
                            sourceUnderlineView.setVisibility(View.GONE);
                        }
                        if (tempList.contains(AppConstant.KEY_SECTION)) {
                            sectionLayout.setVisibility(View.VISIBLE);
                            subjectUnderlineView.setVisibility(View.GONE);
                            sourceUnderlineView.setVisibility(View.VISIBLE);
                        }

                        // Loads the first available tab by fixed priority: e-catalogue, then
                        // multimedia, then section.
                        if (tempList.contains(AppConstant.KEY_ECATALOG))
                            getCatelogData();
                        else if (tempList.contains(AppConstant.KEY_NEWS_MULTIMEDIA))
                            getMultimediaData();
                        else if (tempList.contains(AppConstant.KEY_SECTION))
                            getSectionData();

                    } else {
                        // An empty tab list hides the grid and shows the no-record view. No data
                        // request follows.
                        recyclerView.setVisibility(View.GONE);
                        noRecordFoundView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onErrorExecute(JSONObject results) throws Exception {
                errorHandler(results);
            }
        }, true);
        loader.execute(new String[]{"/searchAvlTabs", getRequestParamAvailableTAB()});
    }

    /**
     * Only response codes 105, 107 and 108 have an effect: they finish the host activity and open
     * Login with a matching message. Any other code, and a missing responseCode key, which throws
     * and is printed, is ignored.
     */
    private void errorHandler(JSONObject jsonResults) {
        try {
            int responseCode = 0;
            String responseMessage = null;

            // A null argument fails instanceof, so responseCode stays 0 and nothing happens.
            if (jsonResults instanceof JSONObject) {
                responseCode = jsonResults != null ? jsonResults.getInt("responseCode") : 0;
            }
            if (responseCode == AppConstant.KEY_CODE_105)
                responseMessage = AppConstant.CODE_105_ALREADY_LOGGED_IN;
            else if (responseCode == AppConstant.KEY_CODE_107)
                responseMessage = AppConstant.CODE_107_NOT_LOGGED_ON_DEVICE;
            else if (responseCode == AppConstant.KEY_CODE_108)
                responseMessage = AppConstant.CODE_108_LOGGED_IN_DIFFERENT_DEVICE;


            if (responseCode == AppConstant.KEY_CODE_105 || responseCode == AppConstant.KEY_CODE_107 || responseCode == AppConstant.KEY_CODE_108) {

                Intent loginData = new Intent(getContext(), Login.class);
                loginData.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                loginData.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                loginData.putExtra("responseMsg", responseMessage);
                // The host activity is finished before Login starts. CLEAR_TOP together with
                // NEW_TASK starts Login as a fresh task entry.
                getActivity().finish();
                startActivity(loginData);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gson's default settings leave out map entries whose value is null, so unset static fields
     * are absent from the JSON rather than sent as null.
     */
    private String getRequestParamAvailableTAB() {
        HashMap<String, Object> postParameters = new HashMap<String, Object>();
        postParameters.put("orgId", orgId);
        postParameters.put("deviceId", deviceId);
        postParameters.put("loginId", loginId);
        postParameters.put("searchedFrom", searchedFrom);
        postParameters.put("searchTermFilter", searchTermFilter);

        // to check which terms searched from Section fragment for Section tab
        if (sectionId != null) {
            postParameters.put("searchTermFilter", "");
            postParameters.put("sectionId", sectionId);
        }
        // The tab query always asks with resultType "catalog", whichever tab is shown.
        postParameters.put("resultType", "catalog");

        Gson gson = new Gson();
        String jsonreq = gson.toJson(postParameters);

        return jsonreq;
    }

    /**
     * Switches to the e-catalogue tab. It disables that tab's button so a repeated tap sends
     * nothing, resets paging and filters, and requests offset 0.
     */
    private void getCatelogData() {
        multimediaTabButton.setEnabled(true);
        sectionTabButton.setEnabled(true);
        calalogTabButton.setEnabled(false);

        subjectUnderlineView.setVisibility(View.VISIBLE);
        sourceUnderlineView.setVisibility(View.GONE);
        sectionUnderlineView.setVisibility(View.GONE);

        // Emptying the list here also makes onPostExecute discard the old raw documents, because
        // it clears json_arrayDocList whenever catalogListMain is empty.
        count = 0;
        catalogListMain.clear();

        // filterMap and filterDataString are cleared only inside this branch, so they are kept
        // when selectedFilters is already empty.
        if (selectedFilters.size() > 0) {
            selectedFilters.clear();
            if (filterMap != null)
                filterMap.clear();

            if (filterDataString != null)
                filterDataString.clear();
        }
        // Notifying before the adapter is dropped makes the grid show the emptied list while the
        // new page loads.
        if (rcAdapter != null)
            rcAdapter.notifyDataSetChanged();
        rcAdapter = null;

        // Must be set before the request, because getRequestParam, prepareDefaultSortIfEmpty and
        // the facet parser all read it.
        SERVICE_TAG = AppConstant.KEY_ECATALOG;
        if (obj.haveNetworkConnection(getActivity())) {
            flag = false;
            getDataFromWebService(count, SERVICE_TAG);
        } else
            obj.setAlertMessage(getActivity());

    }

    /**
     * Same reset sequence as getCatelogData, for the news/multimedia tab. Its default sort is
     * FILTER_SORT_DETAILS, so no sort field is sent.
     */
    private void getMultimediaData() {
        calalogTabButton.setEnabled(true);
        sectionTabButton.setEnabled(true);
        multimediaTabButton.setEnabled(false);

        subjectUnderlineView.setVisibility(View.GONE);
        sectionUnderlineView.setVisibility(View.GONE);
        sourceUnderlineView.setVisibility(View.VISIBLE);

        count = 0;
        catalogListMain.clear();

        if (selectedFilters.size() > 0) {
            selectedFilters.clear();
            if (filterMap != null)
                filterMap.clear();

            if (filterDataString != null)
                filterDataString.clear();
        }
        if (rcAdapter != null)
            rcAdapter.notifyDataSetChanged();
        rcAdapter = null;

        SERVICE_TAG = AppConstant.KEY_NEWS_MULTIMEDIA;
        if (obj.haveNetworkConnection(getActivity())) {
            flag = false;
            getDataFromWebService(count, SERVICE_TAG);
        } else
            obj.setAlertMessage(getActivity());

    }

    /**
     * Same reset sequence as getCatelogData, for the section tab. Its default sort is
     * KEY_SEQUENCE_VALUE, and its facets get name replacement and skipping.
     */
    private void getSectionData() {
        multimediaTabButton.setEnabled(true);
        calalogTabButton.setEnabled(true);
        sectionTabButton.setEnabled(false);

        sectionUnderlineView.setVisibility(View.VISIBLE);
        sourceUnderlineView.setVisibility(View.GONE);
        subjectUnderlineView.setVisibility(View.GONE);

        count = 0;
        catalogListMain.clear();

        if (selectedFilters.size() > 0) {
            selectedFilters.clear();
            if (filterMap != null)
                filterMap.clear();
            if (filterDataString != null)
                filterDataString.clear();
        }

        if (rcAdapter != null)
            rcAdapter.notifyDataSetChanged();
        rcAdapter = null;
        SERVICE_TAG = AppConstant.KEY_SECTION;

        if (obj.haveNetworkConnection(getActivity())) {
            flag = false;
            getDataFromWebService(count, SERVICE_TAG);
        } else
            obj.setAlertMessage(getActivity());

    }

    /**
     * Fetches one page starting at offSetData. Setting flag marks a request as in flight so
     * loadMore sends no second page meanwhile. A result, an error answer or no answer
     * clears it.
     */
    private void getDataFromWebService(final int offSetData, final String callServiceTAG) {
        flag = true;

        // The response is read as data.documentList.doclist for the items,
        // data.documentList.totalHits for the total, and data.facetMap for the filters. A missing
        // key throws out of onPostExecute.
        KnimbusAsyncLoader loader = new KnimbusAsyncLoader(getActivity(), new KnimbusAsyncLoader.KnimbusAsyncListener() {
            @Override
            public void onOtherWebserviceExecute(Boolean isExecute, JSONObject results) throws Exception {

            }

            @Override
            public void onPostExecute(JSONObject jsonResults) throws Exception {

                json_arrayData = null;
                if (jsonResults != null) {
                    flag = false;
                    JSONObject mainJSONObject = (JSONObject) jsonResults.get("data");

                    JSONObject docListObjects = (JSONObject) mainJSONObject.get("documentList");
                    json_arrayData = (JSONArray) docListObjects.get("doclist");
                    totalListOfElement = docListObjects.getInt("totalHits");

                    filterJsonObject = (JSONObject) mainJSONObject.get("facetMap");
                    // The filter options are rebuilt from every page, not only the first, so
                    // filterMap always reflects the latest response.
                    initializeFilterDataFromWebService();

                    JSONObject docListObj;
                    // A reload clears catalogListMain, and the raw documents start again with it.
                    while (catalogListMain.isEmpty() && json_arrayDocList.length() > 0)
                        json_arrayDocList.remove(0);
                    for (int i = 0; i < json_arrayData.length(); i++) {
                        docListObj = (JSONObject) json_arrayData.get(i);
                        // Raw documents are appended for every page. The adapter receives this
                        // array alongside the parsed list.
                        json_arrayDocList.put(docListObj);
                    }

                    if (json_arrayData != null && json_arrayData.length() > 0) {

                        List<LibraryDescriptionData> contentTypeDataArrayList = new ArrayList<>();

                        // Most attributes arrive as arrays, and only their first element is kept.
                        // An attribute whose array is empty throws a JSONException out of
                        // onPostExecute and stops the parse of this page.
                        for (int i = 0; i < json_arrayData.length(); i++) {

                            String strTitle = null;
                            String strSubjectCategory = null;
                            String strSubCategoryCode = null;
                            String strImage = null;
                            String strAuthors = null;
                            String strAccessType = null;
                            String strPublicationName = null;
                            String strSourceTypeCode = null;
                            String strPublisher = null;
                            String strIsbn = null;
                            String strLanguage = null;
                            String strSjrValue = null;
                            String strPublicationUrl = null;
                            String strPrintIssn = null;
                            String strOnlineIssn = null;
                            String strEignFactor = null;
                            String strImpactFactor = null;
                            String strPeerReviewed = null;
                            String strPublicationYear = null;
                            String strYoutubeUrl = null;
                            boolean isSubscribedContent = false;

                            JSONObject jsonObject = (JSONObject) json_arrayData.get(i);
                            JSONObject docAttrsObject = (JSONObject) jsonObject.get("docAttrs");

                            if (docAttrsObject.has("doc_title")) {
                                JSONArray array_doc_title = (JSONArray) docAttrsObject.get("doc_title");
                                strTitle = array_doc_title.get(0).toString();
                            }
                            // Authors are joined with ", ". For example, ["A","B","C"] becomes "A,
                            // B, C", and a single author gets no separator.
                            if (docAttrsObject.has("author")) {
                                StringBuilder authorsName = new StringBuilder();

                                JSONArray array_authors = (JSONArray) docAttrsObject.get("author");
                                for (int j = 0; j < array_authors.length(); j++) {
                                    if (j == array_authors.length() - 1)
                                        authorsName.append(array_authors.get(j));
                                    else
                                        authorsName.append(array_authors.get(j) + ", ");

                                }

                                strAuthors = authorsName.toString();
                            }
                            if (docAttrsObject.has("sub_category_name")) {
                                JSONArray array_subject_category = (JSONArray) docAttrsObject.get("sub_category_name");

                                StringBuilder subjectCategories = new StringBuilder();
                                for (int j = 0; j < array_subject_category.length(); j++) {
                                    if (j == array_subject_category.length() - 1)
                                        subjectCategories.append(array_subject_category.get(j));
                                    else
                                        subjectCategories.append(array_subject_category.get(j) + ", ");

                                }
                                strSubjectCategory = subjectCategories.toString();
                            }

                            if (docAttrsObject.has("sub_category_code")) {
                                // Unlike the other attributes, this one is read whole with
                                // getString rather than as the first element of an array.
                                strSubCategoryCode = docAttrsObject.getString("sub_category_code");
                            }

                            if (docAttrsObject.has("thumbnail_url")) {
                                JSONArray array_image_url = (JSONArray) docAttrsObject.get("thumbnail_url");
                                strImage = array_image_url.get(0).toString();
                            }

                            if (docAttrsObject.has("publication_year")) {
                                JSONArray array_publication_year = (JSONArray) docAttrsObject.get("publication_year");
                                strPublicationYear = array_publication_year.get(0).toString();
                            }

                            // Every element is compared and the loop does not stop early. The
                            // consortia loop below stops at its first match.
                            if (docAttrsObject.has("org_id")) {
                                JSONArray array_org_id = (JSONArray) docAttrsObject.get("org_id");
                                if (array_org_id != null) {
                                    // An element equal to the organisation id, or to any one
                                    // consortium id, marks the item as subscribed.
                                    for (int j = 0; j < array_org_id.length(); j++)
                                        if (array_org_id.get(j).toString().equals(BlankActivity.ORG_ID))
                                            isSubscribedContent = true;
                                }
                            }
                            if (docAttrsObject.has("consortia_id")) {

                                JSONArray array_consortia_id = (JSONArray) docAttrsObject.get("consortia_id");
                                if (array_consortia_id != null) {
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
                                    // The first element is compared with the strings "1" and "2"
                                    // using equals, so a numeric element matches neither and
                                    // strAccessType stays null.
                                    if (array_access_type.get(0).equals("1"))
                                        strAccessType = getResources().getString(R.string.Premium);
                                    else if (array_access_type.get(0).equals("2"))
                                        strAccessType = getResources().getString(R.string.Open);
                                }
                            }

                            if (docAttrsObject.has("publication_name")) {
                                JSONArray array_publication_year = (JSONArray) docAttrsObject.get("publication_name");
                                strPublicationName = array_publication_year.get(0).toString();
                            }

                            if (docAttrsObject.has("source_type_code")) {
                                JSONArray array_publication_year = (JSONArray) docAttrsObject.get("source_type_code");
                                strSourceTypeCode = array_publication_year.get(0).toString();
                            }

                            String sourceTypeName = null;
                            if (docAttrsObject.has("source_type_name")) {
                                JSONArray array_source_type_name = (JSONArray) docAttrsObject.get("source_type_name");
                                sourceTypeName = array_source_type_name.get(0).toString();
                            } else {

                                // The fallback name comes from the stored content-type JSON, which
                                // maps names to codes. The first key whose value equals the code
                                // wins, so {"Books":"2"} with code "2" gives "Books". A null or
                                // unparsable preference throws inside the try, and the name stays
                                // null.
                                if (strSourceTypeCode != null) {
                                    JSONObject contentTypeJsonObject = getContentTypeValueFromPreferences();

                                    try {
                                        Iterator<String> keysIterator = contentTypeJsonObject.keys();
                                        while (keysIterator.hasNext()) {
                                            String keyStr = keysIterator.next();
                                            String valueStr = contentTypeJsonObject.getString(keyStr);
                                            if (strSourceTypeCode.equals(valueStr)) {
                                                sourceTypeName = keyStr;
                                                break;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // The link stored as strYoutubeUrl prefers fulltext_url, then
                            // publication_url, then abstract_url.
                            if (docAttrsObject.has("fulltext_url")) {
                                JSONArray array_publication_year = (JSONArray) docAttrsObject.get("fulltext_url");
                                strYoutubeUrl = array_publication_year.get(0).toString();

                            } else if (docAttrsObject.has("publication_url")) {
                                JSONArray array_publication_year = (JSONArray) docAttrsObject.get("publication_url");
                                strYoutubeUrl = array_publication_year.get(0).toString();

                            } else if (docAttrsObject.has("abstract_url")) {
                                JSONArray array_publication_year = (JSONArray) docAttrsObject.get("abstract_url");
                                strYoutubeUrl = array_publication_year.get(0).toString();
                            }

                            if (docAttrsObject.has("publisher_source")) {
                                JSONArray array_publication_year = (JSONArray) docAttrsObject.get("publisher_source");
                                strPublisher = array_publication_year.get(0).toString();
                            }

                            if (docAttrsObject.has("isbn")) {
                                JSONArray array_publication_year = (JSONArray) docAttrsObject.get("isbn");
                                strIsbn = array_publication_year.get(0).toString();
                            }

                            if (docAttrsObject.has("language")) {
                                JSONArray array_publication_year = (JSONArray) docAttrsObject.get("language");
                                strLanguage = array_publication_year.get(0).toString();
                            }

                            if (docAttrsObject.has("sjrrank")) {
                                JSONArray array_publication_year = (JSONArray) docAttrsObject.get("sjrrank");
                                strSjrValue = array_publication_year.get(0).toString();
                            }

                            // The publication link prefers publication_url and falls back to
                            // abstract_url. It never uses fulltext_url.
                            if (docAttrsObject.has("publication_url")) {
                                JSONArray array_publication_year = (JSONArray) docAttrsObject.get("publication_url");
                                strPublicationUrl = array_publication_year.get(0).toString();
                            } else if (docAttrsObject.has("abstract_url")) {
                                JSONArray array_publication_year = (JSONArray) docAttrsObject.get("abstract_url");
                                strPublicationUrl = array_publication_year.get(0).toString();
                            }

                            if (docAttrsObject.has("issn_print")) {
                                JSONArray array_publication_year = (JSONArray) docAttrsObject.get("issn_print");
                                strPrintIssn = array_publication_year.get(0).toString();
                            }

                            if (docAttrsObject.has("eissn")) {
                                JSONArray array_publication_year = (JSONArray) docAttrsObject.get("eissn");
                                strOnlineIssn = array_publication_year.get(0).toString();
                            }

                            if (docAttrsObject.has("eigen_factor")) {
                                JSONArray array_publication_year = (JSONArray) docAttrsObject.get("eigen_factor");
                                strEignFactor = array_publication_year.get(0).toString();
                            }

                            if (docAttrsObject.has("impact_factor")) {
                                JSONArray array_publication_year = (JSONArray) docAttrsObject.get("impact_factor");
                                strImpactFactor = array_publication_year.get(0).toString();
                            }
                            if (docAttrsObject.has("peer_reviewed")) {
                                JSONArray array_publication_year = (JSONArray) docAttrsObject.get("peer_reviewed");
                                strPeerReviewed = array_publication_year.get(0).toString();
                            }
                            // The constructor arguments are positional and mostly Strings, so
                            // swapping two of them still compiles but fills the wrong fields.
                            contentTypeDataArrayList.add(new LibraryDescriptionData(strPublicationYear, strAuthors, strTitle, strSubjectCategory, strImage, isSubscribedContent,
                                    strAccessType, strPublicationName, strSourceTypeCode, strPublisher, strIsbn, strLanguage, strSjrValue, strPublicationUrl, strPrintIssn, strOnlineIssn, strEignFactor, strImpactFactor, strPeerReviewed, sourceTypeName, strYoutubeUrl, strSubCategoryCode));
                        }

                        if (contentTypeDataArrayList.size() > 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            noRecordFoundView.setVisibility(View.GONE);

                            // New items are appended, so the adapter's list grows page by page
                            // until the next reset.
                            catalogListMain.addAll(contentTypeDataArrayList);

                            // One adapter is created per reset, carrying the SERVICE_TAG and
                            // searchedFrom of that moment. Later pages only notify it.
                            if (rcAdapter == null) {
                                rcAdapter = new LibraryDescriptionRecyclerViewAdapter(getActivity(), catalogListMain, SERVICE_TAG, searchedFrom);
                                rcAdapter.setDataFromContentTypeFragment(json_arrayDocList);
                                recyclerView.setAdapter(rcAdapter);
                            } else {
                                recyclerView.invalidate();
                                rcAdapter.notifyDataSetChanged();
                            }
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            noRecordFoundView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // An empty doclist hides the grid and shows the no-record view, whatever
                        // the offset of the page.
                        recyclerView.setVisibility(View.GONE);
                        noRecordFoundView.setVisibility(View.VISIBLE);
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
                // For example, a failed page at offset 20 with a mobile page size of 10 sets count
                // to 10. The next loadMore adds 10 and asks for offset 20 again. A failed first
                // page makes count negative, -10, and it returns to 0 in the same way.
                count = offSetData - (isTablet ? numberOfItemsOnTablet : numberOfItemsOnMobile);
                errorHandler(results);
            }
        }, true);
        // The request body is built at call time, so it carries the filters and sort in effect
        // when the request is sent.
        loader.execute(new String[]{"/performSearch", getRequestParam(offSetData, callServiceTAG)});
    }

    /**
     * Fills in a default sort for the current tab only while no sort has been chosen. A tag
     * matching none of the three keys stores an empty sort list.
     */
    private void prepareDefaultSortIfEmpty(String serviceTag) {
        if (selectedFilters.size() == 0) {
            List<String> sortList = new ArrayList<>();
            if (AppConstant.KEY_ECATALOG.equals(serviceTag))
                sortList.add(AppConstant.KEY_ALPHABETICAL_VALUE);
            else if (AppConstant.KEY_SECTION.equals(serviceTag))
                sortList.add(AppConstant.KEY_SEQUENCE_VALUE);
            else if (AppConstant.KEY_NEWS_MULTIMEDIA.equals(serviceTag))
                sortList.add(AppConstant.FILTER_SORT_DETAILS);

            selectedFilters.put(AppConstant.FILTER_SORT_KEY, sortList);
        }
    }

    /**
     * Builds the /performSearch body. Identity fields, resultType, offset and a limit equal to the
     * page size are always sent; sort and filter are added when present.
     */
    private String getRequestParam(int offset, String callServiceTAG) {
        HashMap<String, Object> postParameters = new HashMap<String, Object>();

        postParameters.put("orgId", orgId);
        postParameters.put("deviceId", deviceId);
        postParameters.put("loginId", loginId);

        // searchedFrom and searchTermFilter are sent only when searchedFrom equals "Content Type".
        if (searchedFrom.equals("Content Type")) {
            postParameters.put("searchedFrom", searchedFrom);
            postParameters.put("searchTermFilter", searchTermFilter);
        }

        postParameters.put("resultType", callServiceTAG);
        postParameters.put("offset", offset);

        if (isTablet)
            postParameters.put("limit", numberOfItemsOnTablet);
        else
            postParameters.put("limit", numberOfItemsOnMobile);

        List listReplaceHead = new ArrayList<Map<String, String>>();
        Map<String, String> subObject = new HashMap<String, String>();

        // Uses SERVICE_TAG rather than the parameter, so the default sort follows the current tab.
        prepareDefaultSortIfEmpty(SERVICE_TAG);

        if (selectedFilters.containsKey(AppConstant.FILTER_SORT_KEY)) {
            if (selectedFilters.size() > 0) {
                List<String> sortBy = selectedFilters.get(AppConstant.FILTER_SORT_KEY);
                //Send sort values only if it's not default Sort.
                if (!sortBy.contains(AppConstant.FILTER_SORT_DETAILS)) {
                    if (sortBy.contains(AppConstant.KEY_NEWEST_FIRST_VALUE))
                        subObject.put(AppConstant.KEY_PUBLICATION_YEAR, AppConstant.KEY_SORT_DESC);
                    else if (sortBy.contains(AppConstant.KEY_ALPHABETICAL_VALUE))
                        subObject.put(AppConstant.KEY_ALPHABETICALLY, AppConstant.KEY_SORT_ASC);
                    else if (sortBy.contains(AppConstant.KEY_SEQUENCE_VALUE))
                        subObject.put(AppConstant.KEY_SEQUENCE, AppConstant.KEY_SORT_ASC);
                }
                listReplaceHead.add(subObject);
                postParameters.put(AppConstant.KEY_SORT_BY, listReplaceHead);
            }
        }

        if (filterDataString != null && filterDataString.size() > 0) {
            postParameters.put(AppConstant.KEY_FILTER, filterDataString);
        }

        // Sent as the string "true", not as a JSON boolean.
        postParameters.put("isNewRemoteAccess", "true");
        Gson gson = new Gson();
        String jsonreq = gson.toJson(postParameters);

        return jsonreq;
    }

    /**
     * Expects the fragment's arguments to be set. The title stays on this instance, while the
     * other values go into the static request fields.
     */
    private void getDataFromActivity() {
        Bundle bundle = getArguments();
        title = bundle.getString("title");

        orgId = bundle.getString("orgId");
        loginId = bundle.getString("loginId");
        deviceId = bundle.getString("deviceId");
        searchedFrom = bundle.getString("searchedFrom");
        searchTermFilter = bundle.getString("searchTermFilter");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView toolbarTextView = (TextView) getActivity().findViewById(R.id.textview_title);
        toolbarTextView.setText(title);
    }

    /**
     * Parses the stored content-type details. If parsing fails, the exception is printed and null
     * is returned, and the caller's try block then handles the null.
     */
    private JSONObject getContentTypeValueFromPreferences() {

        PreferenceManager preference = new PreferenceManager(getContext());
        String contentType = preference.getContentTypeDetails();
        JSONObject object = null;

        try {
            object = new JSONObject(contentType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Asks for the next page only while fewer items are loaded than totalHits and no request is in
     * flight. For example, count 0 on a phone with page size 10 requests offset 10.
     */
    public void loadMore(String callServiceTAG) {
        if (catalogListMain.size() < totalListOfElement) {
            if (!flag) {
                if (isTablet)
                    count = count + numberOfItemsOnTablet;
                else
                    count = count + numberOfItemsOnMobile;

                getDataFromWebService(count, callServiceTAG);
            }
            Log.d("MORGAN", "@@@@@@ after Load " + catalogListMain.size());
            // Both resets happen as soon as the request is sent, without waiting for its answer.
            // flag is what keeps a second page from being sent meanwhile.
            isLoading = false;
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            // Everything is loaded, so isLoading stays true and later scroll events only reach
            // this branch.
            isLoading = true;
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Log.d("MORGAN", "@@@ MORGAN onScroll");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // The filter item opens the filter screen only when tabs are known and a facet map exists.
        // With tabs known but no facet map, it does nothing and still reports the item as handled.
        switch (menuItem.getItemId()) {
            case R.id.filter:
                Log.d("MORGAN", "Menu filter here");

                if (tempList != null && tempList.size() > 0) {
                    if (filterJsonObject != null) {
                        Intent intent = new Intent(getContext(), ItemListActivity.class);
                        intent.putExtra("FILTER_JSON_OBJECT", filterJsonObject.toString());
                        // The filter activity receives the facet JSON, a fixed tag and the current
                        // tab key. Its result comes back through onActivityResult.
                        intent.putExtra("FILTER_TAG", "content type");
                        intent.putExtra("TAB", SERVICE_TAG);
                        startActivityForResult(intent, FILTER_CODE);
                    }
                } else
                    Toast.makeText(getContext(), R.string.no_filter_available, Toast.LENGTH_LONG).show();
                break;

            default:
                // Other menu items fall through to the default handling.
                return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    /**
     * Rebuilds filterMap from the latest facetMap. For example, the e-catalogue tab gives "0" →
     * [details, newest, alphabetical]. A facet A with two values then becomes "1", and an empty or
     * failing facet consumes no number.
     */
    private void initializeFilterDataFromWebService() {

        int i = 0;
        filterMap = new HashMap();
        PreferenceManager preference = new PreferenceManager(getContext());

        // filterMap has just been replaced by an empty map, so this branch always runs.
        if (filterMap.size() == 0) {
            List<String> filterDetailListSort = new ArrayList();

            filterDetailListSort.add(AppConstant.FILTER_SORT_DETAILS);
            filterDetailListSort.add(AppConstant.KEY_NEWEST_FIRST_VALUE);

            // The multimedia tab gets only the first two sort options.
            if (SERVICE_TAG.equals(AppConstant.KEY_ECATALOG))
                filterDetailListSort.add(AppConstant.KEY_ALPHABETICAL_VALUE);
            else if (SERVICE_TAG.equals(AppConstant.KEY_SECTION))
                filterDetailListSort.add(AppConstant.KEY_SEQUENCE_VALUE);

            filterMap.put(String.valueOf(i++), filterDetailListSort);
        }

        Iterator iterator = filterJsonObject.keys();
        while (iterator.hasNext()) {
            Map<String, String> tempSectionMap = new HashMap<String, String>();
            String sectionData;
            List<String> filterDetailList = new ArrayList<String>();
            List<String> filterDetailListWithoutCount = new ArrayList<String>();

            String keyStr = (String) iterator.next();

            // In the Section tab, the added-type facet is skipped, and the list-name facet too when a section is chosen
            if (SERVICE_TAG.equals(AppConstant.KEY_SECTION)) {
                if (keyStr.equals(AppConstant.KEY_LIST_NAME)) {
                    if (sectionId != null)
                        continue;
                } else if (keyStr.equals(AppConstant.KEY_ADDED_TYPE)) {
                    continue;
                }
            }

            try {
                JSONArray jsonArray = filterJsonObject.getJSONArray(keyStr);

                // This is to get Section Filter Names ---- Start -----
                if (SERVICE_TAG.equals(AppConstant.KEY_SECTION) && keyStr.equals(AppConstant.KEY_LIST_NAME)) {
                    // The stored section JSON maps section ids to display names. It is read only
                    // for the list-name facet of the Section tab.
                    sectionData = preference.getSectionMap();
                    if (sectionData != null && !sectionData.isEmpty()) {
                        try {
                            JSONObject jObject = new JSONObject(sectionData);
                            Iterator<?> keys = jObject.keys();
                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                String values = jObject.getString(key);
                                tempSectionMap.put(key, values);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // This is to get Section Filter Names ---- End -----
                if (jsonArray.length() > 0) {

                    for (int j = 0; j < jsonArray.length(); j++) {
                        // obj and count here are locals that shadow the fields of the same names.
                        // The field count is not touched.
                        JSONObject obj = jsonArray.getJSONObject(j);
                        String count = obj.getString("count");
                        String value = obj.getString("value");

                        if (SERVICE_TAG.equals(AppConstant.KEY_SECTION)) {
                            // A section id missing from the stored map gives null, and
                            // value.trim() then throws. The catch below drops the rest of that
                            // facet.
                            if (keyStr.equals(AppConstant.KEY_LIST_NAME))
                                value = tempSectionMap.get(value);

                            if (keyStr.equals(AppConstant.KEY_ADDED_TYPE)) {
                                if (value.equals(AppConstant.KEY_LP))
                                    value = AppConstant.KEY_LP_VALUE;
                            }
                        }

                        // Each entry is shown as "name (count)", for example "Physics (12)".
                        filterDetailList.add(value.trim() + " (" + count + ")");
                        filterDetailListWithoutCount.add(value);
                    }

                    filterMap.put(String.valueOf(i++), filterDetailList);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is checked, not the request code. The filter activity signals
        // applied filters by returning FILTER_CODE, 2, as its result code.
        if (resultCode == FILTER_CODE) {
            count = 0;
            if (data != null) {
                filterDataString = data.getStringArrayListExtra("FilterRequest");

                data.getStringExtra("clearFilter");

                // With new filters, the list and the recycler's views are cleared and the adapter
                // is dropped, so page 0 builds a fresh adapter. When offline, nothing is cleared
                // or requested.
                if (filterDataString != null) {
                    SplashScreen obj = new SplashScreen();
                    if (obj.haveNetworkConnection(getActivity())) {
                        catalogListMain.clear();
                        recyclerView.removeAllViewsInLayout();
                        rcAdapter = null;
                        getDataFromWebService(count, SERVICE_TAG);
                    }
                } else {
                    // Without a FilterRequest list, filterDataString is now null, so no filter is
                    // sent. selectedFilters is cleared, so the default sort applies again. The
                    // existing adapter is kept.
                    SplashScreen obj = new SplashScreen();
                    if (obj.haveNetworkConnection(getActivity())) {
                        catalogListMain.clear();
                        if (rcAdapter != null)
                            rcAdapter.notifyDataSetChanged();
                        selectedFilters.clear();
                        getDataFromWebService(count, SERVICE_TAG);
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            count = 0;
            catalogListMain.clear();
            if (rcAdapter != null)
                rcAdapter.notifyDataSetChanged();
            getDataFromWebService(count, SERVICE_TAG);
        }
    }

    /**
     * The static filter maps would otherwise outlive this fragment and carry into the next
     * instance.
     */
    @Override
    public void onDestroy() {
        Log.d("Knimbus", "Content type Fragment - onDestroy");
        if (selectedFilters != null)
            selectedFilters.clear();

        if (filterMap != null)
            filterMap.clear();

        super.onDestroy();
    }
}
