package com.rentavik.clinical.ui.adapters;

import android.content.Context;

import com.rentavik.clinical.ui.viewholder.ViewHolder;

/**
 * One row of a fixed view type, shown while enabled (a header or a footer in a merged list). The
 * holder comes from the merging adapter's factory; an optional binder fills it.
 */
public class SingleItemAdapter extends RecyclerAdapter<ViewHolder> {

    private final int mId;
    private final int mViewType;
    private IViewBinder mViewBinder;
    private ViewHolder mViewHolder;

    public SingleItemAdapter(Context context, boolean enabled, int id, int viewType) {
        super(context, enabled);
        mId = id;
        mViewType = viewType;
    }

    public SingleItemAdapter setViewBinder(IViewBinder viewBinder) {
        mViewBinder = viewBinder;
        return this;
    }

    /**
     * The holder of the last bind, or null before the row has been bound.
     */
    public ViewHolder getViewHolder() {
        return mViewHolder;
    }

    @Override
    public int getItemCount() {
        return mEnabled ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return mViewType;
    }

    @Override
    public long getItemId(int position) {
        return mId;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        mViewHolder = holder;
        if (!holder.isInitialized) {
            if (mViewBinder != null)
                mViewBinder.onNewView(mId, holder);
            holder.isInitialized = true;
        }
        if (mViewBinder != null)
            mViewBinder.onBindView(mId, holder);
    }

    public interface IViewBinder<VH extends ViewHolder> {
        void onNewView(int id, VH vh);

        void onBindView(int id, VH vh);
    }
}
