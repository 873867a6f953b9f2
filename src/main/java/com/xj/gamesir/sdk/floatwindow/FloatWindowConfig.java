/*
 * Static switches read by MyWindowManager and the panel. recommendHID has no setter here, so it
 * stays true.
 */
package com.xj.gamesir.sdk.floatwindow;

/**
 * Settings of the floating windows.
 */
public class FloatWindowConfig {
    /** Whether the small connect icon is shown; InputInterceptor.setHiddenConnectIcon clears it. */
    public static boolean displayConnectIcon = true;

    private static boolean recommendHID = true;

    /** Whether the panel marks HID as recommended on devices without BLE. */
    public static boolean getRecommendHID() {
        return recommendHID;
    }
}
