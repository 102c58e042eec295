/*
 * Runs background sync work on the IntentService worker thread, one intent at a time: each intent
 * names a task that replays queued retry requests or fetches feeds, the library list or the agenda
 * through Api. Work happens only when the application holds a token and a network is available;
 * otherwise the intent is dropped with no flag change or broadcast. Around the task it sets the
 * isbackgroundrunning preference true then false, and afterwards sends a local bg_task_complete
 * broadcast carrying the task id. PARSE_ALL replays the queue before fetching, so queued requests
 * go out before fresh data is pulled.
 */
package com.rentavik.clinical.services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.database.PreferenceGeneral;
import com.rentavik.clinical.database.Tables;
import com.rentavik.clinical.server.Api;
import com.rentavik.clinical.server.response.EventResponse;
import com.rentavik.clinical.server.response.LibraryListResponse;
import com.rentavik.clinical.server.response.RoundsResponse;
import com.rentavik.clinical.server.response.SignupResponse;
import com.rentavik.clinical.utils.ConnectivityUtils;
import com.rentavik.clinical.utils.DailyroundUtils;
import com.rentavik.clinical.utils.L;

import java.io.IOException;

public class BackGroundService extends IntentService {

    /**
     * Intent extra key holding the task id; the constants below are its handled values, and any
     * other value runs no task but still sets and clears the flag and broadcasts.
     */
    public static final String TYPE = "type";
    public static final int PARSE_ALL = 1;
    public static final int PARSE_ROUNDS_FAV = 2;
    public static final int RETRY = 6;
    public static final int RETRYANDLIB = 7;
    public static final int AGENDA = 8;
    private static final int MAX_LOOP = 25;
    /**
     * The service itself as Context, assigned when the instance is constructed; every Api call and
     * content resolver query below goes through it.
     */
    Context mContext = this;
    private int mLibIndexLoopCounter = 0, mLibFileLoopCounter = 0;

