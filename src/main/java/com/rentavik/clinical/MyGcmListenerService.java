/*
 * Turns each incoming push message into a system notification. The payload's content_type,
 * content_id and title go through the application's route method. The resulting intent gets a
 * source extra and task flags and is wrapped in a pending intent; when route yields null but a
 * title exists, a dashboard intent is used instead. A thumbnail URL moves the work to a background
 * thread that downloads the image for a big-picture notification, falling back to a plain one on
 * any failure. Both kinds use the same notification id, so a newer message replaces the one shown.
 */
package com.rentavik.clinical;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.rentavik.clinical.interfaces.IResultListener;
import com.rentavik.clinical.ui.activity.BaseActivity;
import com.rentavik.clinical.ui.activity.DashboardActivity;
import com.rentavik.clinical.utils.L;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    /**
     * Reassigned on every message; the route callback and the image thread read it later.
     */
    Context mContext;


    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, final Bundle data) {

        mContext = this;
        final String title = data.getString("title");
        final String contentId = data.getString("content_id");
        // content_type must be present, because route calls equalsIgnoreCase on it.
        final String contentType = data.getString("content_type");

        L.d("GCM TITLE" + data.getString("title"));
        L.d("CONTENT_ID " + data.getString("content_id"));
        L.d("CONTENT_TYPE " + data.getString("content_type"));

        ((DailyRoundApplication) (mContext.getApplicationContext())).route(
                mContext,
                contentType,
                contentId,
                title, new IResultListener<Intent>() {
                    // May run after onMessageReceived has returned when route fetches a case from
                    // the server. It does not run at all for the app ids that never reply, and
                    // then no notification appears.
                    @Override
                    public void onResult(Intent intent) {

                        // A null intent with a title still notifies and opens the dashboard; with
                        // no title, nothing is shown.
                        if (intent == null && title != null) {
                            intent = new Intent(mContext,DashboardActivity.class);
                        }
                        if(intent!=null) {


                            // Tags the launch as coming from a notification.
                            intent.putExtra(BaseActivity.EXTRA_FROM,"notification");

                            // An int_link intent has no component, so the null check sends it to
                            // the else branch. Dashboard launches clear the activities above an
                            // existing dashboard, while other launches stay out of history and the
                            // recents list.
                            if (intent.getComponent() != null && DashboardActivity.class.getName().equals(intent.getComponent().getClassName())) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            } else {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            }

                            showNotification(data, intent);
                        }
                    }
                });
    }

    /**
     * A non-null thumbnail URL selects the image path, even if that URL later fails to load.
     */
    private void showNotification(Bundle data, Intent intent) {


        if (data.getString("thumbnail") != null) {
            showNotificationWithImage(intent, data.getString("thumbnail"), data.getString("title"), data.getString("description"));
        } else {
            showNotificationWithOutImage(intent, data.getString("title"), data.getString("description"));
        }
    }

    private void showNotificationWithOutImage(Intent intent, String title, String desc) {
        // With request code 10 and FLAG_UPDATE_CURRENT, a matching earlier pending intent is
        // reused and given this intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 10, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // When there is no description, the app name is used as the text.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_appicon)
                .setColor(getResources().getColor(R.color.apptheme))
                .setContentTitle(title)
                .setContentText(desc != null ? desc : mContext.getString(R.string.app_name))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // With the fixed id 100, each notification replaces whichever one from this service is
        // currently showing.
        notificationManager.notify( /*notification id*/100, notificationBuilder.build());
    }

    private void showNotificationWithImage(final Intent intent, final String thumbnail, final String title, final String desc) {
        // Runs on its own thread because the image is fetched over the network, which is not
        // allowed on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 10, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                HttpURLConnection connection = null;
                InputStream ins = null;
                try {
                    URL url = new URL(thumbnail);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    ins = connection.getInputStream();
                    Bitmap img = BitmapFactory.decodeStream(ins);
                    // decodeStream returns null for data it cannot decode, and the text
                    // notification is shown instead.
                    if (img == null) {
                        showNotificationWithOutImage(intent, title, desc);
                    } else {
                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext);
                        notificationBuilder.setContentTitle(title);
                        // The content text is left unset when there is no description, while the
                        // summary below falls back to the app name.
                        if (desc != null) {
                            notificationBuilder.setContentText(desc);
                        }
                        notificationBuilder.setSmallIcon(R.drawable.ic_stat_appicon)
                                .setColor(getResources().getColor(R.color.apptheme));
                        notificationBuilder.setAutoCancel(true);
                        notificationBuilder.setSound(defaultSoundUri);
                        notificationBuilder.setContentIntent(pendingIntent);

                        notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                                        .bigPicture(img)
                                        .setSummaryText(desc != null ? desc : mContext.getString(R.string.app_name))
                                        .setBigContentTitle(title)
                        );
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.notify( /*notification id*/100, notificationBuilder.build());

                    }
                } catch (Exception e) {
                    // Any network or decode error also falls back to the text notification, so a
                    // message is still shown.
                    e.printStackTrace();
                    showNotificationWithOutImage(intent, title, desc);
                } finally {
                    // The stream and the connection are released whether the image decoded,
                    // failed to decode or threw.
                    try {
                        if (ins != null)
                            ins.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (connection != null)
                        connection.disconnect();
                }

            }
        }).start();
    }

}
