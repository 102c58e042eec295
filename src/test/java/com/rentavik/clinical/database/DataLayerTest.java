/*
 * Robolectric tests for the database layer that feed DbHelper's writers hand-built server replies
 * and read the results back through the content resolver, so every check passes through the
 * provider as the app itself would. Helpers at the end build the JSON for rounds and users, list
 * or count rows, and count observer callbacks. The tests share only the application context set in
 * setUp, and none of them deletes what it wrote: each one starts empty because Robolectric gives
 * every test a fresh application with its own database and preferences.
 */
package com.rentavik.clinical.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.rentavik.clinical.server.response.RoundsResponse;
import com.rentavik.clinical.utils.DailyroundUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Step 1: the data layer (provider from the manifest, DbHelper writers, preferences, retry blobs).
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * Robolectric's application for the current test; every query and write below goes through its
     * content resolver.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    // --- rounds replies ---

    @Test
    public void roundsReplyIsReadBackThroughRoundsUri() throws Exception {
        // The 1 passed here is the round type that talkRows and the raw-SQL test later match with
        // type = 1, so both rounds come back.
        DbHelper.updateRoundsData(context, roundsReply(false, round("r1", "First"), round("r2", "Second")), 1);

        // Each row reads as rounds_id:title, which checks the ids and the titles parsed from the
        // JSON, in rounds_id order.
        assertEquals(Arrays.asList("r1:First", "r2:Second"), talkRows());
    }

    @Test
    public void roundsReplyWithFlushCacheReplacesStoredRows() throws Exception {
        DbHelper.updateRoundsData(context, roundsReply(false, round("r1", "First"), round("r2", "Second")), 1);
        // The second reply sets flush_cache, so storing r3 must first drop r1 and r2 rather than
        // add to them.
        DbHelper.updateRoundsData(context, roundsReply(true, round("r3", "Third")), 1);

        assertEquals(Arrays.asList("r3:Third"), talkRows());
    }

    // --- provider rules ---

    @Test
    public void updateThenInsertUpsertKeepsOneRow() throws Exception {
        DbHelper.updateUser(context, userReply("u1", "Old"));
        // The same user_id arrives twice, so the provider's upsert must update the existing row
        // instead of adding a second one.
        DbHelper.updateUser(context, userReply("u1", "New"));

        // The query is narrowed to u1, so a count of 1 proves there is no duplicate, and firstname
        // shows that the second write won.
        Cursor c = context.getContentResolver().query(Tables.Users.CONTENT_URI, new String[]{"firstname"},
                "user_id = ?", new String[]{"u1"}, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("New", c.getString(0));
        c.close();
    }

    @Test
    public void customQueryRunsAsRawSql() throws Exception {
        DbHelper.updateRoundsData(context, roundsReply(false, round("r1", "First"), round("r2", "Second")), 1);

        // Sent on another table's URI, as LibraryListLoaderCallback does: only the SQL counts.
        Uri uri = Tables.appendCustom(Tables.LibraryFile.CONTENT_URI.buildUpon()).build();
        // With the custom marker, selection holds a complete SELECT and selectionArgs bind its ?
        // to type 1, so the projection stays null; the single grouped row's second column counts
        // both stored rounds.
        Cursor c = context.getContentResolver().query(uri, null,
                "SELECT type, COUNT(*) FROM rounds WHERE type = ? GROUP BY type", new String[]{"1"}, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(2, c.getInt(1));
        c.close();
    }

    @Test
    public void writeThroughContentUriNotifiesObserver() {
        // changes[0] counts onChange calls on Rounds.CONTENT_URI.
        int[] changes = observeRounds();

        context.getContentResolver().insert(Tables.Rounds.CONTENT_URI, roundValues("r1"));

        // An observer built with a null handler is called directly on the notifying thread, so the
        // count is already 1 when insert returns.
        assertEquals(1, changes[0]);
    }

    @Test
    public void writeThroughNoNotificationUriStaysSilent() {
        int[] changes = observeRounds();

        // The no-notification URI must reach the same table without announcing the change to
        // observers of CONTENT_URI.
        context.getContentResolver().insert(Tables.Rounds.CONTENT_URI_NO_NOTIFICATION, roundValues("r1"));

        assertEquals(0, changes[0]);
    }

    @Test
    public void versionOneDatabaseIsUpgradedToTheCurrentSchema() {
        // Builds a version-1 database by hand that holds only local_user, so the helper must
        // upgrade it from version 1 when it opens the file.
        final File file = new File(context.getCacheDir(), "version1.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE local_user ( user_id TEXT UNIQUE, user_email TEXT UNIQUE, token TEXT )");
        old.setVersion(1);
        old.close();

        // The wrapper redirects getDatabasePath, so the helper opens this file whatever database
        // name it asks for.
        SQLiteDatabase db = new DailyroundsDatabaseHelper(new ContextWrapper(context) {
            @Override
            public File getDatabasePath(String name) {
                return file;
            }
        }).getWritableDatabase();
        // 13 is the current schema version; the rounds table, absent in version 1, must now exist
        // and be empty.
        assertEquals(13, db.getVersion());
        Cursor rounds = db.query("rounds", null, null, null, null, null, null);
        assertEquals(0, rounds.getCount());
        rounds.close();
        db.close();
    }

    // --- logout and retry queue ---

    @Test
    public void clearDataEmptiesTablesAndPreferences() throws Exception {
        // Fills each store that clearData should wipe: a round, a user, a PreferenceGeneral value
        // and a default shared preference.
        DbHelper.updateRoundsData(context, roundsReply(false, round("r1", "First")), 1);
        DbHelper.updateUser(context, userReply("u1", "Name"));
        PreferenceGeneral.getInstance(context).addPreference("first_tab", 2);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("k", "v").commit();

        DbHelper.clearData(context);

        assertEquals(0, count(Tables.Rounds.CONTENT_URI));
        assertEquals(0, count(Tables.Users.CONTENT_URI));
        // -1 is the fallback passed in, so it is returned only when first_tab is gone.
        assertEquals(-1, PreferenceGeneral.getInstance(context).getInt("first_tab", -1));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains("k"));
    }

    @Test
    public void basicResponseSurvivesRetryQueue() throws Exception {
        // Only three fields are set; the check is that they survive serialization into the retry
        // table's blob.
        RoundsResponse request = new RoundsResponse();
        request.mRoundId = "r1";
        request.title = "A title";
        request.mImageCount = 3;

        // 2 and r1 become the type and rounds_id columns that the query below matches.
        DbHelper.writeToRetry(context, request, 2, "r1");

        Cursor c = context.getContentResolver().query(Tables.NetworkRetry.CONTENT_URI, new String[]{"request"},
                "type = ? AND rounds_id = ?", new String[]{"2", "r1"}, null);
        assertTrue(c.moveToFirst());
        // The request column holds the serialized bytes, and DailyroundUtils.deserialize turns
        // them back into a RoundsResponse.
        RoundsResponse read = (RoundsResponse) DailyroundUtils.deserialize(c.getBlob(0));
        c.close();
        assertEquals("r1", read.mRoundId);
        assertEquals("A title", read.title);
        assertEquals(3, read.mImageCount);
    }

    // --- helpers ---

    private static String round(String id, String title) {
        // Builds one round's JSON where only id and title vary, which is why tests compare rows by
        // those two; they are pasted in unescaped, so neither may contain a quote.
        return "{\"_id\":\"" + id + "\",\"title\":\"" + title + "\",\"published_status\":\"published\","
                + "\"comment_count\":0,\"is_favourited\":false,\"is_solved\":false,\"is_thanked\":false,"
                + "\"last_updated\":1,\"talk_type\":\"text\",\"published_on\":1,\"thanked_count\":0,"
                + "\"user_details\":{\"_id\":\"u1\",\"fname\":\"A\"}}";
    }

    /**
     * mFlushData is what ExtractResponse sets from the reply's data.flush_cache.
     */
    private static RoundsResponse roundsReply(boolean flushCache, String... rounds) {
        RoundsResponse response = new RoundsResponse();
        // Both the JSON and mFlushData carry the flag, so DbHelper sees the same value whichever
        // it reads; for two rounds this gives
        // {"data":{"flush_cache":false,"data":[round1,round2]}}.
        response.responseContent = "{\"data\":{\"flush_cache\":" + flushCache + ",\"data\":["
                + String.join(",", rounds) + "]}}";
        response.mFlushData = flushCache;
        return response;
    }

    private static String userReply(String id, String fname) {
        // The user object sits two data levels deep, the same nesting as the rounds reply.
        return "{\"data\":{\"data\":{\"_id\":\"" + id + "\",\"fname\":\"" + fname + "\"}}}";
    }

    private static ContentValues roundValues(String roundsId) {
        // Just rounds_id and type 1: enough for a row written straight through the provider, with
        // no DbHelper involved.
        ContentValues cv = new ContentValues();
        cv.put("rounds_id", roundsId);
        cv.put("type", 1);
        return cv;
    }

    private List<String> talkRows() {
        // Only type 1 rows, ordered by rounds_id so the expected lists have a fixed order.
        Cursor c = context.getContentResolver().query(Tables.Rounds.CONTENT_URI, new String[]{"rounds_id", "title"},
                "type = ?", new String[]{"1"}, "rounds_id ASC");
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            rows.add(c.getString(0) + ":" + c.getString(1));
        }
        c.close();
        return rows;
    }

    private int count(Uri uri) {
        // A null projection and a null selection count every row behind the URI.
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private int[] observeRounds() {
        final int[] changes = {0};
        // notifyForDescendants is false, so only notifications on this exact URI count; the
        // one-element array lets the anonymous observer change a value that the test reads.
        context.getContentResolver().registerContentObserver(Tables.Rounds.CONTENT_URI, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        });
        return changes;
    }
}
