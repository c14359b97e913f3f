/*
 * Sends an error report off the main thread. The params must be, in order, the message, email ID
 * and unique key as Strings, then a Resources object, all passed to
 * AppServiceImpl.generateErrorLog. Any exception, including one from a wrong param type or count,
 * is swallowed silently.
 */
package com.app.knimbusnewapp.util;

import android.content.res.Resources;
import android.os.AsyncTask;

import com.app.knimbusnewapp.service.AppService;
import com.app.knimbusnewapp.service.AppServiceImpl;

import org.json.JSONObject;

public class LoggingError extends AsyncTask<Object, Void, Void> {
	@Override
	protected Void doInBackground(Object... params) {
		try {

			AppService app = new AppServiceImpl();

			String errorMsg = (String) params[0];
			String emailId = (String) params[1];
			String uniqueKey = (String)params[2];
			Resources res = (Resources) params[3];

			app.generateErrorLog(errorMsg, emailId, uniqueKey, res);

		} catch (Exception e) {

		}
		return null;
	}

	protected void onPostExecute(JSONObject results) {
	}
}
