package com.rentavik.clinical.jobs;

import android.view.View;

import com.rentavik.clinical.AppTest;
import com.rentavik.clinical.server.Api;
import com.rentavik.clinical.server.response.SignupResponse;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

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

    /** Calls the server as the seeded user with this email on another device; returns data.data. */
    protected Object onOtherDevice(String email, String method, JSONObject body) throws Exception {
        String token = post("login", new JSONObject().put("email", email).put("password", "secret1"), null)
                .getJSONObject("data").getJSONObject("data").getString("token");
        return post(method, body, token).getJSONObject("data").get("data");
    }

    private JSONObject post(String method, JSONObject body, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + method).openConnection();
        connection.setDoOutput(true);
        if (token != null)
            connection.setRequestProperty("Authorization", "Bearer " + token);
        connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
        return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }
}
