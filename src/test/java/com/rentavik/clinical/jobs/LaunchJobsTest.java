/*
 * Checks what the launcher splash does with credentials left in the old "MEDENGAGELOG"
 * preferences. A correct pair logs in, reaches home and empties the file; a wrong password lands
 * on onboarding with a toast and keeps it; an email alone opens nothing. Without these
 * preferences, home opens and sends a user with no account on to onboarding, while a signed-up
 * user on a migrated device gets rounds stored. A logout push is checked to clear the account
 * fields, after which home again leads to onboarding.
 */
package com.rentavik.clinical.jobs;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;

import com.rentavik.clinical.AppTest;
import com.rentavik.clinical.MyGcmListenerService;
import com.rentavik.clinical.database.PreferenceGeneral;
import com.rentavik.clinical.database.Tables;
import com.rentavik.clinical.ui.activity.DashboardActivity;
import com.rentavik.clinical.ui.activity.OnBoardingActivity;
import com.rentavik.clinical.ui.activity.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch: legacy login from the old "MEDENGAGELOG" preferences or home; logout by push. */
public class LaunchJobsTest extends AppTest {

    @Override
    protected String seed() {
        return "src/test/resources/seeds/launch.json";
    }

    /** PreferenceGeneral is a process-wide singleton: leave no flag behind for other tests. */
    @After
    public void forgetMigration() {
        PreferenceGeneral.getInstance(app).removePreference("dbagenda_refreshed_v2.5.1");
    }

    private SharedPreferences legacy() {
        // Mode 0 is private mode; whatever a test writes to this file by name is what the splash
        // finds at launch.
        return app.getSharedPreferences("MEDENGAGELOG", 0);
    }

    private SplashActivity start() {
        // Launched the way the launcher starts the app, with the MAIN action and the launcher
        // category.
        return launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void legacyCredentialsLogInClearOldPrefsAndOpenDashboard() throws Exception {
        legacy().edit().putString("myemail", "old@example.com").putString("pswd", "legacy1").commit();
        start();
        assertEquals(DashboardActivity.class, next().getClass());
        assertEquals("old@example.com", app.getEmail());
        // The user id is typed nowhere in the test; it comes from the seeded login reply.
        assertEquals("old1", app.getAccountUserId());
        assertTrue(legacy().getAll().isEmpty());
    }

    @Test
    public void wrongLegacyPasswordGoesToOnboardingAndEmailAloneTriesFacebook() throws Exception {
        legacy().edit().putString("myemail", "old@example.com").putString("pswd", "wrong1").commit();
        start();
        assertEquals(OnBoardingActivity.class, next().getClass());
        assertEquals("Incorrect email or password", ShadowToast.getTextOfLatestToast());
        assertNull(app.getAccountUserId());
        // The failed login leaves the old preferences as they were, unlike the successful one
        // above, which empties them.
        assertTrue(legacy().contains("pswd"));

        // Email alone: the Facebook stand-in ends in onError, so the splash stays and opens nothing.
        legacy().edit().remove("pswd").commit();
        SplashActivity splash = start();
        // Half a second is given for anything to be started before the check that nothing was.
        settle(500);
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void withoutLegacyPrefsGoesHome() throws Exception {
        // No account: home sends the user on to onboarding.
        start();
        assertEquals(DashboardActivity.class, next().getClass());
        assertEquals(OnBoardingActivity.class, next().getClass());

        // An account with no rounds cached, on a device whose agenda was already migrated: the
        // feed is fetched before home opens.
        signedUp("asha@example.com");
        PreferenceGeneral.getInstance(app).addPreference("dbagenda_refreshed_v2.5.1", true);
        start();
        Activity home = next();
        assertEquals(DashboardActivity.class, home.getClass());
        assertFalse(home.isFinishing());
        // Rounds of type 1 are read straight from the content provider rather than from the
        // screen, so the check covers the stored rows themselves.
        Cursor rounds = app.getContentResolver().query(Tables.Rounds.CONTENT_URI, new String[]{"rounds_id"},
                "type = ? ", new String[]{"1"}, null);
        assertTrue(rounds.moveToFirst());
        assertEquals("t1", rounds.getString(0));
        rounds.close();
    }

    @Test
    public void logoutPushClearsAccountAndHomeSendsToOnboarding() throws Exception {
        signedUp("asha@example.com");
        assertEquals("asha@example.com", app.getEmail());
        Bundle push = new Bundle();
        push.putString("content_type", "app");
        push.putString("content_id", "logout");
        Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived("server", push);
        // The id is polled until it is null rather than checked once, and only then are the other
        // account fields checked.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getAccountUserId() == null;
            }
        });
        assertNull(app.getToken());
        assertNull(app.getEmail());
        assertNull(app.getProfession());

        // Home launched directly after the logout still redirects, as it did with no account at
        // the first launch above.
        launch(DashboardActivity.class, new Intent(app, DashboardActivity.class));
        assertEquals(OnBoardingActivity.class, next().getClass());
    }
}
