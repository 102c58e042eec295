/*
 * Cursor-backed base adapter: each bind moves the one shared cursor to the row for the position
 * and passes it to bindView, calling newView first only for a holder not yet initialized.
 * Subclasses look up column indexes in onCursorChanged, which runs from the constructor and
 * whenever a different cursor is installed. swapCursor hands the old cursor back still open, while
 * changeCursor closes it.
 */
package com.rentavik.clinical.ui.adapters;

import android.content.Context;
import android.database.Cursor;

import com.rentavik.clinical.ui.viewholder.ViewHolder;

abstract public class CustomCursorAdapter<T extends ViewHolder> extends RecyclerAdapter<T> {
    Cursor mCursor;
    Context mContext;

    protected CustomCursorAdapter(Context context, Cursor c) {
        super(context, true);
        mContext = context;
        mCursor = c;
        onCursorChanged(c);
    }

    @Override
    public int getItemCount() {
        // Reports no rows while disabled or when the cursor is null or closed, so a closed cursor
        // is never read.
        return mEnabled && mCursor != null && !mCursor.isClosed() ? mCursor.getCount() : 0;
    }

    public Cursor swapCursor(Cursor cursor) {
        boolean isDataChanged=true;
        // With no current cursor, any new one (even null) counts as a change. Passing the same
        // cursor again does nothing, and swapCursor then returns null.
        if(mCursor != null) {
            isDataChanged = !mCursor.equals(cursor);
        }
        Cursor old = null;
        if (isDataChanged) {
            old = mCursor;
            mCursor = cursor;
            onCursorChanged(cursor);
            notifyDataSetChanged();
        }
        return old;
    }

    public void changeCursor(Cursor cursor) {
        boolean isDataChanged = true;

        if (mCursor != null) {
            isDataChanged = !mCursor.equals(cursor);
            if (isDataChanged) {
                mCursor.close();
            }
        }
        if (isDataChanged) {
            mCursor = cursor;
            onCursorChanged(cursor);
            notifyDataSetChanged();
        }
    }

    abstract protected void onCursorChanged(Cursor cursor);

    protected Cursor getCursor() {
        return mCursor;
    }

    protected Cursor getCursor(int position) {
        // Moves the shared cursor, so values must be read before anything moves it again.
        mCursor.moveToPosition(position);
        return mCursor;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(T vh, int position) {
        Cursor cursor = getCursor(position);

        if (!vh.isInitialized) {
            newView(vh);
            vh.isInitialized = true;
        }
        bindView(vh, cursor);
    }

    public abstract void newView(T vh);

    public abstract void bindView(T vh, Cursor cursor);
}
