/*
 * Builds Universal Image Loader display settings and starts image loads into ImageView widgets.
 * Three factory methods return option sets that differ in placeholder drawable, rounded corners
 * and scale type. loadImage pairs a load with an optional progress bar. The two loadProfileImage
 * overloads first paint a letter tile, then may replace it with the remote picture. Every load
 * goes through the shared ImageLoader singleton, which must be configured before any of these
 * methods runs.
 */
package com.rentavik.clinical.ui.assist;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.rentavik.clinical.R;
import com.rentavik.clinical.utils.ConnectivityUtils;
import com.rentavik.clinical.utils.L;
import com.rentavik.clinical.utils.LetterTileProvider;
import com.rentavik.clinical.utils.MemoryUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderHelper {

	/**
	 * Card images use one placeholder for both a null or empty URI and a failed load. Corners are
	 * rounded by the card corner radius resource, read in pixels from the given context.
	 */
	public static DisplayImageOptions getDisplayOption_Todays(Context context) {
		return new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.image_place_holder)
				.showImageOnFail(R.drawable.image_place_holder)
				.displayer(new RoundedBitmapDisplayer(context.getResources()
			.getDimensionPixelSize(R.dimen.card_corner_radius)))
				.cacheInMemory(true).cacheOnDisk(true).build();
	}
	
/**
 * Same as the card options but with the avatar placeholder and EXACTLY scaling, so decoding scales
 * the image to the target view's size.
 */
public static DisplayImageOptions getDisplayOption_Profile(Context context) {
	return new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.icon_avatar)
			.showImageOnFail(R.drawable.icon_avatar)
			.displayer(new RoundedBitmapDisplayer(context.getResources()
		.getDimensionPixelSize(R.dimen.card_corner_radius)))
			.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();
}
/**
 * There is no rounding displayer here, so the launcher icon and loaded images keep square corners.
 */
public static DisplayImageOptions getDisplayOption_Notification(Context context) {
	return new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.mipmap.ic_launcher)
			.showImageOnFail(R.mipmap.ic_launcher)
			.cacheInMemory(true).cacheOnDisk(true).build();
}


	/**
	 * A null progress bar just skips the visibility changes. New options are built on each call,
	 * and only a failed load gets a fallback drawable.
	 */
	public static void loadImage(String url, final ImageView imgView,
			final ProgressBar progressBar) {
		DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.ic_img_downloading_primary)
				.cacheInMemory(true).cacheOnDisk(true).build();

		ImageLoader.getInstance().displayImage(url, imgView,
				displayImageOptions, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// The bar is shown when loading begins and hidden by each of the three end
						// callbacks, so it goes away whether the load succeeds, fails or is
						// cancelled.
						if (progressBar != null)
							progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						if (progressBar != null)
							progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (progressBar != null)
							progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						if (progressBar != null)
							progressBar.setVisibility(View.GONE);
					}
				});
	}


	/**
	 * The single-name overload below repeats these gates and options.
	 */
	public static void loadProfileImage(String fname, String lname,String url, ImageView imageView){

		final int MAX_BUFFER_SIZE = 5; // To load images if available memory is above 5MB
		// The cast truncates, so 5.9 MB free counts as 5 and falls under the 5 MB threshold below.
		int freeMemory = (int) MemoryUtils.getFreeMemoryInMB();
		LetterTileProvider letterTile = LetterTileProvider.getInstance(imageView.getContext(), imageView.getResources().getDimensionPixelSize(R.dimen.img_size_user));
		// The tile is set before any check, so the view shows initials even when a gate below
		// stops the remote load.
		imageView.setImageBitmap(letterTile.getBitmap(fname, lname));
		boolean hasCache = false;
		if(url!=null && url.length()>0){
			hasCache = MemoryUtils.hasCacheForURL(url);
		}

			// Low memory blocks only uncached images. With 4 MB free and no cache entry the method
			// returns and leaves the tile, but with a cache hit it goes on.
			if (freeMemory <= MAX_BUFFER_SIZE && hasCache==false) {
				L.d("Not loading profile image for " + fname + " " + lname + " since memory is weak:" + freeMemory + "MB left");
				return;
			}

			L.d(" Is Cache exist for " + fname + " " + lname + "? " + hasCache);

			boolean hasInternet = ConnectivityUtils.isInternetAvailable(imageView.getContext());

			// A remote load starts only for a non-blank URL that can be served, either from the
			// network or from the cache; otherwise the letter tile stays.
			if (url!=null && url.trim().length()>0 && (hasInternet || hasCache)) {

				DisplayImageOptions displayOption_profile = new DisplayImageOptions.Builder()
						.displayer(
						new RoundedBitmapDisplayer(imageView.getResources().getDimensionPixelSize(
								R.dimen.card_corner_radius))).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();

				ImageLoader.getInstance().displayImage(url, imageView,displayOption_profile);
			}
	}

	public static void loadProfileImage(String name, String url, ImageView imageView){
		final int MAX_BUFFER_SIZE = 5; // To load images if available memory is above 5MB
		int freeMemory = (int) MemoryUtils.getFreeMemoryInMB();
		LetterTileProvider letterTile = LetterTileProvider.getInstance(imageView.getContext(), imageView.getResources().getDimensionPixelSize(R.dimen.img_size_user));
		imageView.setImageBitmap(letterTile.getBitmap(name));
		boolean hasCache = false;
		if(url!=null && url.length()>0){
			hasCache = MemoryUtils.hasCacheForURL(url);
		}

		if (freeMemory <= MAX_BUFFER_SIZE && hasCache==false) {
			L.d("Not loading profile image for " + name + " since memory is weak:" + freeMemory + "MB left");
			return;
		}

		L.d(" Is Cache exist for " + name + "? " + hasCache);

		boolean hasInternet = ConnectivityUtils.isInternetAvailable(imageView.getContext());

		if (url!=null && url.trim().length()>0 && (hasInternet || hasCache)) {

			DisplayImageOptions displayOption_profile = new DisplayImageOptions.Builder()
					.displayer(
							new RoundedBitmapDisplayer(imageView.getResources().getDimensionPixelSize(
									R.dimen.card_corner_radius))).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();

			ImageLoader.getInstance().displayImage(url, imageView,displayOption_profile);
		}
	}
}
