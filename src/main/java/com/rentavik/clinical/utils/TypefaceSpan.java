/*
 * A text span that sets a given typeface and text size in both the measure and draw passes, so
 * layout widths match what is drawn, and turns on subpixel text positioning.
 */
package com.rentavik.clinical.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class TypefaceSpan extends MetricAffectingSpan
{
	private float  mSize;
	private Typeface mTypeface;

	public TypefaceSpan(Typeface font, float size)
	{
		mTypeface = font;
		mSize = size;
	}

	@Override
	public void updateMeasureState(TextPaint p)
	{
		p.setTypeface(mTypeface);
		setSize(p);

		p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

	@Override
	public void updateDrawState(TextPaint p)
	{
		p.setTypeface(mTypeface);
		setSize(p);

		p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

	// A non-negative size is absolute; a negative size scales the current size.
	private void setSize(Paint p)
	{
		if (mSize >= 0){
			p.setTextSize(mSize);
		} else if (mSize != 1.0f){
			// For example, an mSize of -1.5 on a 20 px paint sets the size to 30 px.
			float original = p.getTextSize();
			p.setTextSize( original*(-mSize) );
		}
	}
}
