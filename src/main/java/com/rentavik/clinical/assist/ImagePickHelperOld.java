package com.rentavik.clinical.assist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.rentavik.clinical.utils.BitmapUtils;
import com.rentavik.clinical.utils.CameraGalleryHandling;

import java.io.File;

/**
 * Picks an image from the camera or the gallery, optionally crops it square, and hands the
 * listener a decoded Bitmap together with the picked URI. The rotation passed on is that of the
 * URI's image; the Bitmap is already upright.
 */
public class ImagePickHelperOld extends ImagePickHelper {

    /**
     * Side of the cropped image, and the pixel budget (side squared) of an uncropped one.
     */
    private static final int IMAGE_SIZE = 256;

    private String mCameraImagePath;

    public ImagePickHelperOld(Context c, Fragment f, boolean cropNeeded, ImagePickListener listener) {
        super(c, f, cropNeeded, listener);
    }

    @Override
    public void startCameraActivityForResult() {
        File dir = new File(CameraGalleryHandling.LISTIMAGE_PATH);
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        mCameraImagePath = file.getPath();

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(cameraIntent, PICK_FROM_CAMERA);
    }

    @Override
    public void startGalleryPickForResult() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_FROM_GALLERY);
    }

    /**
     * Returns false only for request codes this helper did not start. A cancelled pick reports
     * nothing.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PICK_FROM_CAMERA:
                if (resultCode == Activity.RESULT_OK && mCameraImagePath != null) {
                    mSource = "camera";
                    Uri uri = Uri.fromFile(new File(mCameraImagePath));
                    int orientation = CameraGalleryHandling.getOrientationForCamera(context, uri, mCameraImagePath);
                    if (!isCropingNeeded || !startCrop(uri))
                        onPicked(uri, orientation);
                }
                return true;

            case PICK_FROM_GALLERY:
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    mSource = uri.toString();
                    if (!isCropingNeeded || !startCrop(uri))
                        onPicked(uri, getGalleryOrientation(uri));
                }
                return true;

            case CROP_FROM_CAMERA:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The crop activity returns the small image itself under "data"; some return
                    // a URI instead.
                    Bitmap bitmap = data.getExtras() == null ? null : (Bitmap) data.getExtras().getParcelable("data");
                    Uri uri = data.getData();
                    if (bitmap == null && uri != null)
                        bitmap = BitmapUtils.getBitmap(context, uri.toString(), IMAGE_SIZE * IMAGE_SIZE, -1);
                    if (bitmap != null || uri != null)
                        listener.onPicked(bitmap, uri, 0);
                }
                return true;

            default:
                return false;
        }
    }

    /**
     * Starts the system crop activity for a square image. Returns false when no app can crop.
     */
    private boolean startCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        if (intent.resolveActivity(context.getPackageManager()) == null)
            return false;
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", IMAGE_SIZE);
        intent.putExtra("outputY", IMAGE_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, CROP_FROM_CAMERA);
        return true;
    }

    private void onPicked(Uri uri, int orientation) {
        Bitmap bitmap = BitmapUtils.getBitmap(context, uri.toString(), IMAGE_SIZE * IMAGE_SIZE, orientation);
        listener.onPicked(bitmap, uri, orientation);
    }

    /**
     * MediaStore's orientation for a content URI; 0 when the provider has none.
     */
    private int getGalleryOrientation(Uri uri) {
        if (!"content".equals(uri.getScheme()))
            return 0;
        try {
            return Math.max(BitmapUtils.getOrientation(context, uri), 0);
        } catch (Exception e) {
            return 0;
        }
    }
}
