/*
 * The background and the fill are drawn with one shared Paint and one RectF. setAlpha scales each
 * colour's own alpha rather than replacing it.
 */
package com.rentavik.clinical.ui.customviews;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A progress drawable for ProgressBar.setProgressDrawable: the bar sets the level (0 to 10000)
 * and the fill covers level/10000 of the width over the background, both with rounded ends.
 */
public class ProgressBarDrawable extends Drawable {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final int mProgressColor;
    private final int mBackgroundColor;
    private int mAlpha = 255;

    public ProgressBarDrawable(int progressColor, int backgroundColor) {
        mProgressColor = progressColor;
        mBackgroundColor = backgroundColor;
    }

    @Override
    public void draw(Canvas canvas) {
        mRect.set(getBounds());
        // Half the height as the corner radius makes both ends semicircles.
        float radius = mRect.height() / 2;
        setPaintColor(mBackgroundColor);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // Example: bounds 200 px wide at level 2500 give a fill of 50 px.
        float fill = mRect.width() * getLevel() / 10000f;
        // At level 0 only the background is drawn.
        if (fill > 0) {
            mRect.right = mRect.left + fill;
            setPaintColor(mProgressColor);
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
        }
    }

    private void setPaintColor(int color) {
        mPaint.setColor(color);
        // Example: a colour alpha of 128 with setAlpha(127) gives 128 * 127 / 255 = 63 after
        // integer division.
        mPaint.setAlpha(Color.alpha(color) * mAlpha / 255);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        // Returning true reports that the new level changes what is drawn.
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
