/*
 * Checks the tag screen's two ways in and saving from it. A tap on a row of a TagsAdapter list and
 * App.route with "hashlist" both yield a TaggedRoundsActivity through next(). Opening a second tag
 * replaces the first tag's stored rows rather than adding to them. Saving a round there is checked
 * in the local Rounds table and on the server.
 */
package com.rentavik.clinical.jobs;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.database.Tables;
import com.rentavik.clinical.models.Topic;
import com.rentavik.clinical.ui.activity.TaggedRoundsActivity;
import com.rentavik.clinical.ui.adapters.MergeRecycleAdapter;
import com.rentavik.clinical.ui.adapters.TagsAdapter;
import com.rentavik.clinical.ui.adapters.ViewHolderFactory;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A tag's rounds, opened from a list of tags or through App.route("hashlist"). */
public class TaggedRoundsTest extends RoundsScreens {

    /**
     * Passing from as the origin lets one tag screen open another; the started activity comes back
     * through next().
     */
    private TaggedRoundsActivity openTag(Activity from, String id, String title) throws Exception {
        app.route(from, "hashlist", id, title);
        return (TaggedRoundsActivity) next();
    }

    @Test
    public void tagsOpenTheirRoundsInPlaceOfTheLastTagsOnes() throws Exception {
        // A list of tags, held as the app holds its lists: TagsAdapter in a MergeRecycleAdapter.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare activity hosts the list; without a layout manager RecyclerView lays out no rows,
        // and settle(100) lets that layout happen before child 0 is tapped.
        RecyclerView tags = new RecyclerView(host);
        tags.setLayoutManager(new LinearLayoutManager(host));
        MergeRecycleAdapter adapter = new MergeRecycleAdapter(new ViewHolderFactory(host));
        Topic nursing = new Topic("tg2");
        nursing.title = "Nursing";
        adapter.addAdapter(new TagsAdapter(host, Collections.singletonList(nursing)));
        tags.setAdapter(adapter);
        host.setContentView(tags);
        settle(100);
        tags.getChildAt(0).performClick();
        final TaggedRoundsActivity first = (TaggedRoundsActivity) next();
        // The tag's title shows in capitals on its screen.
        assertTrue(shows(first, "NURSING"));
        waitFor(() -> find(list(first), "Talk four") != null);

        final TaggedRoundsActivity second = openTag(first, "tg1", "Cardiology");
        // Straight after tg1 opens, no type 5 rows remain, so the first tag's rows are gone before
        // the new ones arrive; afterwards exactly 2 are stored and the list shows 2 items.
        assertEquals(0, count(Tables.PublishedRounds.CONTENT_URI, "type = 5"));
        waitFor(() -> find(list(second), "Which lead shows it?") != null);
        assertEquals("Chest pain in a runner", title(rowAt(list(second), 0)));
        assertEquals(2, count(Tables.PublishedRounds.CONTENT_URI, "type = 5"));
        assertEquals(2, list(second).getAdapter().getItemCount());
    }

    @Test
    public void savingFromATagListAddsToTheSavedList() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final TaggedRoundsActivity tag = openTag(host, "tg1", "Cardiology");
        waitFor(() -> find(list(tag), "Which lead shows it?") != null);
        find(list(tag), "Which lead shows it?").findViewById(R.id.action_save).performClick();
        // Saving writes a type 4 row marked is_fav for t03; the count must reach exactly 1, and
        // the server then reports the talk favourited.
        waitFor(() -> count(Tables.Rounds.CONTENT_URI, "rounds_id = 't03' AND type = 4 AND is_fav = 1") == 1);
        assertTrue(serverTalk("t03").getBoolean("is_favourited"));
    }
}
