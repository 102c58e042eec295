/*
 * Base RecyclerView adapter with an enabled flag. Toggling the flag reports every item as inserted
 * or removed, so a subclass whose item count depends on the flag animates its rows in or out.
 */
package com.rentavik.clinical.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.rentavik.clinical.interfaces.IDestroyer;
import com.rentavik.clinical.interfaces.IEnabler;

public abstract class RecyclerAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> implements IEnabler,
        IDestroyer, ViewHolderFactory.TYPE {
    protected boolean mEnabled = false;

    protected Context mContext;

    public RecyclerAdapter(Context context, boolean enabled) {
        this.mContext = context;
        this.mEnabled = enabled;
        // Stable ids are turned on for every subclass, so each must return ids that stay fixed per
        // item.
        setHasStableIds(true);
    }

    @Override
    public void destroy() {

    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void setEnabled(boolean enable) {
        // The count is read while the items are present: before clearing the flag when disabling,
        // and after setting it when enabling. For example, disabling with 5 items reports
        // notifyItemRangeRemoved(0, 5).
        if (enable != mEnabled) {
            int effectiveCnt = -1;
            if (!enable)
                effectiveCnt = getItemCount();
            mEnabled = enable;
            if (enable)
                effectiveCnt = getItemCount();
            if (effectiveCnt != -1) {
                if (enable)
                    notifyItemRangeInserted(0, effectiveCnt);
                else
                    notifyItemRangeRemoved(0, effectiveCnt);
            } else
                notifyDataSetChanged();
        }
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
