/*
 * Shows one notification's title and description from intent extras. When a network connection is
 * available, it posts to "/readNotification" to report the notification as read; without a
 * connection it shows SplashScreen's alert instead. The request body is a JSON map built from
 * stored user details, the device id and the notification id taken from the intent. Only the
 * loader's error callback does any work, passing the response to errorHandler. The back button
 * goes back, first revealing the list fragment's not-found text when the fragment's static count
 * is zero.
 */
package com.app.knimbusnewapp.notification.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.knimbusnewapp.R;
import com.app.knimbusnewapp.activities.SplashScreen;
import com.app.knimbusnewapp.controllers.KnimbusAsyncLoader;
import com.app.knimbusnewapp.notification.fragments.NotificationFragment;
import com.app.knimbusnewapp.service.PreferenceManager;
import com.app.knimbusnewapp.util.AppConstant;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class NotificationDetailActivity extends AppCompatActivity {
    TextView textView_title, textView_description, textView_date;
    ImageView imageView_back;
int notificationId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        textView_title = (TextView) findViewById(R.id.textview_title);
        textView_description = (TextView) findViewById(R.id.textview_description);
        imageView_back=(ImageView)findViewById(R.id.back);
        textView_title.setText(getIntent().getStringExtra("title"));
        textView_description.setText(getIntent().getStringExtra("description"));

        // Defaults to 0 when the intent carries no "id" extra. The value is read before the web
        // call, which sends it as notificationId.
        notificationId=getIntent().getIntExtra("id",0);


  SplashScreen obj=new SplashScreen();
        if (obj.haveNetworkConnection(this))
        {
            callReadWebService();
        }
        else{
            obj.setAlertMessage(this);
        }

  imageView_back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          // NotificationAdapter sets nCOUNT to the remaining list size about a second after an
          // item is opened, so a zero here means the list being returned to is empty.
          if (NotificationFragment.nCOUNT==0){
              NotificationFragment.textviewRecordNotFound.setVisibility(View.VISIBLE);
              onBackPressed();
          }
          else
          {
              onBackPressed();
          }

      }
  });
    }

          //---------web service calling
    private void callReadWebService() {
        KnimbusAsyncLoader knimbusAsyncLoader = new KnimbusAsyncLoader(this, new KnimbusAsyncLoader.KnimbusAsyncListener() {
            @Override
            public void onPostExecute(JSONObject result) throws Exception {
            }

            @Override
            public void onOtherWebserviceExecute(Boolean isSuccess, JSONObject results) throws Exception {
            }

            @Override
            public void onErrorExecute(JSONObject errorResults) throws Exception {
                errorHandler(errorResults);
            }
        }, true);
        knimbusAsyncLoader.execute("/readNotification", getRequestParamOfListNotification());
    }

    //************************************************request parameters***************************************************************
    private String getRequestParamOfListNotification() {
        // Both ids stay null when the user is not logged in or when reading the stored details
        // throws, and they are still put into the map below.
        String organization_id=null;
        String login_id=null;

        HashMap<String, Object> postParameters = new HashMap<>();
        PreferenceManager preference = new PreferenceManager(getApplicationContext());
        try {
            boolean isLogin = preference.isLoggedIn();
            if (isLogin) {
                HashMap<String, String> userDetails = preference.getUserDetailsData();
                organization_id = userDetails.get("orgId");
                login_id = userDetails.get("loginId");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        postParameters.put("orgId", organization_id);
        postParameters.put("deviceId", preference.getDeviceId());
        postParameters.put("notificationId",notificationId );
        postParameters.put("loginId", login_id);

        // Gson serializes the whole map into the JSON string that is passed as the request body.
        return new Gson().toJson(postParameters);
    }
          //*********************************************           error handler
    private void errorHandler(JSONObject errorResults) throws Exception {
        // The code stays 0 unless a responseCode is read. getInt throws when that key is absent,
        // and the exception leaves through this method's throws clause.
        int errorCode = 0;
        if (errorResults instanceof JSONObject) {
            if (errorResults != null) {
                errorCode = errorResults.getInt("responseCode");
            } else {
                errorCode = 0;
            }
        }
        // Only KEY_CODE_101 is handled, and only by logging; every other code is ignored.
        if (errorCode == AppConstant.KEY_CODE_101) {
            Log.e("knimbus", "Insufficient inputs");
        }
    }
}
