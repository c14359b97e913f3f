package com.app.knimbusnewapp;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP client for the library server's API. communicate posts a JSON body, executeHttpGET gets a
 * URL, executeHttpPost posts a form; each returns the server's answer parsed as a JSONObject.
 * refKey, ranNum and orgName are passed by the callers and not sent.
 */
public class SimpleSecureClient {

    public static Context context;

    public static JSONObject communicate(String url, String jsonBody, String refKey, String ranNum, String orgName, Resources res) throws Exception {
        return send(url, "POST", "application/json; charset=utf-8", jsonBody);
    }

    public static JSONObject executeHttpGET(String url, String refKey, String ranNum, String orgName, Resources res) throws Exception {
        return send(url, "GET", null, null);
    }

    public static JSONObject executeHttpPost(String url, HashMap<String, Object> postParameters, String refKey, String ranNum, String orgName, Resources res) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> entry : postParameters.entrySet()) {
            // A null value is left out of the form.
            if (entry.getValue() != null) {
                if (form.length() > 0) {
                    form.append("&");
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
            }
        }
        return send(url, "POST", "application/x-www-form-urlencoded; charset=utf-8", form.toString());
    }

    private static JSONObject send(String url, String method, String contentType, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                answer.write(buffer, 0, read);
            }
            in.close();
            return new JSONObject(answer.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
