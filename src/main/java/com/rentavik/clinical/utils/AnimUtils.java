package com.rentavik.clinical.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Height animations for expanding and collapsing sections, and arrow rotation. Expand and
 * collapse last one millisecond per dp of height.
 */
public class AnimUtils {

    /**
     * An AnimationListener for callers that only need the end.
     */
    public static abstract class AnimationEndListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Grows the view from nothing to its measured height and leaves it at WRAP_CONTENT. The
     * caller makes the view VISIBLE. Returns the duration in ms.
     */
    public static int expand(View v, Animation.AnimationListener listener) {
        View parent = (View) v.getParent();
        int widthSpec = parent != null && parent.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(parent.getWidth() - parent.getPaddingLeft()
                - parent.getPaddingRight(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int targetHeight = v.getMeasuredHeight();
        int duration = getDuration(v, targetHeight);
        // Starts at 1 px rather than 0, so the view is still drawn and the animation runs.
        v.getLayoutParams().height = 1;
        v.startAnimation(new HeightAnimation(v, 1, targetHeight, ViewGroup.LayoutParams.WRAP_CONTENT,
                duration, listener));
        return duration;
    }

    /**
     * Shrinks the view to nothing, then restores its LayoutParams height; the caller hides the
     * view in onAnimationEnd. Returns the duration in ms.
     */
    public static int collapse(View v, Animation.AnimationListener listener) {
        int duration = getDuration(v, v.getMeasuredHeight());
        collapse(v, duration, listener);
        return duration;
    }

    public static void collapse(View v, int ms, Animation.AnimationListener listener) {
        // When a height animation is cut short, restore what that one would have left.
        Animation running = v.getAnimation();
        int endHeight = running instanceof HeightAnimation && !running.hasEnded()
                ? ((HeightAnimation) running).mEndHeight : v.getLayoutParams().height;
        v.startAnimation(new HeightAnimation(v, v.getMeasuredHeight(), 0, endHeight, ms, listener));
    }

    /**
     * Turns the view to the absolute angle toDegrees.
     */
    public static void rotate(View v, float toDegrees, long ms) {
        v.animate().rotation(toDegrees).setDuration(ms).start();
    }

    private static int getDuration(View v, int height) {
        return (int) (height / v.getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Animates LayoutParams.height from one value to another, sets endHeight when it ends and
     * then calls the listener.
     */
    private static class HeightAnimation extends Animation implements Animation.AnimationListener {
        private final View mView;
        private final int mFrom;
        private final int mTo;
        final int mEndHeight;
        private final Animation.AnimationListener mListener;

        HeightAnimation(View view, int from, int to, int endHeight, int duration,
                        Animation.AnimationListener listener) {
            mView = view;
            mFrom = from;
            mTo = to;
            mEndHeight = endHeight;
            mListener = listener;
            setDuration(duration);
            setAnimationListener(this);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            mView.getLayoutParams().height = mFrom + (int) ((mTo - mFrom) * interpolatedTime);
            mView.requestLayout();
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (mListener != null)
                mListener.onAnimationStart(animation);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mView.getLayoutParams().height = mEndHeight;
            mView.requestLayout();
            if (mListener != null)
                mListener.onAnimationEnd(animation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            if (mListener != null)
                mListener.onAnimationRepeat(animation);
        }
    }
}
