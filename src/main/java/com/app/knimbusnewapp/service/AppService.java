package com.app.knimbusnewapp.service;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The library server's form-posted services, implemented by AppServiceImpl.
 */
public interface AppService {

    JSONObject search(HashMap<String, Object> postParameters, Resources res, String refKey, String ranNum, String orgName) throws Exception;

    JSONObject syncData(HashMap<String, Object> postParameters, Resources res, String refKey, String ranNum, String orgName) throws Exception;

    JSONObject getMyLibData(HashMap<String, Object> postParameters, Resources res, String refKey, String ranNum, String orgName) throws Exception;

    ArrayList<String> getFilters(String fieldName, String filter, Resources res, String refKey, String ranNum, String orgName, HashMap<String, Object> postParameters) throws Exception;

    JSONObject changePassword(HashMap<String, Object> postParameters, Resources res) throws Exception;

    void generateErrorLog(String message, String emailId, String uniqueKey, Resources res) throws Exception;

    void generateDebugLog(String message, String emailId, String uniqueKey, Resources res) throws Exception;

    JSONObject sendRequest(HashMap<String, Object> postParameters, Resources res) throws Exception;

    JSONObject logoutUser(HashMap<String, Object> postParameters, Resources res, String referenceKey, String randomNumber, String orgName) throws Exception;
}
