/*
 * Name table for the controller's BLE services and characteristics, used to turn a discovered UUID
 * into a readable label. The keys are the lower-case constants below, so looking up the same UUID
 * written in upper-case hex finds nothing and returns the default. The constants are also what the
 * BLE code compares discovered services and characteristics against, so any change to them has to
 * match the controller.
 */
package com.xj.gamesir.sdk.bluetooth.ble;

import java.util.HashMap;

/**
 * GATT services and characteristics of the controller, as lower-case UUID strings (the form
 * UUID.toString() gives).
 * These UUIDs are this project's own placeholders; the controller's are not known here.
 */
public class SampleGattAttributes {
    public static final String GAMESIR_BLE_SERVICE_UUID_STR = "00008650-0000-1000-8000-00805f9b34fb";
    public static final String GAMESIR_BLE_CHARACTERISTICS_HANDLE_UUID_STR = "00008651-0000-1000-8000-00805f9b34fb";
    public static final String GAMESIR_BLE_CHARACTERISTICS_DEVICEINFO_UUID_STR = "00008654-0000-1000-8000-00805f9b34fb";
    public static final String GAMESIR_BLE_CHARACTERISTICS_ENCODE_HANDLE_UUID_STR = "00008655-0000-1000-8000-00805f9b34fb";
    public static final String GAMESIR_BLE_G5_CHARACTERISTICS_HANDLE_UUID_STR = "00008656-0000-1000-8000-00805f9b34fb";
    public static final String CHIJISQ_BLE_SERVICE_UUID_STR = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String CHIJISQ_1_BLE_CHARACTERISTICS_HANDLE_UUID_STR = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static final String CHIJISQ_2_BLE_CHARACTERISTICS_HANDLE_UUID_STR = "0000fff2-0000-1000-8000-00805f9b34fb";

    /**
     * Filled once by the static block and only read afterwards; a constant added without a put
     * here has no label.
     */
    private static HashMap<String, String> attributes = new HashMap<String, String>();

    static {
        attributes.put(GAMESIR_BLE_SERVICE_UUID_STR, "Gamesir Service");
        attributes.put(GAMESIR_BLE_CHARACTERISTICS_HANDLE_UUID_STR, "Gamesir Handle");
        attributes.put(GAMESIR_BLE_CHARACTERISTICS_DEVICEINFO_UUID_STR, "Gamesir Device Info");
        attributes.put(GAMESIR_BLE_CHARACTERISTICS_ENCODE_HANDLE_UUID_STR, "Gamesir Encoded Input");
        attributes.put(GAMESIR_BLE_G5_CHARACTERISTICS_HANDLE_UUID_STR, "Gamesir G5 Input");
        attributes.put(CHIJISQ_BLE_SERVICE_UUID_STR, "CHIJISQ Service");
        attributes.put(CHIJISQ_1_BLE_CHARACTERISTICS_HANDLE_UUID_STR, "CHIJISQ Mode");
        attributes.put(CHIJISQ_2_BLE_CHARACTERISTICS_HANDLE_UUID_STR, "CHIJISQ Input");
    }

    /**
     * Exact string match: a UUID that is not listed, or is written in another case, gives
     * defaultName, which may itself be null.
     */
    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }
}
