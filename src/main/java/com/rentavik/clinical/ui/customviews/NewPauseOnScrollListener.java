/*
 * As a RecyclerView scroll listener, it reacts only to changes of scroll state, never to scroll
 * offsets, turning each of the three states into at most one call on the shared ImageLoader.
 */
package com.rentavik.clinical.ui.customviews;

import android.support.v7.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Pauses the image loader while a RecyclerView is dragged (if pauseOnScroll) or flung (if
 * pauseOnFling), and resumes it when the list comes to rest.
 */
public class NewPauseOnScrollListener extends RecyclerView.OnScrollListener {
    private final ImageLoader mImageLoader;
    private final boolean mPauseOnScroll;
    private final boolean mPauseOnFling;

    public NewPauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
        mImageLoader = imageLoader;
        mPauseOnScroll = pauseOnScroll;
        mPauseOnFling = pauseOnFling;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Idle always resumes, even when neither flag paused the loader, so a pause made elsewhere
        // on the same loader is lifted too.
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                mImageLoader.resume();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (mPauseOnScroll) {
                    mImageLoader.pause();
                }
                break;
            // With pauseOnScroll true and pauseOnFling false, a drag that becomes a fling leaves
            // the loader paused until idle, since this case never resumes it.
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (mPauseOnFling) {
                    mImageLoader.pause();
                }
                break;
        }
    }
}
