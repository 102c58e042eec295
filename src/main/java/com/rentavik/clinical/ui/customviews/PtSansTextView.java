/*
 * TextView that applies the secondary regular typeface from the shared Fonts instance in every
 * constructor, so views inflated from layouts and views created in code look the same. onDraw only
 * delegates.
 */
package com.rentavik.clinical.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.rentavik.clinical.utils.Fonts;

@Deprecated
public class PtSansTextView extends TextView {

	public PtSansTextView(Context context) {
		super(context);
		init();
	}

	public PtSansTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
        init();
    }

    public PtSansTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        setTypeface(Fonts.getInstance(getContext()).getSecondaryRegular());
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
