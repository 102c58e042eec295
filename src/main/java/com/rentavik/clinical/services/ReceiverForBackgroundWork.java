/*
 * Starts BackGroundService with the RETRY task when the Wi-Fi network state changes or power is
 * connected, provided the application holds a token, a network is available and Wi-Fi itself is
 * connected. Other actions and connections without Wi-Fi start nothing.
 */
package com.rentavik.clinical.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.utils.ConnectivityUtils;

public class ReceiverForBackgroundWork extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DailyRoundApplication application = (DailyRoundApplication) context.getApplicationContext();
        if (application.getToken() != null && ConnectivityUtils.isNetworkAvailable(context) && (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) || intent.getAction().equals(Intent.ACTION_POWER_CONNECTED))) {

            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Queued requests are replayed only over Wi-Fi; the service checks the token and
            // network again before it runs.
            if (wifi.isConnected()) {
                Intent backgroundService = new Intent(context, BackGroundService.class);
                backgroundService.putExtra(BackGroundService.TYPE, BackGroundService.RETRY);
                context.startService(backgroundService);
            }
        }
    }
}
