package com.rentavik.clinical.jobs;

import android.view.View;

import com.rentavik.clinical.AppTest;
import com.rentavik.clinical.server.Api;
import com.rentavik.clinical.server.response.SignupResponse;

import static org.junit.Assert.assertTrue;

/** The seed and helpers that the profile and notification jobs share. */
abstract class ProfileJobsBase extends AppTest {

    @Override
    protected String seed() {
        return "src/test/resources/seeds/profile.json";
    }

    /** Logs a seeded user in and stores the account, as the login screen does. */
    protected void loggedIn(String email) {
        SignupResponse response = new SignupResponse();
        response.mEmail = email;
        response.mPassword = "secret1";
        Api.login(app, response);
        assertTrue(response.getCustomErrorMessage(app), response.success);
    }

    /** Waits until view shows text. */
    protected void showing(final View view, final String text) throws Exception {
        try {
            waitFor(() -> texts(view).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" in\n" + texts(view));
        }
    }
}
