package com.rentavik.clinical.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentavik.clinical.AppTest;
import com.rentavik.clinical.R;
import com.rentavik.clinical.ui.activity.TalkDetailActivity;

import org.json.JSONObject;
import org.junit.Before;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** What the talk page tests share: the seed, a reader signed up, and finding views by their text. */
public abstract class TalkScreens extends AppTest {

    @Override
    protected String seed() {
        return "src/test/resources/seeds/talk.json";
    }

    @Before
    public void reader() {
        signedUp("reader@example.com");
    }

    /** Opens a talk as a notification or a link does, through App.route("talk"), and waits for its body. */
    protected TalkDetailActivity openTalk(String id, final String body) throws Exception {
        final Intent[] routed = new Intent[1];
        app.route(app, "talk", id, null, intent -> routed[0] = intent);
        TalkDetailActivity talk = launch(TalkDetailActivity.class, routed[0]);
        waitForText(talk.getWindow().getDecorView(), body);
        return talk;
    }

    protected static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.talk_details_list);
    }

    /** Scrolls list to its last row, as a user reads down the comments. */
    protected void scrollDown(RecyclerView list) throws Exception {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle(100);
    }

    /** Waits until text is shown under view. */
    protected void waitForText(final View view, final String text) throws Exception {
        waitFor(() -> texts(view).contains(text));
    }

    /** The shown TextView whose text is exactly text, or null. */
    protected static TextView withText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString()))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The row of list that shows text. */
    protected static View row(RecyclerView list, String text) {
        View view = withText(list, text);
        while (view != null && view.getParent() != list)
            view = (View) view.getParent();
        return view;
    }

    /** Taps the card that shows title, as a user opens a talk from a list. */
    protected void tapCard(Activity activity, String title) {
        View view = withText(activity.getWindow().getDecorView(), title);
        while (view.findViewById(R.id.primary_click_action) == null)
            view = (View) view.getParent();
        view.findViewById(R.id.primary_click_action).performClick();
    }

    /** Calls the server as a seeded user would from another phone, and returns the reply's data. */
    protected Object as(String email, String method, JSONObject body) throws Exception {
        JSONObject login = call("login", null, new JSONObject().put("email", email).put("password", "secret1"));
        return call(method, ((JSONObject) login.get("data")).getString("token"), body).get("data");
    }

    private JSONObject call(String method, String token, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + method).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        if (token != null)
            connection.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; )
                bytes.write(buffer, 0, read);
        }
        return new JSONObject(bytes.toString("UTF-8")).getJSONObject("data");
    }
}
