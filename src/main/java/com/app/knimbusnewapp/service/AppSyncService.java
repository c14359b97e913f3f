/*
 * Refreshes organisation settings stored in PreferenceManager by chaining three KnimbusAsyncLoader
 * requests. The task does no background work; once it finishes, onPostExecute starts the
 * IP-details request. That request's listener starts the content-types request when
 * onOtherWebserviceExecute is given true, and the content-types listener starts the remote-access
 * resource request in the same way. Each reply is reshaped into maps and saved, and error replies
 * from any of the three go to errorHandler, which shows a toast. The login, device, organisation
 * id and name used by the requests are read from saved user details once, in the constructor.
 */
package com.app.knimbusnewapp.service;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.app.knimbusnewapp.controllers.KnimbusAsyncLoader;
import com.app.knimbusnewapp.util.AppConstant;
import com.app.knimbusnewapp.util.Utils;
import com.google.gson.Gson;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSyncService extends AsyncTask {

    /**
     * Held for the task's whole life; it is used for the loaders, system services and toasts.
     */
    private Context context;
    private PreferenceManager preference;
    private String loginId, deviceId, orgId,orgName;

    /**
     * User details are read once here, so changes to the saved details made later do not reach a
     * running chain.
     */
    public AppSyncService(Context mContext) {

        this.context = mContext;
        preference = new PreferenceManager(context);
        HashMap<String, String> userDetails = preference.getUserDetailsData();
        loginId = userDetails.get("loginId");
        deviceId = userDetails.get("deviceID");
        orgId = userDetails.get("orgId");
        orgName = userDetails.get("orgName");
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Nothing is loaded off the main thread, and onPostExecute ignores this null result.
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        // This only starts the first loader, on the main thread where its loading dialog can be
        // made; the rest of the chain runs in the loader callbacks.
        getOrganizationIP();
    }

    /**
     * First request in the chain: posts loginId, orgId and a device id to /getOrgIpDetails, then
     * saves the organisation's public IP, allocation date, proxy port and allowed address ranges.
     */
    private void getOrganizationIP() {

        KnimbusAsyncLoader loader = new KnimbusAsyncLoader(context, new KnimbusAsyncLoader.KnimbusAsyncListener() {
            @Override
            public void onPostExecute(JSONObject results) throws Exception {

                // These stay null when the reply lacks the public IP object or the proxy port, and
                // are saved as null in that case.
                String ipAddress = null;
                String proxyPort = null;
                String ipAllocationDate = null;
                ArrayList<HashMap<String, String>> ipList = new ArrayList<>();
                if (results != null) {
                    // getJSONArray throws when the ranges are missing, so onPostExecute throws
                    // before anything is saved. A missing or null public IP object gives null.
                    JSONArray json_array = results.getJSONArray(AppConstant.KEY_ORG_IP_ADDRESS_DATA);
                    JSONObject json_orgPublicIpData = results.optJSONObject(AppConstant.KEY_ORG_PUBLIC_IP_DATA);
                    if (json_orgPublicIpData != null && results.has(AppConstant.KEY_ORG_PUBLIC_IP_DATA)) {
                        ipAddress = json_orgPublicIpData.getString(AppConstant.KEY_IP_ADDRESS);
                        ipAllocationDate = json_orgPublicIpData.getString(AppConstant.KEY_IP_ALLOCATION_DATE);
                    }
                    if(results.has(AppConstant.KEY_PROXY_PORT)){
                        proxyPort = results.getString(AppConstant.KEY_PROXY_PORT);
                    }
                    // Each range element adds one map to ipList, in server order, holding both
                    // ends as converted by Utils.ipToLong after InetAddress.getByName parses the
                    // address text; a non-object element makes getJSONObject throw.
                    for (int i = 0; i < json_array.length(); i++) {
                        HashMap<String, String> storeIpInMap = new HashMap<>();
                        JSONObject json_data = json_array.getJSONObject(i);
                        String fromIP, toIP;
                        if (json_data != null && json_data instanceof JSONObject && results.has(AppConstant.KEY_ORG_IP_ADDRESS_DATA)) {
                            fromIP = Utils.ipToLong(InetAddress.getByName(json_data.getString(AppConstant.KEY_FROM_IP)));
                            toIP = Utils.ipToLong(InetAddress.getByName(json_data.getString(AppConstant.KEY_TO_IP)));
                            storeIpInMap.put(AppConstant.KEY_FROM_IP, fromIP);
                            storeIpInMap.put(AppConstant.KEY_TO_IP, toIP);
                        }
                        ipList.add(storeIpInMap);
                    }
                    Log.d("Mapped IP in LIST :", "" + ipList);
                    // Saving happens only for a non-null reply; a null reply saves nothing.
                    preference.saveIpDetails(proxyPort,ipAddress, orgName, ipAllocationDate, ipList);
                }
            }

            @Override
            public void onOtherWebserviceExecute(Boolean isExecute, JSONObject results) throws Exception {
                // The next request starts only when the loader reports true, so false here ends
                // the chain.
                if (isExecute)
                    callContentTypeWebService();
            }

            @Override
            public void onErrorExecute(JSONObject results) throws Exception {
                errorHandler(results);
            }
        }, true);
        // The second array element is the request body as JSON, built by
        // getRequestParamOfIpDetails.
        loader.execute(new String[]{"/getOrgIpDetails", getRequestParamOfIpDetails()});
    }

    private void callContentTypeWebService() {

        KnimbusAsyncLoader loader = new KnimbusAsyncLoader(context, new KnimbusAsyncLoader.KnimbusAsyncListener() {
            @Override
            public void onPostExecute(JSONObject results) throws Exception {

                HashMap<String, Integer> contentTypeMap = new HashMap<>();
                if (results != null) {
                   // Both keys must be present: getJSONArray throws when the types are missing,
                   // results.get throws when data is missing, and the cast throws if data is not
                   // an object.
                   JSONArray json_arrayContentTypes = results.getJSONArray(AppConstant.KEY_ORG_CONTENT_TYPES);
                    JSONObject json_data = (JSONObject) results.get(AppConstant.KEY_DATA);
                    // For each content type name, the data keys are scanned and the first
                    // case-insensitive match is stored under the data's own key spelling. For
                    // example, types [Journal] with data {journal: 3} saves journal mapped to 3,
                    // and a type with no match adds nothing.
                    for (int i = 0; i < json_arrayContentTypes.length(); i++) {
                        Iterator<?> iter = json_data.keys();
                        while (iter.hasNext()) {
                            String key = (String) iter.next();
                            try {
                                // The value is parsed before the key is compared, so a key
                                // whose value is not an integer is skipped, and so is a match
                                // holding such a value.
                                int value = Integer.parseInt(json_data.get(key).toString());
                                if (key.equalsIgnoreCase(json_arrayContentTypes.get(i).toString())) {
                                    contentTypeMap.put(key, value);
                                    break;
                                }
                            } catch (JSONException | NumberFormatException e) {
                                // skip entries that cannot be read
                            }
                        }
                    }
                    Log.d("Data ", "Content Type Data ;" + contentTypeMap);
                    // A reply with no matches still saves the empty map.
                    preference.saveContentTypeDetails(contentTypeMap);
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
        }, true);

        // This request is sent as GET with orgId in the query string instead of a JSON body.
        loader.execute(new String[]{"/getContentTypes",
                "GET", "?orgId=" + orgId});
    }

    /**
     * Last request in the chain: asks /getUserMobileRAResources for remote-access resources and
     * saves them keyed by domain.
     */
    private void getDomainWithRAWebService() {
        KnimbusAsyncLoader loader = new KnimbusAsyncLoader(context, new KnimbusAsyncLoader.KnimbusAsyncListener() {
            @Override
            public void onPostExecute(JSONObject results) throws Exception {
                HashMap<String, HashMap<String, String>> proxyEnableResoursesMap = new HashMap<>();
                if (results != null) {
                    // Without a data key the empty map is still saved.
                    if(results.has(AppConstant.KEY_DATA)){
                       JSONArray json_arrayContentTypes = results.getJSONArray(AppConstant.KEY_DATA);
                        for (int i = 0; i < json_arrayContentTypes.length(); i++) {
                            String domainURl;
                            HashMap<String,String > proxyURLMap = new HashMap<>();
                            JSONObject json_data = json_arrayContentTypes.getJSONObject(i);
                            domainURl = json_data.get(AppConstant.KEY_ENABLE_PROXY_URL).toString();
                            proxyURLMap.put(AppConstant.KEY_ENABLE_PROXY_URL,domainURl);
                            if(domainURl.contains("www.")){
                                domainURl = domainURl.replace("www.","");
                            }
                            proxyEnableResoursesMap.put(domainURl,proxyURLMap);
                        }
                    }
                    Log.d("Data ", "Content Type Data ;" + proxyEnableResoursesMap);
                    preference.saveProxyEnableResourses(proxyEnableResoursesMap);
                }
            }
            @Override
            public void onOtherWebserviceExecute(Boolean isExecute, JSONObject results) throws Exception {
                // Nothing follows this request, whatever isExecute is.
                if (isExecute) {}
            }
            @Override
            public void onErrorExecute(JSONObject results) throws Exception {
                errorHandler(results);
            }
        }, true);
            loader.execute(new String[]{"/getUserMobileRAResources",
                            getRequestParamOfEnableRA()});
    }


    /**
     * Body for the remote-access request: the stored loginId, deviceId and orgId serialised to
     * JSON with Gson.
     */
    private String getRequestParamOfEnableRA() {
        final HashMap<String, Object> postParameters = new HashMap<>();
        postParameters.put("loginId", loginId);
        postParameters.put("deviceId", deviceId);
        postParameters.put("orgId", orgId);
        Gson gson = new Gson();
        String jsonString = gson.toJson(postParameters);
        return jsonString;
    }

    private String getRequestParamOfIpDetails() {

        // The device id here comes from TelephonyManager.getDeviceId and falls back to the
        // ANDROID_ID secure setting when that is null, unlike the stored deviceId sent with the
        // remote-access request.
        TelephonyManager mngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final HashMap<String, Object> postParameters = new HashMap<>();
        postParameters.put("loginId", loginId);
        postParameters.put("orgId", orgId);
        String imei = null;
        if (mngr.getDeviceId() != null) {
            imei = mngr.getDeviceId();
        } else {
            imei = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        postParameters.put("deviceId", imei);
        Gson gson = new Gson();
        String jsonString = gson.toJson(postParameters);
        return jsonString;
    }

    /**
     * Maps the three known response codes to their messages and toasts the result.
     */
    private void errorHandler(JSONObject results) {
        try {
            int responseCode = 0;
            String errorMessage = null;
            // A null results fails instanceof, so responseCode stays 0; a missing or non-integer
            // responseCode makes getInt throw, which the catch prints with no toast.
            if (results instanceof JSONObject)
                if (results != null)
                    responseCode = results.getInt("responseCode");
                else
                    responseCode = 0;
            if (responseCode == AppConstant.KEY_CODE_105)
                errorMessage = AppConstant.CODE_105_ALREADY_LOGGED_IN;
            else if (responseCode == AppConstant.KEY_CODE_107)
                errorMessage = AppConstant.CODE_107_NOT_LOGGED_ON_DEVICE;
            else if (responseCode == AppConstant.KEY_CODE_108)
                errorMessage = AppConstant.CODE_108_LOGGED_IN_DIFFERENT_DEVICE;
            // A code matching none of the three constants leaves errorMessage null, and the
            // concatenation then shows the text null.
            Toast.makeText(context, "" + errorMessage, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
