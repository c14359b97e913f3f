/*
 * Keeps the app's login session, organisation network details, search history and filter choices
 * in one private SharedPreferences file named ElibPref, and sends the user to the login or
 * post-login screen based on the stored login flag. The constructor opens the file once and keeps
 * one shared Editor, and every setter writes through that editor and then calls commit() or
 * apply(). Getters read straight from the file and return null, an empty string, zero or an empty
 * set when a key is absent. Lists and maps are stored as JSON strings, and callers must parse them
 * back. Login must store the flag through createLoginDetails or updateLoginDetails before
 * checkLogin can route to the post-login screen, and logoutUser wipes the whole file.
 */
package com.app.knimbusnewapp.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.app.knimbusnewapp.activities.BlankActivity;
import com.app.knimbusnewapp.activities.Login;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PreferenceManager {

    /**
     * Boolean flag read by isLoggedIn. Only createLoginDetails and updateLoginDetails set it true,
     * and logoutUser sets it false.
     */
    private static final String IS_LOGIN = "IsLoggedIn";

      public static final String KEY_USER_NAME = "userName";
    public static final String KEY_EMAIL = "emailId";
    public static final String KEY_CONTACT_NO = "contactNo";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_PROXY_PORT = "proxyPort";
    public static final String KEY_IP_ADDRESS = "publicIpAddress";
    public static final String KEY_ORG_NAME = "orgName";
    public static final String KEY_IP_ALLOCATION_DATE = "ipAllocationDate";
    public static final String KEY_LIBRARY_ID = "libraryId";
    public static final String KEY_LOGIN_ID = "loginId";
    public static final String KEY_ORG_ID = "orgId";
    public static final String KEY_CONSORTIUM_IDS = "consortiumIds";
    public static final String KEY_DEVICE_ID = "deviceID";
    public static final String KEY_GCM_TOKEN = "gcmToken";
    public static final String KEY_NOTIFICATION = "notification";
    public static final String KEY_ORG_FULL_NAME = "orgFullName";
    public static final String KEY_PROFILE_PIC = "profilePicture";

    public static final String KEY_ORG_IP_ADDRESS_DATA = "orgIpAddressData";

    /**
     * Saved search queries are kept under the key "favourite" as a string set, not as JSON.
     */
    public static final String KEY_SAVED_SEARCHES = "favourite";
    public static final String KEY_ORG_CONTENT_TYPE_DATA = "orgContentTypeData";

    public static final String KEY_SOURCE_VAL = "sourceValues";
    public static final String KEY_SOURCE_TYPE_VAL = "sourceTypeValues";
    public static final String KEY_SUBJECT_VAL = "subValues";
    public static final String KEY_AUTHOR_VAL = "authValues";
    public static final String KEY_PROXY_ENABLE_RESOURCES_DATA = "proxyEnableRAData";
    public static final String KEY_SECTION_MAP_DATA = "sectionMap";


    public static final String KEY_FROM_IP = "fromIP";
    public static final String KEY_TO_IP = "toIP";
    public static final String KEY_RECENT_SEARCH_DATA = "recentSearchElement";

    public static final String KEY_NOTIFICATION_COUNT = "notificationCount";
    public static final String KEY_LOGIN_COUNTER = "loginCounter";
    public static final String KEY_VISIBLE_MENU_ITEMS = "visibleMenuItems";
    public static final String KEY_RATE_VALIDATED = "rateDone";
    public static final String RAN_NUM = "randomNum";


    public static final String KEY_USER_LOGIN_DATE = "loginDate";

    public static final String REF_KEY = "referenceKey";
    public static final String KEY_RESP_VAL = "respVal";

    public static final String SELECTED_SORT_FIELD = "selectedSortField";

    public static final String KEY_USER_ID = "userId";

    public static final String KEY_PREF_VAL = "prefValues";
    /**
     * Static, so it is shared by every instance in the process. logoutUser sets it true, and
     * nothing in this class resets it.
     */
    public static boolean CALL_BACK_FROM_LOGOUT = false;


    /**
     * Zero is the value of Context.MODE_PRIVATE, so only this app can read the file.
     */
    int PRIVATE_MODE = 0;

    private String PREF_NAME = "ElibPref";

    Context _context;
    SharedPreferences pref;
    /**
     * One editor is reused by all setters. Each setter finishes with commit() or apply(), so
     * changes from one call are never left pending for the next.
     */
    SharedPreferences.Editor editor;


    /**
     * Opens or creates the ElibPref file. Every other method relies on pref and editor being set
     * here.
     */
    public PreferenceManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Same as updateUserLoginDate. apply() updates memory at once and writes to disk in the
     * background.
     */
    public void saveUserLoginDate(String userLoginDate) {
        editor.putString(KEY_USER_LOGIN_DATE, userLoginDate);
        editor.apply();
    }

    public void updateUserLoginDate(String userLoginDate) {
        editor.putString(KEY_USER_LOGIN_DATE, userLoginDate);
        editor.apply();
    }
    public String getUserLoginDate(){
        String userLoginDate = pref.getString(KEY_USER_LOGIN_DATE,"");
        return userLoginDate;

    }

    /**
     * Called at login. It sets the login flag and the profile fields, then commits them
     * synchronously with commit(), so checkLogin right after sees the new state. consortiumIds
     * must not be null, because HashSet.addAll throws NullPointerException on null.
     */
    public void createLoginDetails(String username, String password, String email, String contact_number, String login_id, String organization_id, String library_id,String profilePic, String orgnizationName,ArrayList<String> consortiumIds){

        editor.putBoolean(IS_LOGIN,true);
        editor.putString(KEY_USER_NAME,username);
        // Any stored password is dropped, so getPassword returns null after this login until
        // setPassword is called again.
        editor.remove(KEY_PASSWORD);
        editor.putString(KEY_EMAIL,email);
        editor.putString(KEY_CONTACT_NO,contact_number);

        editor.putString(KEY_LOGIN_ID,login_id);
        editor.putString(KEY_ORG_ID,organization_id);
        editor.putString(KEY_LIBRARY_ID,library_id);
        // The device ID is copied from its own key, so setDeviceId must run before this. Otherwise
        // a null is put, and putting null removes the key.
        editor.putString(KEY_DEVICE_ID,getDeviceId());
        editor.putString(KEY_PROFILE_PIC,profilePic);
        editor.putString(KEY_ORG_NAME,orgnizationName);

        // Turning the list into a set drops duplicates and order. For example, ["7","3","7"] is
        // stored as {"3","7"}.
        Set<String> consortiumIdsHashSet = new HashSet<>();
        consortiumIdsHashSet.addAll(consortiumIds);

        editor.putStringSet(KEY_CONSORTIUM_IDS, consortiumIdsHashSet);

        editor.commit();


    }

    /**
     * Like createLoginDetails, but it leaves the password, profile picture and organisation name
     * as they are.
     */
    public void updateLoginDetails(String username, String email, String contact_number, String login_id, String organization_id, String library_id, ArrayList<String> consortiumIds){

        editor.putBoolean(IS_LOGIN,true);
        editor.putString(KEY_USER_NAME,username);
        editor.putString(KEY_EMAIL,email);
        editor.putString(KEY_CONTACT_NO,contact_number);

        editor.putString(KEY_LOGIN_ID,login_id);
        editor.putString(KEY_ORG_ID,organization_id);
        editor.putString(KEY_LIBRARY_ID,library_id);
        editor.putString(KEY_DEVICE_ID,getDeviceId());
        Set<String> consortiumIdsHashSet = new HashSet<>();
        consortiumIdsHashSet.addAll(consortiumIds);

        editor.putStringSet(KEY_CONSORTIUM_IDS, consortiumIdsHashSet);
        editor.commit();


    }


    /**
     * The IP list is serialised to JSON with Gson, so getOrgDetails returns it as a raw string
     * under KEY_ORG_IP_ADDRESS_DATA. A null ipList is serialised by Gson as the text "null".
     */
    public void saveIpDetails(String proxyPort, String publicIpAddress, String orgnizationName, String ipAllocationDate, ArrayList<HashMap<String,String>> ipList){
                editor.putString(KEY_PROXY_PORT,proxyPort);
        editor.putString(KEY_IP_ADDRESS,publicIpAddress);
        editor.putString(KEY_ORG_NAME,orgnizationName);
        editor.putString(KEY_IP_ALLOCATION_DATE,ipAllocationDate);
        Gson gson = new Gson();
        String ipListJson = gson.toJson(ipList);
        editor.putString(KEY_ORG_IP_ADDRESS_DATA,ipListJson);

        editor.commit();

    }

    /**
     * Any missing key maps to null in the result, and the map always holds these five keys.
     */
    public HashMap<String, String> getOrgDetails(){

        HashMap<String, String> org = new HashMap<String, String>();
        org.put(KEY_PROXY_PORT, pref.getString(KEY_PROXY_PORT, null));
        org.put(KEY_IP_ADDRESS, pref.getString(KEY_IP_ADDRESS, null));
        org.put(KEY_ORG_NAME, pref.getString(KEY_ORG_NAME, null));
        org.put(KEY_IP_ALLOCATION_DATE, pref.getString(KEY_IP_ALLOCATION_DATE, null));
        org.put(KEY_ORG_IP_ADDRESS_DATA, pref.getString(KEY_ORG_IP_ADDRESS_DATA, null));

        return org;
    }

    /**
     * Stores the raw Gson JSON of the list. getRecentSearchHistory returns that string, or null if
     * nothing was saved.
     */
    public void  saveRecentHistoryDataOnPreferences(ArrayList searchList){
        Gson gson = new Gson();
        String jsonText = gson.toJson(searchList);
        editor.putString(KEY_RECENT_SEARCH_DATA, jsonText);
        editor.commit();
    }

    public String getRecentSearchHistory(){
        String data = pref.getString(KEY_RECENT_SEARCH_DATA,null);
        return data;
    }


    /**
     * Uses org.json here instead of Gson. For example, {"Journal"=5} is stored as {"Journal":5}.
     * getContentTypeDetails returns "" when unset, so callers must handle an empty string before
     * parsing.
     */
    public void saveContentTypeDetails(HashMap<String, Integer> contentTypeMap){
        JSONObject jsonObject = new JSONObject(contentTypeMap);
        String jsonString = jsonObject.toString();
        editor.putString(KEY_ORG_CONTENT_TYPE_DATA, jsonString);
        editor.commit();
    }

    public String getContentTypeDetails(){
        String proxy_val = pref.getString(KEY_ORG_CONTENT_TYPE_DATA, "");
        return proxy_val;
    }


    /**
     * The nested map becomes a JSON object of JSON objects. The getter returns "" when unset.
     */
    public void saveProxyEnableResourses(HashMap<String, HashMap<String, String>> proxyEnableResourcesMap){
        Gson gson = new Gson();
        String ipListJson = gson.toJson(proxyEnableResourcesMap);
        editor.putString(KEY_PROXY_ENABLE_RESOURCES_DATA,ipListJson);

        editor.commit();
    }

    public String getProxyEnableResourses() {
        String proxyEnableRA = pref.getString(KEY_PROXY_ENABLE_RESOURCES_DATA, "");
        return proxyEnableRA;
    }

    /**
     * Stored as Gson JSON. getSectionMap returns "" when nothing was saved.
     */
    public void saveSectionMap(Map<String, String> sectionMap){
        Gson gson = new Gson();
        String sectionMapJson = gson.toJson(sectionMap);
        editor.putString(KEY_SECTION_MAP_DATA, sectionMapJson);
        editor.commit();
    }

    public String getSectionMap(){
        String sectionData = pref.getString(KEY_SECTION_MAP_DATA, "");
        return sectionData;
    }

    /**
     * Same write as updateNotificationCount. getNotificationCount returns 0 when unset.
     */
    public void saveNotificationCount(int  notificationCount){
        editor.putInt(KEY_NOTIFICATION_COUNT,notificationCount);
        editor.apply();
    }


    public void updateNotificationCount(int  notificationCount){
        editor.putInt(KEY_NOTIFICATION_COUNT,notificationCount);
        editor.apply();
    }


    public int getNotificationCount(){
        int count = pref.getInt(KEY_NOTIFICATION_COUNT, 0);
        return count;
    }


    /**
     * The raw List is serialised by Gson using each element's runtime type. getVisibleMenuItems
     * returns "" when unset.
     */
    public void saveVisibleMenuItems(List itemList){

        Gson gson = new Gson();
        String menuItemList = gson.toJson(itemList);
        editor.putString(KEY_VISIBLE_MENU_ITEMS, menuItemList);
        editor.commit();

    }

    public String getVisibleMenuItems() {
        String visibleMenuItems = pref.getString(KEY_VISIBLE_MENU_ITEMS, "");
        return visibleMenuItems;
    }


    /**
     * Putting null removes these three keys. The proxy port and the IP list JSON stay, so
     * getOrgDetails still returns those two.
     */
    public void emptyIpDetails(){

        editor.putString(KEY_IP_ADDRESS,null);
        editor.putString(KEY_ORG_NAME,null);
        editor.putString(KEY_IP_ALLOCATION_DATE,null);
        editor.commit();
    }

    /**
     * Routes the user by the stored login flag. The Login screen opens when the flag is false or
     * absent. Otherwise the post-login screen opens, with the profile in its extras.
     */
    public void checkLogin(){
        if (!this.isLoggedIn()){


            Intent act = new Intent(_context, Login.class);

            act.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ACTIVITY_NEW_TASK is required when _context is not an Activity, such as an
            // application or service context.
            act.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _context.startActivity(act);
        }else {

            Intent act = new Intent(_context, BlankActivity.class);
            HashMap<String,String> userDetails = getUserDetailsData();
            act.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Add new Flag to start new Activity
            act.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            act.putExtra("Username",userDetails.get(KEY_USER_NAME));
            act.putExtra("email",userDetails.get(KEY_EMAIL));
            act.putExtra("contactNo",userDetails.get(KEY_CONTACT_NO));
            act.putExtra("loginId",userDetails.get(KEY_LOGIN_ID));
            act.putExtra("orgId",(userDetails.get(KEY_ORG_ID)));
            act.putExtra("libraryId",userDetails.get(KEY_LIBRARY_ID));
            act.putExtra("deviceId",userDetails.get(KEY_DEVICE_ID));
            act.putExtra("profilePic",userDetails.get(KEY_PROFILE_PIC));
            act.putExtra("orgName",userDetails.get(KEY_ORG_NAME));

            // The set is copied into an ArrayList because Intent extras accept a string ArrayList,
            // not a Set. The extra is left out when no IDs were ever stored.
            Set<String> consortiumIds = pref.getStringSet(KEY_CONSORTIUM_IDS, null);

            if(consortiumIds != null){
                ArrayList<String> consortiumIdsList = new ArrayList<String>(consortiumIds.size());
                consortiumIdsList.addAll(consortiumIds);
                act.putStringArrayListExtra("consortiumIds",consortiumIdsList);
            }

            _context.startActivity(act);

        }

    }

    /**
     * Returns the profile fields saved at login, plus the password key. Absent keys map to null.
     */
    public HashMap<String, String>getUserDetailsData(){

        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_USER_NAME, pref.getString(KEY_USER_NAME, null));
        user.put(KEY_PASSWORD, pref.getString(KEY_PASSWORD, null));
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
        user.put(KEY_CONTACT_NO, pref.getString(KEY_CONTACT_NO, null));
        user.put(KEY_LOGIN_ID, pref.getString(KEY_LOGIN_ID, null));
        user.put(KEY_ORG_ID, pref.getString(KEY_ORG_ID, null));
        user.put(KEY_LIBRARY_ID, pref.getString(KEY_LIBRARY_ID, null));
        user.put(KEY_DEVICE_ID, pref.getString(KEY_DEVICE_ID, null));
        user.put(KEY_PROFILE_PIC, pref.getString(KEY_PROFILE_PIC, null));
        user.put(KEY_ORG_NAME, pref.getString(KEY_ORG_NAME, null));

        return user;
    }



    /**
     * Returns a different set of keys than getUserDetailsData, including the reference key, the
     * random number and the user ID. Absent keys map to null.
     */
    public HashMap<String, String> getUserDetails(){

        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
      user.put(KEY_RESP_VAL, pref.getString(KEY_RESP_VAL, null));
        user.put(KEY_ORG_NAME, pref.getString(KEY_ORG_NAME, null));
        user.put(KEY_ORG_ID, pref.getString(KEY_ORG_ID, null));
        user.put(REF_KEY, pref.getString(REF_KEY, null));
        user.put(RAN_NUM, pref.getString(RAN_NUM, null));
        user.put(KEY_USER_ID, pref.getString(KEY_USER_ID, null));
        user.put(KEY_DEVICE_ID, pref.getString(KEY_DEVICE_ID, null));
        user.put(KEY_ORG_FULL_NAME,pref.getString(KEY_ORG_FULL_NAME, null));

        return user;
    }

    /**
     * Wipes all stored data, then starts Login in a fresh task. The email and an optional error
     * message are passed along.
     */
    public void logoutUser(String responseMessage) {
        // The email is read before the clear, so it can still be handed to the Login screen.
        String user_email = pref.getString(KEY_EMAIL,null);
        editor.putBoolean(IS_LOGIN, false);
         // SharedPreferences applies clear() before the other edits in the same commit, whatever
         // the call order. So after commit the file holds only IsLoggedIn=false, and the device
         // ID, token and counters are gone too.
         editor.clear();
        editor.commit();



        CALL_BACK_FROM_LOGOUT = true;
        Intent i = new Intent(_context, Login.class);
        i.putExtra("KEY_EMAIL",user_email);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setFlags replaces the flags added on the line above. The intent ends up with only
        // NEW_TASK and CLEAR_TASK, which removes every existing activity in the task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

      // ERROR_MESSAGE is added only when a message is given. A null message means an ordinary
      // logout.
      if (responseMessage != null) {
            i.putExtra("ERROR_MESSAGE", responseMessage);
        }
        _context.startActivity(i);

    }

    public void setReferenceKey(String updatedKey) {
        editor.putString(REF_KEY, updatedKey);
        editor.commit();
    }
    /**
     * Returns "" when no key was set.
     */
    public String getReferenceKey(){
        String ref_key = pref.getString(REF_KEY, "");
        return ref_key;
    }

    public void setProxy(String proxyVal){
        editor.putString(KEY_PREF_VAL,proxyVal);
        editor.commit();
    }
    public String getProxy(){
        String proxy_val = pref.getString(KEY_PREF_VAL, "");
        return proxy_val;
    }

    /**
     * Defaults to false, so a fresh install or a file after logout counts as logged out.
     */
    public boolean isLoggedIn(){
        return pref.getBoolean(IS_LOGIN, false);
    }

    /**
     * Adds the query to the stored set. Copying into a new set leaves the instance returned by
     * getStringSet unmodified. Adding a query that is already stored leaves the set unchanged.
     */
    public void setSearchPreferences(String searchQuery) throws Exception {
        Set<String> searchPref = getSearchPreferences();
        Set<String> newList = new HashSet<String>();
        if(searchPref != null) {
            for (String each : searchPref) {
                newList.add(each);
            }
        }
        newList.add(searchQuery);
        editor.putStringSet(KEY_SAVED_SEARCHES, newList);
        editor.apply();
    }

    /**
     * Returns an empty set when nothing is saved. The returned instance should not be modified by
     * callers.
     */
    public Set<String> getSearchPreferences() throws Exception {
        Set<String> defVal = new HashSet<String>();
        Set<String> searchPref = pref.getStringSet(KEY_SAVED_SEARCHES,defVal);
        return searchPref;
    }

    /**
     * Adds the subject when event is true and removes it when event is false. A null event writes
     * nothing. For example, with {"Physics"} stored, ("Chemistry", true) gives
     * {"Physics","Chemistry"}, and then ("Physics", false) gives {"Chemistry"}.
     */
    public void setSubjectPreferences(String subject, Boolean event) throws Exception {

        if(event != null){
            Set<String> subjectPref = getSubjectPreferences();
            Set<String> newList = new HashSet<String>();
            // getSubjectPreferences never returns null, so this check always passes. The loop
            // copies the stored values into a set that can be changed.
            if(subjectPref != null) {
                for (String subj : subjectPref) {
                    newList.add(subj);
                }
            }

            // Unboxes the Boolean. The null case was ruled out above.
            if(event == true) {
                newList.add(subject);
            } else if(newList.contains(subject)){
                newList.remove(subject);
            }

            editor.putStringSet(KEY_SUBJECT_VAL,newList);
            editor.apply();
        }

    }

    /**
     * Falls back to an empty set. Removing the key with clearPreferences also leads here.
     */
    public Set<String> getSubjectPreferences() throws Exception {
        Set<String> defVal = new HashSet<String>();
        Set<String> searchPref = new HashSet<String>();
        // The set is read twice. Both reads go to the same in-memory map, so the second read gives
        // the value the check saw.
        if(pref.getStringSet(KEY_SUBJECT_VAL,defVal)!= null){
            searchPref = pref.getStringSet(KEY_SUBJECT_VAL,defVal);
        }

        return searchPref;
    }


    /**
     * Same add/remove rule as setSubjectPreferences, applied to the author set.
     */
    public void setAuthorPreferences(String author, Boolean event) throws Exception {

        if(event != null){
            Set<String> authorPref = getAuthorPreferences();
            Set<String> newList = new HashSet<String>();
            if(authorPref != null) {
                for (String subj : authorPref) {
                    newList.add(subj);
                }
            }

            if(event == true) {
                newList.add(author);
            } else if(newList.contains(author)){
                newList.remove(author);
            }

            editor.putStringSet(KEY_AUTHOR_VAL,newList);
            editor.apply();
        }

    }

    public Set<String> getAuthorPreferences() throws Exception {
        Set<String> defVal = new HashSet<String>();
        Set<String> searchPref = new HashSet<String>();
        if(pref.getStringSet(KEY_AUTHOR_VAL,defVal)!= null){
            searchPref = pref.getStringSet(KEY_AUTHOR_VAL,defVal);
        }

        return searchPref;
    }

    /**
     * Publisher choices are stored under KEY_SOURCE_VAL ("sourceValues"), not under a
     * publisher-named key.
     */
    public void setPublisherPreferences(String publisher, Boolean event) throws Exception {

        if(event != null){
            Set<String> publisherPref = getPublisherPreferences();
            Set<String> newList = new HashSet<String>();
            if(publisherPref != null) {
                for (String subj : publisherPref) {
                    newList.add(subj);
                }
            }

            if(event == true) {
                newList.add(publisher);
            } else if(newList.contains(publisher)){
                newList.remove(publisher);
            }

            // getPublisherPreferences reads this same key, so the pair stays consistent.
            editor.putStringSet(KEY_SOURCE_VAL,newList);
            editor.apply();
        }

    }

    public Set<String> getPublisherPreferences() throws Exception {
        Set<String> defVal = new HashSet<String>();
        Set<String> searchPref = new HashSet<String>();
        if(pref.getStringSet(KEY_SOURCE_VAL,defVal)!= null){
            searchPref = pref.getStringSet(KEY_SOURCE_VAL,defVal);
        }

        return searchPref;
    }

    /**
     * Same rule as the other filter setters, stored under KEY_SOURCE_TYPE_VAL.
     */
    public void setTypePreferences(String type, Boolean event) throws Exception {

        if(event != null){
            Set<String> subjectPref = getTypePreferences();
            Set<String> newList = new HashSet<String>();
            if(subjectPref != null) {
                for (String subj : subjectPref) {
                    newList.add(subj);
                }
            }

            if(event == true) {
                newList.add(type);
            } else if(newList.contains(type)){
                newList.remove(type);
            }

            editor.putStringSet(KEY_SOURCE_TYPE_VAL,newList);
            editor.apply();
        }

    }

    public Set<String> getTypePreferences() throws Exception {
        Set<String> defVal = new HashSet<String>();
        Set<String> searchPref = new HashSet<String>();
        if(pref.getStringSet(KEY_SOURCE_TYPE_VAL,defVal)!= null){
            searchPref = pref.getStringSet(KEY_SOURCE_TYPE_VAL,defVal);
        }

        return searchPref;
    }

    /**
     * Putting a null set removes each of the four filter keys, so their getters go back to empty
     * sets. Saved searches under "favourite" are kept.
     */
    public void clearPreferences(){
        editor.putStringSet(KEY_AUTHOR_VAL,null);
        editor.putStringSet(KEY_SOURCE_TYPE_VAL,null);
        editor.putStringSet(KEY_SOURCE_VAL,null);
        editor.putStringSet(KEY_SUBJECT_VAL,null);
        editor.apply();
    }

    /**
     * The count is stored as a string. getLoginCounter parses it back.
     */
    public void setLoginCounter(int count){
        editor.putString(KEY_LOGIN_COUNTER, String.valueOf(count));
        editor.apply();
    }

    /**
     * Returns 0 when the key is absent, because the default "0" parses to 0. For example,
     * setLoginCounter(3) stores "3", and this returns 3. A stored value that is not a number would
     * throw NumberFormatException.
     */
    public int getLoginCounter(){
        String value = new String();
        String defVal = "0";
        int counter = 0;
        // This check never fails, because the default is not null. The value is parsed from a
        // second read.
        if(pref.getString(KEY_LOGIN_COUNTER,defVal)!= null){
            counter = Integer.parseInt(pref.getString(KEY_LOGIN_COUNTER,defVal));

        }
        return counter;
    }

    /**
     * The flag is stored as a boolean. getRateValidated returns false until it is set.
     */
    public void setRateValidated(boolean rate){
        editor.putBoolean(KEY_RATE_VALIDATED,rate);
        editor.apply();
    }

    public boolean getRateValidated(){
        Boolean defVal = false;
        Boolean rateVal = pref.getBoolean(KEY_RATE_VALIDATED,defVal);
        return rateVal;
    }


    /**
     * The token is kept across logins but removed by logoutUser's clear().
     */
    public void setGcmToken(String token) {
        editor.putString(KEY_GCM_TOKEN, token);
        editor.apply();
    }

    public String getGcmToken() {
        String tokenMsg = pref.getString(KEY_GCM_TOKEN, null);
        return tokenMsg;
    }

    /**
     * Writes the same key that createLoginDetails and updateLoginDetails fill.
     */
    public void setuserName(String name) {
        editor.putString(KEY_USER_NAME, name);
        editor.apply();
    }

    public String getuserName() {
        String userName = pref.getString(KEY_USER_NAME, null);
        return userName;
    }

    /**
     * Stores the value under the password key. createLoginDetails removes this key again.
     */
    public void setPassword(String password) {
        editor.putString(KEY_PASSWORD, password);
        editor.apply();
    }

    public String getPassword() {
        String password = pref.getString(KEY_PASSWORD, null);
        return password;
    }

    public void setNotification(String message) {
        editor.putString(KEY_NOTIFICATION, message);
        editor.apply();
    }

    public String getNotification() {
        String message = pref.getString(KEY_NOTIFICATION, null);
        return message;
    }

    public void setSortField(String sortField){
        editor.putString(SELECTED_SORT_FIELD, sortField);
        editor.apply();
    }

    public String getSortField(){
        String message = pref.getString(SELECTED_SORT_FIELD, null);
        return message;
    }

    /**
     * createLoginDetails and updateLoginDetails also use this to copy the device ID into the login
     * data. It returns null when unset.
     */
    public String getDeviceId() {
        String deviceId = pref.getString(KEY_DEVICE_ID, null);
        return deviceId;
    }

    /**
     * Must be called before a login call for the device ID to be kept with the login details. It
     * is lost on logout.
     */
    public void setDeviceId(String deviceId) {
        editor.putString(KEY_DEVICE_ID, deviceId);
        editor.apply();
    }


}
