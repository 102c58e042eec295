package com.rentavik.clinical.ui.viewholder;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout width from one value to another in pixels, relaying it out each frame.
 */
public class ResizeAnimation extends Animation {
    private final View mView;
    private int mFromWidth;
    private int mToWidth;

    public ResizeAnimation(View view) {
        mView = view;
    }

    public void setParams(int fromWidth, int toWidth) {
        mFromWidth = fromWidth;
        mToWidth = toWidth;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        mView.getLayoutParams().width = (int) (mFromWidth + (mToWidth - mFromWidth) * interpolatedTime);
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
