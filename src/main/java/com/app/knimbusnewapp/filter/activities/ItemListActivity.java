/*
 * Runs a filter screen whose options arrive as a JSON object in the launching intent, and returns
 * the chosen filters to whichever caller opened it. On creation it copies the intent extras into
 * public static fields and builds filterKeyList: the sort key first, then each option key that has
 * a non-empty array and passes the tab rules. On apply, it reads the caller's static
 * selected-filter map, chosen by FILTER_TAG from ContentTypeFragment, SearchActivity or
 * LibraryDescriptionActivity. It turns each category into one JSON request string, returns the
 * list as the "FilterRequest" extra under that caller's FILTER_CODE, and finishes. Clear-all
 * empties the same map and returns a null list. When the layout has a detail container, choosing a
 * category swaps in an ItemDetailFragment beside the list.
 */
package com.app.knimbusnewapp.filter.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.knimbusnewapp.R;
import com.app.knimbusnewapp.activities.LibraryDescriptionActivity;
import com.app.knimbusnewapp.activities.SearchActivity;
import com.app.knimbusnewapp.filter.fragments.ItemDetailFragment;
import com.app.knimbusnewapp.filter.fragments.ItemListFragment;
import com.app.knimbusnewapp.filter.interfaces.SortByCallbacks;
import com.app.knimbusnewapp.fragments.ContentTypeFragment;
import com.app.knimbusnewapp.service.PreferenceManager;
import com.app.knimbusnewapp.util.AppConstant;
import com.app.knimbusnewapp.util.CheckableLinearLayout;
import com.app.knimbusnewapp.util.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An activity representing the list of filter categories. On devices with a detail container
 * it presents the list of items and item details side-by-side using two vertical panes.
 * <p/>
 * The list of items is a {@link ItemListFragment} and the item details
 * (if present) is a {@link ItemDetailFragment}.
 * <p/>
 * This activity also implements the required {@link ItemListFragment.Callbacks} interface
 * to listen for item selections.
 */
public class ItemListActivity extends FragmentActivity  implements ItemListFragment.Callbacks{

    /**
     * Operator key written into every request string by getFiltersString, so each value list built
     * here is sent under "=".
     */
    private String filterOparetor = "=";
    /**
     * Whether or not the activity is in two-pane mode.
     */
    private boolean mTwoPane;
    private Button applyFilterButton;
    private TextView clearAllTextview;
    private ImageView closeFilterButton;
    private CheckableLinearLayout sortLayout;
    private TextView sortByTextView;
    private TextView title;
    /**
     * Set only through setInstance; the sort cell's click handler calls it, so setInstance must
     * have run before that cell is tapped.
     */
    private SortByCallbacks sortByCallbacks;

