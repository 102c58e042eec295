package com.rentavik.clinical.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * A button whose label comes from android:text. A touch starts a ripple circle at the touch point
 * that grows by the ripple speed (pixels per frame) until it covers the button.
 */
public class ButtonRectangle extends Button {
    private final Paint mRipplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRippleSpeed = 10f;
    private float mRippleX, mRippleY;
    /** -1 when no ripple is running. */
    private float mRippleRadius = -1;

    public ButtonRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRipplePaint.setColor(0x33000000);
    }

    public void setRippleSpeed(float rippleSpeed) {
        mRippleSpeed = rippleSpeed;
    }

    /**
     * Starts the ripple here rather than in onTouchEvent, so it also runs when a touch listener
     * consumes the down event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mRippleX = event.getX();
            mRippleY = event.getY();
            mRippleRadius = 0;
            invalidate();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRippleRadius >= 0) {
            canvas.drawCircle(mRippleX, mRippleY, mRippleRadius, mRipplePaint);
            mRippleRadius += mRippleSpeed;
            if (mRippleRadius > Math.hypot(getWidth(), getHeight())) {
                mRippleRadius = -1;
            }
            invalidate();
        }
    }
}
