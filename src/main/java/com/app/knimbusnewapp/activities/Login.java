/*
 * Runs the login screen and, after a successful login, a fixed series of web-service calls that
 * fill PreferenceManager before the home screen opens. loginSubmit checks the input, the network
 * and the runtime permissions, then login posts to /login. Each later step is its own
 * KnimbusAsyncLoader: getOrgAssetsDetails (consortium logins only), then organization IP details,
 * content types, RA resources, notifications and visible BQL items. Most steps save their results
 * in onPostExecute and start the next step from onOtherWebserviceExecute when its flag is true;
 * the notification step instead calls the BQL step directly. The instance fields carry identifiers
 * from the login response into the later requests and the home-screen intent, and every failure
 * goes through errorHandler.
 */
package com.app.knimbusnewapp.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.knimbusnewapp.R;
import com.app.knimbusnewapp.controllers.KnimbusAsyncLoader;
import com.app.knimbusnewapp.service.AppServiceImpl;
import com.app.knimbusnewapp.service.PreferenceManager;
import com.app.knimbusnewapp.util.AppConstant;
import com.app.knimbusnewapp.util.LoaderAnimation;
import com.app.knimbusnewapp.util.LoggingError;
import com.app.knimbusnewapp.util.Utils;
import com.google.gson.Gson;

