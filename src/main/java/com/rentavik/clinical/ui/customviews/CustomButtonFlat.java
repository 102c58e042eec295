package com.rentavik.clinical.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;

import com.rentavik.clinical.utils.Fonts;

/**
 * A flat text button with the same ripple as {@link ButtonRectangle}; its look comes from the
 * background set in XML or with setBackgroundResource.
 */
public class CustomButtonFlat extends ButtonRectangle {

    public CustomButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextTypeFace(Context context) {
        setTypeface(Fonts.getInstance(context).getSecondary());
    }
}
