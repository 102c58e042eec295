/*
 * Inflates the editor header layout, whose root view is itself the title TextView; the cast fails
 * if that root is any other view type.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentavik.clinical.R;

public class EditorHeaderHolder extends ViewHolder {

    public final TextView title;

    public EditorHeaderHolder(LayoutInflater inflater, ViewGroup gridView) {
        super(inflater.inflate(R.layout.listitem_editor_header, gridView, false));
        title = (TextView) itemView;
    }
}
