/*
 * Holds the app's custom JPUSH_MESSAGE permission name as a constant.
 */
package com.smarthome.v201501;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.smarthome.v201501.permission.JPUSH_MESSAGE";
    }
}
