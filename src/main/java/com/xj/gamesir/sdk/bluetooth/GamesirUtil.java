/*
 * Shared helpers: the log tag used across the controller classes and the case-insensitive name
 * test that decides which Bluetooth devices count as controllers.
 */
package com.xj.gamesir.sdk.bluetooth;

/**
 * Log tag and the name test that tells this maker's controllers from other Bluetooth devices.
 */
public class GamesirUtil {
    public static final String LOGTAG = "gamesir";

    /**
     * Controllers announce themselves as "Gamesir-G3s", "xiaoji Gamesir-G2", "GameSir-G5" and the
     * like: any name holding "gamesir" in any case.
     */
    public static boolean checkHidDeviceName(String name) {
        // A null name never matches, and toLowerCase uses the default locale.
        return name != null && name.toLowerCase().contains("gamesir");
    }
}
