/*
 * Runs one mobile API request off the main thread and hands the JSON result to a listener back on
 * the main thread. The caller passes an endpoint path appended to the eLibMobileApiUrl resource.
 * After the path comes either "GET" followed by a suffix, or a value forwarded to
 * SimpleSecureClient.communicate. A loading dialog that cannot be cancelled can cover the call; it
 * is dismissed however the result ends. A responseCode matching one of the four listed codes goes
 * to onOtherWebserviceExecute and then onPostExecute; any other code goes to onErrorExecute.
 */
package com.app.knimbusnewapp.controllers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.app.knimbusnewapp.R;
import com.app.knimbusnewapp.SimpleSecureClient;
import com.app.knimbusnewapp.util.AppConstant;
import com.app.knimbusnewapp.util.LoaderAnimation;
import com.app.knimbusnewapp.util.LoggingError;

import org.json.JSONObject;

public class KnimbusAsyncLoader extends AsyncTask<String, Void, JSONObject> {

    Context context;
    /**
     * Saved from doInBackground so the error log in onPostExecute can name the endpoint in
     * params[0].
     */
    String[] params;
    KnimbusAsyncListener knimbusAsyncListener = null;
    boolean showLoading = false;

    public KnimbusAsyncLoader(Context context,KnimbusAsyncListener knimbusAsyncListener,boolean showLoading){
        this.context = context;
        this.knimbusAsyncListener = knimbusAsyncListener;
        this.showLoading = showLoading;
    }

    private LoaderAnimation dialog = null;

    @Override
    protected void onPreExecute() {
        // The dialog is only created when the caller asked for it. setCancelable(false) keeps the
        // user from dismissing it before the result arrives.
        if(showLoading){
            super.onPreExecute();
            if(dialog == null){
                dialog = new LoaderAnimation(context, "");
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject JsonObject = null;
        this.params = params;
        try {
            for (int i = 0; i < params.length; i++) {
                Log.d("Knimbus","Request Data :"+params[i]);
            }
            // Sets the static context that SimpleSecureClient reads, so the value is shared by
            // every task that runs.
            SimpleSecureClient.context = context;
            // For "GET" the URL is the base, then params[0], then params[2]. For example,
            // {"search", "GET", "?q=x"} requests the base followed by "search?q=x". GET needs
            // three entries and other calls need two; fewer throw inside this try.
            if(params[1].equals("GET")){
                JsonObject = SimpleSecureClient.executeHttpGET(context.getResources().getString(R.string.eLibMobileApiUrl)+params[0]+params[2],
                        null, null, null, context.getResources());
            }else {
                JsonObject = SimpleSecureClient.communicate(context.getResources().getString(R.string.eLibMobileApiUrl)+params[0],
                        params[1], null, null,null,context.getResources());
            }
        } catch (Exception e) {
            // Any failure, including a short params array, leaves the result null. onPostExecute
            // then reports that with a toast.
            e.printStackTrace();
        }
        return JsonObject;
    }

    @Override
    protected void onPostExecute(JSONObject jobject) {
        try {
            // The toast is shown even without a listener; a listener, if set, then gets
            // onPostExecute(null).
            if (jobject == null) {
                Toast.makeText(context, context.getResources().getString(R.string.no_result_from_server), Toast.LENGTH_LONG).show();
                if (knimbusAsyncListener != null)
                    knimbusAsyncListener.onPostExecute(null);
            } else  if (knimbusAsyncListener != null) {
                // JSONObject.get throws when the "response" key is absent, which sends control to
                // the catch block below.
                JSONObject response = (JSONObject) jobject.get("response");
                int json_status = 0;
                if (response!= null)
                    json_status = response.getInt("responseCode");
                // The four constants break out to the success path. Every other code calls
                // onErrorExecute with the response object and returns early, and the finally block
                // still dismisses the dialog.
                switch (json_status) {
                    case AppConstant.KEY_CODE_100:
                        break;
                    case AppConstant.KEY_CODE_111:
                        break;
                    case AppConstant.KEY_CODE_112:
                        break;
                    case AppConstant.KEY_CODE_113:
                            break;
                    default:
                        knimbusAsyncListener.onErrorExecute(response);
                        return;
                }
                if(jobject!=null){

                    // For success codes this always runs before onPostExecute receives the same
                    // object.
                    knimbusAsyncListener.onOtherWebserviceExecute(true, jobject);

                }
                knimbusAsyncListener.onPostExecute(jobject);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Parse errors and exceptions thrown by listener callbacks both land here. They
                // are logged through LoggingError with the endpoint, then the listener gets
                // onErrorExecute(null); a failure in this step is only logged.
                new LoggingError().execute(this.params[0] + ": " + e, null, null, context.getResources());
                knimbusAsyncListener.onErrorExecute(null);
            } catch (Exception e2) {
                Log.e("Error_Login_user", "Error in login");
            }
        } finally {
            try {
                // Runs after every branch, including the early return for error codes.
                if(showLoading && dialog != null)
                dialog.dismiss();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    public interface KnimbusAsyncListener {
        public void onErrorExecute(JSONObject response) throws Exception;//on response status error from server; null when the answer could not be handled
        public void onPostExecute(JSONObject jobject) throws Exception;//called with the server json when the response status is a success code, or with null when no answer came
        public void onOtherWebserviceExecute(Boolean status, JSONObject jobject) throws Exception;//called before onPostExecute when the response status is a success code
    }
}
