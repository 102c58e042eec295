package com.rentavik.clinical.ui.customviews;

import android.content.Context;
import android.util.TypedValue;

/**
 * This class is used to convert from device independent pixel to pixel when display density is changed
 */
public class Density {
	/**
	 * Converts a DP value to pixels.
	 *
	 * @param  context of the current class used to take the display metrics for collecting the content such as display density and other related features of the particular content
	 * @param  dip Value which needs to be converted from DP to pixel format
	 * @return pixelValues related to the DP which we used
	 */
	
	public static int dp2px(Context context, float dip) {
		// Scales by display density, e.g. 10dp at density 1.5 gives 15px.
		float pixelValues = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources()
						.getDisplayMetrics());
		// The cast truncates, so 10.7px becomes 10.
		return (int) pixelValues;
	}
}
