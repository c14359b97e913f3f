/*
 * Shows a paged grid of sections fetched from the /getAllSection service and asks for more pages
 * as the user scrolls to the end. The org, device and login ids come from the fragment arguments
 * set by init, and each JSON request sends them with an offset and a page size chosen by whether
 * the device is a tablet. onCreateView picks a column width from the screen width, requests the
 * first page at offset count, which starts at 0, and adds a scroll listener that calls loadMore
 * when the last item is visible and the server's totalCount is larger than the list. Each
 * non-empty response is appended to sectionListMain, which backs the adapter. The static flag
 * marks a request in flight so loadMore skips new ones, and an error moves count back one page.
 */
package com.app.knimbusnewapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.knimbusnewapp.R;
import com.app.knimbusnewapp.activities.Login;
import com.app.knimbusnewapp.activities.SplashScreen;
import com.app.knimbusnewapp.adapter.SectionRecyclerViewAdapter;
import com.app.knimbusnewapp.controllers.KnimbusAsyncLoader;
import com.app.knimbusnewapp.pojo.SectionData;
import com.app.knimbusnewapp.service.AppServiceImpl;
import com.app.knimbusnewapp.util.AppConstant;
import com.app.knimbusnewapp.util.GridAutofitLayoutManager;
import com.app.knimbusnewapp.util.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SectionFragment extends Fragment implements AbsListView.OnScrollListener {

    private Button showAllButton;

    /**
     * Read from the arguments bundle in getDataFromActivity, sent with every request and handed to
     * the adapter.
     */
    private String deviceId;
    private String loginId;

    /**
     * Holds every page received so far, in arrival order. It is passed to the adapter when the
     * adapter is created, and later pages are appended before notifyDataSetChanged.
     */
    private List<SectionData> sectionListMain;

    /**
     * Page sizes come from integer resources. The one matching isTablet is sent as the request
     * limit and is also the step count moves by.
     */
    int numberOfItemsOnTablet;
    int numberOfItemsOnMobile;
    /**
     * Holds totalCount from the latest response. optInt gives 0 when it is absent, and loadMore
     * stops asking once the list has reached it.
     */
    int totalPublishers;
    /**
     * Offset of the most recently requested page: 0 at first, raised by one page in loadMore,
     * lowered by one page on error.
     */
    int count;



    SectionRecyclerViewAdapter rcAdapter;
    RecyclerView recyclerView;

    private GridAutofitLayoutManager gridLayoutManager;
    /**
     * Set by the scroll listener when the end is reached and more items remain, then cleared again
     * by loadMore after it asks for the next page.
     */
    private boolean isLoading = false;
    private int totalItemCount;
    private int lastVisibleItem;

    ProgressBar progressBar;
    private int mColumnWidth;
    public String  sectionDefaultLogo ;
    private String orgId =null;
    public boolean isTablet= false;
    /**
     * Static, so every instance of this fragment shares it. It is true from the start of a request
     * until a non-null response or an error arrives.
     */
    public static boolean flag = false;


    RelativeLayout noRecordFoundView;
    TextView resultText;



    public SectionFragment(){

    }



    /**
     * The fragment must be built here or given the same three arguments, because
     * getDataFromActivity reads them from getArguments() without checking.
     */
    static SectionFragment init(String orgId,String deviceId , String loginId) {
        SectionFragment truitonFrag = new SectionFragment();

        Bundle bundleData = new Bundle();
        bundleData.putString("orgId",orgId);
        bundleData.putString("deviceId",deviceId);
        bundleData.putString("loginId",loginId);

        truitonFrag.setArguments(bundleData);

        return truitonFrag;
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view= inflater.inflate(R.layout.subjects_fragment_layout,container,false);

        progressBar = (ProgressBar) view.findViewById(R.id.countItem);


        noRecordFoundView = (RelativeLayout) view.findViewById(R.id.noRecordFoundView);

        showAllButton= (Button) view.findViewById(R.id.show_all_btn);
        showAllButton.setVisibility(View.GONE);


        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowmanager = (WindowManager)getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowmanager.getDefaultDisplay().getMetrics(displayMetrics);
        int deviceWidth = displayMetrics.widthPixels;
        int deviceHeight = displayMetrics.heightPixels;

        Log.d("TAG","Width :"+deviceWidth+",Height :"+deviceHeight);


        // Only a screen exactly 720 px wide takes the narrower column-width resource. Any other
        // width, for example 1080, takes the _400 resource.
        if (deviceWidth == 720 ) {

            mColumnWidth = getResources().getInteger(R.integer.card_view_column_width_260);
        } else {
            mColumnWidth = getResources().getInteger(R.integer.card_view_column_width_400);
        }

        numberOfItemsOnTablet = getResources().getInteger(R.integer.get_number_of_item_tablets);
        numberOfItemsOnMobile = getResources().getInteger( R.integer.get_number_of_item_mobiles);

        sectionListMain = new ArrayList<>();

        // Must come before the request, because getRequestParam reads orgId, loginId and deviceId
        // from these fields.
        getDataFromActivity();

        // Also set before the request, since getRequestParam picks the limit from it.
        isTablet= Utils.isTablet(getActivity());

        // When there is no connection, only an alert is shown and no request is made, so the grid
        // stays empty.
        SplashScreen obj = new SplashScreen();
        if (obj.haveNetworkConnection(getActivity())) {
            flag=false;
            getDataFromWebService(count);
        } else {
            obj.setAlertMessage(getActivity());
        }

        gridLayoutManager = new GridAutofitLayoutManager(getActivity(), mColumnWidth);


        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_library);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);






        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.d("PRAVEEN","onScrollStateChanged");
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // For example, with 10 items loaded and item 9 the last visible one, 10 == 9 + 1,
                // so the end has been reached.
                totalItemCount    = gridLayoutManager.getItemCount();
                lastVisibleItem   = gridLayoutManager.findLastVisibleItemPosition();

                Log.d("PRAVEEN","onScrolled Last Visible Count :"+lastVisibleItem);

                // Reached the last item: load more only if the server has more to give
                if (!isLoading && (totalItemCount == lastVisibleItem + 1))
                {
                    // With totalCount 25 and 10 items, another page is wanted. Once 25 items are
                    // loaded, isLoading stays false and nothing more is fetched.
                    if(totalPublishers > totalItemCount) {
                        isLoading = true;
                    } else {
                        isLoading = false;
                    }
                }
                // onScrolled fires many times while scrolling. loadMore clears isLoading after
                // asking, and the static flag keeps a second request from starting while one is
                // pending.
                if (isLoading) {
                    progressBar.setVisibility(View.VISIBLE);
                    loadMore();
                }
            }


        });


        return view;
    }

    @Override
    public void onResume() {
        // The title is set on every resume as well as when the view is created.
        super.onResume();
        ((TextView) getActivity().findViewById(R.id.textview_title)).setText("Section");
    }


    /**
     * A non-null response or an error answer clears flag.
     */
    private void getDataFromWebService(int offSetData ){
        // Set before the loader starts so that loadMore calls made meanwhile do not send a second
        // request.
        flag = true;
        KnimbusAsyncLoader loader = new KnimbusAsyncLoader(this.getContext(),new KnimbusAsyncLoader.KnimbusAsyncListener() {

            @Override
            public void onOtherWebserviceExecute(Boolean isExecute, JSONObject results) throws Exception {

            }

            @Override
            public void onPostExecute(JSONObject results) throws Exception {

                if(results != null) {

                    flag = false;

                    try {


                        // A response without "data" shows the no-record view even if earlier pages
                        // are on screen.
                        if(!results.has("data")){
                            recyclerView.setVisibility(View.GONE);
                            noRecordFoundView.setVisibility(View.VISIBLE);

                        } else {


                            JSONArray json_arrayData = (JSONArray) results.get("data");
                            // getString throws when sectionDefaultLogo is missing. The catch below
                            // then drops the whole response.
                            sectionDefaultLogo= results.getString("sectionDefaultLogo");
                            totalPublishers = results.optInt("totalCount");
                            if(json_arrayData != null && json_arrayData instanceof JSONArray) {
                                List<SectionData> sectionList = new ArrayList<>();
                                for (int i = 0; i < json_arrayData.length(); i++) {
                                    JSONObject jsonObject = (JSONObject) json_arrayData.get(i);


                                    // Every key is required. A single missing key or wrong type
                                    // throws JSONException, and the outer catch discards the whole
                                    // page, including items already parsed.
                                    sectionList.add(new SectionData(jsonObject.getString("sectionId"),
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

                                // An empty page switches to the no-record view only when no earlier
                                // page is on screen.
                                if (sectionList.size() > 0) {

                                    recyclerView.setVisibility(View.VISIBLE);
                                    noRecordFoundView.setVisibility(View.GONE);


                                    // The first non-empty page creates the adapter and gives it
                                    // the ids. Later pages only append to the shared list and
                                    // refresh it.
                                    if(rcAdapter == null)
                                    {

                                        sectionListMain.addAll(sectionList);
                                        rcAdapter = new SectionRecyclerViewAdapter(getContext(), sectionListMain);
                                        rcAdapter.setDataFromSectionFragment(orgId,loginId,deviceId);



                                        recyclerView.invalidate();
                                        recyclerView.setAdapter(rcAdapter);

                                    } else  {

                                        sectionListMain.addAll(sectionList);
                                        rcAdapter.notifyDataSetChanged();

                                    }


                                } else if (sectionListMain.isEmpty()) {

                                    recyclerView.setVisibility(View.GONE);
                                    noRecordFoundView.setVisibility(View.VISIBLE);


                                }

                            } else {
                                recyclerView.setVisibility(View.GONE);
                                noRecordFoundView.setVisibility(View.VISIBLE);

                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

            }

            @Override
            public void onErrorExecute(JSONObject results) throws Exception {
                // The failed page is asked for again by the next loadMore.
                flag = false;
                // With a mobile page size of 10, a failed request at offset 20 sets count back to
                // 10, so the next loadMore asks for 20 again.
                count = offSetData - (isTablet ? numberOfItemsOnTablet : numberOfItemsOnMobile);
                errorHandler(results);
            }
        }, true);
        // The request body is the JSON built by getRequestParam for this offset.
        loader.execute("/getAllSection", getRequestParam(offSetData));
    }


    /**
     * Maps the error's responseCode to an action. Codes 105, 107 and 108 send the user back to
     * login with a message, 109 shows the no-record view, and any other code changes nothing.
     */
    private void errorHandler(JSONObject results) {
        try {

            // Stays 0 when results is null. A missing responseCode key throws, and the catch below
            // ignores it.
            int responseCode = 0;
            String errorMessage = null;

            if(results instanceof JSONObject) {
                if (results != null) {
                    responseCode = results.getInt("responseCode");
                } else {
                    responseCode = 0;
                }
            }

            if (responseCode == AppConstant.KEY_CODE_105) {
                errorMessage = AppConstant.CODE_105_ALREADY_LOGGED_IN;

            } else if (responseCode == AppConstant.KEY_CODE_107) {

                errorMessage = AppConstant.CODE_107_NOT_LOGGED_ON_DEVICE;

            } else if (responseCode == AppConstant.KEY_CODE_108) {

                errorMessage = AppConstant.CODE_108_LOGGED_IN_DIFFERENT_DEVICE;

            }else if (responseCode ==AppConstant.KEY_CODE_109){
                recyclerView.setVisibility(View.GONE);
                noRecordFoundView.setVisibility(View.VISIBLE);
            }


            // Session problems send the user back to the login screen
            if (responseCode == AppConstant.KEY_CODE_105 || responseCode == AppConstant.KEY_CODE_107 || responseCode == AppConstant.KEY_CODE_108) {


                // Login receives the message under "responseMsg". The hosting activity is finished
                // before Login is started.
                Intent loginData = new Intent(getContext(), Login.class);
                loginData.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                loginData.addFlags(loginData.FLAG_ACTIVITY_NEW_TASK);
                loginData.putExtra("responseMsg", errorMessage);

                getActivity().finish();
                startActivity(loginData);

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Serialises the ids, offset and limit into one JSON object with Gson. For example, a tablet
     * whose page-size resource is 20, asking at offset 40, sends offset 40 and limit 20.
     */
    private String getRequestParam(int offSetData){

        HashMap<String, Object> postParameters = new HashMap<String, Object>();
        AppServiceImpl APS = new AppServiceImpl();
        postParameters.put("orgId",orgId);
        postParameters.put("deviceId",deviceId);
        postParameters.put("loginId",loginId);
        postParameters.put("offset",offSetData);


        if(isTablet) {
            postParameters.put("limit", numberOfItemsOnTablet);
        } else {
            postParameters.put("limit", numberOfItemsOnMobile);
        }

        Gson gson = new Gson();

        String content = gson.toJson(postParameters);

        return content;

    }


    /**
     * Throws NullPointerException if the fragment was created without an arguments bundle.
     */
    private void getDataFromActivity() {
        orgId    = this.getArguments().getString("orgId");
        loginId  = this.getArguments().getString("loginId");
        deviceId = this.getArguments().getString("deviceId");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) getActivity().findViewById(R.id.textview_title)).setText("Section");
    }

    /**
     * Asks for the next page only while the list holds fewer than totalCount items and no request
     * is pending. Either way the progress bar is hidden again straight away, before the response
     * arrives.
     */
    public void loadMore() {

        if(sectionListMain.size() < totalPublishers) {


            if(!flag) {
                if (isTablet) {
                    // Starting from count 0 with a mobile page size of 10, the next request uses
                    // offset 10.
                    count += numberOfItemsOnTablet;
                } else {
                    count += numberOfItemsOnMobile;
                }

                getDataFromWebService(count);
            }

            Log.d("PRAVEEN","@@@@@@ after Load "+sectionListMain.size());

            isLoading = false;
            progressBar.setVisibility(View.INVISIBLE);
        }
        else{
            // Once everything is loaded, isLoading stays true, so each later onScrolled call comes
            // back here and only hides the progress bar.
            isLoading = true;

            progressBar.setVisibility(View.INVISIBLE);

        }

    }







    /**
     * The AbsListView callbacks do not take part in paging. Paging is driven by the RecyclerView
     * scroll listener set in onCreateView.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

        Log.d("PRAVEEN","@@@ PRAVEEN onScroll");

    }
}
