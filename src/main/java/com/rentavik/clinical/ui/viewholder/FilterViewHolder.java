/*
 * Inflates a filter list row with a title, a checkbox, a clickable area and a description, and
 * exposes them for the adapter to bind.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rentavik.clinical.R;

public class FilterViewHolder extends ViewHolder {

    public final TextView title;
    public final TextView desc;
    public final View container_desc;
    public final View primaryAction;
    public final CheckBox checkBox;

    public FilterViewHolder(LayoutInflater inflater, ViewGroup root) {
        super(inflater.inflate(R.layout.listitem_filter, root, false));

        title = itemView.findViewById(R.id.text);
        primaryAction = itemView.findViewById(R.id.primary_click_action);
        checkBox = itemView.findViewById(R.id.checkbox);

        // The description container is exposed separately, so callers can hide the whole subtext
        // block rather than only its text.
        container_desc = itemView.findViewById(R.id.container_subtext);
        desc = container_desc.findViewById(R.id.subtext);
    }

}
