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

import org.junit.Before;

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
}
