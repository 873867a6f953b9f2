/*
 * Plain holder for one link-state code, the same numbers that BluetoothInstance passes to
 * InputInterceptor.reportState.
 */
package com.xj.gamesir.sdk;

/**
 * Link state: 1 scan started, 2 scan ended, 7/8 HID linked/unlinked, 9/10 SPP linked/unlinked,
 * 11/12 BLE (GCM) linked/unlinked, 13 no BLE on this device, 14 Bluetooth off.
 */
public class StateEvent {
    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