import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    public EditText usernm, passwd;
    public Button ok, scan,done;
    public TextView registerText,registerTextHeader;
    public ImageView back;
    /**
     * Filled from the /login response and sent as orgId by every later request in the chain, so it
     * is only meaningful once login has succeeded.
     */
    String organization_id = null;
    /**
     * Device identifier chosen in loginSubmit; it is saved as the device ID once login succeeds.
     */
    String imei;
    public TextView status, errorlogin, ftwclick, lgnclick;
    private boolean flag = false;
    boolean checkButtonClick = false;
    String library_id = null;
    String login_id = null;
    ArrayList<String> consortiumIdsList = new ArrayList<>();
    String email = null;
    String contact_number = null;
    String profilePic = null;
    String orgnizationName = null;
    String userName;
    private String user_email;
    private Toolbar mToolBar;
    boolean showLoading = true;
    /**
     * One loader dialog shared by the whole request chain; it stays visible from login until
     * CallHomePage or errorHandler dismisses it.
     */
    private LoaderAnimation dialog = null;
    /**
     * Kept from loginSubmit so the login callback can pass it to createLoginDetails.
     */
    private String password;
    private PreferenceManager preference;
    /**
     * Page size for the notification request, read from an integer resource in onCreate.
     */
    int numberOfItemsOnMobile;
    public RelativeLayout rootLayout;
    public TextView titleText;
    public String errorMsg;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // A boolean resource decides whether the screen is locked to portrait.
        if(getResources().getBoolean(R.bool.portrait_only)){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        preference = new PreferenceManager(getApplicationContext());
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        usernm = (EditText) findViewById(R.id.username);
        passwd = (EditText) findViewById(R.id.password);
        ok = (Button) findViewById(R.id.login);
        status = (TextView) findViewById(R.id.error);
        errorlogin = (TextView) findViewById(R.id.errorlogin);
        ftwclick = (TextView) findViewById(R.id.pft);
        lgnclick = (TextView) findViewById(R.id.lgnclk);
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        registerText=(TextView) findViewById(R.id.textViewRegister);
        registerTextHeader=(TextView) findViewById(R.id.textViewRegisterHeader);


        setSupportActionBar(mToolBar);

        numberOfItemsOnMobile = getResources().getInteger(R.integer
                .get_number_of_item_mobiles);
        back = (ImageView) findViewById(R.id.back);
        back.setVisibility(View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // An empty org_id resource means a consortium build, so the hint names the domain of
        // base_url. Otherwise it names the domain of library_url. A malformed URL only prints the
        // stack trace and leaves the hint text unchanged.
        if(getResources().getString(R.string.org_id).equals("")){
            try {
                registerText.setText("Visit "+getDomainName(getResources().getString(R.string.base_url))+" to find your library & "+getResources().getString(R.string.new_user_click));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }else{
            try {
                registerText.setText("Visit "+getDomainName(getResources().getString(R.string.library_url))+" "+getResources().getString(R.string.new_user_click));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }


        }


        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(Login.this);
            }
        });


        usernm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorlogin.setText("");
                usernm.setCursorVisible(true);
                usernm.setFocusableInTouchMode(true);

            }
        });

        passwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorlogin.setText("");
                passwd.setCursorVisible(true);
                passwd.setFocusableInTouchMode(true);

            }
        });

        // Three intent extras can set the error text. Because they are applied in this order,
        // successMsg overrides ERROR_MESSAGE, which overrides responseMsg.
        errorMsg=getIntent().getStringExtra("responseMsg");

        if(errorMsg!=null){
            errorlogin.setText(errorMsg);
        }

        String errMessage = getIntent().getStringExtra("ERROR_MESSAGE");
        // Utils.isStringInvalid filters out a missing or unusable ERROR_MESSAGE, so only a real
        // message replaces the text.
        if (!Utils.isStringInvalid(errMessage))
            errorlogin.setText(errMessage);
        // The static logout flag is consumed here and reset, so it affects only the first Login
        // created after logout. The username field is cleared either way.
        if (PreferenceManager.CALL_BACK_FROM_LOGOUT) {

            try {
                usernm.setText("");
                PreferenceManager.CALL_BACK_FROM_LOGOUT = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            usernm.setText("");
        }

        titleText = (TextView) findViewById(R.id.title);
        titleText.setText("Log In");

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("successMsg")) {
            errorlogin.setText(getIntent().getExtras().getString("successMsg"));
        }

        ftwclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), ForgotPassword.class);
                startActivity(i);

            }
        });


        passwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The IME "done" key on the password field submits just as the button does.
                // Returning false lets the keyboard's default handling continue.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginSubmit();
                }
                return false;
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loginSubmit();
            }
        });

    }


    public static String getDomainName(String url) throws URISyntaxException {
        URI uri = new URI(url);
        String domain = uri.getHost();
        return domain.startsWith("www.") ? domain.substring(4) : domain;
    }

    /**
     * To check validation and access server with parameter
     * for login operation.
     */

    private void loginSubmit() {


        // Hides the cursor and keyboard before the request so the input looks frozen while the
        // loader runs.
        usernm.setCursorVisible(false);
        passwd.setFocusableInTouchMode(false);
        Utils.hideSoftKeyboard(Login.this);

        // Resets the message to the responseMsg extra, or clears it when there was none, so a
        // stale error from an earlier attempt disappears.
        errorlogin.setText(errorMsg);

        String username = usernm.getText().toString();
        password = passwd.getText().toString();
        // SplashScreen is created only to reuse its connectivity check and its no-network alert.
        SplashScreen splashScreen = new SplashScreen();
        if (splashScreen.haveNetworkConnection(Login.this)) {
            if (username != null && username.length() > 0 && password != null && password.length() > 0) {
                // Context for LoggingError; it is sent only if something in the try block below
                // throws.
                Object[] logParam = new Object[]{"Login submit", usernm.getText().toString(), null, Login.this.getResources()};

                try {

                    // On API 23 and later, the device-ID call below needs READ_PHONE_STATE, and
                    // storage write access is also required. If either is missing, the request is
                    // launched and submission stops. onRequestPermissionsResult resubmits through
                    // ok.performClick() once both are granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            (ContextCompat.checkSelfPermission(Login.this, Manifest.permission.READ_PHONE_STATE)
                                    != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(Login.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED)) {
                        checkAndRequestPermissions();
                        return;
                    }


                    TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                    // Prefers the telephony device ID and falls back to the ANDROID_ID secure
                    // setting when it is null. getRequestParam and getRequestParamOfIpDetails
                    // repeat the same choice when they build their bodies.
                    if (mngr.getDeviceId() != null) {
                        imei = mngr.getDeviceId();

                    } else {
                        imei = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                                Settings.Secure.ANDROID_ID);

                    }

                    String[] loginParams = {usernm.getText().toString(), passwd.getText().toString(), getResources().getString(R.string.org_id), imei};
                    // Disables the button so repeated taps cannot start a second login.
                    // errorHandler and the null-result branches enable it again.
                    ok.setEnabled(false);


                    login(false);
                } catch (Exception e) {

                    try {
                        new LoggingError().execute(logParam);
                    } catch (Exception e1) {
                        checkButtonClick = false;
                    }

                }

            } else {
                // Only one message is shown: an empty username reports the email error; otherwise
                // the password must be the empty field.
                if (username.equals("") && username.length() == 0) {
                    errorlogin.setText(Login.this.getResources().getString(R.string.email_invalid));
                } else {
                    if (password.equals("") && password.length() == 0) {
                        errorlogin.setText(Login.this.getResources().getString(R.string.password_invalid));
                    }
                }
            }
        } else {
            splashScreen.setAlertMessage(Login.this);
        }
    }

    /**
     * Requests only the permissions not yet granted, in a single dialog. Returns false when a
     * request was launched and true when both were already granted.
     */
    private boolean checkAndRequestPermissions() {
        int permissionReadPhone = ContextCompat.checkSelfPermission(Login.this, Manifest.permission.READ_PHONE_STATE);
        int permissionWriteStorage = ContextCompat.checkSelfPermission(Login.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);


        List<String> listPermissionsNeeded = new ArrayList<>();


        if (permissionWriteStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (permissionReadPhone != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {

                // Both entries start as granted, so a permission missing from the result arrays
                // does not block the retry. Only an explicit denial in grantResults counts.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);


                // An empty grantResults array means the request was interrupted, so nothing
                // happens and the user must submit again.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check for both permissions
                    if (perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // Both permissions were granted, so the original submit is replayed by
                        // clicking the login button, which runs loginSubmit again.
                        checkButtonClick = false;
                        ok.performClick();
                    } else {
                        // A rationale is shown while the system still allows asking again. OK
                        // re-requests and Cancel does nothing. If neither permission can be asked
                        // again, the user is sent to settings with a toast.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(Login.this, Manifest.permission.READ_PHONE_STATE)
                                || ActivityCompat.shouldShowRequestPermissionRationale(Login.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            showDialogOK("Read Phone State and Write External Storage Permission required for this app",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    checkAndRequestPermissions();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    break;
                                            }
                                        }
                                    });
                        }
                        //permission is denied (and never ask again is  checked)
                        //shouldShowRequestPermissionRationale will return false
                        else {
                            Toast.makeText(Login.this, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }
            }
        }

    }

    /**
     * The same listener handles both buttons; the callback tells them apart by the which argument.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(Login.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }


    /**
     * Starts the chain with a POST to /login. clearMobileSession is true only when the user
     * confirmed the dialog after response code 108. A new loader dialog is created only when none
     * is showing, so a retry keeps the one already on screen.
     */
    private void login(final boolean clearMobileSession) {

        if (dialog == null || !dialog.isShowing()) {
            dialog = new LoaderAnimation(Login.this, "");
            dialog.setCancelable(false);
            dialog.show();
        }

        KnimbusAsyncLoader loader = new KnimbusAsyncLoader(Login.this, new KnimbusAsyncLoader.KnimbusAsyncListener() {

            @Override
            public void onPostExecute(JSONObject results) throws Exception {


                if (results != null) {


                    JSONObject json_data = (JSONObject) results.get("data");


                    if (json_data != null) {
                        // Copies the profile fields and identifiers into instance fields, where
                        // the later requests and CallHomePage read them.
                        if (json_data instanceof JSONObject) {
                            library_id = json_data.getString("libraryId");
                            organization_id = json_data.getString("orgId");
                            profilePic = json_data.getString("profilePic");
                            orgnizationName = json_data.getString("orgName");
                            userName = json_data.getString("userName");
                            email = json_data.getString("email");
                            contact_number = json_data.getString("contactNos");
                            login_id = json_data.getString("loginId");
                            preference.setDeviceId(imei);
                            // consortiumIds is read only when present and not JSON null, because a
                            // null value prints as the string "null". Each ID is appended to the
                            // shared list, which is later saved with the login details and passed
                            // to the home screen.
                            if (json_data.has("consortiumIds")
                                    && !json_data.get("consortiumIds").toString()
                                    .equalsIgnoreCase("null")) {
                                JSONArray consortiumIds = json_data.getJSONArray("consortiumIds");
                                if (consortiumIds != null) {
                                    for (int i = 0; i < consortiumIds.length(); i++) {
                                        consortiumIdsList.add(consortiumIds.getString(i));
                                    }
                                }
                            }

                            Date date = new Date();
                            // The login day is stored as a two-digit day, full month name and
                            // four-digit year, formatted in the default locale.
                            String userLoginDate = new SimpleDateFormat("dd MMMM yyyy").format(date);
                            preference.saveUserLoginDate(userLoginDate);
                            preference.createLoginDetails(userName, password, email, contact_number, login_id, organization_id, library_id, profilePic, orgnizationName, consortiumIdsList
                            );
                            // getRequestParam set this flag when it built the login body.
                            // Consortium logins fetch the organization's asset details first, and
                            // both paths then reach getOrganizationIP.
                            if (AppConstant.LOGIN_WITH_CONSORTIUM_ID) {
                                callGetOrgnizationDetails(organization_id);
                            } else {
                                getOrganizationIP();
                            }


                        }
                    }
                    // When the screen was opened with a responseMsg extra, that message is shown
                    // in the status view and the button is enabled again, while the chain started
                    // above keeps running.
                    if (errorMsg != null){
                        if (!errorMsg.isEmpty()) {
                            status.setText(errorMsg);
                            ok.setEnabled(true);
                        }
                    }

                } else {
                    // A null result is treated as a connection failure. The chain stops here, so
                    // the button and dialog are reset on this screen.
                    errorlogin.setText("Some Connection Issues.Please Try After Sometime");
                    ok.setEnabled(true);
                    if (dialog != null)
                        dialog.dismiss();
                }

                checkButtonClick = false;

            }

            @Override
            public void onOtherWebserviceExecute(Boolean isExecute, JSONObject results) throws Exception {

            }

            @Override
            public void onErrorExecute(JSONObject results) throws Exception {

                errorHandler(results);

            }
        }, false);
        loader.execute("/login", getRequestParam(clearMobileSession));


    }

    /**
     * Loads the organization's proxy port, public IP and list of allowed IP ranges, and saves them
     * together. The next step, content types, starts only from onOtherWebserviceExecute.
     */
    private void getOrganizationIP() {


        KnimbusAsyncLoader loader = new KnimbusAsyncLoader(Login.this, new KnimbusAsyncLoader.KnimbusAsyncListener() {

            @Override
            public void onPostExecute(JSONObject results) throws Exception {
                String ipAddress = null;
                String proxyPort = null;
                String ipAllocationDate = null;
                ArrayList<HashMap<String, String>> ipList = new ArrayList<>();
                if (results != null) {

                    // The IP-range array is read with getJSONArray, so a response without it
                    // throws. The public-IP object is optional and leaves ipAddress and
                    // ipAllocationDate null when absent.
                    JSONArray json_array = results.getJSONArray(AppConstant.KEY_ORG_IP_ADDRESS_DATA);
                    JSONObject json_orgPublicIpData = results.optJSONObject(AppConstant.KEY_ORG_PUBLIC_IP_DATA);

                    if (json_orgPublicIpData != null) {
                        if (results.has(AppConstant.KEY_ORG_PUBLIC_IP_DATA)) {
                            ipAddress = json_orgPublicIpData.getString(AppConstant.KEY_IP_ADDRESS);
                            ipAllocationDate = json_orgPublicIpData.getString
                                    (AppConstant.KEY_IP_ALLOCATION_DATE);
                        }
                    }
                    if (results.has(AppConstant.KEY_PROXY_PORT)) {
                        proxyPort = results.getString(AppConstant.KEY_PROXY_PORT);
                    }
                    for (int i = 0; i < json_array.length(); i++) {

                        HashMap<String, String> storeIpInMap = new HashMap<>();

                        JSONObject json_data = json_array.getJSONObject(i);

                        if (json_data != null) {
                            if (json_data instanceof JSONObject) {
                                if (results.has(AppConstant.KEY_ORG_IP_ADDRESS_DATA)) {
                                    // Each range bound is parsed with InetAddress.getByName and
                                    // converted by Utils.ipToLong, then stored as a string. The
                                    // list therefore holds one map of from/to values per array
                                    // element, in response order.
                                    String fromIP = Utils.ipToLong(InetAddress.getByName(
                                                    json_data.getString(AppConstant.KEY_FROM_IP))
                                    );
                                    String toIP = Utils.ipToLong(InetAddress.getByName(
                                                    json_data.getString(AppConstant.KEY_TO_IP))
                                    );
                                    storeIpInMap.put(AppConstant.KEY_FROM_IP,fromIP);
                                    storeIpInMap.put(AppConstant.KEY_TO_IP,toIP);
                                }
                            }
                        }
                        ipList.add(storeIpInMap);
                    }
                    // orgnizationName comes from the login response, so this step must run after
                    // login has set it.
                    preference.saveIpDetails(proxyPort,ipAddress,orgnizationName,ipAllocationDate,ipList);


                } else {
                    errorlogin.setText("Some Connection Issues.Please Try After Sometime");
                    ok.setEnabled(true);
                    if (dialog != null)
                        dialog.dismiss();
                }
                checkButtonClick = false;
            }

            @Override
            public void onOtherWebserviceExecute(Boolean isExecute, JSONObject results) throws Exception {
                if (isExecute){
                    callContentTypeWebService();
                }
            }

            @Override
            public void onErrorExecute(JSONObject results) throws Exception {
                errorHandler(results);

            }
        }, false);
        loader.execute("/getOrgIpDetails", getRequestParamOfIpDetails());

    }

    /**
     * Call webservice for get content types of an organization.
     *
     */
    private void callContentTypeWebService() {
        KnimbusAsyncLoader loader = new KnimbusAsyncLoader(Login.this, new KnimbusAsyncLoader.KnimbusAsyncListener() {

            @Override
            public void onPostExecute(JSONObject results) throws Exception {
                // Keeps only the content types listed in the response's type array, mapped to the
                // integer found under a matching key in data.
                HashMap<String,Integer> contentTypeMap = new HashMap<>();
                if (results != null) {
                    JSONArray json_arrayContentTypes = results.getJSONArray(AppConstant.KEY_ORG_CONTENT_TYPES);
                    JSONObject json_data = (JSONObject) results.get(AppConstant.KEY_DATA);
                    // For each listed type, the keys of data are scanned until one matches
                    // case-insensitively, and the scan stops there. The value is parsed before the
                    // names are compared, so a matching key with a non-numeric value is skipped.
                    // For example, types ["Book"] and data {"book":"12"} give {"book":12}.
                    for (int i = 0; i < json_arrayContentTypes.length(); i++) {
                        Iterator<String> iter = json_data.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            try {
                                int value = Integer.parseInt(json_data.get(key).toString());
                                if (key.equalsIgnoreCase(json_arrayContentTypes.get(i).toString())) {
                                    contentTypeMap.put(key, value);
                                    break;
                                }
                            } catch (JSONException | NumberFormatException e) {
                                // skip keys that cannot be read
                            }
                        }
                    }
                    preference.saveContentTypeDetails(contentTypeMap);
                } else {
                    errorlogin.setText("Some Connection Issues.Please Try After Sometime");
                    ok.setEnabled(true);
                    if (dialog != null)
                        dialog.dismiss();
                }
            }

            @Override
            public void onOtherWebserviceExecute(Boolean isExecute, JSONObject results) throws Exception {
                if (isExecute) {
                    getDomainWithRAWebService();
                }
            }

            @Override
            public void onErrorExecute(JSONObject results) throws Exception {
                errorHandler(results);
            }
        }, false);
        // A GET with the organization ID in the query string, unlike the JSON-body requests used
        // by the other steps.
        loader.execute("/getContentTypes", "GET","?orgId=" + organization_id);
    }


    /**
     * Call webservice to enable RA for resources
     */
    private void getDomainWithRAWebService() {
        KnimbusAsyncLoader loader = new KnimbusAsyncLoader(Login.this, new KnimbusAsyncLoader.KnimbusAsyncListener() {

            @Override
            public void onPostExecute(JSONObject results) throws Exception {
                HashMap<String,HashMap<String,String>> proxyEnableResoursesMap = new HashMap<>();
                if (results != null) {
                    if (results.has(AppConstant.KEY_DATA)) {
                        // A response without a data array saves an empty map rather than failing.
                        JSONArray json_arrayContentTypes = results.getJSONArray(AppConstant.KEY_DATA);
                        for (int i = 0; i < json_arrayContentTypes.length(); i++) {
                            HashMap<String,String> proxyURLMap = new HashMap<>();
                            JSONObject json_data = json_arrayContentTypes.getJSONObject(i);
                            String domainURl = json_data.get(AppConstant.KEY_ENABLE_PROXY_URL).toString();
                            proxyURLMap.put(AppConstant.KEY_ENABLE_PROXY_URL, domainURl);
                            String removeWWWFromURL="";
                            if(domainURl.contains("www.")) {
                                removeWWWFromURL = domainURl.replace("www.", "");
                            }
                            else{
                                removeWWWFromURL = domainURl;
                            }
                            proxyEnableResoursesMap.put(removeWWWFromURL,proxyURLMap);
                        }
                    }
                    preference.saveProxyEnableResourses(proxyEnableResoursesMap);
                } else {
                    errorlogin.setText("Some Connection Issues.Please Try After Sometime");
                    ok.setEnabled(true);
                    if (dialog != null)
                        dialog.dismiss();
                }
            }

            @Override
            public void onOtherWebserviceExecute(Boolean isExecute, JSONObject results) throws Exception {
                if (isExecute) {
                    getNotificationWebService();
                }
            }

            @Override
            public void onErrorExecute(JSONObject results) throws Exception {
                errorHandler(results);
            }
        }, false);
        // The body is built from the saved user details rather than the instance fields, so it
        // depends on createLoginDetails and setDeviceId having run in the login callback.
        loader.execute("/getUserMobileRAResources", getRequestParamOfEnableRA());
    }


    /**
     * Call webservice to get number of notifications.
     */
    private void getNotificationWebService() {
        KnimbusAsyncLoader loader = new KnimbusAsyncLoader(Login.this, new KnimbusAsyncLoader.KnimbusAsyncListener() {

            @Override
            public void onPostExecute(JSONObject results) throws Exception {
                // The count is saved only when totalCount can be read. Any failure is printed and
                // the count stays unsaved.
                int notificationCount = 0;
                if (results != null) {
                    flag = false;
                    try {
                        notificationCount = results.getInt("totalCount");
                        preference.saveNotificationCount(notificationCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The BQL request starts even when results is null or the count could not be read,
                // so this step never halts the chain.
                callBQLWebservice();
            }

            @Override
            public void onOtherWebserviceExecute(Boolean isExecute, JSONObject results) throws Exception {
                if (isExecute) {
                }
            }

            @Override
            public void onErrorExecute(JSONObject results) throws Exception {
                errorHandler(results);
            }


        }, false);
        loader.execute("/listNotifications", getRequestParamOfListNotification());
    }

    /**
     * Call webservice to get All Visible BQL.
     *
     */
    private void callBQLWebservice() {

        // Last step of the chain: saves the names of the menu items marked visible and opens the
        // home screen.
        KnimbusAsyncLoader loader = new KnimbusAsyncLoader(Login.this, new KnimbusAsyncLoader.KnimbusAsyncListener() {

            @Override
            public void onPostExecute(JSONObject results) throws Exception {
                List<String> visibleMenuItems = new ArrayList<>();
                if (results != null) {

                    JSONArray json_arrayBQList = results.getJSONArray(AppConstant.KEY_DATA);
                    for (int i = 0; i < json_arrayBQList.length(); i++) {

                        JSONObject json_item = (JSONObject) json_arrayBQList.get(i);
                        // Only a Boolean true matches, so a visibility sent as the string "true"
                        // leaves the item hidden.
                        if (json_item.get(AppConstant.visibility).equals(true)) {
                            visibleMenuItems.add(json_item.get(AppConstant.name).toString());
                        }
                    }
                    Log.d("Data ", "visible menu items ;" + visibleMenuItems);

                    preference.saveVisibleMenuItems(visibleMenuItems);
                    CallHomePage();
                } else {
                    errorlogin.setText("Some Connection Issues.Please Try After Sometime");
                    ok.setEnabled(true);
                    if (dialog != null)
                        dialog.dismiss();
                }
            }


            @Override
            public void onOtherWebserviceExecute(Boolean isExecute, JSONObject results) {

            }

            @Override
            public void onErrorExecute(JSONObject results) throws Exception {
                errorHandler(results);
            }
        }, false);
        loader.execute("/listBqlVisibilityData", "GET","?orgId=" + organization_id);
    }

    /**
     * Call webservice for all Visible static pages(about Us)
     */

    private void callAboutLibraryWebService() {


        // Builds a map of static pages keyed by staticPageName. A later page with the same name
        // replaces an earlier one.
        KnimbusAsyncLoader loader = new KnimbusAsyncLoader(Login.this, new KnimbusAsyncLoader.KnimbusAsyncListener() {

            @Override
            public void onPostExecute(JSONObject results) throws Exception {

                HashMap<String, JSONObject> pageHeaderMap = new HashMap<>();

                if (results != null) {

                    JSONArray json_array = results.getJSONArray(AppConstant.KEY_DATA);
                    for (int i = 0; i < json_array.length(); i++) {

                        JSONObject json_data = json_array.getJSONObject(i);
                        pageHeaderMap.put(json_data.getString("staticPageName"), json_data);

                    }

                }


            }

            @Override
            public void onOtherWebserviceExecute(Boolean isExecute, JSONObject results) throws Exception {

            }

            @Override
            public void onErrorExecute(JSONObject results) throws Exception {
                errorHandler(results);
            }
        }, true);
        loader.execute("/getStaticPageInfo", "GET","?orgId=" + organization_id);
    }

    /**
     * To create parameter for list of notification.
     *
     */
    private String getRequestParamOfListNotification() {

        // Requests the first page of notifications: offset 0, with the page size read from
        // resources in onCreate.
        HashMap<String, Object> postParameters = new HashMap<String, Object>();

        postParameters.put("orgId", organization_id);
        postParameters.put("deviceId", preference.getDeviceId());
        postParameters.put("loginId", login_id);
        postParameters.put("offset", 0);
        postParameters.put("limit", numberOfItemsOnMobile);
        return new Gson().toJson(postParameters);
    }


    /**
     * Passes the identifiers gathered during login to BlankActivity, dismisses the shared loader
     * and finishes, so Back from the home screen does not return to this login screen.
     */
    public void CallHomePage() {
        Intent mainIntent = new Intent(Login.this, BlankActivity.class);
        mainIntent.putExtra("orgId", organization_id);
        mainIntent.putExtra("email", email);
        mainIntent.putExtra("deviceId", preference.getDeviceId());
        mainIntent.putExtra("loginId", login_id);
        mainIntent.putExtra("contactNo", contact_number);
        mainIntent.putExtra("libraryId", library_id);
        mainIntent.putExtra("Username", userName);
        mainIntent.putStringArrayListExtra("consortiumIds", consortiumIdsList);
        startActivity(mainIntent);
        if (dialog != null)
            dialog.dismiss();
        finish();
    }


    /**
     * For any login error
     *
     */
    public void errorHandler(JSONObject results) throws Exception {
        // Any failing step in the chain lands here. The loader is dismissed and the button is
        // enabled again.
        int responseCode = 0;
        checkButtonClick = false;

        if (dialog != null) {
            dialog.dismiss();
        }

        // A null results fails the instanceof test and leaves the code at 0, which falls through
        // to the generic invalid-credentials message.
        if (results instanceof JSONObject) {
            if (results != null) {
                responseCode = results.getInt("responseCode");
            } else {
                responseCode = 0;
            }
        }


        // Each known server code shows a fixed message. Code 104 also clears and refocuses the
        // password, code 108 asks whether to end the other mobile session, and code 120 shows the
        // server's own responseMessage.
        if (responseCode == AppConstant.KEY_CODE_101) {
            errorlogin.setText(AppConstant.CODE_101_INVALID_INPUT);
        } else if (responseCode == AppConstant.KEY_CODE_104) {
            errorlogin.setText(AppConstant.CODE_104_INVALID_CREDENTIALS);
            passwd.requestFocus();
            passwd.setFocusable(true);
            passwd.setFocusableInTouchMode(true);
            passwd.setText("");

        } else if (responseCode == AppConstant.KEY_CODE_105) {
            errorlogin.setText(AppConstant.CODE_105_ALREADY_LOGGED_IN);
        } else if (responseCode == AppConstant.KEY_CODE_106) {
            errorlogin.setText(AppConstant.CODE_106_DUPLICATE_CONTACT_NO);
        } else if (responseCode == AppConstant.KEY_CODE_107) {
            errorlogin.setText(AppConstant.CODE_107_NOT_LOGGED_ON_DEVICE);
        } else if (responseCode == AppConstant.KEY_CODE_108) {
            showAndConfirmForClearingMobileSession();
        } else if (responseCode == AppConstant.KEY_CODE_118) {
            errorlogin.setText(AppConstant.CODE_118_INVALID_CONSORTIUM_ID);
        } else if (responseCode == AppConstant.KEY_CODE_500) {
            errorlogin.setText(AppConstant.CODE_500_SERVER_ERROR);
        } else if (responseCode == AppConstant.KEY_CODE_120) {
            errorlogin.setText(results.getString("responseMessage"));
        } else {
            errorlogin.setText(Login.this.getResources().getString(R.string.credential_invalid));
        }
        ok.setEnabled(true);
    }

    /**
     * Additional information need to clear mobile session
     * when user already login and try to login from same device.
     *
     */
    private void showAndConfirmForClearingMobileSession() {
        // A local Dialog that hides the shared loader field of the same name. It cannot be
        // cancelled, so the user must choose one of the two buttons.
        final Dialog dialog = new Dialog(Login.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_layout_mobile_session);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button dialogButton_ok = (Button) dialog.findViewById(R.id.button1);
        Button dialogButton_cancel = (Button) dialog.findViewById(R.id.button2);

        TextView text = (TextView) dialog.findViewById(R.id.title);
        text.setText(R.string.clear_session_msg);

        dialogButton_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Retries the login with the session-clearing parameter, which getRequestParam
                // adds only in this case.
                login(true);
            }
        });

        dialogButton_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * To create parameter for login operation.
     */
    private String getRequestParam(boolean clearMobileSession) {
        TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        HashMap<String, Object> postParameters = new HashMap<String, Object>();
        AppServiceImpl service = new AppServiceImpl();
        postParameters.put("userName", usernm.getText().toString());
        postParameters.put("password", passwd.getText().toString());

        // Besides building the body, this sets the static consortium flag that the login callback
        // reads. With an org_id resource the body carries orgId; without one it carries the
        // consortium_id resource instead.
        if (!getResources().getString(R.string.org_id).equals("")) {
            AppConstant.LOGIN_WITH_CONSORTIUM_ID = false;
            postParameters.put("orgId", getResources().getString(R.string.org_id));
        } else {
            postParameters.put("consortiumId",
                    getResources().getString(R.string.consortium_id)
            );
            AppConstant.LOGIN_WITH_CONSORTIUM_ID = true;
        }


        String imei;
        if (mngr.getDeviceId() != null) {
            imei = mngr.getDeviceId();

        } else {
            imei = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        postParameters.put("deviceId", imei);

        postParameters.put("type", isEmail(usernm.getText().toString()) ? "email" : "mobile");

        // The session-clearing key is added only when true, so a normal login body never contains
        // it.
        if (clearMobileSession)
            postParameters.put(AppConstant.CLEAR_MOBILE_SESSION, clearMobileSession);
        return new Gson().toJson(postParameters);

    }


    /**
     * To create parameter for enabling RA
     */
    private String getRequestParamOfEnableRA() {

        HashMap<String, Object> postParameters = new HashMap<String, Object>();
        HashMap<String, String> userDetails = preference.getUserDetailsData();


        String loginId = userDetails.get("loginId");
        // The key here is spelled "deviceID", not "deviceId"; the stored user-details map must use
        // this exact spelling for the value to be found.
        String deviceId = userDetails.get("deviceID");
        String orgId = userDetails.get("orgId");

        postParameters.put("loginId", loginId);
        postParameters.put("deviceId", deviceId);
        postParameters.put("orgId", orgId);

        return new Gson().toJson(postParameters);
    }

    /**
     * To create parameter to get organization ip
     */
    private String getRequestParamOfIpDetails() {

        TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        HashMap<String, Object> postParameters = new HashMap<String, Object>();
        try {
            // login_id is null if this runs before a successful login; Gson's default settings
            // then leave the key out of the JSON.
            postParameters.put("loginId", login_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        postParameters.put("orgId", organization_id);
        String imei;
        if (mngr.getDeviceId() != null) {
            imei = mngr.getDeviceId();

        } else {
            imei = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        postParameters.put("deviceId", imei);

        return new Gson().toJson(postParameters);
    }

    public boolean isEmail(String userName) {
        Pattern VALID_EMAIL_ADDRESS_REGEX =
                Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$",
                        Pattern.CASE_INSENSITIVE
                );
        Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(userName);


        return matcher.find();
    }


    /**
     * Used only for consortium logins. onPostExecute ignores the response, and the chain continues
     * to getOrganizationIP from onOtherWebserviceExecute.
     */
    private void callGetOrgnizationDetails(String organization_id) {

        KnimbusAsyncLoader loader = new KnimbusAsyncLoader(Login.this, new KnimbusAsyncLoader.KnimbusAsyncListener() {

            @Override
            public void onPostExecute(JSONObject results) throws Exception {
            }

            @Override
            public void onOtherWebserviceExecute(Boolean isExecute, JSONObject results) throws Exception {
                if (isExecute) {
                    getOrganizationIP();
                }
            }

            @Override
            public void onErrorExecute(JSONObject results) throws Exception {
                errorHandler(results);
            }
        }, false);
        loader.execute( "/getOrgAssetsDetails", "GET","?orgId=" + organization_id);

    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

}
