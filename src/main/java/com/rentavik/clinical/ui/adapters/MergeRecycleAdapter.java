package com.rentavik.clinical.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.rentavik.clinical.interfaces.IDestroyer;
import com.rentavik.clinical.ui.viewholder.ViewHolder;

import java.util.ArrayList;

/**
 * Shows several adapters one after another, in the order they were added. Holders come from the
 * factory, since the view types of the children are already global codes; each row is bound by
 * its own child at the child's position. Stable ids stay off, as every child uses its position as
 * the id.
 */
public class MergeRecycleAdapter extends RecyclerView.Adapter<ViewHolder> implements IDestroyer {

    private final IViewHolderFactory mFactory;
    private final ArrayList<RecyclerAdapter> mAdapters = new ArrayList<>();
    private final ArrayList<ChildObserver> mObservers = new ArrayList<>();

    public MergeRecycleAdapter(IViewHolderFactory factory) {
        mFactory = factory;
    }

    public void addAdapter(RecyclerAdapter adapter) {
        ChildObserver observer = new ChildObserver(adapter);
        adapter.registerAdapterDataObserver(observer);
        mAdapters.add(adapter);
        mObservers.add(observer);
        notifyDataSetChanged();
    }

    @Override
    public void destroy() {
        for (int i = 0; i < mAdapters.size(); i++) {
            mAdapters.get(i).unregisterAdapterDataObserver(mObservers.get(i));
            mAdapters.get(i).destroy();
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (RecyclerAdapter adapter : mAdapters)
            count += adapter.getItemCount();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int index = getAdapterIndex(position);
        return mAdapters.get(index).getItemViewType(position - getOffset(index));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return mFactory.getViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int index = getAdapterIndex(position);
        mAdapters.get(index).onBindViewHolder(holder, position - getOffset(index));
    }

    /**
     * Index of the child that shows the merged position.
     */
    private int getAdapterIndex(int position) {
        int offset = 0;
        for (int i = 0; i < mAdapters.size(); i++) {
            offset += mAdapters.get(i).getItemCount();
            if (position < offset)
                return i;
        }
        throw new IndexOutOfBoundsException("position " + position + ", count " + offset);
    }

    /**
     * Merged position of the first row of the child at index.
     */
    private int getOffset(int index) {
        int offset = 0;
        for (int i = 0; i < index; i++)
            offset += mAdapters.get(i).getItemCount();
        return offset;
    }

    /**
     * Repeats a child's change notifications at merged positions. Only the child itself has
     * changed, so the rows before it still give its offset.
     */
    private class ChildObserver extends RecyclerView.AdapterDataObserver {
        private final RecyclerAdapter mAdapter;

        ChildObserver(RecyclerAdapter adapter) {
            mAdapter = adapter;
        }

        private int offset() {
            return getOffset(mAdapters.indexOf(mAdapter));
        }

        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(offset() + positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(offset() + positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(offset() + positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            if (itemCount == 1) {
                int offset = offset();
                notifyItemMoved(offset + fromPosition, offset + toPosition);
            } else {
                notifyDataSetChanged();
            }
        }
    }

    public interface IViewHolderFactory {
        ViewHolder getViewHolder(ViewGroup parent, int viewType);
    }
}
