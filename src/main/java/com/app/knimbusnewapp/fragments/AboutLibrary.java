/*
 * Builds the "About eLibrary" screen: it asks the /getStaticPageInfo service for the static pages
 * of the orgId passed in the arguments and adds one rounded button per page name to a vertical
 * layout. A click opens AboutLibrarySubPage with the page's subPages array when it has entries,
 * otherwise LaunchWebViewActivity with the page's HTML blob and isLink flag. A null answer or
 * response code 109 shows the no-content text instead; other error codes leave the screen
 * unchanged. The toolbar title lives in the host activity and is set both when the view is created
 * and on each resume.
 */
package com.app.knimbusnewapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.knimbusnewapp.R;
import com.app.knimbusnewapp.activities.AboutLibrarySubPage;
import com.app.knimbusnewapp.activities.LaunchWebViewActivity;
import com.app.knimbusnewapp.controllers.KnimbusAsyncLoader;
import com.app.knimbusnewapp.util.AppConstant;
import com.app.knimbusnewapp.util.LoaderAnimation;
import com.app.knimbusnewapp.util.MyApplication;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AboutLibrary extends Fragment {


    private WebView htmlWebView;
    private LoaderAnimation dialog = null;
    /**
     * Read from the arguments before the request is built and sent as the orgId query parameter.
     */
    public String orgId = null;
    public String loginId;
    public String deviceId;
    private Map<String, String> htmlMap = null;
    /**
     * Keyed by staticPageName, so a repeated name keeps its first position in the map but holds
     * the last page object received.
     */
    private Map<String, JSONObject> pageHeaderMap;
    private Map<String, JSONObject> isLinkAvailableMap;
    private boolean isSubPagesAvailable = false;
    private TextView toolbarTextView;
    private TextView textview_no_content_available;
    private LinearLayout main_layout;
    private LinearLayout l_layout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.about_us, container, false);

        textview_no_content_available = view.findViewById(R.id.textview_no_content);
        main_layout = (LinearLayout) view.findViewById(R.id.mainlLayout);
        l_layout = (LinearLayout) view.findViewById(R.id.linear_layout);
        // Vertical so the page buttons stack one under another.
        l_layout.setOrientation(LinearLayout.VERTICAL);

        htmlMap = new HashMap<>();
        pageHeaderMap = new LinkedHashMap<>();

        // Must run before the service call, which reads orgId when building the query string.
        getDataFromActivity();

        callAboutLibraryWebService();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title view belongs to the host activity's layout, so it is looked up there; a host
        // without R.id.textview_title makes setText throw.
        toolbarTextView = getActivity().findViewById(R.id.textview_title);
        toolbarTextView.setText("About eLibrary");
    }

    private void getDataFromActivity() {
        orgId = getArguments().getString("orgId");
        loginId = getArguments().getString("loginId");
        deviceId = getArguments().getString("deviceId");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the title each time the fragment resumes, such as on return from a page
        // activity.
        toolbarTextView.setText("About eLibrary");
    }

    private void callAboutLibraryWebService() {
        KnimbusAsyncLoader webSerCall = new KnimbusAsyncLoader(getActivity(),
                new KnimbusAsyncLoader.KnimbusAsyncListener() {
                    @Override
                    public void onOtherWebserviceExecute(Boolean isExecute, JSONObject results) throws Exception {

                    }

                    @Override
                    public void onPostExecute(JSONObject results) throws Exception {
                        // Only a null answer shows the no-content text here; an error answer goes
                        // through onErrorExecute instead.
                        if (results != null) {

                            try {
                                textview_no_content_available.setVisibility(View.GONE);
                                main_layout.setGravity(Gravity.TOP);

                                // A missing or non-array "data" throws and lands in the outer
                                // catch, leaving no buttons while the no-content text stays
                                // hidden.
                                JSONArray json_array = results.getJSONArray(AppConstant.KEY_DATA);

                                for (int i = 0; i < json_array.length(); i++) {
                                    JSONObject json_data = json_array.getJSONObject(i);
                                    pageHeaderMap.put(json_data.getString("staticPageName"), json_data);
                                }

                                // Iteration follows LinkedHashMap insertion order, so buttons
                                // appear in the order their page names first occur in the
                                // response.
                                for (Map.Entry<String, JSONObject> entry : pageHeaderMap.entrySet()) {
                                    System.out.println(entry.getKey() + "/" + entry.getValue());

                                    // Final so each button's click listener holds its own page
                                    // object.
                                    final JSONObject jsonObjData = entry.getValue();

                                    //creating layout for spacing

                                    LinearLayout.LayoutParams attributLayoutParams = new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT
                                    );
                                    attributLayoutParams.gravity = Gravity.CENTER;
                                    l_layout.setLayoutParams(attributLayoutParams);
                                    l_layout.setGravity(Gravity.CENTER);

                                    // creating Buttons dynamically
                                    Button btn1 = new Button(getContext());
                                    btn1.setText(entry.getKey());

                                    btn1.setBackgroundResource(R.drawable.round_button);
                                    btn1.setTextColor(getContext().getResources().getColor(R.color.colorWhite));

                                    //setting margin to buttons

                                    attributLayoutParams.setMargins(0, 15, 0, 0);
                                    // Margins are raw pixels, so the 15-pixel top gap does not
                                    // scale with screen density.
                                    btn1.setLayoutParams(attributLayoutParams);

                                    // Every page gets a button, except that when
                                    // MyApplication.isCredaiApp is set a page named "section
                                    // index" in any letter case is left out; its button is still
                                    // built and given a listener but never added.
                                    if (!MyApplication.isCredaiApp) {

                                        l_layout.addView(btn1);

                                    } else {

                                        if (!entry.getKey().equalsIgnoreCase("section index")) {

                                            l_layout.addView(btn1);

                                        }
                                    }




                                    //button click

                                    btn1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            String htmlString = null;
                                            boolean isLinkAvailable = false;
                                            try {

                                                // Fields are read in this order; if isLink or
                                                // staticPageBlob is missing, the catch below opens
                                                // the web view with whatever was read so far, false
                                                // and null otherwise.
                                                isLinkAvailable = jsonObjData.getBoolean("isLink");
                                                htmlString = jsonObjData.getString("staticPageBlob");
                                                // If subPages is absent this throws after the HTML
                                                // and link flag were read, so such a page also opens
                                                // in the web view through the catch.
                                                JSONArray array_data = jsonObjData.getJSONArray("subPages");
                                                //open the sub page list if there are sub pages, else show this page's html
                                                if (array_data != null && !array_data.equals("null") && array_data.length() > 0) {

                                                    //storing JSONArray in string
                                                    Gson gson = new Gson();
                                                    // The array is passed as a string extra under
                                                    // "subPages", next to the page name.
                                                    String subPagesArray = gson.toJson(array_data);

                                                    Intent subIntent = new Intent(getActivity(), AboutLibrarySubPage.class);
                                                    subIntent.putExtra("staticPageName", jsonObjData.getString("staticPageName"));
                                                    subIntent.putExtra("subPages", subPagesArray);
                                                    startActivity(subIntent);
                                                } else {

                                                    Intent htmlLaunchIntent = new Intent(getActivity(), LaunchWebViewActivity.class);
                                                    htmlLaunchIntent.putExtra("staticPageName", jsonObjData.getString("staticPageName"));
                                                    htmlLaunchIntent.putExtra("htmlString", htmlString);
                                                    htmlLaunchIntent.putExtra("isLinkAvailable", isLinkAvailable);
                                                    startActivity(htmlLaunchIntent);

                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();

                                                // Fallback launch; if staticPageName itself is
                                                // missing this also throws, nothing opens and the
                                                // error is only printed.
                                                try {
                                                    Intent htmlLaunchIntent = new Intent(getActivity(), LaunchWebViewActivity.class);
                                                    htmlLaunchIntent.putExtra("staticPageName", jsonObjData.getString("staticPageName"));
                                                    htmlLaunchIntent.putExtra("htmlString", htmlString);
                                                    htmlLaunchIntent.putExtra("isLinkAvailable", isLinkAvailable);
                                                    startActivity(htmlLaunchIntent);

                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
                                                }
                                            }

                                        }
                                    });

                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            textview_no_content_available.setVisibility(View.VISIBLE);

                        }
                    }

                    @Override
                    public void onErrorExecute(JSONObject results) throws Exception {
                        errorHandler(results);
                    }
                }, true);


        // The query string is built by concatenation, so a null orgId is sent as the text "null".
        webSerCall.execute("/getStaticPageInfo", "GET", "?orgId=" + orgId);
    }

    /**
     * Reads responseCode from the error body, treating no body as code 0; only 109 changes the
     * screen, centring the layout and showing the no-content text, while 107 and 108 are matched
     * but do nothing. A body without responseCode throws inside the try and is only printed.
     */
    private void errorHandler(JSONObject results) {
        int responseCode = 0;
        try {

            if (results instanceof JSONObject) {

                if (results != null) {
                    responseCode = results.getInt("responseCode");
                } else {
                    responseCode = 0;
                }
            }

            if (responseCode == AppConstant.KEY_CODE_109) {

                main_layout.setGravity(Gravity.CENTER);
                textview_no_content_available.setVisibility(View.VISIBLE);

            } else if (responseCode == AppConstant.KEY_CODE_107) {
            } else if (responseCode == AppConstant.KEY_CODE_108) {
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
