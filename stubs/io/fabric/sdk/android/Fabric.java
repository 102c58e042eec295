// Plain stand-in for io.fabric.sdk.android.Fabric (not the real SDK): Fabric is not available,
// so with() starts no kit and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
    }
}
