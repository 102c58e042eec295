package com.rentavik.clinical.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Patterns;
import android.util.TypedValue;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.regex.Pattern;

public class DailyroundUtils {

    public static final Pattern EMAIL_ADDRESS_PATTERN = Patterns.EMAIL_ADDRESS;

    /**
     * Java serialization, used for the blobs stored in the database (retry requests, image lists,
     * sessions).
     */
    public static byte[] serialize(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        out.close();
        return bytes.toByteArray();
    }

    public static Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }

    /**
     * The server's published_on and last_updated values are taken as epoch seconds (questions'
     * last_updated is even read with getInt), so they are scaled to milliseconds here.
     */
    public static DateTime convertEpochToDate(long epochSeconds) {
        return new DateTime(epochSeconds * 1000L);
    }

    /**
     * The time from dateTime to now as its non-zero parts, largest first and separated by commas,
     * for example "3 days,2 hours". A time not in the past gives "0 seconds".
     */
    public static String getEpochAgo(DateTime dateTime) {
        Period period = new Period(dateTime, DateTime.now(), PeriodType.yearMonthDayTime());
        int[] values = {period.getYears(), period.getMonths(), period.getDays(), period.getHours(),
                period.getMinutes(), period.getSeconds()};
        String[] units = {"year", "month", "day", "hour", "minute", "second"};
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (values[i] > 0) {
                if (builder.length() != 0) {
                    builder.append(",");
                }
                builder.append(values[i]).append(" ").append(units[i]).append(values[i] == 1 ? "" : "s");
            }
        }
        return builder.length() == 0 ? "0 seconds" : builder.toString();
    }

    public static int dpToPx(float dp, Resources resources) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text, 32 characters.
     */
    public static String getMd5Hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String generateRandomId() {
        return UUID.randomUUID().toString();
    }

    public static void setPtSansFont(TextView textView, Context context) {
        textView.setTypeface(Fonts.getInstance(context).getSecondaryRegular());
    }

    /**
     * Opens this app's store page, in the web browser when no store app is installed.
     */
    public static void rateUs(Context context) {
        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
        }
    }

    /**
     * Removes the local picked-image copies left by an earlier user. The directory itself stays,
     * since the image pickers write into it without creating it. Failures are ignored.
     */
    public static void deleteLocalDirectory() {
        try {
            File[] files = new File(CameraGalleryHandling.LISTIMAGE_PATH).listFiles();
            if (files != null) {
                for (File file : files) {
                    deleteRecursive(file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    /**
     * Empties the legacy migration preferences ("MEDENGAGELOG"), so the migration in SplashActivity
     * does not run again. The account tables and the app's own preferences are left alone.
     */
    public static void deleteSharedPref(Context context) {
        try {
            context.getSharedPreferences("MEDENGAGELOG", Context.MODE_PRIVATE).edit().clear().commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
