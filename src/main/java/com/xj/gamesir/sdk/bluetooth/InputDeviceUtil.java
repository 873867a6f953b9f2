/*
 * Walks the system's input devices and records a physical gamepad or joystick in MyWindowManager's
 * flags; it never clears a flag.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;

import com.xj.gamesir.sdk.floatwindow.MyWindowManager;

/**
 * Finds controllers the system already knows as input devices (a HID or USB link made outside
 * this SDK).
 */
public class InputDeviceUtil {

    /**
     * A connected gamepad or joystick marks HID as linked and names the controller; no match leaves
     * the flags as they are.
     */
    public static void updateInputDeviceList(Context context) {
        InputManager inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
        for (int id : inputManager.getInputDeviceIds()) {
            // A device can disappear between reading the id list and this lookup, hence the null
            // check; virtual devices are skipped.
            InputDevice device = inputManager.getInputDevice(id);
            if (device == null || device.isVirtual()) {
                continue;
            }
            int sources = device.getSources();
            // Each test needs every bit of the source constant, not only the class bit. When
            // several devices match, the last one's name is kept.
            if ((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                    || (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
                MyWindowManager.isHIDConnnected = true;
                MyWindowManager.conn_dev_name = device.getName();
            }
        }
    }
}
