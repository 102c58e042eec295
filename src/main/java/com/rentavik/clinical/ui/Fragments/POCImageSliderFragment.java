/*
 * Shows one slider page with a subtitle and an image loaded from a URL. newInstance packs the
 * values into the fragment's arguments, and onCreateView reads them back, sizes the image view and
 * starts the load through Universal Image Loader with memory and disk caching. An indeterminate
 * progress bar is visible while the load runs and is hidden when it finishes, fails or is
 * cancelled.
 */
package com.rentavik.clinical.ui.Fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.clinical.R;
import com.rentavik.clinical.models.poc.POCImageInfo;
import com.rentavik.clinical.ui.viewholder.POCImageSliderHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class POCImageSliderFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance and onCreateView, so a value is only read back when both
     * sides use the same string.
     */
    private static final String PARAM_IMAGE_URL = "image_url";
    private static final String PARAM_SUBTITLE = "subtitle";
    private static final String PARAM_IMAGE_WIDTH = "width";
    private static final String PARAM_IMAGE_HEIGHT = "height";
    /**
     * Holds the view inflated by the latest onCreateView call. It is replaced each time the view
     * is recreated.
     */
    private View mRootView;

    /**
     * Only the URL and title go into the arguments. Without the width and height keys the image
     * keeps the layout's match_parent size.
     */
    public static POCImageSliderFragment newInstance(POCImageInfo imageInfo) {
        Bundle args = new Bundle();
        args.putString(PARAM_IMAGE_URL, imageInfo.getImageUrl());
        args.putString(PARAM_SUBTITLE, imageInfo.getImageTitle());
        POCImageSliderFragment pocImageSliderFragment = new POCImageSliderFragment();
        pocImageSliderFragment.setArguments(args);
        return pocImageSliderFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.layout_poc_img_slider, container, false);

        // getArguments() must be non-null here, so the fragment has to be given arguments, as
        // newInstance does. A missing URL or subtitle falls back to an empty string.
        String url = getArguments().getString(PARAM_IMAGE_URL, "");
        String subtitle = getArguments().getString(PARAM_SUBTITLE, "");
        // A missing key gives MATCH_PARENT, the layout's own size. Both values go straight into the
        // layout params as pixel sizes.
        int width = getArguments().getInt(PARAM_IMAGE_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT);
        final int height = getArguments().getInt(PARAM_IMAGE_HEIGHT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The holder gives direct access to the progress bar, subtitle and image view inside the
        // inflated layout.
        POCImageSliderHolder holder = new POCImageSliderHolder(mRootView);
        // Indeterminate because the listener below only reports start and end, never progress.
        holder.progressBar.setIndeterminate(true);
        holder.subTitleView.setText(subtitle);

        // Built again for each view creation. With caching on, a page whose view is recreated can
        // take its image from memory or disk instead of fetching the URL again.
        DisplayImageOptions mTalksDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // The layout params are changed in place before the first layout pass and before the load
        // starts, so no separate setLayoutParams call is made.
        holder.pocImageView.getLayoutParams().width = width;
        holder.pocImageView.getLayoutParams().height = height;

        // Each listener callback except onLoadingStarted hides the bar, so it never stays on
        // screen once the load has ended in any way.
        ImageLoader.getInstance().displayImage(url, holder.pocImageView, mTalksDisplayImageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                holder.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                holder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The loaded bitmap is not used here because the loader has already set it on
                // pocImageView.
                holder.progressBar.setVisibility(View.GONE);


            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                holder.progressBar.setVisibility(View.GONE);
            }
        });
        return mRootView;
    }

}
