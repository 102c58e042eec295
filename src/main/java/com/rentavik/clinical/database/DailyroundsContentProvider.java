package com.rentavik.clinical.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Serves every table of dailyrounds.db under Tables.AUTHORITY. The first path segment is the
 * table name. "notify=false" keeps a write silent (a missing parameter means true), and
 * "customquery=true" runs the selection as a complete SQL statement.
 */
public class DailyroundsContentProvider extends ContentProvider {

    private DailyroundsDatabaseHelper mDbHelper;

    @Override
    public boolean onCreate() {
        mDbHelper = new DailyroundsDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        Cursor cursor;
        if (uri.getBooleanQueryParameter("customquery", false)) {
            cursor = db.rawQuery(selection, selectionArgs);
        } else {
            cursor = db.query(getTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * A plain insert: a row that breaks a UNIQUE constraint is not stored and null is returned,
     * so the existing row and its local flags stay. Callers that want to overwrite update first.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = mDbHelper.getWritableDatabase().insert(getTable(uri), null, values);
        if (rowId == -1) {
            return null;
        }
        notifyChange(uri);
        return uri.buildUpon().clearQuery().appendPath(String.valueOf(rowId)).build();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mDbHelper.getWritableDatabase().update(getTable(uri), values, selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mDbHelper.getWritableDatabase().delete(getTable(uri), selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    private static String getTable(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    private void notifyChange(Uri uri) {
        if (uri.getBooleanQueryParameter("notify", true)) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }
}
