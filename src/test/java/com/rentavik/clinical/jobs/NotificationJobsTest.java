/*
 * Covers in-app messages and push. Through the bell, the notifications screen opens and resets the
 * count, then pages in older messages. Opening a message shows its talk and marks it read on the
 * server, and the router opens the same screen. A push about a round posted by another account
 * becomes a system notification with a picture; its tap opens the round, and Back leads home.
 * Server state is created and read through onOtherDevice, so the checks go to the server's record
 * rather than this device's.
 */
package com.rentavik.clinical.jobs;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;

import com.rentavik.clinical.MyGcmListenerService;
import com.rentavik.clinical.R;
import com.rentavik.clinical.ui.activity.DashboardActivity;
import com.rentavik.clinical.ui.activity.NotificationsActivity;
import com.rentavik.clinical.ui.activity.TalkDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * In-app notifications from the dashboard's bell, and push messages.
 */
public class NotificationJobsTest extends ProfileJobsBase {

    @Test
    public void bellOpensNotificationsThatResetTheCountRouteMarkReadAndLoadMore() throws Exception {
        loggedIn("meera@example.com");
        DashboardActivity dashboard = launch(DashboardActivity.class, new Intent(app, DashboardActivity.class));
        Toolbar toolbar = (Toolbar) dashboard.findViewById(R.id.tool_bar);
        // The seeded unread messages for this account give the bell a count of 11.
        assertEquals(11, bellCount(toolbar));

        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.action_notifications));
        Activity notifications = next();
        assertEquals(NotificationsActivity.class, notifications.getClass());
        RecyclerView list = (RecyclerView) notifications.findViewById(R.id.recyclerview);
        showing(list, "Read: headache that wakes");
        // Opening the list is enough to clear the count on the still-open dashboard's toolbar.
        waitFor(() -> bellCount(toolbar) == -1);

        // Reaching the end of the list loads the next page.
        waitFor(() -> {
            // Scrolling to the last item on every poll keeps requesting pages, since each loaded
            // page moves the end further down.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return texts(list).contains("Oldest message");
        });

        list.scrollToPosition(0);
        // Gives the list time to lay out its first rows after scrolling back to the top.
        settle(100);
        list.getChildAt(0).performClick();
        Activity talk = next();
        assertEquals(TalkDetailActivity.class, talk.getClass());
        assertEquals("t2", talk.getIntent().getStringExtra("talk_id"));
        // The read flag is set on the server after the talk opens, so it is polled through the
        // other-device call.
        waitFor(() -> isReadOnServer("n1"));

        // The router opens the same list.
        app.route(talk, "app", "notification", null);
        assertEquals(NotificationsActivity.class, next().getClass());
    }

    @Test
    public void pushPostsANotificationThatOpensTheRoundAndBackGoesHome() throws Exception {
        loggedIn("meera@example.com");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A real 64×32 JPEG is encoded so the round has an image and the server can give it a
        // thumbnail.
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        String id = ((JSONObject) onOtherDevice("ravi@example.com", "createRound", new JSONObject()
                .put("title", "Rash after a hike").put("body", "Spreading ring.")
                .put("image", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)))).getString("_id");
        String thumbnail = ((JSONArray) onOtherDevice("ravi@example.com", "getTalk", new JSONObject().put("round_id", id)))
                .getJSONObject(0).getString("thumbnail");

        Bundle message = new Bundle();
        message.putString("title", "Ravi posted a round");
        message.putString("content_id", id);
        message.putString("content_type", "talk");
        message.putString("thumbnail", thumbnail);
        message.putString("description", "Rash after a hike");
        // The handler is called directly with the bundle, as a delivered push would be.
        Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived("sender", message);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Ravi posted a round", shadowOf(notification).getContentTitle());
        assertEquals("Rash after a hike", shadowOf(notification).getContentText());
        // A big picture shows the thumbnail was fetched and set on the notification.
        assertNotNull(shadowOf(notification).getBigPicture());

        // The notification's pending intent is followed by launching its saved intent as the
        // activity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Activity talk = launch(TalkDetailActivity.class, tap);
        showing(talk.getWindow().getDecorView(), "Spreading ring.");
        talk.onBackPressed();
        // Back from a talk opened this way starts the dashboard rather than just finishing.
        assertEquals(DashboardActivity.class, next().getClass());
    }

    /** The count the dashboard's bell shows; -1 shows none. */
    private static int bellCount(Toolbar toolbar) {
        // Reads the icon drawable's private count field by reflection, since the menu item exposes
        // only the drawable.
        return ReflectionHelpers.getField(toolbar.getMenu().findItem(R.id.action_notifications).getIcon(), "count");
    }

    private boolean isReadOnServer(String messageId) throws Exception {
        // Scans this account's messages as the server reports them, in order; an id that is not
        // found counts as unread.
        JSONArray messages = (JSONArray) onOtherDevice("meera@example.com", "getInappMessages", new JSONObject());
        for (int i = 0; i < messages.length(); i++)
            if (messages.getJSONObject(i).getString("_id").equals(messageId))
                return messages.getJSONObject(i).getBoolean("is_read");
        return false;
    }
}
