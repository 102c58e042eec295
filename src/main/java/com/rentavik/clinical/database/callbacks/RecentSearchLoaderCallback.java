/*
 * Loads every folder row with type 1, ordered by how recently and how often it was searched, for a
 * recent-search list. newInstance is the only public way to build one. loadInBackground runs the
 * joined query and wraps each row's LibraryHeaderModel in a RecentSearchModel carrying its search
 * time and count. onLoadFinished hands the list and this callback to the listener. The observer
 * watches the recent-search table rather than folders.
 */
package com.rentavik.clinical.database.callbacks;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.rentavik.clinical.database.Tables;
import com.rentavik.clinical.loader.ObjectAsyncLoader;
import com.rentavik.clinical.models.library.LibraryHeaderModel;
import com.rentavik.clinical.models.library.RecentSearchModel;

import java.util.ArrayList;

public class RecentSearchLoaderCallback implements LoaderManager.LoaderCallbacks<ObjectAsyncLoader.Result> {

    private Context mContext;

    private OnListLoadedListener mLoadedListener;

    public void setListLoadedListener(OnListLoadedListener l) {
        mLoadedListener = l;
    }

    public static RecentSearchLoaderCallback newInstance(Context c) {
        return new RecentSearchLoaderCallback(c);
    }

    private RecentSearchLoaderCallback(Context context) {
        mContext = context;
    }

    private RecentSearchLoaderCallback(Context context, String parentId) {
        mContext = context;
    }


    public String getQuery() {
        // The LEFT JOIN keeps type-1 rows that have never been searched, with NULL in the
        // recentfilesearch columns. SQLite sorts NULL lowest, so under DESC these rows come after
        // every searched one. Among them, is_fav DESC puts favorites first. For example, an entry
        // searched today, one searched earlier and two never searched, one of them a favorite,
        // come out in the order: today, earlier, favorite, other.
        return "SELECT *FROM folders LEFT JOIN recentfilesearch ON folders.id=recentfilesearch.recentsearch_fileid WHERE folders.type=1 ORDER BY recentfilesearch.lastsearchtime DESC, recentfilesearch.search_count DESC, folders.is_fav DESC ";
    }

    @Override
    public Loader<ObjectAsyncLoader.Result> onCreateLoader(int id, Bundle args) {
        return new ObjectAsyncLoader(mContext) {


            @Override
            protected void registerContentObserver(ContentObserver contentObserver) {
                // Registers on the RecentFileSearch URI with descendants included.
                mContext.getContentResolver().registerContentObserver(Tables.RecentFileSearch.CONTENT_URI, true, contentObserver);
            }

            @Override
            protected void unRegisterContentObserver(ContentObserver contentObserver) {
                mContext.getContentResolver().unregisterContentObserver(contentObserver);
            }

            @Override
            public Result loadInBackground() {
                Result result = new Result();

                // As in the library list, the full statement is passed as the selection with no
                // projection and no bound args.
                Cursor c = mContext.getContentResolver().query(Tables.appendCustom(Tables.RecentFileSearch.CONTENT_URI.buildUpon()).build(), null, getQuery(), null, null);

                ArrayList<RecentSearchModel> recentlist = new ArrayList<>();
                if (c != null) {
                    if (c.moveToFirst()) {
                        do {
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
                            String LastsearchTime = c.getString(c.getColumnIndex("lastsearchtime"));
                            int searchCount = c.getInt(c.getColumnIndex("search_count"));
                            // Only a stored value of 1 marks the header as a favorite; any other
                            // value leaves it unmarked.
                            int fav = c.getInt(c.getColumnIndex("is_fav"));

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
                            item.setFav(fav == 1);
                            RecentSearchModel recentSearchModel = new RecentSearchModel();
                            recentSearchModel.setLibraryHeaderModel(item);
                            // Rows kept only by the LEFT JOIN have a NULL search time. Replacing
                            // it with "0" gives every RecentSearchModel a non-null time.
                            if (LastsearchTime == null) { //first time case
                                LastsearchTime = "0";
                            }
                            recentSearchModel.setLastSearchTime(LastsearchTime);
                            recentSearchModel.setSearchCount(searchCount);

                            recentlist.add(recentSearchModel);
                        } while (c.moveToNext());
                    }
                    c.close();
                }
                result.object = recentlist;
                return result;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<ObjectAsyncLoader.Result> loader, ObjectAsyncLoader.Result result) {
        // The cast holds because loadInBackground always stores an ArrayList of RecentSearchModel.
        // An empty list is still delivered.
        ArrayList<RecentSearchModel> models = (ArrayList<RecentSearchModel>) result.object;
        // With no listener set, the loaded list is dropped.
        if (mLoadedListener != null)
            mLoadedListener.onListLoaded(RecentSearchLoaderCallback.this, models);
    }

    @Override
    public void onLoaderReset(Loader<ObjectAsyncLoader.Result> loader) {

    }

    public interface OnListLoadedListener {
        void onListLoaded(RecentSearchLoaderCallback parentLaoderCallback, ArrayList<RecentSearchModel> models);
    }
}
