/*
 * Runs a search screen: it lists recent searches saved in preferences, takes a query (typed with
 * at least three non-space characters, or picked from that list), and moves the query to the end
 * of the history, which is capped at 20 entries. It then asks /searchAvlTabs which result tabs
 * exist for the query, opens the first tab that is available, and requests pages from
 * /performSearch, adding each new page to the grid as it scrolls to its end. The paging state is
 * shared across these calls: count holds the offset, flag marks a request in flight, SERVICE_TAG
 * holds the current tab, and catalogListMain and json_arrayDocList hold the loaded rows. The
 * filter screen is started for a result, and its answer resets the offset and reloads the first
 * page.
 */
package com.app.knimbusnewapp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {
	/**
	 * The title shows the query once a search runs, and the no-record text replaces the grid or
	 * list when nothing comes back.
	 */
	private TextView textViewTitle,recentTextViewHeader,textViewNoRecord;
	private TextView cancelTextView;
	private EditText searchEditText;
	/**
	 * Text of the last typed search, set by performSearch before the query is sent.
	 */
	private String searchInputData = null;
	/**
	 * Static tab key of the results being shown. It holds searchFrom while tabs are requested and
	 * a tab key after a tab is chosen. Page responses are compared with it, and any response whose
	 * tag differs is ignored.
	 */
	public static String SERVICE_TAG = null;
	private ListView simpleList;
	private LinearLayout tabLayout;
	LibraryDescriptionRecyclerViewAdapter rcAdapter;
	private ImageView backButton,filterButton;//close button
	private Set searrchHashSet;
	private ArrayList<String> recentSearchList;
	private PreferenceManager preference;
	/**
	 * Offset of the next page, sent as "offset". It is reset to 0 on every tab switch or filter
	 * result, and loadMore advances it by one page size.
	 */
	int count;
	/**
	 * True from the moment getDataFromWebService sends a page request until a matching response is
	 * handled. loadMore sends nothing while it is true, so two pages are not requested at once.
	 */
	boolean flag = false;
	private ProgressBar progressBar;
	private RecyclerView recyclerView;
	private GridAutofitLayoutManager gridLayoutManager;
	/**
	 * Rebuilt from each page's facet map. Keys are running indexes as strings, and "0" holds the
	 * sort options.
	 */
	public static HashMap<String, List<String>> filterMap = new HashMap<>();
	/**
	 * Facet map of the last page response, passed to the filter screen as a JSON string.
	 */
	public static JSONObject filterJsonObject;
	/**
	 * Static sort and filter choices. Under FILTER_SORT_KEY it holds the sort option, with a
	 * default added by prepareDefaultSortIfEmpty when the map is empty.
	 */
	public static HashMap<String, List<String>> selectedFilters = new  HashMap<String, List<String>>();
	public FragmentPagerAdapter adapterViewPager;
	private Button multimediaTabButton,sectionTabButton,calalogTabButton;
	private View multimediaLineView,sectionLineView,subjectUnderlineView,sourceUnderlineView,sectionUnderlineView;
	private LinearLayout multimediaLayout,sectionLayout,eCatelogLayout;
	/**
	 * Column width for the grid. onCreate must set it before initialize, because initialize builds
	 * the layout manager with it.
	 */
	private int mColumnWidth;
	private ImageView searchButton;
	/**
	 * Written on every scroll event and used to detect that the last item is on screen.
	 */
	private int totalItemCount, lastVisibleItem;
	int totalPublishers;
	/**
	 * Tab names from the availability response, sorted ignoring case. It stays null until the
	 * first response arrives, which the filter button checks.
	 */
	List<String> tabListData;
	public JSONArray jsonArrayTabData = null;
	public  JSONArray json_arrayData = null;
	public boolean isTablet = false;
	/**
	 * The totalHits value of the last page response. Paging stops once catalogListMain holds this
	 * many rows.
	 */
	int totalListOfElement = 0;
	/**
	 * Set by the scroll listener when the last row is visible and more hits exist on the server.
	 * While it is set, each scroll event calls loadMore.
	 */
	private boolean isLoading = false;
	/**
	 * This holds the documents of the current list, appended page by page.
	 */
	public static JSONArray json_arrayDocList = null;
	/**
	 * Rows shown by the adapter. Every reload clears it, and its emptiness tells the next response
	 * to restart json_arrayDocList as well.
	 */
	private List<LibraryDescriptionData> catalogListMain;
	/**
	 * Filter strings returned by the filter screen, sent as KEY_FILTER when the list is not empty.
	 */
	private ArrayList<String> filterDataString = new ArrayList<>();
	/**
	 * Used here only for the network check and the offline alert.
	 */
	public SplashScreen obj;
	/**
	 * Request code for the filter screen. onActivityResult also compares the result code against
	 * it, so the filter screen must answer with this value for filters to apply.
	 */
	public static int FILTER_CODE = 2;
	public static String orgId;
	public static String deviceId;
	public static String loginId;
	public static String searchFrom;
	public static String searchFilter;
	/**
	 * Page sizes from resources; isTablet decides which one becomes "limit" and the step of count.
	 */
	int numberOfItemsOnTablet;
	int numberOfItemsOnMobile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		Log.d("SearchScreen","onCreate");
		setSupportActionBar(toolbar);
		recentSearchList = new ArrayList<String>();
		catalogListMain = new ArrayList<>();
		// The static document array may still hold a previous screen's documents, so it starts
		// empty here.
		json_arrayDocList = new JSONArray();
		searrchHashSet = new HashSet<String>();
		obj = new SplashScreen();
		// A null adapter makes the first page response create a fresh one.
		rcAdapter = null;
		preference = new PreferenceManager(getApplicationContext());
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowmanager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		windowmanager.getDefaultDisplay().getMetrics(displayMetrics);
		int deviceWidth = displayMetrics.widthPixels;
		int deviceHeight = displayMetrics.heightPixels;
		Log.d("TAG","Width :"+ deviceWidth+",Height :"+deviceHeight);
		// Only a display exactly 720 pixels wide gets the 260 column-width resource; every other
		// width uses the 400 one.
		if(deviceWidth == 720) {
			mColumnWidth = getResources().getInteger(R.integer.card_view_column_width_260);
		} else {
			mColumnWidth = getResources().getInteger(R.integer.card_view_column_width_400);
		}
		numberOfItemsOnTablet = getResources().getInteger(R.integer.get_number_of_item_tablets);
		numberOfItemsOnMobile = getResources().getInteger(R.integer.get_number_of_item_mobiles);
		// Runs after mColumnWidth is set, since the grid layout manager is built inside it.
		initialize();
		Utils.hideSoftKeyboard(this);
		// The ids and searchedFrom from the intent are stored in static fields that both request
		// builders read, so this must run before any search.
		getDataFromActivity();
		final ArrayList<String> tempList = getRecentHistoryElement();
		if (tempList != null) {
			// The history is saved oldest first, so reversing it shows the most recent query at
			// the top.
			Collections.reverse(tempList);
			String[] searchList = new String[tempList.size()];
			String[] searchList1 = tempList.toArray(searchList);
			simpleList.setVisibility(View.VISIBLE);
			tabLayout.setVisibility(View.GONE);
			recentTextViewHeader.setVisibility(View.VISIBLE);
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.search_listview, R.id.textView, searchList1);
			simpleList.setAdapter(arrayAdapter);
			simpleList.setNestedScrollingEnabled(true);
			simpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// The query is read from the row's text view, so the reversed order does not
					// matter here.
					String selected = ((TextView) view.findViewById(R.id.textView)).getText().toString();
					// The same view switch as performSearch: the search box hides, and the title,
					// filter and new-search icons appear.
					searchEditText.setVisibility(View.GONE);
					textViewTitle.setVisibility(View.VISIBLE);
					cancelTextView.setVisibility(View.INVISIBLE);
					filterButton.setVisibility(View.VISIBLE);
					searchButton.setVisibility(View.VISIBLE);
					callToSearchService(selected);
				}
			});
		} else {
			recentTextViewHeader.setVisibility(View.GONE);
		}
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				boolean handled = false;
				if (actionId
						== EditorInfo.IME_ACTION_SEARCH) {
					// Spaces are removed before the length check. For example, "a b" becomes "ab"
					// with length 2 and is ignored, while "a b c" becomes "abc" with length 3 and
					// runs. The search action counts as handled even when the text is too short.
					if (v.getText().toString().replace(" ", "").length() > 2) {
						performSearch(v);
					}
					handled = true;
				}
				return handled;
			}
		});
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
		// Fixed size lets the RecyclerView skip re-measuring itself when the adapter reports
		// changes.
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(gridLayoutManager);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}
			@Override
			public void onScrolled(final RecyclerView recyclerView,final int dx, final int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Paging trigger. For example, with 20 rows loaded, a last visible position of 19
				// and totalHits of 45, 20 equals 19 + 1 and 45 > 20, so isLoading becomes true and
				// loadMore runs.
				totalItemCount = gridLayoutManager.getItemCount();
				lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
				if (!isLoading) {
					if (totalItemCount == lastVisibleItem + 1) {
                        if (totalListOfElement > totalItemCount) {
                            isLoading = true;
                        } else {
                        	isLoading = false;
                        }
					}
				}
				// loadMore runs for every scroll event while isLoading stays true. loadMore itself
				// clears isLoading after requesting a page.
				if (isLoading) {
					progressBar.setVisibility(View.VISIBLE);
					loadMore(SERVICE_TAG);
				}
			}
		});
		filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// tabListData is only filled by the tab-availability response, and the filter
				// screen needs at least one tab and the facet map of a page. Before they arrive,
				// a tap does nothing.
				if (tabListData == null || filterJsonObject == null) {
					return;
				}
				// The tab list can arrive empty only in principle, because an empty response shows
				// the no-record text and never fills tabs. A toast covers that case.
				if (tabListData.size() > 0) {
					Intent intent = new Intent(getApplicationContext(), ItemListActivity.class);
					if (filterJsonObject != null) {
						// Both the tab and the facet map travel to the filter screen. The answer
						// comes back through onActivityResult with FILTER_CODE.
						intent.putExtra("FILTER_JSON_OBJECT", filterJsonObject.toString());
					}
					intent.putExtra("FILTER_TAG", AppConstant.KEY_FILTER_SEARCH_TAG);
					intent.putExtra("SECTION_ID", "");
					intent.putExtra("TAB", SERVICE_TAG);
					startActivityForResult(intent, FILTER_CODE);
				} else {
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_filter_available), Toast.LENGTH_LONG).show();
				}
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts a fresh search screen with the same ids and "searchBar" as its origin.
				// This screen finishes first, so only the new one stays on the back stack.
				Intent intentSearch = new Intent(getApplicationContext(), SearchActivity.class);
				intentSearch.putExtra("orgId",orgId);
				intentSearch.putExtra("deviceId", deviceId);
				intentSearch.putExtra("loginId", loginId);
				intentSearch.putExtra("searchedFrom", "searchBar");
				finish();
				startActivity(intentSearch);
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cancelTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	//This is OnResume method which hide the Keyboard
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("SearchScreen","onResume");
		Utils.hideSoftKeyboard(this);
	}
	/**
	 * Copies the launch extras into the static fields used by getRequestParamAvailableTAB and
	 * getRequestParam.
	 */
	private void getDataFromActivity() {
		Intent intent = getIntent();
		orgId = intent.getStringExtra("orgId");
		deviceId = intent.getStringExtra("deviceId");
		loginId = intent.getStringExtra("loginId");
		searchFrom = intent.getStringExtra("searchedFrom");
	}
	//Hides the search box and runs the search for the entered text
	private void performSearch(TextView v) {
		 searchInputData = v.getText().toString();
		searchEditText.setVisibility(View.GONE);
		textViewTitle.setVisibility(View.VISIBLE);
		cancelTextView.setVisibility(View.INVISIBLE);
		filterButton.setVisibility(View.VISIBLE);
		searchButton.setVisibility(View.VISIBLE);
		callToSearchService(searchInputData);
	}
	private void callToSearchService(String searchInputData) {
		// searchFilter is sent as "searchTermFilter" by both request builders and shown in the
		// title.
		searchFilter = searchInputData;
		ArrayList<String> recentSearchListTemp = getRecentHistoryElement();
		if (recentSearchListTemp == null) {
			recentSearchListTemp = new ArrayList<String>();
		}
		// A repeated query is removed and appended again, which moves it to the newest end instead
		// of storing it twice.
		if(recentSearchListTemp.contains(searchInputData)) {
			recentSearchListTemp.remove(searchInputData);
		}
		recentSearchListTemp.add(searchInputData);
		// Keeps at most 20 entries. Adding a 21st query makes the list 21 long, and removing index
		// 0 drops the oldest, leaving 20.
		if (recentSearchListTemp.size() > 20) {
			recentSearchListTemp.remove(0);
		}
		preference.saveRecentHistoryDataOnPreferences(recentSearchListTemp);
		// The history is saved even when offline. Only the tab request waits for a connection.
		if (obj.haveNetworkConnection(this)) {
			flag = false;
			getAvailableTABFromService();
		} else {
			obj.setAlertMessage(this);
		}
	}
	//This is user defined method used to get recent search history on Search Screen.
	private ArrayList<String> getRecentHistoryElement() {
		ArrayList<String> tempList = new ArrayList<String>();
		String data = preference.getRecentSearchHistory();
		if (data != null) {
			Gson gson = new Gson();
			String[] text = gson.fromJson(data, String[].class);
			Collections.addAll(tempList, text);
		} else {
			tempList = null;
		}
		return tempList;
	}
	//Here we initialize all variables on the screen.
	private void initialize() {
		searchEditText = (EditText) findViewById(R.id.search_edit_text);
		cancelTextView = (TextView) findViewById(R.id.cancel);
		backButton = (ImageView) findViewById(R.id.back);
		simpleList = (ListView) findViewById(R.id.simpleListView);
		tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
		recentTextViewHeader = (TextView) findViewById(R.id.recentSearchText);
		textViewNoRecord = (TextView) findViewById(R.id.textViewNoRecord);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		filterButton = (ImageView) findViewById(R.id.filterImageView);
		searchButton = (ImageView)findViewById(R.id.searchImageView);
		progressBar = (ProgressBar) findViewById(R.id.countItem);
		// Decides the page size sent as "limit" and the step used by loadMore.
		isTablet = Utils.isTablet(this);
		gridLayoutManager = new GridAutofitLayoutManager(this, mColumnWidth);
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
		sectionUnderlineView  = findViewById(R.id.underlineViewSection);
		// The underlines and the header buttons stay hidden until a search runs and a tab is
		// chosen.
		subjectUnderlineView.setVisibility(View.GONE);
		sourceUnderlineView.setVisibility(View.GONE);
		sectionUnderlineView.setVisibility(View.GONE);
		searchEditText.setVisibility(View.VISIBLE);
		cancelTextView.setVisibility(View.VISIBLE);
		textViewTitle.setVisibility(View.GONE);
		filterButton.setVisibility(View.GONE);
		searchButton.setVisibility(View.GONE);
	}
