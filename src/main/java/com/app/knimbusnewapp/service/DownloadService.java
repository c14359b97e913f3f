/*
 * Downloads a PDF or DOCX from a URL into a folder under the public Downloads directory on one
 * background thread, with notifications for progress, success and failure. onStartCommand turns
 * each start intent's extras into an eight-slot job array and queues it. ServiceHandler copies
 * that array into the instance fields and then calls downloadFile, so the fields hold the current
 * job's values while it runs. downloadFile checks for an existing file and free space, connects
 * (optionally through an HTTP proxy), and either streams the body to disk or posts the URL to the
 * shared web view on the main thread.
 */
package com.app.knimbusnewapp.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.content.FileProvider;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.app.knimbusnewapp.R;
import com.app.knimbusnewapp.activities.WebViewActivity;
import com.app.knimbusnewapp.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;

public class DownloadService extends Service {

	/**
	 * Set true in onCreate and false in onDestroy; being static, it is shared across the process.
	 */
	public static boolean serviceState = false;
	private Looper mServiceLooper;
	private ServiceHandler mServiceHandler;
	/**
	 * Per-job values written by ServiceHandler before each download and read by downloadFile and
	 * setUserDetailsInCookies.
	 */
	private String fileName,downloadUrl,proxyUrl,proxyPort,cookieVal,loginId;
	boolean isProxyEnable = false;
	private NotificationManager mNM;
	/**
	 * Expected size in bytes from the "fileSize" extra, compared against free space in whole
	 * megabytes.
	 */
	private int downloadSize = 0;
	boolean isSpecialPdfContent =false;
	private PreferenceManager preference;

