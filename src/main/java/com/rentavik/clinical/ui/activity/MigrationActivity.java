/*
 * Shows a waiting screen while the agenda tables are cleared and rebuilt off the main thread, then
 * opens the dashboard. initAgenda posts work to the application, and that work starts a thread
 * that clears the agenda, asks the main thread to start a loader, and refills the agenda. The
 * loader counts rows in the sessions table and registers its observer on the sessions URI. onLoad
 * acts on the first non-zero count: it waits two seconds, records a preference flag and hands off
 * to the dashboard. onDestroy cancels that pending hand-off and tears down the loader keyed by the
 * callbacks object.
 */
package com.rentavik.clinical.ui.activity;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.rentavik.clinical.R;
import com.rentavik.clinical.database.DbHelper;
import com.rentavik.clinical.database.PreferenceGeneral;
import com.rentavik.clinical.database.Tables;
import com.rentavik.clinical.loader.ObjectAsyncLoader;

public class MigrationActivity extends BaseActivity {
    /**
     * Serves as both the loader callbacks and, through its hashCode, the loader id. It is set to
     * null in onDestroy.
     */
    private EventsCallBacks mEventsCallBacks = new EventsCallBacks();
    /**
     * Ensures only the first non-zero count schedules the hand-off. For example, with counts 0, 0,
     * 12 and then 30, only the 12 schedules anything.
     */
    private boolean mIsAlreadyLoaded = false;
    /**
     * Created while the activity is constructed on the main thread, so its delayed runnables run
     * there. onDestroy clears every message it holds.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_migrating_db);
        initAgenda();
    }

    private void initAgenda() {
        getRoundsApplication().postWork(new Runnable() {
            @Override
            public void run() {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // The rows are emptied before the loader request is queued, so the
                        // loader's first count is taken after the clear.
                        DbHelper.clearAgenda(MigrationActivity.this);
                        // The loader id is the callbacks object's hashCode. onDestroy destroys the
                        // loader with the same expression, so this instance must not be replaced
                        // while the activity lives. Loaders start only on the main thread, and
                        // not once onDestroy has cleared the callbacks.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mEventsCallBacks != null)
                                    getSupportLoaderManager().initLoader(mEventsCallBacks.hashCode(), null, mEventsCallBacks);
                            }
                        });
                        // Refills the agenda on this same background thread after the loader
                        // request has been queued.
                        DbHelper.initAgenda(MigrationActivity.this);
                    }
                };
                // The clear-and-rebuild sequence runs on its own thread, which is started from the
                // posted work.
                new Thread(runnable).start();
            }
        });
    }

    private void onLoad(int count) {
        if (count > 0 && !mIsAlreadyLoaded) {
            mIsAlreadyLoaded = true;
            // The preference is written only when the delay ends, just before the dashboard opens
            // and this screen finishes. A screen destroyed before then drops the hand-off.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PreferenceGeneral.getInstance(MigrationActivity.this).addPreference("dbagenda_refreshed_v2.5.1", true);
                    Intent intent = new Intent(MigrationActivity.this, DashboardActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 2000);
        }
    }

    @Override
    public void onDestroy() {
        // Removing pending callbacks stops a hand-off from firing after the screen is gone.
        mIsAlreadyLoaded = false;
        mHandler.removeCallbacksAndMessages(null);
        // The id is read before the field is nulled on the next line. Reversing these two lines
        // would throw a NullPointerException.
        getSupportLoaderManager().destroyLoader(mEventsCallBacks.hashCode());
        // Setting the field to null makes any initLoader runnable still queued on the main thread
        // skip itself.
        mEventsCallBacks = null;
        super.onDestroy();
    }

    private class EventsCallBacks implements LoaderManager.LoaderCallbacks<ObjectAsyncLoader.Result> {

        @Override
        public Loader<ObjectAsyncLoader.Result> onCreateLoader(int id, Bundle bundle) {
            return new ObjectAsyncLoader(mContext) {

                @Override
                protected void registerContentObserver(ContentObserver observer) {
                    // The true argument also delivers changes on URIs that descend from the
                    // sessions URI.
                    getContentResolver().registerContentObserver(Tables.Sessions.CONTENT_URI, true, observer);
                }

                @Override
                protected void unRegisterContentObserver(ContentObserver observer) {
                    getContentResolver().unregisterContentObserver(observer);
                }

                @Override
                public Result loadInBackground() {
                    ObjectAsyncLoader.Result result = new ObjectAsyncLoader.Result();
                    // The raw COUNT SQL is passed in the selection slot of a URI that
                    // Tables.appendCustom builds from the no-notification sessions URI.
                    String query = "SELECT " + "COUNT(*)" + " FROM " + "sessions";
                    Cursor cursor = getContentResolver().query(
                            Tables.appendCustom(Tables.Sessions.CONTENT_URI_NO_NOTIFICATION.buildUpon()).build(), null, query,
                            null, null);
                    // A null cursor or an empty result leaves the count at 0, and onLoad ignores a
                    // count of 0.
                    int count = 0;
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            count = cursor.getInt(0);
                        }
                        cursor.close();
                    }
                    result.object = count;
                    return result;
                }
            };
        }

        @Override
        public void onLoadFinished(Loader<ObjectAsyncLoader.Result> loader, ObjectAsyncLoader.Result result) {
            // Unboxes the Integer that loadInBackground stored in result.object.
            int count = (int) result.object;
            onLoad(count);
        }

        @Override
        public void onLoaderReset(Loader<ObjectAsyncLoader.Result> loader) {

        }
    }
}
