/*
 * Turns a camera capture or gallery pick into a media store content URI and an orientation in
 * degrees, and hands both to the listener with a null bitmap. A start method launches the picker,
 * and the host passes the result to onActivityResult. For the camera, that method inserts the
 * saved file into the media store and reads its EXIF rotation. For the gallery, it resolves a
 * content URI, possibly after a media scan or a local copy, and reports it through a Handler
 * message with what 0, so the listener runs on the looper of the thread that called
 * onActivityResult.
 */
package com.rentavik.clinical.assist;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.rentavik.clinical.utils.CameraGalleryHandling;
import com.rentavik.clinical.utils.L;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Picks images from the camera or the gallery and reports their content URI and orientation to the listener
 */
public class ImagePickHelperNew extends ImagePickHelper {

    public ImagePickHelperNew(Context c, Fragment f, boolean cropNeeded, ImagePickListener listener) {
        super(c, f, cropNeeded, listener);

    }

    /**
     * Plain file path, not a URI, of the pending camera capture. It must survive until the
     * PICK_FROM_CAMERA result arrives, because the camera result intent is never read.
     */
    private String imageUri;

    /**
     * Opens the camera to capture an image into a new file
     */
    @Override
    public void startCameraActivityForResult() {

        // Default file name for saving photo
        File file = new File(CameraGalleryHandling.LISTIMAGE_PATH, System.currentTimeMillis() + ".jpg");
        imageUri = file.getPath();

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes its picture to this file, which is why result handling relies on the
        // stored path rather than on the returned intent.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        cameraIntent.putExtra("return-data", true);

        startActivityForResult(cameraIntent, PICK_FROM_CAMERA);


    }