    public BackGroundService() {
        super(BackGroundService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Both counters are cleared at the start of every intent, so nothing counted during an
        // earlier intent on the same instance carries over.
        mLibFileLoopCounter = 0;
        mLibIndexLoopCounter = 0;
        // Skipped entirely when there is no token or no network: the task does not run and no
        // bg_task_complete broadcast is sent, so a listener waiting for one gets nothing.
        if (((DailyRoundApplication) mContext.getApplicationContext()).getToken() != null && ConnectivityUtils.isNetworkAvailable(mContext)) {
            // A missing extra defaults to PARSE_ALL.
            int taskId = intent.getIntExtra(TYPE, PARSE_ALL);
            L.d("BackGroundService onHandleIntent " + taskId);
            // Set before the task and cleared after it; if a call in the switch throws a runtime
            // exception, the clear and the broadcast below are skipped and the flag stays true.
            PreferenceGeneral.getInstance(this).addPreference("isbackgroundrunning", true);

            switch (taskId) {
                case PARSE_ALL:
                    // Runs before fetchAll, so every queued request is sent before the four
                    // fetches start.
                    retryServer();
                    fetchAll();
                    break;
                case PARSE_ROUNDS_FAV:
                    fetchRoundsFav();
                    break;
                case RETRY:
                    retryServer();
                    break;
                // RETRY, then the library's folders and files.
                case RETRYANDLIB:
                    retryServer();
                    Api.fetchLibraryList(this, new LibraryListResponse(), 0);
                    break;
                case AGENDA:
                    getAgenda();
                    break;
                default:
                    break;
            }
            PreferenceGeneral.getInstance(this).addPreference("isbackgroundrunning", false);
            // Sent through LocalBroadcastManager, so only receivers registered in this app's
            // process get it; task_id lets them tell which task finished.
            Intent bgComplete = new Intent("bg_task_complete");
            bgComplete.putExtra("task_id", taskId);
            LocalBroadcastManager.getInstance(this).sendBroadcast(bgComplete);
        }
    }

    /**
     * Fetches the agenda into a new EventResponse; the response object is not kept after the call.
     */
    private void getAgenda() {
        EventResponse response = new EventResponse();
        Api.getAgenda(this, response, 0);
    }

    /**
     * The same request as the mType 1 getTalk call in fetchAll.
     */
    private void getTalks() {
        RoundsResponse response = new RoundsResponse();
        response.mType = 1;
        Api.getTalk(this, response, 0);
    }

    /**
     * Sets is_data_from_login to 0 on every row the Folders URI addresses, since the selection is
     * null.
     */
    private void resetLoginFlag() {
        ContentValues cv = new ContentValues();
        cv.put("is_data_from_login", 0);
        getContentResolver().update(Tables.Folders.CONTENT_URI_NO_NOTIFICATION, cv, null, null);
    }

    /**
     * Passes straight to Api.fetchLibraryFilesOutdated with the service as context.
     */
    public void initBulkFileOutdatedDownload() {
        Api.fetchLibraryFilesOutdated(mContext);
    }

    /**
     * Issues getChallenges and then three getTalk calls with mType 1, 4 and 3, one after another
     * on this thread; each call gets its own fresh RoundsResponse, so no call sees another's
     * result fields.
     */
    private void fetchAll() {
        RoundsResponse challengesResponse = new RoundsResponse();
        Api.getChallenges(BackGroundService.this, challengesResponse, 0);

        RoundsResponse feedResponse = new RoundsResponse();
        feedResponse.mType =1;
        Api.getTalk(BackGroundService.this, feedResponse, 0);

        RoundsResponse savedResponse = new RoundsResponse();
        savedResponse.mType =4;
        Api.getTalk(BackGroundService.this, savedResponse, 0);

        RoundsResponse myTalksResponse = new RoundsResponse();
        myTalksResponse.mType =3;
        Api.getTalk(BackGroundService.this, myTalksResponse, 0);
    }

    /**
     * The mType 4 and 3 pair from fetchAll, without the challenges and the mType 1 call.
     */
    private void fetchRoundsFav() {
        RoundsResponse savedResponse = new RoundsResponse();
        savedResponse.mType = 4;
        Api.getTalk(this, savedResponse, 0);

        RoundsResponse myTalksResponse = new RoundsResponse();
        myTalksResponse.mType = 3;
        Api.getTalk(this, myTalksResponse, 0);
    }


    // Replays queued requests and removes the ones the server has answered
    private void retryServer() {
        // Reads every queued row, unfiltered, with its rowid. The row's type selects the Api call,
        // and its request blob must deserialize to the class that branch casts to.
        Cursor cursor = mContext.getContentResolver().query(Tables.NetworkRetry.CONTENT_URI,
                new String[]{"rowid", "*"}, null, null, null);
        // A null cursor means nothing to replay; an empty one skips the loop but is still closed.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    EventResponse eventResponse;
                    try {
                        // Logs the total queued row count on every pass, not a per-row index.
                        L.d("RETRY SERVER count" + cursor.getCount());
                        int type = cursor.getInt(cursor.getColumnIndex("type"));
                        // Types 1, 3, 4, 5 and 6 delete by rounds_id and type, while 2 and 7
                        // delete by rowid; a row of any other type is read and left in the queue
                        // untouched.
                        if (type == 1) {
                            byte[] request = cursor.getBlob(cursor.getColumnIndex("request"));
                            eventResponse = (EventResponse) DailyroundUtils.deserialize(request);
                            // Every replay passes 10 as the third argument, while the fetch calls
                            // pass 0. After the call a row counts as answered when success is true
                            // or customErrorMessage is non-empty, so a reported error removes it
                            // too, and only a result with neither keeps it for the next run.
                            Api.caseSolved(mContext, eventResponse, 10);
                            if (eventResponse.success || (eventResponse.customErrorMessage != null && eventResponse.customErrorMessage.length() != 0)) {
                                // Removes every queued row with this rounds_id and type, not just
                                // the current one: two queued type 1 rows for the same round both
                                // go once the first is answered.
                                int deleted = mContext.getContentResolver().delete(Tables.NetworkRetry.CONTENT_URI, "rounds_id = ? AND type = ? ",
                                        new String[]{cursor.getString(cursor.getColumnIndex("rounds_id")),
                                                cursor.getInt(cursor.getColumnIndex("type")) + ""});
                                L.d("RETRY SERVER delete count " + deleted);
                            }
                        } else if (type == 2) {
                            L.d("CREATE ROUND RETRY");
                            byte[] request = cursor.getBlob(cursor.getColumnIndex("request"));
                            RoundsResponse roundsResponse = (RoundsResponse) DailyroundUtils.deserialize(request);
                            Api.createRound(mContext, roundsResponse, 10);
                            if (roundsResponse.success || (roundsResponse.customErrorMessage != null && roundsResponse.customErrorMessage.length() != 0)) {
                                // Create-round rows have no rounds_id, so only this row goes, by
                                // its rowid; the other queued ones stay until answered.
                                mContext.getContentResolver().delete(Tables.NetworkRetry.CONTENT_URI, "rowid = ? ",
                                        new String[]{cursor.getLong(cursor.getColumnIndex("rowid")) + ""});
                            }
                        } else if (type == 7) {
                            L.d("UPLOAD IMAGE RETRY");
                            byte[] request = cursor.getBlob(cursor.getColumnIndex("request"));
                            RoundsResponse roundsResponse = (RoundsResponse) DailyroundUtils.deserialize(request);
                            Api.uploadImage(mContext, roundsResponse, 10);
                            if (roundsResponse.success || (roundsResponse.customErrorMessage != null && roundsResponse.customErrorMessage.length() != 0)) {
                                // Upload rows have no rounds_id either: only this row goes.
                                mContext.getContentResolver().delete(Tables.NetworkRetry.CONTENT_URI, "rowid = ? ",
                                        new String[]{cursor.getLong(cursor.getColumnIndex("rowid")) + ""});
                            }
                        } else if (type == 4) {
                            byte[] request = cursor.getBlob(cursor.getColumnIndex("request"));
                            eventResponse = (EventResponse) DailyroundUtils.deserialize(request);
                            // Same replay and delete rule as type 1, through talkSolved.
                            Api.talkSolved(mContext, eventResponse, 10);
                            if (eventResponse.success || (eventResponse.customErrorMessage != null && eventResponse.customErrorMessage.length() != 0)) {
                                int deleted = mContext.getContentResolver().delete(Tables.NetworkRetry.CONTENT_URI, "rounds_id = ? AND type = ? ",
                                        new String[]{cursor.getString(cursor.getColumnIndex("rounds_id")),
                                                cursor.getInt(cursor.getColumnIndex("type")) + ""});
                                L.d("RETRY SERVER delete count " + deleted);
                            }
                        } else if (type == 5) {
                            byte[] request = cursor.getBlob(cursor.getColumnIndex("request"));
                            eventResponse = (EventResponse) DailyroundUtils.deserialize(request);
                            // Same replay and delete rule, through thankRound.
                            Api.thankRound(mContext, eventResponse, 10);
                            if (eventResponse.success || (eventResponse.customErrorMessage != null && eventResponse.customErrorMessage.length() != 0)) {
                                int deleted = mContext.getContentResolver().delete(Tables.NetworkRetry.CONTENT_URI, "rounds_id = ? AND type = ? ",
                                        new String[]{cursor.getString(cursor.getColumnIndex("rounds_id")),
                                                cursor.getInt(cursor.getColumnIndex("type")) + ""});
                                L.d("RETRY SERVER delete count " + deleted);
                            }
                        } else if (type == 6) {
                            byte[] request = cursor.getBlob(cursor.getColumnIndex("request"));
                            SignupResponse signupResponse = (SignupResponse) DailyroundUtils.deserialize(request);
                            // Profile rows deserialize to SignupResponse yet still delete by
                            // rounds_id and type.
                            Api.updateProfile(mContext, signupResponse, 10);
                            if (signupResponse.success || (signupResponse.customErrorMessage != null && signupResponse.customErrorMessage.length() != 0)) {
                                int deleted = mContext.getContentResolver().delete(Tables.NetworkRetry.CONTENT_URI, "rounds_id = ? AND type = ? ",
                                        new String[]{cursor.getString(cursor.getColumnIndex("rounds_id")),
                                                cursor.getInt(cursor.getColumnIndex("type")) + ""});
                                L.d("RETRY SERVER delete count " + deleted);
                            }
                        } else if (type == 3) {
                            byte[] request = cursor.getBlob(cursor.getColumnIndex("request"));
                            eventResponse = (EventResponse) DailyroundUtils.deserialize(request);
                            // Same replay and delete rule, through favouriteRound.
                            Api.favouriteRound(mContext, eventResponse, 10);
                            if (eventResponse.success || (eventResponse.customErrorMessage != null && eventResponse.customErrorMessage.length() != 0)) {
                                int deleted = mContext.getContentResolver().delete(Tables.NetworkRetry.CONTENT_URI, "rounds_id = ? AND type = ? ",
                                        new String[]{cursor.getString(cursor.getColumnIndex("rounds_id")),
                                                cursor.getInt(cursor.getColumnIndex("type")) + ""});
                                L.d("RETRY SERVER delete count " + deleted);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }
}
