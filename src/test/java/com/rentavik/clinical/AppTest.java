package com.rentavik.clinical;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentavik.clinical.database.PreferenceGeneral;
import com.rentavik.clinical.server.Api;
import com.rentavik.clinical.server.response.SignupResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;

import server.LocalServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would, under Robolectric, against stubs/server on 127.0.0.1: the
 * manifest's application, activities started from their intents, the main looper run while the
 * app's worker threads and requests go on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected LocalServer server;
    protected DailyRoundApplication app;

    /** The server's seed: JSON text, a file's path, or null for none. */
    protected String seed() {
        return null;
    }

    @Before
    public void startServer() throws Exception {
        // A new application each test: the preference singleton must not keep the last one's file.
        ReflectionHelpers.setStaticField(PreferenceGeneral.class, "mInstance", null);
        server = LocalServer.start(0, seed());
        System.setProperty("clinical.server.url", server.url());
        app = (DailyRoundApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() throws Exception {
        // The app's queued work and the replies under way finish within this test, not the next.
        final CountDownLatch drained = new CountDownLatch(1);
        app.postWork(new Runnable() {
            @Override
            public void run() {
                drained.countDown();
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return drained.getCount() == 0;
            }
        });
        // And the app's own threads (requests, loaders) end too: a write they make later would
        // reach the next test's content provider.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
                    for (StackTraceElement frame : thread.getValue())
                        if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith("com.rentavik.clinical."))
                            return false;
                return true;
            }
        });
        settle(200);
        server.stop();
    }

    /** Runs the main looper, its clock going with real time, until done is true (ten seconds at most). */
    protected void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.call())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for ms milliseconds of real time. */
    protected void settle(long ms) throws Exception {
        final long end = System.currentTimeMillis() + ms;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() >= end;
            }
        });
    }

    protected <T extends Activity> T launch(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Waits for the next activity that the app starts, and starts it as Android would. */
    protected Activity next() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(app).getNextStartedActivity();
        return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Signs a user up on the server and stores the account, as the sign-up screen does. */
    protected void signedUp(String email) {
        SignupResponse response = new SignupResponse();
        response.mFirstName = "Asha";
        response.mLastName = "Rao";
        response.mEmail = email;
        response.mPassword = "secret1";
        Api.signUp(app, response);
        assertTrue(response.getCustomErrorMessage(app), response.success);
    }

    /** Every text shown under view, one per line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    /** Calls the server as the seeded user with this email on another device; returns data.data. */
    protected Object onOtherDevice(String email, String method, JSONObject body) throws Exception {
        String token = post("login", new JSONObject().put("email", email).put("password", "secret1"), null)
                .getJSONObject("data").getJSONObject("data").getString("token");
        return post(method, body, token).getJSONObject("data").get("data");
    }

    /** Posts body to the server's method, with token when given, and returns the whole reply. */
    protected JSONObject post(String method, JSONObject body, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + method).openConnection();
        connection.setDoOutput(true);
        if (token != null)
            connection.setRequestProperty("Authorization", "Bearer " + token);
        connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
        return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }
}
