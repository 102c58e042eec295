/*
 * Converts images between Bitmaps, content URIs and Base64 strings. getBitmap decodes an image
 * from a content URI, shrinks it toward a target pixel count and rotates it by a given angle.
 * getOrientation reads that angle from the media store. encodeToBase64 and decodeBase64 turn
 * bitmaps into text and back. Any failure inside getBitmap is logged and gives null.
 */
package com.rentavik.clinical.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class BitmapUtils {

    public static String encodeToBase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        // The bitmap is written as quality-100 JPEG, then as URL-safe Base64 with no line breaks,
        // so the text uses - and _ in place of + and / and fits in a URL.
        String imageEncoded = Base64.encodeToString(b, Base64.NO_WRAP | Base64.URL_SAFE);
        Log.e("LOOK", "encoded " + imageEncoded.length() + " characters");
        return imageEncoded;
    }

    /**
     * size is a target pixel count (width times height), not a side length. orientation is a
     * rotation in degrees, and a negative value skips rotation.
     */
    public static Bitmap getBitmap(Context context,String uristring, int size, int orientation) {
        Uri uri = Uri.parse(uristring);
        Bitmap bitmap = null;
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);

            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // This first pass reads only the dimensions and consumes the stream, which is why the
            // stream is closed and opened again for the real decode.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, o);

            in.close();

            int scale = 1;
            // Finds the smallest integer scale whose square brings the pixel count down to size or
            // below. For a 4000x3000 image and size 1,000,000, 12,000,000/9 is still above the
            // target while 12,000,000/16 = 750,000 is not, so scale ends at 4.
            while ((double) o.outWidth * o.outHeight
                    * (1 / Math.pow(scale, 2)) > size) {
                scale++;
            }
            Log.d("Image upload", "scale = " + scale + ", orig-width: "
                    + o.outWidth + ", " + o.outHeight + " + o.outHeight");
            in = context.getContentResolver().openInputStream(uri);
            // Stepping back one scale keeps the decoded image at least as large as the target.
            // BitmapFactory rounds inSampleSize down to a power of two, so a scale of 3 samples by
            // 2 and turns 4000x3000 into 2000x1500 before the exact resize.
            if (scale > 1) {
                scale--;
                // scale to max possible inSampleSize that still yields an image
                // larger than target
                o = new BitmapFactory.Options();
                o.inSampleSize = scale;
                bitmap = BitmapFactory.decodeStream(in, null, o);

                // resize to desired dimensions
                int height = bitmap.getHeight();
                int width = bitmap.getWidth();
                Log.d("Image upload", "1th scale operation dimenions - width: "
                        + width + "," + height + " + height");
                // Solves width*height = size while keeping the aspect ratio. For a 2000x1500
                // decode and size 1,000,000, y = sqrt(1,000,000 / 1.333) ≈ 866 and x ≈ 1154.7, so
                // the result is 1154x866.
                double y = Math.sqrt(size
                        / (((double) width) / height));
                double x = (y / height) * width;
                Bitmap scaledBitmap;

                scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) x,
                        (int) y, true);
                // The intermediate bitmap is freed once the scaled copy exists.
                bitmap.recycle();
                bitmap = scaledBitmap;
                System.gc();
            } else {
                bitmap = BitmapFactory.decodeStream(in);
            }
            in.close();
            if (orientation >= 0 && bitmap != null) {
                BitmapDrawable bd = new BitmapDrawable(context.getResources(),
                        bitmap);

                bd.setBounds(0, 0, UiUtils.dpToPx(context,50),
                        UiUtils.dpToPx(context,50));
                Bitmap rotatedBitmap = bitmap;
                Matrix mat = new Matrix();
                // The image is rotated about the origin, and createBitmap shifts the result into
                // its new bounds. A 90 degree turn of a 1154x866 image therefore gives 866x1154.
                mat.postRotate(orientation, 0, 0);
                rotatedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), mat, false);
                // createBitmap can hand back the source object itself, for example for an identity
                // matrix. The source is recycled only when a different bitmap was made.
                if (!rotatedBitmap.equals(bitmap)) {
                    bitmap.recycle();
                    bitmap = null;
                }
                bitmap = rotatedBitmap;
            } else {
                Log.d("Image upload", "bitmap size - width: "
                        + bitmap.getWidth() + ", height: "
                        + bitmap.getHeight());
            }
        } catch (Exception e) {
            Log.e("Image upload", e.getMessage(), e);
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Decodes the default Base64 alphabet; the result is null if the bytes are not a decodable
     * image.
     */
    public static Bitmap decodeBase64(String input) {
        // Malformed Base64 text makes Base64.decode throw IllegalArgumentException before any
        // image decoding starts.
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory
                .decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /**
     * Returns the media store orientation in degrees from the first row, or -1 when the query
     * finds no row; getBitmap treats -1 as no rotation.
     */
    public static int getOrientation(Context context,Uri photoUri) {
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[] { MediaStore.Images.ImageColumns.ORIENTATION },
                null, null, null);

        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            } else {
                return -1;
            }
        } finally {
            // The finally block closes the cursor on both return paths.
            cursor.close();
        }
    }
}
