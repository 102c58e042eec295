/*
 * Base for list-backed RecyclerView adapters: subclasses pick a holder type and an item type, and
 * implement newView for one-time holder setup and bindView for per-row binding. The list is held
 * by reference, and changeData and addData each refresh the whole list.
 */
package com.rentavik.clinical.ui.adapters;

import android.content.Context;

import com.rentavik.clinical.ui.viewholder.ViewHolder;

import java.util.ArrayList;

abstract public class CustomArrayAdapter<T extends ViewHolder, D> extends RecyclerAdapter<T> {
    protected ArrayList<D> mData;

    public CustomArrayAdapter(Context context, boolean enabled) {
        super(context, enabled);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any data arrives.
        return mData == null ? 0 : mData.size();
    }

    public D getItem(int position) {
        return position >= mData.size() ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        // isInitialized makes newView run once per holder, so recycled holders go straight to
        // bindView.
        if (!holder.isInitialized) {
            newView(holder);
            holder.isInitialized = true;
        }
        bindView(holder, position);
    }

    abstract protected void bindView(T holder, int position);

    abstract protected void newView(T holder);

    public void changeData(ArrayList<D> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<D> data) {
        // The list is created lazily. addAll returns false for an empty input, so no refresh
        // happens then.
        if (data != null && mData == null) {
            mData = new ArrayList<D>();
        }

        if (mData != null && data != null && mData.addAll(data)) {
            notifyDataSetChanged();
        }
    }

    public ArrayList<D> getData() {
        return mData;
    }
}
