package com.rentavik.clinical.ui.assist;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A LinearLayoutManager that snaps by itself: when a scroll comes to rest, it smooth-scrolls so
 * the nearest item starts at the start edge.
 */
public class SnappyLinearLayoutManager extends LinearLayoutManager implements ISnappyLayoutManager {
    private final Context mContext;
    /**
     * True while a snap started here runs, so the idle state it ends in does not snap again (the
     * last item may be unable to reach the start edge).
     */
    private boolean mSnapping;

    public SnappyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        mContext = context;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
            mSnapping = false;
        } else if (state == RecyclerView.SCROLL_STATE_IDLE) {
            if (mSnapping) {
                mSnapping = false;
            } else if (getChildCount() > 0) {
                mSnapping = true;
                LinearSmoothScroller scroller = new LinearSmoothScroller(mContext) {
                    @Override
                    protected int getHorizontalSnapPreference() {
                        return SNAP_TO_START;
                    }

                    @Override
                    protected int getVerticalSnapPreference() {
                        return SNAP_TO_START;
                    }
                };
                scroller.setTargetPosition(getFixScrollPos());
                startSmoothScroll(scroller);
            }
        }
    }

    /** The first visible item, or the next one when more than half of the first is scrolled out. */
    @Override
    public int getFixScrollPos() {
        int position = findFirstVisibleItemPosition();
        View first = findViewByPosition(position);
        if (first == null) {
            return 0;
        }
        boolean horizontal = getOrientation() == HORIZONTAL;
        int hidden = horizontal ? getPaddingLeft() - getDecoratedLeft(first) : getPaddingTop() - getDecoratedTop(first);
        int size = horizontal ? getDecoratedMeasuredWidth(first) : getDecoratedMeasuredHeight(first);
        return hidden > size / 2 && position < getItemCount() - 1 ? position + 1 : position;
    }

    /** The item after the first visible one for a forward fling, else the first visible one. */
    @Override
    public int getPositionForVelocity(int velocityX, int velocityY) {
        int velocity = getOrientation() == HORIZONTAL ? velocityX : velocityY;
        int position = Math.max(findFirstVisibleItemPosition(), 0);
        return velocity > 0 ? Math.min(position + 1, Math.max(getItemCount() - 1, 0)) : position;
    }
}
