/*
 * Shows the signed-in user's notifications in a dialog. onCreateView inflates the list and, on
 * tablets, pins the dialog just under the action bar. When a network connection exists, it posts a
 * request built from stored user details to listNotifications through KnimbusAsyncLoader.
 * onPostExecute turns the reply's data array into NotificationResponse rows, labelling the first
 * row of each day, and hands them to NotificationAdapter. The reply's totalCount is kept in the
 * static nCOUNT and in preferences, and is reported to the host activity through Callback when the
 * fragment is destroyed, so the host must implement Callback.
 */
package com.app.knimbusnewapp.notification.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.knimbusnewapp.R;
import com.app.knimbusnewapp.activities.SplashScreen;
import com.app.knimbusnewapp.controllers.KnimbusAsyncLoader;
import com.app.knimbusnewapp.notification.adapter.NotificationAdapter;
import com.app.knimbusnewapp.notification.common.NotificationResponse;
import com.app.knimbusnewapp.service.PreferenceManager;
import com.app.knimbusnewapp.util.Utils;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Several members are static, so values such as nCOUNT, notiDialogFragInstance and
 * textviewRecordNotFound are shared by every instance and outlive a single dialog.
 */
public class NotificationFragment extends DialogFragment {

    private boolean isTablet = false;
    /**
     * Copied from totalCount in the latest reply; it keeps its previous value when a reply has no
     * readable data array, and onDestroy passes it to the host.
     */
    public static int nCOUNT =0;
    public ArrayList<Integer> unselectedReadNotificationIdList;

    /** For showing Notification Adapter's Data */
    private RecyclerView recyclerView;

    /** For View */
    private View rootViewNotificationsList;

    private CardView cardView;

    /** Dialog Fragment Instance */
    public static NotificationFragment notiDialogFragInstance;

    /** Boolean to select all read Notifications */
    public static boolean selectAllRead = false;

    /**
     * Rebuilt from scratch on each reply, so it holds only the rows of the latest response.
     */
    private ArrayList<NotificationResponse> notificationResponseList;
    private PreferenceManager preference;
    /**
     * dateWithDay, newTimeFormat and serverNotificationDate are overwritten by every
     * getDateFromNotification call, so they hold the values of the last notification parsed.
     */
    String dateWithDay = null;

    /** Date conversion to human readable form */
    String newTimeFormat = null;

    /**
     * Sent as offset in the request; it starts at zero and nothing in this class changes it.
     */
    private int offset = 0;

    String serverNotificationDate = null;

    /**
     * Must be implemented by the host activity, which onAttach enforces; it receives the
     * notification count when the dialog is destroyed.
     */
    public interface Callback {
        void callBackNotificationCount(int notificatiCount);
    }

    Callback callback;


    /**
     * Stores the new fragment in the static notiDialogFragInstance so other code can reach it;
     * each call replaces the previous reference.
     */
    public static NotificationFragment newInstance() {
        notiDialogFragInstance = new NotificationFragment();
        return notiDialogFragInstance;
    }
    public Activity activity;


