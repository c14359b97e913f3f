/*
 * Backs a list of filter choices with checkboxes. There is one row per map in allList, whose entry
 * under the field key is text shaped like "name (count)". The constructor loads the saved
 * selections for the tab ("0" subject, "1" author, "2" publisher, "3" type) from PreferenceManager
 * into filterList. getView marks a row's map with "is_selected" when the row's name matches a
 * saved entry. Checkbox changes write "is_selected" back into the row's map and add or remove the
 * name in that tab's preference set. allList starts empty and is filled from outside through its
 * public field.
 */
package com.app.knimbusnewapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.app.knimbusnewapp.R;
import com.app.knimbusnewapp.service.PreferenceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FilterListAdaptor extends BaseAdapter {

    Context mContext;
    /**
     * This is static, so it only holds the holder of the most recently bound row. getView
     * reassigns it at the start of every call before using it.
     */
    private static ViewHolder mViewHolder;
    int checkboxposition;

    /**
     * Each map holds the display text under the field key, and optionally a Boolean under
     * "is_selected". The listener reads the text under "sub_category", "author", "source" or
     * "source_type", depending on the tab.
     */
    public List<Map<String, Object>> allList = new ArrayList<Map<String, Object>>();
    LayoutInflater mLayoutInflater;

    private PreferenceManager preference;
    /**
     * Stays empty when selectedTab is null or not "0" to "3", so filterList stays null and no row
     * is preselected from preferences.
     */
    Set<String> filterPref = new HashSet<String>();
    List<String> filterList;
    String selValue;
    String field;
    String selfield;
    private String selectedTab;

    public FilterListAdaptor(final Context context, final String field, final String selfield, final Serializable selval,String selectedTab) {
        this.mContext = context;
        this.preference = new PreferenceManager(mContext.getApplicationContext());
        this.field = field;
        this.selfield = selfield;
        this.selectedTab = selectedTab;

        // Any exception while loading preferences is swallowed. filterList then keeps whatever
        // state it had reached, which may be null.
        try {

            if(selectedTab!=null && selectedTab.equals("0")) {
                this.filterPref = this.preference.getSubjectPreferences();

            } else if(selectedTab!=null && selectedTab.equals("1")) {
                this.filterPref = this.preference.getAuthorPreferences();

            }else if(selectedTab!=null && selectedTab.equals("2")) {
                this.filterPref = this.preference.getPublisherPreferences();

            }else if(selectedTab!=null && selectedTab.equals("3")) {
                this.filterPref = this.preference.getTypePreferences();

            }

            if (this.filterPref != null && this.filterPref.size() > 0) {
                // The set is copied into a list so that matched entries can be removed as rows
                // bind without changing the preference set itself.
                this.filterList = new ArrayList<String>(this.filterPref);

            }
        } catch (Exception e) {
        }

        this.mLayoutInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.allList.size();
    }

    @Override
    public Object getItem(final int position) {
        return this.allList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Records the row being bound. The shown code never reads this value.
        this.checkboxposition = position;
        if (convertView == null) {
            convertView = this.mLayoutInflater.inflate(R.layout.filter_list_view, parent, false);
            mViewHolder = new ViewHolder();
            mViewHolder.title = (TextView) convertView.findViewById(R.id.title);
            mViewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.tick);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // The title text is looked up under the key passed as field to the constructor.
        String convertedTitle = (String) this.allList.get(position).get(this.field);

        // Entries look like "name (count)"
        final String[] filterResult = convertedTitle.split("[\\(\\)]");
        // Splitting on parentheses turns "Physics (12)" into ["Physics ", "12"], so index 1 is the
        // count.
        final String count = filterResult[1];
        // Cutting at the last "(" and trimming turns "Physics (12)" into "Physics", which is the
        // name compared with saved entries.
        convertedTitle = convertedTitle.substring(0, convertedTitle.lastIndexOf("("));
        convertedTitle = convertedTitle.trim();

        String publisherName = null;
        // Only a title that is exactly one of the codes "12", "23" or "100" shows its label; a
        // name that merely holds those digits, such as "123", shows itself.
        if (convertedTitle.equals("12")) {
            publisherName = "Ebooks";

        } else if (convertedTitle.equals("23")) {
            publisherName = "Journals";

        } else if (convertedTitle.equals("100")) {
            publisherName = "News and Magazines";

        }

        if (publisherName != null) {
            mViewHolder.title.setText(publisherName);

        } else if (convertedTitle != null && !convertedTitle.isEmpty()) {
            mViewHolder.title.setText(convertedTitle);

        }

        // The tag lets the listener find this row's map even after the view is recycled for
        // another position.
        mViewHolder.checkbox.setTag(Integer.valueOf(position));

        if (count != null && count.equals("0")) {
            // A choice with no results cannot be toggled.
            mViewHolder.checkbox.setEnabled(false);
        } else {
            mViewHolder.checkbox.setEnabled(true);
        }

        Map<String, Object> map = null;
        if (this.filterList != null) {
            for (int j = 0; j < this.filterList.size(); j++) {

                // Saved type values are wrapped in double quotes (see tab "3" below). Replacing
                // the quotes and trimming lets them match the plain title. A match sets
                // "is_selected" in the row's map once; the saved entry is then dropped, so later
                // binds follow the row's own flag, which its checkbox sets.
                if (convertedTitle.equals(this.filterList.get(j).replace('"', ' ').trim())) {
                    map = this.allList.get(position);
                    map.put("is_selected", true);
                    // The loop breaks right after remove(j), so the shifted indexes are never
                    // read.
                    this.filterList.remove(j);
                    break;
                } else {
                    map = this.allList.get(position);
                }
            }
        } else {
            map = this.allList.get(position);
        }

        if (map != null) {
            final Boolean isSelected = (Boolean) map.get("is_selected");
            if (isSelected != null && isSelected.booleanValue()) {
                // A recycled checkbox still carries the previous row's listener here. Because the
                // tag already holds the new position, if that listener fires it writes this row's
                // own state back to this row's map and preferences.
                mViewHolder.checkbox.setChecked(true);
            } else {
                mViewHolder.checkbox.setChecked(false);
            }

            mViewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    try {
                        // The position comes from the tag, not from the captured position, so it
                        // always points to the row the checkbox currently shows.
                        final int pos = ((Integer) buttonView.getTag()).intValue();

                        final Map<String, Object> map = FilterListAdaptor.this.allList.get(pos);
                        map.put("is_selected", Boolean.valueOf(isChecked));

                        if(FilterListAdaptor.this.selectedTab!=null) {

                            if (FilterListAdaptor.this.selectedTab.equals("0")) {
                                final String category = FilterListAdaptor.this.allList.get(pos).get("sub_category").toString();
                                // Removes the count, so "Physics (12)" is saved as "Physics".
                                final String str = category.substring(0, category.lastIndexOf("("));
                                FilterListAdaptor.this.preference.setSubjectPreferences(str.trim(), isChecked);
                            }

                            if(FilterListAdaptor.this.selectedTab.equals("1")) {
                                final String category = FilterListAdaptor.this.allList.get(pos).get("author").toString();
                                final String str = category.substring(0, category.lastIndexOf("("));
                                FilterListAdaptor.this.preference.setAuthorPreferences(str.trim(), isChecked);
                            }

                            if(FilterListAdaptor.this.selectedTab.equals("2")) {
                                final String category = FilterListAdaptor.this.allList.get(pos).get("source").toString();
                                final String str = category.substring(0, category.lastIndexOf("("));
                                FilterListAdaptor.this.preference.setPublisherPreferences(str.trim(), isChecked);
                            }

                            if(FilterListAdaptor.this.selectedTab.equals("3")) {
                                final String category = FilterListAdaptor.this.allList.get(pos).get("source_type").toString();
                                final String str = category.substring(0, category.lastIndexOf("("));
                                // Type names are saved wrapped in double quotes. This is why the
                                // matching in getView replaces the quotes before comparing.
                                FilterListAdaptor.this.preference.setTypePreferences("\"" + str.trim() + "\"", isChecked);
                            }
                        }else
                        {
                            final String category = FilterListAdaptor.this.allList.get(pos).get("sub_category").toString();
                            final String str = category.substring(0, category.lastIndexOf("("));
                            FilterListAdaptor.this.preference.setSubjectPreferences(str, isChecked);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Caches the title and checkbox views of an inflated row in its tag, so recycled rows skip
     * findViewById.
     */
    private static class ViewHolder {
        TextView title;
        CheckBox checkbox;
    }
}
