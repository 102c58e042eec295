// Plain stand-in for com.google.android.gms.analytics.Tracker (not the real SDK): every call does
// nothing, there is no network.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void setClientId(String clientId) {
    }

    public void set(String key, String value) {
    }

    public void send(Map<String, String> params) {
    }
}
