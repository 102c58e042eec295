/*
 * Robolectric tests of the event agenda on the dashboard. Most tests sign up, open the dashboard's
 * third tab, wait for the agenda sync, then tap day rows, option lists, time-slot tabs and
 * sessions, following each activity that gets started. Data come from the agenda seed, except in
 * tests whose names start with bundled: their server agenda is empty, so the agenda shown has to
 * come through MigrationActivity. The sync timestamp and the agenda flags checked here live in
 * PreferenceGeneral, which is cleared around every test.
 */
package com.rentavik.clinical.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.rentavik.clinical.AppTest;
import com.rentavik.clinical.R;
import com.rentavik.clinical.database.PreferenceGeneral;
import com.rentavik.clinical.ui.activity.DashboardActivity;
import com.rentavik.clinical.ui.activity.EventCardViewActivity;
import com.rentavik.clinical.ui.activity.EventOptionViewActivity;
import com.rentavik.clinical.ui.activity.EventTimeSlotActivity;
import com.rentavik.clinical.ui.activity.FullScreenImageActivity;
import com.rentavik.clinical.ui.activity.MigrationActivity;
import com.rentavik.clinical.ui.activity.SessionViewActivity;
import com.rentavik.clinical.ui.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: the event agenda on the dashboard's event page, against seeds/agenda.json. */
public class AgendaJobsTest extends AppTest {
    /**
     * Lets seed() see the running test's name.
     */
    @Rule
    public TestName name = new TestName();

    @Override
    protected String seed() {
        // Names starting with bundled get a null seed, so the server's agenda is empty and the one
        // on screen must be the bundled one.
        return name.getMethodName().startsWith("bundled") ? null : "src/test/resources/seeds/agenda.json";
    }

    /** PreferenceGeneral is a singleton, so its flags outlive the test that set them. */
    @Before
    @After
    public void freshPreferences() {
        PreferenceGeneral.getInstance(app).clearPreference(app);
    }

    @Test
    public void agendaFromServerUnderWelcomeCard() throws Exception {
        // eventPage returns only once the sync timestamp is set and Day 2 is drawn.
        DashboardActivity dashboard = eventPage(launchDashboard());
        // Taking the texts of the day container's parent takes in the welcome card above the days,
        // so startsWith checks that the card comes first.
        String page = texts((View) days(dashboard).getParent());
        // The page text is the assertion message, so a failure shows what was actually drawn.
        assertTrue(page, page.startsWith("Welcome, Asha!\n") && page.contains("Day 1\nDay 2\nMy Sessions\nVenue"));
        assertNotNull(((ImageView) dashboard.findViewById(R.id.welcome_image)).getDrawable());
        // event_day1..5 and My Sessions, once each although the loader drew twice (before and after the sync).
        assertEquals(6, days(dashboard).getChildCount());
    }

