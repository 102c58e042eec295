/*
 * Sends one analytics event per logEvent call through the application's default tracker. Each
 * event carries the account user id and two custom dimensions read from the application, and
 * queued hits are then dispatched at once.
 */
package com.rentavik.clinical.utils;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.rentavik.clinical.DailyRoundApplication;

public class GoogleAnalyticRounds {

	public static final String LAB_CAMERA="camera";
	public static final String LAB_GALLERY="gallery";
	public static final String ACT_IMAGE_SELECTION="image selection";
	public static final String CAT_PAGE_CASE_CREATE="case create page";


	public static void logEvent(Context ctx,String category,String action,String label)
	{
		// The application context must be a DailyRoundApplication, or this cast throws
		// ClassCastException.
		DailyRoundApplication app=(DailyRoundApplication)ctx.getApplicationContext();

		Tracker tracker = app.getDefaultTracker();
		tracker.setClientId(app.getAccountUserId());
		tracker.set("&uid",app.getAccountUserId());
		tracker.send(new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(action)
				.setLabel(label).setCustomDimension(1, app.getProfession()).setCustomDimension(2, app.getSpeciality())
				.build());

		GoogleAnalytics.getInstance(ctx).dispatchLocalHits();
	}
}
