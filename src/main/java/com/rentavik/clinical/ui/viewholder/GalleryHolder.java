/*
 * Inflates one gallery page and exposes its image, its page-number label and a divider for the
 * adapter to fill in.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentavik.clinical.R;

public class GalleryHolder extends ViewHolder {

    public final ImageView image;
    public final TextView pageInfo;
    public final View divider;

    public GalleryHolder(LayoutInflater inflater, ViewGroup root) {
        super(inflater.inflate(R.layout.galleryitem_rounds, root, false));

        image = itemView.findViewById(R.id.image);
        pageInfo = itemView.findViewById(R.id.page_number);
        divider = itemView.findViewById(R.id.divider);
    }

}
