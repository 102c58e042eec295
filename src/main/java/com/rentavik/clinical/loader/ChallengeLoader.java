/*
 * Loads rows of the rounds table in the background and filters them to type "2", with the highest
 * rounds_id first. loadInBackground wraps the resulting cursor in a Result, and Result.clear
 * closes that cursor. Content observers are attached to the rounds URI and its descendants, so
 * changes under that URI can reach the loader through the AsyncLoader base.
 */
package com.rentavik.clinical.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import com.rentavik.clinical.database.Tables;

public class ChallengeLoader extends AsyncLoader<ChallengeLoader.Result> {
    public ChallengeLoader(Context context) {
        super(context);
    }

    @Override
    public Result loadInBackground() {
        Result result = new Result();
        // The selection is parameterised, so "2" is bound as an argument and not spliced into the
        // SQL text.
        String sel = "type = ? ";
        String[] selArgs = {"2"};
        String sort = "rounds_id DESC";
        // The projection is null, so every column comes back; the cursor may be null, and
        // Result.clear allows for that.
        result.cursor = mContext.getContentResolver().query(Tables.Rounds.CONTENT_URI, null, sel, selArgs, sort);
        return result;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        // Unregistering first means that calling this twice with the same observer does not leave
        // it registered twice.
        unRegisterContentObserver(observer);
        // With notifyForDescendants set to true, changes to URIs beneath CONTENT_URI also trigger
        // the observer.
        mContext.getContentResolver().registerContentObserver(Tables.Rounds.CONTENT_URI, true, observer);
    }

    @Override
    protected void unRegisterContentObserver(ContentObserver observer) {
        mContext.getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * This is a non-static inner class, so each Result keeps a reference to its ChallengeLoader.
     */
    public class Result extends BaseResult {
        public Cursor cursor;

        @Override
        protected void clear() {
            if(cursor!=null)
                cursor.close();
        }
    }
}
