// Plain stand-in for io.fabric.sdk.android.Kit (not the real SDK): the type Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
