/*
 * Base for image pickers. Subclasses launch the camera or gallery through startActivityForResult,
 * and the host must forward the result to onActivityResult. The subclass then reports the picked
 * image to ImagePickListener. The shared request codes let subclasses tell the flows apart.
 */
package com.rentavik.clinical.assist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;

public abstract class ImagePickHelper {

    protected static final int PICK_FROM_CAMERA = 432;
    protected static final int PICK_FROM_GALLERY = 564;
    protected static final int CROP_FROM_CAMERA = 692;

    protected String mSource;

    protected final boolean isCropingNeeded;

    protected Context context;
    protected Fragment fragment;

    protected ImagePickListener listener;

    public ImagePickHelper(Context context, Fragment fragment, boolean cropNeeded, ImagePickListener listener) {
        this.context = context;
        this.fragment = fragment;
        this.listener = listener;
        this.isCropingNeeded = cropNeeded;
    }

    /**
     * The fragment takes priority, so its own onActivityResult sees the result. With no fragment
     * and a context that is not an Activity, nothing is launched.
     */
    protected void startActivityForResult(Intent intent, int reqeustCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, reqeustCode);
        } else if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, reqeustCode);
        }
    }


    public abstract void startCameraActivityForResult();

    public abstract void startGalleryPickForResult();

    public String getSource() {
        return mSource;
    }

    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

    public interface ImagePickListener {
        void onPicked(Bitmap bitmap, Uri uri, int rotation);
    }


}
