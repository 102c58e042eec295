/*
 * Starts and stops BackgroundSoundService with intents that carry this class's simple name as a
 * category; both methods build the same intent, so stopService addresses the service that
 * startService started.
 */
package com.rentavik.clinical.services;

import android.content.Context;
import android.content.Intent;

public class ServiceExecution {

    private static Intent mServiceIntent;
    private ServiceExecution mServiceExecution;

    /**
     * Both the method and the field are instance members, so the cached object belongs to each
     * ServiceExecution.
     */
    public ServiceExecution getInstance() {
        if (mServiceExecution == null)
            mServiceExecution = new ServiceExecution();
        return mServiceExecution;
    }


    public static void startBackgroundService(Context context) {
        Intent soundService = new Intent(context, BackgroundSoundService.class);
        soundService.addCategory(ServiceExecution.class.getSimpleName());
        context.startService(soundService);
    }

    public static void stopBackgroundService(Context context) {
        Intent soundService = new Intent(context, BackgroundSoundService.class);
        soundService.addCategory(ServiceExecution.class.getSimpleName());
        context.stopService(soundService);
    }
}
