/*
 * Shows the option strings of one filter as tappable rows and keeps the user's picks in a shared
 * selection store. ItemListActivity.FILTER_TAG chooses the store: ContentTypeFragment,
 * SearchActivity or LibraryDescriptionActivity. mId picks the filter's key name from
 * ItemListActivity.filterKeyList, and the value "0" marks the single-choice sort-by filter.
 * getView merges the stored picks into selectedList and colours each row from them. A tap changes
 * the picks, tells the activity to update its count and writes selectedList back to the store
 * under the filter's key.
 */
package com.app.knimbusnewapp.filter.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.knimbusnewapp.R;
import com.app.knimbusnewapp.activities.LibraryDescriptionActivity;
import com.app.knimbusnewapp.activities.SearchActivity;
import com.app.knimbusnewapp.filter.activities.ItemListActivity;
import com.app.knimbusnewapp.fragments.ContentTypeFragment;
import com.app.knimbusnewapp.util.AppConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ListViewAdapter extends ArrayAdapter {
    Context context;
    int layoutResourceId;
    String[] array,trimArray;
    /**
     * These are the picks for this filter across all rows. The list outlives each getView call and
     * is what every click writes back.
     */
    List<String> selectedList;
    Map<String,String> tempMap;
    ItemListActivity activity;
    String mId,positionOfKey;
    /**
     * Holds one flag per row of array and is used only for the sort-by filter, where a click
     * leaves exactly one flag set.
     */
    boolean[] sortByMarkupList;


    public ListViewAdapter( ItemListActivity activity,Context context, int layoutResourceId, String[] data,String mId) {
        super(context, layoutResourceId, data);
        this.activity = activity;
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.array = data;
        this.mId = mId;
        selectedList = new ArrayList<String>();
        tempMap = new HashMap<String, String>();
        sortByMarkupList = new boolean[array.length];
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        FilterViewHolder holder = null;

        if(row == null)
        {
            LayoutInflater inflater = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            // Because the parent is null, the layout_ attributes on the root are not resolved
            // against the list.
            row = inflater.inflate(R.layout.filter_detail_list_view, null);

            holder = new FilterViewHolder();

            holder.txtTitle = (TextView)row.findViewById(R.id.textView);


            // The holder caches the TextView, so recycled rows skip findViewById.
            row.setTag(holder);
        }
        else
        {
            holder = (FilterViewHolder)row.getTag();
        }

        List<String> alreadSelectedItems ;

        if(ItemListActivity.FILTER_TAG.equals("content type")){
            // The store is keyed by the filter's key name, found through the numeric mId. parseInt
            // throws NumberFormatException if mId is not a number.
            alreadSelectedItems= ContentTypeFragment.selectedFilters.get(ItemListActivity.filterKeyList.get(Integer.parseInt(mId)));
        }else if(ItemListActivity.FILTER_TAG.equalsIgnoreCase(AppConstant.KEY_FILTER_SEARCH_TAG)){
            alreadSelectedItems= SearchActivity.selectedFilters.get(ItemListActivity.filterKeyList.get(Integer.parseInt(mId)));
        }else{
            alreadSelectedItems= LibraryDescriptionActivity.selectedFilters.get(ItemListActivity.filterKeyList.get(Integer.parseInt(mId)));

        }

        if (alreadSelectedItems != null) {
            // Every stored selection is kept, drawn or not, so a click saves them all.
            selectedList.removeAll(alreadSelectedItems);
            selectedList.addAll(alreadSelectedItems);

            List<String> totalItems ;

            if(ItemListActivity.FILTER_TAG.equals("content type")){
                // Unlike selectedFilters, filterMap is keyed by mId itself, and its list is read
                // at the same position as the row.
                totalItems= ContentTypeFragment.filterMap.get(mId);
            }else if(ItemListActivity.FILTER_TAG.equalsIgnoreCase(AppConstant.KEY_FILTER_SEARCH_TAG)){
                totalItems= SearchActivity.filterMap.get(mId);
            }else{
                totalItems= LibraryDescriptionActivity.filterMap.get(mId);
            }


            // Example: with stored picks ["A"] and totalItems ["A","B"], row 0 turns blue with
            // white text and row 1 is transparent with black text.
            if (alreadSelectedItems.contains(totalItems.get(position))) {
                if (!selectedList.contains(totalItems.get(position)))
                    selectedList.add(totalItems.get(position));
                holder.txtTitle.setBackgroundColor(context.getResources().getColor(R.color.bluee));
                holder.txtTitle.setTextColor(context.getResources().getColor(R.color.colorWhite));

                //Sort by: remember the selected option
                if("0".equals(mId)){
                    sortByMarkupList[position]=true;
                }
            } else {
                holder.txtTitle.setBackgroundColor(Color.TRANSPARENT);
                holder.txtTitle.setTextColor(context.getResources().getColor(R.color.colorblack));
            }
        }

        //Sort by: highlight the selected option
        if("0".equals(mId) && sortByMarkupList.length == array.length){
            // For sort-by, these flags override the colours the stored picks gave, so the last
            // clicked option stays highlighted.
            if (sortByMarkupList[position]){
                holder.txtTitle.setBackgroundColor(context.getResources().getColor(R.color.bluee));
                holder.txtTitle.setTextColor(context.getResources().getColor(R.color.colorWhite));
            }else {
                holder.txtTitle.setBackgroundColor(Color.TRANSPARENT);
                holder.txtTitle.setTextColor(context.getResources().getColor(R.color.colorblack));
                }

        }



        holder.txtTitle.setText(array[position]);
        holder.txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sort-by is single choice. The clicked row becomes the only flagged row and the
                // only option in selectedList. Example: rows ["A","B","C"] with "A" picked, then a
                // click on row 2, give flags [false,false,true] and swap "A" for "C".
                // selectedFilterCount is not changed in this branch.
                if("0".equals(mId)) {
                    //sort by
                        for (int i=0;i<sortByMarkupList.length;i++) {
                            if (position == i){
                                sortByMarkupList[i] = true;
                                String selected=array[i];
                                if (!selectedList.contains(selected)) {
                                    selectedList.add(selected);
                                }
                            }else{
                                sortByMarkupList[i] = false;
                                String selected=array[i];
                                if (selectedList.contains(selected)) {
                                    selectedList.remove(selected);
                                }
                            }
                        }

                        // Only the tapped row is at hand, so the whole list is redrawn to clear
                        // the previous highlight.
                        notifyDataSetChanged();
                }else{
                    // Other filters toggle each option. The text is read from the tapped view, and
                    // its colours are set directly without redrawing the list.
                    String selected = ((TextView) view.findViewById(R.id.textView)).getText().toString();
                    if (!selectedList.contains(selected)) {
                        ((TextView) view.findViewById(R.id.textView)).setBackgroundColor(context.getResources().getColor(R.color.bluee));
                        ((TextView) view.findViewById(R.id.textView)).setTextColor(context.getResources().getColor(R.color.colorWhite));
                        selectedList.add(selected);
                        // The shared count goes up by one on each add and down by one on each
                        // remove.
                        ItemListActivity.selectedFilterCount++;
                    } else {
                        ((TextView) view.findViewById(R.id.textView)).setBackgroundColor(Color.TRANSPARENT);
                        ((TextView) view.findViewById(R.id.textView)).setTextColor(context.getResources().getColor(R.color.colorblack));
                        selectedList.remove(selected);
                        ItemListActivity.selectedFilterCount--;
                    }

                }
                // This is called after both branches, including sort-by, where the count has not
                // changed.
                activity.updateFilterCount();

                if(ItemListActivity.FILTER_TAG.equals("content type")){
                    // The HashSet copy drops duplicates but not selectedList's order, and the
                    // store gets a new list rather than selectedList itself.
                    ContentTypeFragment.selectedFilters.put(ItemListActivity.filterKeyList.get(Integer.parseInt(mId)),new ArrayList<String>(new HashSet<String>(selectedList)));
                }else if(ItemListActivity.FILTER_TAG.equalsIgnoreCase(AppConstant.KEY_FILTER_SEARCH_TAG)){
                    SearchActivity.selectedFilters.put(ItemListActivity.filterKeyList.get(Integer.parseInt(mId)),new ArrayList<String>(new HashSet<String>(selectedList)));
                }else{
                    LibraryDescriptionActivity.selectedFilters.put(ItemListActivity.filterKeyList.get(Integer.parseInt(mId)),new ArrayList<String>(new HashSet<String>(selectedList)));
                }

            }
        });
        return row;
    }

    @Override
    public int getCount() {
        // Delegates unchanged to ArrayAdapter.
        return super.getCount();
    }

    @Override
    public int getPosition(Object item) {
        return super.getPosition(item);
    }

    /**
     * Holds the row's TextView and is stored in the row's tag.
     */
    class FilterViewHolder
    {
        TextView txtTitle;
    }
}
