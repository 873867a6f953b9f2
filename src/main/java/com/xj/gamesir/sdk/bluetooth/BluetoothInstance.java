/*
 * Process-wide singleton that opens and closes the three controller links and reports every change
 * to the floating panel and to InputInterceptor. BLE and SPP both need the bound
 * BluetoothBLeService, so withService binds it once on the application context and runs the
 * caller's task when it is ready. The BLE path scans, stops at the first matching advertiser and
 * hands its address to the service. HID and SPP start from the bonded devices: HID through a
 * short-lived profile proxy, SPP through a reader thread that posts each chunk back to the
 * main-thread handler for decoding.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.xj.gamesir.sdk.InputInterceptor;
import com.xj.gamesir.sdk.bluetooth.ble.BluetoothBLeService;
import com.xj.gamesir.sdk.floatwindow.MyWindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The controller's three links: BLE (GCM mode) through BluetoothBLeService, HID through the
 * system's HID host profile, and SPP over an RFCOMM socket whose packets go through the BLE
 * service's decoder. Each link picks the first controller whose name GamesirUtil accepts.
 */
public class BluetoothInstance {
    /**
     * Service record UUID given to createRfcommSocketToServiceRecord; if the controller does not
     * offer this record, connect() throws and the panel shows the failure.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /** BluetoothProfile.HID_HOST, hidden in the public SDK. */
    private static final int HID_HOST = 4;
    /**
     * Milliseconds before scanTimeout ends a scan that found nothing, so 10000 gives a 10 s
     * window.
     */
    private static final long SCAN_PERIOD = 10000;

    /**
     * Created eagerly, so every field below is shared by all callers in the process.
     */
    private static BluetoothInstance instance = new BluetoothInstance();

    /**
     * Main-looper handler: it carries the scan timeout and moves SPP results off the reader
     * thread, so decoding and SPP panel updates run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set when the bind completes and cleared on disconnect; while it is null, BLE and SPP work
     * has to go through withService first.
     */
    private BluetoothBLeService bleService;
    /**
     * Application context saved when a scan starts, so the callback and the timeout can stop the
     * scan and broadcast without holding the caller's context.
     */
    private Context scanContext;
    /**
     * Whether a scan is running; scanLeDevice ignores requests that match it, and the scan
     * callback drops results once it is false.
     */
    private boolean scanning = false;
    /**
     * Socket of the current SPP link; runSpp and disConnectSPP compare it and clear it to decide
     * which of them reports the link going down.
     */
    private BluetoothSocket sppSocket;
    /**
     * Name of the SPP controller, kept for the unlink message that disConnectSPP sends.
     */
    private String sppName;

    public static BluetoothInstance getInstance() {
        return instance;
    }

    /**
     * Looked up on every call and not cached; it is null on a device without Bluetooth.
     */
    private BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** Turns Bluetooth on when it is off. */
    public void initBluetooth() {
        BluetoothAdapter adapter = adapter();
        // enable() only asks the system to turn the radio on and returns before the adapter is
        // ready, so isOn can still be false right after this call.
        if (adapter != null && !adapter.isEnabled()) {
            adapter.enable();
        }
    }

    public boolean isOn() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Runs the task once the BLE service is bound; the service lives as long as the application.
     */
    private void withService(Context context, final Runnable task) {
        // Already bound: the task runs at once, on the caller's thread.
        if (bleService != null) {
            task.run();
            return;
        }
        // Binding on the application context keeps the service bound after the calling activity
        // finishes.
        Context app = context.getApplicationContext();
        app.bindService(new Intent(app, BluetoothBLeService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bleService = ((BluetoothBLeService.LocalBinder) service).getService();
                // The task runs only after initialize succeeds; on failure it is dropped and no
                // state is reported.
                if (bleService.initialize()) {
                    task.run();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Cleared so that the next withService binds again.
                bleService = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }

    public void autoConnectToBLE(final Context context) {
        // Reports 13 when the device has no BLE and 14 when Bluetooth is off, in that order,
        // before any bind is tried.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            InputInterceptor.reportState(13);
            return;
        }
        if (!isOn()) {
            InputInterceptor.reportState(14);
            return;
        }
        withService(context, new Runnable() {
            @Override
            public void run() {
                scanLeDevice(context, true);
            }
        });
    }

    public void disConnectBLE(Context context) {
        // The scan stops first so its callback cannot connect a device after the disconnect; with
        // no bound service, only the scan is stopped.
        scanLeDevice(context, false);
        if (bleService != null) {
            bleService.disconnect();
        }
    }

    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Results that arrive after the scan has stopped are dropped, and the first name that
            // passes checkHidDeviceName wins.
            if (scanning && GamesirUtil.checkHidDeviceName(device.getName())) {
                LogUtil.o("found " + device.getName() + " " + device.getAddress());
                // Stopping before connect also removes the timeout and clears scanning, so each
                // scan connects at most one device.
                scanLeDevice(scanContext, false);
                bleService.connect(device.getAddress());
            }
        }
    };

