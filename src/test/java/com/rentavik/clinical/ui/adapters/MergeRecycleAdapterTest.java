package com.rentavik.clinical.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rentavik.clinical.ui.viewholder.ViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * A header (SingleItemAdapter) followed by a list child, merged.
 */
@RunWith(RobolectricTestRunner.class)
public class MergeRecycleAdapterTest {

    /**
     * Child with count rows of view types 7000 + position; records the local positions bound.
     */
    static class ListChild extends RecyclerAdapter<ViewHolder> {
        int count = 3;
        boolean destroyed;
        final List<Integer> bound = new ArrayList<>();

        ListChild(Context context) {
            super(context, true);
        }

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            return 7000 + position;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bound.add(position);
        }

        @Override
        public void destroy() {
            destroyed = true;
        }
    }

    private Context context;
    private final List<String> events = new ArrayList<>();
    private final List<Integer> createdTypes = new ArrayList<>();
    private MergeRecycleAdapter merge;
    private SingleItemAdapter header;
    private ListChild list;
    private int newViews, bindViews;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        merge = new MergeRecycleAdapter(new MergeRecycleAdapter.IViewHolderFactory() {
            @Override
            public ViewHolder getViewHolder(ViewGroup parent, int viewType) {
                createdTypes.add(viewType);
                return new ViewHolder(new View(context));
            }
        });
        header = new SingleItemAdapter(context, true, 2, 5070).setViewBinder(new SingleItemAdapter.IViewBinder<ViewHolder>() {
            @Override
            public void onNewView(int id, ViewHolder vh) {
                newViews++;
            }

            @Override
            public void onBindView(int id, ViewHolder vh) {
                bindViews++;
            }
        });
        list = new ListChild(context);
        merge.addAdapter(header);
        merge.addAdapter(list);
        merge.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                events.add("changed");
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                events.add("changed " + positionStart + "+" + itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                events.add("inserted " + positionStart + "+" + itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                events.add("removed " + positionStart + "+" + itemCount);
            }
        });
    }

    @Test
    public void mapsPositionsAndViewTypes() {
        assertEquals(4, merge.getItemCount());
        assertEquals(5070, merge.getItemViewType(0));
        assertEquals(7000, merge.getItemViewType(1));
        assertEquals(7002, merge.getItemViewType(3));

        ViewGroup parent = new FrameLayout(context);
        ViewHolder vh = merge.onCreateViewHolder(parent, 7002);
        assertEquals(7002, (int) createdTypes.get(0));
        merge.onBindViewHolder(vh, 3);
        assertEquals(2, (int) list.bound.get(0));

        // The header's holder is known only after its first bind; onNewView runs once per holder.
        assertNull(header.getViewHolder());
        ViewHolder headerVh = merge.onCreateViewHolder(parent, 5070);
        merge.onBindViewHolder(headerVh, 0);
        merge.onBindViewHolder(headerVh, 0);
        assertSame(headerVh, header.getViewHolder());
        assertEquals(1, newViews);
        assertEquals(2, bindViews);

        // With the header disabled the list starts at 0.
        header.setEnabled(false);
        assertEquals(3, merge.getItemCount());
        assertEquals(7000, merge.getItemViewType(0));
    }

    @Test
    public void forwardsChangesWithOffsets() {
        list.count = 5;
        list.notifyItemRangeInserted(1, 2);
        list.notifyItemChanged(4);
        header.setEnabled(false);
        list.count = 4;
        list.notifyItemRangeRemoved(0, 1);
        list.notifyDataSetChanged();
        assertEquals(java.util.Arrays.asList("inserted 2+2", "changed 5+1", "removed 0+1", "removed 0+1",
                "changed"), events);
    }

    @Test
    public void destroyReachesEveryChild() {
        merge.destroy();
        assertTrue(list.destroyed);
    }
}
