package com.rentavik.clinical.loader;

import android.content.Context;
import android.database.Cursor;

/**
 * AsyncLoader whose result carries any object; a Cursor in it is closed when the result is
 * dropped.
 */
public abstract class ObjectAsyncLoader extends AsyncLoader<ObjectAsyncLoader.Result> {

    public ObjectAsyncLoader(Context context) {
        super(context);
    }

    public static class Result extends BaseResult {
        public Object object;

        @Override
        protected void clear() {
            if (object instanceof Cursor)
                ((Cursor) object).close();
        }
    }
}