    /**
     * Each scan start posts this and each stop removes it, so it ends only a scan that ran
     * SCAN_PERIOD without a match.
     */
    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            scanLeDevice(scanContext, false);
        }
    };

    /**
     * Starts or stops the BLE scan, broadcasting ACTION_BLE_SCAN_START or ACTION_BLE_SCAN_STOP. A
     * scan stops by itself after SCAN_PERIOD ms.
     */
    public void scanLeDevice(Context context, boolean enable) {
        BluetoothAdapter adapter = adapter();
        // With no adapter, or with the scan already in the requested state, the call does nothing,
        // so the repeated stops from the callback, the timeout and disConnectBLE have no effect.
        if (adapter == null || enable == scanning) {
            return;
        }
        // The flag is set before startLeScan so early results are accepted, and cleared before
        // stopLeScan so late ones are dropped.
        scanning = enable;
        if (enable) {
            scanContext = context.getApplicationContext();
            handler.postDelayed(scanTimeout, SCAN_PERIOD);
            adapter.startLeScan(leScanCallback);
            context.sendBroadcast(new Intent("ACTION_BLE_SCAN_START"));
        } else {
            handler.removeCallbacks(scanTimeout);
            adapter.stopLeScan(leScanCallback);
            context.sendBroadcast(new Intent("ACTION_BLE_SCAN_STOP"));
        }
    }

    /**
     * Returns the first bonded device whose name passes checkHidDeviceName, in the order the
     * adapter's set gives; with no match or no adapter it writes the panel status and returns
     * null.
     */
    private BluetoothDevice pairedController() {
        BluetoothAdapter adapter = adapter();
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                if (GamesirUtil.checkHidDeviceName(device.getName())) {
                    return device;
                }
            }
        }
        MyWindowManager.updateConnLog("未找到已配对的手柄");
        return null;
    }

    /**
     * A HID or SPP link came up or went down: the panel, the icon and the listener hear of it.
     */
    private static void reportLink(String mode, boolean linked, String name, int state) {
        // Order matters: the name is stored, the status line written, then the icon recoloured
        // from the flags the caller has just set, and last the numeric state is reported.
        MyWindowManager.conn_dev_name = name;
        MyWindowManager.updateConnLog(name + " " + mode + (linked ? "模式连接成功" : "模式断开连接"));
        MyWindowManager.updateConnIcon();
        InputInterceptor.reportState(state);
    }

    private void setHidLinked(boolean linked, String name) {
        // The flag is set before reportLink because updateConnIcon reads it; the cell label then
        // offers the opposite action.
        MyWindowManager.isHIDConnnected = linked;
        MyWindowManager.updateHidStatus(linked ? "断开" : "连接");
        reportLink("HID", linked, name, linked ? 7 : 8);
    }

    /**
     * Calls connect or disconnect of the HID host profile, which the public SDK hides.
     */
    private static boolean callProfile(BluetoothProfile proxy, String method, BluetoothDevice device) {
        try {
            // Looks up, at run time, a public method of this name on the proxy's class that takes
            // one BluetoothDevice; any reflection failure, and any result other than true, gives
            // false.
            Object result = proxy.getClass().getMethod(method, BluetoothDevice.class).invoke(proxy, device);
            return Boolean.TRUE.equals(result);
        } catch (Exception e) {
            LogUtil.e(GamesirUtil.LOGTAG, "HID " + method + " failed: " + e);
            return false;
        }
    }

    public void autoConnectToHID(Context context) {
        final BluetoothDevice device = pairedController();
        if (device == null) {
            return;
        }
        // The proxy arrives asynchronously; a connect call that returns true is reported as linked
        // at once, and the proxy is closed after that single call.
        adapter().getProfileProxy(context, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                // Getting the HID proxy at all counts as HID support, even when connect then
                // fails.
                MyWindowManager.isHIDSupport = true;
                if (callProfile(proxy, "connect", device)) {
                    setHidLinked(true, device.getName());
                }
                adapter().closeProfileProxy(profile, proxy);
            }

            @Override
            public void onServiceDisconnected(int profile) {
            }
        }, HID_HOST);
    }

    public void disConnectHID(Context context) {
        adapter().getProfileProxy(context, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                // Every connected HID device with a matching name is disconnected and reported on
                // its own.
                List<BluetoothDevice> devices = proxy.getConnectedDevices();
                for (BluetoothDevice device : devices) {
                    if (GamesirUtil.checkHidDeviceName(device.getName()) && callProfile(proxy, "disconnect", device)) {
                        setHidLinked(false, device.getName());
                    }
                }
                adapter().closeProfileProxy(profile, proxy);
            }

            @Override
            public void onServiceDisconnected(int profile) {
            }
        }, HID_HOST);
    }

    public void autoConnectToSPP(final Context context) {
        final BluetoothDevice device = pairedController();
        if (device == null) {
            return;
        }
        withService(context, new Runnable() {
            @Override
            public void run() {
                // The connect and the reads block, so they run on a new thread, started only once
                // the service that decodes the packets is bound.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        runSpp(device);
                    }
                }).start();
            }
        });
    }

    /**
     * Connects the socket and reads it until it closes, handing each read to the BLE service's
     * decoder on the main thread.
     */
    private void runSpp(BluetoothDevice device) {
        final String name = device.getName();
        final BluetoothSocket socket;
        InputStream in;
        try {
            // The socket is created, discovery is cancelled because a running discovery slows
            // RFCOMM connects, and then connect() blocks until the link is up or has failed.
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            adapter().cancelDiscovery();
            socket.connect();
            in = socket.getInputStream();
        } catch (IOException e) {
            LogUtil.e(GamesirUtil.LOGTAG, "SPP connect failed: " + e);
            // This runs on the reader thread, so the failure message is posted to the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MyWindowManager.updateConnLog(name + " SPP模式连接失败");
                }
            });
            return;
        }
        // Published before the linked report, so from here on disConnectSPP can close this socket.
        sppSocket = socket;
        sppName = name;
        handler.post(new Runnable() {
            @Override
            public void run() {
                setSppLinked(true, name);
            }
        });
        // Each read takes at most 64 bytes and may hold part of a packet or several packets; every
        // read is decoded as one array.
        byte[] buffer = new byte[64];
        try {
            int length;
            // read returns -1 at end of stream; a 0 would also end the loop.
            while ((length = in.read(buffer)) > 0) {
                // A new array is made for each read because the posted task runs later while the
                // buffer is reused. The bytes are made unsigned, so 0xFF arrives as 255, not -1.
                final int[] packet = new int[length];
                for (int i = 0; i < length; i++) {
                    packet[i] = buffer[i] & 0xff;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        bleService.dispatchKeyData(packet);
                    }
                });
            }
        } catch (IOException e) {
            // An IOException is the usual way the loop ends when the socket closes, whether the
            // controller closed it or disConnectSPP did.
            LogUtil.d(GamesirUtil.LOGTAG, "SPP read ended: " + e);
        }
        // A socket closed by disConnectSPP has already been reported.
        if (sppSocket == socket) {
            sppSocket = null;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setSppLinked(false, name);
                }
            });
        }
    }

    private void setSppLinked(boolean linked, String name) {
        // Same order as the HID case: flag, cell label, then reportLink with state 9 or 10.
        MyWindowManager.isSPPConnnected = linked;
        MyWindowManager.updateSppStatus(linked ? "断开" : "连接");
        reportLink("SPP", linked, name, linked ? 9 : 10);
    }

    public void disConnectSPP(Context context) {
        // The field is cleared before close, so runSpp, woken by the IOException, sees a different
        // socket and does not report the unlink a second time.
        BluetoothSocket socket = sppSocket;
        sppSocket = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                LogUtil.e(GamesirUtil.LOGTAG, "SPP close failed: " + e);
            }
            // Reported here, on the caller's thread, with the name saved at connect time.
            setSppLinked(false, sppName);
        }
    }
}
