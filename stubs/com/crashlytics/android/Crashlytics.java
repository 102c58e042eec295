// Plain stand-in for com.crashlytics.android.Crashlytics (not the real SDK): a kit that does
// nothing, so no crash report is ever sent.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
