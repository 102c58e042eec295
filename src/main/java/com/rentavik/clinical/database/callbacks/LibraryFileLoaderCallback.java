/*
 * Loads one library file by id and hands it to a listener. loadInBackground reads the stored JSON
 * and two flag columns for that id, rebuilds a POCFile with Gson, and copies the flags onto it.
 * onLoadFinished passes the file to the listener along with this callback. The file is null when
 * the row is missing or its data cannot be read.
 */
package com.rentavik.clinical.database.callbacks;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rentavik.clinical.database.Tables;
import com.rentavik.clinical.loader.ObjectAsyncLoader;
import com.rentavik.clinical.models.poc.POCFile;

public class LibraryFileLoaderCallback implements LoaderManager.LoaderCallbacks<ObjectAsyncLoader.Result> {

    private Context mContext;

    private String mFileId;

    private OnFileLoadedListener mLoadedListener;

    public void setFileLoadedListener(OnFileLoadedListener l) {
        mLoadedListener = l;
    }

    public LibraryFileLoaderCallback(Context context, String fileid) {
        mContext = context;
        mFileId = fileid;
    }

    @Override
    public Loader<ObjectAsyncLoader.Result> onCreateLoader(int id, Bundle args) {
        return new ObjectAsyncLoader(mContext) {
            @Override
            protected void registerContentObserver(ContentObserver contentObserver) {
                mContext.getContentResolver().registerContentObserver(Tables.Folders.CONTENT_URI, true, contentObserver);
            }

            @Override
            protected void unRegisterContentObserver(ContentObserver contentObserver) {
                mContext.getContentResolver().unregisterContentObserver(contentObserver);
            }

            @Override
            public Result loadInBackground() {
                Result result = new Result();

                // Values are read back by position 0, 1 and 2, so this column order must match the
                // getString and getInt indexes below.
                String[] projection = new String[]{"data", "is_fav", "is_outdated"};
                String sel = "id = ?";
                String[] args = new String[]{mFileId};

                Cursor c = mContext.getContentResolver().query(Tables.LibraryFile.CONTENT_URI_NO_NOTIFICATION, projection, sel, args, null);
                POCFile file = null;
                if (c != null) {
                    if (c.moveToFirst()) {
                        try {
                            String data = c.getString(0);
                            int isFav = c.getInt(1);
                            // The flags are stored as integers. Only 1 counts as true; 0 or any
                            // other value gives false.
                            int isOutDated = c.getInt(2);

                            Gson gson = new GsonBuilder().serializeNulls().create();

                            // If data is null or not valid JSON, Gson either returns null, making
                            // the next line throw, or throws itself. In both cases the catch
                            // leaves file null, and the listener receives null.
                            file = gson.fromJson(data, POCFile.class);
                            file.setFav(isFav == 1);
                            file.setOutDated(isOutDated == 1);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    c.close();
                }
                result.object = file;
                return result;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<ObjectAsyncLoader.Result> loader, ObjectAsyncLoader.Result result) {
        // Passing the callback instance along lets one listener tell several file callbacks apart.
        if (mLoadedListener != null)
            mLoadedListener.onFileLoaded(LibraryFileLoaderCallback.this, (POCFile) result.object);
    }

    @Override
    public void onLoaderReset(Loader<ObjectAsyncLoader.Result> loader) {

    }

    public interface OnFileLoadedListener {
        void onFileLoaded(LibraryFileLoaderCallback parentLaoderCallback, POCFile file);
    }
}
