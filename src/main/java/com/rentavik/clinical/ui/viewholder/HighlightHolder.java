/*
 * Inflates a highlight card with a title, an image and a close button. The title font is set, and
 * the close icon is tinted white with SRC_ATOP so it keeps its shape.
 */
package com.rentavik.clinical.ui.viewholder;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.utils.Fonts;

public class HighlightHolder extends ViewHolder {

    public final TextView title;
    public final ImageView image;
    public final ImageView actionClose;


    public HighlightHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.listitem_highlight, parent, false));
        title = itemView.findViewById(R.id.title);
        actionClose = itemView.findViewById(R.id.action_close);
        image = itemView.findViewById(R.id.image);

        actionClose.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        Fonts fonts = Fonts.getInstance(itemView.getContext());
        title.setTypeface(fonts.getPrimaryBold());

    }
}
