/*
 * Loads the folder rows under one library parent, or all favorite rows, and turns them into list
 * headers. Three static factories choose the mode. Root and a given parent id use the parent
 * query, and favorites sets mIsFavoriteOnly on a root instance. loadInBackground sends the SQL
 * built by getQuery to the provider and turns each row into a LibraryHeaderModel. onLoadFinished
 * then passes the list, together with this callback, to the listener.
 */
package com.rentavik.clinical.database.callbacks;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.rentavik.clinical.database.Tables;
import com.rentavik.clinical.loader.ObjectAsyncLoader;
import com.rentavik.clinical.models.library.LibraryHeaderModel;

import java.util.ArrayList;

public class LibraryListLoaderCallback implements LoaderManager.LoaderCallbacks<ObjectAsyncLoader.Result> {

    private Context mContext;

    private String mParentId;

    /**
     * When true, getQuery ignores mParentId entirely.
     */
    private boolean mIsFavoriteOnly = false;

    private OnListLoadedListener mLoadedListener;

    public void setListLoadedListener(OnListLoadedListener l) {
        mLoadedListener = l;
    }

    private LibraryListLoaderCallback(Context context) {
        mContext = context;
        // Root mode uses the model's ROOT_PARENT_ID as its parent.
        mParentId = LibraryHeaderModel.ROOT_PARENT_ID;
        mIsFavoriteOnly = false;
    }

    private LibraryListLoaderCallback(Context context, String parentId) {
        mContext = context;
        mParentId = parentId;
        mIsFavoriteOnly = false;
    }

    public static LibraryListLoaderCallback getLoaderForRoot(Context context) {
        return new LibraryListLoaderCallback(context);
    }

    public static LibraryListLoaderCallback getLoaderForLibrary(Context context, String parentId) {
        return new LibraryListLoaderCallback(context, parentId);
    }

    public static LibraryListLoaderCallback getLoaderForFavorite(Context context) {
        LibraryListLoaderCallback loader = new LibraryListLoaderCallback(context);
        loader.mIsFavoriteOnly = true;
        return loader;
    }

    /**
     * Returns one of two statements: all rows flagged is_fav=1 with no ordering, or the rows one
     * and two levels below mParentId sorted by title.
     */
    public String getQuery() {

        String query = "";

        if (mIsFavoriteOnly) {
            query = "SELECT * FROM folders WHERE is_fav=1";
        } else {
            // quoted and escaped literal for the parent id
            String parentId = DatabaseUtils.sqlEscapeString(String.valueOf(mParentId));
            // The first condition matches direct children and the subquery matches grandchildren.
            // For example, with parent P, a folder A under P and an entry F under A are both
            // returned, but anything under F is not. sqlEscapeString wraps the value in quotes and
            // doubles inner quotes, so O'Neil becomes 'O''Neil'. A null mParentId becomes the
            // literal 'null' through String.valueOf.
            query = "SELECT * FROM folders WHERE parentid=" + parentId + " OR parentid IN" + " (SELECT id FROM folders WHERE parentid=" + parentId + ")" + " ORDER BY title";
        }
        return query;
    }

    @Override
    public Loader<ObjectAsyncLoader.Result> onCreateLoader(int id, Bundle args) {
        return new ObjectAsyncLoader(mContext) {


            @Override
            protected void registerContentObserver(ContentObserver contentObserver) {
                // Registers on the Folders URI with descendants included.
                mContext.getContentResolver().registerContentObserver(Tables.Folders.CONTENT_URI, true, contentObserver);
            }

            @Override
            protected void unRegisterContentObserver(ContentObserver contentObserver) {
                mContext.getContentResolver().unregisterContentObserver(contentObserver);
            }

            @Override
            public Result loadInBackground() {
                Result result = new Result();

                // The whole statement goes in as the selection, with a null projection and no
                // selection args. The parent id is already inlined, so nothing is bound.
                Cursor c = mContext.getContentResolver().query(Tables.appendCustom(Tables.LibraryFile.CONTENT_URI.buildUpon()).build(), null, getQuery(), null, null);

                ArrayList<LibraryHeaderModel> headers = new ArrayList<>();
                // A null cursor or an empty result leaves headers empty, so the listener never
                // receives null.
                if (c != null) {
                    if (c.moveToFirst()) {
                        do {
                            // Columns are looked up by name on every row, so the provider's result
                            // must contain each of these names.
                            String id = c.getString(c.getColumnIndex("id"));
                            String title = c.getString(c.getColumnIndex("title"));
                            String parentid = c.getString(c.getColumnIndex("parentid"));
                            String subTitle = c.getString(c.getColumnIndex("sub_title"));
                            int type = c.getInt(c.getColumnIndex("type"));
                            int listype = c.getInt(c.getColumnIndex("list_type"));
                            String imageUrl = c.getString(c.getColumnIndex("thumbnail"));
                            int imgwidth = c.getInt(c.getColumnIndex("img_width"));
                            int imgheigh = c.getInt(c.getColumnIndex("img_height"));
                            String publishStatus = c.getString(c.getColumnIndex("published_status"));
                            String lastupateStr = c.getString(c.getColumnIndex("last_updated"));

                            LibraryHeaderModel item = new LibraryHeaderModel();
                            item.setId(id);
                            item.setTitle(title);
                            item.setParentId(parentid);
                            item.setSubTitle(subTitle);
                            item.setDataType(type);
                            item.setListType(listype);
                            item.setThumbnail(imageUrl);
                            item.setThumbnailWidth(imgwidth);
                            item.setThumbnailHeight(imgheigh);
                            item.setPublishedStatus(publishStatus);
                            item.setLastUpdated(lastupateStr);
                            headers.add(item);
                        } while (c.moveToNext());

                    }
                    c.close();
                }
                result.object = headers;
                return result;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<ObjectAsyncLoader.Result> loader, ObjectAsyncLoader.Result result) {
        // The cast holds because loadInBackground always stores an ArrayList of
        // LibraryHeaderModel.
        ArrayList<LibraryHeaderModel> models = (ArrayList<LibraryHeaderModel>) result.object;
        if (mLoadedListener != null)
            mLoadedListener.onListLoaded(LibraryListLoaderCallback.this, models);
    }

    @Override
    public void onLoaderReset(Loader<ObjectAsyncLoader.Result> loader) {

    }

    public interface OnListLoadedListener {
        void onListLoaded(LibraryListLoaderCallback parentLaoderCallback, ArrayList<LibraryHeaderModel> models);
    }

}
