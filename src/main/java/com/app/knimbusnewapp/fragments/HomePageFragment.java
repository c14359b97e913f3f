/*
 * Shows a home screen with up to three tabs (section, subject and source), each filling a grid
 * with items fetched from a web service endpoint. onCreateView sizes the grid columns from the
 * screen width, reads the org, login and device ids from the fragment arguments, shows only the
 * tabs named in the stored menu list and loads the first allowed one. Each tab loader clears the
 * shared lists and adapters, disables its own button to mark it as selected, sets the shared
 * SERVICE_TAG and calls getDataFromWebService. That method's callback parses the JSON and builds
 * or refreshes the adapters. The scroll listener and loadMore share count, totalSubjects,
 * isLoading and flag to ask for further pages, and errorHandling sends the user to Login for some
 * response codes.
 */
package com.app.knimbusnewapp.fragments;

import android.content.Intent;
import android.os.Bundle;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.knimbusnewapp.R;
import com.app.knimbusnewapp.activities.Login;
import com.app.knimbusnewapp.activities.SplashScreen;
import com.app.knimbusnewapp.adapter.LibraryRecyclerViewAdapter;
import com.app.knimbusnewapp.adapter.SectionRecyclerViewAdapter;
import com.app.knimbusnewapp.adapter.SubjectRecyclerViewAdapter;
import com.app.knimbusnewapp.controllers.KnimbusAsyncLoader;
import com.app.knimbusnewapp.pojo.PublishersData;
import com.app.knimbusnewapp.pojo.SectionData;
import com.app.knimbusnewapp.pojo.SubjectsData;
import com.app.knimbusnewapp.service.PreferenceManager;
import com.app.knimbusnewapp.util.AppConstant;
import com.app.knimbusnewapp.util.GridAutofitLayoutManager;
import com.app.knimbusnewapp.util.MyApplication;
import com.app.knimbusnewapp.util.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomePageFragment extends Fragment {


    /**
     * Key of the tab last requested. Each tab loader sets it before its request, and the scroll
     * listener reads it to decide whether to page. Being static, it is shared by every instance of
     * this fragment in the process.
     */
    private static String SERVICE_TAG=null;

    /**
     * Each tab loader disables only its own button, and getCurrentTab reads the disabled button to
     * find the selected tab.
     */
    private Button subjectTabButton,sourceTabButton,showAllButton;
    private View subjectUnderlineView,sourceUnderlineView;
    private LinearLayout subjectTabLayout,sourceTabLayout;
    /**
     * Wrappers for the subscribed and open publisher grids, shown only while the source tab has
     * results.
     */
    private LinearLayout linearLayoutSubscribe,linearLayoutOpen,linearLayoutSubscribedOpen;
    private ScrollView nestedScrollView;
    /**
     * recyclerView shows sections and subjects, while recyclerViewSubscribe and recyclerViewOpen
     * show the two halves of the source response.
     */
    RecyclerView recyclerView,recyclerViewSubscribe,recyclerViewOpen;
    SubjectRecyclerViewAdapter rcAdapter;
    LibraryRecyclerViewAdapter publisherAdapter;
    SectionRecyclerViewAdapter sectionAdapter;
    /**
     * A null adapter here means the next source response builds a fresh one. getSourceData nulls
     * both before each request.
     */
    LibraryRecyclerViewAdapter rcAdapterSubscribe,rcAdapterOpen;
    private List<SubjectsData> subjectsListMain;
    private List<PublishersData> publisherListMain;
    private List<SectionData> sectionListMain;
    private Button sectionTabButton;
    private View sectionUnderlineView;
    private LinearLayout sectionTabLayout;
    RelativeLayout noRecordFoundView;
    private List<String> rowListItem;
    TextView resultText;
    /**
     * Overwritten from each response that carries these keys and handed to adapters built
     * afterwards. Being static, they can be read without an instance.
     */
    public static String squarImagesPath,rectangleImagesPath,imageExtension;
    private GridAutofitLayoutManager gridLayoutManager,gridLayoutManagerSubscribe,gridLayoutManagerOpen;
    /**
     * Set once in onCreateView from the screen width and shared by all three grid layout managers.
     */
    private int mColumnWidth;
    /**
     * Set by the scroll listener when the last item is visible and the server reports more than is
     * loaded. loadMore clears it after asking for a page.
     */
    private boolean isLoading = false;
    private int previousTotal = 0;
    private int visibleThreshold = 2;
    ProgressBar progressBar;
    private int next = 0;
    private int totalItem = 0;
    private String loginId;
    private String deviceId;
    private String orgId=null;
    private int firstVisibleItem, totalItemCount, lastVisibleItem;
    List<PublishersData> publishersList = new ArrayList<>();
    /**
     * Offset sent with the next request. Every tab loader resets it to 0, and loadMore raises it
     * by one page size.
     */
    int count = 0;
    /**
     * Server totalCount for the current tab. Tab loaders reset it to 0, and the scroll listener
     * and loadMore compare it with the loaded count.
     */
    int totalSubjects;
    PreferenceManager preference;
    boolean isTablet=false;
    /**
     * True from the moment a request is built until a non-null result arrives. loadMore sends
     * nothing while it is true.
     */
    boolean flag=false;
    private int notificationCount=0;
    /**
     * Page sizes read from integer resources. They serve both as the request limit and as the step
     * loadMore adds to count.
     */
    int numberOfItemsOnTablet, numberOfItemsOnMobile;
    /**
     * Menu names split out of the stored menu string in onCreateView.
     */
    String[] nav_header=null;
    /**
     * Record whether the last source response showed the subscribed and open sections.
     */
    private boolean subscribedPublisherListVisible,openPublisherListVisible;
    int subscribedTotalCount=0;
    int openTotalCount=0;


    /**
     * Inflates the layout, picks a column width, shows the allowed tabs, loads the first one and
     * wires the tab buttons, the show-all button and the paging scroll listener.
     */
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_page_fragment, container, false);
        progressBar = (ProgressBar)view.findViewById(R.id.countItem);
        noRecordFoundView = (RelativeLayout) view.findViewById(R.id.noRecordFoundView);

        showAllButton=(Button)view.findViewById(R.id.show_all_btn);
        // Reads the display size in pixels from the window manager. Only the width is used to
        // choose the column width.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowmanager = (WindowManager)getActivity().getApplicationContext().getSystemService(getActivity().WINDOW_SERVICE);
        windowmanager.getDefaultDisplay().getMetrics(displayMetrics);
        int deviceWidth = displayMetrics.widthPixels;
        int deviceHeight = displayMetrics.heightPixels;
        Log.d("TAG", "Width :"+deviceWidth+","+"Height :"+deviceHeight);
        // Example: a width of 800 px uses the 260 integer resource, and 1080 px uses the 400 one.
        // A 600 px screen at density 2.0 gives 300 dp, and 300 / 1.8 = 166.67, which the int cast
        // cuts to 166.
        if(deviceWidth>=720 && deviceWidth<960) {
            mColumnWidth = getResources().getInteger(R.integer.card_view_column_width_260);
        }else if(deviceWidth<720){
            float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
            mColumnWidth = (int)(dpWidth/1.8);
        }else {
            mColumnWidth = getResources().getInteger(R.integer.card_view_column_width_400);
        }

        // Page sizes are read here, so getRequestParam and loadMore can use them from the first
        // request on.
        numberOfItemsOnTablet = getResources().getInteger(R.integer.get_number_of_item_tablets);
        numberOfItemsOnMobile = getResources().getInteger(R.integer.get_number_of_item_mobiles);
        Log.d("TAG", mColumnWidth+","+"Mob : "+numberOfItemsOnMobile+", Tab:"+numberOfItemsOnTablet);
        // The lists are created before any loader runs, because every loader calls clear() on
        // them.
        preference=new PreferenceManager(getContext());
        subjectsListMain = new ArrayList<>();
        publisherListMain = new ArrayList<>();
        sectionListMain = new ArrayList<>();
        // Must run before the first request, because getRequestParam sends the ids it reads.
        getDataFromActivity();
        isTablet = Utils.isTablet(getActivity());
        // A RecyclerView layout manager can be attached to only one RecyclerView, so each grid
        // gets its own manager with the same column width.
        gridLayoutManager = new GridAutofitLayoutManager(getActivity(),mColumnWidth );
        gridLayoutManagerSubscribe=new GridAutofitLayoutManager(getActivity(),mColumnWidth);
        gridLayoutManagerOpen=new GridAutofitLayoutManager(getActivity(),mColumnWidth);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_library);
        recyclerViewSubscribe=(RecyclerView)view.findViewById(R.id.recycler_view_library_subscribed);
        recyclerViewOpen=(RecyclerView)view.findViewById(R.id.recycler_view_library_open);

        linearLayoutSubscribe=(LinearLayout)view.findViewById(R.id.linearLayoutSubscribe);
        linearLayoutOpen=(LinearLayout)view.findViewById(R.id.linearLayoutOpen);
        linearLayoutSubscribedOpen=(LinearLayout)view.findViewById(R.id.linearLayoutSubscribedOpen);
        nestedScrollView = (ScrollView)view.findViewById(R.id.nestedScrollView);
        sourceTabButton=(Button)view.findViewById(R.id.sourceTabButton);
        subjectTabButton=(Button)view.findViewById(R.id.subjectTabButton);
        sectionTabButton=(Button)view.findViewById(R.id.sectionTabButton);
        subjectUnderlineView=(View)view.findViewById(R.id.underlineViewSubject);
        sourceUnderlineView=(View)view.findViewById(R.id.underlineViewSource);
        sectionUnderlineView=(View)view.findViewById(R.id.underlineViewSection);
        sectionTabLayout = (LinearLayout) view.findViewById(R.id.sectionTabLayout);
        subjectTabLayout = (LinearLayout) view.findViewById(R.id.subjectTabLayout);
        sourceTabLayout  = (LinearLayout) view.findViewById(R.id.sourceTabLayout);

        // All tab layouts start hidden. The checks below show only those named in the stored menu
        // list.
        sectionTabLayout.setVisibility(View.GONE);
        subjectTabLayout.setVisibility(View.GONE);
        sourceTabLayout.setVisibility(View.GONE);

        String visibleMenu = preference.getVisibleMenuItems();
        // Strips brackets and double quotes, then splits on commas. For example, ["A","B"] becomes
        // A,B and then the entries A and B. Spaces are not trimmed, and any "Content" entry is
        // left out.
        visibleMenu = visibleMenu.replace("[", "").replace("]", "").replace("\"","");
        List<String> itemList = new ArrayList<>();
        if(visibleMenu != null && !visibleMenu.isEmpty()){
            nav_header=visibleMenu.split(",");
            for (String menu:nav_header) {
                if(!menu.equals("Content")){
                    itemList.add(menu);
                }
            }
        }

        Log.d("Data","Tab visibility : "+itemList);

        // Normally each listed tab gets both its layout and its button. In the isCredaiApp mode
        // only the section tab is considered: its layout shows, but its button and the whole tab
        // bar are hidden.
        if (!MyApplication.isCredaiApp) {
            if(itemList.contains(AppConstant.KEY_SECTION_TAB)){
                sectionTabLayout.setVisibility(View.VISIBLE);
                sectionTabButton.setVisibility(View.VISIBLE);
            }
            if(itemList.contains(AppConstant.KEY_SUBJECT)){
                subjectTabLayout.setVisibility(View.VISIBLE);
                subjectTabButton.setVisibility(View.VISIBLE);
            }
            if(itemList.contains(AppConstant.KEY_SOURCE)){
                sourceTabLayout.setVisibility(View.VISIBLE);
                sourceTabButton.setVisibility(View.VISIBLE);
            }
        } else {
            if(itemList.contains(AppConstant.KEY_SECTION_TAB)){
                sectionTabLayout.setVisibility(View.VISIBLE);
                sectionTabButton.setVisibility(View.GONE);
                view.findViewById(R.id.tabbar).setVisibility(View.GONE);
            }
        }

        // The first tab loaded follows the order section, subject, source. Subject and source
        // start with showBqlData true, and if the list names none of the three, nothing is
        // requested.
        if(itemList.contains(AppConstant.KEY_SECTION_TAB)){
            getSectionData(false);
        }else if(itemList.contains(AppConstant.KEY_SUBJECT)){
            getSubjectsData(true);
        }else if(itemList.contains(AppConstant.KEY_SOURCE)){
            getSourceData(true);
        }


        // Returning true consumes touches that reach the root view, so they are not passed on to
        // views behind this fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        showAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickOnShowAllButton(showAllButton.getText());
            }
        });

        sectionTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSectionData(false);
            }
        });
        // The label is reset to the first show-all text because the tab loads with showBqlData
        // true, which keeps the label and the flag in step. The section button skips this because
        // getSectionData hides the button.
        sourceTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAllButton.setText(getContext().getString(R.string.show_all_btn_text_1));
                getSourceData(true);
            }
        });
        subjectTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAllButton.setText(getContext().getString(R.string.show_all_btn_text_1));
                getSubjectsData(true);
            }
        });

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Paging runs only on the main grid, which shows sections and subjects. The source grids
        // sit in a ScrollView with nested scrolling turned off.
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
                // Example: 20 items loaded and the last visible position is 19. With totalSubjects
                // 45, isLoading becomes true and loadMore runs. With totalSubjects 20 it stays
                // false.
                if (!isLoading && totalItemCount == (lastVisibleItem + 1)) {
                    if (totalSubjects > totalItemCount) {
                        isLoading = true;
                    } else {
                        isLoading = false;
                    }
                }

                if (isLoading) {
                    // Sections are not paged, only subjects and sources load more
                    progressBar.setVisibility(View.INVISIBLE);
                    if(!SERVICE_TAG.equals(AppConstant.KEY_SECTION)) {
                        loadMore(SERVICE_TAG);
                    }
                }
            }
        });

        return view;
    }



    /**
     * Toggles the show all button and reloads the current tab with or without bql data
     */
    private void clickOnShowAllButton(CharSequence text) {
        // The text_1 label switches to text_2 and reloads the current tab without show. The text_2
        // label switches back and reloads with show. subjectsListMain is cleared either way.
        if (text.equals(getContext().getString(R.string.show_all_btn_text_1))) {
            showAllButton.setText(R.string.show_all_btn_text_2);
            showBqlData = false;
            subjectsListMain.clear();
            // The section tab is reloaded with false in both branches, and its request never sends
            // show.
            if (getCurrentTab() == AppConstant.SECTION_TAB) {
                getSectionData(false);
            } else if(getCurrentTab() == AppConstant.SUBJECT_TAB){
                getSubjectsData(showBqlData);
            } else if(getCurrentTab() == AppConstant.SOURCE_TAB){
                getSourceData(showBqlData);
            }

        }

        if (text.equals(getContext().getString(R.string.show_all_btn_text_2))) {
            showAllButton.setText(R.string.show_all_btn_text_1);
            showBqlData = true;
            subjectsListMain.clear();
            if (getCurrentTab() == AppConstant.SECTION_TAB) {
                getSectionData(false);
            } else if(getCurrentTab() == AppConstant.SUBJECT_TAB){
                getSubjectsData(showBqlData);
            } else if(getCurrentTab() == AppConstant.SOURCE_TAB){
                getSourceData(showBqlData);
            }
        }
    }

    /**
     * Method Return the current Tab
     * @return : current selected Tab int
     */
    private int getCurrentTab() {
        // Checks are made in the order subject, source, section, so a later match wins. The result
        // is -1 while no button is disabled, for example before any tab has loaded.
        int tabtag = -1;
        if (!subjectTabButton.isEnabled()) {
            tabtag = AppConstant.SUBJECT_TAB;
        }

        if (!sourceTabButton.isEnabled()) {
            tabtag = AppConstant.SOURCE_TAB;
        }

        if (!sectionTabButton.isEnabled()) {
            tabtag = AppConstant.SECTION_TAB;
        }
        return tabtag;
    }

    /**
     * this method is used to getting Subject list from webservices
     * @param showBqlData : if false then dont pass show to getSubject webservice else pass
     */
    private void getSubjectsData(boolean showBqlData) {
        // Resets the offset and lists. Nulling rcAdapter makes the next subject response build a
        // new adapter instead of notifying one bound to older data.
        count = 0;
        subjectsListMain.clear();
        publisherListMain.clear();
        rcAdapter = null;
        showAllButton.setVisibility(View.VISIBLE);
        this.showBqlData = showBqlData;

        // The disabled button marks this tab as current for getCurrentTab.
        subjectTabButton.setEnabled(false);
        sectionTabButton.setEnabled(true);
        sourceTabButton.setEnabled(true);

        subjectUnderlineView.setVisibility(View.VISIBLE);
        sectionUnderlineView.setVisibility(View.GONE);
        sourceUnderlineView.setVisibility(View.GONE);

        // The scroll listener reads SERVICE_TAG to page this tab. getDataFromWebService also takes
        // it as its tag.
        SERVICE_TAG = AppConstant.KEY_SUBJECT;
        // A zero total lets the callback show the empty view when the response has no "data".
        totalSubjects = 0;

        // A SplashScreen instance is used here only for its network check and its alert dialog.
        // With no connection, no request is made and the lists stay cleared.
        SplashScreen obj = new SplashScreen();
        if (obj.haveNetworkConnection(getActivity())) {
            // getDataFromWebService sets flag back to true at once, so this only matters if no
            // request follows.
            flag=false;
            getDataFromWebService(count, SERVICE_TAG, showBqlData);
        } else {
            obj.setAlertMessage(getActivity());
        }

    }

    private boolean showBqlData = true;

    /**
     * this method is used to getting Section list from webservices
     * @param showBqlData : passed on to the request, the section request itself never sends show
     */
    private void getSectionData(boolean showBqlData) {
        count = 0;
        sectionListMain.clear();
        subjectsListMain.clear();
        publisherListMain.clear();
        // Nulling sectionAdapter makes the next section response build a new adapter. The show-all
        // button is hidden because section requests never send show.
        sectionAdapter = null;
        showAllButton.setVisibility(View.GONE);

        sourceTabButton.setEnabled(true);
        subjectTabButton.setEnabled(true);
        sectionTabButton.setEnabled(false);

        sectionUnderlineView.setVisibility(View.VISIBLE);
        subjectUnderlineView.setVisibility(View.GONE);
        sourceUnderlineView.setVisibility(View.GONE);

        // The section tag makes the scroll listener skip loadMore.
        SERVICE_TAG = AppConstant.KEY_SECTION;
        totalSubjects = 0;
        SplashScreen obj = new SplashScreen();
        if (obj.haveNetworkConnection(getActivity())) {
            flag=false;
            getDataFromWebService(count, SERVICE_TAG, showBqlData);
        } else {
            obj.setAlertMessage(getActivity());
        }
    }

    /**
     * this method is used to getting Source list from webservices
     * @param showBqlData : if false then dont pass show to getSources webservice else pass
     */
    private void getSourceData(boolean showBqlData) {
        count = 0;
        subjectsListMain.clear();
        publisherListMain.clear();
        // Both source adapters are built only while null, so clearing them here lets the next
        // response replace the subscribed and open grids.
        publisherAdapter = null;
        rcAdapterOpen = null;
        rcAdapterSubscribe = null;
        showAllButton.setVisibility(View.VISIBLE);
        this.showBqlData = showBqlData;

        subjectTabButton.setEnabled(true);
        sectionTabButton.setEnabled(true);
        sourceTabButton.setEnabled(false);

        subjectUnderlineView.setVisibility(View.GONE);
        sectionUnderlineView.setVisibility(View.GONE);
        sourceUnderlineView.setVisibility(View.VISIBLE);

        // The request uses KEY_SOURCE_TAB, a different constant from KEY_SOURCE, which only
        // controls tab visibility in onCreateView.
        SERVICE_TAG = AppConstant.KEY_SOURCE_TAB;
        totalSubjects = 0;

        SplashScreen obj = new SplashScreen();
        if (obj.haveNetworkConnection(getActivity())) {
            flag=false;
            getDataFromWebService(count, SERVICE_TAG, showBqlData);
        } else {
            obj.setAlertMessage(getActivity());
        }


    }


    /**
     * Sets the host activity's title view on every resume. The activity layout must contain
     * textview_title.
     */
    @Override
    public void onResume() {
        super.onResume();
        TextView title = (TextView) getActivity().findViewById(R.id.textview_title);
        title.setText("Home");
    }

    /**
     * Marks a request as in flight and builds a loader whose callback parses the response for
     * callServiceTAG. It then sends the request to the endpoint that matches the tag, with
     * offSetData as the offset.
     */
    private void getDataFromWebService(int offSetData, final String callServiceTAG, final boolean showBqlData) {
        flag=true;

        KnimbusAsyncLoader loader = new KnimbusAsyncLoader(getContext(), new KnimbusAsyncLoader.KnimbusAsyncListener() {
            @Override
            public void onPostExecute(JSONObject results) throws Exception {
                // Filled from the response and passed into every SectionData built below.
                String sectionDefaultLogo = null;
                // A null result is ignored, and flag stays true, so loadMore sends nothing until a
                // tab loader runs again.
                if (results != null) {
                    flag=false;
                    try {
                        // Without "data", the empty view shows only if this tab has counted no
                        // total yet. Otherwise the get below throws, and the catch at the end only
                        // logs it.
                        if (!results.has("data") && totalSubjects == 0) {
                            recyclerView.setVisibility(View.GONE);
                            nestedScrollView.setVisibility(View.GONE);
                            noRecordFoundView.setVisibility(View.VISIBLE);
                        } else {
                            // A "data" value that is not a JSONArray throws ClassCastException
                            // here, and the outer catch logs it.
                            JSONArray json_arrayData = (JSONArray) results.get("data");

                            if (results.has("sectionDefaultLogo")) {
                                sectionDefaultLogo = results.getString("sectionDefaultLogo");
                            }

                            // The total drives paging: loadMore keeps requesting while fewer items
                            // are loaded than this.
                            if (results.has("totalCount")) {
                                totalSubjects = results.getInt("totalCount");
                            }

                            // The shared image paths are replaced only when the response carries
                            // them, so earlier values stay otherwise.
                            if (results.has("squarePath")) {
                                squarImagesPath = results.getString("squarePath");
                            }

                            if (results.has("rectanglePath")) {
                                rectangleImagesPath = results.getString("rectanglePath");

                            }

                            if (results.has("imgExtension")) {
                                imageExtension = results.getString("imgExtension");
                            }

                            if ((json_arrayData != null) && (json_arrayData instanceof JSONArray)) {
                                // The branch follows the tag captured when the request was made,
                                // not the current SERVICE_TAG. A response that arrives after a tab
                                // switch is still parsed for its own tab.
                                if (callServiceTAG.equals(AppConstant.KEY_SECTION)) {
                                    nestedScrollView.setVisibility(View.GONE);
                                    linearLayoutSubscribedOpen.setVisibility(View.GONE);
                                    linearLayoutSubscribe.setVisibility(View.GONE);
                                    linearLayoutOpen.setVisibility(View.GONE);

                                    PreferenceManager preference = new PreferenceManager(getContext());


                                    // Clearing before adding makes each section response replace
                                    // the list rather than extend it.
                                    sectionListMain.clear();
                                    List<SectionData> sectionDataArrayList = new ArrayList<>();
                                    // Maps section id to name and is saved to preferences after
                                    // the loop. For a repeated id, the last name wins.
                                    Map<String, String> tempSectionMap = new HashMap<>();
                                    for (int i = 0; i < json_arrayData.length(); i++) {
                                        JSONObject jsonObject = (JSONObject) json_arrayData.get(i);

                                        // Each getString or getInt throws JSONException when a key
                                        // is missing, which abandons the whole response in the
                                        // outer catch. createdDate is read as an int, modifiedDate
                                        // as a string.
                                        tempSectionMap.put(jsonObject.getString("sectionId"), jsonObject.getString("sectionName"));
                                        sectionDataArrayList.add(new SectionData(jsonObject.getString("sectionId"),
                                                jsonObject.getString("orgId"),
                                                jsonObject.getString("sectionName"),
                                                jsonObject.getString("sectionDesc"),
                                                jsonObject.getString("sectionCoverImage"),

                                                jsonObject.getString("sectionLogo"),
                                                jsonObject.getInt("createdDate"),
                                                jsonObject.getString("modifiedDate"),
                                                jsonObject.getInt("sequence"),
                                                sectionDefaultLogo));

                                    }

                                    preference.saveSectionMap(tempSectionMap);
                                    if (sectionDataArrayList.size() > 0) {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        noRecordFoundView.setVisibility(View.GONE);
                                        sectionListMain.addAll(sectionDataArrayList);

                                        // A fresh adapter is built after each tab switch, because
                                        // getSectionData nulls it. Otherwise the existing adapter
                                        // is notified.
                                        if (sectionAdapter == null) {
                                            sectionAdapter = new SectionRecyclerViewAdapter(getContext(), sectionListMain);
                                            sectionAdapter.setDataFromSectionFragment(orgId, loginId, deviceId);
                                            recyclerView.setAdapter(sectionAdapter);
                                        } else {
                                            recyclerView.invalidate();
                                            sectionAdapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        recyclerView.setVisibility(View.GONE);
                                        noRecordFoundView.setVisibility(View.VISIBLE);
                                    }

                                } else if (callServiceTAG.equals(AppConstant.KEY_SOURCE_TAB)) {
                                    // Source results use the two grids inside the scroll view, so
                                    // the main grid is hidden.
                                    recyclerView.setVisibility(View.GONE);
                                    nestedScrollView.setVisibility(View.VISIBLE);
                                    linearLayoutSubscribedOpen.setVisibility(View.VISIBLE);
                                    try {
                                        JSONArray json_arrayDataSubscribe, json_arrayDataOpen;
                                        recyclerViewSubscribe.setHasFixedSize(true);
                                        recyclerViewSubscribe.setLayoutManager(gridLayoutManagerSubscribe);
                                        recyclerViewOpen.setHasFixedSize(true);
                                        recyclerViewOpen.setLayoutManager(gridLayoutManagerOpen);
                                        List<PublishersData> publishersList = new ArrayList<>();
                                        // The counts are reset so that a response missing them
                                        // leaves both sections treated as empty.
                                        subscribedTotalCount=0;openTotalCount=0;

                                        // Only when both keys are missing does the empty view
                                        // show. If just one is missing, the get below throws, and
                                        // the catch at the end of this branch logs it.
                                        if(!results.has("subscribedData") && !results.has("openData")){
                                            linearLayoutSubscribe.setVisibility(View.GONE);
                                            linearLayoutOpen.setVisibility(View.GONE);

                                            noRecordFoundView.setVisibility(View.VISIBLE);
                                        }else {
                                            json_arrayDataSubscribe = (JSONArray) results.get("subscribedData");
                                            json_arrayDataOpen = (JSONArray) results.get("openData");

                                            squarImagesPath = results.getString("squarePath");
                                            rectangleImagesPath = results.getString("rectanglePath");
                                            imageExtension = results.getString("imgExtension");
                                            subscribedTotalCount = results.getInt("subscribedTotalCount");
                                            openTotalCount = results.getInt("openTotalCount");

                                            // With both counts zero, the empty view shows. The
                                            // blocks below still run, and each one hides its own
                                            // section.
                                            if (subscribedTotalCount == 0 && openTotalCount == 0) {
                                                linearLayoutSubscribe.setVisibility(View.GONE);
                                                linearLayoutOpen.setVisibility(View.GONE);
                                                subscribedPublisherListVisible=false;
                                                openPublisherListVisible=false;
                                                noRecordFoundView.setVisibility(View.VISIBLE);
                                            }

                                            if (subscribedTotalCount > 0) {
                                                if (json_arrayDataSubscribe != null && json_arrayDataSubscribe instanceof JSONArray) {

                                                    // This loop has no catch of its own, so a malformed
                                                    // subscribed entry aborts the rest of the source
                                                    // parsing, including the open list.
                                                    for (int i = 0; i < json_arrayDataSubscribe.length(); i++) {
                                                        JSONObject jsonObject = (JSONObject) json_arrayDataSubscribe.get(i);

                                                        publishersList.add(new PublishersData(jsonObject.getString("publisherId"),
                                                                jsonObject.getString("publisherName"),
                                                                jsonObject.getString("publisherDesc")
                                                        ));

                                                    }
                                                    if (publishersList.size() > 0) {
                                                        subscribedPublisherListVisible=true;
                                                        linearLayoutSubscribe.setVisibility(View.VISIBLE);
                                                        noRecordFoundView.setVisibility(View.GONE);
                                                        // The adapter is built only while null.
                                                        // getSourceData clears it before each request, so
                                                        // every response gets a new grid.
                                                        if (rcAdapterSubscribe == null) {
                                                            rcAdapterSubscribe = new LibraryRecyclerViewAdapter(getContext(), publishersList, squarImagesPath, rectangleImagesPath, imageExtension);
                                                            rcAdapterSubscribe.setDataFromPublisherFragment(orgId, loginId, deviceId);
                                                            recyclerViewSubscribe.setNestedScrollingEnabled(false);
                                                            recyclerViewSubscribe.invalidate();
                                                            recyclerViewSubscribe.setAdapter(rcAdapterSubscribe);
                                                        }

                                                    } else {
                                                        subscribedPublisherListVisible=false;
                                                        linearLayoutSubscribe.setVisibility(View.GONE);
                                                    }
                                                } else {
                                                    subscribedPublisherListVisible=false;
                                                    linearLayoutSubscribe.setVisibility(View.GONE);
                                                }
                                            } else {
                                                subscribedPublisherListVisible=false;
                                                linearLayoutSubscribe.setVisibility(View.GONE);
                                            }


                                            if (openTotalCount > 0) {
                                                if (json_arrayDataOpen != null) {
                                                    List<PublishersData> publishersList2 = new ArrayList<>();

                                                    // The open loop has its own catch, so a malformed
                                                    // entry keeps the entries parsed before it and still
                                                    // shows them.
                                                    try {
                                                        for (int i = 0; i < json_arrayDataOpen.length(); i++) {
                                                            JSONObject jsonObject = (JSONObject) json_arrayDataOpen.get(i);

                                                            publishersList2.add(new PublishersData(jsonObject.getString("publisherId"),
                                                                    jsonObject.getString("publisherName"),
                                                                    jsonObject.getString("publisherDesc")
                                                            ));

                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (publishersList2.size() > 0) {
                                                        openPublisherListVisible=true;
                                                        linearLayoutOpen.setVisibility(View.VISIBLE);
                                                        noRecordFoundView.setVisibility(View.GONE);
                                                        if (rcAdapterOpen == null) {
                                                            rcAdapterOpen = new LibraryRecyclerViewAdapter(getContext(), publishersList2, squarImagesPath, rectangleImagesPath, imageExtension);
                                                            rcAdapterOpen.setDataFromPublisherFragment(orgId, loginId, deviceId);
                                                            recyclerViewOpen.setNestedScrollingEnabled(false);
                                                            recyclerViewOpen.invalidate();
                                                            recyclerViewOpen.setAdapter(rcAdapterOpen);

                                                        }

                                                    } else {
                                                        openPublisherListVisible=false;
                                                        linearLayoutOpen.setVisibility(View.GONE);

                                                    }
                                                } else {
                                                    openPublisherListVisible=false;
                                                    linearLayoutOpen.setVisibility(View.GONE);
                                                }
                                            } else {
                                                openPublisherListVisible=false;
                                                linearLayoutOpen.setVisibility(View.GONE);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (callServiceTAG.equals(AppConstant.KEY_SUBJECT)) {
                                    // Subject results use the main grid, so the source views are
                                    // hidden.
                                    nestedScrollView.setVisibility(View.GONE);
                                    linearLayoutSubscribedOpen.setVisibility(View.GONE);
                                    linearLayoutSubscribe.setVisibility(View.GONE);
                                    linearLayoutOpen.setVisibility(View.GONE);

                                    List<SubjectsData> subjectsDataArrayList = new ArrayList<>();

                                    for (int i = 0; i < json_arrayData.length(); i++) {
                                        JSONObject jsonObject = (JSONObject) json_arrayData.get(i);
                                        subjectsDataArrayList.add(new SubjectsData(jsonObject.getString("subjectCode"),
                                                jsonObject.getString("subjectName"),
                                                jsonObject.getString("subjectDesc")));

                                    }

                                    // subjectsListMain is not cleared here, so pages add up. For
                                    // example, two pages of 10 leave 20 items. Tab loaders clear
                                    // it when switching.
                                    if (subjectsDataArrayList.size() > 0) {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        noRecordFoundView.setVisibility(View.GONE);
                                        subjectsListMain.addAll(subjectsDataArrayList);
                                        // The first page after a tab switch builds the adapter,
                                        // and later pages only notify it.
                                        if (rcAdapter == null) {
                                            rcAdapter = new SubjectRecyclerViewAdapter(getContext(), subjectsListMain, squarImagesPath, rectangleImagesPath, imageExtension);
                                            rcAdapter.setDataFromSubjectFragment(orgId, loginId, deviceId);
                                            recyclerView.setAdapter(rcAdapter);
                                        } else {

                                            recyclerView.invalidate();
                                            rcAdapter.notifyDataSetChanged();

                                        }

                                    } else {
                                        recyclerView.setVisibility(View.GONE);
                                        noRecordFoundView.setVisibility(View.VISIBLE);
                                    }

                                }
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                noRecordFoundView.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onOtherWebserviceExecute(Boolean isExecute, JSONObject result) throws Exception {

            }

            @Override
            public void onErrorExecute(JSONObject results) throws Exception {
                // Every error response goes to errorHandling, which decides between the Login
                // redirect and the empty view.
                errorHandling(results);
            }

        }, true);

        // Sources go to /getSources and subjects to /getSubjects, both with showBqlData. Sections
        // go to /getAllSection without show. Any other tag sends nothing and leaves flag true.
        if (callServiceTAG.equals(AppConstant.KEY_SOURCE_TAB))
            loader.execute(new String[]{"/getSources", getRequestParam(offSetData, showBqlData)});
        else if (callServiceTAG.equals(AppConstant.KEY_SUBJECT))
            loader.execute(new String[]{"/getSubjects", getRequestParam(offSetData, showBqlData)});
        else if (callServiceTAG.equals(AppConstant.KEY_SECTION))
            loader.execute(new String[]{"/getAllSection", getRequestParam(offSetData, false)});
    }

    /**
     * Reads responseCode from the error body. Codes 105, 107 and 108 leave for the Login screen
     * with a message. Code 109 hides every list and shows the empty view, and any other code does
     * nothing.
     */
    private void errorHandling(JSONObject results) {

        try {
            // Stays 0 when results is null, so no branch below matches. A missing responseCode key
            // throws, and the catch logs it.
            int responseCode = 0;
            String errorMessage = null;

            if (results instanceof JSONObject) {
                if (results != null) {
                    responseCode = results.getInt("responseCode");
                }
            }

            if (responseCode == AppConstant.KEY_CODE_105) {
                errorMessage = AppConstant.CODE_105_ALREADY_LOGGED_IN;
            } else if (responseCode == AppConstant.KEY_CODE_107) {
                errorMessage = AppConstant.CODE_107_NOT_LOGGED_ON_DEVICE;
            } else if (responseCode == AppConstant.KEY_CODE_108) {
                errorMessage = AppConstant.CODE_108_LOGGED_IN_DIFFERENT_DEVICE;
            } else if (responseCode == AppConstant.KEY_CODE_109) {

                nestedScrollView.setVisibility(View.GONE);
                linearLayoutSubscribedOpen.setVisibility(View.GONE);
                linearLayoutSubscribe.setVisibility(View.GONE);
                linearLayoutOpen.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                noRecordFoundView.setVisibility(View.VISIBLE);

            }
            if (((responseCode == AppConstant.KEY_CODE_105) || (responseCode == AppConstant.KEY_CODE_107) || (responseCode == AppConstant.KEY_CODE_108))) {

                // CLEAR_TOP and NEW_TASK start Login as the top of a task. The host activity is
                // finished first, and errorMessage travels as the responseMsg extra.
                Intent login = new Intent(getContext(), Login.class);
                login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                login.putExtra("responseMsg", errorMessage);
                getActivity().finish();
                startActivity(login);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Method used to make request param
     * @param offSetData : which page no should come
     * @param showBqlData : if false then dont pass show to the webservice else pass
     * @return : parameter as string format
     */
    private String getRequestParam(int offSetData, boolean showBqlData) {

        // Example: on a tablet with offset 20 and showBqlData true, the body holds orgId,
        // deviceId, loginId, offset 20, limit set to the tablet page size, and show set to bql.
        // Without show, that key is left out.
        HashMap<String, Object> postParameters = new HashMap<>();
        postParameters.put("orgId", orgId);
        postParameters.put("deviceId", deviceId);
        postParameters.put("loginId", loginId);
        postParameters.put("offset", offSetData);
        if (isTablet)
            postParameters.put("limit", numberOfItemsOnTablet);
        else
            postParameters.put("limit", numberOfItemsOnMobile);
        if (showBqlData)
            postParameters.put("show", "bql");

        return new Gson().toJson(postParameters);

    }

    /**
     * Method get some data from activity which is pass in bundle
     */
    private void getDataFromActivity() {

        // Bundle.getString returns null for a missing key. getArguments() is null when no bundle
        // was set, and then these calls throw.
        orgId = getArguments().getString("orgId");
        loginId = getArguments().getString("loginId");
        deviceId = getArguments().getString("deviceId");

    }

    /**
     * Sets the title once the view exists. onResume sets it again on every resume.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title = (TextView) getActivity().findViewById(R.id.textview_title);
        title.setText("Home");
    }


    /**
     * Asks for the next page of the current tab, unless everything is loaded or a request is still
     * in flight. It is called from the scroll listener.
     */
    public void loadMore(String callServiceTAG) {
        // Request the next page while fewer items are loaded than the server reports
        if (subjectsListMain.size() < totalSubjects) {

            // While a request is in flight, no new offset is sent, but isLoading is still cleared
            // below, so a later scroll can try again.
            if (!flag) {
                // Example: with a mobile page size of 10, count goes from 0 to 10, and the next
                // request asks for offset 10.
                if (isTablet) {
                    count = count + numberOfItemsOnTablet;
                } else {
                    count = count + numberOfItemsOnMobile;
                }
                getDataFromWebService(count, callServiceTAG, showBqlData);
            }
            isLoading = false;
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            // Once everything is loaded, isLoading stays true. The scroll listener then skips its
            // first check, and each scroll calls loadMore again, which lands here.
            isLoading = true;
            progressBar.setVisibility(View.INVISIBLE);
        }

    }

}
