package com.rentavik.clinical.jobs;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.database.Tables;
import com.rentavik.clinical.ui.activity.DashboardActivity;
import com.rentavik.clinical.ui.activity.TalkDetailActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rounds feed on the dashboard's first page. */
public class RoundsFeedTest extends RoundsScreens {

    /**
     * Pulls the list down with a finger, far enough to refresh. Robolectric runs the spinner's
     * animation but not View.onAnimationEnd, where SwipeRefreshLayout calls its listener, so that
     * call is made here once the animation is over.
     */
    private void pullDown(RecyclerView list) throws Exception {
        ViewGroup swipe = (ViewGroup) list.getParent();
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 600; y += 20)
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        settle(500);
        View spinner = swipe.getChildAt(swipe.getChildAt(0) == list ? 1 : 0);
        Method end = spinner.getClass().getMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(spinner);
    }

    @Test
    public void refreshShowsTalksInOrderAndPullingFetchesAgain() throws Exception {
        final RecyclerView list = list(openDashboard());
        assertEquals("Chest pain in a runner", title(rowAt(list, 1)));
        View poll = rowAt(list, 2);
        assertEquals("First drug for hypertension?", title(poll));
        assertEquals("Which lead shows it?", title(rowAt(list, 3)));
        // Ravi has no speciality: his card shows his profession.
        assertEquals("nurse", ((TextView) poll.findViewById(R.id.user_speciality)).getText().toString());

        // Thanked meanwhile on another phone: a pull down brings the new count.
        call("thankRound", new JSONObject().put("round_id", "t01"));
        rowAt(list, 0);
        pullDown(list);
        waitFor(() -> {
            View row = rowAt(list, 1);
            return row != null && "Thanked (1)".equals(((TextView) row.findViewById(R.id.action_thank_title)).getText().toString());
        });
    }

    @Test
    public void loadsMoreUntilTheServerHasNoMore() throws Exception {
        final RecyclerView list = list(openDashboard());
        // The highlight, ten talks and the footer's request for more: one more talk, then none.
        waitFor(() -> {
            int last = list.getAdapter().getItemCount() - 1;
            View row = rowAt(list, last);
            return last == 11 && row != null && row.findViewById(R.id.title) != null && "Talk eleven".equals(title(row));
        });
        settle(500);
        // A page request still under way on a slow machine shows the footer until its empty reply.
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(11, count(Tables.Rounds.CONTENT_URI, "type = 1"));
    }

    @Test
    public void highlightRoutesToItsTalkAndCloses() throws Exception {
        final RecyclerView list = list(openDashboard());
        View card = rowAt(list, 0);
        assertEquals("Today: hypertension week", title(card));
        card.performClick();
        Intent talk = nextIntent();
        assertEquals(TalkDetailActivity.class.getName(), talk.getComponent().getClassName());
        assertEquals("t02", talk.getStringExtra("talk_id"));

        card.findViewById(R.id.action_close).performClick();
        waitFor(() -> rowAt(list, 0) != null && "Chest pain in a runner".equals(title(rowAt(list, 0))));
        assertEquals(1, count(Tables.TodaysHighlight.CONTENT_URI, "IS_READ = 1"));
    }

    @Test
    public void reselectingTheTabMovesToTheTop() throws Exception {
        DashboardActivity dashboard = openDashboard();
        final RecyclerView list = list(dashboard);
        rowAt(list, 8);
        final LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        assertTrue(layout.findFirstVisibleItemPosition() > 5);
        ((ViewGroup) dashboard.findViewById(R.id.dashboard_tabs)).getChildAt(0).performClick();
        waitFor(() -> layout.findFirstVisibleItemPosition() == 0);
    }
}
