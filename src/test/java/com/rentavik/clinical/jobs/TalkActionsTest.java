/*
 * Exercises the action row of feed cards on the dashboard: thanks, saves, poll votes and question
 * answers. Each check looks at up to three places in turn: the card's views right after the click,
 * the local Rounds table, and the talk as serverTalk reports it from the server. Sounds are
 * observed through ShadowMediaPlayer. The @Before hook gives every media source info and records
 * each created player in mPlayed, in creation order, so tests can check which player was started
 * or released.
 */
package com.rentavik.clinical.jobs;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.database.Tables;
import com.rentavik.clinical.ui.Fragments.ProfileFragment;
import com.rentavik.clinical.ui.activity.DashboardActivity;
import com.rentavik.clinical.ui.viewholder.RoundsHolder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Thank, save and vote on a card of the feed. */
public class TalkActionsTest extends RoundsScreens {
    /**
     * Filled by the create listener; index 0 is the first player made in the test.
     */
    private final List<ShadowMediaPlayer> mPlayed = new ArrayList<>();

    @Before
    public void sounds() {
        // Every data source gets media info with a 300 ms duration and no preparation delay, so
        // players created for click sounds can be prepared and started without real files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayed.add(shadow));
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * True only when exactly one player was created and it is STARTED; a second sound in the same
     * test makes it false.
     */
    private static boolean playing(List<ShadowMediaPlayer> players) {
        return players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED;
    }

    @Test
    public void thankCountsOnceWithItsSoundAndReachesTheServer() throws Exception {
        View card = card(list(openDashboard()), "Chest pain in a runner");
        // Two taps must count once: the title reads Thanked (1) after both, and the stored row and
        // the server both show a count of 1.
        card.findViewById(R.id.action_thank).performClick();
        card.findViewById(R.id.action_thank).performClick();
        assertEquals("Thanked (1)", text(card, R.id.action_thank_title));
        assertTrue(playing(mPlayed));
        waitFor(() -> count(Tables.Rounds.CONTENT_URI, "rounds_id = 't01' AND is_thanked = 1 AND user_thank_count = 1") == 1);
        assertEquals(1, serverTalk("t01").getInt("thanked_count"));
    }

    @Test
    public void aNewSoundReleasesTheLastPlayer() throws Exception {
        RecyclerView list = list(openDashboard());
        card(list, "Chest pain in a runner").findViewById(R.id.action_thank).performClick();
        ((RoundsHolder) list.getChildViewHolder(card(list, "Which lead shows it?"))).options[1].rippleLayout.getChildView().performClick();
        // Answering option 1 of the question card plays a second sound; the first player must then
        // be in END, the state a released ShadowMediaPlayer reaches, while the new one is STARTED.
        assertEquals(ShadowMediaPlayer.State.END, mPlayed.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, mPlayed.get(1).getState());
    }

    @Test
    public void saveTogglesAndTheTalkIsInTheSavedList() throws Exception {
        DashboardActivity dashboard = openDashboard();
        View card = card(list(dashboard), "Chest pain in a runner");
        // The first tap saves: the title turns to Saved, a type 4 row with is_fav set appears for
        // t01, and the server reports is_favourited.
        card.findViewById(R.id.action_save).performClick();
        assertEquals("Saved", text(card, R.id.action_save_title));
        waitFor(() -> count(Tables.Rounds.CONTENT_URI, "rounds_id = 't01' AND type = 4 AND is_fav = 1") == 1);
        assertTrue(serverTalk("t01").getBoolean("is_favourited"));

        // The profile's SAVED tab lists it.
        ((ViewGroup) dashboard.findViewById(R.id.dashboard_tabs)).getChildAt(3).performClick();
        View profile = null;
        // If the manager holds several ProfileFragments the last one wins; its view holds the list
        // searched below.
        for (Fragment fragment : dashboard.getSupportFragmentManager().getFragments())
            if (fragment instanceof ProfileFragment)
                profile = fragment.getView();
        final RecyclerView saved = (RecyclerView) profile.findViewById(R.id.recyclerview);
        waitFor(() -> TalkScreens.withText(saved, "SAVED") != null);
        View tab = TalkScreens.withText(saved, "SAVED");
        // The SAVED label itself may have no click listener, so the walk climbs parents to the
        // first view that has one.
        while (!tab.hasOnClickListeners())
            tab = (View) tab.getParent();
        tab.performClick();
        waitFor(() -> find(saved, "Chest pain in a runner") != null);

        // Tapped again on the feed, it is no longer saved.
        ((ViewGroup) dashboard.findViewById(R.id.dashboard_tabs)).getChildAt(0).performClick();
        // The card is looked up again after switching back to the feed tab, since the earlier view
        // may no longer be the one shown.
        card = card(list(dashboard), "Chest pain in a runner");
        card.findViewById(R.id.action_save).performClick();
        assertEquals("Save", text(card, R.id.action_save_title));
        // Unsaving removes the type 4 row for t01 altogether, not just its flag.
        waitFor(() -> count(Tables.Rounds.CONTENT_URI, "rounds_id = 't01' AND type = 4") == 0);
        assertFalse(serverTalk("t01").getBoolean("is_favourited"));
    }

    @Test
    public void pollVoteShowsTheSharesAndCountsOnTheServer() throws Exception {
        final RecyclerView list = list(openDashboard());
        View card = card(list, "First drug for hypertension?");
        RoundsHolder holder = (RoundsHolder) list.getChildViewHolder(card);
        // Before the vote, no share is shown.
        assertEquals(View.GONE, holder.options[0].percentText.getVisibility());
        holder.options[0].rippleLayout.getChildView().performClick();
        // (3 + 1) of 5 voted for the first option: its bar grows (ResizeAnimation), then stays.
        assertEquals("80%", holder.options[0].percentText.getText().toString());
        // The second option's share is 1 of 5 votes, which is 20%.
        assertEquals("20%", holder.options[1].percentText.getText().toString());
        // Right after the click the bar in percentview2 shows; the wait re-finds the card on each
        // poll, since the list may rebind it, until percentview1 is visible with 80% in its
        // percent text.
        assertEquals(View.VISIBLE, card.findViewById(R.id.option_1).findViewById(R.id.percentview2).getVisibility());
        waitFor(() -> {
            View row = card(list, "First drug for hypertension?");
            return row.findViewById(R.id.option_1).findViewById(R.id.percentview1).getVisibility() == View.VISIBLE
                    && "80%".equals(text(row.findViewById(R.id.option_1), R.id.percent));
        });
        // The stored vote writes the unset third and fourth options as null: their rows stay hidden.
        assertEquals(View.GONE, card(list, "First drug for hypertension?").findViewById(R.id.option_3).getVisibility());
        assertEquals(1, count(Tables.Rounds.CONTENT_URI, "rounds_id = 't02' AND is_solved = 1"));
        // The server's solved total must reach 5, the 4 earlier votes plus this one, with 4 of
        // them on the first option.
        waitFor(() -> serverTalk("t02").getInt("solved") == 5);
        JSONObject talk = serverTalk("t02");
        assertEquals(4, talk.getInt("answered_option_1"));
        assertTrue(talk.getBoolean("is_solved"));
    }

    @Test
    public void questionAnswerMarksTheRightOptionAndIsRecorded() throws Exception {
        RecyclerView list = list(openDashboard());
        View card = card(list, "Which lead shows it?");
        RoundsHolder holder = (RoundsHolder) list.getChildViewHolder(card);
        holder.options[1].rippleLayout.getChildView().performClick();
        // Tapping option 1 plays exactly one sound; the option's drawable is matched by the
        // resource it was created from.
        assertTrue(playing(mPlayed));
        // A question shows no shares, only whether the answer was right.
        assertEquals(View.GONE, holder.options[1].percentText.getVisibility());
        assertEquals(R.drawable.ic_option_correct,
                shadowOf(holder.options[1].image.getDrawable()).getCreatedFromResId());
        assertEquals(1, count(Tables.Rounds.CONTENT_URI, "rounds_id = 't03' AND is_solved = 1"));
        waitFor(() -> serverTalk("t03").getBoolean("is_solved"));
    }
}
