/*
 * Shows a library's items in a grid under up to three tabs (catalogue, news and multimedia,
 * section), loading them page by page from a search service. onCreate reads the ids and title from
 * the launching intent, sizes the grid columns and asks "/searchAvlTabs" which tabs exist, then
 * picks one and calls that tab's loader. Each tab loader resets the list and filters and calls
 * getDataFromWebService, which posts "/performSearch" with offset, limit, sort and filters and
 * appends the parsed documents to libraryListMain, the list the adapter shows. Scrolling to the
 * last row calls loadMore for the next offset, and the filter screen's result reloads from offset
 * 0. Several static fields (SERVICE_TAG, selectedFilters, filterMap, filterJsonObject,
 * json_arrayDocList) carry the current tab, sort, facets and raw documents, outlive the activity,
 * and are partly cleared in onDestroy.
 */
package com.app.knimbusnewapp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.knimbusnewapp.R;
import com.app.knimbusnewapp.adapter.LibraryDescriptionRecyclerViewAdapter;
import com.app.knimbusnewapp.controllers.KnimbusAsyncLoader;
import com.app.knimbusnewapp.filter.activities.ItemListActivity;
import com.app.knimbusnewapp.pojo.LibraryDescriptionData;
import com.app.knimbusnewapp.service.PreferenceManager;
import com.app.knimbusnewapp.util.AppConstant;
import com.app.knimbusnewapp.util.GridAutofitLayoutManager;
import com.app.knimbusnewapp.util.MyApplication;
import com.app.knimbusnewapp.util.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryDescriptionActivity extends AppCompatActivity {
	ImageView searchImageView;
	ImageView filterImageView;
	private Button multimediaTabButton;
	private Button sectionTabButton;
	private Button calalogTabButton;
	private TextView textViewTitle;
	private TextView textViewError;
	/**
	 * Backing list handed to the adapter; it is cleared and refilled in place so an existing
	 * adapter keeps seeing the same list object.
	 */
	private List<LibraryDescriptionData> libraryListMain;
	private RecyclerView recyclerView;
	/**
	 * Used only for its network check and no-network alert helpers.
	 */
	public SplashScreen obj;
	private List<String> rowListItem;
	LibraryDescriptionRecyclerViewAdapter rcAdapter;
	private String loginId, deviceId, orgId, sectionId;
	private String titleText;
	private String searchedFrom;
	private String searchTermFilter;
	private JSONArray json_arrayData;
	private LinearLayout eCatelogLayout;
	/**
	 * Request code for the filter screen; onActivityResult reacts only to this code.
	 */
	public static int FILTER_CODE = 2;
	private LinearLayout sectionLayout;
	private View sectionLineView, multimediaLineView;
	private LinearLayout multimediaLayout;
	private GridAutofitLayoutManager gridLayoutManager;
	RelativeLayout noRecordFoundView;
	private View subjectUnderlineView;
	private View sourceUnderlineView;
	private View sectionUnderlineView;
	/**
	 * facetMap object from the latest search response, stored statically so the filter tap in
	 * onResume can pass it on; null until the first search response arrives.
	 */
	public static JSONObject filterJsonObject = null;
	ProgressBar progressBar;
	private int mColumnWidth;
	/**
	 * Filter choices rebuilt from each response, keyed "0", "1", "2" and so on; key "0" holds the
	 * sort options.
	 */
	public static HashMap<String, List<String>> filterMap = new HashMap<>();
	/**
	 * The user's sort choice under AppConstant.FILTER_SORT_KEY; cleared on every tab change so
	 * prepareDefaultSortIfEmpty can put back the tab's default.
	 */
	public static HashMap<String, List<String>> selectedFilters = new HashMap<>();
	/**
	 * Raw document objects gathered across all loaded pages, in the same order as libraryListMain.
	 */
	public static JSONArray json_arrayDocList = null;
	/**
	 * Offset of the most recently requested page; reset to 0 on a tab change or a filter result,
	 * and raised by one page size in loadMore.
	 */
	int count = 0;
	/**
	 * True while a search request is pending; loadMore sends nothing while it is set, and it is
	 * cleared only when a response for the current tab arrives.
	 */
	boolean flag = false;
	boolean isTablet = false;
	/**
	 * Server-side hit count (totalHits) for the current tab and filters, used to decide whether
	 * more pages exist.
	 */
	int totalListOfElement;
	private int totalItemCount;
	private int lastVisibleItem, firstVisibleItem;
	/**
	 * Set by the scroll listener once the last row is visible and more hits remain; loadMore sets
	 * it back.
	 */
	private boolean isLoading = false;
	private int previousTotal = 0;
	private int visibleThreshold = 2;
	private int next = 0;
	private int totalItem = 0;
	/**
	 * Key of the tab being shown; each request captures it, and a response whose captured tag
	 * differs from it is dropped.
	 */
	public static String SERVICE_TAG = null;
	/**
	 * Filter strings returned by the filter screen, sent with every search while non-empty.
	 */
	private ArrayList<String> filterDataString = null;
	private ImageView back;
	private String year;
	int numberOfItemsOnTablet;
	int numberOfItemsOnMobile;
	/**
	 * Tab keys listed by the server; stays null until the tab response arrives, which also keeps
	 * the filter tap inert.
	 */
	public List tempList;
	TextView resultText;
	/**
	 * Raw "data" array of the tab response, from which tempList is filled.
	 */
	public JSONArray jsonArrayTabData = null;
	private PreferenceManager preference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_library_description);
		// The portrait lock is driven by a boolean resource, so it can differ per device
		// configuration.
		if(getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Initialising Toolbar and setting it as the actionbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Screen size is read in raw pixels; the column width below depends on it.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowmanager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		windowmanager.getDefaultDisplay().getMetrics(displayMetrics);
		int deviceWidth = displayMetrics.widthPixels;
		int deviceHeight = displayMetrics.heightPixels;
		Log.d("TAG", "Width :" + deviceWidth + ",Height :" + deviceHeight);
		// Picks the grid column width: 800 px wide uses the 260 resource, 1080 px uses the 400
		// resource, and 600 px at density 2.0 gives 300 dp, divided by 1.5, so 200.
		if (deviceWidth >= 720 && deviceWidth < 960) {
			mColumnWidth = getResources().getInteger(R.integer.card_view_column_width_260);
		} else if (deviceWidth < 720) {
			float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
			mColumnWidth = (int) (dpWidth / 1.5);
		} else {
			mColumnWidth = getResources().getInteger(R.integer.card_view_column_width_400);
		}
		// Page sizes per request; the tablet value is used when Utils.isTablet reports a tablet,
		// otherwise the mobile value.
		numberOfItemsOnTablet = getResources().getInteger(R.integer.get_number_of_item_tablets);
		numberOfItemsOnMobile = getResources().getInteger(R.integer.get_number_of_item_mobiles);
		json_arrayDocList = new JSONArray();
		preference = new PreferenceManager(getApplicationContext());

		libraryListMain = new ArrayList<>();
		json_arrayDocList = new JSONArray();
		obj = new SplashScreen();
		isTablet = Utils.isTablet(this);

		// initializeActivity must run after mColumnWidth is set, since it builds the grid layout
		// manager from it, and before getDataFromActivity, which writes into the title view it
		// looks up.
		initializeActivity();
		getDataFromActivity();

		// The tab request needs the ids and searchedFrom read just above; without a network only
		// the alert shows, while the click and scroll listeners below are still attached.
		if (obj.haveNetworkConnection(LibraryDescriptionActivity.this)) {
			flag = false;
			getAvailableTABFromService();

		} else {
			obj.setAlertMessage(LibraryDescriptionActivity.this);
		}
		// Each tab button calls its loader, which resets the list, filters and adapter before
		// loading offset 0 of that tab.
		multimediaTabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMultimediaData();
			}
		});

		calalogTabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCatelogData();
			}
		});

		sectionTabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSectionData();
			}
		});

		// Search opens SearchActivity with the same org, device and login ids and marks the search
		// as coming from the search bar.
		searchImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentSearch = new Intent(getApplicationContext(), SearchActivity.class);
				intentSearch.putExtra("orgId", orgId);
				intentSearch.putExtra("deviceId", deviceId);
				intentSearch.putExtra("loginId", loginId);
				intentSearch.putExtra("searchedFrom", "searchBar");
				startActivity(intentSearch);
			}
		});

		// Infinite scroll: with 20 rows loaded, the last visible position 19 and 50 hits, the end
		// is reached and 50 > 20, so isLoading turns true and loadMore asks for the next page.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				Log.d("ALEX", "onScrollStateChanged");
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				totalItemCount = gridLayoutManager.getItemCount();
				lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
				Log.d("ALEX", "onScrolled Last Visible Count :" + lastVisibleItem);
				if (!isLoading) {
					// When the last loaded row is visible but every hit is already loaded,
					// isLoading is set false and no page is requested.
					if (totalItemCount == (lastVisibleItem + 1)) {
						if (totalListOfElement > totalItemCount) {
							isLoading = true;
						}else{
							isLoading = false;
						}
					}
				}

				// Once isLoading is true, every scroll event calls loadMore; loadMore sets it
				// false after it has checked for a page, or keeps it true when all hits are
				// loaded.
				if (isLoading) {
					loadMore(SERVICE_TAG);
				}
			}

		});

	}

	/**
	 * Asks the server which tabs this context offers, shows a layout for each offered tab and
	 * opens exactly one tab.
	 */
	private void getAvailableTABFromService(){
		// Seeding the tag with searchedFrom lets the caller preselect a tab; the response handling
		// below keeps it only if the server offers that tab.
		SERVICE_TAG = searchedFrom;
		KnimbusAsyncLoader task = new KnimbusAsyncLoader(this, new KnimbusAsyncLoader.KnimbusAsyncListener() {
			@Override
			public void onPostExecute(JSONObject JsonResultObject) throws Exception
			{
				// All underlines are hidden first; only the tab that gets opened has its underline
				// shown again.
				subjectUnderlineView.setVisibility(View.GONE);
				sourceUnderlineView.setVisibility(View.GONE);
				sectionUnderlineView.setVisibility(View.GONE);
				json_arrayData = null;
				if (JsonResultObject != null) {
					flag = false;
					tempList = new ArrayList<String>();
					try {
						jsonArrayTabData = (JSONArray) JsonResultObject.get("data");

						for (int i = 0; i < jsonArrayTabData.length(); i++) {
							tempList.add(jsonArrayTabData.getString(i));
						}

						// A preselected tab the server does not list is dropped, so the first
						// offered tab in the order catalogue, multimedia, section is opened
						// instead.
						if(!tempList.contains(SERVICE_TAG)){
							SERVICE_TAG = null;
						}

						// After one tab is opened SERVICE_TAG holds its key, so the checks for the
						// later tabs fail and only one loader runs; the layouts of every listed
						// tab are still made visible.
						if (tempList.contains(AppConstant.KEY_ECATALOG)){
							eCatelogLayout.setVisibility(View.VISIBLE);
							if(SERVICE_TAG == null || AppConstant.KEY_ECATALOG.equals(SERVICE_TAG)){
								SERVICE_TAG = AppConstant.KEY_ECATALOG;
								subjectUnderlineView.setVisibility(View.VISIBLE);
								getCatelogData();
							}
						}

						if (tempList.contains(AppConstant.KEY_NEWS_MULTIMEDIA)){
							multimediaLayout.setVisibility(View.VISIBLE);
							if(SERVICE_TAG == null || AppConstant.KEY_NEWS_MULTIMEDIA.equals(SERVICE_TAG)) {
								SERVICE_TAG = AppConstant.KEY_NEWS_MULTIMEDIA;
								sourceUnderlineView.setVisibility(View.VISIBLE);
								getMultimediaData();
							}
						}

						if (tempList.contains(AppConstant.KEY_SECTION)){
							sectionLayout.setVisibility(View.VISIBLE);
							if(SERVICE_TAG == null || AppConstant.KEY_SECTION.equals(SERVICE_TAG)) {
								SERVICE_TAG = AppConstant.KEY_SECTION;
								sectionUnderlineView.setVisibility(View.VISIBLE);
								getSectionData();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}


				}
			}

			@Override
			public void onErrorExecute(JSONObject returnValue) throws Exception{
				// Error responses go to errorHandler, which only acts on session-related codes.
				errorHandler(returnValue);
			}
			@Override
			public void onOtherWebserviceExecute(Boolean isExecute, JSONObject JsonResultObject) throws Exception
			{

			}
		},true);
		task.execute("/searchAvlTabs",getRequestParamAvailableTAB());
	}

	/**
	 * Sends the user back to Login for response codes 105, 107 and 108, passing the matching
	 * message; any other code is ignored.
	 */
	private void errorHandler(JSONObject obj){
		try {

			int responseCode = 0;
			String responseMsg = null;
			// A null object fails the instanceof test, so responseCode stays 0 and nothing further
			// happens.
			if (obj instanceof JSONObject) {
				if (obj != null) {
					responseCode = obj.getInt("responseCode");
				} else {
					responseCode = 0;
				}
			}
			if (responseCode == AppConstant.KEY_CODE_105) {
				responseMsg = AppConstant.CODE_105_ALREADY_LOGGED_IN;
			} else if (responseCode == AppConstant.KEY_CODE_107) {
				responseMsg = AppConstant.CODE_107_NOT_LOGGED_ON_DEVICE;
			} else if (responseCode == AppConstant.KEY_CODE_108) {
				responseMsg = AppConstant.CODE_108_LOGGED_IN_DIFFERENT_DEVICE;
			}

			if (responseCode == AppConstant.KEY_CODE_105 || responseCode == AppConstant.KEY_CODE_107 || responseCode == AppConstant.KEY_CODE_108) {
				Intent loginData = new Intent(LibraryDescriptionActivity.this, Login.class);
				// CLEAR_TOP and NEW_TASK together with finish() take this screen out of the way so
				// the login screen opens at the front.
				loginData.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				loginData.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				loginData.putExtra("responseMsg", responseMsg);
				finish();
				startActivity(loginData);
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}
	
	/**
	 * Builds the JSON body for the tab request from the intent values.
	 */
	private String getRequestParamAvailableTAB() {

		HashMap<String, Object> postParameters = new HashMap<>();
		postParameters.put("orgId", orgId);
		postParameters.put("deviceId", deviceId);
		postParameters.put("loginId", loginId);
		postParameters.put("searchedFrom", searchedFrom);
		postParameters.put("searchTermFilter", searchTermFilter);
		// With a section open the search term is replaced by an empty string, since put on an
		// existing key overwrites it.
		if (sectionId != null) {
			postParameters.put("searchTermFilter", "");
			postParameters.put("sectionId", sectionId);
		}
		// The tab request always names the catalogue result type, whichever tab is later opened.
		postParameters.put("resultType", AppConstant.KEY_ECATALOG);
		Gson gson = new Gson();
		String jsonFromMap = gson.toJson(postParameters);

		return jsonFromMap;
	}

	/**
	 * Opens the catalogue tab: disabling its own button makes a second tap do nothing while the
	 * other two stay enabled.
	 */
	private void getCatelogData() {

		multimediaTabButton.setEnabled(true);
		sectionTabButton.setEnabled(true);
		calalogTabButton.setEnabled(false);
		subjectUnderlineView.setVisibility(View.VISIBLE);
		sourceUnderlineView.setVisibility(View.GONE);
		sectionUnderlineView.setVisibility(View.GONE);
		count = 0;
		libraryListMain.clear();
		// Filters and facet choices belong to one tab, so they are wiped before switching; only
		// the sort entry is rebuilt, by prepareDefaultSortIfEmpty.
		if (selectedFilters.size() > 0) {
			selectedFilters.clear();
			filterMap.clear();
			if (filterDataString != null) {
				filterDataString.clear();
			}
		}
		// The adapter is told the list is now empty and then dropped, so the next response builds
		// a new adapter carrying the new SERVICE_TAG.
		if (rcAdapter != null)
			rcAdapter.notifyDataSetChanged();
		rcAdapter = null;
		SERVICE_TAG = AppConstant.KEY_ECATALOG;
		if (obj.haveNetworkConnection(LibraryDescriptionActivity.this)) {
			flag = false;
			getDataFromWebService(count, SERVICE_TAG);
		} else {
			obj.setAlertMessage(LibraryDescriptionActivity.this);
		}

	}

	/**
	 * Fills in a tab's default sort only when the user has chosen none: alphabetical for the
	 * catalogue, sequence for a section and the plain details option for multimedia.
	 */
	private void prepareDefaultSortIfEmpty(String SERVICE_TAG) {
		if(selectedFilters.size() == 0) {
			List<String> sortList = new ArrayList<String>();
			if(AppConstant.KEY_ECATALOG.equals(SERVICE_TAG)) {
				sortList.add(AppConstant.KEY_ALPHABETICAL_VALUE);
			} else if(AppConstant.KEY_SECTION.equals(SERVICE_TAG)) {
				sortList.add(AppConstant.KEY_SEQUENCE_VALUE);
			} else if(AppConstant.KEY_NEWS_MULTIMEDIA.equals(SERVICE_TAG)) {
				sortList.add(AppConstant.FILTER_SORT_DETAILS);
			}
			// For any other tag an empty sort list is stored, which getRequestParam turns into an
			// empty sort map.
			selectedFilters.put(AppConstant.FILTER_SORT_KEY, sortList);
		}
	}

	/**
	 * Opens the news and multimedia tab with the same reset steps as the catalogue tab.
	 */
	private void getMultimediaData() {
		calalogTabButton.setEnabled(true);
		sectionTabButton.setEnabled(true);
		multimediaTabButton.setEnabled(false);
		subjectUnderlineView.setVisibility(View.GONE);
		sectionUnderlineView.setVisibility(View.GONE);
		sourceUnderlineView.setVisibility(View.VISIBLE);
		count = 0;
		libraryListMain.clear();
		if (selectedFilters.size() > 0) {
			selectedFilters.clear();
			filterMap.clear();
			if (filterDataString != null) {
				filterDataString.clear();
			}
		}
		if (rcAdapter != null)
			rcAdapter.notifyDataSetChanged();
		rcAdapter = null;
		SERVICE_TAG = AppConstant.KEY_NEWS_MULTIMEDIA;
		if (obj.haveNetworkConnection(LibraryDescriptionActivity.this)) {
			flag = false;
			getDataFromWebService(count, SERVICE_TAG);
		} else {
			obj.setAlertMessage(LibraryDescriptionActivity.this);
		}
	}

	/**
	 * Opens the section tab with the same reset steps; the section id from the intent goes into
	 * each request when it is set.
	 */
	private void getSectionData() {
		multimediaTabButton.setEnabled(true);
		calalogTabButton.setEnabled(true);
		sectionTabButton.setEnabled(false);
		sectionUnderlineView.setVisibility(View.VISIBLE);
		sourceUnderlineView.setVisibility(View.GONE);
		subjectUnderlineView.setVisibility(View.GONE);
		count = 0;
		libraryListMain.clear();
		if (selectedFilters.size() > 0) {
			selectedFilters.clear();
			filterMap.clear();
			if (filterDataString != null) {
				filterDataString.clear();
			}
		}
		if (rcAdapter != null)
			rcAdapter.notifyDataSetChanged();
		rcAdapter = null;
		SERVICE_TAG = AppConstant.KEY_SECTION;
		if (obj.haveNetworkConnection(LibraryDescriptionActivity.this)) {
			flag = false;
			getDataFromWebService(count, SERVICE_TAG);
		} else {
			obj.setAlertMessage(LibraryDescriptionActivity.this);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Filtering needs the tab list and a facet map from at least one search response. Before
		// they arrive, a tap does nothing. A toast shows when the server listed no tabs.
		filterImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (tempList == null) {
					return;
				}
				if (tempList.size() > 0) {
					if (filterJsonObject != null) {
						final Intent intent = new Intent(getApplicationContext(), ItemListActivity.class);
						intent.putExtra("FILTER_JSON_OBJECT", filterJsonObject.toString());
						intent.putExtra("FILTER_TAG", "general");
						intent.putExtra("SECTION_ID", sectionId);
						intent.putExtra("TAB", SERVICE_TAG);
						// The filter screen's result comes back in onActivityResult under
						// FILTER_CODE.
						startActivityForResult(intent, FILTER_CODE);
					}
				} else {
					Toast.makeText(getApplicationContext(), R.string.no_filter_available, Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	/**
	 * Looks up the views, attaches the auto-fit grid and wires the back arrow.
	 */
	private void initializeActivity() {

		searchImageView = (ImageView) findViewById(R.id.searchImageView);
		filterImageView = (ImageView) findViewById(R.id.filterImageView);
		sectionLayout = (LinearLayout) findViewById(R.id.sectionLayout);
		eCatelogLayout = (LinearLayout) findViewById(R.id.ecatalogLayout);
		multimediaLayout = (LinearLayout) findViewById(R.id.newsMultimediaLayout);
		sectionLineView = findViewById(R.id.sectionLineView);
		multimediaLineView = findViewById(R.id.newsMultimediaLineView);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view_library);
		multimediaTabButton = (Button) findViewById(R.id.sourceTabButton);
		sectionTabButton = (Button) findViewById(R.id.sectionTabButton);
		calalogTabButton = (Button) findViewById(R.id.subjectTabButton);
		subjectUnderlineView = findViewById(R.id.underlineViewSubject);
		sourceUnderlineView = findViewById(R.id.underlineViewSource);
		sectionUnderlineView = findViewById(R.id.underlineViewSection);
		noRecordFoundView = (RelativeLayout) findViewById(R.id.noRecordFoundView);
		progressBar = (ProgressBar) findViewById(R.id.countItem);
		textViewTitle = (TextView) findViewById(R.id.title);
		// mColumnWidth must already be computed here; the manager fits as many columns of that
		// width as the screen allows.
		gridLayoutManager = new GridAutofitLayoutManager(LibraryDescriptionActivity.this, mColumnWidth);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(gridLayoutManager);
		back = (ImageView) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		// In the app variant flagged by MyApplication, the tab bar is given a full-width layout
		// with zero margins.
		if (MyApplication.isCredaiApp) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 0);
			findViewById(R.id.tabbar).setLayoutParams(params);
		}
	}

	/**
	 * Reads the caller's extras; orgId, loginId and deviceId go into every request body.
	 */
	private void getDataFromActivity() {

		orgId = getIntent().getStringExtra("orgId");
		loginId = getIntent().getStringExtra("loginId");
		deviceId = getIntent().getStringExtra("deviceId");
		titleText = getIntent().getStringExtra("title");
		searchedFrom = getIntent().getStringExtra("searchedFrom");
		sectionId = getIntent().getStringExtra("sectionId");
		textViewTitle.setText(titleText);
		// With a section open the title is not used as a search term.
		if (sectionId != null) {
			searchTermFilter = "";
		} else {
			searchTermFilter = titleText;
		}

	}

	/**
	 * Sends one page request for the given offset and tab and merges the reply into the shown
	 * list; the tab is captured so a late reply can be recognised.
	 */
	private void getDataFromWebService(final int offSetData, final String callServiceTAG) {
		Log.d("Knimbus", "TAG :" + callServiceTAG);
		// Set before sending so scrolling cannot start an overlapping page request.
		flag = true;
		KnimbusAsyncLoader task = new KnimbusAsyncLoader(this, new KnimbusAsyncLoader.KnimbusAsyncListener() {
			@Override
			public void onPostExecute(JSONObject JsonResultObject) throws Exception
			{
				List<LibraryDescriptionData> subjectsDataArrayList;
				String imageUrl = null;
				String title = null;
				String subjectCategory = null;
				String sub_category_code = null;
				JSONArray array_doc_title, array_authors, array_subject_category, array_publication_year, array_image_url;
				int i;
				StringBuilder authorsName, subjectCategories;
				// A response for a tab left since the request was sent is dropped.
				if (JsonResultObject != null && callServiceTAG.equals(SERVICE_TAG)) {
					flag = false;
					// Expected response shape: data.documentList holds "doclist" (this page) and
					// "totalHits" (all matches).
					JSONObject jsonObject1 = (JSONObject) JsonResultObject.get("data");
					JSONObject jsonDocListObject1 = (JSONObject) jsonObject1.get("documentList");
					JSONArray json_arrayData = (JSONArray) jsonDocListObject1.get("doclist");
					totalListOfElement = jsonDocListObject1.getInt("totalHits");

					// The facet map is stored before updateFacetMapFromService runs, because that
					// method reads the static field.
					filterJsonObject = (JSONObject) jsonObject1.get("facetMap");
					updateFacetMapFromService();
					// The raw documents accumulate in the static list across pages, and start again
					// with the first page, as libraryListMain does, so positions keep matching.
					if (offSetData == 0) {
						json_arrayDocList = new JSONArray();
					}
					for (i = 0; i < json_arrayData.length(); ++i) {
						JSONObject docList = (JSONObject) json_arrayData.get(i);
						json_arrayDocList.put(docList);
					}

					if (json_arrayData != null && json_arrayData instanceof JSONArray) {
						subjectsDataArrayList = new ArrayList<>();
						for (i = 0; i < json_arrayData.length(); ++i) {
							String author = null;
							String youtube_link_url = null;
							title = null;
							subjectCategory = null;
							imageUrl = null;
							sub_category_code = null;
							year = null;
							JSONObject jsonObject = (JSONObject) json_arrayData.get(i);
							// Every docAttrs value is a JSON array, and for single-valued fields
							// only its first element is used.
							JSONObject jsonDocAttrsObject = (JSONObject) jsonObject.get("docAttrs");
							// The title falls back to publication_name; get throws JSONException
							// when neither key exists.
							if(jsonDocAttrsObject.has("doc_title")){
								array_doc_title = (JSONArray) jsonDocAttrsObject.get("doc_title");
								title = array_doc_title.get(0).toString();
							}
							else{
								array_doc_title = (JSONArray) jsonDocAttrsObject.get("publication_name");
								title = array_doc_title.get(0).toString();
							}
							
							if(jsonDocAttrsObject.has("author")){
							array_authors = (JSONArray) jsonDocAttrsObject.get("author");
							authorsName = new StringBuilder();

							// Authors are joined with ", " and no trailing separator: ["A", "B",
							// "C"] gives "A, B, C"; a blank result becomes "", and a missing key
							// leaves author null.
							for (int j = 0; j < array_authors.length(); j++) {
								if (j == array_authors.length() - 1) {
									authorsName.append(array_authors.get(j));
								} else {
									authorsName.append(array_authors.get(j) + ", ");
								}
							}
							if(Utils.isStringInvalid(authorsName.toString())){
								author = "";
							}else{
								author = authorsName.toString();
							}
						    }
							// Category names are joined the same way, so ["Law", "Tax"] gives
							// "Law, Tax".
							if(jsonDocAttrsObject.has("sub_category_name")){
							array_subject_category = (JSONArray) jsonDocAttrsObject.get("sub_category_name");
							subjectCategories = new StringBuilder();
							for (int j = 0; j < array_subject_category.length(); j++) {

								if (j == array_subject_category.length() - 1) {
									subjectCategories.append(array_subject_category.get(j));
								} else {
									subjectCategories.append(array_subject_category.get(j) + ", ");
								}


							}
							if(Utils.isStringInvalid(subjectCategories.toString())){
								subjectCategory = "";
							}else{
								subjectCategory = subjectCategories.toString();
							}
						   }
						 	if (jsonDocAttrsObject.has("thumbnail_url")) {
								array_image_url = (JSONArray) jsonDocAttrsObject.get("thumbnail_url");
								imageUrl = array_image_url.get(0).toString();
							}
							if(jsonDocAttrsObject.has("publication_year")) {
								array_publication_year = (JSONArray) jsonDocAttrsObject.get("publication_year");
								year = array_publication_year.get(0).toString();
							}
							// Subscribed is decided per document from the org_id and consortia_id
							// arrays below and starts false.
							boolean actualSubscription = false;

							// An element equal to the org id or to any consortium id marks the
							// item as subscribed.
							if (jsonDocAttrsObject.has("org_id")) {
								array_image_url = (JSONArray) jsonDocAttrsObject.get("org_id");
								if(array_image_url != null){
									for(int j = 0; j < array_image_url.length(); j++){
										if(array_image_url.get(j).toString().equals(BlankActivity.ORG_ID)){
											actualSubscription = true;
										}
									}
								}
							}

							if (jsonDocAttrsObject.has("consortia_id")) {
								array_image_url = (JSONArray) jsonDocAttrsObject.get("consortia_id");
								if(array_image_url != null){
									for(int j = 0; j < array_image_url.length(); j++){
										if(BlankActivity.CONSORTIUM_IDS.contains(array_image_url.get(j).toString())){
											actualSubscription = true;
											break;
										}
									}

								}
							}

							// Access type "1" shows the Premium string and "2" the Open string;
							// any other value leaves it null.
							String access_type = null;
							if (jsonDocAttrsObject.has("access_type")) {
								array_image_url = (JSONArray) jsonDocAttrsObject.get("access_type");
								if(array_image_url != null){
									if(array_image_url.get(0).equals("1")){
										access_type = getResources().getString(R.string.Premium);
									}
									else if(array_image_url.get(0).equals("2")){
										access_type = getResources().getString(R.string.Open);
									}
								}
							}

							String publication_name = null;
							if(jsonDocAttrsObject.has("publication_name")){
								array_publication_year = (JSONArray) jsonDocAttrsObject.get("publication_name");
								publication_name = array_publication_year.get(0).toString();
							}

							String source_type_code = null;
							if(jsonDocAttrsObject.has("source_type_code")){
								array_publication_year = (JSONArray) jsonDocAttrsObject.get("source_type_code");
								source_type_code = array_publication_year.get(0).toString();
							}

							// This field is read as a plain string rather than as the first array
							// element.
							if(jsonDocAttrsObject.has("sub_category_code")){
								sub_category_code = jsonDocAttrsObject.getString("sub_category_code");
							}

							String source_type_name = null;
							if(jsonDocAttrsObject.has("source_type_name")){
								array_publication_year = (JSONArray) jsonDocAttrsObject.get("source_type_name");
								source_type_name = array_publication_year.get(0).toString();
							}else{

								// Without a name in the document, the code is looked up among the
								// stored content types, a name-to-code object: with {"Journal":
								// "J"} and code "J" the name becomes "Journal".
								if(source_type_code != null) {
									// Look up the content type name whose stored code matches
									JSONObject object = getContentTypeValueFromPreferences();
									Iterator<String> keysIterator = object.keys();
									try {
										while (keysIterator.hasNext()) {
											String keyStr = keysIterator.next();
											String valueStr = object.getString(keyStr);
											if (source_type_code.equals(valueStr)) {
												source_type_name = keyStr;
												break;
											}
										}
									}catch (Exception e){
										e.printStackTrace();
									}
								}
							}

							String isbn = null;

							// The link used for playback or opening prefers fulltext_url, then
							// publication_url, then abstract_url.
							if(jsonDocAttrsObject.has("fulltext_url")){
								array_publication_year = (JSONArray) jsonDocAttrsObject.get("fulltext_url");
								youtube_link_url = array_publication_year.get(0).toString();
							}
							else if(jsonDocAttrsObject.has("publication_url")){
								array_publication_year = (JSONArray) jsonDocAttrsObject.get("publication_url");
								youtube_link_url = array_publication_year.get(0).toString();
							}
							else if(jsonDocAttrsObject.has("abstract_url")){
							    array_publication_year = (JSONArray) jsonDocAttrsObject.get("abstract_url");
							    youtube_link_url = array_publication_year.get(0).toString();
							}
							String publisher_source = null;

							if(jsonDocAttrsObject.has("publisher_source")){
								array_publication_year = (JSONArray) jsonDocAttrsObject.get("publisher_source");
								publisher_source = array_publication_year.get(0).toString();
							}

							if(jsonDocAttrsObject.has("isbn")){
								array_publication_year = (JSONArray) jsonDocAttrsObject.get("isbn");
								isbn = array_publication_year.get(0).toString();
							}

							String language = null;

							if(jsonDocAttrsObject.has("language")){
								array_publication_year = (JSONArray) jsonDocAttrsObject.get("language");
								language = array_publication_year.get(0).toString();
							}

							String sjrrank = null;

							if(jsonDocAttrsObject.has("sjrrank")){
								array_publication_year = (JSONArray) jsonDocAttrsObject.get("sjrrank");
								sjrrank = array_publication_year.get(0).toString();
							}

							String publication_url = null;

							// publication_url prefers its own key and falls back to abstract_url,
							// but not to fulltext_url.
							if(jsonDocAttrsObject.has("publication_url")){
								array_publication_year = (JSONArray) jsonDocAttrsObject.get("publication_url");
								publication_url = array_publication_year.get(0).toString();
							}
							else if(jsonDocAttrsObject.has("abstract_url")){
								array_publication_year = (JSONArray) jsonDocAttrsObject.get("abstract_url");
								publication_url = array_publication_year.get(0).toString();
							}

							String printIssn = null;

							if(jsonDocAttrsObject.has("issn_print")){
								array_publication_year = (JSONArray) jsonDocAttrsObject.get("issn_print");
								printIssn = array_publication_year.get(0).toString();
							}

							String onlineIssn = null;

							if(jsonDocAttrsObject.has("eissn")){
								array_publication_year = (JSONArray) jsonDocAttrsObject.get("eissn");
								onlineIssn = array_publication_year.get(0).toString();
							}

							String eignFactor = null;

							if(jsonDocAttrsObject.has("eigen_factor")){
								array_publication_year = (JSONArray) jsonDocAttrsObject.get("eigen_factor");
								eignFactor = array_publication_year.get(0).toString();
							}

							String impactFactor = null;

							if(jsonDocAttrsObject.has("impact_factor")){
								array_publication_year = (JSONArray) jsonDocAttrsObject.get("impact_factor");
								impactFactor = array_publication_year.get(0).toString();
							}

							String peerReview = null;

							if(jsonDocAttrsObject.has("peer_reviewed")){
								array_publication_year = (JSONArray) jsonDocAttrsObject.get("peer_reviewed");
								peerReview = array_publication_year.get(0).toString();
							}
                            
							// The constructor takes its fields by position, so this order must
							// match LibraryDescriptionData.
							subjectsDataArrayList.add(new LibraryDescriptionData(year, author, title, subjectCategory, imageUrl, actualSubscription, access_type, publication_name, source_type_code, publisher_source, isbn, language, sjrrank, publication_url, printIssn, onlineIssn, eignFactor, impactFactor, peerReview, source_type_name, youtube_link_url, sub_category_code));

						}
						// An empty page shows the no-record view; otherwise the page is appended
						// after earlier pages.
						if (subjectsDataArrayList.size() > 0) {
							recyclerView.setVisibility(View.VISIBLE);
							noRecordFoundView.setVisibility(View.GONE);
							libraryListMain.addAll(subjectsDataArrayList);
						} else {
							recyclerView.setVisibility(View.GONE);
							noRecordFoundView.setVisibility(View.VISIBLE);
						}
					}
				}

				// This runs for stale and null responses too; the first reply after a tab change
				// creates the adapter with the current SERVICE_TAG, and later pages only notify
				// it.
				if (libraryListMain != null) {
					if (rcAdapter == null) {
						rcAdapter = new LibraryDescriptionRecyclerViewAdapter(LibraryDescriptionActivity.this, libraryListMain, SERVICE_TAG, searchedFrom);
						recyclerView.setAdapter(rcAdapter);
					} else {
						rcAdapter.notifyDataSetChanged();
					}
				} else {
					recyclerView.setVisibility(View.GONE);
					noRecordFoundView.setVisibility(View.VISIBLE);

				}
			}

			@Override
			public void onErrorExecute(JSONObject returnValue) throws Exception{
				errorHandler(returnValue);
			}
			@Override
			public void onOtherWebserviceExecute(Boolean isExecute, JSONObject JsonResultObject) throws Exception
			{

			}
		},true);
		// The body is built when the request is sent, so it holds the filters and sort in force at
		// that moment.
		task.execute("/performSearch",getRequestParam(offSetData, callServiceTAG));
	}

	/**
	 * Builds the search body: ids, search term or section, result type, paging, sort and filters.
	 */
	private String getRequestParam(int offSetData, String callServiceTAG) {

		HashMap<String, Object> postParameters = new HashMap<>();
		postParameters.put("orgId", orgId);
		postParameters.put("deviceId", deviceId);
		postParameters.put("loginId", loginId);
		postParameters.put("searchedFrom", searchedFrom);
		postParameters.put("searchTermFilter", titleText);
		if (sectionId != null) {
			postParameters.put("sectionId", sectionId);
			postParameters.put("searchTermFilter", "");
		}
		postParameters.put("resultType", callServiceTAG);
		// offset is the count of items to skip; with a mobile page size of 10 and count 20, the
		// server returns items 20 to 29.
		postParameters.put("offset", offSetData);
		if (isTablet) {
			postParameters.put("limit", numberOfItemsOnTablet);
		} else {
			postParameters.put("limit", numberOfItemsOnMobile);
		}

		List<Map<String, String>> sortByList = new ArrayList<Map<String, String>>();
		Map<String, String> sortByMap = new HashMap<String, String>();
		// The default sort is filled in for the tab in SERVICE_TAG, which the callers set to the
		// requested tab before calling.
		prepareDefaultSortIfEmpty(SERVICE_TAG);
		if (selectedFilters.containsKey(AppConstant.FILTER_SORT_KEY)) {
			List<String> sortBy = selectedFilters.get(AppConstant.FILTER_SORT_KEY);
			// Choosing the details option sends no sort key, but an empty map is still added under
			// the sort-by list.
			if (!sortBy.contains(AppConstant.FILTER_SORT_DETAILS)) {
				if (sortBy.contains(AppConstant.KEY_NEWEST_FIRST_VALUE)) {
					sortByMap.put(AppConstant.KEY_PUBLICATION_YEAR, AppConstant.KEY_SORT_DESC);
				} else if (sortBy.contains(AppConstant.KEY_ALPHABETICAL_VALUE)) {
					sortByMap.put(AppConstant.KEY_ALPHABETICALLY, AppConstant.KEY_SORT_ASC);
				} else if (sortBy.contains(AppConstant.KEY_SEQUENCE_VALUE)) {
					sortByMap.put(AppConstant.KEY_SEQUENCE, AppConstant.KEY_SORT_ASC);
				}
			}
			sortByList.add(sortByMap);
			postParameters.put(AppConstant.KEY_SORT_BY, sortByList);
		}

		// Filters are only sent when the filter screen returned at least one entry.
		if ((filterDataString != null) && (filterDataString.size() > 0)) {
			postParameters.put(AppConstant.KEY_FILTER, filterDataString);
		}
		postParameters.put("isNewRemoteAccess", "true");
		Gson gson = new Gson();
		String jsonFromMap = gson.toJson(postParameters);

		return jsonFromMap;
	}

	/**
	 * Returns an empty object when the stored content types are missing or not valid JSON.
	 */
	private JSONObject getContentTypeValueFromPreferences(){
		// The stored content types are read again on each call, so later preference changes are
		// picked up.
		preference = new PreferenceManager(getApplicationContext());
		String contentType = preference.getContentTypeDetails();
		JSONObject object = new JSONObject();
		try {
			object = new JSONObject(contentType);

		}catch (Exception e){
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Requests the next page when more hits exist: with a mobile page size of 10, 10 items loaded
	 * and 35 hits, count goes from 0 to 10 and offset 10 is requested.
	 */
	public void loadMore(String callServiceTAG) {
		if (libraryListMain.size() < totalListOfElement) {
			// While a request is pending nothing is sent and count is not advanced, so a page is
			// not skipped; isLoading is reset so the next scroll checks again.
			if (!flag) {
				if (isTablet) {
					count += numberOfItemsOnTablet;
				} else {
					count += numberOfItemsOnMobile;
				}
				getDataFromWebService(count, callServiceTAG);

			}
			isLoading = false;
	    }else {
			isLoading = true;
		}

	}


	/**
	 * Rebuilds filterMap from the stored facet map for the filter screen: entry "0" lists the sort
	 * choices, then each non-empty facet lists its values as "value (count)".
	 */
	private void updateFacetMapFromService() {

		filterMap = new HashMap<>();
		int j = 0;
		// The map was just replaced, so this block always runs and the sort row takes key "0".
		if (filterMap.size() == 0) {
			List<String> filterDetailListSort = new ArrayList<String>();
			filterDetailListSort.add(AppConstant.FILTER_SORT_DETAILS);
			filterDetailListSort.add(AppConstant.KEY_NEWEST_FIRST_VALUE);
			// Newest-first is offered on every tab; alphabetical only on the catalogue tab and
			// sequence only on the section tab.
			if(SERVICE_TAG.equals(AppConstant.KEY_ECATALOG)) {
				filterDetailListSort.add(AppConstant.KEY_ALPHABETICAL_VALUE);
			} else if(SERVICE_TAG.equals(AppConstant.KEY_SECTION)) {
				filterDetailListSort.add(AppConstant.KEY_SEQUENCE_VALUE);
			}
			filterMap.put(String.valueOf(j++),filterDetailListSort);
		}

		Iterator<String> keysIterator = filterJsonObject.keys();
		while (keysIterator.hasNext()) {
			Map<String, String> tempSectionMap = new HashMap<String, String>();
			List<String> filterDetailList = new ArrayList<>();
			List<String> filterDetailListWithoutCount = new ArrayList<String>();
			String keyStr = keysIterator.next();
			// In the section tab, added-type facets are skipped, and list-name facets too when a section is open
			if (SERVICE_TAG.equals(AppConstant.KEY_SECTION) && (keyStr.equals(AppConstant.KEY_LIST_NAME) || keyStr.equals(AppConstant.KEY_ADDED_TYPE)) &&
					(!keyStr.equals(AppConstant.KEY_LIST_NAME) || sectionId != null)) {
				continue;
			}
			try {
				JSONArray jsonArray = filterJsonObject.getJSONArray(keyStr);
				// In the section tab, list-name values are ids translated to names through the
				// section map stored in preferences; an id missing from that map becomes null.
				if (SERVICE_TAG.equals(AppConstant.KEY_SECTION) && keyStr.equals(AppConstant.KEY_LIST_NAME)) {
					JSONObject jObject;
					String sectionData = preference.getSectionMap();
					if (sectionData != null && !sectionData.isEmpty()) {
						try {
							jObject = new JSONObject(sectionData);
							Iterator<?> keys = jObject.keys();
							while (keys.hasNext()) {
								String key = (String) keys.next();
								String values = jObject.getString(key);
								tempSectionMap.put(key, values);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				// Facets with no values get no entry, so the keys stay consecutive; a facet with
				// values {"English", "12"} becomes "English (12)".
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						String count = obj.getString("count");
						String value = obj.getString("value");
						if (SERVICE_TAG.equals(AppConstant.KEY_SECTION)) {
							if (keyStr.equals(AppConstant.KEY_LIST_NAME)) {
								value = tempSectionMap.get(value);
							}

							if (keyStr.equals(AppConstant.KEY_ADDED_TYPE) && value.equals(AppConstant.KEY_LP)) {
								value = AppConstant.KEY_LP_VALUE;
							}
						}

						if (!SERVICE_TAG.equals(AppConstant.KEY_SECTION) || !keyStr.equals(AppConstant.KEY_ADDED_TYPE)) {
							filterDetailList.add(value + " (" + count + ")");
							filterDetailListWithoutCount.add(value);
						}
					}

					filterMap.put(String.valueOf(j++),filterDetailList);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }

	/**
	 * Applies the filter screen's result by reloading from offset 0 when a network is available; a
	 * result without data changes nothing but count.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FILTER_CODE) {
			// The reload starts again at the first page, so the paging offset is reset first.
			count = 0;
			if (data != null) {
				filterDataString = data.getStringArrayListExtra("FilterRequest");
				data.getStringExtra("clearFilter");
				// Returned filters are applied while the chosen sort in selectedFilters is kept.
				if (filterDataString != null) {
					SplashScreen obj = new SplashScreen();
					if (obj.haveNetworkConnection(LibraryDescriptionActivity.this)) {
						// The list is emptied before the request so the first page replaces the
						// old results instead of being appended.
						libraryListMain.clear();
						if (rcAdapter != null)
							rcAdapter.notifyDataSetChanged();
						getDataFromWebService(count, SERVICE_TAG);

					}
				} else {
					SplashScreen obj = new SplashScreen();
					if (obj.haveNetworkConnection(LibraryDescriptionActivity.this)) {
						libraryListMain.clear();
						if (rcAdapter != null)
							rcAdapter.notifyDataSetChanged();
						// No filter list returned means clear: the sort choice is dropped too, so
						// the tab's default sort is rebuilt for this request.
						selectedFilters.clear();
						getDataFromWebService(count, SERVICE_TAG);

					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		Log.d("Knimbus", "LibraryDescription - onDestroy");
		// These maps are static and outlive the activity, so they are cleared here to keep the
		// next instance from starting with this sort and facet state.
		if (selectedFilters != null && !selectedFilters.isEmpty()) {
			selectedFilters.clear();
		}
		if (filterMap != null && !filterMap.isEmpty()) {
			filterMap.clear();
		}
		super.onDestroy();
	}
}
