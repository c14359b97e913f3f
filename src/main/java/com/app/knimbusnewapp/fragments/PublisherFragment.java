/*
 * Shows an organization's sources in two grids, subscribed and open, fetched page by page from the
 * "/getSources" endpoint through KnimbusAsyncLoader. onCreateView reads the ids that init stored
 * in the arguments, picks a column width and page size, and asks for offset 0 when the network is
 * up. Each answer's entries are appended to publishersListMain and publisherOpenList, whose
 * adapters are built on the first non-empty page and only notified afterwards. loadMore, called
 * from outside, moves count on by one page while the static flag shows no request running. The
 * show-all button restarts from offset 0 with or without "show":"bql", and some error codes send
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.knimbusnewapp.R;
import com.app.knimbusnewapp.activities.Login;
import com.app.knimbusnewapp.activities.SplashScreen;
import com.app.knimbusnewapp.adapter.LibraryRecyclerViewAdapter;
import com.app.knimbusnewapp.adapter.SourceRecyclerViewAdapter;
import com.app.knimbusnewapp.controllers.KnimbusAsyncLoader;
import com.app.knimbusnewapp.pojo.PublishersData;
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

public class PublisherFragment extends Fragment {
    private RecyclerView recyclerView;
    private RecyclerView recyclerView2;
    private LinearLayout linearLayoutSubscribe;
    private LinearLayout linearLayoutOpen;
    private GridAutofitLayoutManager gridLayoutManager;
    private GridAutofitLayoutManager gridLayoutManager2;

    /**
     * Subscribed entries collected over every page so far. rcAdapter is built on this same list
     * object, so it is only cleared and appended in place, followed by a notify, and never
     * replaced.
     */
    private List<PublishersData> publishersListMain;
    /**
     * Open entries collected over every page; shared with rcAdapter2 in the same way as
     * publishersListMain is shared with rcAdapter.
     */
    private List<PublishersData> publisherOpenList;
    private boolean isLoading = false;
    private int lastVisibleItem;
    private int totalItemCount;
    private String orgId = null;

    private String deviceId;
    private String loginId;

    /**
     * Column width handed to both GridAutofitLayoutManagers, chosen from the screen width in
     * onCreateView.
     */
    private int mColumnWidth;

    public boolean isTablet = false;
    /**
     * Holds only the open array of the latest answer; every answer overwrites it.
     */
    public JSONArray json_arrayDataOpen = null;
    public String imageExtension;
    public String squarImagesPath, rectangleImagesPath;
    /**
     * count is the offset of the latest page asked for and moves in whole page sizes.
     * totalPublishers is the "totalCount" of the latest answer, which loadMore compares with both
     * list sizes.
     */
    int count, totalPublishers;
    /**
     * Static, so every instance of this fragment shares it. It is set true whenever a request
     * starts, and cleared by a non-null result in onPostExecute, by an error answer, or by
     * onCreateView before its first request.
     */
    public static boolean flag = false;
    RelativeLayout noRecordFoundView;
    LibraryRecyclerViewAdapter rcAdapter;
    SourceRecyclerViewAdapter rcAdapter2;
    private Button showAllButton;
    /**
     * True adds "show":"bql" to each request. Only the button flips it, and answers asked for
     * under the other value are dropped.
     */
    private boolean showBqlData = true;
    /**
     * Page sizes from integer resources, sent as "limit" and used as the step for count.
     */
    int numberOfItemsOnTablet, numberOfItemsOnMobile;
    ProgressBar progressBar;
    int subscribedTotalCount, openTotalCount;
    TextView resultText;

    /**
     * Stores the three ids in the arguments, where getDataFromActivity reads them back. A fragment
     * made without these arguments gets a null from getArguments and fails in onCreateView.
     */
    static PublisherFragment init(String orgId, String deviceId, String loginId) {
        PublisherFragment publisherFragment = new PublisherFragment();
        Bundle bundleData = new Bundle();
        bundleData.putString("orgId", orgId);
        bundleData.putString("deviceId", deviceId);
        bundleData.putString("loginId", loginId);
        publisherFragment.setArguments(bundleData);
        return publisherFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.publisher_fragment_layout, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.countItem);
        noRecordFoundView = view.findViewById(R.id.noRecordFoundView);
        showAllButton = (Button) view.findViewById(R.id.show_all_btn);

        final DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowmanager = (WindowManager) getActivity().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        windowmanager.getDefaultDisplay().getMetrics(displayMetrics);
        int deviceWidth = displayMetrics.widthPixels;
        int deviceHeight = displayMetrics.heightPixels;
        Log.d("TAG", "Width :" + deviceWidth + "," + "Height :" + deviceHeight);

        // Only a width of exactly 720 pixels takes the 260 column width resource. Any other width,
        // smaller or larger, takes the 400 one.
        if (deviceWidth == 720) {
            mColumnWidth = getResources().getInteger(R.integer.card_view_column_width_260);
        } else {
            mColumnWidth = getResources().getInteger(R.integer.card_view_column_width_400);
        }
        count = 0;
        numberOfItemsOnTablet = getResources().getInteger(R.integer.get_number_of_item_tablets);
        numberOfItemsOnMobile = getResources().getInteger(R.integer.get_number_of_item_mobiles);
        // The lists are created before the first request, because onPostExecute and loadMore
        // append to them and read their sizes.
        publishersListMain = new ArrayList<PublishersData>();
        publisherOpenList = new ArrayList<PublishersData>();

        getDataFromActivity();
        // Must be set before the request below, since getRequestParam picks the "limit" from it.
        isTablet = Utils.isTablet(getActivity());

        SplashScreen obj = new SplashScreen();
        if (obj.haveNetworkConnection(getActivity())) {
            // flag is static and may still be true from another instance, so it is cleared or the
            // first loadMore would never send a request.
            flag = false;
            getDataFromWebService(count, showBqlData);
        } else {
            // Without a network no request is made, both lists stay empty and totalPublishers
            // stays 0, so loadMore asks for nothing.
            obj.setAlertMessage(getActivity());
        }
        // These managers are attached to the grids only when the first non-empty page creates the
        // matching adapter.
        gridLayoutManager = new GridAutofitLayoutManager(getActivity(), mColumnWidth);
        gridLayoutManager2 = new GridAutofitLayoutManager(getActivity(), mColumnWidth);
        linearLayoutSubscribe = view.findViewById(R.id.linearLayoutSubscribe);
        linearLayoutOpen = view.findViewById(R.id.linearLayoutOpen);
        recyclerView = view.findViewById(R.id.recycler_view_library);
        recyclerView2 = view.findViewById(R.id.recycler_view_library2);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView2.setNestedScrollingEnabled(false);

        showAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the button's current label; the handler picks the new mode from it.
                clickOnShowAllButton(showAllButton.getText());
            }
        });

        return view;
    }

    /**
     * Each branch resets count and both lists, notifies any existing adapter so the grids empty at
     * once, then asks for offset 0 in the new mode. A label that matches neither string does
     * nothing.
     */
    private void clickOnShowAllButton(CharSequence text) {
        // switch to showing all sources: request without the "show" parameter
        if (text.equals(getContext().getString(R.string.show_all_btn_text_1))) {
            showAllButton.setText(R.string.show_all_btn_text_2);
            showBqlData = false;
            count = 0;
            publishersListMain.clear();
            publisherOpenList.clear();
            if (rcAdapter != null) rcAdapter.notifyDataSetChanged();
            if (rcAdapter2 != null) rcAdapter2.notifyDataSetChanged();
            getDataFromWebService(count, showBqlData);
        }
        // switch back to bql sources: request with the "show" parameter
        if (text.equals(getContext().getString(R.string.show_all_btn_text_2))) {
            showAllButton.setText(R.string.show_all_btn_text_1);
            showBqlData = true;
            count = 0;
            publishersListMain.clear();
            publisherOpenList.clear();
            if (rcAdapter != null) rcAdapter.notifyDataSetChanged();
            if (rcAdapter2 != null) rcAdapter2.notifyDataSetChanged();
            getDataFromWebService(count, showBqlData);
        }
    }

    @Override
    public void onResume() {
        // Writes the title into a TextView of the host activity, so the activity layout must
        // contain textview_title.
        super.onResume();
        TextView textView = (TextView) getActivity().findViewById(R.id.textview_title);
        textView.setText("Source");
    }

    /**
     * offSetData and showBqlData are captured by the callbacks below. onErrorExecute rolls count
     * back from offSetData, and onPostExecute compares showBqlData with the field to drop answers
     * from the other mode.
     */
    private void getDataFromWebService(int offSetData, final boolean showBqlData) {
        // Set before the loader starts, so a loadMore that comes while this request runs sends
        // nothing.
        flag = true;
        KnimbusAsyncLoader loader = new KnimbusAsyncLoader(getContext(),
                new KnimbusAsyncLoader.KnimbusAsyncListener() {
                    @Override
                    public void onOtherWebserviceExecute(Boolean isExecute, JSONObject results) throws Exception {

                    }

                    @Override
                    public void onPostExecute(JSONObject results) throws Exception {

                        JSONArray json_arrayData;

                        // An answer for the mode shown before the last show-all click is dropped.
                        if (showBqlData != PublisherFragment.this.showBqlData) return;
                        if (results != null) {
                            PublisherFragment.flag = false;
                            try {
                                // If only one of the two keys is present, get throws for the other
                                // and the catch below skips the whole answer, leaving the views as
                                // they were.
                                if (((!results.has("subscribedData")) && (!results.has("openData")))) {
                                    linearLayoutSubscribe.setVisibility(View.GONE);
                                    linearLayoutOpen.setVisibility(View.GONE);
                                    noRecordFoundView.setVisibility(View.VISIBLE);
                                } else {
                                    json_arrayData = (JSONArray) results.get("subscribedData");
                                    json_arrayDataOpen = (JSONArray) results.get("openData");
                                    // Every one of these keys must be present. A missing one
                                    // throws before any list is touched, and the answer is
                                    // skipped.
                                    totalPublishers = results.getInt("totalCount");
                                    squarImagesPath = results.getString("squarePath");
                                    rectangleImagesPath = results.getString("rectanglePath");
                                    imageExtension = results.getString("imgExtension");
                                    subscribedTotalCount = results.getInt("subscribedTotalCount");
                                    openTotalCount = results.getInt("openTotalCount");

                                    // No return follows this, but the branches below then hide
                                    // both sections too, so only the no-record view stays visible.
                                    if (subscribedTotalCount == 0 && openTotalCount == 0) {
                                        linearLayoutSubscribe.setVisibility(View.GONE);
                                        linearLayoutOpen.setVisibility(View.GONE);
                                        noRecordFoundView.setVisibility(View.VISIBLE);
                                    }

                                    // A positive count with an empty first page still hides the
                                    // subscribed section instead of showing an empty grid.
                                    if (subscribedTotalCount > 0) {
                                        if (json_arrayData != null && json_arrayData instanceof JSONArray) {
                                            List<PublishersData> publishersList = new ArrayList<>();
                                            for (int i = 0; i < json_arrayData.length(); i++) {
                                                Object json = json_arrayData.get(i);
                                                JSONObject obj = (JSONObject) json;
                                                // Each element must be an object with these three
                                                // string keys. A missing key throws out to the outer
                                                // catch, which drops this page and also the open
                                                // section handled after it.
                                                publishersList.add(new PublishersData(obj.getString("publisherId"),
                                                        obj.getString("publisherName"),
                                                        obj.getString("publisherDesc")));
                                            }
                                            if (publishersList.size() > 0) {
                                                linearLayoutSubscribe.setVisibility(View.VISIBLE);
                                                noRecordFoundView.setVisibility(View.GONE);
                                                // The new page is appended to the list the adapter
                                                // already holds, so notifyDataSetChanged is enough
                                                // to show it. The image paths reach the adapter only
                                                // when it is built, from the first page.
                                                publishersListMain.addAll(publishersList);
                                                if (rcAdapter == null) {
                                                    rcAdapter = new LibraryRecyclerViewAdapter(getContext(), publishersListMain, squarImagesPath, rectangleImagesPath, imageExtension);
                                                    rcAdapter.setDataFromPublisherFragment(orgId, loginId, deviceId);
                                                    recyclerView.setLayoutManager(gridLayoutManager);
                                                    recyclerView.setAdapter(rcAdapter);
                                                } else {
                                                    rcAdapter.notifyDataSetChanged();
                                                }
                                            } else if (publishersListMain.isEmpty()) {
                                                linearLayoutSubscribe.setVisibility(View.GONE);
                                            }
                                        } else {
                                            linearLayoutSubscribe.setVisibility(View.GONE);
                                        }
                                    } else {
                                        linearLayoutSubscribe.setVisibility(View.GONE);
                                    }

                                    if (openTotalCount > 0) {
                                        if (json_arrayDataOpen != null) {
                                            List<PublishersData> publishersList2 = new ArrayList<>();
                                            // Unlike the subscribed loop, this one has its own
                                            // catch. A bad element stops the loop, but the
                                            // elements parsed before it are still shown.
                                            try {
                                                for (int i = 0; i < json_arrayDataOpen.length(); i++) {
                                                    Object json = json_arrayDataOpen.get(i);
                                                    JSONObject obj = (JSONObject) json;
                                                    publishersList2.add(new PublishersData(obj.getString("publisherId"),
                                                            obj.getString("publisherName"),
                                                            obj.getString("publisherDesc")));
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            if (publishersList2.size() > 0) {
                                                linearLayoutOpen.setVisibility(View.VISIBLE);
                                                noRecordFoundView.setVisibility(View.GONE);
                                                publisherOpenList.addAll(publishersList2);
                                                if (rcAdapter2 == null) {
                                                    rcAdapter2 = new SourceRecyclerViewAdapter(getContext(), publisherOpenList, squarImagesPath, rectangleImagesPath, imageExtension);
                                                    rcAdapter2.setDataFromPublisherFragment(orgId, loginId, deviceId);
                                                    recyclerView2.setLayoutManager(gridLayoutManager2);
                                                    recyclerView2.setAdapter(rcAdapter2);
                                                } else {
                                                    rcAdapter2.notifyDataSetChanged();
                                                }
                                            } else if (publisherOpenList.isEmpty()) {
                                                linearLayoutOpen.setVisibility(View.GONE);
                                            }
                                        } else {
                                            linearLayoutOpen.setVisibility(View.GONE);
                                        }
                                    } else {
                                        linearLayoutOpen.setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // No answer came: as for a failed page.
                            onErrorExecute(null);
                        }
                    }

                    @Override
                    public void onErrorExecute(JSONObject results) throws Exception {
                        // The failed page is asked for again by the next loadMore.
                        PublisherFragment.flag = false;
                        // Sets count one page back, so loadMore's next step lands on the same
                        // offset. For example, with a page size of 10, a failed request at offset
                        // 20 sets count to 10, and the next loadMore asks for 20 again.
                        count = offSetData - (isTablet ? numberOfItemsOnTablet : numberOfItemsOnMobile);
                        errorHandler(results);
                    }
                }, true);

        loader.execute("/getSources", getRequestParam(offSetData, showBqlData));
    }

    /**
     * Maps the answer's responseCode to an action. Codes 105, 107 and 108 close the host activity
     * and open Login with the matching message. Code 109 shows the no-record view, and any other
     * code leaves the views as they are.
     */
    private void errorHandler(JSONObject results) {
        int responseCode = 0;
        String errorMessage = null;

        try {
            // A null results, as passed from onPostExecute, leaves responseCode at 0.
            if (results instanceof JSONObject) {
                if (results != null) {
                    // An answer without "responseCode" throws here, and the catch below leaves
                    // everything unchanged.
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
            } else if (responseCode == AppConstant.KEY_CODE_109) {
                linearLayoutSubscribe.setVisibility(View.GONE);
                linearLayoutOpen.setVisibility(View.GONE);
                noRecordFoundView.setVisibility(View.VISIBLE);
            }

            if (responseCode == AppConstant.KEY_CODE_105 || responseCode == AppConstant.KEY_CODE_107 ||
                    responseCode == AppConstant.KEY_CODE_108) {
                // CLEAR_TOP and NEW_TASK are set so Login starts as a fresh task entry after the
                // host activity is finished. errorMessage is always set in this branch by one of
                // the three cases above.
                Intent loginData = new Intent(getContext(), Login.class);
                loginData.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                loginData.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                loginData.putExtra("responseMsg", errorMessage);
                getActivity().finish();
                startActivity(loginData);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the JSON body of each request. For example, a tablet in bql mode at offset 0 sends
     * orgId, deviceId, loginId, "offset":0, "limit" set to numberOfItemsOnTablet and "show":"bql".
     * Without bql mode the "show" key is left out.
     */
    private String getRequestParam(int offSetData, boolean showBqlData) {
        HashMap<String, Object> postParameters = new HashMap<>();
        new AppServiceImpl();
        postParameters.put("orgId", orgId);
        postParameters.put("deviceId", deviceId);
        postParameters.put("loginId", loginId);
        postParameters.put("offset", offSetData);
        if (isTablet) {
            postParameters.put("limit", numberOfItemsOnTablet);
        } else {
            postParameters.put("limit", numberOfItemsOnMobile);
        }
        if (showBqlData) {
            postParameters.put("show", "bql");
        }

        return new Gson().toJson(postParameters);
    }

    private void getDataFromActivity() {
        // getArguments must be non-null, which holds when the fragment comes from init.
        orgId = this.getArguments().getString("orgId");
        loginId = this.getArguments().getString("loginId");
        deviceId = this.getArguments().getString("deviceId");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Sets the same title as onResume, so it shows as soon as the view exists.
        super.onViewCreated(view, savedInstanceState);
        TextView textView = (TextView) getActivity().findViewById(R.id.textview_title);
        textView.setText("Source");
    }

    /**
     * Pages through sources by offset. Both lists' sizes together are compared with totalCount,
     * which counts subscribed and open entries.
     */
    public void loadMore() {
        // For example, with a mobile page size of 10, successive calls that find flag false ask
        // for offsets 10, 20 and so on until both lists together reach totalCount.
        if (publishersListMain.size() + publisherOpenList.size() < totalPublishers) {
            // only request the next page when no request is running
            if (flag != true) {
                // While a request is running this block is skipped and count is unchanged, so a
                // later call must come to fetch the page.
                if (isTablet) {
                    count += numberOfItemsOnTablet;
                } else {
                    count += numberOfItemsOnMobile;
                }
                getDataFromWebService(count, showBqlData);
            }

            Log.d("LOADMORE", "@@@@@@ after Load " + publishersListMain.size());
            isLoading = false;
            // The progress bar is hidden in both branches; nothing in this class makes it visible.
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            isLoading = true;
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
