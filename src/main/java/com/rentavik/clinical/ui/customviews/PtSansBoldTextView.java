/*
 * TextView that applies the primary bold typeface from the shared Fonts instance in every
 * constructor, so inflated views and views created in code both get it. onDraw only delegates.
 */
package com.rentavik.clinical.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.rentavik.clinical.utils.Fonts;

@Deprecated
public class PtSansBoldTextView extends TextView{

	public PtSansBoldTextView(Context context) {
		super(context);
		init();
	}
	public PtSansBoldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	    init();
	}

	public PtSansBoldTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {
		setTypeface(Fonts.getInstance(getContext()).getPrimaryBold());
	}

	@Override
	public void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
	}

}
