/*
 * Builds the list of filter categories from a JSON object that maps each key to an array of
 * {value, count} entries. FILTER_TAG chooses the source object from the same three classes that
 * ListViewAdapter reads its store from. getItemsList turns each non-empty key into a DummyItem:
 * content is a display label and meaning is a comma-joined summary of values and counts. It skips
 * some keys and, under isCredaiApp, moves the tag and chapter items to the front. One lazily
 * created instance holds the latest result in ITEMS.
 */
package com.app.knimbusnewapp.filter.contents;

import com.app.knimbusnewapp.activities.LibraryDescriptionActivity;
import com.app.knimbusnewapp.activities.SearchActivity;
import com.app.knimbusnewapp.filter.activities.ItemListActivity;
import com.app.knimbusnewapp.fragments.ContentTypeFragment;
import com.app.knimbusnewapp.util.AppConstant;
import com.app.knimbusnewapp.util.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DummyContent {
    /**
     * The instance is created on the first getInstance call and shared afterwards.
     */
    private static DummyContent instance = null;

    /**
     * The filter items.
     */
    public List<DummyItem> ITEMS = new ArrayList<DummyItem>();

    /**
     * A map of filter items, by ID.
     */
    public Map<String, DummyItem> ITEM_MAP = new HashMap<String, DummyItem>();



    private DummyContent() {
    }

    public static DummyContent getInstance() {
        if (instance == null) {
            instance = new DummyContent();
        }
        return instance;
    }


    public List<DummyItem> getItemsList(){

        // Each call assigns a fresh list, so a list returned by an earlier call keeps its old
        // items.
        ITEMS = new ArrayList<DummyItem>();
        Iterator<String> keysIterator;
        if(ItemListActivity.FILTER_TAG.equals("content type")){
            keysIterator = ContentTypeFragment.filterJsonObject.keys();
        }else if(ItemListActivity.FILTER_TAG.equalsIgnoreCase(AppConstant.KEY_FILTER_SEARCH_TAG)){
            keysIterator = SearchActivity.filterJsonObject.keys();
        }else{
            keysIterator = LibraryDescriptionActivity.filterJsonObject.keys();
        }

        int j=0;

        // ITEMS was just emptied, so this test always holds and ids start at "1".
        if(ITEMS.size()==0){
            j++;
        }


        // Each key gives at most one item. Keys whose arrays are empty or fail to parse give none.
        while(keysIterator.hasNext()){
            StringBuilder stringBuilder = new StringBuilder();
            String keyStr = keysIterator.next();
            try {
                JSONArray nestedJsonArray;
                if(ItemListActivity.FILTER_TAG.equals("content type")){
                    nestedJsonArray = ContentTypeFragment.filterJsonObject.getJSONArray(keyStr);
                }else if(ItemListActivity.FILTER_TAG.equalsIgnoreCase(AppConstant.KEY_FILTER_SEARCH_TAG)){
                    nestedJsonArray = SearchActivity.filterJsonObject.getJSONArray(keyStr);
                }else{
                    nestedJsonArray = LibraryDescriptionActivity.filterJsonObject.getJSONArray(keyStr);
                }
                if (nestedJsonArray.length() > 0) {
                    for (int i = 0; i < nestedJsonArray.length(); i++) {
                        JSONObject cauObject = nestedJsonArray.getJSONObject(i);
                        // getString throws when an entry lacks "count" or "value", and the catch
                        // below then skips the whole key.
                        String count = cauObject.getString("count");
                        String value = cauObject.getString("value");

                        // Example: entries {value " Books ", count 3} and {value "Journals", count
                        // 5} give "Books (3),Journals (5)", with no comma after the last one.
                        if (i == nestedJsonArray.length() - 1) {

                            stringBuilder.append(value.trim() + " (" + count + ")");
                        } else {
                            stringBuilder.append(value.trim() + " (" + count + ")" + ",");
                        }
                    }

                    // Raw keys are replaced by display labels. KEY_LIST_NAME is relabelled when
                    // sectionId is empty or outside the section tab, and KEY_ADDED_TYPE only outside
                    // the section tab, as ItemListActivity.filterKeyList lists them;
                    // otherwise they keep the raw key and are dropped below. Under isCredaiApp,
                    // tag and chapter get their own labels.
                    if (keyStr.equals(AppConstant.KEY_ACCESS_TYPE)) {
                        keyStr = AppConstant.KEY_ACCESS_TYPE_VALUE;
                    } else if (keyStr.equals(AppConstant.KEY_SUB_CATEGORY_NAME)) {
                        keyStr = AppConstant.KEY_SUB_CATEGORY_NAME_VALUE;
                    } else if (keyStr.equals(AppConstant.KEY_PUBLISHER_SOURCE)) {
                        keyStr = AppConstant.KEY_PUBLISHER_SOURCE_VALUE;
                    } else if (keyStr.equals(AppConstant.KEY_PUBLICATION_YEAR)) {
                        keyStr = AppConstant.KEY_PUBLICATION_YEAR_VALUE;
                    } else if (keyStr.equals(AppConstant.KEY_SOURCE_TYPE_CODE)) {
                        keyStr = AppConstant.KEY_SOURCE_TYPE_CODE_VALUE;
                    } else if (keyStr.equals(AppConstant.KEY_AUTHOR)) {
                        keyStr = AppConstant.KEY_AUTHOR_VALUE;
                    } else if (keyStr.equals(AppConstant.KEY_PUBLICATION_NAME)) {
                        keyStr = AppConstant.KEY_PUBLICATION_NAME_VALUE;
                    } else if (keyStr.equals(AppConstant.KEY_PACKAGE_NAME)) {
                        keyStr = AppConstant.KEY_PACKAGE_NAME_VALUE;
                    } else if (keyStr.equals(AppConstant.KEY_LIST_NAME) && (ItemListActivity.sectionId.equals("") || !ItemListActivity.tab.equals(AppConstant.KEY_SECTION))) {
                        keyStr = AppConstant.KEY_LIST_NAME_VALUE;
                    } else if (keyStr.equals(AppConstant.KEY_ADDED_TYPE) && !ItemListActivity.tab.equals(AppConstant.KEY_SECTION)) {
                        keyStr = AppConstant.KEY_ADDED_TYPE_VALUE;
                    }else if (keyStr.equals(AppConstant.KEY_TAG)) {
                        if(MyApplication.isCredaiApp)
                            keyStr = AppConstant.KEY_TAG_VALUE_CREDAI;
                        else
                            keyStr = AppConstant.KEY_TAG_VALUE;
                    }else if (keyStr.equals(AppConstant.KEY_BOOK_NAME)) {
                        keyStr = AppConstant.KEY_BOOK_NAME_VALUE;
                    }else if (keyStr.equals(AppConstant.KEY_CHAPTER_NAME)) {
                        if(MyApplication.isCredaiApp)
                            keyStr = AppConstant.KEY_CHAPTER_NAME_VALUE_CREDAI;
                        else
                            keyStr = AppConstant.KEY_CHAPTER_NAME_VALUE;
                    }else if (keyStr.equals(AppConstant.KEY_COMPANY_NAME)) {
                        keyStr = AppConstant.KEY_COMPANY_NAME_VALUE;
                    }else if (keyStr.equals(AppConstant.KEY_COURSE_NAME)) {
                        keyStr = AppConstant.KEY_COURSE_NAME_VALUE;
                    }else if (keyStr.equals(AppConstant.KEY_UNIT_NAME)) {
                        keyStr = AppConstant.KEY_UNIT_NAME_VALUE;
                    }else if (keyStr.equals(AppConstant.KEY_YEAR)) {
                        keyStr = AppConstant.KEY_YEAR_VALUE;
                    }else if (keyStr.equals(AppConstant.KEY_DEPT)) {
                        keyStr = AppConstant.KEY_DEPT_VALUE;
                    }else if (keyStr.equals(AppConstant.KEY_F9)) {
                        keyStr = AppConstant.KEY_F9_VALUE;
                    }else if (keyStr.equals(AppConstant.KEY_F10)) {
                        keyStr = AppConstant.KEY_F10_VALUE;
                    }else if (keyStr.equals(AppConstant.KEY_F11)) {
                        keyStr = AppConstant.KEY_F11_VALUE;
                    }else if (keyStr.equals(AppConstant.KEY_F12)) {
                        keyStr = AppConstant.KEY_F12_VALUE;
                    }else if (keyStr.equals(AppConstant.KEY_F13)) {
                        keyStr = AppConstant.KEY_F13_VALUE;
                    }

                    // Here keyStr holds a label, or the raw key when no branch above matched. So
                    // only a raw KEY_LIST_NAME or KEY_ADDED_TYPE is dropped at this step.
                    if (keyStr.equals(AppConstant.KEY_LIST_NAME) || keyStr.equals(AppConstant.KEY_ADDED_TYPE)){
                        //dont add these keys
                    }else if (keyStr.equals(AppConstant.ORG_ID) || keyStr.equals(AppConstant.PRODUCT_ID) || keyStr.equals(AppConstant.CONSORTIA_ID)) {
                        // These keys add no item but still use up an id. Example: keys access
                        // type, org id, author give ids "1" and "3".
                        j++;
                    }else {
                        //the Credai app does not show the list name filter
                        if(!MyApplication.isCredaiApp){
                            ITEMS.add(new DummyItem(String.valueOf(j), keyStr, stringBuilder.toString()));
                            j++;
                        }else{
                            // Under isCredaiApp, a relabelled list name is dropped too, and it
                            // uses up no id.
                            if (!keyStr.equals(AppConstant.KEY_LIST_NAME_VALUE)) {
                                ITEMS.add(new DummyItem(String.valueOf(j), keyStr, stringBuilder.toString()));
                                j++;
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                // A skipped key has not reached the add, so it leaves j unchanged.
                e.printStackTrace();
                continue;
            }
        }

        // Reordering happens after all ids are assigned, so under isCredaiApp ids no longer follow
        // list order.
        if (MyApplication.isCredaiApp){
            reArrangeListAsPerCredai();
        }

        return ITEMS;
    }

    /**
     * Moves the chapter item to index 0, then the tag item to index 0. When both exist, the tag
     * item ends first and the chapter item second. Labels are compared ignoring case.
     */
    private void reArrangeListAsPerCredai(){
        DummyItem item=null;
        for(int i =0 ;i<ITEMS.size();i++){
            DummyItem d=ITEMS.get(i);
            if(d.content.equalsIgnoreCase(AppConstant.KEY_CHAPTER_NAME_VALUE_CREDAI)){
                item=d;
                ITEMS.remove(i);
            }
        }
        if(item !=null){
            ITEMS.add(0,item);
        }

        item=null;
        for(int i =0 ;i<ITEMS.size();i++){
            DummyItem d=ITEMS.get(i);
            if(d.content.equalsIgnoreCase(AppConstant.KEY_TAG_VALUE_CREDAI)){
                item=d;
                ITEMS.remove(i);
            }
        }
        if(item !=null){
            ITEMS.add(0,item);
        }
    }

    public Map<String, DummyItem> getItemsMap(){
        // Returns the shared ITEM_MAP itself, not a copy.
        if(ITEM_MAP!=null)
            return ITEM_MAP;
        else
            return null;
    }

    /**
     * One filter category: id is the sequence number from getItemsList, content the display label
     * and meaning the comma-joined values with counts.
     */
    public static class DummyItem {
        public String id;
        public String content;
        public String meaning;

        public DummyItem(String id, String content, String meaning) {
            this.id = id;
            this.content = content;
            this.meaning = meaning;
        }

        @Override
        public String toString() {
            return content;
        }
    }
}
