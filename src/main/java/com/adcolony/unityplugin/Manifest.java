package com.adcolony.unityplugin;

public final class Manifest {
    /**
     * Compile-time constant inlined into callers; rebuild them when this value changes.
     */
    public static final class permission {
        /**
         * to receive remote notifications from Google Cloud Messaging
         */
        public static final String C2D_MESSAGE="com.examplestudio.sampleapp.permission.C2D_MESSAGE";
    }
}
