/*
 * Defines the package-qualified name of the app's own push-messaging permission as a string
 * constant.
 */
package com.client.clockpunch;

public final class Manifest {
    public static final class permission {
        /**
         * for push messaging
         */
        public static final String C2D_MESSAGE = "com.client.clockpunch.permission.C2D_MESSAGE";
    }
}
