/*
 * Robolectric tests of the comments on a talk's page: adding, replying in a thread, deleting and
 * thanking, plus what happens when a screen is turned or closed while a comment is being sent.
 * Comments from other users are set up with onOtherDevice before the page opens; each test then
 * acts on the screen through the helpers of TalkScreens. Where a test checks the server, it reads
 * it back through comments(), which asks for the talk's comments the same way the app does.
 */
package com.rentavik.clinical.jobs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.rentavik.clinical.R;
import com.rentavik.clinical.models.Comment;
import com.rentavik.clinical.server.Api;
import com.rentavik.clinical.server.response.CommentResponse;
import com.rentavik.clinical.ui.activity.NestedCommentActivity;
import com.rentavik.clinical.ui.activity.TalkDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Comments on a talk's page: add, reply in a thread, delete, thank. */
public class CommentsTest extends TalkScreens {

    /** The comments the server holds for a talk, as the app asks for them. */
    private CommentResponse comments(String talkId) {
        // Fills the response for one talk through the app's own Api call and fails the test unless
        // the call reports success.
        CommentResponse response = new CommentResponse();
        response.mRoundId = talkId;
        Api.getComments(app, response, 0);
        assertTrue(response.success);
        return response;
    }

    @Test
    public void addedCommentShowsAtOnceAndCountRises() throws Exception {
        TalkDetailActivity talk = openTalk("t1", "A 24 year old runner with chest pain.");
        // The count on the talk starts at 0 and must read 1 after the send.
        waitForText(list(talk), "0 DISCUSS");
        ((EditText) talk.findViewById(R.id.new_comment)).setText("Start with an ECG");
        talk.findViewById(R.id.send_comment_button).performClick();
        waitForText(list(talk), "Start with an ECG");
        // The count sits at the top of the list, so it is scrolled back there after the new
        // comment is shown.
        list(talk).scrollToPosition(0);
        waitForText(list(talk), "1 DISCUSS");
        // The server holds the new comment as the talk's first.
        assertEquals("Start with an ECG", comments("t1").comments.get(0).title);
    }

    @Test
    public void emptyCommentIsNotSent() throws Exception {
        TalkDetailActivity talk = openTalk("t1", "A 24 year old runner with chest pain.");
        // The field is left empty: the prompt text must appear on screen.
        talk.findViewById(R.id.send_comment_button).performClick();
        waitForText(talk.getWindow().getDecorView(), talk.getString(R.string.please_enter_comment_text));
        // The same 1004 code is expected after the delete test below removes its only comment.
        assertEquals(1004, comments("t1").customErrorCode);
    }

    @Test
    public void replyIsNestedUnderItsCommentAndReturnsToTalkPage() throws Exception {
        // The commenter's last name is a lone hyphen, which her letter tile leaves out.
        onOtherDevice("meera@example.com", "updateProfile", new JSONObject().put("lname", "-"));
        onOtherDevice("meera@example.com", "addComment", new JSONObject().put("parent_id", "t1").put("comment", "Check troponin"));
        TalkDetailActivity talk = openTalk("t1", "A 24 year old runner with chest pain.");
        scrollDown(list(talk));
        waitForText(list(talk), "Check troponin");
        // Reply opens the thread for that comment.
        row(list(talk), "Check troponin").findViewById(R.id.text_reply).performClick();
        NestedCommentActivity thread = (NestedCommentActivity) next();
        ((EditText) thread.findViewById(R.id.new_comment)).setText("Normal at 6 hours");
        thread.findViewById(R.id.send_comment_button).performClick();
        waitForText(list(thread), "Normal at 6 hours");
        thread.finish();
        // Robolectric does not pass results back by itself, so the thread's result code and Intent
        // are handed to the talk page here.
        shadowOf(talk).receiveResult(thread.getIntent(), shadowOf(thread).getResultCode(), shadowOf(thread).getResultIntent());
        scrollDown(list(talk));
        waitForText(list(talk), "Normal at 6 hours");
        String shown = texts(list(talk));
        // The reply follows its parent in the list's text.
        assertTrue(shown, shown.indexOf("Normal at 6 hours") > shown.indexOf("Check troponin"));
        assertEquals("Normal at 6 hours", comments("t1").comments.get(0).nestedComments.get(0).title);
    }

