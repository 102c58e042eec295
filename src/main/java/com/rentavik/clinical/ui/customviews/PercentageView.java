package com.rentavik.clinical.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A static bar that fills the given percent of its width, from the left, with a colour.
 */
public class PercentageView extends View {
    private final Paint mPaint = new Paint();
    private int mPercent;

    public PercentageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPercent(int color, int percent) {
        mPaint.setColor(color);
        mPercent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth() * mPercent / 100f, getHeight(), mPaint);
    }
}
