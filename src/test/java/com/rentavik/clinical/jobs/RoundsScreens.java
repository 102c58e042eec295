package com.rentavik.clinical.jobs;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rentavik.clinical.AppTest;
import com.rentavik.clinical.R;
import com.rentavik.clinical.ui.Fragments.RoundsFragment;
import com.rentavik.clinical.ui.activity.DashboardActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;


import static org.robolectric.Shadows.shadowOf;

/** What the rounds tests share: the seed of talks, a reader signed up, the feed and its cards. */
public abstract class RoundsScreens extends AppTest {

    @Override
    protected String seed() {
        return "src/test/resources/seeds/rounds.json";
    }

    @Before
    public void reader() {
        signedUp("reader@example.com");
    }

    /** Opens the dashboard and waits until its rounds page shows the feed under the highlight. */
    protected DashboardActivity openDashboard() throws Exception {
        final DashboardActivity dashboard = launch(DashboardActivity.class, new Intent(app, DashboardActivity.class));
        waitFor(() -> list(dashboard).getAdapter().getItemCount() > 10);
        return dashboard;
    }

    /** The list of the screen's RoundsFragment. */
    protected static RecyclerView list(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof RoundsFragment && fragment.getView() != null)
                return (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
        throw new AssertionError("no rounds list");
    }

    /** Scrolls list to position, as a user does, and returns the row shown there. */
    protected View rowAt(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        settle(40);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    protected static String title(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    /** Scrolls down list to the card titled title; null when there is none. */
    protected View find(RecyclerView list, String title) throws Exception {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = rowAt(list, i);
            if (row != null && row.findViewById(R.id.title) != null && title.equals(title(row)))
                return row;
        }
        return null;
    }

    protected View card(RecyclerView list, String title) throws Exception {
        View card = find(list, title);
        if (card == null)
            throw new AssertionError("no card " + title);
        return card;
    }

    /** The number of rows of table (a Tables CONTENT_URI) that match selection. */
    protected int count(Uri table, String selection, String... args) {
        Cursor cursor = app.getContentResolver().query(table, null, selection, args, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** The server's copy of a talk as the signed-in reader sees it. */
    protected JSONObject serverTalk(String id) throws Exception {
        return ((JSONArray) call("getTalk", new JSONObject().put("round_id", id))).getJSONObject(0);
    }

    /** Calls the server as the reader from another phone (with the app's own token); returns the reply's data. */
    protected Object call(String method, JSONObject body) throws Exception {
        return post(method, body, app.getToken()).getJSONObject("data").get("data");
    }

    /** The activity the app starts next, without starting it. */
    protected Intent nextIntent() throws Exception {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    protected static boolean shows(Activity activity, String text) {
        return texts(activity.getWindow().getDecorView()).contains(text);
    }
}
