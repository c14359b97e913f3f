/*
 * Shows a paged grid of subjects fetched from the /getSubjects service and adds more pages as the
 * user scrolls to the end. onCreateView reads the org, login and device ids from the fragment
 * arguments, picks a column width and page size, and asks for offset 0. Each answer is appended to
 * subjectsListMain and shown through one adapter. Scrolling calls loadMore, which moves count
 * forward by one page unless flag shows a request is still pending. The show-all button switches
 * the bql filter and reloads from offset 0, and an error moves count back one page and may return
 * the user to Login.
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
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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

public class SubjectFragment extends Fragment {

    /**
     * Every subject loaded so far for the current mode, in server order; pages are appended here
     * and the list is cleared when the mode changes.
     */
    private List<SubjectsData> subjectsListMain;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    private GridAutofitLayoutManager gridLayoutManager;
    private int mColumnWidth;
    /**
     * Set by onScrolled when the last item is visible and the server reports more items than the
     * grid holds; loadMore clears it while items remain and leaves it true once all are loaded.
     */
    private boolean isLoading = false;
    private int previousTotal = 0;
    private int visibleThreshold = 2;
    private int firstVisibleItem, totalItemCount, lastVisibleItem;
    private int next = 0, totalItem = 0;
    private String orgId = null;
    public String imageExtension;
    public String squarImagesPath;
    public String rectangleImagesPath;
    /**
     * Zero until a page with data arrives, then replaced by each page's totalCount; both the
     * scroll trigger and loadMore compare against it.
     */
    int totalSubjects; //Total items on server
    RelativeLayout noRecordFoundView;
    TextView resultText;
    SubjectRecyclerViewAdapter rcAdapter;
    private List<String> rowListItem;
    /**
     * Offset of the page last asked for: loadMore moves it forward by one page size, a mode switch
     * sets it to 0, and an error moves it back one page.
     */
    int count = 0;
    boolean isTablet = false;
    int numberOfItemsOnTablet, numberOfItemsOnMobile; //Fetching items to be loaded from xml on the basis of mobile/tablet
    /**
     * True from the moment a request is sent until its answer or error arrives.
     */
    boolean flag = false;
    private String loginId;
    private String deviceId;
    /**
     * When true, each request carries show=bql; the show-all button flips it.
     */
    private boolean showBqlData = true;
    private Button showAllButton;

    /**
     * Reads the arguments and sends the first request, then builds the grid and its listeners. The
     * adapter is attached only when the first non-empty page arrives.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subjects_fragment_layout, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.countItem);
        noRecordFoundView = (RelativeLayout) view.findViewById(R.id.noRecordFoundView);
        showAllButton = (Button) view.findViewById(R.id.show_all_btn);
        //Finding the screen dimmension
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowmanager = (WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowmanager.getDefaultDisplay().getMetrics(displayMetrics);
        int deviceWidth = displayMetrics.widthPixels;
        int deviceHeight = displayMetrics.heightPixels;
        Log.d("TAG", "Width :" + deviceWidth + ",Height :" + deviceHeight);
        //Handles dynamic width for one and other device
        if (deviceWidth == 720) //for 720 dimmension mobile
        {
            // Only a display exactly 720 pixels wide takes the 260 column resource; any other
            // width takes the 400 one.
            mColumnWidth = getResources().getInteger(R.integer.card_view_column_width_260);
        } else {  //for other than 720 dimmension mobile
            mColumnWidth = getResources().getInteger(R.integer.card_view_column_width_400);
        }
        //Number of items to load on basis of tablet or mobile
        numberOfItemsOnTablet = getResources().getInteger(R.integer.get_number_of_item_tablets);
        numberOfItemsOnMobile = getResources().getInteger(R.integer.get_number_of_item_mobiles);
        Log.d("TAG", mColumnWidth + ",Mob : " + numberOfItemsOnMobile + ", Tab:" + numberOfItemsOnTablet);
        // Created before the request so the answer always has a list to append to.
        subjectsListMain = new ArrayList<>();
        // Must run before the first request, because getRequestParam sends these ids; it needs the
        // fragment to have an arguments Bundle.
        getDataFromActivity();

        //Load dynamic data on tablet and Mobile
        isTablet = Utils.isTablet(getActivity());
        // The SplashScreen instance is used only for its network check and its alert helper.
        SplashScreen obj = new SplashScreen();
        if (obj.haveNetworkConnection(getActivity())) {
            // The request itself sets flag to true. It is cleared when the answer or an error
            // answer comes. Until then, loadMore neither advances count nor sends another request.
            flag = false; // to get data for next offset in case of previous response not came yet
            getDataFromWebService(count, showBqlData);
        } else {
            obj.setAlertMessage(getActivity());
        }
        gridLayoutManager = new GridAutofitLayoutManager(getActivity(), mColumnWidth);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_library);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        showAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickOnShowAllButton(showAllButton.getText());
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.d("PRAVEEN", "onScrollStateChanged");
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Item count and last visible position are read again on every scroll event.
                totalItemCount = gridLayoutManager.getItemCount();
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                Log.d("PRAVEEN", "onScrolled Last Visible Count :" + lastVisibleItem);
                // Example: with 20 items in the grid and totalSubjects 45, making position 19
                // visible sets isLoading; with totalSubjects 20 it stays false.
                if (!isLoading && totalItemCount == (lastVisibleItem + 1)) {
                    if (totalSubjects > totalItemCount) {
                        isLoading = true;
                    } else {
                        isLoading = false;
                    }
                }
                // Once all items are loaded, loadMore leaves isLoading true, so every later scroll
                // event calls loadMore, which then only hides the progress bar.
                if (isLoading) {
                    progressBar.setVisibility(View.VISIBLE);
                    loadMore();
                }
            }
        });
        return view;
    }

    /**
     * The label passed in is the one shown before the click. Text 1 turns the bql filter off, text
     * 2 turns it back on, and each path swaps the label.
     */
    private void clickOnShowAllButton(CharSequence text) {
        if (text.equals(getContext().getString(R.string.show_all_btn_text_1))) {
            showAllButton.setText(R.string.show_all_btn_text_2);
            showBqlData = false;
            subjectsListMain.clear();
            if (rcAdapter != null) rcAdapter.notifyDataSetChanged();
            // Both modes reload from offset 0 without checking flag; onPostExecute drops late
            // answers for the mode that was left.
            count = 0;
            getDataFromWebService(count, showBqlData);
        }
        if (text.equals(getContext().getString(R.string.show_all_btn_text_2))) {
            showAllButton.setText(R.string.show_all_btn_text_1);
            showBqlData = true;
            subjectsListMain.clear();
            if (rcAdapter != null) rcAdapter.notifyDataSetChanged();
            count = 0;
            getDataFromWebService(count, showBqlData);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TextView title = (TextView) getActivity().findViewById(R.id.textview_title);
        title.setText("Subject");
    }

    /**
     * Sends one page request at offSetData. The showBqlData parameter fixes the mode the request
     * was made for, so its answer can be matched against the current mode.
     */
    private void getDataFromWebService(int offSetData, final boolean showBqlData) {
        // Set before sending so that scroll events during the request do not ask for the next
        // offset.
        flag = true;
        KnimbusAsyncLoader loader = new KnimbusAsyncLoader(getContext(), new KnimbusAsyncLoader.KnimbusAsyncListener() {
            @Override
            public void onOtherWebserviceExecute(Boolean isExecute, JSONObject results) throws Exception {

            }

            @Override
            public void onPostExecute(JSONObject results) throws Exception {
                // An answer for the mode shown before the last show-all click is dropped.
                if (showBqlData != SubjectFragment.this.showBqlData) return;
                if (results != null) {
                    flag = false; //making false for next call
                    try {
                        // An answer without data counts as "no records" only if nothing has been
                        // loaded yet.
                        if (!results.has("data") && totalSubjects == 0) {
                            recyclerView.setVisibility(View.GONE);
                            noRecordFoundView.setVisibility(View.VISIBLE);
                        } else {
                            // If data is missing but totalSubjects is already above 0, get throws,
                            // and the catch only prints the error, so the views stay as they were.
                            JSONArray json_arrayData = (JSONArray) results.get("data");
                            // The total and image paths are overwritten by every page, but the
                            // adapter gets the paths only once, when it is created.
                            totalSubjects = results.getInt("totalCount"); //fetching total Subjects
                            squarImagesPath = results.getString("squarePath");
                            rectangleImagesPath = results.getString("rectanglePath");
                            imageExtension = results.getString("imgExtension");
                            if (json_arrayData != null && json_arrayData instanceof JSONArray) {
                                List<SubjectsData> subjectsDataArrayList = new ArrayList<>();
                                for (int i = 0; i < json_arrayData.length(); i++) {
                                    JSONObject jsonObject = (JSONObject) json_arrayData.get(i);
                                    subjectsDataArrayList.add(new SubjectsData(jsonObject.getString("subjectCode"),
                                            jsonObject.getString("subjectName"),
                                            jsonObject.getString("subjectDesc")));
                                }
                                if (subjectsDataArrayList.size() > 0) {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noRecordFoundView.setVisibility(View.GONE);
                                    subjectsListMain.addAll(subjectsDataArrayList);
                                    // The first non-empty page creates and attaches the adapter;
                                    // later pages only notify it.
                                    if (rcAdapter == null) {
                                        rcAdapter = new SubjectRecyclerViewAdapter(getContext(), subjectsListMain, squarImagesPath, rectangleImagesPath, imageExtension);
                                        rcAdapter.setDataFromSubjectFragment(orgId, loginId, deviceId);
                                        recyclerView.setAdapter(rcAdapter);
                                        recyclerView.invalidate();
                                    } else {
                                        rcAdapter.notifyDataSetChanged();
                                    }
                                } else if (subjectsListMain.isEmpty()) {
                                    recyclerView.setVisibility(View.GONE);
                                    noRecordFoundView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                noRecordFoundView.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    recyclerView.setVisibility(View.GONE);
                    noRecordFoundView.setVisibility(View.VISIBLE);
                    // No answer came: the page is asked for again, as for a failed one.
                    onErrorExecute(null);
                }

            }

            @Override
            public void onErrorExecute(JSONObject results) throws Exception {
                // The failed page is asked for again by the next loadMore.
                flag = false;
                // Moving back one page lets the next loadMore ask for the same offset again.
                // Example: mobile page size 10, request at offset 20 fails, count becomes 10, and
                // loadMore asks for 20. A failure at 0 gives -10, which loadMore turns back into
                // 0.
                count = offSetData - (isTablet ? numberOfItemsOnTablet : numberOfItemsOnMobile);
                errorHandler(results);
            }
        }, true);
        // The body is the JSON built by getRequestParam for this offset and mode.
        loader.execute("/getSubjects", getRequestParam(offSetData, showBqlData));
    }

    /**
     * Common Webservice Error Handler
     *
     * @param results Error response Object
     */
    private void errorHandler(JSONObject results) {
        try {
            // With a null results object the instanceof test fails and responseCode stays 0.
            int responseCode = 0;
            String errorMessage = null;
            if (results instanceof JSONObject) {
                if (results != null)
                    responseCode = results.getInt("responseCode");
                else
                    responseCode = 0;
            }
            // Codes 105, 107 and 108 pick a message for Login; 109 only shows the no-record view.
            if (responseCode == AppConstant.KEY_CODE_105) {
                errorMessage = AppConstant.CODE_105_ALREADY_LOGGED_IN;
            } else if (responseCode == AppConstant.KEY_CODE_107) {
                errorMessage = AppConstant.CODE_107_NOT_LOGGED_ON_DEVICE;
            } else if (responseCode == AppConstant.KEY_CODE_108) {
                errorMessage = AppConstant.CODE_108_LOGGED_IN_DIFFERENT_DEVICE;
            } else if (responseCode == AppConstant.KEY_CODE_109) {
                recyclerView.setVisibility(View.GONE);
                noRecordFoundView.setVisibility(View.VISIBLE);
            }
            // The three session codes end this activity and start Login, passing the chosen
            // message as responseMsg.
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
     * Builds the request body as JSON: the three ids, the offset, and a limit equal to the page
     * size for this device type.
     */
    private String getRequestParam(int offSetData, boolean showBqlData) {
        final HashMap<String, Object> postParameters = new HashMap<>();
        postParameters.put("orgId", orgId);
        postParameters.put("deviceId", deviceId);
        postParameters.put("loginId", loginId);
        postParameters.put("offset", offSetData);
        if (isTablet) {
            postParameters.put("limit", numberOfItemsOnTablet);
        } else {
            postParameters.put("limit", numberOfItemsOnMobile);
        }
        // When the filter is off, the show key is left out of the body entirely.
        if (showBqlData == true) {
            postParameters.put("show", "bql");
        }
        return new Gson().toJson(postParameters);
    }

    /**
     * Copies the three ids from the arguments into fields for later requests.
     */
    private void getDataFromActivity() {
        orgId = getArguments().getString("orgId");
        loginId = getArguments().getString("loginId");
        deviceId = getArguments().getString("deviceId");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title view belongs to the host activity layout; onResume sets it again when the
        // fragment comes back.
        TextView title = (TextView) getActivity().findViewById(R.id.textview_title);
        title.setText("Subject");
    }

    /**
     * Asks for the next page only while the list holds fewer items than totalSubjects and no
     * request is pending. In either case it hides the progress bar.
     */
    public void loadMore() {
        if (subjectsListMain.size() < totalSubjects) {
            if (flag == false) {
                if (isTablet) {
                    // count moves forward by one page, e.g. from 10 to 20 on mobile with a page
                    // size of 10.
                    count += numberOfItemsOnTablet;
                } else {
                    count += numberOfItemsOnMobile;
                }
                //Calling webervice with offset parameter
                getDataFromWebService(count, showBqlData);
            }
            // Cleared even when a pending request blocked the call, so the next scroll at the end
            // tries again.
            isLoading = false;
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            // All items are loaded; isLoading stays true until the list shrinks on a mode switch.
            isLoading = true;
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
