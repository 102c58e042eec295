/*
 * Pages image URLs as tiles sized from the parent dimensions passed to changeData, loading them
 * through Universal Image Loader with disk and memory caching. changeData replaces the list and
 * refreshes only when the size, the parent dimensions or any URL by index differ. getItemCount
 * stores the count in mCount, which onBindViewHolder uses for padding, the divider and the
 * "(n/total)" label. Before each load, the loader's caches are cleared if free memory is at or
 * below 2 MB.
 */
package com.rentavik.clinical.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.clinical.R;
import com.rentavik.clinical.models.ImageData;
import com.rentavik.clinical.ui.viewholder.GalleryHolder;
import com.rentavik.clinical.ui.viewholder.ViewHolder;
import com.rentavik.clinical.utils.L;
import com.rentavik.clinical.utils.MemoryUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends RecyclerAdapter<ViewHolder> {

    private View.OnClickListener mClickListener;
    /**
     * A final list filled and cleared in place, so the adapter never holds the caller's list.
     */
    private final List<ImageData> mImages;
    private int mParentHeight;
    private int mParentWidth;
    /**
     * Refreshed by each getItemCount call; binding reads whatever the last count left here.
     */
    private int mCount;

    public GalleryAdapter(Context context, boolean enabled) {
        super(context, enabled);
        mImages = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        L.d("onCreateViewHolder", "" + viewType);
        return new GalleryHolder(LayoutInflater.from(mContext), parent);
    }

    protected ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * RGB_565 uses two bytes per pixel instead of four, halving bitmap memory. Images fade in over
     * 250 ms.
     */
    private final DisplayImageOptions mTalksDisplayImageOptions = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
            .displayer(new FadeInBitmapDisplayer(250)).build();

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ImageData imgData = mImages.get(position);
        L.d("onBindViewHolder", "" + position);

        GalleryHolder vh = (GalleryHolder) holder;
        vh.itemView.setTag(R.id.tag_image_url, imgData.imageUrl);
        vh.itemView.setOnClickListener(mClickListener);

        // With several images, each tile is narrowed by one padding step and padded on the right
        // by half of it. For example, a 1080 px parent with 32 px padding gives a 1048 px view
        // with 16 px right padding. A single image fills the width.
        int padding = mCount > 1 ? mContext.getResources().getDimensionPixelSize(R.dimen.padding_default_double) : 0;
        // The last tile hides its divider.
        vh.divider.setVisibility(position == mCount - 1 ? View.GONE : View.VISIBLE);
        vh.image.getLayoutParams().height = mParentHeight;
        vh.image.getLayoutParams().width = mParentWidth - padding;
        vh.image.setPadding(0, 0, padding / 2, 0);
        vh.image.requestLayout();

        // Clears the recycled image so an old picture doesn't show while the new one loads.
        vh.image.setImageDrawable(null);
        if (mCount > 1) {
            vh.pageInfo.setVisibility(View.VISIBLE);
            vh.pageInfo.setText("(" + (position + 1) + "/" + mCount + ")");
        } else {
            vh.pageInfo.setVisibility(View.GONE);
        }

        final int BUFFER = 2; //MB

        // Free memory is truncated to whole megabytes before the comparison, so 2.9 MB becomes 2
        // and triggers the clearing.
        double availableMemory = (int) MemoryUtils.getFreeMemoryInMB();
        if (availableMemory <= BUFFER) {
            L.d("Memory", "Clearing image loader memory.. Before clearing:" + availableMemory + " MB");
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();
            L.d("Memory", "Clearing image loader memory.. After clearing:" + (int) MemoryUtils.getFreeMemoryInMB() + " MB");
        }
        // Displays through the shared loader instance with the options above.
        mImageLoader.displayImage(imgData.imageUrl, vh.image, mTalksDisplayImageOptions);
    }

    @Override
    public int getItemCount() {
        mCount = mImages.size();
        return mCount;
    }

    public void changeData(List<ImageData> images, int parentHeight, int parentWidth) {
        // Any difference in size or parent dimensions counts as a change at once. Otherwise the
        // URLs are compared pairwise below.
        boolean hasDataChanged = parentHeight != mParentHeight || parentWidth != mParentWidth || mImages.size() != images.size();

        if (!hasDataChanged) {
            for (int i = 0; i < mImages.size(); i++) {
                String oldImageUrl = mImages.get(i).imageUrl;
                String newImageUrl = images.get(i).imageUrl;
                if (!oldImageUrl.equals(newImageUrl)) {
                    hasDataChanged = true;
                    break;
                }
            }
        }

        if (hasDataChanged) {
            mParentHeight = parentHeight;
            mParentWidth = parentWidth;
            mImages.clear();
            mImages.addAll(images);
            notifyDataSetChanged();
        } else {
            L.d("Dataset is not changed..");
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // All tiles share a single view type.
        return 1;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        mClickListener = clickListener;
    }
}
