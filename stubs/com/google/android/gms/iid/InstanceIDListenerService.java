// Plain stand-in for com.google.android.gms.iid.InstanceIDListenerService (not the real SDK): a
// plain Service; without Play services no token is handed out, so onTokenRefresh never fires.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