    @Test
    public void bundledAgendaThroughMigration() throws Exception {
        // A fresh account that has not been migrated: Splash must send it through
        // MigrationActivity before the dashboard.
        signedUp("mig@example.org");
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).setClass(app, SplashActivity.class));
        assertEquals(MigrationActivity.class, next().getClass());
        DashboardActivity dashboard = eventPage((DashboardActivity) next());
        // The venue text comes from the bundled agenda's cards.
        assertTrue(texts(dashboard.findViewById(R.id.layout_event_more_container)).contains("City Convention Centre"));
        // The migration must also have set this refreshed flag in PreferenceGeneral.
        assertTrue(PreferenceGeneral.getInstance(app).getBoolean("dbagenda_refreshed_v2.5.1", false));
        // The server's empty agenda, synced since, left the bundled one in place.
        days(dashboard).getChildAt(0).performClick();
        // This next() passes over the day's option screen; the second one is the time slots it
        // starts.
        next();
        Activity slots = next();
        waitFor(() -> texts(slots.findViewById(R.id.timeslot_recycler_view)).contains("Opening lecture"));
    }

    @Test
    public void bundledAgendaWhenMigrationIsLeftAtOnce() throws Exception {
        // The worker is held until the screen is gone; the migration still runs, the screen's loader does not start.
        CountDownLatch held = new CountDownLatch(1);
        // postWork queues a job that blocks the worker on the latch, so MigrationActivity's own
        // work waits behind it.
        app.postWork(() -> { try { held.await(); } catch (InterruptedException e) { } });
        // Created and destroyed at once, so the screen is gone before the worker is released.
        Robolectric.buildActivity(MigrationActivity.class, new Intent(app, MigrationActivity.class)).create().destroy();
        held.countDown();
        // An agendastatus of 1 shows that the migration still finished.
        waitFor(() -> PreferenceGeneral.getInstance(app).getInt("agendastatus", 0) == 1);
        // Lets queued callbacks run while the screen is destroyed, so any failure in them surfaces
        // inside this test.
        settle(100);
    }

    @Test
    public void dayOptionsThenTimeSlotsThenSession() throws Exception {
        // Child 0 is Day 1.
        days(eventPage(launchDashboard())).getChildAt(0).performClick();
        Activity options = next();
        ListView list = (ListView) options.findViewById(R.id.event_option_list);
        // The list fills asynchronously, so the test waits for both options.
        waitFor(() -> list.getChildCount() == 2);
        // texts ends each view's text with a newline.
        assertEquals("Main hall\nWorkshops\n", texts(list));
        // Position 1 is Workshops.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Activity slots = next();
        // Only the Workshops sessions may show, so a session from the other option must be absent.
        waitFor(() -> texts(slots.findViewById(R.id.timeslot_recycler_view)).contains("Echo workshop"));
        assertFalse(texts(slots.findViewById(R.id.timeslot_recycler_view)).contains("Heart failure"));
    }

    @Test
    public void dayWithOneOptionOpensTimeSlotTabsDirectly() throws Exception {
        // Day 2 has a single option, so its option screen finishes itself and starts the time
        // slots directly.
        days(eventPage(launchDashboard())).getChildAt(1).performClick();
        Activity options = next();
        EventTimeSlotActivity slots = (EventTimeSlotActivity) next();
        assertEquals(EventOptionViewActivity.class, options.getClass());
        assertTrue(options.isFinishing());
        // Robolectric keeps the tabs in its ShadowTabHost: one per start time, tagged by list position + 1.
        ShadowTabHost tabs = shadowOf((TabHost) slots.findViewById(android.R.id.tabhost));
        // Waiting for tag 2 ensures both tabs exist before their labels are read.
        waitFor(() -> tabs.getSpecByTag("2") != null);
        assertEquals("09:00", ((ShadowTabHost.ShadowTabSpec) Shadow.extract(tabs.getSpecByTag("1"))).getIndicatorLabel());
        assertEquals("11:00", ((ShadowTabHost.ShadowTabSpec) Shadow.extract(tabs.getSpecByTag("2"))).getIndicatorLabel());
        // The limelight container becomes visible only after loading, and tapping limelight hides
        // it again.
        View limelight = slots.findViewById(R.id.container_limelight);
        waitFor(() -> limelight.getVisibility() == View.VISIBLE);
        slots.findViewById(R.id.limelight).performClick();
        assertEquals(View.GONE, limelight.getVisibility());
        // sessionRow finds the clickable row whose texts include the title.
        sessionRow(slots, "Closing talk").performClick();
        Activity session = next();
        assertEquals(SessionViewActivity.class, session.getClass());
        assertTrue(texts(session.findViewById(R.id.session_title)).contains("Closing talk"));
    }

    @Test
    public void favouritesFromSessionViewAndListAreMySessions() throws Exception {
        DashboardActivity dashboard = eventPage(launchDashboard());
        // Child 5 is My Sessions, after the five day rows; with no favourites its screen finishes
        // and shows a toast.
        days(dashboard).getChildAt(5).performClick();
        Activity empty = next();
        waitFor(empty::isFinishing);
        assertEquals("No favourited sessions", ShadowToast.getTextOfLatestToast());

        // Day 2's time slots from their launch intent: a finished EventOptionViewActivity is not
        // destroyed here, so its loader would open them again on the next change to sessions.
        Activity slots = launch(EventTimeSlotActivity.class,
                EventTimeSlotActivity.getLaunchIntent(app, 1488672000L, null, "Cardiology Summit", "ev1"));
        // The list loads asynchronously, so the test waits for the session before tapping its
        // star.
        waitFor(() -> texts(slots.findViewById(R.id.timeslot_recycler_view)).contains("ECG quiz"));
        sessionRow(slots, "ECG quiz").findViewById(R.id.event_favorite_button).performClick();
        // Waits for this exact toast to be sure the first favourite was stored.
        waitFor(() -> "Session Favourited & added to \"My Sessions\"".equals(ShadowToast.getTextOfLatestToast()));
        // Cleared, so the next wait sees only the toast from the second favourite.
        ShadowToast.reset();
        // The current adapter is kept so the reload can be detected later by identity.
        RecyclerView.Adapter drawn = ((RecyclerView) slots.findViewById(R.id.timeslot_recycler_view)).getAdapter();
        sessionRow(slots, "Closing talk").performClick();
        Activity session = next();
        // The second favourite is set from the session's own screen rather than from the list.
        session.findViewById(R.id.event_favorite_button).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The favourite reloads the time slots: their two start times keep one tab (and content view) each.
        waitFor(() -> ((RecyclerView) slots.findViewById(R.id.timeslot_recycler_view)).getAdapter() != drawn);
        // Two children means the reload replaced the tabs rather than adding a new set next to the
        // old ones.
        assertEquals(2, ((ViewGroup) slots.findViewById(android.R.id.tabcontent)).getChildCount());

        // My Sessions must now list both favourites under Day 2, in order of start time.
        days(dashboard).getChildAt(5).performClick();
        Activity mine = next();
        waitFor(() -> texts(mine.findViewById(R.id.timeslot_recycler_view)).contains("Closing talk"));
        assertEquals("Day 2\n09:00 - 10:00\nECG quiz\nHall 1\n11:00 - 12:00\nClosing talk\nHall 1\n",
                texts(mine.findViewById(R.id.timeslot_recycler_view)));
        // The favourites' loads left no cursor open.
        for (Throwable open : ShadowCloseGuard.getErrors())
            assertFalse(Log.getStackTraceString(open).contains("EventTimeSlotActivity"));
    }

    @Test
    public void cardsOpenTheirViewOrTheImage() throws Exception {
        // The cards are the children of the more container, in the order the agenda gives them.
        ViewGroup cards = (ViewGroup) eventPage(launchDashboard()).findViewById(R.id.layout_event_more_container);
        // The first card opens its own view; the second carries an image and opens it full screen.
        cards.getChildAt(0).performClick();
        assertEquals(EventCardViewActivity.class, next().getClass());
        cards.getChildAt(1).performClick();
        Activity image = next();
        assertEquals(FullScreenImageActivity.class, image.getClass());
        // The image_path extra carries the card's image address.
        assertEquals("http://127.0.0.1/map.png", image.getIntent().getStringExtra("image_path"));
    }

    private DashboardActivity launchDashboard() {
        // Every dashboard test signs up its own account before launching.
        signedUp("agenda@example.org");
        return launch(DashboardActivity.class, new Intent(app, DashboardActivity.class));
    }

    /** Opens the dashboard's Event page and waits for its sync and the agenda's days. */
    private DashboardActivity eventPage(DashboardActivity dashboard) throws Exception {
        ((ViewGroup) dashboard.findViewById(R.id.dashboard_tabs)).getChildAt(2).performClick();
        // The third tab is the Event page. Both conditions are awaited because the loader draws
        // once before the sync and again after it.
        waitFor(() -> PreferenceGeneral.getInstance(app).getLong("agenda_lastsync_ts", -1) > 0
                && texts(days(dashboard)).contains("Day 2"));
        return dashboard;
    }

    private static ViewGroup days(Activity dashboard) {
        return (ViewGroup) dashboard.findViewById(R.id.layout_event_day_container);
    }

    private View sessionRow(Activity slots, String title) {
        // Searches each laid-out time-slot row's session container for a child whose texts contain
        // title and returns that child's itemRoot. Rows the RecyclerView has not laid out are not
        // searched, and the test fails if no row shows the title.
        ViewGroup list = (ViewGroup) slots.findViewById(R.id.timeslot_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup sessions = (ViewGroup) list.getChildAt(i).findViewById(R.id.event_session_container);
            for (int j = 0; j < sessions.getChildCount(); j++)
                if (texts(sessions.getChildAt(j)).contains(title))
                    return sessions.getChildAt(j).findViewById(R.id.itemRoot);
        }
        throw new AssertionError(title + " not listed");
    }
}
