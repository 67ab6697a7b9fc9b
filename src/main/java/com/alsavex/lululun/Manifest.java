/*
 * Holds permission name strings as constants: one scoped to this app's package and one platform
 * permission.
 */
package com.alsavex.lululun;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String C2D_MESSAGE = "com.alsavex.lululun.permission.C2D_MESSAGE";
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";

        public permission() {
        }
    }
}
