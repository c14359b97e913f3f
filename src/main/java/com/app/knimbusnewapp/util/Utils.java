package com.app.knimbusnewapp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers, each written from the way its callers use it.
 */
public class Utils {

    private static Map<String, String> pubNamePubIdMap = null;

    /**
     * True for null, blank text and the text "null" (what a JSON null turns into).
     */
    public static boolean isStringInvalid(String value) {
        return value == null || value.trim().isEmpty() || value.trim().equalsIgnoreCase("null");
    }

    /**
     * True on a large or extra-large screen. Needs only the resources, so it also works before
     * the activity's onCreate.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Hides the soft keyboard of the view that has the focus, if any.
     */
    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The address as one number, its bytes read big-endian, as decimal text: 10.0.0.1 gives
     * "167772161". Callers compare these with Long.parseLong.
     */
    public static String ipToLong(InetAddress ip) {
        long result = 0;
        for (byte octet : ip.getAddress()) {
            result = (result << 8) | (octet & 0xFF);
        }
        return String.valueOf(result);
    }

    /**
     * True only for the Credai build, marked by "credai" in its package name. This app's package
     * (com.app.knimbusnewapp) has no such marker, so it gives false here.
     */
    public static boolean isCredaiApp(Context context) {
        return context.getPackageName().toLowerCase(Locale.ROOT).contains("credai");
    }

    /**
     * Publisher display name to publisher id ("IEEE" to "PUB_1"), read once from
     * AppConstant.pubNamePubIdJSON.
     */
    public static Map<String, String> getPubNamePubIdMap() {
        if (pubNamePubIdMap == null) {
            Map<String, String> map = new HashMap<>();
            try {
                JSONObject jsonObject = new JSONObject(AppConstant.pubNamePubIdJSON);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, jsonObject.getString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            pubNamePubIdMap = map;
        }
        return pubNamePubIdMap;
    }

    /**
     * A document's docAttrs as plain maps and lists (JSONObject to Map, JSONArray to List), so
     * that Gson writes it as the same JSON object. A null docAttrs gives null.
     */
    public static Map<String, Object> parseDocAttrs(JSONObject docAttrs) {
        if (docAttrs == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = docAttrs.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toPlainValue(docAttrs.opt(key)));
        }
        return map;
    }

    private static Object toPlainValue(Object value) {
        if (value instanceof JSONObject) {
            return parseDocAttrs((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toPlainValue(array.opt(i)));
            }
            return list;
        }
        if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }

    /**
     * The MD5 hash of the text as 32 lower-case hex digits.
     */
    public static String getMD5Code(String text) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hexString = new StringBuilder();
            for (byte b : digest) {
                hexString.append(String.format("%02x", b & 0xFF));
            }
            return hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Shows a message with one button that closes it. A null title shows no title.
     */
    public static void makeAlert(Activity activity, String message, String title, String buttonText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(buttonText, null);
        builder.show();
    }
}
