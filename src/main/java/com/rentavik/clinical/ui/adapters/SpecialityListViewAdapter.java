/*
 * Shows a plain list of speciality names in an AdapterView, one text row per string, reusing row
 * views through a holder stored in each view's tag.
 */
package com.rentavik.clinical.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentavik.clinical.R;

import java.util.List;

/**
 * List adapter showing speciality names.
 */
public class SpecialityListViewAdapter extends BaseAdapter {
    /**
     * Kept by reference, not copied, so changes to the caller's list show once the adapter is
     * notified.
     */
    private List<String> list;
    private LayoutInflater inflater = null;
    private Context mContext;

    public SpecialityListViewAdapter(Context context, List<String> list) {
        this.list = list;
        mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolderItem viewholder = null;
        // A new row is inflated and its holder stored as the view's tag only once; a recycled view
        // brings its holder back through getTag, skipping the lookup.
        if (convertView == null) {
            // Inflate layout
            convertView = inflater.inflate(R.layout.speciality_row_list_item, null);
            // Initialise holder
            viewholder = new ViewHolderItem();
            viewholder.specialityName = convertView.findViewById(R.id.specialityTextView);
            // Set Holder
            convertView.setTag(viewholder);
        } else {
            // Update Holder
            viewholder = (ViewHolderItem) convertView.getTag();
        }

        // Get Data
        String speciality = getItem(position);

        viewholder.specialityName.setText(speciality);

        return convertView;
    }

    class ViewHolderItem {
        public TextView specialityName;
    }
}
