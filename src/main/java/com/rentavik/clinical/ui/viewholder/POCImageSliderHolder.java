/*
 * Wraps a view that is already in place for an image slide, keeping its image, subtitle and
 * progress bar, which callers fill in.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentavik.clinical.R;

public class POCImageSliderHolder {

    public ImageView pocImageView;
    public TextView subTitleView;
    public ProgressBar progressBar;

    /**
     * Does no inflation or styling; the given root view must already contain all three ids.
     */
    public POCImageSliderHolder(View rootView){
        pocImageView = rootView.findViewById(R.id.poc_image);
        subTitleView = rootView.findViewById(R.id.poc_image_subtitle);
        progressBar = rootView.findViewById(R.id.poc_progress_bar);
    }
}