    @Test
    public void sendingWhileTurnedOrClosedKeepsTheReplyAndDropsTheDialog() throws Exception {
        onOtherDevice("meera@example.com", "addComment", new JSONObject().put("parent_id", "t1").put("comment", "Check troponin"));
        TalkDetailActivity talk = openTalk("t1", "A 24 year old runner with chest pain.");
        scrollDown(list(talk));
        waitForText(list(talk), "Check troponin");
        row(list(talk), "Check troponin").findViewById(R.id.text_reply).performClick();
        // Built through a controller from the started Intent so the thread can be turned and
        // destroyed mid-send.
        ActivityController<NestedCommentActivity> thread = Robolectric.buildActivity(NestedCommentActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        ((EditText) thread.get().findViewById(R.id.new_comment)).setText("Normal at 6 hours");
        thread.get().findViewById(R.id.send_comment_button).performClick();
        Configuration turned = new Configuration(thread.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The screen is turned while the first reply is still being sent.
        thread.configurationChange(turned);
        waitForText(list(thread.get()), "Normal at 6 hours");
        // The result Intent carries the parent comment with the new reply nested under it, after
        // the turn.
        Comment parent = (Comment) shadowOf(thread.get()).getResultIntent().getSerializableExtra(NestedCommentActivity.EXTRA_PARENT_COMMENT);
        assertEquals("Normal at 6 hours", parent.nestedComments.get(0).title);
        ((EditText) thread.get().findViewById(R.id.new_comment)).setText("Repeat at 12 hours");
        thread.get().findViewById(R.id.send_comment_button).performClick();
        Dialog sending = ShadowDialog.getLatestDialog();
        // Destroying the thread while a second reply is sending must leave its dialog closed.
        thread.pause().stop().destroy();
        assertFalse(sending.isShowing());
        // The same on the talk page, closed while its comment is sent.
        ActivityController<TalkDetailActivity> page = Robolectric.buildActivity(TalkDetailActivity.class, talk.getIntent()).setup();
        ((EditText) page.get().findViewById(R.id.new_comment)).setText("Troponin was normal");
        page.get().findViewById(R.id.send_comment_button).performClick();
        sending = ShadowDialog.getLatestDialog();
        page.pause().stop().destroy();
        assertFalse(sending.isShowing());
        // Lets the sends still running finish after both screens are gone.
        settle(500);
    }

    @Test
    public void ownCommentIsDeleted() throws Exception {
        onOtherDevice("reader@example.com", "addComment", new JSONObject().put("parent_id", "t1").put("comment", "Wrong talk, sorry"));
        TalkDetailActivity talk = openTalk("t1", "A 24 year old runner with chest pain.");
        scrollDown(list(talk));
        waitForText(list(talk), "Wrong talk, sorry");
        // The row's more menu holds delete as its first item, answered through its click listener,
        // then confirmed with the dialog's positive button.
        row(list(talk), "Wrong talk, sorry").findViewById(R.id.action_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(500);
        assertFalse(texts(list(talk)).contains("Wrong talk, sorry"));
        assertEquals(1004, comments("t1").customErrorCode);
    }

    @Test
    public void thankCountsOnceAndPlaysSound() throws Exception {
        // One-element array so the create listener can record the newest player; media here gets
        // the default info.
        final MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        onOtherDevice("meera@example.com", "addComment", new JSONObject().put("parent_id", "t1").put("comment", "Check troponin"));
        TalkDetailActivity talk = openTalk("t1", "A 24 year old runner with chest pain.");
        scrollDown(list(talk));
        waitForText(list(talk), "Check troponin");
        View thank = row(list(talk), "Check troponin").findViewById(R.id.text_thank);
        // Two taps, but both the screen and the server must count a single thank.
        thank.performClick();
        thank.performClick();
        settle(500);
        assertTrue(texts(list(talk)).contains("Thanked (1)"));
        // The thank also starts a sound.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
        assertEquals(1, comments("t1").comments.get(0).thankCount);
    }
}