    /**
     * These statics are filled from intent extras by getFilterDataFromActivity on each onCreate,
     * so a later launch overwrites what an earlier one stored.
     */
    public static String FILTER_TAG = null;
    public static String sectionId=null;
    public static JSONObject filterJsonObj;
    public static String tab="";
    /**
     * Category keys with the sort key always at index 0, followed by the option keys accepted by
     * getFilterDataFromActivity.
     */
    public static List<String> filterKeyList;
    /**
     * Shown in the title by updateFilterCount; within this class it is only ever reset to zero, by
     * clear-all.
     */
    public static int selectedFilterCount=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_list);

        // Portrait is locked only when the resource flag is true, so layouts without the flag can
        // rotate.
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        applyFilterButton=(Button)findViewById(R.id.applyButton);
        clearAllTextview=(TextView) findViewById(R.id.clearAllTextview);
        closeFilterButton=(ImageView) findViewById(R.id.closeFilterButton);
        sortByTextView=(TextView) findViewById(R.id.sortByCell);
        sortLayout=(CheckableLinearLayout) findViewById(R.id.sortLayout);
        title=(TextView) findViewById(R.id.title);
        // Must run before any click handler fires, because apply and clear-all branch on
        // FILTER_TAG, which is set here.
        getFilterDataFromActivity();

        // title has been bound above, and updateFilterCount writes to it, so this call must stay
        // after findViewById.
        updateFilterCount();

        clearAllTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear-all resets the count, empties the selected map of the caller picked by
                // FILTER_TAG, returns a null FilterRequest list under that caller's FILTER_CODE,
                // and finishes.
                selectedFilterCount=0;
            // The content-type tag is matched case-sensitively and the search tag
            // case-insensitively; any other tag falls through to the library branch.
            if(FILTER_TAG.equals("content type")) {
                ContentTypeFragment.selectedFilters.clear();
                Log.d("Clear Filter","Clear Filter data :"+ContentTypeFragment.selectedFilters.size());
                Intent returnIntent = new Intent();
                returnIntent.putStringArrayListExtra("FilterRequest",null);
                setResult(ContentTypeFragment.FILTER_CODE, returnIntent);
                ItemListActivity.this.finish();
            }
            else if(FILTER_TAG.equalsIgnoreCase(AppConstant.KEY_FILTER_SEARCH_TAG)) {
                SearchActivity.selectedFilters.clear();
                Intent returnIntent = new Intent();
                returnIntent.putStringArrayListExtra("FilterRequest",null);
                setResult(SearchActivity.FILTER_CODE, returnIntent);
                ItemListActivity.this.finish();
            }
            else{
                LibraryDescriptionActivity.selectedFilters.clear();
                Log.d("Clear Filter","Clear Filter data :"+LibraryDescriptionActivity.selectedFilters.size());
                Intent returnIntent = new Intent();
                // Only the library caller also gets a "clearFilter" extra with the value "clear"
                // next to the null list.
                returnIntent.putExtra("clearFilter","clear");
                returnIntent.putStringArrayListExtra("FilterRequest",null);
                setResult(LibraryDescriptionActivity.FILTER_CODE, returnIntent);
                ItemListActivity.this.finish();
            }
            }
        });
        sortByTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Highlights the sort row, then shows detail id "0"; onItemSelected leaves the
                // highlight on for that id, and finally the registered SortByCallbacks is
                // notified.
                sortLayout.setChecked(true);
                sortByTextView.setTextColor(getApplicationContext().getResources().getColor(R.color.colorWhite));
                ItemListActivity.this.onItemSelected("0");
                sortByCallbacks.onSortByClicked();
            }
        });

        closeFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemListActivity.this.onBackPressed();
            }
        });

        applyFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The section map is reloaded on each apply; it maps section keys to display names
                // and is used to turn selected names back into keys.
                Map<String,String> sectionDataMap= getSectionDataFromPreferences();
          if(FILTER_TAG.equals("content type")){
              Iterator entries = ContentTypeFragment.selectedFilters.entrySet().iterator();
              ArrayList<String> filterDataList = new ArrayList<>();
              while (entries.hasNext()) {
                  // Each entry is one filter category: the key is the field id and the value holds
                  // the selected display strings.
                  Map.Entry<String,List<String>> entryMap = (Map.Entry) entries.next();
                  String key = entryMap.getKey();
                  // The sort entry is never sent as a filter, so sort selections do not appear in
                  // FilterRequest.
                  if(!key.equals(AppConstant.FILTER_SORT_KEY)) {
                      List<String> selectedFilterList=entryMap.getValue();
                      StringBuilder builderString = new StringBuilder();
                          for (int i=0;i<selectedFilterList.size();i++) {
                              // Splitting on " (" drops a trailing count: "Journals (12)" gives
                              // splitStr[0] = "Journals", and a label without " (" passes through
                              // whole.
                              String[] splitStr = selectedFilterList.get(i).split(" \\(");
                              // A comma goes before every value except the first, so two values
                              // become "A","B".
                              if (builderString.length() != 0) {
                                  builderString.append(",");
                              }
                              // Name-to-key translation happens only when the caller's SERVICE_TAG
                              // is the section tag.
                              if(ContentTypeFragment.SERVICE_TAG.equals(AppConstant.KEY_SECTION))
                              {

                                  // This is a reverse lookup on the key-to-name map. If several
                                  // keys share the name, the last one iterated wins, and HashMap
                                  // iteration order is unspecified.
                                  if (key.equals(AppConstant.KEY_LIST_NAME) && sectionDataMap.containsValue(splitStr[0])){
                                      for (Map.Entry<String, String> entry : sectionDataMap.entrySet()) {
                                          String sectionValue = entry.getValue();
                                          if (sectionValue.equals(splitStr[0])) {
                                              splitStr[0]=entry.getKey();

                                          }
                                      }
                                  }
                                  // The added-type display value is replaced by its key constant
                                  // before it is sent.
                                  if (key.equals(AppConstant.KEY_ADDED_TYPE) && splitStr[0].equals(AppConstant.KEY_LP_VALUE)){
                                      splitStr[0]=AppConstant.KEY_LP;
                                  }
                              }
                              // Each value is wrapped in double quotes as it is, with no escaping
                              // of quotes inside the label.
                              builderString.append("\""+splitStr[0]+"\"");
                          }
                      // The builder is empty only when the category's list is empty, so categories
                      // with nothing chosen add no request string.
                      if (builderString.length() > 0) {
                          // Example: key "lang" with values A and B gives the values argument
                          // ["A","B"].
                          filterDataList.add(getFiltersString(key,"["+builderString.toString()+"]"));
                      }
                  }
              }
              Log.d("Apply Filter","Apply Filter Request :"+filterDataList);
              Intent returnIntent = new Intent();
              // Unlike clear-all, apply always returns a list, which is empty when no category has
              // a selection.
              returnIntent.putStringArrayListExtra("FilterRequest",filterDataList);
              setResult(ContentTypeFragment.FILTER_CODE, returnIntent);
              ItemListActivity.this.finish();
          }
          else if(FILTER_TAG.equalsIgnoreCase(AppConstant.KEY_FILTER_SEARCH_TAG)) {
              // The search branch repeats the content-type steps, but with SearchActivity's map,
              // SERVICE_TAG and FILTER_CODE.
              Iterator entries = SearchActivity.selectedFilters.entrySet().iterator();
              ArrayList<String> filterDataList = new ArrayList<>();
              while (entries.hasNext()) {
                  Map.Entry<String,List<String>> entryMap = (Map.Entry) entries.next();
                  String key = entryMap.getKey();
                  if(!key.equals(AppConstant.FILTER_SORT_KEY)) {
                      List<String> selectedFilterList=entryMap.getValue();
                      StringBuilder builderString = new StringBuilder();
                          for (int i=0;i<selectedFilterList.size();i++) {
                              String[] splitStr = selectedFilterList.get(i).split(" \\(");
                              if (builderString.length() != 0) {
                                  builderString.append(",");
                              }
                              if(SearchActivity.SERVICE_TAG.equals(AppConstant.KEY_SECTION))
                              {

                                  if (key.equals(AppConstant.KEY_LIST_NAME) && sectionDataMap.containsValue(splitStr[0])){
                                      for (Map.Entry<String, String> entry : sectionDataMap.entrySet()) {
                                          String sectionValue = entry.getValue();
                                          if (sectionValue.equals(splitStr[0])) {
                                              splitStr[0]=entry.getKey();

                                          }
                                      }
                                  }
                                  if (key.equals(AppConstant.KEY_ADDED_TYPE) && splitStr[0].equals(AppConstant.KEY_LP_VALUE)){
                                      splitStr[0]=AppConstant.KEY_LP;
                                  }

                              }
                              builderString.append("\""+splitStr[0]+"\"");
                          }
                      if (builderString.length() > 0) {
                          filterDataList.add(getFiltersString(key,"["+builderString.toString()+"]"));
                      }
                  }
              }
              Log.d("Apply Filter","Apply Filter Request :"+filterDataList);
              Intent returnIntent = new Intent();
              returnIntent.putStringArrayListExtra("FilterRequest",filterDataList);
              setResult(SearchActivity.FILTER_CODE, returnIntent);
              ItemListActivity.this.finish();
          }
          else{
              // The fallback branch repeats the same steps using LibraryDescriptionActivity's map,
              // SERVICE_TAG and FILTER_CODE.
              Iterator entries = LibraryDescriptionActivity.selectedFilters.entrySet().iterator();
              ArrayList<String> filterDataList = new ArrayList<>();
              while (entries.hasNext()) {
                  Map.Entry<String,List<String>> entryMap = (Map.Entry) entries.next();
                  String key = entryMap.getKey();
                  if(!key.equals(AppConstant.FILTER_SORT_KEY)) {
                      List<String> selectedFilterList=entryMap.getValue();
                      StringBuilder builderString = new StringBuilder();
                          for (int i=0;i<selectedFilterList.size();i++) {
                              String[] splitStr = selectedFilterList.get(i).split(" \\(");
                              if (builderString.length() != 0) {
                                  builderString.append(",");
                              }
                              if(LibraryDescriptionActivity.SERVICE_TAG.equals(AppConstant.KEY_SECTION))
                              {
                                  if (key.equals(AppConstant.KEY_LIST_NAME) && sectionDataMap.containsValue(splitStr[0])){
                                      for (Map.Entry<String, String> entry : sectionDataMap.entrySet()) {
                                          String sectionValue = entry.getValue();
                                          if (sectionValue.equals(splitStr[0])) {
                                              splitStr[0]=entry.getKey();

                                          }
                                      }
                                  }
                                  if (key.equals(AppConstant.KEY_ADDED_TYPE) && splitStr[0].equals(AppConstant.KEY_LP_VALUE)){
                                      splitStr[0]=AppConstant.KEY_LP;
                                  }
                              }
                              builderString.append("\""+splitStr[0]+"\"");
                          }
                      if (builderString.length() > 0) {
                          filterDataList.add(getFiltersString(key,"["+builderString.toString()+"]"));
                      }
                  }
              }
              Log.d("Apply Filter","Apply Filter Request :"+filterDataList);
              Intent returnIntent = new Intent();
              returnIntent.putStringArrayListExtra("FilterRequest",filterDataList);
              setResult(LibraryDescriptionActivity.FILTER_CODE, returnIntent);
              ItemListActivity.this.finish();
          }
            }
        });

        // Two-pane mode depends only on whether the inflated layout contains the detail container,
        // and onItemSelected does nothing while mTwoPane is false.
        if (findViewById(R.id.item_detail_container) != null) {
            // If the detail container view is present, then the
            // activity should be in two-pane mode.
            mTwoPane = true;

            // In two-pane mode, list items should be given the
            // 'activated' state when touched.
            ((ItemListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.item_list))
                    .setActivateOnItemClick(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Parses the stored section JSON into a key-to-string map. A null or empty string yields an
     * empty map. A JSONException is logged, and any entries added before it stay in the map.
     */
    private Map<String,String> getSectionDataFromPreferences() {
        String values;
        Map<String,String> tempSectionMap=new HashMap<>();
        PreferenceManager preference=new PreferenceManager(getApplicationContext());
        String sectionData=preference.getSectionMap();
        if (sectionData!=null && !sectionData.isEmpty()) {
            JSONObject jObject = null;
            try {
                jObject = new JSONObject(sectionData);
                Iterator<?> keys = jObject.keys();

                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    // getString returns each value as a string, so the map can be compared against
                    // the plain names parsed from the labels.
                    values = jObject.getString(key);
                    tempSectionMap.put(key,values);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
            return tempSectionMap;
    }
/**
 * Reads the filter options, tag, section id and tab from the intent, then builds filterKeyList. A
 * JSONException is only logged, and filterKeyList is then left as the parse reached it.
 */
private void getFilterDataFromActivity(){
    try {
        filterJsonObj=new JSONObject(getIntent().getStringExtra("FILTER_JSON_OBJECT"));
        FILTER_TAG=getIntent().getStringExtra("FILTER_TAG");
        // SECTION_ID defaults to "", which the list-name check below treats as having no specific
        // section.
        sectionId=getIntent().getExtras().getString("SECTION_ID","");
        tab=getIntent().getStringExtra("TAB");

        Iterator<String> keysIterator=  filterJsonObj.keys();
        filterKeyList=new ArrayList<>();
        // The sort key is added first and unconditionally, so the list always has at least one
        // entry.
        filterKeyList.add(AppConstant.FILTER_SORT_KEY);
        while(keysIterator.hasNext()) {
            String keyStr = keysIterator.next();
            // Each option value is cast to JSONArray, so option values must be arrays. Only keys
            // with at least one element are considered.
            if(filterJsonObj.get(keyStr)!=null && ((JSONArray) filterJsonObj.get(keyStr)).length()>0) {
                // tab must be non-null here. In the section tab, the added-type key is never
                // listed, the list-name key is listed only when sectionId is empty, and all other
                // keys are listed.
                if (tab.equals(AppConstant.KEY_SECTION))
                {
                    if (tab.equals(AppConstant.KEY_SECTION) && (!keyStr.equals(AppConstant.KEY_ADDED_TYPE) && !keyStr.equals(AppConstant.KEY_LIST_NAME))) {
                        // When isCredaiApp is true, the list-name key is always left out, whatever
                        // the tab.
                        if (MyApplication.isCredaiApp) {
                            if (!keyStr.equals(AppConstant.KEY_LIST_NAME))
                                filterKeyList.add(keyStr);
                        } else {
                            filterKeyList.add(keyStr);
                        }
                    }
                    else if((keyStr.equals(AppConstant.KEY_LIST_NAME) && sectionId.equals("")))
                    {
                        // Example: tab is section, sectionId is "" and the key is list-name. The
                        // key is added only when isCredaiApp is false.
                        if (MyApplication.isCredaiApp) {
                            if (!keyStr.equals(AppConstant.KEY_LIST_NAME))
                                filterKeyList.add(keyStr);
                        } else {
                            filterKeyList.add(keyStr);
                        }
                    }
                } else {
                    // Outside the section tab, each non-empty key is listed, except list-name when
                    // isCredaiApp is true.
                    if (MyApplication.isCredaiApp) {
                        if (!keyStr.equals(AppConstant.KEY_LIST_NAME))
                            filterKeyList.add(keyStr);
                    } else {
                        filterKeyList.add(keyStr);
                    }
                }
            }
        }
    } catch (JSONException e) {
        e.printStackTrace();
    }
}
    /**
     * Callback method from {@link ItemListFragment.Callbacks}
     * indicating that the item with the given ID was selected.
     */
    @Override
    public void onItemSelected(String id) {
        if (mTwoPane) {

            // Id "0" is the sort row. Any other id clears the sort highlight so that only the
            // chosen category looks active.
            if(!"0".equalsIgnoreCase(id)){
                sortLayout.setChecked(false);
                sortByTextView.setTextColor(getApplicationContext().getResources().getColor(R.color.colorblack));
            }
            // In two-pane mode, show the detail view in this activity by
            // adding or replacing the detail fragment using a
            // fragment transaction.
            Bundle arguments = new Bundle();
            // The chosen id reaches the detail fragment as the "item_id" argument.
            arguments.putString("item_id", id);
            ItemDetailFragment fragment = new ItemDetailFragment();
            fragment.setArguments(arguments);
            // replace, not add, keeps a single detail fragment in the container however often
            // categories are switched.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.item_detail_container, fragment)
                    .commit();

        }
    }

    @Override
    public void setInstance(SortByCallbacks sortByCallbacks) {
      // Each call replaces the previous callback; only the latest one receives sort clicks.
      this.sortByCallbacks=sortByCallbacks;
    }

    //Filter Request formation
    private String getFiltersString(String fieldId, String values){
        // Example: fieldId "lang" with values ["A","B"] gives
        // {"lang":{"type":"string","filter":{"lang":{"operations":{"=":{"values":["A","B"],"joinOpr":"OR"}}}}}},
        // so the values in one field are joined with OR.
        return "{"+"\""+fieldId+"\":{\"type\":\"string\",\"filter\":{\""+fieldId+"\":{\"operations\":{\""+filterOparetor+"\":{\"values\":"+values+",\"joinOpr\":\"OR\"}}}}}}";
    }
    public void updateFilterCount() {
        // Writes the current static count into the title, for example "Filters (0)" right after
        // clear-all resets it.
        title.setText("Filters ("+selectedFilterCount+")");
    }
}
