/*
 * Inflates the tag list item into the parent without attaching it, and keeps its single text view
 * for the adapter to fill.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentavik.clinical.R;

public class TagHolder extends ViewHolder {
    public TextView tagText;
    public TagHolder(LayoutInflater layoutInflater, ViewGroup parent){
        super(layoutInflater.inflate(R.layout.listitem_tag,parent,false));
        tagText = itemView.findViewById(R.id.text);
    }
}