	/**
	 * Messages run one at a time on the background thread. Each run first sets the instance fields
	 * from the values its start queued with it; a start without an intent queues none and
	 * downloads nothing. stopSelf(startId) stops the service only once the latest start has been
	 * handled.
	 */
	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Object[] job = (Object[]) msg.obj;
			if (job != null) {
				downloadUrl = (String) job[0];
				isProxyEnable = (Boolean) job[1];
				proxyUrl = (String) job[2];
				proxyPort = (String) job[3];
				cookieVal = (String) job[4];
				fileName = (String) job[5];
				loginId = (String) job[6];
				downloadSize = (Integer) job[7];
				downloadFile();
			}
			stopSelf(msg.arg1);
		}
	}

	@Override
	public void onCreate() {
		serviceState = true;
		preference = new PreferenceManager(this);
		mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// A dedicated thread with its own looper, so downloads stay off the main thread and queued
		// jobs run in order.
		HandlerThread thread = new HandlerThread("ServiceStartArguments",
				1);
		thread.start();
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// These locals shadow the fields of the same names; values reach the fields only through
		// the job array.
		String titleVal = null,proxyVal = null,proxyPort = null,fileName;
		Object[] job = null;
		// A null intent (as on a sticky restart) or one without extras leaves job null, so the
		// handler downloads nothing and just stops for this startId.
		Bundle extra = intent == null ? null : intent.getExtras();
		if (extra != null) {

			String downloadUrl = extra.getString("downloadUrl");
			// "+html" is stripped before the URL is hashed for the file name and queued.
			if (downloadUrl.contains("+html")) {
				downloadUrl = downloadUrl.replace("+html", "");
			}
			Boolean isProxyEnable = extra.getBoolean("isProxyEnable");
			if (isProxyEnable) {
				proxyVal = extra.getString("proxy");
				proxyPort = extra.getString("proxyPort");
			}

			String filepath = downloadUrl.toString();

			String cookieVal = extra.getString("cookieVal");
			int downloadSize = extra.getInt("fileSize");
			String loginId = extra.getString("loginId");
			try
			{
				// A missing titleText makes toString throw; the catch leaves titleVal null, so the
				// name falls back to the hash alone.
				titleVal = extra.get("titleText").toString();
				// Each of - + . ^ : , becomes an underscore, e.g. "A.B: C" becomes "A_B_ C".
				titleVal = titleVal.replaceAll("[-+.^:,]","_");
			}
			catch (Exception e){
				e.printStackTrace();
			}
			if(titleVal != null) {
				fileName = titleVal + "-";
			}else {
				fileName = "";
			}
			// The code from Utils.getMD5Code for the URL makes the name depend on the URL, so a
			// repeat request finds the existing file; e.g. title "Intro" gives "Intro-<code>.pdf".
			fileName = fileName.concat(Utils.getMD5Code(filepath));

			// Any URL containing ".docx" anywhere gets that extension; all others are saved as
			// .pdf.
			if (downloadUrl.contains(".docx")) {
				fileName = fileName.concat(".docx");
			} else {
				fileName = fileName.concat(".pdf");
			}



			// Slot order must match the casts in ServiceHandler.handleMessage.
			job = new Object[]{downloadUrl, isProxyEnable, proxyVal, proxyPort, cookieVal, fileName, loginId, downloadSize};
		}
		Message msg = mServiceHandler.obtainMessage();
		// startId travels in arg1 so the handler can call stopSelf(startId) after this job.
		msg.arg1 = startId;
		msg.obj = job;
		mServiceHandler.sendMessage(msg);
		return START_STICKY;
	}



	@Override
	public void onDestroy() {
		serviceState = false;
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Uses the fields set by ServiceHandler, so they must be filled first.
	 */
	public void downloadFile() {
		downloadFile(this.downloadUrl, this.fileName);
	}

	/**
	 * title is the file name or an error heading; its hashCode is the notification id, so the
	 * "Downloading..." notice for a file is replaced by the finished or failed notice with the
	 * same name.
	 */
	void showNotification(String message,String title) {

		CharSequence text = message;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

		Intent intent = new Intent(Intent.ACTION_VIEW);

		File myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/"+getResources().getString(R.string.downloadsFolder));
		File outputFile = new File(myDir,title);
		Uri filepath;
		// Above API 23 a content URI from the app's FileProvider (authority is the package name
		// plus ".provider") is used with read and write grant flags; older versions use a plain
		// file URI.
		if (Build.VERSION.SDK_INT > 23) {
			filepath = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", outputFile);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			filepath = Uri.fromFile(outputFile);
		}
		intent.setDataAndType(filepath, title.endsWith(".docx") ? "application/vnd.openxmlformats-officedocument.wordprocessingml.document" : "application/pdf");
		PendingIntent contentIntent = PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT );


		Notification notification = builder.setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.favikon).setTicker(text)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true).setContentTitle(title)
				.setContentText(text).build();

		// Clear the notification when it is pressed
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Send the notification to the system.
		mNM.notify(title.hashCode(), notification);

	}

	/**
	 * Uses the URL without its query: "a/b.pdf?x=1" leaves "pdf" as the last dot-separated part,
	 * which counts. As a fallback, a URL on one fixed host that contains "pdf" anywhere also
	 * counts and sets isSpecialPdfContent.
	 */
	private boolean isDownloadableFile(){
		boolean isDownloadable = false;
		String[] arrUrl = this.downloadUrl.split("\\?")[0].split("\\.");
		if (arrUrl.length > 0) {
			String extension = arrUrl[arrUrl.length - 1];
			if (extension.trim().equals("pdf")) {
				isDownloadable = true;
			}
		}

		if (!isDownloadable && this.downloadUrl.contains("projecteuclid.org") && this.downloadUrl.contains("pdf")) {
			isDownloadable = true;
			isSpecialPdfContent = true;

		}

		return isDownloadable;
	}

	/**
	 * Shows a toast and stops if the file already exists. Otherwise any exception shows a failure
	 * notice and toast and deletes the file with this name.
	 */
	public void downloadFile(final String fileURL, String fileName) {


		File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/"+getResources().getString(R.string.downloadsFolder));
		File outputFile = new File(root,fileName);
		if(outputFile != null && !outputFile.exists())
		{
			StatFs stat_fs = new StatFs(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath());
			// Free bytes over 1,048,576 gives megabytes; e.g. 2,000,000 blocks of 4096 bytes is
			// 7812.5 MB.
			double MB_Available = (double)stat_fs.getAvailableBlocks() * (double)stat_fs.getBlockSize() / 1.048576E06;
			try{
				if(!root.exists()){
					root.mkdir();
				}

				// The URL is percent-decoded before connecting; the 505 retry below uses fileURL
				// as given.
				URL url = new URL(URLDecoder.decode(fileURL, "UTF-8"));

				Proxy proxy = null;
				// parseInt throws on a missing or non-numeric port, which ends in the catch below
				// as a failed download.
				if(proxyUrl != null) {
					proxy = new Proxy(Proxy.Type.HTTP,new InetSocketAddress(proxyUrl,Integer.parseInt(proxyPort)));
				}
				// Installs a new process-wide java.net cookie handler for this connection.
				CookieManager cookieManager = new CookieManager();
				CookieHandler.setDefault(cookieManager);
				HttpURLConnection c;

				if(isProxyEnable) {
					proxy = new Proxy(Proxy.Type.HTTP,new InetSocketAddress(proxyUrl,Integer.parseInt(proxyPort)));
					c = (HttpURLConnection) url.openConnection(proxy);
				}else {
					c = (HttpURLConnection) url.openConnection();
				}


				// For URLs containing any of these substrings anywhere, the request carries
				// browser-like headers plus the passed cookie and the URL as referer.
				if (downloadUrl.contains("techstreet")
						|| downloadUrl.contains("science")
						|| downloadUrl.contains("rsc")
						|| downloadUrl.contains("iopscience")
						|| downloadUrl.contains("ebsco")
						|| downloadUrl.contains("proquest")
						|| downloadUrl.contains("emeraldinsight")  || downloadUrl.contains("sapub") || downloadUrl.contains("wiley")
						|| downloadUrl.contains("sagepub") || downloadUrl.contains("aps") || downloadUrl.contains("worldbank") || downloadUrl.contains("scopus") || downloadUrl.contains("currenthistory")
						|| downloadUrl.contains("epw") || downloadUrl.contains("iosrjournals") || downloadUrl.contains("theiet") || downloadUrl.contains("csiro")
						|| downloadUrl.contains("acs") || downloadUrl.contains("asme") || downloadUrl.contains("oup") || downloadUrl.contains("springer") || downloadUrl.contains("ieee")
						||downloadUrl.contains("asce") || downloadUrl.contains("jstor")
						|| downloadUrl.contains("JSTOR") || downloadUrl.contains("lexisnexis")
						|| downloadUrl.contains("lib.myilibrary.com")
						|| downloadUrl.contains("osapublishing.org")) {
					c.addRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
					c.addRequestProperty("Accept-Encoding", "gzip, deflate");
					c.addRequestProperty("Accept-Language", "en-US,en;q=0.5");
					c.addRequestProperty("Connection", "keep-alive");
					c.addRequestProperty("Cookie", cookieVal);
					c.addRequestProperty("Referer", downloadUrl);
					c.addRequestProperty("User-Agent",
							"Mozilla/5.0 (Windows NT 6.1; WOW64; rv:43.0) Gecko/20100101 Firefox/43.0");

				}

				if (downloadUrl.contains("proquest")) {
					c.setRequestMethod("POST");
				}

				c.setDoOutput(false);
				c.connect();
				// The division is on ints before conversion to float, so 3,500,000 bytes gives 3,
				// not about 3.34.
				float fileSize = downloadSize / (1024 * 1024);

				// Not enough room: only an error notification is shown and nothing is written.
				if (MB_Available <= fileSize) {
					showNotification(getResources().getString(R.string.notification_no_memory),getResources().getString(R.string.notification_error));

					c.disconnect();

				} else // Download the file
				{
					boolean checkPDFContentType = false;
					// A response counts as a document if its type contains the PDF or XML type,
					// equals octet-stream, or the URL passes isDownloadableFile.
					if (c.getContentType() != null && (c.getContentType().contains("application/pdf")
							|| c.getContentType().contains("application/xml") || (c.getContentType().equals("application/octet-stream")))

							|| isDownloadableFile()) {
						checkPDFContentType = true;
					}
					// For a non-document, except with two URL substrings, cookies are set and the
					// URL is loaded in the static web view on the main thread, and no file is
					// written.
					if (!checkPDFContentType) {
						if (downloadUrl.contains("lexisnexis") || downloadUrl.contains("lib.myilibrary.com")) {
							// These hosts continue with the connection below instead of the web view
						}else {

							Handler mHandler = new Handler(getMainLooper());
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									setUserDetailsInCookies(downloadUrl);
									WebViewActivity.webView.loadUrl(downloadUrl);
								}
							});
							return;
						}
					} else {
						showNotification("Downloading...",fileName);
					}

					// On 505 the request is made once more with the undecoded URL and without the
					// extra headers; the earlier document decision is kept.
					if (c.getResponseCode() == HttpURLConnection.HTTP_VERSION) {
						c.disconnect();
						URL url1 = new URL(fileURL);
						proxy = null;
						if (proxyUrl != null) {
							proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyUrl, Integer.parseInt(proxyPort)));
						}
						cookieManager = new CookieManager();
						CookieHandler.setDefault(cookieManager);
						if (isProxyEnable) {
							c = (HttpURLConnection) url1.openConnection(proxy);
						} else {
							c = (HttpURLConnection) url1.openConnection();
						}
						c.setDoOutput(false);
						c.connect();
					}


					// Only a document response with status 200, 202, 304 or 505 is saved; other
					// codes end without writing.
					if (checkPDFContentType && (c.getResponseCode() == HttpURLConnection.HTTP_OK || c.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED
							|| c.getResponseCode() == HttpURLConnection.HTTP_ACCEPTED || c.getResponseCode() == HttpURLConnection.HTTP_VERSION)) {
						FileOutputStream outputStream = new FileOutputStream(new File(root.getPath(), fileName)); //Create Output stream
						InputStream inputStream = c.getInputStream(); //Input stream
						// Copies in 1 KB chunks until read returns -1 at end of stream.
						byte[] buffer = new byte[1024];
						int length;
						while ((length = inputStream.read(buffer))>0) {
							outputStream.write(buffer, 0, length);
						}
						outputStream.flush();
						outputStream.close();
						showNotification(getResources().getString(R.string.notification_catalog_downloaded),fileName);
					}
				}

			}catch (Exception e) {
				Log.e("Knimbus", "ERROR :"+e);
				showNotification(getResources().getString(R.string.notification_catalog_failed_downloaded),fileName);
				// Removing a partly written file keeps the exists check from treating it as
				// finished next time.
				File f = new File(root,fileName);
				if (f.delete()) {
					Log.d("knimbus", "Download failed and delete file :" + fileName);
				}
				Toast.makeText(getApplicationContext(), "Error in downloading pdf", Toast.LENGTH_LONG).show();
			}
		}else
		{
			Toast.makeText(getApplicationContext(), "Item already exists in/"+getResources().getString(R.string.downloadsFolder)+"folder", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Sets three cookies for the URL in the web view's cookie store: the job's login id, the
	 * organisation id from stored user details, and the device type. Called on the main thread
	 * just before the web view loads that URL.
	 */
	public void setUserDetailsInCookies(String url){
		android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
		cookieManager.setCookie(url, "userId=" + this.loginId);
		HashMap<String, String> userDetailsData = preference.getUserDetailsData();
		cookieManager.setCookie(url, "orgId=" + userDetailsData.get("orgId"));
		cookieManager.setCookie(url, "deviceType=Mobile");
	}

}
