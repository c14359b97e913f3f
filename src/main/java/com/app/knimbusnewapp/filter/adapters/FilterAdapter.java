/*
 * Renders each filter item as one row showing its content text, white when the row's
 * CheckableLinearLayout is checked and black otherwise. resetAll forces every row back to black
 * and redraws the list. The caller must then call resetFlag, or checked rows never turn white
 * again.
 */
package com.app.knimbusnewapp.filter.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.knimbusnewapp.R;
import com.app.knimbusnewapp.filter.contents.DummyContent;
import com.app.knimbusnewapp.util.CheckableLinearLayout;

import java.util.List;

public class FilterAdapter extends ArrayAdapter<DummyContent.DummyItem> {
    Context context;
    /**
     * This is the same list handed to the superclass, and getView reads rows from it directly by
     * position.
     */
    private final List<DummyContent.DummyItem> items;
    boolean resetAll= false ,isFirstRun=true;

    public FilterAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<DummyContent.DummyItem> objects) {
        super(context, resource, textViewResourceId, objects);
        this.context=context;
        this.items=objects;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused as it is, and only its text and colour are rewritten below.
        if(convertView==null){
            LayoutInflater inflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView=inflater.inflate(R.layout.filter_list_layout,parent,false);
        }

        ((TextView) convertView.findViewById(android.R.id.text1)).setText(items.get(position).content);

        // This cast requires the root of filter_list_layout to be a CheckableLinearLayout.
        if (((CheckableLinearLayout) convertView).isChecked()){
            ((TextView) convertView.findViewById(android.R.id.text1)).setTextColor(context.getResources().getColor(R.color.colorWhite));
        }else{
            ((TextView) convertView.findViewById(android.R.id.text1)).setTextColor(context.getResources().getColor(R.color.colorblack));
        }
        // This runs after the checked test, so a pending reset wins over the checked state.
        if(resetAll){
            ((TextView) convertView.findViewById(android.R.id.text1)).setTextColor(context.getResources().getColor(R.color.colorblack));
        }
        return convertView;
    }

    public void resetAll(){
        // The flag stays set through every later redraw until resetFlag clears it.
        resetAll=true;
        notifyDataSetChanged();
    }

    public void resetFlag(){
        resetAll=false;
    }
}
