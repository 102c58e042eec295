/*
 * Thin wrappers over android.util.Log and Toast that do nothing unless Constants.isLogEnabled is
 * true; the tagged variants prefix the given tag with "DailyRounds ", and the untagged ones use
 * "DailyRounds" alone.
 */
package com.rentavik.clinical.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.rentavik.clinical.constants.Constants;

public class L {

	public static void d(String tag, String message) {
		if (Constants.isLogEnabled) {
			Log.d("DailyRounds " + tag, message);
		}
	}

	public static void i(String tag, String message) {
		if (Constants.isLogEnabled) {
			Log.i("DailyRounds " + tag, message);
		}
	}

	public static void w(String tag, String message) {
		if (Constants.isLogEnabled) {
			Log.w("DailyRounds " + tag, message);
		}
	}

	public static void e(String tag, String message) {
		if (Constants.isLogEnabled) {
			Log.e("DailyRounds " + tag, message);
		}
	}

	public static void d(String message) {
		if (Constants.isLogEnabled) {
			Log.d("DailyRounds", message);
		}
	}

	public static void i(String message) {
		if (Constants.isLogEnabled) {
			Log.i("DailyRounds", message);
		}
	}

	/**
	 * Shows a short toast through the application context. If that throws, for example when called
	 * from a thread without a Looper, and the context is an Activity, the toast is posted to that
	 * Activity's UI thread instead; otherwise it is dropped.
	 */
	public static void toast(final Context context, final String msg) {
		if (Constants.isLogEnabled) {
			try {
				Toast.makeText(context.getApplicationContext(), msg,
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				if (context instanceof Activity) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, msg, Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			}
		}
	}
}
