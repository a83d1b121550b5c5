package com.igaworks.liveops;

public final class Manifest {
    /**
     * Holds the same string as the adcolony copy; change both together.
     */
    public static final class permission {
        /**
         * to receive remote notifications from Google Cloud Messaging
         */
        public static final String C2D_MESSAGE="com.examplestudio.sampleapp.permission.C2D_MESSAGE";
    }
}
