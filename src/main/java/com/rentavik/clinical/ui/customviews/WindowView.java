/*
 * Dims the whole view except a rectangular target, drawing four filled rectangles around the
 * target and a scaled mask bitmap over it. The target comes from setAnchorView, either as an
 * explicit rectangle or as a view whose screen position is read. That call requests layout.
 * onMeasure then computes the inset target rectangle and sets mReset, so the next onDraw rebuilds
 * the surrounding rectangles and the mask.
 */
package com.rentavik.clinical.ui.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.rentavik.clinical.R;
import com.rentavik.clinical.utils.UiUtils;

public class WindowView extends View {

	Paint mPaint;
	public View getAnchorView() {
		return mAnchorView;
	}

	View mAnchorView;
	Context mContext;

	Rect mTopRect, mLeftRect, mRightRect, mBottomRect;
 
	// variables to save the location and size of the anchor view
	int mTop, mBottom, mLeft, mRight, mWidth, mHeight;
	private float mScale = 1.0f;
	Handler mAnrHandler;

	private Bitmap mSpotLight;
	Rect mAnchorRect;
	boolean mReset = false;
	boolean mFlagInvalid=false;
	Rect mRect;

	private Paint mAnchorPaint;
	float[] mPaddings;

	public WindowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initVariables();

	}

	public WindowView(Context context) {
		this(context, null);
	}

	public WindowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initVariables() {
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mContext.getResources().getColor(R.color.teal_200));

		mRect = new Rect();

		mAnchorPaint = new Paint();
	}

	/**
	 * This colour fills all four dimmed rectangles.
	 */
	public void setTransparentBackGroundColor(int color){
		mPaint.setColor(color);
		invalidate();
	}

	/**
	 * A non-null rect takes precedence and clears any anchor view; the view is used only when rect
	 * is null. paddings must hold four fractions (left, top, right, bottom) of the scaled target
	 * size.
	 */
	public void setAnchorView(View mView, Rect rect, float[] paddings) {
		this.mAnchorRect = rect;
		if (mAnchorRect == null)
			mAnchorView = mView;
		else
			mAnchorView = null;
		this.mPaddings = paddings;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Recomputing the target on every measure keeps it current after layout changes. mReset is
		// set even without an anchor.
		if (mAnchorView != null || mAnchorRect != null)
			initView();
		mReset = true;
	}


	public void setHandler(Handler handler) {
		this.mAnrHandler = handler;
	}
	




	/**
	 * Returns a height in dp, bucketed by density, not in pixels; initView passes it through
	 * dpToPx before subtracting. Any density other than low, medium or high gets the medium value.
	 */
	private int getStatusBarHeight() {
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        WindowManager mWM = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mWM.getDefaultDisplay().getMetrics(mDisplayMetrics);

        int statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
        switch (mDisplayMetrics.densityDpi) {

            case DisplayMetrics.DENSITY_LOW:
                statusBarHeight = LOW_DPI_STATUS_BAR_HEIGHT;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                statusBarHeight = HIGH_DPI_STATUS_BAR_HEIGHT;
                break;
            default:
                statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
        }
        return statusBarHeight;
    }

	public void initView() {

		if (mAnchorRect != null) {
			init(mAnchorRect.height(), mAnchorRect.width(), mAnchorRect.left, mAnchorRect.top);
		}
		else if (mAnchorView != null) {
			int height, width, left, top;
			int[] location = new int[2];
			mAnchorView.getLocationOnScreen(location);
			left = location[0];
			// getLocationOnScreen counts from the top of the display, so the status bar height is
			// taken off the top coordinate.
			top = location[1] - UiUtils.dpToPx(mContext,getStatusBarHeight());
			height = mAnchorView.getHeight();
			width = mAnchorView.getWidth();
			init(height, width, left, top);
		} 
		
	}

	/**
	 * Padding fractions multiply the scaled size, while the edges use the unscaled size. For width
	 * 200, scale 1.5 and left padding 0.1, mWidth is 300 and the left edge moves 30 px right.
	 */
	public void init(int height, int width, int left, int top) {

		mWidth = (int) (width * mScale);
		mHeight = (int) (height * mScale);
		mTop = top;
		mBottom = top + height;
		mLeft = left;
		mRight = left + width;
		mLeft = (int) (mLeft + mPaddings[0] * mWidth);
		mTop = (int) (mTop + mPaddings[1] * mHeight);
		mRight = (int) (mRight - mPaddings[2] * mWidth);
		mBottom = (int) (mBottom - mPaddings[3] * mHeight);

		mRect = new Rect(mLeft, mTop, mRight, mBottom);
		invalidate();
	}

	public Rect getAnchorRect() {
		return mRect;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		initOnceOnDraw();

		// draw the dimmed areas around the anchor

		canvas.drawRect(mLeftRect, mPaint);
		canvas.drawRect(mTopRect, mPaint);
		canvas.drawRect(mRightRect, mPaint);
		canvas.drawRect(mBottomRect, mPaint);
		
		canvas.drawBitmap(mSpotLight, mRect.left, mRect.top, mAnchorPaint);
	}

	/**
	 * This runs only after a measure has set mReset. Top and bottom rectangles span the full
	 * width; left and right cover only the target's height.
	 */
	private void initOnceOnDraw() {
		if (mReset) {
			mReset = false;
			mTopRect = new Rect(0, 0, this.getWidth(), this.mRect.top);

			mLeftRect = new Rect(0, this.mRect.top, this.mRect.left,
					this.mRect.bottom);

			mRightRect = new Rect(this.mRect.right, this.mRect.top,
					this.getWidth(), this.mRect.bottom);

			mBottomRect = new Rect(0, this.mRect.bottom, this.getWidth(),
					this.getHeight());

			Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.spot_mask); 

			// createScaledBitmap throws when the width or height is zero or negative, for example
			// with an empty mRect or with paddings that cross. The unscaled mask is then used.
			try {
				mSpotLight = Bitmap.createScaledBitmap(src, mRect.width(),mRect.height(), false);
			} catch (Exception ex) {

				mSpotLight = src;
			}

		}
		
	}

	private Bitmap makeRadGrad() {
		final RadialGradient gradient = new RadialGradient(200, 200, 400,
				Color.TRANSPARENT,mPaint.getColor(), Shader.TileMode.CLAMP);

		Paint p = new Paint();
		p.setDither(true);
		p.setShader(gradient);

		Bitmap bitmap = Bitmap.createBitmap(400, 400, Config.ARGB_8888);

		Canvas c = new Canvas(bitmap);

		c.drawCircle(200, 200, 200, p);

		return bitmap;
	}

	private final static int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
	private final static int LOW_DPI_STATUS_BAR_HEIGHT = 19;
	private final static int HIGH_DPI_STATUS_BAR_HEIGHT = 38;

	
	public float getScale() {
		return mScale;
	}

	/**
	 * Scale changes only the padding amounts in init; requestLayout reruns onMeasure so the target
	 * is recomputed.
	 */
	public void setScale(float mScale) {
		this.mScale = mScale;
		requestLayout();
		invalidate();
	}

}
