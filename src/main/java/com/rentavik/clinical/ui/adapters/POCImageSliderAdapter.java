/*
 * Page adapter for an image slider. Each page inflates the slider layout, shows the image's
 * caption, and loads the image from its URL while a progress bar shows. Tapping the image opens a
 * full-screen viewer. Pages are plain views, so the view itself is the key object: instantiateItem
 * returns it and destroyItem removes it.
 */
package com.rentavik.clinical.ui.adapters;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.clinical.R;
import com.rentavik.clinical.models.poc.POCImageInfo;
import com.rentavik.clinical.ui.activity.FullScreenImageActivity;
import com.rentavik.clinical.ui.assist.ImageLoaderHelper;
import com.rentavik.clinical.ui.viewholder.POCImageSliderHolder;
import com.rentavik.clinical.utils.DesignUtils;

public class POCImageSliderAdapter extends PagerAdapter {
    /**
     * Starts as an empty array so getCount is 0 before data is set. setPOCImageInfos may also
     * store null, which getCount treats as empty, and setting it does not notify the pager.
     */
    private POCImageInfo[] pocImageInfos = new POCImageInfo[0];

    public void setPOCImageInfos(POCImageInfo[] imageInfos) {
        this.pocImageInfos = imageInfos;
    }

    @Override
    public float getPageWidth(int position) {
        // With more than one image, the first page takes 93% of the width so part of the next page
        // shows. For example, 3 images give page widths 0.93, 1 and 1, while a single image fills
        // the page.
        return position == 0 && getCount() > 1 ? 0.93f : 1f; // [0.0;1.0]
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View             rootView  = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_poc_img_slider, container, false);
        final String     url       = pocImageInfos[position].getImageUrl();
        String           subtitle  = pocImageInfos[position].getImageTitle();
        final POCImageSliderHolder holder    = new POCImageSliderHolder(rootView);
        holder.progressBar.setIndeterminate(true);
        holder.subTitleView.setText(subtitle);
        DesignUtils.addRipple(holder.subTitleView);

        holder.pocImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent fullScreenImageIntent = new Intent(holder.pocImageView.getContext(), FullScreenImageActivity.class);
                // The full-screen activity receives the URL under the extra key image_path.
                fullScreenImageIntent.putExtra("image_path", url);
                holder.pocImageView.getContext().startActivity(fullScreenImageIntent);
            }
        });

        ImageLoaderHelper.loadImage(url, holder.pocImageView, holder.progressBar);

        container.addView(rootView);
        return rootView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pocImageInfos == null ? 0 : pocImageInfos.length;
    }
}
