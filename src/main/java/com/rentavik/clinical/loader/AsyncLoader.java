package com.rentavik.clinical.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loader that keeps its last result, reloads when its content observer reports a change, and
 * clears results it no longer holds. Subclasses choose what the observer watches.
 */
public abstract class AsyncLoader<T extends BaseResult> extends AsyncTaskLoader<T> {

    protected Context mContext;
    private T mResult;
    private ContentObserver mObserver;

    public AsyncLoader(Context context) {
        super(context);
        mContext = context;
    }

    protected abstract void registerContentObserver(ContentObserver observer);

    protected abstract void unRegisterContentObserver(ContentObserver observer);

    @Override
    public void deliverResult(T data) {
        if (isReset()) {
            if (data != null)
                data.clear();
            return;
        }
        T old = mResult;
        mResult = data;
        if (isStarted())
            super.deliverResult(data);
        if (old != null && old != data)
            old.clear();
    }

    @Override
    protected void onStartLoading() {
        if (mResult != null)
            deliverResult(mResult);
        // Registered once, until reset, so repeated starts add no second registration.
        if (mObserver == null) {
            mObserver = new ForceLoadContentObserver();
            registerContentObserver(mObserver);
        }
        if (takeContentChanged() || mResult == null)
            forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(T data) {
        if (data != null)
            data.clear();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (mObserver != null) {
            unRegisterContentObserver(mObserver);
            mObserver = null;
        }
        if (mResult != null) {
            mResult.clear();
            mResult = null;
        }
    }
}
