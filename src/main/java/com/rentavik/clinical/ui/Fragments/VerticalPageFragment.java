/*
 * Shows one page of a flip case. When setData has supplied a FlipCase, the page's image is sized
 * to the card width and loaded through Universal Image Loader with a progress indicator, and its
 * page info is shown. With no data, the holder is bound as the closing page with a done button.
 * Both kinds of page send share taps to the hosting FlipCaseActivity, and setData must be called
 * before the view is created for its data to be used.
 */
package com.rentavik.clinical.ui.Fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.clinical.R;
import com.rentavik.clinical.models.FlipCase;
import com.rentavik.clinical.models.ImageData;
import com.rentavik.clinical.ui.activity.FlipCaseActivity;
import com.rentavik.clinical.ui.viewholder.FlipViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class VerticalPageFragment extends Fragment {

	private FlipCase data;
	FlipViewHolder vh;
	protected DisplayImageOptions mTalksDisplayImageOptions;
	private FlipCaseActivity mActivity;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		vh = new FlipViewHolder(inflater, container);
		// Images are cached both in memory and on disk.
		mTalksDisplayImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		if (data != null) {
			// Card width is the screen width minus the card_elevation dimension on each side.
			int CARDWIDTH = getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(R.dimen.card_elevation) * 2;
			ImageData biggestImage = data.image;
			// The height keeps the image's aspect ratio at card width: an 800x600 image on a 1000
			// px card gives 600*1000/800 = 750. If the image is null or its width is zero, the
			// exception is swallowed and the height stays 400.
			int h = 400;
			try {
				h = (biggestImage.height * CARDWIDTH) / biggestImage.width;
			} catch (Exception e){}
			vh.image.getLayoutParams().height = h;
			vh.image.getLayoutParams().width = CARDWIDTH;
		}
		// The cast assumes the host is a FlipCaseActivity, which the done and share handlers call.
		mActivity = (FlipCaseActivity)getActivity();
		return vh.itemView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (data != null) {
			ImageLoader.getInstance().displayImage(data.image.imageUrl, vh.image, mTalksDisplayImageOptions, mImageLoadingListener);
			vh.pageInfo.setText(data.pageInfo);
		} else  {
			// With no data the holder is bound with true, and its done button calls the activity's
			// done().
			vh.bind(true);
			vh.action_done.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.done();
				}
			});
		}
		vh.action_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.share();
			}
		});
	}
	public void setData(FlipCase data) {
		this.data = data;
	}
	/**
	 * The progress indicator is shown when loading starts and hidden on every outcome: failure,
	 * completion or cancellation.
	 */
	private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			vh.progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			vh.progress.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			vh.progress.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			vh.progress.setVisibility(View.GONE);
		}
	};
}
