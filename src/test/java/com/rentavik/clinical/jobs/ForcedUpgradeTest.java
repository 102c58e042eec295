/*
 * Drives a login whose reply carries a version-update notice, then checks the screens that follow.
 * Home opens and finishes at once, the retiring screen comes next with its message, and its button
 * starts a view intent for the new app's address. The seed file supplies the server replies. The
 * after-hook removes the stored notice and its id, so later tests in the same process start
 * without them.
 */
package com.rentavik.clinical.jobs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.rentavik.clinical.AppTest;
import com.rentavik.clinical.R;
import com.rentavik.clinical.database.PreferenceGeneral;
import com.rentavik.clinical.ui.activity.DashboardActivity;
import com.rentavik.clinical.ui.activity.LoginActivity;
import com.rentavik.clinical.ui.activity.RetiringActivity;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A reply carrying "version_update" retires this version: the retiring screen opens instead of home. */
public class ForcedUpgradeTest extends AppTest {

    @Override
    protected String seed() {
        // Every server reply in this class comes from this seed, so the version-update notice
        // comes from the file and not from the test.
        return "src/test/resources/seeds/upgrade.json";
    }

    /** PreferenceGeneral is a process-wide singleton, so the notice must not outlive this test. */
    @After
    public void forgetNotice() {
        PreferenceGeneral.getInstance(app).removePreference("vesionnotificationjson");
        PreferenceGeneral.getInstance(app).removePreference("notificationid");
    }

    @Test
    public void versionUpdateOpensRetiringScreenWhoseButtonOpensUrl() throws Exception {
        // The login reply carries the notice; home then gives way to the retiring screen.
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        ((TextView) login.findViewById(R.id.login_email_edit_text)).setText("asha@example.com");
        ((TextView) login.findViewById(R.id.login_password_edit_text)).setText("secret1");
        login.findViewById(R.id.login_button).performClick();
        // Home is still started first; the notice turns it aside rather than stopping it from
        // opening.
        Activity home = next();
        assertEquals(DashboardActivity.class, home.getClass());
        assertTrue(home.isFinishing());
        Activity retiring = next();
        assertEquals(RetiringActivity.class, retiring.getClass());
        String shown = texts(retiring.getWindow().getDecorView());
        assertTrue(shown, shown.contains("This version is retiring\nInstall the new app to go on.\n"));

        // The button's intent is taken from the app's queue of started activities, so it must be
        // the next one started after the retiring screen.
        retiring.findViewById(R.id.take_me_there).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://www.example.org/new-app"), browser.getData());
    }
}
