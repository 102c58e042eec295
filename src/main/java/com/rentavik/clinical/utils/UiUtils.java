/*
 * Static UI helpers for converting between pixels and density-independent units, restyling text
 * with spans, tinting drawables with the theme color, showing and hiding the soft keyboard, and
 * rescaling bitmaps. The action bar height and the theme color are each read once and kept in
 * static fields. Later calls reuse those values whatever context they pass.
 */
package com.rentavik.clinical.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.rentavik.clinical.R;

public class UiUtils {

	/**
	 * -1 means not yet read; after the first getActionBarHeight call it holds the resolved height,
	 * which may be 0.
	 */
	private static int ACTIONBARHEIGHT = -1;
	private static int THEME_COLOR = -1;

	public static float dpiFromPx(final int px, final DisplayMetrics metrics) {
		// Divides by the density ratio densityDpi/160; for example, 100 px at 320 dpi gives 50.
		return (px / (metrics.densityDpi / 160f));
	}

	public static int pxFromDp(final float dp, final DisplayMetrics metrics) {
		// Rounds to the nearest pixel, whereas dpToPx truncates: at density 1.5, 3 dp is 4.5 px,
		// which gives 5 here and 4 there.
		return Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, metrics));

	}

	public static int pxFromSp(final float sp, final DisplayMetrics metrics) {
		return Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, sp, metrics));
	}

	public static int dpToPx(Context context, int dp) {
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, displayMetrics);
	}

	public static CharSequence getFonted(String str, Typeface font,
			float textsizeScale) {
		SpannableString s = new SpannableString(str);
		// The scale is negated so TypefaceSpan treats it as a multiplier of the current size; for
		// example, 1.2 becomes -1.2 and 20 px text draws at 24 px. A scale of 0 becomes -0.0,
		// which compares as >= 0 and sets the size to 0.
		s.setSpan(new TypefaceSpan(font, -textsizeScale), 0, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}

	public static int getActionBarHeight(Context context) {
		if (ACTIONBARHEIGHT == -1) {
			Resources.Theme theme = context.getTheme();
			// Tries the platform actionBarSize attribute first, and only if that yields 0 falls
			// back to the app's own R.attr.actionBarSize.
			TypedArray arr = theme
					.obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
			ACTIONBARHEIGHT = (int) arr.getDimension(0, 0);
			arr.recycle();
			if (ACTIONBARHEIGHT == 0) {
				TypedValue tv = new TypedValue();
				if (theme.resolveAttribute(R.attr.actionBarSize, tv, true)) {
					ACTIONBARHEIGHT = TypedValue.complexToDimensionPixelSize(
							tv.data, context.getResources().getDisplayMetrics());
				}
			}

		}
		return ACTIONBARHEIGHT != -1 ? ACTIONBARHEIGHT : 0;
	}

	public static int getThemeColor(final Context context) {
		if (THEME_COLOR == -1) {
			THEME_COLOR = context.getResources().getColor(R.color.apptheme);
		}
		return THEME_COLOR;
	}

	public static Drawable getThemedDrawable(Context context, int drawable_id) {
		Drawable drawable = context.getResources().getDrawable(drawable_id);
		// SRC_IN keeps the drawable's alpha and replaces its colors with the theme color.
		drawable.setColorFilter(getThemeColor(context), PorterDuff.Mode.SRC_IN);
		return drawable;
	}

	public static Drawable getStateDrawable(Context context, int normal_id,
			int selected_id) {
		StateListDrawable states = new StateListDrawable();
		Drawable drawable = context.getResources().getDrawable(selected_id);
		drawable.setColorFilter(getThemeColor(context), PorterDuff.Mode.SRC_IN);
		// StateListDrawable uses the first entry whose states match, so the empty catch-all set
		// must be added last, or it would hide the pressed, focused and selected entries.
		states.addState(new int[] { android.R.attr.state_pressed }, drawable);
		states.addState(new int[] { android.R.attr.state_focused }, drawable);
		states.addState(new int[] { android.R.attr.state_selected }, drawable);
		states.addState(new int[] {},
				context.getResources().getDrawable(normal_id));
		return states;
	}

	public static void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the view's window token, so the view must be attached to a window for the keyboard
		// to be hidden.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		try {
			if (v instanceof TextView) {
				TextView tv = (TextView) v;
				tv.setCursorVisible(false);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showKeyboard(EditText et, boolean needFocus) {
		if (needFocus) {
			et.requestFocus();
			// Resets the text to itself, then places the cursor after the last character.
			et.setText(et.getText());
			et.setSelection(et.getText().length());
			et.setCursorVisible(true);
		}
		InputMethodManager keyboard = (InputMethodManager) et.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.showSoftInput(et, 0);
	}

	public static Drawable scaleImage(Context context, Drawable image, int size) {
		Drawable d;
		if (image != null && image instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) image).getBitmap();
			// Scales to a size by size square without filtering, so the aspect ratio is not kept;
			// null and non-bitmap drawables are returned unchanged.
			Bitmap bitmapResized = Bitmap.createScaledBitmap(b, size,
					size, false);
			d = new BitmapDrawable(context.getResources(), bitmapResized);
		} else {
			d = image;
		}
		return d;
	}

	
	public static void applyFlags(TextView tv)
	{
		// Turns on subpixel text positioning, the same flag TypefaceSpan sets on its paint.
		tv.setPaintFlags(tv.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

}
