/*
 * Holds one constant, the app's C2D_MESSAGE permission name string.
 */
package com.rentavik.clinical;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.rentavik.medicinerounds.permission.C2D_MESSAGE";
    }
}
