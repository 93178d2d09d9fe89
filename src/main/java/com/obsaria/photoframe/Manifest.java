/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.obsaria.photoframe;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.obsaria.photoframe.permission.C2D_MESSAGE";
    }
}
