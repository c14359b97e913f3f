/*
 * Shows one filter category's options as a list, taking them from one of three static filter maps
 * chosen by ItemListActivity.FILTER_TAG and keyed by the item id argument. The options go to a
 * ListViewAdapter together with that id and the host activity, which must be an ItemListActivity.
 */
package com.app.knimbusnewapp.filter.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.app.knimbusnewapp.R;
import com.app.knimbusnewapp.activities.LibraryDescriptionActivity;
import com.app.knimbusnewapp.activities.SearchActivity;
import com.app.knimbusnewapp.filter.activities.ItemListActivity;
import com.app.knimbusnewapp.filter.adapters.ListViewAdapter;
import com.app.knimbusnewapp.filter.contents.DummyContent;
import com.app.knimbusnewapp.fragments.ContentTypeFragment;
import com.app.knimbusnewapp.util.AppConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemDetailFragment extends Fragment {
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";

    private DummyContent.DummyItem mItem;
    ListView simpleList;
    ListViewAdapter adapter;
    String itemId;

    List<String> totalItemsList;
    List<String> alreadySelectedItems;
    Map<String, Boolean> tempSelectedMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tempSelectedMap = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_item_detail, container, false);
        simpleList = (ListView) rootView.findViewById(R.id.simpleListView);

        // The fragment must be created with arguments holding ARG_ITEM_ID; without arguments
        // getArguments() returns null and this line throws.
        itemId =  getArguments().getString(ARG_ITEM_ID);
        List<String> selectedList;
        List<String> totalItemsList;

        // "content type" is matched case-sensitively while the search tag ignores case; any other
        // tag falls through to the library description maps.
        if (ItemListActivity.FILTER_TAG.equals("content type")) {
            //content type fragment filter data
            selectedList = ContentTypeFragment.selectedFilters.get(itemId);
            totalItemsList = ContentTypeFragment.filterMap.get(itemId);
        } else if (ItemListActivity.FILTER_TAG.equalsIgnoreCase(AppConstant.KEY_FILTER_SEARCH_TAG)) {
            //search activity result filter data
            selectedList = SearchActivity.selectedFilters.get(itemId);
            totalItemsList = SearchActivity.filterMap.get(itemId);
        } else {
            //Library description activity result filter data

            selectedList = LibraryDescriptionActivity.selectedFilters.get(itemId);
            totalItemsList = LibraryDescriptionActivity.filterMap.get(itemId);
        }

        // A category with no entry in the chosen map shows as an empty list instead of throwing on
        // size().
        if (totalItemsList == null)
            totalItemsList = new ArrayList<>();


        // Sized exactly to the list, so toArray fills and returns this same array.
        String fruits[] = new String[totalItemsList.size()];

        String[] totalItemsArray = totalItemsList.toArray(fruits);

        // The cast throws ClassCastException if the host is any other activity.
        ListViewAdapter adapter = new ListViewAdapter((ItemListActivity) getActivity(), getContext(), R.layout.filter_detail_list_view, totalItemsArray, itemId);
        simpleList.setAdapter(adapter);


        return rootView;
    }
}
