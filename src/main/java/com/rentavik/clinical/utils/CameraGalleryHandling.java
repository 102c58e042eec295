/*
 * Turns camera captures and gallery picks into media store content URIs, and reads their rotation.
 * getContentUriForCameraImage registers the file at the static mCameraImagePath, which must be set
 * before the call. getContentUriForGalleryImage reports its URI to a Handler as a SUCCESS message,
 * in some cases only after asynchronous work. getOrientationForCamera reads the EXIF rotation from
 * a file, and getOrientationForGallery reads the media store orientation column.
 */
package com.rentavik.clinical.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class CameraGalleryHandling {

	/**
	 * Both paths are fixed when the class loads, from the external storage root. LISTIMAGE_PATH is
	 * where copied provider images are written.
	 */
	public static String LISTIMAGE_PATH = Environment
			.getExternalStorageDirectory() + "/.Rounds/ImageList/";
	public static String SAVEIMAGE_PATH = Environment
			.getExternalStorageDirectory() + "/Daily Rounds images/";
	public static final int SUCCESS = 1;
	public static final int ACTIVITY_CAMERA_OPEN = 2017;
	private static final int CROP_FROM_CAMERA = 2;
	public static final int ACTIVITY_IMAGE_SELECT_GALLERY = 2018;

	/**
	 * Shared static state: getContentUriForCameraImage registers whatever path was stored here
	 * last, so a second capture before registration replaces the first.
	 */
	public static String mCameraImagePath;
	private Uri mImageCaptureUri;

	@SuppressWarnings("deprecation")
	@SuppressLint("InlinedApi")
	public static String getContentUriForCameraImage(Context context) {

		// A null mCameraImagePath makes the File constructor throw NullPointerException.
		File imageFile = new File(mCameraImagePath);
		String pathName = imageFile.toString().toLowerCase(Locale.getDefault());
		String imageName = imageFile.getName().toLowerCase(Locale.getDefault());

		ContentValues values = new ContentValues();
		values.put(Images.Media.TITLE, "Image");
		// BUCKET_ID is the hash of the lower-cased full path and BUCKET_DISPLAY_NAME is the
		// lower-cased file name, so a file named A.JPG gets the bucket name a.jpg.
		values.put(Images.ImageColumns.BUCKET_ID, pathName.hashCode());
		values.put(Images.ImageColumns.BUCKET_DISPLAY_NAME, imageName);
		values.put(Images.Media.DATE_TAKEN, System.currentTimeMillis());
		values.put(Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.ImageColumns.DESCRIPTION,
				"Image capture by camera");
		values.put(MediaStore.MediaColumns.DATA, mCameraImagePath);

		Uri contentUri = context.getContentResolver().insert(
				Images.Media.EXTERNAL_CONTENT_URI, values);
		// Gives null when the insert returns no row, and otherwise the new row's content URI as a
		// string.
		return contentUri == null ? null : contentUri.toString();
	}

	/**
	 * Reports a content URI string to handler as a SUCCESS message. content: URIs pass straight
	 * through, file: paths are media-scanned first, and gallery3d provider images are copied to
	 * LISTIMAGE_PATH and registered. Any other form, or a provider image that cannot be copied or
	 * registered, sends nothing.
	 */
	public static void getContentUriForGalleryImage(
			final String galleryImagePath, final Handler handler,
			final Activity activity) {

		// content: URIs are sent back unchanged. The query only opens and closes a cursor and has
		// no effect on the message.
		if (galleryImagePath.startsWith("content:")) {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = activity.getContentResolver().query(
					Uri.parse(galleryImagePath), proj, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				cursor.close();
			}
			handler.sendMessage(handler.obtainMessage(SUCCESS,
					galleryImagePath));

		} else if (galleryImagePath.startsWith("file:")) {
			// file: URIs are scanned so that the media store gets a row. The message is sent later
			// from the scan callback, which may run on another thread.
			File f = new File(Uri.parse(galleryImagePath).getPath());
			MediaScannerConnection.scanFile(activity,
					new String[] { f.toString() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri contentUri) {
							// A scan that yields no URI sends nothing.
							if (contentUri != null) {
								handler.sendMessage(handler.obtainMessage(
										SUCCESS, contentUri.toString()));
							}
						}
					});
		} else if (galleryImagePath
				.contains("com.google.android.gallery3d.provider")) {
			// The copy is written into LISTIMAGE_PATH under a name built from the current time in
			// milliseconds. If that directory is missing, opening the output throws
			// FileNotFoundException and nothing is sent.
			File file = new File(LISTIMAGE_PATH, System.currentTimeMillis()
					+ ".jpg");
			InputStream in = null;
			FileOutputStream fos = null;
			boolean copied = false;
			try {
				in = activity.getContentResolver().openInputStream(
						Uri.parse(galleryImagePath));
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				if (bitmap != null) {
					fos = new FileOutputStream(file.getPath());
					// The image is saved as PNG, which is lossless, so the quality value 90 is
					// ignored. copied becomes true only when compress reports success.
					copied = bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
					bitmap.recycle();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					// Both streams are closed here whether decoding and writing succeeded or not.
					if (fos != null) fos.close();
					if (in != null) in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Without a successful copy the method returns early, so the handler gets no message
			// for this pick.
			if (!copied) {
				return;
			}

			// The copy is registered with the same column values used for camera captures, with
			// DATA pointing at the copied file.
			String copiedImagePath = file.getPath();
			File imageFile = new File(copiedImagePath);
			String pathName = imageFile.toString().toLowerCase(
					Locale.getDefault());
			String imageName = imageFile.getName().toLowerCase(
					Locale.getDefault());

			ContentValues values = new ContentValues();
			values.put(Images.Media.TITLE, "Image");
			values.put(Images.ImageColumns.BUCKET_ID, pathName.hashCode());
			values.put(Images.ImageColumns.BUCKET_DISPLAY_NAME, imageName);
			values.put(Images.Media.DATE_TAKEN, System.currentTimeMillis());
			values.put(Images.Media.MIME_TYPE, "image/jpeg");
			values.put(MediaStore.Images.ImageColumns.DESCRIPTION,
					"Image capture by camera");
			values.put(MediaStore.MediaColumns.DATA, copiedImagePath);

			Uri uri = activity.getContentResolver().insert(
					Images.Media.EXTERNAL_CONTENT_URI, values);
			// A failed insert also sends nothing.
			if (uri == null) {
				return;
			}
			handler.sendMessage(handler.obtainMessage(SUCCESS, uri.toString()));
		}

	}

	/**
	 * Returns 90, 180 or 270 for the matching EXIF rotate tags. Any other tag value, a missing tag
	 * or an unreadable file gives 0.
	 */
	public static int getOrientationForCamera(Context context, Uri photoUri,
			String imagePath) {
		int angle = 0;
		try {
			// Observers of photoUri are notified first. A failure here is printed and does not
			// stop the EXIF read.
			context.getContentResolver().notifyChange(photoUri, null);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			File curFile = new File(imagePath);
			ExifInterface exif = new ExifInterface(curFile.getAbsolutePath());
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				angle = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				angle = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				angle = 270;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return angle;
	}

	@SuppressWarnings("deprecation")
	public static int getOrientationForGallery(Uri photoUri, Activity activity) {

		// Only content: URIs are queried. Any other scheme, a null cursor or an empty result gives
		// 0, whereas BitmapUtils.getOrientation returns -1 when there is no row. A URI with no
		// scheme throws NullPointerException here.
		if (photoUri.getScheme().equals("content")) {
			String[] orientationColumn = { MediaStore.Images.Media.ORIENTATION };

			@SuppressWarnings({ "deprecation" })
			Cursor cursor = activity.getContentResolver().query(photoUri,
					orientationColumn, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						return cursor.getInt(0);
					}
				} finally {
					// The cursor is closed both after a returned value and when no row was found.
					cursor.close();
				}
			}
		}
		return 0;
	}
}
