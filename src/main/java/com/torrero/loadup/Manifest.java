/*
 * Holds the package's custom permission name as a constant for code that refers to it.
 */
package com.torrero.loadup;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.torrero.loadup.permission.C2D_MESSAGE";
    }
}
