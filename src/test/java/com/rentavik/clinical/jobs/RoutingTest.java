/*
 * Checks App.route by calling it with a content type and an id and capturing the intent its
 * listener receives, without starting the screen. The route helper wraps the call and waits until
 * the listener has answered, and screen reduces that answer to the target's class name. One test
 * walks the known types, the upper-case APP, an internal link, a case that must be fetched first,
 * and unknown types that answer with no intent. The other test checks that the pull-to-refresh
 * route starts the background service and that running that service fills the rounds table.
 */
package com.rentavik.clinical.jobs;

import android.content.Intent;

import com.rentavik.clinical.database.Tables;
import com.rentavik.clinical.services.BackGroundService;
import com.rentavik.clinical.ui.activity.CaseDetailsActivity;
import com.rentavik.clinical.ui.activity.ChallengeActivity;
import com.rentavik.clinical.ui.activity.DashboardActivity;
import com.rentavik.clinical.ui.activity.EditorActivity;
import com.rentavik.clinical.ui.activity.NotificationsActivity;
import com.rentavik.clinical.ui.activity.POCActivity;
import com.rentavik.clinical.ui.activity.PublicProfileActivity;
import com.rentavik.clinical.ui.activity.TaggedRoundsActivity;
import com.rentavik.clinical.ui.activity.TalkDetailActivity;
import com.rentavik.clinical.ui.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** App.route: each content type to its screen, as highlights, notifications and pushes use it. */
public class RoutingTest extends RoundsScreens {

    /** What route hands its listener: [answered, intent]. */
    private Object[] route(String type, String id, String title) throws Exception {
        // Slot 0 marks that the listener ran, because the intent in slot 1 is null for unknown
        // types and so cannot show completion by itself.
        final Object[] routed = new Object[2];
        app.route(app, type, id, title, intent -> {
            routed[0] = true;
            routed[1] = intent;
        });
        // The helper waits for the mark instead of reading the result at once, because the answer
        // can come after route returns.
        waitFor(() -> routed[0] != null);
        return routed;
    }

    private String screen(String type, String id) throws Exception {
        // Every type checked this way carries the same dummy title; only the target class is
        // compared.
        return ((Intent) route(type, id, "A title")[1]).getComponent().getClassName();
    }

    @Test
    public void eachKnownTypeOpensItsScreenAndOthersNone() throws Exception {
        assertEquals(TalkDetailActivity.class.getName(), screen("talk", "t01"));
        assertEquals(POCActivity.class.getName(), screen("lib_file", "f1"));
        assertEquals(TaggedRoundsActivity.class.getName(), screen("hashlist", "tg1"));
        assertEquals(WebViewActivity.class.getName(), screen("ext_link", "https://example.org/"));
        assertEquals(PublicProfileActivity.class.getName(), screen("user", "ed1"));
        assertEquals(ChallengeActivity.class.getName(), screen("app", "challenge"));
        assertEquals(EditorActivity.class.getName(), screen("app", "editor"));
        assertEquals(NotificationsActivity.class.getName(), screen("app", "notification"));
        Intent rounds = (Intent) route("app", "rounds", null)[1];
        assertEquals(DashboardActivity.class.getName(), rounds.getComponent().getClassName());
        // Using -1 as the default tells a missing uistate apart from 0, the rounds page.
        assertEquals(0, rounds.getIntExtra("uistate", -1));
        // The upper-case type still routes, and library maps to page 1.
        assertEquals(1, ((Intent) route("APP", "library", null)[1]).getIntExtra("uistate", -1));
        // An internal link becomes a plain VIEW intent that carries the link as its data, not an
        // explicit screen.
        Intent link = (Intent) route("int_link", "clinical://rounds/t01", null)[1];
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("clinical://rounds/t01", link.getDataString());
        // A case not stored yet is fetched first.
        assertEquals(CaseDetailsActivity.class.getName(), screen("case", "c1"));
        // After routing, the case is stored locally as a type 2 row with that id.
        assertEquals(1, count(Tables.Rounds.CONTENT_URI, "rounds_id = 'c1' AND type = 2"));

        // Unknown types and unknown app pages still answer the listener, with a null intent.
        assertNull(route("podcast", "p1", null)[1]);
        assertNull(route("app", "dance", null)[1]);
    }

    @Test
    public void pullToRefreshStartsTheBackgroundRefresh() throws Exception {
        final Object[] routed = new Object[1];
        app.route(app, "app", "pull_to_refresh", null, intent -> routed[0] = intent);
        settle(100);
        // After 100 ms no intent has come back; assertNull holds whether the listener was called
        // with null or not called at all.
        assertNull(routed[0]);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BackGroundService.class.getName(), service.getComponent().getClassName());
        // TYPE is read with 0 as the default, so a value of 1 proves the extra was set.
        assertEquals(1, service.getIntExtra(BackGroundService.TYPE, 0));
        // Robolectric runs the service's handler in place, so the counts below are final once it
        // returns: 10 rows of type 1 and 1 row of type 2.
        Robolectric.buildIntentService(BackGroundService.class, service).create().handleIntent();
        assertEquals(10, count(Tables.Rounds.CONTENT_URI, "type = 1"));
        assertEquals(1, count(Tables.Rounds.CONTENT_URI, "type = 2"));
    }
}
