/*
 * Wraps a bitmap resource as a drawable and overlays a number badge at its top right: a white
 * circle with the number in the theme colour. setCount stores the number and redraws. The initial
 * value, -1, draws the bitmap alone.
 */
package com.rentavik.clinical.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import com.rentavik.clinical.R;

public class CountDrawable extends BitmapDrawable {
    Paint mTextPaint;
    Paint mCirclePaint;
    private int count = -1;

    float x = -1;
    float y = -1;

    public CountDrawable(Context context, int drawableId) {
        super(context.getResources(), ((BitmapDrawable) context.getResources().getDrawable(drawableId)).getBitmap());
        // Circle.
        mCirclePaint = new Paint();
        mCirclePaint.setColor(Color.WHITE);
        // Text.
        mTextPaint = new Paint();
        mTextPaint.setColor(context.getResources().getColor(R.color.apptheme));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCount(int count) {
        this.count = count;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Position and text size are derived once, on the first draw, from the intrinsic size. For
        // a 100 px icon that gives a centre at (75, 25) and 40 px text.
        if (x == -1 || y == -1) {
            x = (float) (getIntrinsicWidth() * 0.75); // Position text to top-right
            y = (float) (getIntrinsicHeight() * 0.25); // Position text to top-right
            mTextPaint.setTextSize((float) (getIntrinsicHeight() * 0.4)); // Text size
        }

        if (count != -1) {
            // Draw the circle.
            canvas.drawCircle(x, y, (float) (mTextPaint.getTextSize() * 0.6), mCirclePaint);
            // Draw the number.
            canvas.drawText(String.valueOf(count), x, -mTextPaint.ascent(), mTextPaint);
        }
    }

}
