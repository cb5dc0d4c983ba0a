/*
 * Holds the same permission name constants under a second package; the custom ones still carry the
 * fairytales_goo prefix, so both classes name identical permissions.
 */
package com.evtetec.mopublibrary;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.evtetec.fairytales_goo.permission.C2D_MESSAGE";
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
        public static final String RECEIVE_ADM_MESSAGE = "com.evtetec.fairytales_goo.permission.RECEIVE_ADM_MESSAGE";
        public static final String UA_DATA = "com.evtetec.fairytales_goo.permission.UA_DATA";
    }
}
