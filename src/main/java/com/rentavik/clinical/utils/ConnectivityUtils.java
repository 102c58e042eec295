package com.rentavik.clinical.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityUtils {

	/**
	 * False for a null context or no active network; true only when the active network is
	 * connected and available.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean status = false;
		if (context != null) {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo is = connectivity.getActiveNetworkInfo();
			if (is != null) {
				if (is.isConnectedOrConnecting() && is.isAvailable()
						&& is.isConnected()) {
					status = true;
				}
			} else
				status = false;

		}
		return status;
	}
	
	
	/**
	 * True when Wi-Fi or mobile data is connected; any other network type counts as offline.
	 */
	public static boolean isInternetAvailable(Context context) {

		ConnectivityManager connManager1 = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager1
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (mWifi != null && mWifi.isConnected())
			return true;

		NetworkInfo mInternet = connManager1
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mInternet != null && mInternet.isConnected())
			return true;

		return false;
	}
}
