package com.app.knimbusnewapp.filter.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.app.knimbusnewapp.R;
import com.app.knimbusnewapp.filter.adapters.FilterAdapter;
import com.app.knimbusnewapp.filter.contents.DummyContent;
import com.app.knimbusnewapp.filter.interfaces.SortByCallbacks;

import java.util.List;

/**
 * The left list of the filter screen: one row per filter group of DummyContent. A tap tells the
 * activity which group (its id) was chosen, and in two-pane mode the chosen row shows as checked.
 * When the activity's sort cell is chosen instead, onSortByClicked clears the checked row.
 * <p/>
 * Activities containing this fragment MUST implement the {@link Callbacks} interface.
 */
public class ItemListFragment extends ListFragment implements SortByCallbacks {

    private Callbacks mCallbacks;
    private FilterAdapter adapter;
    private List<DummyContent.DummyItem> items;

    /**
     * Implemented by the activity holding this fragment: told of the chosen group, and handed
     * this fragment as the one that reacts to its sort cell.
     */
    public interface Callbacks {
        void onItemSelected(String id);

        void setInstance(SortByCallbacks sortByCallbacks);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCallbacks = (Callbacks) context;
        // The activity calls onSortByClicked on the callback it is given here.
        mCallbacks.setInstance(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity reads FILTER_TAG, sectionId and tab from its intent after the layout
        // holding this fragment is inflated, so the groups are read here and not in onCreate.
        items = DummyContent.getInstance().getItemsList();
        adapter = new FilterAdapter(getActivity(), R.layout.filter_list_layout, android.R.id.text1, items);
        setListAdapter(adapter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // The ListView has already checked the tapped row; redraw the rows so the checked one
        // gets its white text again after a sort click made them all black.
        adapter.resetFlag();
        adapter.notifyDataSetChanged();
        mCallbacks.onItemSelected(items.get(position).id);
    }

    /**
     * Turns on activate-on-click mode. When this mode is on, list items will be given the
     * checked state when touched.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        getListView().setChoiceMode(activateOnItemClick
                ? ListView.CHOICE_MODE_SINGLE
                : ListView.CHOICE_MODE_NONE);
    }

    /**
     * The activity's sort cell was chosen: no group stays checked, and every row draws black.
     */
    @Override
    public void onSortByClicked() {
        getListView().clearChoices();
        adapter.resetAll();
    }
}
