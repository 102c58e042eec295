// Plain stand-in for com.facebook.FacebookSdk (not the real SDK): Facebook is not available in
// this build, so there is nothing to initialise.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
