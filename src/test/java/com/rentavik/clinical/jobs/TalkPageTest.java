/*
 * Checks the talk page through the TalkScreens helpers. It opens talks from a dashboard card, from
 * a tag list and through App.route, and shows the body once. Comments that another account posts
 * through onOtherDevice must load, page by page as the list is scrolled to its end. One test makes
 * a page request fail by pointing the clinical.server.url system property away from the test
 * server, then restores it and expects the page again.
 */
package com.rentavik.clinical.jobs;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.models.Topic;
import com.rentavik.clinical.ui.activity.DashboardActivity;
import com.rentavik.clinical.ui.activity.TaggedRoundsActivity;
import com.rentavik.clinical.ui.activity.TalkDetailActivity;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** A talk's page: its body and its comments, from a card, fetched when not stored. */
public class TalkPageTest extends TalkScreens {

    @Test
    public void cardOpensTalkWithBodyAndComments() throws Exception {
        // The comment is posted by another account before the dashboard opens, so it has to come
        // from the server.
        onOtherDevice("meera@example.com", "addComment", new JSONObject().put("parent_id", "t1").put("comment", "Check troponin"));
        final DashboardActivity dashboard = launch(DashboardActivity.class, new Intent(app, DashboardActivity.class));
        waitFor(() -> withText(dashboard.getWindow().getDecorView(), "Chest pain in the young") != null);
        tapCard(dashboard, "Chest pain in the young");
        TalkDetailActivity talk = (TalkDetailActivity) next();
        waitForText(talk.getWindow().getDecorView(), "A 24 year old runner with chest pain.");
        // The body is shown once: as the paragraphs of the talk, without the feed's preview above them.
        assertEquals(1, texts(list(talk)).split("A 24 year old runner with chest pain.", -1).length - 1);
        // More than one item means rows past the body exist; scrolling to the last row then
        // reveals the comment.
        waitFor(() -> list(talk).getAdapter().getItemCount() > 1);
        scrollDown(list(talk));
        waitForText(list(talk), "Check troponin");
    }

    @Test
    public void commentsLoadPageByPageAsTheListScrolls() throws Exception {
        for (int i = 1; i <= 11; i++)
            onOtherDevice("meera@example.com", "addComment", new JSONObject().put("parent_id", "t1").put("comment", "Note " + i));
        TalkDetailActivity talk = openTalk("t1", "A 24 year old runner with chest pain.");
        RecyclerView list = list(talk);
        // With 11 comments posted, more than 10 items must load before the scroll, and Note 11
        // must appear after scrolling to the end.
        waitFor(() -> list.getAdapter().getItemCount() > 10);
        scrollDown(list);
        waitForText(list, "Note 11");
    }

    @Test
    public void failedCommentsPageIsAskedForAgain() throws Exception {
        for (int i = 1; i <= 11; i++)
            onOtherDevice("meera@example.com", "addComment", new JSONObject().put("parent_id", "t1").put("comment", "Note " + i));
        TalkDetailActivity talk = openTalk("t1", "A 24 year old runner with chest pain.");
        RecyclerView list = list(talk);
        waitFor(() -> list.getAdapter().getItemCount() > 10);
        // Port 1 on the local host is not the test server, so the page requested by this scroll
        // fails and the list shows please_check_internet_settings.
        System.setProperty("clinical.server.url", "http://127.0.0.1:1/v2/");
        scrollDown(list);
        waitForText(list, talk.getString(R.string.please_check_internet_settings));
        // After the server URL is restored, scrolling to the top and back down must ask for the
        // failed page again.
        System.setProperty("clinical.server.url", server.url());
        list.scrollToPosition(0);
        settle(100);
        scrollDown(list);
        waitForText(list, "Note 11");
    }

    @Test
    public void talkNotStoredIsFetched() throws Exception {
        // t2 is opened by route alone, with no card shown first, so its body has to be fetched.
        TalkDetailActivity talk = openTalk("t2", "Where to listen first.");
        waitForText(talk.getWindow().getDecorView(), "Auscultation in two minutes");
        // The paragraph after an image part that has no size.
        waitForText(list(talk), "Then the back.");
    }

    @Test
    public void talkStoredOnlyInTagListOpens() throws Exception {
        Topic tag = new Topic("tg1");
        tag.title = "Handover";
        // The tag screen is launched directly with a Topic built here; the talk it lists is opened
        // by tapping its card and must still show its body.
        final TaggedRoundsActivity tagged = launch(TaggedRoundsActivity.class, TaggedRoundsActivity.getLaunchIntent(app, tag));
        waitFor(() -> withText(tagged.getWindow().getDecorView(), "Night shift handover") != null);
        tapCard(tagged, "Night shift handover");
        TalkDetailActivity talk = (TalkDetailActivity) next();
        waitForText(talk.getWindow().getDecorView(), "Three lines per patient.");
    }
}
