package com.rentavik.clinical;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.rentavik.clinical.database.PreferenceGeneral;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "MyInstanceIDLS";

    /**
     * Called if InstanceID token is updated. Resets the last GCM sync
     * timestamp so that the token gets synced again.
     */
    @Override
    public void onTokenRefresh() {
        // -1 marks the token as never synced, so the refreshed token is sent again.
        PreferenceGeneral.getInstance(this).addPreference("gcmlastsyncts",-1);
    }
}