//This method is used to get Available TAB from Server.
	private void getAvailableTABFromService() {
		// Setting the tag to searchFrom makes any page response still in flight for a tab fail the
		// tag check and be ignored.
		SERVICE_TAG = searchFrom;
		KnimbusAsyncLoader loader = new KnimbusAsyncLoader(this, new KnimbusAsyncLoader.KnimbusAsyncListener() {
			@Override
			public void onPostExecute(JSONObject results) throws Exception {
				json_arrayData = null;
				// A null response changes nothing on screen; errors arrive through onErrorExecute
				// instead.
				if (results != null) {
					textViewNoRecord.setVisibility(View.GONE);
					recentTextViewHeader.setVisibility(View.VISIBLE);
					simpleList.setVisibility(View.VISIBLE);
					flag = false;
					tabListData = new ArrayList<>();
					// The "data" field is expected to be an array of tab key strings.
					jsonArrayTabData = (JSONArray) results.get("data");
					if (jsonArrayTabData.length() > 0) {
						for (int i = 0; i < jsonArrayTabData.length(); i++) {
							tabListData.add(jsonArrayTabData.getString(i));
						}
						Collections.sort(tabListData, new SortIgnoreCase());
						recentTextViewHeader.setVisibility(View.GONE);
						simpleList.setVisibility(View.GONE);
						tabLayout.setVisibility(View.VISIBLE);
						// Each available tab's layout is shown. The underline ends in the state
						// set by the last matching check, so the section tab wins when present.
						if (!MyApplication.isCredaiApp) {
							if (tabListData.contains(AppConstant.KEY_ECATALOG)) {
								eCatelogLayout.setVisibility(View.VISIBLE);
								subjectUnderlineView.setVisibility(View.VISIBLE);
								sourceUnderlineView.setVisibility(View.GONE);
							}
							if (tabListData.contains(AppConstant.KEY_NEWS_MULTIMEDIA)) {
								multimediaLayout.setVisibility(View.VISIBLE);
								subjectUnderlineView.setVisibility(View.VISIBLE);
								sourceUnderlineView.setVisibility(View.GONE);
							}
							if (tabListData.contains(AppConstant.KEY_SECTION)) {
								sectionLayout.setVisibility(View.VISIBLE);
								subjectUnderlineView.setVisibility(View.GONE);
								sourceUnderlineView.setVisibility(View.VISIBLE);
							}
						} else {
							// When isCredaiApp is set, only the section layout can appear, and the
							// whole tab bar is hidden.
							if (tabListData.contains(AppConstant.KEY_SECTION)) {
								sectionLayout.setVisibility(View.VISIBLE);
								subjectUnderlineView.setVisibility(View.GONE);
								sourceUnderlineView.setVisibility(View.GONE);
								sectionTabButton.setVisibility(View.GONE);
								sectionUnderlineView.setVisibility(View.INVISIBLE);
								// check this and maintain it for all apps
								findViewById(R.id.tabbar).setVisibility(View.GONE);
							}
						}
						// When isCredaiApp is set, the section tab loads or the no-record text
						// shows. Otherwise the first available tab loads, checked in the order
						// catalog, multimedia, section.
						if (MyApplication.isCredaiApp) {
							if (tabListData.contains(AppConstant.KEY_SECTION)) {
								getSectionData();
							} else {
								simpleList.setVisibility(View.GONE);
								recentTextViewHeader.setVisibility(View.GONE);
								textViewNoRecord.setVisibility(View.VISIBLE);
							}
						} else {
							if (tabListData.contains(AppConstant.KEY_ECATALOG)) {
								getCatelogData();
							} else if (tabListData.contains(AppConstant.KEY_NEWS_MULTIMEDIA)) {
								getMultimediaData();
							} else if (tabListData.contains(AppConstant.KEY_SECTION)) {
								getSectionData();
							}
						}
						// The title quotes the query, for example a header followed by
						// "\"physics\"".
						textViewTitle.setText(AppConstant.SEARCH_QUERY_TEXT_HEADER +"\""+searchFilter+"\"");
					} else {
						simpleList.setVisibility(View.GONE);
						recentTextViewHeader.setVisibility(View.GONE);
						textViewNoRecord.setVisibility(View.VISIBLE);
					}
				}
			}
			@Override
			public void onErrorExecute(JSONObject results) throws Exception {
				errorHandler(results);
			}
			@Override
			public void onOtherWebserviceExecute(Boolean isExecute, JSONObject result) throws Exception {
				
			}
		}, true);
		loader.execute("/searchAvlTabs", getRequestParamAvailableTAB());
	}
	/** Error Handler
	 * 
	 *            */
	private void errorHandler(JSONObject results) {
		try {
			
			int responseCode = 0;
			String errorMessage = null;
			if (results instanceof JSONObject) {
				if (results != null) {
					responseCode = results.getInt("responseCode");
				} else {
					responseCode = 0;
				}
			}
			if (responseCode == AppConstant.KEY_CODE_105) {//if User is already loggedIn
				errorMessage = AppConstant.CODE_105_ALREADY_LOGGED_IN;
			} else if (responseCode == AppConstant.KEY_CODE_107) {// if User is not loggedIn
				errorMessage = AppConstant.CODE_107_NOT_LOGGED_ON_DEVICE;
			} else if (responseCode == AppConstant.KEY_CODE_108) {// if User is Different loggedIn
				errorMessage = AppConstant.CODE_108_LOGGED_IN_DIFFERENT_DEVICE;
			} else if (responseCode == AppConstant.KEY_CODE_500) {// if is Server Error
				errorMessage = AppConstant.CODE_500_SERVER_ERROR;
			}
			if (responseCode == AppConstant.KEY_CODE_105
					|| responseCode == AppConstant.KEY_CODE_107
					|| responseCode == AppConstant.KEY_CODE_108) {
				Intent loginData = new Intent(this,Login.class);
				// CLEAR_TOP together with NEW_TASK lets Login replace the activities above it
				// instead of stacking on top of them.
				loginData.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				loginData.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				loginData.putExtra("responseMsg", errorMessage);
				finish();
				startActivity(loginData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
//This method constructs request Parameter.
	private String getRequestParamAvailableTAB() {
        // Same ids and query as a page request, but with the result type fixed to the catalog key
        // and no offset, limit, sort or filter.
        Map<String, Object> postParameters = new HashMap<String, Object>();
        postParameters.put("orgId", orgId);
        postParameters.put("deviceId", deviceId);
        postParameters.put("loginId", loginId);
		postParameters.put("searchedFrom", searchFrom);
        postParameters.put("searchTermFilter", searchFilter);
		postParameters.put("resultType", AppConstant.KEY_ECATALOG);
        Gson gson = new Gson();
        return gson.toJson(postParameters);
    }
//This is user defined  method used to get Catelog data from WebService.
	private void getCatelogData() {
		multimediaTabButton.setEnabled(true);
		sectionTabButton.setEnabled(true);
		calalogTabButton.setEnabled(false);
		subjectUnderlineView.setVisibility(View.VISIBLE);
		sourceUnderlineView.setVisibility(View.GONE);
		sectionUnderlineView.setVisibility(View.GONE);
		count = 0;
		catalogListMain.clear();
		// Clearing selectedFilters lets prepareDefaultSortIfEmpty put back this tab's default sort
		// on the next request.
		if (selectedFilters.size() > 0) {
			selectedFilters.clear();
			filterMap.clear();
			if (filterDataString != null) {
				filterDataString.clear();
			}
		}
		// The adapter is told about the emptied list before it is dropped, so the grid stops
		// showing old rows until the new adapter is set.
		if (rcAdapter != null)
			rcAdapter.notifyDataSetChanged();
		rcAdapter = null;
		SERVICE_TAG = AppConstant.KEY_ECATALOG;
		if (obj.haveNetworkConnection(SearchActivity.this)) {
			flag = false;
			getDataFromWebService(count, SERVICE_TAG);
		} else {
			obj.setAlertMessage(SearchActivity.this);
		}
	}
//This is user defined  method used to get NEWS and MULTIMEDIA data from WebService.	
	private void getMultimediaData() {
		calalogTabButton.setEnabled(true);
		sectionTabButton.setEnabled(true);
		multimediaTabButton.setEnabled(false);
		subjectUnderlineView.setVisibility(View.GONE);
		sectionUnderlineView.setVisibility(View.GONE);
		sourceUnderlineView.setVisibility(View.VISIBLE);
		count = 0;
		catalogListMain.clear();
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
		if (obj.haveNetworkConnection(SearchActivity.this)) {
			flag = false;
			getDataFromWebService(count, SERVICE_TAG);
		} else {
			obj.setAlertMessage(SearchActivity.this);
		}
	}
//This is user defined  method used to get Section data from WebService.
	private void getSectionData() {
		multimediaTabButton.setEnabled(true);
		calalogTabButton.setEnabled(true);
		sectionTabButton.setEnabled(false);
		sectionUnderlineView.setVisibility(View.VISIBLE);
		sourceUnderlineView.setVisibility(View.GONE);
		subjectUnderlineView.setVisibility(View.GONE);
		count = 0;
		catalogListMain.clear();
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
		if (obj.haveNetworkConnection(SearchActivity.this)) {
			flag = false;
			getDataFromWebService(count, SERVICE_TAG);
		} else {
			obj.setAlertMessage(SearchActivity.this);
		}
	}
//This is user defined  method used to get data from WebService.
	private void getDataFromWebService(int offSetData,final String callServiceTAG) {
		// Marks a request in flight. Only a response whose tag matches clears it.
		flag = true;
		KnimbusAsyncLoader loader = new KnimbusAsyncLoader(this, new	KnimbusAsyncLoader.KnimbusAsyncListener() {
			@Override
			public void onPostExecute(JSONObject results) throws Exception {
				json_arrayData = null;
				// A response for a tab left since the request was sent is dropped.
				if (results != null && callServiceTAG.equals(SERVICE_TAG)) {
					try {
						flag = false;
						// The expected shape is data.documentList.doclist with totalHits, and
						// data.facetMap beside documentList. A missing field throws, the catch
						// below prints it, and the screen keeps its previous state.
						JSONObject	dataObjects = (JSONObject) results.get("data");
						JSONObject documentListObject = (JSONObject) dataObjects.get("documentList");
						json_arrayData = (JSONArray) documentListObject.get("doclist");
						totalListOfElement = documentListObject.getInt("totalHits");
						filterJsonObject = (JSONObject) dataObjects.get("facetMap");
						// Must follow the assignment above, because it reads filterJsonObject and
						// rebuilds filterMap from this page's facets.
						initializeFilterDataFromWebService();
						// Every page's documents are appended to the static json_arrayDocList,
						// which is handed to the adapter when it is created. A reload clears
						// catalogListMain, and the documents start again with it.
						while (catalogListMain.isEmpty() && json_arrayDocList.length() > 0) {
							// The array is emptied only on a first page after a reset, which is
							// when catalogListMain is empty.
							json_arrayDocList.remove(0);
						}
						// Raw documents are appended in the same order as the rows added to
						// catalogListMain below, so index i names the same document in both lists.
						for (int i = 0; i < json_arrayData.length(); i++) {
							JSONObject docListObj = (JSONObject) json_arrayData
									.get(i);
							json_arrayDocList.put(docListObj);
						}
						if (json_arrayData != null	&& json_arrayData.length() > 0) {
							List<LibraryDescriptionData> contentTypeDataArrayList = new ArrayList<>();
							for (int i = 0; i < json_arrayData.length(); i++) {
								String title = null;
								String imageUrl = null;
								String subjectCategory = null;
								String sub_category_code = null;
								String author = null;
								String publication_name = null;
								String source_type_code = null;
								String publisher_source = null;
								String isbn = null;
								String language = null;
								String sjrrank = null;
								String publication_url = null;
								String printIssn = null;
								String onlineIssn = null;
								String eignFactor = null;
								String impactFactor = null;
								String peerReview = null;
								String access_type = null;
								String year = null;
								String youtube_link_url = null;
								boolean isSubscribedContent = false;
								JSONObject jsonObject = (JSONObject) json_arrayData.get(i);
								JSONObject docAttrsObject = (JSONObject) jsonObject.get("docAttrs");
								// Every attribute is an array. Single-valued fields take its first
								// element, and the loop turns each one into a row object.
								if (docAttrsObject.has("doc_title")) {
									JSONArray array_doc_title = (JSONArray) docAttrsObject.get("doc_title");
									title = array_doc_title.get(0).toString();
								}
								// Authors are joined with ", " and no trailing comma, so
								// ["A","B","C"] becomes "A, B, C". Subject categories below are
								// joined the same way.
								if (docAttrsObject.has("author")) {
									StringBuilder authorsName = new StringBuilder();
									JSONArray array_authors = (JSONArray) docAttrsObject.get("author");
									for (int j = 0; j < array_authors.length(); j++) {
										if (j == array_authors.length() - 1) {
											authorsName.append(array_authors.get(j));
										} else {
											authorsName.append(array_authors.get(j) + ", ");
										}
									}
									author = authorsName.toString();
								}
								if (docAttrsObject.has("sub_category_name")) {
									JSONArray array_subject_category = (JSONArray) docAttrsObject.get("sub_category_name");
									StringBuilder subjectCategories = new StringBuilder();
									for (int j = 0; j < array_subject_category.length(); j++) {
										if (j == array_subject_category.length() - 1) {
											subjectCategories.append(array_subject_category.get(j));
										} else {
											subjectCategories.append(array_subject_category.get(j) + ", ");
										}
									}
									subjectCategory = subjectCategories.toString();
								}
								if (docAttrsObject.has("thumbnail_url")) {
									JSONArray array_image_url = (JSONArray) docAttrsObject.get("thumbnail_url");
									imageUrl = array_image_url.get(0).toString();
								}
								if (docAttrsObject.has("publication_year")) {
									JSONArray array_publication_year = (JSONArray) docAttrsObject.get("publication_year");
									year = array_publication_year.get(0).toString();	
								}
								if (docAttrsObject.has("org_id")) {
									JSONArray array_org_id = (JSONArray) docAttrsObject.get("org_id");
									// An element equal to BlankActivity.ORG_ID marks the document as
									// subscribed.
									for (int j = 0; array_org_id != null && j < array_org_id.length(); j++) {
										if (array_org_id.get(j).toString().equals(BlankActivity.ORG_ID)) {
											isSubscribedContent = true;
										}
									}

								}
								// A consortium id found in BlankActivity.CONSORTIUM_IDS also marks
								// the document as subscribed. The loop stops at the first match.
								if (docAttrsObject.has("consortia_id")) {
									JSONArray array_consortia_id = (JSONArray) docAttrsObject.get("consortia_id");
									if (array_consortia_id != null) {
										for (int j = 0; j < array_consortia_id.length(); j++) {
											if (BlankActivity.CONSORTIUM_IDS.contains(array_consortia_id.get(j).toString())) {
												isSubscribedContent = true;
												break;
											}
										}
									}
								}
								
								if (docAttrsObject.has("access_type")) {
									JSONArray array_access_type = (JSONArray) docAttrsObject.get("access_type");
										if (array_access_type != null) {
											// An access type of "1" becomes the Premium label and
											// "2" becomes the Open label. Any other value leaves
											// access_type null.
											if (array_access_type.get(0).equals("1")) {
												access_type = getResources().getString(R.string.Premium);
											} else if (array_access_type.get(0).equals("2")) {
												access_type = getResources().getString(R.string.Open);
											}
								      }
								}
								if (docAttrsObject.has("sub_category_code")) {
									// Read with getString instead of taking a first element as the
									// other fields do.
									sub_category_code = docAttrsObject.getString("sub_category_code");
								}
								if (docAttrsObject.has("publication_name")) {
									JSONArray array_publication_year = (JSONArray) docAttrsObject.get("publication_name");
									publication_name = array_publication_year.get(0).toString();	
								}
								if (docAttrsObject.has("source_type_code")) {
									JSONArray array_publication_year = (JSONArray) docAttrsObject.get("source_type_code");
									source_type_code = array_publication_year.get(0).toString();	
								}

								String source_type_name = null;
								if (docAttrsObject.has("source_type_name")) {
									JSONArray array_source_type_name = (JSONArray) docAttrsObject.get("source_type_name");
									source_type_name = array_source_type_name.get(0).toString();
								} else {
									// Without a name in the document, the name comes from the
									// content-type map in preferences, which maps names to codes.
									// The first key whose value equals the code becomes the name,
									// and with no match the name stays null.
									if (source_type_code != null) {
										// look up the content type name whose stored code matches
										JSONObject contentTypeJsonObject = getContentTypeValueFromPreferences();
										Iterator<?> keysIterator = contentTypeJsonObject.keys();
										try {
											while (keysIterator.hasNext()) {
												String keyStr = (String) keysIterator.next();
												String valueStr = contentTypeJsonObject.getString(keyStr);
												if (source_type_code.equals(valueStr)) {
													source_type_name = keyStr;
													break;
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
								// The link field prefers fulltext_url, then publication_url, then
								// abstract_url.
								if (docAttrsObject.has("fulltext_url")) {
									JSONArray array_publication_year = (JSONArray) docAttrsObject.get("fulltext_url");
									youtube_link_url = array_publication_year.get(0).toString();
								}else if (docAttrsObject.has("publication_url")) {
									JSONArray array_publication_year = (JSONArray) docAttrsObject.get("publication_url");
									youtube_link_url = array_publication_year.get(0).toString();
								}else if (docAttrsObject.has("abstract_url")) {
									JSONArray array_publication_year = (JSONArray) docAttrsObject.get("abstract_url");
									youtube_link_url = array_publication_year.get(0).toString();
								}
								if (docAttrsObject.has("publisher_source")) {
									JSONArray array_publication_year = (JSONArray) docAttrsObject.get("publisher_source");
									publisher_source = array_publication_year.get(0).toString();
								}
								if (docAttrsObject.has("isbn")) {
									JSONArray array_publication_year = (JSONArray) docAttrsObject.get("isbn");
									isbn = array_publication_year.get(0).toString();	
								}
								if (docAttrsObject.has("language")) {
									JSONArray array_publication_year = (JSONArray) docAttrsObject.get("language");
									language = array_publication_year.get(0).toString();	
								}
								if (docAttrsObject.has("sjrrank")) {
									JSONArray array_publication_year = (JSONArray) docAttrsObject.get("sjrrank");
									sjrrank = array_publication_year.get(0).toString();	
								}
								// The publication URL falls back to abstract_url when
								// publication_url is absent.
								if (docAttrsObject.has("publication_url")) {
									JSONArray array_publication_year = (JSONArray) docAttrsObject.get("publication_url");
									publication_url = array_publication_year.get(0).toString();
								}else if (docAttrsObject.has("abstract_url")) {
									JSONArray array_publication_year = (JSONArray) docAttrsObject.get("abstract_url");
									publication_url = array_publication_year.get(0).toString();
								}
								if (docAttrsObject.has("issn_print")) {
									JSONArray array_publication_year = (JSONArray) docAttrsObject.get("issn_print");
									printIssn = array_publication_year.get(0).toString();	
								}
								if (docAttrsObject.has("eissn")) {
									JSONArray array_publication_year = (JSONArray) docAttrsObject.get("eissn");
									onlineIssn = array_publication_year.get(0).toString();	
								}
								if (docAttrsObject.has("eigen_factor")) {
									JSONArray array_publication_year = (JSONArray) docAttrsObject.get("eigen_factor");
									eignFactor = array_publication_year.get(0).toString();	
								}
								if (docAttrsObject.has("impact_factor")) {
									JSONArray array_publication_year = (JSONArray) docAttrsObject.get("impact_factor");
									impactFactor = array_publication_year.get(0).toString();	
								}
								if (docAttrsObject.has("peer_reviewed")) {
									JSONArray array_publication_year = (JSONArray) docAttrsObject.get("peer_reviewed");
									peerReview = array_publication_year.get(0).toString();	
								}
								LibraryDescriptionData libraryData = new LibraryDescriptionData(year,author,title,subjectCategory,imageUrl,isSubscribedContent,access_type,publication_name,source_type_code,publisher_source,isbn,language,sjrrank,publication_url ,printIssn,onlineIssn,eignFactor,impactFactor,peerReview,source_type_name,youtube_link_url,sub_category_code);
								contentTypeDataArrayList.add(libraryData);
							}
							if (contentTypeDataArrayList.size() > 0) {
								recyclerView.setVisibility(View.VISIBLE);
								textViewNoRecord.setVisibility(View.GONE);
								catalogListMain.addAll(contentTypeDataArrayList);
								// The first page creates the adapter over catalogListMain and
								// json_arrayDocList. Later pages append to those same lists and
								// only notify the adapter.
								if (rcAdapter == null) {
									rcAdapter = new LibraryDescriptionRecyclerViewAdapter(SearchActivity.this, catalogListMain, SERVICE_TAG,searchFrom);
									rcAdapter.setDataFromContentTypeFragment(json_arrayDocList);
									recyclerView.setAdapter(rcAdapter);
								} else {
									recyclerView.invalidate();
									rcAdapter.notifyDataSetChanged();
								}
							} else {
								// The no-record text replaces the grid, even on a later page, when
								// this page has no documents.
								recyclerView.setVisibility(View.GONE);
								textViewNoRecord.setVisibility(View.VISIBLE);
							}
						} else {
							recyclerView.setVisibility(View.GONE);
							textViewNoRecord.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onErrorExecute(JSONObject results) throws Exception {
				errorHandler(results);
			}

			@Override
			public void onOtherWebserviceExecute(Boolean isExecute, JSONObject result) throws Exception {
				
			}
		}, true);
		// The offset and tab are captured in the request and the tag in the listener, so a
		// response is checked against the tab it was sent for.
		loader.execute("/performSearch", getRequestParam(offSetData,callServiceTAG));
	}
	
	/**
	 * Runs only when no sort or filter is chosen. The catalog tab defaults to alphabetical, the
	 * section tab to sequence, and multimedia to FILTER_SORT_DETAILS. Any other tag stores an
	 * empty sort list.
	 */
	private void prepareDefaultSortIfEmpty(String serviceTag) {
        if (selectedFilters.size() == 0) {
            List<String> sortList = new ArrayList<>();
            if (AppConstant.KEY_ECATALOG.equals(serviceTag)) {
                sortList.add(AppConstant.KEY_ALPHABETICAL_VALUE);
            } else if (AppConstant.KEY_SECTION.equals(serviceTag)) {
                sortList.add(AppConstant.KEY_SEQUENCE_VALUE);
            } else if (AppConstant.KEY_NEWS_MULTIMEDIA.equals(serviceTag)) {
                sortList.add(AppConstant.FILTER_SORT_DETAILS);
            }
            selectedFilters.put(AppConstant.FILTER_SORT_KEY, sortList);
        }
    }
//THis method constructs request Parameter.
	private String getRequestParam(int offSetData,String callServiceTAG) {
		Map<String, Object> postParameters = new HashMap<>();
		postParameters.put("orgId", orgId);
		postParameters.put("deviceId", deviceId);
		postParameters.put("loginId", loginId);
		postParameters.put("searchedFrom", searchFrom);
		postParameters.put("searchTermFilter", searchFilter);
		postParameters.put("resultType",callServiceTAG);
		postParameters.put("offset", offSetData);
		// For example, a tablet's first page sends offset 0 with limit numberOfItemsOnTablet, and
		// the next page sends offset numberOfItemsOnTablet.
		if (isTablet) {
			postParameters.put("limit", numberOfItemsOnTablet);
		} else {
			postParameters.put("limit", numberOfItemsOnMobile);
		}
		List<Map<String,String>> sortByList = new ArrayList<>();
		Map<String,String> sortByMap = new HashMap<>();
		// The default sort follows SERVICE_TAG, not the callServiceTAG argument.
		prepareDefaultSortIfEmpty(SERVICE_TAG);
		if (selectedFilters.containsKey(AppConstant.FILTER_SORT_KEY) && selectedFilters.size() > 0) {
			List<String> sortBy = selectedFilters.get(AppConstant.FILTER_SORT_KEY);
			// FILTER_SORT_DETAILS means no explicit order, so an empty map is sent in the list.
			// Otherwise newest first takes precedence over alphabetical, which takes precedence
			// over sequence.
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
		if (filterDataString != null && filterDataString.size() > 0) {
			postParameters.put(AppConstant.KEY_FILTER, filterDataString);
		}
		postParameters.put("isNewRemoteAccess", "true");
		Gson gson = new Gson();
		return gson.toJson(postParameters);
	}

	private void initializeFilterDataFromWebService() {
		// A fresh map is made for each page, so the sort entry below is always added as index "0".
		filterMap = new HashMap<>();
		/*
		 * filterMap maps a running index to the option list of one filter;
		 * index 0 holds the sort options, the rest come from the facet map
		 */
		int filterIndex = 0; // index for filterKey
		String sectionId = "";
		if (filterMap.size() == 0) {
			List<String> filterDetailListSort = new ArrayList<>();
			filterDetailListSort.add(AppConstant.FILTER_SORT_DETAILS);
			filterDetailListSort.add(AppConstant.KEY_NEWEST_FIRST_VALUE);
			// Every tab gets the details and newest-first options. The catalog tab adds
			// alphabetical and the section tab adds sequence.
			if (SERVICE_TAG.equals(AppConstant.KEY_ECATALOG)) {
				filterDetailListSort.add(AppConstant.KEY_ALPHABETICAL_VALUE);
			} else if (SERVICE_TAG.equals(AppConstant.KEY_SECTION)) {
				filterDetailListSort.add(AppConstant.KEY_SEQUENCE_VALUE);
			}
			filterMap.put(String.valueOf(filterIndex++), filterDetailListSort);
		}
		Iterator<?> keysIterator = filterJsonObject.keys();
		while (keysIterator.hasNext()) {
			Map<String, String> tempSectionMap = new HashMap<>(); // section id -> section name
			List<String> filterDetailList = new ArrayList<>();
			List<String> filterDetailListWithoutCount = new ArrayList<>();
			String keyStr = (String) keysIterator.next();

			// skip facets that are not shown for the current tab
			if (SERVICE_TAG.equals(AppConstant.KEY_SECTION)
					&& (!SERVICE_TAG.equals(AppConstant.KEY_SECTION) || keyStr
							.equals(AppConstant.KEY_ADDED_TYPE))
					&& (!SERVICE_TAG.equals(AppConstant.KEY_SECTION)
							|| !keyStr.equals(AppConstant.KEY_LIST_NAME) || (sectionId != null))
					|| (MyApplication.isCredaiApp && keyStr
							.equals(AppConstant.KEY_LIST_NAME))) {
				continue;
			}
			try {
				JSONArray jsonArray = filterJsonObject.getJSONArray(keyStr);

				if (SERVICE_TAG.equals(AppConstant.KEY_SECTION)
						&& keyStr.equals(AppConstant.KEY_LIST_NAME)) {
					// On the section tab, list-name facet values are ids. The section map saved in
					// preferences, a JSON object from id to name, is loaded so each id can be
					// shown by its name.
					String sectionData = preference.getSectionMap();
					if ((sectionData != null) && !sectionData.isEmpty()) {
						try {
							JSONObject jObject = new JSONObject(sectionData);
							for (@SuppressWarnings("unchecked")
							Iterator<String> keys = jObject.keys(); keys
									.hasNext();) {
								String key = keys.next();
								String values = jObject.getString(key);
								tempSectionMap.put(key, values);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}

				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);

						String count = obj.getString("count");
						String value = obj.getString("value");

						if (SERVICE_TAG.equals(AppConstant.KEY_SECTION)) {
							if (keyStr.equals(AppConstant.KEY_LIST_NAME)) {
								// An id with no entry in the section map turns into null, which is
								// then shown as "null (n)".
								value = tempSectionMap.get(value);
							}
							if (keyStr.equals(AppConstant.KEY_ADDED_TYPE)
									&& value.equals(AppConstant.KEY_LP)) {
								value = AppConstant.KEY_LP_VALUE;
							}
						}
						// Each option is shown with its hit count, for example "English (12)".
						filterDetailList.add(value + " (" + count + ")");
						filterDetailListWithoutCount.add(value);
					}

					// Only facets with at least one value take an index, so the indexes stay
					// consecutive.
					filterMap.put(String.valueOf(filterIndex++),
							filterDetailList);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
//This is Load More method used to load more data from WebService.
	public void loadMore(final String callServiceTAG) {
			if (catalogListMain.size() < totalListOfElement) {
				if (!flag) {
					if (isTablet) {
						count = count + numberOfItemsOnTablet;
					} else {
						count = count + numberOfItemsOnMobile;	
					}
					getDataFromWebService(count,callServiceTAG);
				}
				Log.d("PagingLog","@@@@@@ after Load "+catalogListMain.size());
				// Clearing isLoading lets the scroll listener test the end of the list again on
				// the next scroll.
				isLoading = false;
				progressBar.setVisibility(View.INVISIBLE);
			} else {
				// Once every hit is loaded, isLoading stays true. Further scrolls then call
				// loadMore, which only hides the progress bar again.
				isLoading=true;
				progressBar.setVisibility(View.INVISIBLE);
			}
	}
//This is user defined  method used to get data from SharedPreferences.	
	private JSONObject getContentTypeValueFromPreferences() {
		PreferenceManager preference = new PreferenceManager(getApplicationContext());
		String contentType = preference.getContentTypeDetails();
		JSONObject object  = new JSONObject();
		try {
			object = new JSONObject(contentType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
	//This is Filter Activity result method used to return Filter data and display on Screen according Filter
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == FILTER_CODE) {
			count =0;
			if (data != null) {
				filterDataString = data.getStringArrayListExtra("FilterRequest");
				data.getStringExtra("clearFilter");
				if (filterDataString != null) {
					SplashScreen obj = new SplashScreen();
					if (obj.haveNetworkConnection(SearchActivity.this)) {
						catalogListMain.clear();
						if (rcAdapter != null)
							rcAdapter.notifyDataSetChanged();
						recyclerView.removeAllViewsInLayout();
						rcAdapter = null;
						// The emptied catalogListMain also makes this response restart
						// json_arrayDocList before the new adapter is built.
						getDataFromWebService( count,SERVICE_TAG);
					}
				} else {
					SplashScreen obj = new SplashScreen();
					if (obj.haveNetworkConnection(SearchActivity.this)) {
						catalogListMain.clear();
						if (rcAdapter != null)
							rcAdapter.notifyDataSetChanged();
						selectedFilters.clear();
						getDataFromWebService(count,SERVICE_TAG);
					}	
				}
			}
		} else if (resultCode == RESULT_CANCELED) {
			// The list is reloaded from its first page, as the filter result is.
			count = 0;
			catalogListMain.clear();
			if (rcAdapter != null)
				rcAdapter.notifyDataSetChanged();
			getDataFromWebService(count,SERVICE_TAG);
		}
	}
	//This is onDestroy method used to destroy data from Filter
	@Override
	public void onDestroy() {
		Log.d("SearchScreen","onDestroy");
		// The filter maps are static and outlive this screen, so they are cleared to keep the next
		// search screen from inheriting this one's sort and filters.
		selectedFilters.clear();
		if (filterMap != null) {
			filterMap.clear();
		}
		super.onDestroy();
	}

	 /**
	  * Orders the tab names by comparing their lower-case forms, so "News" and "news" compare
	  * equal and case does not split the order. Any element that is not a String fails the cast.
	  */
	 public class SortIgnoreCase implements Comparator<Object>
     {
         @Override
         public int compare(Object o1, Object o2)
         {
        	 String s1 = (String) o1;
             String s2 = (String) o2;
             return s1.toLowerCase().compareTo(s2.toLowerCase());
         }
     }

}
