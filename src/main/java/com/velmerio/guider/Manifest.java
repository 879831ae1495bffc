/*
 * Holds the app's custom permission name as one string constant.
 */
package com.velmerio.guider;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.velmerio.guider.permission.JPUSH_MESSAGE";
    }
}
