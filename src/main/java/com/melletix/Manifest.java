/*
 * Holds the app's custom message permission name as a nested string constant.
 */
package com.melletix;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.melletix.permission.C2D_MESSAGE";
    }
}
