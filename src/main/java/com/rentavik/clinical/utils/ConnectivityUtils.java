/*
 * Reports network state through ConnectivityManager in two ways. isNetworkAvailable checks the
 * active network and returns false for a null context. isInternetAvailable checks the Wi-Fi and
 * mobile networks directly.
 */
package com.rentavik.clinical.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityUtils {

	public static boolean isNetworkAvailable(Context context) {
		boolean status = false;
		if (context != null) {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
			if (networkInfo != null) {
				// All three checks must pass, so a network that is still connecting counts as
				// unavailable.
				if (networkInfo.isConnectedOrConnecting() && networkInfo.isAvailable()
						&& networkInfo.isConnected()) {
					status = true;
				}
			} else
				status = false;

		}
		return status;
	}
	
	
	public static boolean isInternetAvailable(Context context) {

		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// Wi-Fi is checked before mobile, and either one being connected is enough. Other network
		// types are not looked at.
		if (wifi != null && wifi.isConnected())
			return true;

		NetworkInfo mobile = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobile != null && mobile.isConnected())
			return true;

		return false;
	}
}
