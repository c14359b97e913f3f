/*
 * Wraps the app's server endpoints behind AppService. Each method appends one fixed path to the
 * eLibMobileApiUrl string resource, posts the caller's parameters through
 * SimpleSecureClient.executeHttpPost, and returns its JSONObject or throws what it throws. Calls
 * that carry a session pass refKey, ranNum and orgName through unchanged. changePassword, the two
 * log calls and sendRequest pass null for all three. getFilters is the only method that reshapes
 * the reply, and the two log methods build their own body from device fields via getParams.
 */
package com.app.knimbusnewapp.service;

import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.app.knimbusnewapp.R;
import com.app.knimbusnewapp.SimpleSecureClient;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppServiceImpl implements AppService {


    @Override
    public JSONObject search(HashMap<String, Object> postParameters, Resources res, String refKey, String ranNum, String orgName)throws Exception{

        // The client's JSONObject is handed back with no checks here, so whatever it returns for
        // an error reply reaches the caller as is.
        JSONObject response = SimpleSecureClient.executeHttpPost(res.getString(R.string.eLibMobileApiUrl) + "/search.do",
                postParameters, refKey, ranNum, orgName, res);

        return response;
    }

    @Override
    public JSONObject syncData(HashMap<String, Object> postParameters, Resources res, String refKey, String ranNum, String orgName)throws Exception{

        JSONObject response = SimpleSecureClient.executeHttpPost(res.getString(R.string.eLibMobileApiUrl) + "/addBookMarkFromElib.do",
                postParameters, refKey, ranNum, orgName, res);

        return response;
    }

    // added for MyLib Search
    @Override
    public JSONObject getMyLibData(HashMap<String, Object> postParameters, Resources res, String refKey, String ranNum, String orgName) throws Exception {

        JSONObject response = SimpleSecureClient.executeHttpPost(res.getString(R.string.eLibMobileApiUrl) + "/myLibSearch.do",
                postParameters, refKey, ranNum, orgName, res);
        return response;
    }

    @Override
    public ArrayList<String> getFilters(String fieldName, String filter, Resources res, String refKey, String ranNum, String orgName,final HashMap<String, Object> postParameters)throws Exception{

        // fieldName goes into the path as given, while filter is URL-encoded as UTF-8, so a filter
        // of a b becomes a+b in the path; the same encoded URL is rebuilt for the debug log below.
        JSONObject response = SimpleSecureClient.executeHttpPost(res.getString(R.string.eLibMobileApiUrl) +
                "/getFilters/" + fieldName + "/" + URLEncoder.encode(filter, "UTF-8"), postParameters, refKey, ranNum, orgName, res);
        Log.d("Knimbus","URL :"+res.getString(R.string.eLibMobileApiUrl) +
                "/getFilters/" + fieldName + "/" + URLEncoder.encode(filter, "UTF-8"));

        // getJSONArray throws a JSONException when json_content is absent or not an array, so that
        // case leaves by exception rather than as an empty list.
        JSONArray jsonResult = response.getJSONArray("json_content");
        ArrayList<String> listdata = new ArrayList<>();
        if (jsonResult != null) {
            // Each element, string or not, is turned into text with toString, keeping the server's
            // order; an empty array yields an empty list.
            for (int i = 0; i < jsonResult.length(); i++) {
                listdata.add(jsonResult.get(i).toString());
            }
        }

        return listdata;
    }

    @Override
    public JSONObject changePassword(HashMap<String, Object> postParameters, Resources res)throws Exception{

        // No reference key, random number or organisation name is sent for this call; those three
        // arguments go as null.
        JSONObject response = SimpleSecureClient.executeHttpPost(res.getString(R.string.eLibMobileApiUrl) + "/changePassword.do",
                postParameters, null, null, null, res);

        return response;
    }

    @Override
    public void generateErrorLog(String message, String emailId, String uniqueKey, Resources res)throws Exception{

        // The body holds only the device and caller fields from getParams, and the server's reply
        // is dropped.
        HashMap<String, Object> postParameters = getParams(message, emailId, uniqueKey);

        SimpleSecureClient.executeHttpPost(res.getString(R.string.eLibMobileApiUrl) + "/genErrorLog.do",
                postParameters, null, null, null, res);
    }

    @Override
    public void generateDebugLog(String message, String emailId, String uniqueKey, Resources res)throws Exception{

        HashMap<String, Object> postParameters = getParams(message, emailId, uniqueKey);

        // Same body as generateErrorLog; only the endpoint path differs.
        SimpleSecureClient.executeHttpPost(res.getString(R.string.eLibMobileApiUrl) + "/mgenDebugLog.do",
                postParameters, null, null, null, res);
    }

    /**
     * Builds the six-entry body shared by both log calls: Build fields describe the running
     * device, and the SDK level is sent as text, so level 33 becomes the string 33. emailId,
     * message and uniqueKey are stored as given, null included.
     */
    private HashMap<String, Object> getParams(String message, String emailId, String uniqueKey){
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        Integer androidver = Build.VERSION.SDK_INT;
        String version = androidver.toString();

        final HashMap<String, Object> postParameters = new HashMap<>();
        postParameters.put("manufacturer", manufacturer);
        postParameters.put("model", model);
        postParameters.put("androidver", version);
        postParameters.put("emailId", emailId);
        postParameters.put("message", message);
        postParameters.put("uniqueKey", uniqueKey);

        return postParameters;
    }

    @Override
    public JSONObject sendRequest(HashMap<String, Object> postParameters, Resources res)throws Exception{

        JSONObject response = SimpleSecureClient.executeHttpPost(res.getString(R.string.eLibMobileApiUrl) + "/sendMobileAccessRequest.do",
                postParameters, null, null, null, res);
        return response;
    }

    @Override
    public JSONObject logoutUser(HashMap<String, Object> postParameters, Resources res, String referenceKey, String randomNumber, String orgName)throws Exception {

        // Unlike the other calls that send no session values, logout forwards the caller's
        // reference key, random number and organisation name.
        JSONObject response = SimpleSecureClient.executeHttpPost(res.getString(R.string.eLibMobileApiUrl) + "/logout.do",
                postParameters, referenceKey, randomNumber, orgName, res);
        return response;
    }
}
