/*
 * Shows subjects in a grid and pages them in from the /getSubjects service. Each request posts
 * orgId, deviceId, loginId, an offset and a limit, the limit being a page size from resources that
 * differs for tablets and phones. count holds the offset of the last page asked for and flag marks
 * a request in flight; the scroll listener calls loadMore once the last item is visible and the
 * server's totalCount exceeds the loaded items. Each page is appended to subjectsListMain, which
 * the adapter shares; a failed page rolls count back so it is asked for again, and codes 105, 107
 * and 108 send the user to Login.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.knimbusnewapp.R;
import com.app.knimbusnewapp.activities.Login;
import com.app.knimbusnewapp.activities.SplashScreen;
import com.app.knimbusnewapp.adapter.SubjectRecyclerViewAdapter;
import com.app.knimbusnewapp.controllers.KnimbusAsyncLoader;
import com.app.knimbusnewapp.pojo.SubjectsData;
import com.app.knimbusnewapp.util.AppConstant;
import com.app.knimbusnewapp.util.GridAutofitLayoutManager;
import com.app.knimbusnewapp.util.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    private GridAutofitLayoutManager gridLayoutManager;
    private String title;
    private String orgId, loginId, deviceId;
    private List<SubjectsData> subjectsListMain;

    private boolean isLoading = false;
    public RecyclerView recyclerView;
    private int totalItemCount;
    private int previousTotal = 0;
    private int visibleThreshold = 2;
    private int firstVisibleItem;
    private int lastVisibleItem, next = 0;
    private int totalItem = 0;
    private List<String> rowListItem;
    SubjectRecyclerViewAdapter rcAdapter;
    TextView resultText;
    public String imageExtension, squarImagesPath, rectangleImagesPath;
    ProgressBar progressBar;
    int totalSubjects, numberOfItemsOnTablet, numberOfItemsOnMobile;
    private int mColumnWidth;

    /**
     * An instance method, so it needs an existing HomeFragment; it returns a new one whose
     * arguments carry the keys onCreate and getDataFromActivity read back.
     */
    public HomeFragment newInstance(int page, String title, String orgId, String deviceId, String loginId) {
        HomeFragment fragmentFirst = new HomeFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        args.putString("orgId", orgId);
        args.putString("deviceId", deviceId);
        args.putString("loginId", loginId);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set, as newInstance does; otherwise getArguments() is null and this
        // throws.
        title = getArguments().getString("someTitle");
        orgId = getArguments().getString("orgId");
        deviceId = getArguments().getString("deviceId");
        loginId = getArguments().getString("loginId");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.subjects_fragment_layout, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.countItem);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowmanager = (WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowmanager.getDefaultDisplay().getMetrics(displayMetrics);
        int deviceWidth = displayMetrics.widthPixels;
        int deviceHeight = displayMetrics.heightPixels;
        Log.d("TAG", "Width :" + deviceWidth + "," + "Height :" + deviceHeight);
        // Only a display exactly 720 pixels wide gets the 260 column width; any other width, e.g.
        // 1080, gets the 400 one, which is handed to GridAutofitLayoutManager below.
        if (deviceWidth == 720) {
            mColumnWidth = getResources().getInteger(R.integer.card_view_column_width_260);

        } else {
            mColumnWidth = getResources().getInteger(R.integer.card_view_column_width_400);
        }

        // Each page size is used both as the request limit and as the step by which count
        // advances.
        numberOfItemsOnTablet = getResources().getInteger(R.integer.get_number_of_item_tablets);
        numberOfItemsOnMobile = getResources().getInteger(R.integer.get_number_of_item_mobiles);
        // Paging restarts at offset 0 each time the view is built.
        count = 0;
        subjectsListMain = new ArrayList<>();
        getDataFromActivity();
        // Must be known before the first request, since getRequestParam and the offset step depend
        // on it.
        isTablet = Utils.isTablet(getActivity());

        // Without a network only an alert is shown and no page is requested, so the grid stays
        // empty.
        SplashScreen obj = new SplashScreen();
        if (obj.haveNetworkConnection(getActivity())) {
            flag = false;
            getDataFromWebService(count);
        } else {
            obj.setAlertMessage(getActivity());
        }

        gridLayoutManager = new GridAutofitLayoutManager(getActivity(), mColumnWidth);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_library);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The image paths are still null here; onPostExecute hands them to this adapter when they
        // arrive.
        rcAdapter = new SubjectRecyclerViewAdapter(getContext(), subjectsListMain, squarImagesPath, rectangleImagesPath, imageExtension);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The last item is visible when its position plus one equals the item count, e.g.
                // 20 items with last visible position 19.
                totalItemCount = gridLayoutManager.getItemCount();
                lastVisibleItem = gridLayoutManager
                        .findLastVisibleItemPosition();
                if (!isLoading) {
                    if (totalItemCount == lastVisibleItem + 1) { // scrolled to the last item
                        if (totalSubjects > totalItemCount)  // more subjects left on the server
                            isLoading = true;
                        else
                            isLoading = false;
                    }
                }

                // loadMore sets the next value of isLoading: false while subjects remain, true
                // once all are loaded, so from then on every scroll event calls loadMore again.
                if (isLoading) {
                    progressBar.setVisibility(View.VISIBLE);
                    loadMore();
                }
            }
        });
        // Gives the adapter the session ids before it is attached to the list.
        rcAdapter.setDataFromSubjectFragment(orgId, loginId, deviceId);
        recyclerView.setAdapter(rcAdapter);

        return view;
    }

    /**
     * Offset of the most recently requested page, rolled back by onErrorExecute when that page
     * fails.
     */
    int count = 0;
    boolean isTablet = false;
    /**
     * True from the moment a request is sent until its answer or error arrives; loadMore sends
     * nothing while it is set.
     */
    boolean flag = false;

    @Override
    public void onResume() {
        super.onResume();
        // Sets the activity title again on every resume, as onViewCreated does on first display.
        getActivity().setTitle("Home");
    }


    private void getDataFromWebService(int offSetData) {
        // Set before execute so a scroll during the request cannot start a second one.
        flag = true;
        KnimbusAsyncLoader getTag = new KnimbusAsyncLoader(getContext(),
                new KnimbusAsyncLoader.KnimbusAsyncListener() {
                    @Override
                    public void onOtherWebserviceExecute(Boolean isExecute, JSONObject results) throws Exception {

                    }

                    @Override
                    public void onPostExecute(JSONObject results) throws Exception {

                        if (results != null) {

                            // flag is cleared here, or in onErrorExecute for an error answer.
                            flag = false;
                            JSONArray json_arrayData = (JSONArray) results.get("data");
                            // totalCount drives paging: loadMore stops requesting once
                            // subjectsListMain reaches it.
                            totalSubjects = results.getInt("totalCount");
                            // The chained assignment stores each value in both the fragment field
                            // and the adapter field.
                            squarImagesPath = rcAdapter.squarImagesPath = results.getString("squarePath");
                            rectangleImagesPath = rcAdapter.rectangleImagesPath = results.getString("rectanglePath");
                            imageExtension = rcAdapter.imageExtension = results.getString("imgExtension");

                            if ((json_arrayData != null) && (json_arrayData instanceof JSONArray)) {

                                List<SubjectsData> subjectsDataArrayList = new ArrayList<>();

                                for (int i = 0; i < json_arrayData.length(); i++) {

                                    JSONObject jsonObject = (JSONObject) json_arrayData.get(i);

                                    subjectsDataArrayList.add(new SubjectsData(jsonObject.getString("subjectCode"),
                                            jsonObject.getString("subjectName"),
                                            jsonObject.getString("subjectDesc")
                                    ));
                                }

                                // Appended rather than replaced, so pages accumulate in the order
                                // their answers arrive.
                                subjectsListMain.addAll(subjectsDataArrayList);
                                rcAdapter.notifyDataSetChanged();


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
                        // Rolls count back by one page so the next loadMore asks for the same
                        // offset: with a phone page size of 10, a failed offset 20 leaves count at
                        // 10 and the next call asks for 20 again; a failed first page leaves count
                        // at -10, which leads back to offset 0.
                        count = offSetData - (isTablet ? numberOfItemsOnTablet : numberOfItemsOnMobile);
                        errorHandler(results);
                    }
                }, true);

        getTag.execute("/getSubjects", getRequestParam(offSetData));
    }

    /**
     * Maps 105, 107 and 108 to their messages; for those codes the activity is finished and Login
     * started with CLEAR_TOP and NEW_TASK, passing the message as "responseMsg". A null body gives
     * code 0, and any other code does nothing.
     */
    private void errorHandler(JSONObject results) {
        try {

            int responseCode = 0;
            String errorMessage = null;
            if (results instanceof JSONObject) {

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

            }

            if (responseCode == AppConstant.KEY_CODE_105 || responseCode == AppConstant.KEY_CODE_107 || responseCode == AppConstant.KEY_CODE_108) {
                Intent loginData = new Intent(getContext(), Login.class);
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
     * Builds the JSON request body, e.g. offset 20 and limit 10 on a phone whose page size is 10,
     * alongside the three ids; HashMap gives the keys no fixed order.
     */
    private String getRequestParam(int offSetData) {
        HashMap<String, Object> postParameters = new HashMap<>();
        postParameters.put("orgId", orgId);
        postParameters.put("deviceId", deviceId);
        postParameters.put("loginId", loginId);
        postParameters.put("offset", offSetData);

        if (isTablet) {
            postParameters.put("limit", numberOfItemsOnTablet);
        } else {
            postParameters.put("limit", numberOfItemsOnMobile);
        }

        return new Gson().toJson(postParameters);
    }

    private void getDataFromActivity() {
        orgId = getArguments().getString("orgId");
        loginId = getArguments().getString("loginId");
        deviceId = getArguments().getString("deviceId");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Home");
    }

    /**
     * Asks for the next page only when fewer subjects are loaded than totalSubjects and no request
     * is in flight, advancing count by one page, e.g. from 10 to 20 on a phone whose page size is
     * 10. In that branch isLoading is cleared and the progress bar hidden even while a request is
     * still running; once everything is loaded isLoading stays true.
     */
    public void loadMore() {
        if (subjectsListMain.size() < totalSubjects) {
            if (!flag) {
                if (isTablet) {
                    count = count + numberOfItemsOnTablet;
                } else {
                    count = count + numberOfItemsOnMobile;
                }
                getDataFromWebService(count);
            }
            isLoading = false;
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            isLoading = true;
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
