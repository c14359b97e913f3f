/*
 * Shows the details of one document passed in through the launching Intent, fills labelled rows
 * and hides each row whose value is missing, and lets the user open the document or save it as a
 * favourite. onCreate chooses the theme from the tablet flag, then init binds views and listeners,
 * and only then does getDataFromBundle read the extras and call setDataOnLayout, because that
 * method writes into the bound views. A tap on read first runs initializeUrlSession, which stores
 * the proxy decision in an instance field and two static fields that are then handed to a download
 * task or to WebViewActivity. A tap on favourite posts the document attributes to
 * "/saveIndividualItem" through KnimbusAsyncLoader.
 */
package com.app.knimbusnewapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.knimbusnewapp.R;
import com.app.knimbusnewapp.controllers.KnimbusAsyncLoader;
import com.app.knimbusnewapp.service.PreferenceManager;
import com.app.knimbusnewapp.util.AppConstant;
import com.app.knimbusnewapp.util.DownloadFileAsyncTask;
import com.app.knimbusnewapp.util.PicassoTrustAll;
import com.app.knimbusnewapp.util.Utils;
import com.google.gson.Gson;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BookDetailsActivity extends AppCompatActivity {

	private TextView Title;
	private String doc_title;
	private ImageView BookThumbnail;
	private String publication_year;
	private String imageUrl;
	private String access_type;
	private TextView AuthorName;
	private String sub_category_name;
	private TextView DetailAccessType;
	private TextView Read;
	private TextView detailSubscribedContent;
	private TextView DetailPublicationYear;
	private TextView DetailAuthorName;
	private TextView DetailSubject;
	private TextView DetailSource;
	private TextView DetailLanguage;
	private TextView DetailPrintISSN;
	private TextView DetailOnlineISSN;
	private TextView DetailSJRRank;
	private TextView DetailEigenFactor;
	private TextView ImpactFactor;
	private TextView DetailPeerReview;
	/**
	 * Read from the bundle and decides whether the subscribed badge row is visible.
	 */
	private boolean isSubscribedContent;
	/**
	 * Set at the start of onCreate, before the theme is chosen and before init reads it to pick
	 * close button or back arrow.
	 */
	private boolean isTablet = false;
	private String author;
	private String publication_url;
	private Button readButton;
	private String publication_name, source_type_code, publisher_source,
			language, sjrrank, isbn, print_issn, online_issn, eigen_factor,
			impact_factor, peer_review;
	private String searchFrom;
	private TextView pageTitle;
	private ImageView back;
	private Button closeButton;
	private PreferenceManager preference;
	private Activity context;
	/**
	 * Stays null unless the bundle's "docAttrs" string parses as JSON; it is passed unchanged to
	 * the favourite request.
	 */
	private JSONObject docAttrs = null;
	private ImageView favoriteImageView;
	/**
	 * Recomputed on every read tap by initializeUrlSession and forwarded to whichever screen or
	 * task opens the URL.
	 */
	private boolean isProxyEnabledOnResourse = false;
	private String sub_category_code;
	public long deviceIP;
	/**
	 * Static, so the value is shared by every instance; it is overwritten on each read tap only
	 * when the stored proxy resources parse as JSON.
	 */
	public static String orgPublicIPaddress;
	public static String proxyPort;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		isTablet = Utils.isTablet(this);

		if (getResources().getBoolean(R.bool.portrait_only)) {

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// The theme and the no-title window feature are applied before super.onCreate and
		// setContentView, since a window feature has to be requested before content is added to
		// the window.
		if (isTablet) {
			setTheme(R.style.DialogActivityTheme);
			requestWindowFeature(Window.FEATURE_NO_TITLE);

		} else {
			setTheme(R.style.AppTheme);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_details);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		preference = new PreferenceManager(getApplicationContext());
		context = this;
		// init must run first: setDataOnLayout, reached through getDataFromBundle, uses the view
		// fields that init assigns.
		init();
		getDataFromBundle();
	}

	/**
	 * Expects the launching Intent to carry a bundle under "BooksDetails"; any key absent from it
	 * leaves the matching field null.
	 */
	private void getDataFromBundle() 
	{
		Bundle getBundle = getIntent().getBundleExtra("BooksDetails");
		publication_year = getBundle.getString("publication_year");
		doc_title = getBundle.getString("doc_title");
		sub_category_name = getBundle.getString("sub_category_name");
		imageUrl = getBundle.getString("imageUrl");
		access_type = getBundle.getString("access_type");
		isSubscribedContent = getBundle.getBoolean("is_subscribed_content");
		publication_name = getBundle.getString("publication_name");
		source_type_code = getBundle.getString("source_type_code");
		publisher_source = getBundle.getString("publisher_source");
		language = getBundle.getString("language");
		sjrrank = getBundle.getString("sjrrank");
		publication_url = getBundle.getString("publication_url");
		author = getBundle.getString("author");
		isbn = getBundle.getString("isbn");
		print_issn = getBundle.getString("issn_print");
		online_issn = getBundle.getString("eissn");
		eigen_factor = getBundle.getString("eigen_factor");
		impact_factor = getBundle.getString("impact_factor");
		peer_review = getBundle.getString("peer_reviewed");
		sub_category_code = getBundle.getString("sub_category_code");
		searchFrom = getBundle.getString("searchFrom");
		String docAttrs = getBundle.getString("docAttrs");
		// A string that fails to parse is logged and docAttrs keeps its null value, so a later
		// favourite request is built from null.
		if(!Utils.isStringInvalid(docAttrs)) {
			try {
				this.docAttrs = new JSONObject(docAttrs);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		setDataOnLayout();

	}

	/**
	 * Resolves the cover image URL, then for each metadata row either shows the value or hides
	 * both its divider view and its layout.
	 */
	private void setDataOnLayout() 
	{

		if (Utils.isStringInvalid(imageUrl)) {
			imageUrl = null;
		}
		
		if(imageUrl != null)
		{
			// A relative path is joined to the base_url string resource, e.g. "covers/a.jpg"
			// becomes base_url + "/covers/a.jpg"; absolute http and https URLs are kept.
			if(!imageUrl.startsWith("http://") && !imageUrl.startsWith("https://"))
			{
				imageUrl = this.getResources().getString(R.string.base_url) + "/" + imageUrl;
			}
		}
		
		// The two fallbacks run in opposite order depending on searchFrom: for "subject" the
		// publisher image is tried first, otherwise the subject image. Each runs only while
		// imageUrl is still null, so the first one that applies wins.
		if(searchFrom != null && searchFrom.equalsIgnoreCase("subject")) 
		{
			if (imageUrl == null && publisher_source != null && Utils.getPubNamePubIdMap().containsKey(publisher_source)) {
				// Builds base_url + sourceRectanglePath + the id mapped from the publisher name +
				// "." + imgExtension, but only when the publisher name is a key in that map.
				imageUrl = this.getResources().getString(R.string.base_url) + AppConstant.sourceRectanglePath + Utils.getPubNamePubIdMap().get(publisher_source) + "." + AppConstant.imgExtension;
			}
			if (imageUrl == null && sub_category_code != null) {
				imageUrl = this.getResources().getString(R.string.base_url) + AppConstant.subjectRectanglePath + sub_category_code + "." + AppConstant.imgExtension;
			}
			
		}
		else
		{
			if (imageUrl == null && sub_category_code != null) {
				imageUrl = this.getResources().getString(R.string.base_url) + AppConstant.subjectRectanglePath + sub_category_code + "." + AppConstant.imgExtension;
			}
			if (imageUrl == null && publisher_source != null && Utils.getPubNamePubIdMap().containsKey(publisher_source)) {
				imageUrl = this.getResources().getString(R.string.base_url) + AppConstant.sourceRectanglePath + Utils.getPubNamePubIdMap().get(publisher_source) + "." + AppConstant.imgExtension;
			}
			
		}
		
		// The placeholder drawable is set for the thumbnail, and the image is scaled to fit inside
		// the view's bounds.
		PicassoTrustAll.getInstance(this).load(imageUrl)
				.placeholder(R.drawable.subject_details_default).fit().centerInside().into(BookThumbnail);
		
		// ScrollingMovementMethod lets long text scroll inside its own TextView; the touch
		// listeners in init let that scrolling work inside the outer ScrollView.
		if (!Utils.isStringInvalid(doc_title)) {
			Title.setText(doc_title);
			Title.setMovementMethod(new ScrollingMovementMethod());
		} else {
			Title.setVisibility(View.GONE);
		}
		if (!Utils.isStringInvalid(author)) {
			AuthorName.setText(sub_category_name);
			AuthorName.setMovementMethod(new ScrollingMovementMethod());
			AuthorName.setVisibility(View.GONE);
		} else {
			AuthorName.setVisibility(View.GONE);
		}
		// Same pattern for each row below: show the text, or hide the separator view and the row's
		// LinearLayout together.
		if (!Utils.isStringInvalid(author)) {
			DetailAuthorName.setText(author);
			DetailAuthorName.setMovementMethod(new ScrollingMovementMethod());
		} else {
			findViewById(R.id.author_view).setVisibility(View.GONE);
			LinearLayout getRootLayout = (LinearLayout) findViewById(R.id.author_layout);
			getRootLayout.setVisibility(View.GONE);
		}
		if (!Utils.isStringInvalid(sub_category_name)) {
			DetailSubject.setText(sub_category_name);
			DetailSubject.setMovementMethod(new ScrollingMovementMethod());
		} else {
			findViewById(R.id.subject_view).setVisibility(View.GONE);
			LinearLayout getRootLayout = (LinearLayout) findViewById(R.id.subject_layout);
			getRootLayout.setVisibility(View.GONE);
		}
		if (!Utils.isStringInvalid(publication_year)) {
			DetailPublicationYear.setText(publication_year);
		} else {
			findViewById(R.id.publication_view).setVisibility(View.GONE);
			LinearLayout getRootLayout = (LinearLayout) findViewById(R.id.publication_layout);
			getRootLayout.setVisibility(View.GONE);
		}
		if (!Utils.isStringInvalid(publisher_source)) {
			DetailSource.setText(publisher_source);
			DetailSource.setMovementMethod(new ScrollingMovementMethod());
		} else {
			findViewById(R.id.source_view).setVisibility(View.GONE);
			LinearLayout getRootLayout = (LinearLayout) findViewById(R.id.source_layout);
			getRootLayout.setVisibility(View.GONE);
		}
		// "Open", in any letter case, gets the open icon; every other value that passes the check
		// gets the premium icon.
		if (!Utils.isStringInvalid(access_type)) {
			if (access_type.equalsIgnoreCase("Open")) {
				DetailAccessType.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.open, 0, 0, 0);
				DetailAccessType.setText(access_type);
			} else {
				DetailAccessType.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.premium, 0, 0, 0);
				DetailAccessType.setText(access_type);
			}
		} else {
			findViewById(R.id.accesstype_view).setVisibility(View.GONE);
			LinearLayout getRootLayout = (LinearLayout) findViewById(R.id.accesstype_layout);
			getRootLayout.setVisibility(View.GONE);
		}
		if (isSubscribedContent) {
			detailSubscribedContent.setVisibility(View.VISIBLE);
			detailSubscribedContent.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.subscribed, 0, 0, 0);
			detailSubscribedContent.setText(getString(R.string.Subscribed));
		} else {
			detailSubscribedContent.setVisibility(View.GONE);
		}
		if (!Utils.isStringInvalid(language)) {
			if (!Utils.isStringInvalid(language)) {
				DetailLanguage.setText(language);
			} else {
				findViewById(R.id.language_view).setVisibility(View.GONE);
				LinearLayout getRootLayout = (LinearLayout) findViewById(R.id.language_layout);
				getRootLayout.setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.language_view).setVisibility(View.GONE);
			LinearLayout getRootLayout = (LinearLayout) findViewById(R.id.language_layout);
			getRootLayout.setVisibility(View.GONE);
		}
		if (!Utils.isStringInvalid(print_issn)) {
			DetailPrintISSN.setText(print_issn);
		} else {
			findViewById(R.id.print_view).setVisibility(View.GONE);
			LinearLayout getRootLayout = (LinearLayout) findViewById(R.id.print_layout);
			getRootLayout.setVisibility(View.GONE);
		}
		if (!Utils.isStringInvalid(online_issn)) {
			DetailOnlineISSN.setText(online_issn);
		} else {
			findViewById(R.id.online_view).setVisibility(View.GONE);
			LinearLayout getRootLayout = (LinearLayout) findViewById(R.id.online_layout);
			getRootLayout.setVisibility(View.GONE);
		}

		// An SJR rank of "0.0" is treated the same as no rank and hides the row.
		if (sjrrank == null || sjrrank.equals("0.0")
				|| Utils.isStringInvalid(sjrrank)) {
			findViewById(R.id.sjr_view).setVisibility(View.GONE);
			LinearLayout getRootLayout = (LinearLayout) findViewById(R.id.sjr_layout);
			getRootLayout.setVisibility(View.GONE);
		} else {
			DetailSJRRank.setText(sjrrank);
		}
		if (!Utils.isStringInvalid(eigen_factor)) {
			DetailEigenFactor.setText(eigen_factor);
		} else {
			findViewById(R.id.eligen_view).setVisibility(View.GONE);
			LinearLayout getRootLayout = (LinearLayout) findViewById(R.id.eligen_layout);
			getRootLayout.setVisibility(View.GONE);
		}
		if (!Utils.isStringInvalid(impact_factor)) {
			ImpactFactor.setText(impact_factor);
		} else {
			findViewById(R.id.impact_view).setVisibility(View.GONE);
			LinearLayout getRootLayout = (LinearLayout) findViewById(R.id.impact_layout);
			getRootLayout.setVisibility(View.GONE);
		}
		// peer_review is read as an integer; 0 hides the row, and any other number shows the raw
		// string.
		if (Utils.isStringInvalid(peer_review)
				|| Integer.parseInt(peer_review) == 0) {
			findViewById(R.id.peer_view).setVisibility(View.GONE);
			LinearLayout getRootLayout = (LinearLayout) findViewById(R.id.peer_layout);
			getRootLayout.setVisibility(View.GONE);
		} else {
			DetailPeerReview.setText(peer_review);
		}

		// Repeats the hide test of each row in the additional section (SJR, print ISSN, online
		// ISSN, eigen factor, impact factor, peer review); when every one of them is hidden, the
		// section heading and its two dividers are hidden as well.
		if (((Utils.isStringInvalid(sjrrank) || sjrrank
				.equals("0.0")))
				&& (Utils.isStringInvalid(print_issn))
				&& Utils.isStringInvalid(online_issn)
				&& Utils.isStringInvalid(eigen_factor)
				&& Utils.isStringInvalid(impact_factor)
				&& ((Utils.isStringInvalid(peer_review)) || (Integer
						.parseInt(peer_review) == 0))) {
			findViewById(R.id.additional_view).setVisibility(View.GONE);
			TextView additionalText = (TextView) findViewById(R.id.textview_additional);
			additionalText.setVisibility(View.GONE);
			findViewById(R.id.additional_view_last).setVisibility(View.GONE);
		}
	}

	private void init() {
		closeButton = (Button) findViewById(R.id.closeButton);
		favoriteImageView = (ImageView) findViewById(R.id.imageViewFavorite);
		back = (ImageView) findViewById(R.id.back);
		pageTitle = (TextView) findViewById(R.id.title);
		BookThumbnail = (ImageView) findViewById(R.id.imageViewBookThumbnail);
		Title = (TextView) findViewById(R.id.textViewTitle);
		AuthorName = (TextView) findViewById(R.id.textViewAuthorName);
		DetailAuthorName = (TextView) findViewById(R.id.textViewDetailAuthor);
		DetailSubject = (TextView) findViewById(R.id.textViewDetailSubject);
		DetailPublicationYear = (TextView) findViewById(R.id.textViewDetailPublicationYear);
		DetailSource = (TextView) findViewById(R.id.textViewDetailSource);
		DetailAccessType = (TextView) findViewById(R.id.textViewDetailAccessType);
		detailSubscribedContent = (TextView) findViewById(R.id.textViewDetailSubscribedContent);
		DetailLanguage = (TextView) findViewById(R.id.textViewDetailLanguage);
		DetailPrintISSN = (TextView) findViewById(R.id.textViewDetailPrintISSN);
		DetailOnlineISSN = (TextView) findViewById(R.id.textViewDetailOnlineISSN);
		DetailSJRRank = (TextView) findViewById(R.id.textViewDetailSJRRank);
		DetailEigenFactor = (TextView) findViewById(R.id.textViewDetailEigenFactor);
		ImpactFactor = (TextView) findViewById(R.id.textViewImpactFactor);
		DetailPeerReview = (TextView) findViewById(R.id.textViewDetailPeerReview);
		readButton = (Button) findViewById(R.id.buttonRead);
		
		// Whenever the outer ScrollView gets a touch, the four scrollable text views' parents are
		// allowed to intercept again, which undoes a disallow set by an earlier touch on one of
		// those text views.
		ScrollView outerScrollView = ((ScrollView) findViewById(R.id.ScrollView01));
		outerScrollView.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        findViewById(R.id.textViewTitle).getParent().requestDisallowInterceptTouchEvent(false);
		        findViewById(R.id.textViewDetailSubject).getParent().requestDisallowInterceptTouchEvent(false);
		        findViewById(R.id.textViewDetailAuthor).getParent().requestDisallowInterceptTouchEvent(false);
		        findViewById(R.id.textViewDetailSource).getParent().requestDisallowInterceptTouchEvent(false);
		        
		        return false;
		    }
		});
		// Stops the parent from taking over the gesture so that a drag on the title scrolls the
		// title text instead of the page; returning false leaves normal touch handling running.
		Title.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(android.view.View v, MotionEvent event) {
		        v.getParent().requestDisallowInterceptTouchEvent(true);
		        return false;
		    }
		});
		DetailAuthorName.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(android.view.View v, MotionEvent event) {
		        v.getParent().requestDisallowInterceptTouchEvent(true);
		        return false;
		    }
		});
		DetailSource.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(android.view.View v, MotionEvent event) {
		        v.getParent().requestDisallowInterceptTouchEvent(true);
		        return false;
		    }
		});
		DetailSubject.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(android.view.View v, MotionEvent event) {
		        v.getParent().requestDisallowInterceptTouchEvent(true);
		        return false;
		    }
		});
		// On tablets, where the activity uses the dialog theme, only the close button is shown and
		// the title is blank; on phones the back arrow and the "Information" title are shown. Both
		// buttons call onBackPressed.
		if (isTablet) {
			pageTitle.setText("");
			back.setVisibility(View.INVISIBLE);
			closeButton.setVisibility(View.VISIBLE);
		} else {
			pageTitle.setText("Information");
			back.setVisibility(View.VISIBLE);
			closeButton.setVisibility(View.INVISIBLE);
		}

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
				
				
			}
		});

		// initializeUrlSession runs first so that the proxy flag, IP and port passed on below
		// match the current publication_url.
		readButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initializeUrlSession();
				if (publication_url != null) 
				{
					if(publication_url.contains(".pdf")) 
					{
						DownloadFileAsyncTask downloadFileAsyncTask = new DownloadFileAsyncTask(BookDetailsActivity.this);
						downloadFileAsyncTask.set(publication_url, orgPublicIPaddress, proxyPort, publisher_source, isProxyEnabledOnResourse);
						downloadFileAsyncTask.execute(publication_url);	
						
					} else {
						
						// The web view gets the URL, the organisation IP and port, the proxy flag,
						// and the publisher as its title; finish() then removes this screen from
						// the back stack.
						Intent intent = new Intent(getApplicationContext(),WebViewActivity.class);
						intent.putExtra("web_url", publication_url);
						intent.putExtra("orgPublicIP", orgPublicIPaddress);
						intent.putExtra("orgProxyPort", proxyPort);
						intent.putExtra("isProxyEnabled", isProxyEnabledOnResourse);
						intent.putExtra("title", publisher_source);
						startActivity(intent);
						finish();
					}

				} else {
					Toast.makeText(getApplicationContext(), "Invalid URL", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		// The toast saying the item is being added appears before the request is sent, not after
		// it succeeds; with no network the alert from SplashScreen is shown and nothing is sent.
		favoriteImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SplashScreen obj = new SplashScreen();
				if (obj.haveNetworkConnection(context))
				{
					Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.AddFavoriteItem),Toast.LENGTH_LONG).show();
					
					callFavoriteWebService(docAttrs);
				} 
				else
				{
					obj.setAlertMessage(context);
				}
			}
		});
	}

	/**
	 * Sends the favourite request and reports only errors: response code 500 shows a server-error
	 * toast, 110 shows a same-record-found toast, and any other code shows nothing.
	 */
	private void callFavoriteWebService(final JSONObject docAttrs) 
	{

		KnimbusAsyncLoader myasyncLoader = new KnimbusAsyncLoader(context,new KnimbusAsyncLoader.KnimbusAsyncListener() 
		{
					@Override
					public void onPostExecute(JSONObject jobResult)
							throws Exception {

					}

					@Override
					public void onErrorExecute(JSONObject jobResult)
							throws Exception 
					{
						int responseCode = 0;
						// When jobResult is null, the instanceof test is false, so responseCode
						// stays 0 and no toast is shown.
						if(jobResult instanceof JSONObject) 
						{
							if(jobResult != null)
							{
								responseCode = jobResult.getInt("responseCode");

							} else {
								responseCode = 0;
							}
						}

						if(responseCode == AppConstant.KEY_CODE_500)
						{
							Toast.makeText(context.getApplicationContext(),AppConstant.CODE_500_SERVER_ERROR,Toast.LENGTH_LONG).show();

						} else if (responseCode == AppConstant.KEY_CODE_110)
						{
							Toast.makeText(context.getApplicationContext(),AppConstant.CODE_110_SAME_RECORD_FOUND,Toast.LENGTH_LONG).show();
						}

					}

					@Override
					public void onOtherWebserviceExecute(Boolean execute,
							JSONObject jobResult) throws Exception {

					}

				}, false);

		// The request path and the JSON body built by getRequestParam are passed to the loader's
		// execute.
		myasyncLoader.execute("/saveIndividualItem",getRequestParam(docAttrs));
	}

	/**
	 * Builds the favourite request body from the organisation, device and login ids held in static
	 * fields of BlankActivity, plus the document attributes converted by Utils.parseDocAttrs. Gson
	 * serialises the map into one JSON object, and the key order is whatever the HashMap gives.
	 */
	private String getRequestParam(JSONObject docAttrs2) 
	{
		HashMap<String, Object> postData = new HashMap<String, Object>();
		postData.put("orgId", BlankActivity.orgId);
		postData.put("deviceId", BlankActivity.deviceId);
		postData.put("loginId", BlankActivity.loginId);
		postData.put("docAttrs",Utils.parseDocAttrs(docAttrs2));
		return new Gson().toJson(postData);
	}
	
	private void initializeUrlSession() {

		String proxyEnableUrl = null;
		List<String> proxyEnableUrlList = new ArrayList<String>();
		String proxyEnableResourcesObject = preference.getProxyEnableResourses();
		JSONObject jObject;
		try {
			jObject = new JSONObject(proxyEnableResourcesObject);
			@SuppressWarnings("unchecked")
			Iterator<String> iter = jObject.keys();

			while(iter.hasNext())
			{
				proxyEnableUrl = iter.next();
				proxyEnableUrlList.add(getDomainName(proxyEnableUrl));
			}
			isProxyEnabledOnResourse = proxyEnableUrlList.contains(getDomainName(publication_url));

			// The organisation's public IP and proxy port come from preferences and are stored in
			// the static fields that the read button passes on.
			HashMap<String, String> orgnizationIpDetails = preference.getOrgDetails();
			String publicIP = orgnizationIpDetails.get("publicIpAddress");
			String proxy_port = orgnizationIpDetails.get("proxyPort");

			orgPublicIPaddress = publicIP;
			proxyPort = proxy_port;

		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
	}
	
	public static String getDomainName(String url)
	{
	    String domain = null;
	    try
	    {
	        url = (!url.startsWith("http://") && !url.startsWith("https://")) ? "http://" + url : url;
	        URI uri = new URI(url);
	        domain = uri.getHost();
	        domain = domain.startsWith("www.") ? domain.substring(4) : domain;
	    } catch(Exception e) {
	        domain = null;
	    }
	    return domain;
	}
}
