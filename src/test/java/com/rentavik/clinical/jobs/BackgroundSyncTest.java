/*
 * Robolectric tests of the retry queue. Requests made while the clinical.server.url property
 * points at an unreachable address are stored in the network retry table; BackGroundService is
 * then run by hand to replay them against the test server. Whether a request got through is judged
 * from the count of retry rows and from the server's copy of a talk. runService picks the started
 * service of the wanted type, because the app may start several.
 */
package com.rentavik.clinical.jobs;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.view.View;

import com.rentavik.clinical.R;
import com.rentavik.clinical.database.Tables;
import com.rentavik.clinical.server.Api;
import com.rentavik.clinical.server.response.RoundsResponse;
import com.rentavik.clinical.services.BackGroundService;
import com.rentavik.clinical.ui.activity.DashboardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the app sends while the server is down waits in Api's retry queue for BackGroundService. */
public class BackgroundSyncTest extends RoundsScreens {

    /** Taps action on the card titled title while the server can't be reached; waits until it is queued. */
    private void offline(DashboardActivity dashboard, String title, int action) throws Exception {
        View card = card(list(dashboard), title);
        // Points the app at an unreachable address only for the tap; the wait ensures the failed
        // request was queued before the real URL is restored.
        System.setProperty("clinical.server.url", "http://127.0.0.1:1/v2/");
        card.findViewById(action).performClick();
        waitFor(() -> count(Tables.NetworkRetry.CONTENT_URI, null) == 1);
        System.setProperty("clinical.server.url", server.url());
    }

    /** Runs the next BackGroundService the app started, with the given type, as Android would. */
    private void runService(int type) {
        Intent service;
        do {
            // Skips started services of other types, with 1 used when TYPE is missing; if no
            // service matches, the list runs out, service becomes null and the test fails.
            service = shadowOf(app).getNextStartedService();
        } while (service.getIntExtra(BackGroundService.TYPE, 1) != type);
        // handleIntent runs the service's work on the test thread, so its effects are visible when
        // the call returns.
        Robolectric.buildIntentService(BackGroundService.class, service).create().handleIntent();
    }

    @Test
    public void aThankSentWhileTheServerWasDownIsReplayedOnWifi() throws Exception {
        // Any data source the media player is given reports a 300 ms duration and no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        DashboardActivity dashboard = openDashboard();
        offline(dashboard, "Chest pain in a runner", R.id.action_thank);
        // The thank shows locally at once, while the server's count is still 0.
        assertEquals(1, count(Tables.Rounds.CONTENT_URI, "rounds_id = 't01' AND is_thanked = 1"));
        assertEquals(0, serverTalk("t01").getInt("thanked_count"));
        while (shadowOf(app).getNextStartedService() != null) ;

        // Power alone, without Wi-Fi, starts nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        settle(100);
        // The started services were drained just before, so null means the power broadcast started
        // none.
        assertNull(shadowOf(app).getNextStartedService());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is marked connected in the shadow connectivity manager before the network-state
        // broadcast is sent.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        settle(100);
        runService(BackGroundService.RETRY);
        // The replay emptied the queue and reached the server.
        assertEquals(0, count(Tables.NetworkRetry.CONTENT_URI, null));
        assertEquals(1, serverTalk("t01").getInt("thanked_count"));
    }

    /** Runs a retry pass whose connection drops once the first queued request is answered; returns the rows left. */
    private int retryDroppingAfterOneAnswer() {
        // The retry table changes once a request has been answered and its row removed; at that
        // point the observer cuts the URL so the next request in the same pass fails.
        ContentObserver drop = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                System.setProperty("clinical.server.url", "http://127.0.0.1:1/v2/");
            }
        };
        app.getContentResolver().registerContentObserver(Tables.NetworkRetry.CONTENT_URI, false, drop);
        Robolectric.buildIntentService(BackGroundService.class, new Intent(app, BackGroundService.class)
                .putExtra(BackGroundService.TYPE, BackGroundService.RETRY)).create().handleIntent();
        // The observer is removed and the URL restored before counting, so the next pass starts
        // connected.
        app.getContentResolver().unregisterContentObserver(drop);
        System.setProperty("clinical.server.url", server.url());
        return count(Tables.NetworkRetry.CONTENT_URI, null);
    }

    @Test
    public void anAnsweredPostOrImageLeavesTheOthersQueued() throws Exception {
        RoundsResponse first = new RoundsResponse();
        first.title = "A round to add to";
        // Sent while online, so first gets the round id that the uploads below attach to.
        Api.createRound(app, first, 0);
        File image = new File(app.getCacheDir(), "image.png");
        // A small file for the uploads; its content is not checked.
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        // Two new rounds and two uploads made offline give the four queued rows.
        System.setProperty("clinical.server.url", "http://127.0.0.1:1/v2/");
        for (String title : new String[]{"Queued one", "Queued two"}) {
            RoundsResponse round = new RoundsResponse();
            round.title = title;
            Api.createRound(app, round, 0);
        }
        for (int i = 0; i < 2; i++) {
            RoundsResponse upload = new RoundsResponse();
            upload.mRoundId = first.mRoundId;
            upload.imageFile = Uri.fromFile(image).toString();
            Api.uploadImage(app, upload, 0);
        }
        System.setProperty("clinical.server.url", server.url());
        assertEquals(4, count(Tables.NetworkRetry.CONTENT_URI, null));
        // Each pass loses the connection after one answer, so the queue shrinks by exactly one
        // each time, whether that answer was for a post or an image.
        assertEquals(3, retryDroppingAfterOneAnswer());
        assertEquals(2, retryDroppingAfterOneAnswer());
        assertEquals(1, retryDroppingAfterOneAnswer());
    }

    @Test
    public void theLibraryPagesPassReplaysASave() throws Exception {
        DashboardActivity dashboard = openDashboard();
        offline(dashboard, "Chest pain in a runner", R.id.action_save);
        // The save was made offline, so the server's talk is not yet favourited.
        assertFalse(serverTalk("t01").getBoolean("is_favourited"));
        // The dashboard's library page started its pass when it opened.
        runService(BackGroundService.RETRYANDLIB);
        // Running that pass emptied the queue and saved the talk on the server.
        assertEquals(0, count(Tables.NetworkRetry.CONTENT_URI, null));
        assertTrue(serverTalk("t01").getBoolean("is_favourited"));
    }
}
