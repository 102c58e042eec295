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

/**
 * IntentService handles queued intents one at a time on a single worker thread, so the tasks here
 * never overlap each other.
 */
public class BackGroundService extends IntentService {

    public static final String TYPE = "type";
    public static final int PARSE_ALL = 1;
    public static final int PARSE_ROUNDS_FAV = 2;
    public static final int RETRY = 6;
    public static final int RETRYANDLIB = 7;
    public static final int AGENDA = 8;
    private static final int MAX_LOOP = 25;
    Context mContext = this;
    private int mLibIndexLoopCounter = 0, mLibFileLoopCounter = 0;

    public BackGroundService() {
        super(BackGroundService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Reset for each intent, because one instance may handle several queued intents in a row.
        mLibFileLoopCounter = 0;
        mLibIndexLoopCounter = 0;
        // Without a token or network nothing runs and no bg_task_complete broadcast is sent.
        // Listeners must not depend on receiving it.
        if (((DailyRoundApplication) mContext.getApplicationContext()).getToken() != null && ConnectivityUtils.isNetworkAvailable(mContext)) {
            // A missing extra defaults to 1, which is PARSE_ALL.
            int taskId = intent.getIntExtra(TYPE, 1);
            L.d("BackGroundService onHandleIntent " + taskId);
            // The flag is true while a switch task runs and is cleared before the completion
            // broadcast.
            PreferenceGeneral.getInstance(this).addPreference("isbackgroundrunning", true);

            switch (taskId) {
                case PARSE_ALL:
                    // Queued offline requests are sent before the fetches below start.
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
            // A local broadcast reaches only this app's receivers. task_id tells them which task
            // finished.
            Intent bgComplete = new Intent("bg_task_complete");
            bgComplete.putExtra("task_id", taskId);
            LocalBroadcastManager.getInstance(this).sendBroadcast(bgComplete);
        }
    }

    private void getAgenda() {
        EventResponse mResponse = new EventResponse();
        Api.getAgenda(this, mResponse, 0);
    }

    private void getTalks() {
        RoundsResponse mResponse = new RoundsResponse();
        mResponse.mType = 1;
        Api.getTalk(this, mResponse, 0);
    }

    private void resetLoginFlag() {
        ContentValues cv = new ContentValues();
        cv.put("is_data_from_login", 0);
        getContentResolver().update(Tables.Folders.CONTENT_URI_NO_NOTIFICATION, cv, null, null);
    }

    public void initBulkFileOutdatedDownload() {
        Api.fetchLibraryFilesOutdated(mContext);
    }

    /**
     * Fetches challenges, then talks with mType 1, 4 and 3. Each call gets its own response object
     * so their states stay apart.
     */
    private void fetchAll() {
        RoundsResponse responseRounds = new RoundsResponse();
        Api.getChallenges(BackGroundService.this, responseRounds, 0);

        RoundsResponse responseRounds1 = new RoundsResponse();
        responseRounds1.mType =1;
        Api.getTalk(BackGroundService.this, responseRounds1, 0);

        RoundsResponse responseRounds2 = new RoundsResponse();
        responseRounds2.mType =4;
        Api.getTalk(BackGroundService.this, responseRounds2, 0);

        RoundsResponse responseRounds3 = new RoundsResponse();
        responseRounds3.mType =3;
        Api.getTalk(BackGroundService.this, responseRounds3, 0);
    }

    /**
     * Runs the mType 4 and 3 subset of the fetches in fetchAll.
     */
    private void fetchRoundsFav() {
        RoundsResponse responseRounds = new RoundsResponse();
        responseRounds.mType = 4;
        Api.getTalk(this, responseRounds, 0);

        RoundsResponse responseRounds1 = new RoundsResponse();
        responseRounds1.mType = 3;
        Api.getTalk(this, responseRounds1, 0);
    }


    // Replays queued requests and removes the ones the server has answered
    private void retryServer() {
        // Reads every queued row, unfiltered, with its rowid. The row's type selects the Api call,
        // and its request blob must deserialize to the class that branch casts to.
        Cursor mCursor = mContext.getContentResolver().query(Tables.NetworkRetry.CONTENT_URI,
                new String[]{"rowid", "*"}, null, null, null);
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                do {
                    EventResponse responce;
                    try {
                        L.d("RETRY SERVER count" + mCursor.getCount());
                        int type = mCursor.getInt(mCursor.getColumnIndex("type"));
                        if (type == 1) {
                            byte[] objarray = mCursor.getBlob(mCursor.getColumnIndex("request"));
                            responce = (EventResponse) DailyroundUtils.deserialize(objarray);
                            Api.caseSolved(mContext, responce, 10);
                            // The row is dropped on success or when the server returned an error
                            // message; either way the server answered. Rows that got no answer
                            // stay for the next run.
                            if (responce.success || (responce.customErrorMessage != null && responce.customErrorMessage.length() != 0)) {
                                // Removes every queued row with this rounds_id and type,
                                // duplicates included.
                                int kk = mContext.getContentResolver().delete(Tables.NetworkRetry.CONTENT_URI, "rounds_id = ? AND type = ? ",
                                        new String[]{mCursor.getString(mCursor.getColumnIndex("rounds_id")),
                                                mCursor.getInt(mCursor.getColumnIndex("type")) + ""});
                                L.d("RETRY SERVER delete count " + kk);
                            }
                        } else if (type == 2) {
                            L.d("CREATE ROUND RETRY");
                            byte[] objarray = mCursor.getBlob(mCursor.getColumnIndex("request"));
                            RoundsResponse responce1 = (RoundsResponse) DailyroundUtils.deserialize(objarray);
                            Api.createRound(mContext, responce1, 10);
                            if (responce1.success || (responce1.customErrorMessage != null && responce1.customErrorMessage.length() != 0)) {
                                // Create-round rows have no rounds_id, so only this row goes, by
                                // its rowid; the other queued ones stay until answered.
                                mContext.getContentResolver().delete(Tables.NetworkRetry.CONTENT_URI, "rowid = ? ",
                                        new String[]{mCursor.getLong(mCursor.getColumnIndex("rowid")) + ""});
                            }
                        } else if (type == 7) {
                            L.d("UPLOAD IMAGE RETRY");
                            byte[] objarray = mCursor.getBlob(mCursor.getColumnIndex("request"));
                            RoundsResponse responce1 = (RoundsResponse) DailyroundUtils.deserialize(objarray);
                            Api.uploadImage(mContext, responce1, 10);
                            if (responce1.success || (responce1.customErrorMessage != null && responce1.customErrorMessage.length() != 0)) {
                                // Upload rows have no rounds_id either: only this row goes.
                                mContext.getContentResolver().delete(Tables.NetworkRetry.CONTENT_URI, "rowid = ? ",
                                        new String[]{mCursor.getLong(mCursor.getColumnIndex("rowid")) + ""});
                            }
                        } else if (type == 4) {
                            byte[] objarray = mCursor.getBlob(mCursor.getColumnIndex("request"));
                            responce = (EventResponse) DailyroundUtils.deserialize(objarray);
                            Api.talkSolved(mContext, responce, 10);
                            if (responce.success || (responce.customErrorMessage != null && responce.customErrorMessage.length() != 0)) {
                                int kk = mContext.getContentResolver().delete(Tables.NetworkRetry.CONTENT_URI, "rounds_id = ? AND type = ? ",
                                        new String[]{mCursor.getString(mCursor.getColumnIndex("rounds_id")),
                                                mCursor.getInt(mCursor.getColumnIndex("type")) + ""});
                                L.d("RETRY SERVER delete count " + kk);
                            }
                        } else if (type == 5) {
                            byte[] objarray = mCursor.getBlob(mCursor.getColumnIndex("request"));
                            responce = (EventResponse) DailyroundUtils.deserialize(objarray);
                            Api.thankRound(mContext, responce, 10);
                            if (responce.success || (responce.customErrorMessage != null && responce.customErrorMessage.length() != 0)) {
                                int kk = mContext.getContentResolver().delete(Tables.NetworkRetry.CONTENT_URI, "rounds_id = ? AND type = ? ",
                                        new String[]{mCursor.getString(mCursor.getColumnIndex("rounds_id")),
                                                mCursor.getInt(mCursor.getColumnIndex("type")) + ""});
                                L.d("RETRY SERVER delete count " + kk);
                            }
                        } else if (type == 6) {
                            byte[] objarray = mCursor.getBlob(mCursor.getColumnIndex("request"));
                            // Profile rows hold a SignupResponse, unlike the EventResponse rows of
                            // other types.
                            SignupResponse responce1 = (SignupResponse) DailyroundUtils.deserialize(objarray);
                            Api.updateProfile(mContext, responce1, 10);
                            if (responce1.success || (responce1.customErrorMessage != null && responce1.customErrorMessage.length() != 0)) {
                                int kk = mContext.getContentResolver().delete(Tables.NetworkRetry.CONTENT_URI, "rounds_id = ? AND type = ? ",
                                        new String[]{mCursor.getString(mCursor.getColumnIndex("rounds_id")),
                                                mCursor.getInt(mCursor.getColumnIndex("type")) + ""});
                                L.d("RETRY SERVER delete count " + kk);
                            }
                        } else if (type == 3) {
                            byte[] objarray = mCursor.getBlob(mCursor.getColumnIndex("request"));
                            responce = (EventResponse) DailyroundUtils.deserialize(objarray);
                            Api.favouriteRound(mContext, responce, 10);
                            if (responce.success || (responce.customErrorMessage != null && responce.customErrorMessage.length() != 0)) {
                                int kk = mContext.getContentResolver().delete(Tables.NetworkRetry.CONTENT_URI, "rounds_id = ? AND type = ? ",
                                        new String[]{mCursor.getString(mCursor.getColumnIndex("rounds_id")),
                                                mCursor.getInt(mCursor.getColumnIndex("type")) + ""});
                                L.d("RETRY SERVER delete count " + kk);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                } while (mCursor.moveToNext());
            }
            mCursor.close();
        }
    }
}
