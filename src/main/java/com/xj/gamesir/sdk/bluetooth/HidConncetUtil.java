/*
 * Collects the devices currently linked through the HID host profile and hands them to a listener,
 * which is called once. With no adapter it is called at once with an empty list; otherwise it is
 * called later, from the profile callback. If the proxy is never granted, the listener is never
 * called.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.xj.gamesir.sdk.floatwindow.MyWindowManager;

import java.util.ArrayList;

/**
 * Lists the devices linked through the system's HID host profile. Getting the profile at all
 * means this device supports HID.
 */
public class HidConncetUtil {
    /** BluetoothProfile.HID_HOST, hidden in the public SDK. */
    private static final int HID_HOST = 4;

    public interface GetHidConncetListListener {
        /**
         * Receives a list that may be empty but is never null.
         */
        void getSuccess(ArrayList<BluetoothDevice> devices);
    }

    private final Context context;

    public HidConncetUtil(Context context) {
        this.context = context;
    }

    public void getHidConncetList(final GetHidConncetListListener listener) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            listener.getSuccess(new ArrayList<BluetoothDevice>());
            return;
        }
        adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                // Getting the proxy at all counts as HID support.
                MyWindowManager.isHIDSupport = true;
                // The list is copied before closeProfileProxy, so it stays usable after the proxy
                // is released.
                ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>(proxy.getConnectedDevices());
                adapter.closeProfileProxy(profile, proxy);
                listener.getSuccess(devices);
            }

            @Override
            public void onServiceDisconnected(int profile) {
            }
        }, HID_HOST);
    }
}
