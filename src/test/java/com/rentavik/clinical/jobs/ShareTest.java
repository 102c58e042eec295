/*
 * Checks sharing from two places: a talk's share button, where the Branch link service cannot be
 * reached, and the app's share screen opened from the dashboard menu. The sent helper waits for
 * the next started activity and requires it to be an ACTION_SEND intent. The tap helper sends a
 * touch down and a touch up at the same instant, so the screen receives real touch events. The
 * share-screen test also drains the app's worker before checking that one tap started exactly one
 * activity.
 */
package com.rentavik.clinical.jobs;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rentavik.clinical.R;
import com.rentavik.clinical.ui.activity.DashboardActivity;
import com.rentavik.clinical.ui.activity.ShareActivity;
import com.rentavik.clinical.ui.activity.TalkDetailActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a talk through Branch, whose link service can't be reached here, and the app's share screen. */
public class ShareTest extends TalkScreens {

    /** The next intent the app sends out with ACTION_SEND. */
    private Intent sent() throws Exception {
        // Peeking leaves the intent queued until the wait succeeds; getNextStartedActivity then
        // removes it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        return intent;
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events share one timestamp at point (1, 1), just inside the view's top-left corner.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void talkShareGoesOutWithoutBranchLink() throws Exception {
        // The talk opens with its description, the text that the shared message carries after the
        // title.
        TalkDetailActivity talk = openTalk("t1", "A 24 year old runner with chest pain.");
        talk.findViewById(R.id.share_general).performClick();
        // The tap returns at once, the dialog up while the link is made.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Intent share = sent();
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The message is the title, then a space, a colon and a space, then the talk's text.
        assertTrue(text, text.startsWith("Chest pain in the young : A 24 year old runner"));
        // It ends with the share page address and an empty query, with no Branch link after it.
        assertTrue(text, text.endsWith("http://share.example/share.html?"));
    }

    @Test
    public void shareScreenFromDashboardInvitesAndRates() throws Exception {
        DashboardActivity dashboard = launch(DashboardActivity.class, new Intent(app, DashboardActivity.class));
        // The menu item is handed to the dashboard directly as a RoboMenuItem.
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.action_share_app));
        ShareActivity screen = (ShareActivity) next();
        tap(screen.findViewById(R.id.whatapp_share_layout));
        String text = sent().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(screen.getString(R.string.share_msg)));
        // The invite starts with the app's share_msg string and ends with the store page built
        // from the package name.
        assertTrue(text, text.endsWith("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
        // One tap (down and up) shares once and rates once: the worker has run all it was given.
        CountDownLatch drained = new CountDownLatch(1);
        // The latch task is queued behind whatever the tap posted to the worker.
        app.postWork(drained::countDown);
        waitFor(() -> drained.getCount() == 0);
        // The same tap started no second activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        tap(screen.findViewById(R.id.rating_bar_layout));
        Intent rate = shadowOf(app).getNextStartedActivity();
        // Rating opens the market URI for this package, and the next check shows it opened only
        // once.
        assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