    /**
     * Prompts gallery to pick image and return the result
     */
    @Override
    public void startGalleryPickForResult() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_FROM_GALLERY);
    }

    private void writeFileUriToGalleryNotify() {

        String source = getContentUriForCameraImage();
        // A failed insert gives no content URI, and the capture is then reported as not loaded.
        if (source == null) {
            Toast.makeText(context, "Cannot load image from camera", Toast.LENGTH_SHORT).show();
            return;
        }

        Uri contentUri = Uri.parse(source);

        // Orientation comes from the file's EXIF data, found through the stored path, not from the
        // new media store row.
        int orientation = getOrientationForCamera(context, contentUri, imageUri);

        listener.onPicked(null, contentUri, orientation);


    }

    /**
     * @param requestCode
     * @param resultCode
     * @param data
     * @return
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        // Unknown request codes return false so the host can route them to other handlers.
        boolean handled = true;

        switch (requestCode) {
            case PICK_FROM_CAMERA:
                L.d("PICK_FROM_CAMERA imageUri" + imageUri);

                // A cancelled capture, or a missing stored path, ends here without calling the
                // listener.
                if (resultCode == Activity.RESULT_OK && imageUri != null) {
                    mSource = "camera";
                    writeFileUriToGalleryNotify();

                }
                break;

            case PICK_FROM_GALLERY:
                if (resultCode == Activity.RESULT_OK) {
                    // This local shadows the imageUri field, which holds the camera path and is
                    // left untouched by gallery picks. data must be non-null when the result is
                    // OK.
                    String imageUri = data.getData().toString();

                    // The Handler binds to the current thread's looper, so the listener runs there
                    // even when the URI arrives from the media scanner's callback.
                    getContentUriForGalleryImage(imageUri, new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {

                            // Only what 0 carries a URI. Returning false lets the Handler's own
                            // handleMessage run too, and that does nothing here.
                            if (msg.what == 0) {
                                String external = (String) msg.obj;
                                int orientation = getOrientationForGallery(Uri.parse(external));

                                listener.onPicked(null, Uri.parse(external), orientation);

                            }
                            return false;
                        }
                    }));

                }
                break;
            // A crop result is handled exactly like a gallery pick: its returned URI is resolved
            // and reported with the gallery orientation.
            case CROP_FROM_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    String imageUri = data.getData().toString();
                    getContentUriForGalleryImage(imageUri, new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {

                            if (msg.what == 0) {
                                String external = (String) msg.obj;
                                int orientation = getOrientationForGallery(Uri.parse(external));
                                listener.onPicked(null, Uri.parse(external), orientation);

                            }
                            return false;
                        }
                    }));


                }
                break;

            default:
                handled = false;
                break;


        }

        return handled;
    }


    private String getContentUriForCameraImage() {

        // The insert registers the already written capture file in the images table, with DATA
        // pointing at its path. The bucket ID is the hash of the lowercased full path.
        File imageFile = new File(imageUri);

        String filePath = imageFile.toString().toLowerCase(Locale.getDefault());
        String filename = imageFile.getName().toLowerCase(Locale.getDefault());

        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.TITLE, "Image");
        image.put(MediaStore.Images.Media.BUCKET_ID, filePath.hashCode());
        image.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, filename);
        image.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        image.put(MediaStore.Images.ImageColumns.DESCRIPTION, "Image capture by camera");
        image.put(MediaStore.Images.Media.DATA, imageUri);

        Uri resultUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        return resultUri == null ? null : resultUri.toString();
    }

    private int getOrientationForGallery(Uri galleryUri) {
        // Only content URIs are queried for an orientation column. Other schemes, or a query with
        // no cursor or no row, give 0.
        if (galleryUri.getScheme().equals("content")) {
            String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION};
            // Only the first row is read, and column 0 is the orientation because it is the only
            // projected column.
            Cursor cursor = context.getContentResolver().query(galleryUri, projection, null, null, null);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getInt(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        return 0;
    }

    private int getOrientationForCamera(Context context, Uri photoUri, String photoPath) {
        try {
            // The media store is told the row changed before the EXIF read. A failure here is only
            // printed and does not stop the orientation lookup.
            context.getContentResolver().notifyChange(photoUri, null);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        int orientation = 0;

        try {
            File imageFile = new File(photoPath);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Only the three plain rotations map to degrees, so ORIENTATION_ROTATE_90 gives 90.
            // Normal, flipped or transposed tags, a missing tag, or an unreadable file all give 0.
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return orientation;
    }


    /**
     * Resolves the content URI of an image picked from the gallery and sends it to the handler
     * as a message with what == 0. Supports content and file URIs and Google gallery images.
     *
     * @param imageUri URI of the image selected from the Gallery
     * @param handler  receives the content URI of the image
     */
    private void getContentUriForGalleryImage(String imageUri, final Handler handler) {

        // mSource starts as the picked URI. For content URIs the display name is appended after a
        // space, so callers see both.
        mSource = imageUri;
        // Only content:, file: and the gallery provider are handled. Any other URI sends no
        // message, so the listener is never called for it.
        if ((imageUri.startsWith("content:"))) {
            String[] proj = {MediaStore.Images.Media.DISPLAY_NAME};
            Cursor cursor = context.getContentResolver().query(Uri.parse(imageUri), proj, null, null, null);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();

                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);

                    mSource += " " + cursor.getString(column_index);
                } finally {
                    cursor.close();
                }
            }

            // A content URI is already in the needed form and is passed on unchanged. sendMessage
            // only queues it, so the listener runs after this method returns.
            handler.sendMessage(handler.obtainMessage(0, imageUri));
        } else if (imageUri.startsWith("file:")) {

            Uri fileUri = Uri.parse(imageUri);
            File file = new File(fileUri.getPath());

            // The scan reports the file's media store content URI on a callback. A null URI shows
            // the failure toast instead of sending a message.
            MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    if (uri != null) {

                        handler.sendMessage(handler.obtainMessage(0, uri.toString()));
                    } else {
                        Toast.makeText(context, "Cannot load image from gallery", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (imageUri.contains("com.google.android.gallery3d.provider")) {
            // Google gallery images are copied to a local file and inserted into the media store

            File file = new File(CameraGalleryHandling.LISTIMAGE_PATH, System.currentTimeMillis() + ".jpg");
            InputStream inputStream = null;
            FileOutputStream out = null;
            boolean copied = false;
            try {
                // This branch is reached only when the URI is neither content: nor file: yet
                // contains the provider name, because the earlier checks run first.
                inputStream = context.getContentResolver().openInputStream(Uri.parse(imageUri));
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                if (bitmap != null) {
                    out = new FileOutputStream(file.getPath());
                    // The bitmap is re-encoded as PNG, which is lossless, so the quality value 90
                    // has no effect. copied stays false when decoding returns null or compress
                    // fails.
                    copied = bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    bitmap.recycle();
                }
            } catch (FileNotFoundException e) {
                // Only FileNotFoundException is caught here. The streams are closed in finally
                // either way.
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) out.close();
                    if (inputStream != null) inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A picture that cannot be opened, decoded or copied is reported like a failed scan.
            if (!copied) {
                Toast.makeText(context, "Cannot load image from gallery", Toast.LENGTH_SHORT).show();
                return;
            }

            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.Media.TITLE, "Image");
            File imageFile = new File(file.getPath());
            String filePath = imageFile.toString().toLowerCase(Locale.getDefault());
            String name = imageFile.getName().toLowerCase(Locale.getDefault());

            // The row mirrors the camera insert, with DATA pointing at the copied file. The
            // content URI returned by the insert is what reaches the handler.
            image.put(MediaStore.Images.Media.BUCKET_ID, filePath.hashCode());
            image.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, name);
            image.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            image.put(MediaStore.Images.ImageColumns.DESCRIPTION, "Image capture by camera");
            image.put(MediaStore.Images.Media.DATA, file.getPath());

            Uri result = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
            if (result == null) {
                Toast.makeText(context, "Cannot load image from gallery", Toast.LENGTH_SHORT).show();
                return;
            }

            handler.sendMessage(handler.obtainMessage(0, result.toString()));

        }

    }

    /**
     * Returns the text after the last slash, so "a/b/c.jpg" gives "c.jpg". With no slash,
     * lastIndexOf is -1 and the whole string comes back.
     */
    private String getName(String imageUri) {
        return imageUri.substring(imageUri.lastIndexOf("/") + 1, imageUri.length());
    }

}