    /**
     * Static, so it is reachable without an instance; onCreateView rebinds it to the current
     * layout each time a view is created.
     */
    public static TextView textviewRecordNotFound;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("first", "on create");
        // Removes the title bar and applies the Holo light dialog theme; setStyle has to run
        // before the dialog is built, which is why it is called in onCreate.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        unselectedReadNotificationIdList = new ArrayList<>();

    }

    /**
     * Throws a RuntimeException when the activity is not a Callback, because onDestroy calls
     * callback without a null check.
     */
    @Override
    public void onAttach(Activity mActivity) {
        super.onAttach(mActivity);
        this.activity =mActivity;
        Log.e("first", "on attach");
        if (!(activity instanceof Callback)) {
            throw new RuntimeException(
                    activity.getClass().getSimpleName() + " must implement Callback");
        }
        callback = (Callback) activity;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootViewNotificationsList = inflater.inflate(R.layout.notification_fragment, container, false);

        recyclerView = (RecyclerView) rootViewNotificationsList.findViewById(R.id.recycler_listView);

        textviewRecordNotFound = (TextView) rootViewNotificationsList.findViewById(R.id.textviewNoNotification);

        // Created here so it exists before getDataFromWebService and its callback read the user
        // details and store the count.
        preference = new PreferenceManager(getContext());

        isTablet = Utils.isTablet(getActivity());

        // On tablets the dialog floats as a panel with a transparent window background, anchored
        // to the top-left corner.
        if(isTablet) {

            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            Window window = getDialog().getWindow();
            WindowManager.LayoutParams p = window.getAttributes();

            TypedValue tv = new TypedValue();
            activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
            // Resolves the theme's actionBarSize attribute to its dimension resource and converts
            // it to pixels, so the dialog's top edge sits just under the action bar.
            int actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);

            // With TOP|LEFT gravity, x and y are offsets from those edges: 3 pixels in from the
            // left and one action-bar height down.
            p.x = 3;
            p.y = actionBarHeight;
            window.setGravity(Gravity.TOP | Gravity.LEFT);
            window.setAttributes(p);
        }

        /**
         * Calling webservice
         */
        SplashScreen obj = new SplashScreen();
        // Data is requested only when a connection exists; otherwise an alert is shown and the
        // list stays empty.
        if (obj.haveNetworkConnection(getActivity())) {
            getDataFromWebService(offset);
        } else {
            /** To show alert message regarding Network Connection */
            obj.setAlertMessage(getActivity());
        }
        return rootViewNotificationsList;
    }



    /**
     * Builds the request body for the given offset and runs it asynchronously; each reply is
     * handled in onPostExecute, which replaces the list and the adapter.
     */
    private void getDataFromWebService (int offset) {
        KnimbusAsyncLoader loader;
        loader = new KnimbusAsyncLoader(getContext(), new KnimbusAsyncLoader.KnimbusAsyncListener() {
            @Override
            public void onPostExecute(JSONObject jObject) throws Exception {
                JSONArray json_arrayData = null;
                notificationResponseList = new ArrayList<>();
                String previousDate = "";
                if (jObject != null) {
                    try {
                        // data and totalCount are read in one try block. If data is missing or is
                        // not an array, totalCount is skipped too, and the loop below does not run
                        // because json_arrayData stays null.
                        json_arrayData = (JSONArray) jObject.get("data");
                       nCOUNT=jObject.getInt("totalCount");
                       preference.updateNotificationCount(nCOUNT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (json_arrayData != null) {

                        for (int i = 0; i < json_arrayData.length(); i++) {
                            try {
                                JSONObject jobjEach = (JSONObject) json_arrayData.get(i);
                                // createdDate arrives as a string of epoch milliseconds and is
                                // turned into a day label: Today, Yesterday or the formatted date.
                                String DateOfNotification = getDateFromNotification(Long.valueOf(jobjEach.getString("createdDate").toString()));
                                String createdOn;

                                // show the date only on the first notification of each day
                                if (previousDate.equals("")) {
                                    // Only the previous row is compared, so grouping works on
                                    // consecutive rows: labels Today, Today, Yesterday give
                                    // createdOn values Today, empty, Yesterday.
                                    createdOn = DateOfNotification;
                                    previousDate = DateOfNotification;
                                } else if (previousDate.equals(DateOfNotification)) {
                                    createdOn = "";
                                    previousDate = DateOfNotification;
                                } else {
                                    createdOn = DateOfNotification;
                                    previousDate = DateOfNotification;
                                }

                                // A missing or mistyped field throws here, and the catch below
                                // skips only that row; previousDate has already been updated for
                                // it.
                                NotificationResponse response = new NotificationResponse(jobjEach.getInt("id"),
                                        jobjEach.getString("orgId"),
                                        jobjEach.getString("title"),
                                        jobjEach.getString("description"),
                                        createdOn,
                                        jobjEach.getInt("userCount"));
                                notificationResponseList.add(response);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // setting data to recyclerview adapter
                    if (notificationResponseList != null && notificationResponseList.size() > 0) {
                        // A new adapter and layout manager are set on every reply, rather than the
                        // existing adapter being updated.
                        NotificationAdapter notificationAdapter = new NotificationAdapter(getActivity(), notificationResponseList);
                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
                        recyclerView.setLayoutManager(mLayoutManager);
                        recyclerView.setAdapter(notificationAdapter);


                    } else {
                        // An empty or unreadable data array hides the list and shows the not-found
                        // text; a null reply changes nothing on screen.
                        recyclerView.setVisibility(View.GONE);
                        textviewRecordNotFound.setVisibility(View.VISIBLE);

                    }

                }
            }

            @Override
            public void onOtherWebserviceExecute(Boolean isExecute, JSONObject jObject) throws Exception {

            }



            @Override
            public void onErrorExecute(JSONObject jObject) throws Exception {

            }
        }, true);

        // The loader receives two strings: the endpoint path and the JSON request body.
        String[] url = {"/listNotifications", getNotificationListRequestParam(offset)};
        // execute the AsyncTask
        loader.execute(url);
    }


    /**
     * Serialises orgId, deviceId, loginId, offset and limit into a JSON object with Gson; limit
     * comes from the get_number_of_item_mobiles integer resource. When the user is not logged in,
     * or the stored details lack either key, orgId and loginId stay null.
     */
    private String getNotificationListRequestParam(int offset) {
        HashMap<String, Object> postParameters = new HashMap<String, Object>();
        String organization_id = null;
        String login_id = null;
        int i = getActivity().getResources().getInteger(R.integer.get_number_of_item_mobiles);
        try {
            if (preference.isLoggedIn()) {
                HashMap userDetails = preference.getUserDetailsData();
                organization_id = userDetails.get("orgId").toString();
                login_id = userDetails.get("loginId").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        postParameters.put("orgId", organization_id);
        postParameters.put("deviceId", preference.getDeviceId());
        postParameters.put("loginId", login_id);
        postParameters.put("offset", offset);
        postParameters.put("limit", i);
        return new Gson().toJson(postParameters);
    }



    /**
     * Formats the timestamp in the device's default time zone and locale as day, full month name
     * and year, and the time as hh:mm with AM/PM. It returns Today or Yesterday when the date
     * string matches, else the date string itself.
     */
    private String getDateFromNotification(Long longValueOfDate) {

        Calendar calendar = GregorianCalendar.getInstance();

        //getting date from serverside
        Date fileDateTime1 = new Date(longValueOfDate);
        calendar.setTime(fileDateTime1);

        serverNotificationDate = new SimpleDateFormat("dd MMMM yyyy").format(fileDateTime1);
        newTimeFormat = new SimpleDateFormat("hh:mm a").format(fileDateTime1);

        String todayTrueorFalse = checkTodayDateOrNot(serverNotificationDate);
        if (todayTrueorFalse != null)
            dateWithDay = todayTrueorFalse;
        else
            dateWithDay = serverNotificationDate;

        return dateWithDay;
    }

    /**
     * Compares formatted strings rather than timestamps, so two instants match when they fall on
     * the same calendar day in the default time zone.
     */
    private String checkTodayDateOrNot(String getNotificationDate) {

        String day = getNotificationDate;

        DateFormat df = new SimpleDateFormat("dd MMMM yyyy");
        Date now = new Date();

        if (getNotificationDate.equalsIgnoreCase(df.format(now))) {
            day = "Today";
        } else if (isYesterday(now, getNotificationDate)) {
            day = "Yesterday";
        }

        return day;
    }

    /**
     * Steps the given date back one day with Calendar, which rolls over month and year ends, then
     * compares its formatted form with the notification date, ignoring case.
     */
    public static boolean isYesterday(Date d, String getNotificationDate) {

        DateFormat df = new SimpleDateFormat("dd MMMM yyyy");
        Calendar thenCal = new GregorianCalendar();
        thenCal.setTime(d);
        thenCal.add(Calendar.DAY_OF_MONTH, -1);

        return (getNotificationDate.equalsIgnoreCase(df.format(thenCal.getTime())));
    }

    /**
     * Passes nCOUNT, the last totalCount read, to the host activity through the callback set in
     * onAttach.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        callback.callBackNotificationCount(nCOUNT);
    }
}
