/*
 * Runs a bound Android service that connects to one Bluetooth LE controller, walks its GATT
 * services and turns each received value into key, axis and touch state that it broadcasts as
 * intents. connect() opens the link, and the GATT callback then drives setup: it discovers
 * services, caches known characteristics, reads device info, and then either polls the encode
 * characteristic or enables notifications. Every value goes through broadcastUpdate to
 * dispatchKeyData and one of three parsers, which share keyStates, axisValues, touchData and
 * hatchange across packets. A queue feeds a worker thread, started by initialize(), that writes
 * vibration commands until close() sends it -1.
 */
package com.xj.gamesir.sdk.bluetooth.ble;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;
import com.xj.gamesir.sdk.bluetooth.Constants;
import com.xj.gamesir.sdk.bluetooth.GamesirUtil;
import com.xj.gamesir.sdk.bluetooth.LogUtil;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * SERVICE for bluetooth le service to manage connection and data communication with a GATT server
 * hosted on a given Bluetooth LE device.
 */
@SuppressLint("NewApi")
public class BluetoothBLeService extends Service {
    /**
     * Tag used only by logAlertError; the other log calls here use a shared tag from another
     * class.
     */
    private final static String logTag = BluetoothBLeService.class.getSimpleName();
    /***************************
     * Parameter Configuration *
     * for (Debug)               ******/
    private static final boolean VERBOSE_LOG = false;
    /**
     * Gates the hex dump that logDataDescription writes for each dispatched packet.
     */
    private static final boolean DEBUG_LOG = true;
    private static final boolean TRACE_LOG = false;

    /**
     * Chooses the flag onServicesDiscovered passes to handleDiscoveredServices; it starts true.
     */
    private static boolean notifyOnDiscover = true;

    public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";

    /**
     * Values for connectionState. Only STATE_CONNECTING is tested, by connect(), to throttle
     * repeated attempts.
     */
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    /**
     * Built from string constants in SampleGattAttributes. The discovery, read and dispatch code
     * compares the string forms of UUIDs rather than these objects.
     */
    public final static UUID GAMESIR_BLE_SERVICE_UUID = UUID.fromString(SampleGattAttributes.GAMESIR_BLE_SERVICE_UUID_STR);

    public final static UUID GAMESIR_BLE_CHARACTERISTICS_HANDLE_UUID = UUID.fromString(SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_HANDLE_UUID_STR);

    /**
     * Both are set by initialize(). disconnect, readCharacteristic and
     * setCharacteristicNotification return early while the adapter is null, and
     * getConnectedBleDeviceList returns null while the manager is null.
     */
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * The single GATT client, created by connect() and set to null by disconnect() and close().
     * The read, write and notification helpers all go through it.
     */
    private BluetoothGatt mBluetoothGatt;

    private BluetoothGattCharacteristic primaryCharacteristic = null;
    /**
     * Cached by handleDiscoveredServices when their UUIDs are seen. They stay null until services
     * are discovered, and nothing here resets them on disconnect, so a later connection sees the
     * previous values until discovery overwrites them.
     */
    private BluetoothGattCharacteristic encodeCharacteristic = null;
    private BluetoothGattCharacteristic deviceInfoCharacteristic = null;
    private BluetoothGattCharacteristic g5Characteristic = null;
    private BluetoothGattCharacteristic chijisq2Characteristic = null;

    /***************************
     * key layout        ******/
    // 四个摇杆数值
    // value[0 ]   左摇杆x
    // value[1 ]   左摇杆y
    // value[2 ]   右摇杆x
    // value[3 ]   右摇杆y
    // value[4 ]   左扳机
    // value[5 ]   右扳机
    // value[6 ]   hat x
    // value[7 ]   hat y
    float axisValues[] = new float[8];

    /**
     * Button table broadcast as KEY_CODE, with 1 for pressed and 0 for released. Indices 0-36 are
     * shared by gamepad buttons and mapped keyboard keys, and 100-166 are keyboard-only. The array
     * persists between packets, so an index a parser does not touch keeps its last value.
     */
    int keyStates[] = new int[240];
    // touch or mouse data: [0] contact or wheel, [1] x, [2] y, [3] extra button (touch packets only)
    int touchData[] = new int[4];
    /**
     * Chooses what KEY_TOUCH carries: touchData when true, null when false. The gamepad parser
     * clears it; the touch parser and the keyboard/mouse parser set it.
     */
    private boolean hasTouchData = false;

    /**
     * Gates the encode-characteristic poll loop in onCharacteristicRead. stopRead clears it, and
     * startRead or any readCharacteristic call sets it again.
     */
    private boolean isRunning = true;

    /**
     * Direction mask from the last gamepad or touch packet: 1 up, 2 down, 4 left, 8 right. For
     * example 9 is up-right and 0 is centred.
     */
    public int hatchange;

    /**
     * Written by connect() and by the GATT callback.
     */
    private int connectionState = STATE_DISCONNECTED;

    /**
     * Set once setCharacteristicNotification has enabled a notify descriptor, and reset by
     * handleDiscoveredServices. While it is true, onCharacteristicRead ignores reads and
     * onCharacteristicWrite issues no follow-up request.
     */
    private boolean isNotifying = false;


    /**
     * Vibration levels waiting for the worker started in initialize(). A value of zero or below
     * ends the worker, which is how close() stops it with -1.
     */
    private BlockingQueue<Integer> alertQueue = new LinkedBlockingQueue<Integer>();
    private Thread alertThread = null;

    /**
     * Name of the connected device, set on connect and cleared on a clean disconnect. A name
     * containing g5, in any case, selects the G5 notify characteristic and the G5 transform.
     */
    private String deviceName = "";

    /**
     * Colon-separated address of the connected device. While it is empty, matchesMacAddress
     * returns false, so report packets pass its check and status packets are dropped.
     */
    private String macAddress = "";


    // Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // Runs on a Bluetooth binder thread, not the main thread. A successful connect starts the
        // discovery chain. A successful disconnect, or any non-success status, broadcasts
        // ACTION_BLE_DISCONNECTED and tears down the GATT object.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LogUtil.d(GamesirUtil.LOGTAG, "--1111---onConnectionStateChange  status = " + status + " newState=" + newState);
            LogUtil.o("--1111---onConnectionStateChange  status = " + status + " newState=" + newState);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // mBluetoothDeviceAddress is the address last passed to connect(), so the name
                    // logged and broadcast here is that device's.
                    LogUtil.o("ble连接" + mBluetoothAdapter.getRemoteDevice(mBluetoothDeviceAddress).getName());
                    connectionState = STATE_CONNECTED;

                    // Scanning is switched off as soon as a link is up.
                    BluetoothInstance.getInstance().scanLeDevice(getApplicationContext(), false);
                    final Intent mintent = new Intent("ACTION_BLE_CONNECTED");
                    mintent.putExtra("BLE_DEVICE_NAME", mBluetoothAdapter.getRemoteDevice(mBluetoothDeviceAddress).getName());
                    sendBroadcast(mintent);

                    // The discovery result arrives in onServicesDiscovered, which continues the
                    // setup.
                    LogUtil.o("discoverServices return " + mBluetoothGatt.discoverServices());

                    // setBTMac receives the address as six raw bytes produced by BtaddrToHex.
                    Gamesir.setBTMac(BtaddrToHex(mBluetoothAdapter.getRemoteDevice(mBluetoothDeviceAddress).getAddress()));

                    // Kept so matchesMacAddress can compare the address bytes carried inside
                    // packets with this device.
                    macAddress = mBluetoothAdapter.getRemoteDevice(mBluetoothDeviceAddress).getAddress();
                    deviceName = mBluetoothAdapter.getRemoteDevice(mBluetoothDeviceAddress).getName();
                    gamesirDeviceName = deviceName;
                    Log.e("bletrace", "macAddress:" + macAddress);


                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    LogUtil.o("ble 断开" + mBluetoothAdapter.getRemoteDevice(mBluetoothDeviceAddress).getName());
                    // Clean disconnect: broadcast first, then disconnect() drops mBluetoothGatt
                    // and gatt.close() releases the callback's object. The next connect()
                    // therefore builds a fresh GATT client.
                    connectionState = STATE_DISCONNECTED;
                    final Intent mintent = new Intent("ACTION_BLE_DISCONNECTED");
                    mintent.putExtra("BLE_DEVICE_NAME", mBluetoothAdapter.getRemoteDevice(mBluetoothDeviceAddress).getName());
                    sendBroadcast(mintent);
                    disconnect();
                    gatt.close();

                    // Cleared so getGamesirName reports no device and matchesMacAddress stops
                    // matching.
                    macAddress = "";
                    deviceName = "";
                    gamesirDeviceName = deviceName;
                }
            } else {
                // Any non-success status counts as a disconnect, whatever newState says. Unlike
                // the clean path, it leaves macAddress and deviceName as they were.
                LogUtil.o("ble 断开onConnectionStateChange received: " + status);
                LogUtil.d(GamesirUtil.LOGTAG, "onConnectionStateChange received: " + status);
                connectionState = STATE_DISCONNECTED;
                final Intent mintent = new Intent("ACTION_BLE_DISCONNECTED");
                mintent.putExtra("BLE_DEVICE_NAME", mBluetoothAdapter.getRemoteDevice(mBluetoothDeviceAddress).getName());
                sendBroadcast(mintent);
                disconnect();
                gatt.close();
            }
        }

        // Only a successful discovery moves on. The services come from getSupportedGattServices,
        // which reads the current mBluetoothGatt.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LogUtil.d(GamesirUtil.LOGTAG, "--2222---onServicesDiscovered  status = " + status);
            LogUtil.o("--2222---onServicesDiscovered  status = " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (notifyOnDiscover) handleDiscoveredServices(getSupportedGattServices(), true);
                else handleDiscoveredServices(getSupportedGattServices(), false);

            } else {
                System.out.println("onServicesDiscovered received: " + status);
            }
        }

        // Drives the read chain after discovery. A device-info read either starts polling the
        // encode characteristic or enables notifications. Each encode read is dispatched and,
        // while isRunning holds, the next read is requested at once, which gives a continuous
        // poll. Once notifications are on, reads are ignored.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.o("--333---onCharacteristicRead  " + characteristic.getUuid().toString() + ",status:" + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (isNotifying) {
                    LogUtil.o("onRead is notify, return");
                } else {
                    // Device-info read: dispatched like any other value, then the next step
                    // depends on whether the encode characteristic has descriptors.
                    if (SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_DEVICEINFO_UUID_STR.equals(characteristic.getUuid().toString())) {
                        broadcastUpdate("KEY_CODE_FROM_SERVICE_SDK", characteristic);

                        // An encode characteristic with no descriptors offers nothing to enable
                        // notifications on, so it is polled by reads instead. This line
                        // dereferences encodeCharacteristic, so discovery must have found it.
                        if (encodeCharacteristic.getDescriptors().size() == 0) {
                            readCharacteristic(encodeCharacteristic);
                        } else {
                            // Names containing g5 get notifications on the G5 characteristic;
                            // every other name gets them on the encode characteristic.
                            if (deviceName.toLowerCase().contains("g5")) {
                                LogUtil.o(deviceName + "  contain g5");
                                setCharacteristicNotification(g5Characteristic, true);
                            } else {
                                LogUtil.o("" + deviceName);
                                setCharacteristicNotification(encodeCharacteristic, true);
                            }
                        }
                    }
                    if (SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_ENCODE_HANDLE_UUID_STR.equals(characteristic.getUuid().toString())) {
                        broadcastUpdate("KEY_CODE_FROM_SERVICE_SDK", characteristic);
                        // Requesting the next read from inside the callback keeps one read
                        // outstanding at a time. stopRead ends the loop after the current read.
                        if (isRunning) readCharacteristic(characteristic);
                    }
                }
            }
        }

        // Notification path: each changed value goes straight to broadcastUpdate, which drops
        // repeats.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            LogUtil.o("--4444---onCharacteristicChanged  " + characteristic.getUuid().toString());
            broadcastUpdate("KEY_CODE_FROM_SERVICE_SDK", characteristic);
        }

        // A completed write, while not notifying, continues the setup. For a CHIJISQ service
        // characteristic it enables notifications on chijisq2Characteristic. For any other service
        // it reads encodeCharacteristic, which restarts the poll loop after a vibration write.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            LogUtil.o("--5555---onCharacteristicWrite  " + characteristic.getUuid().toString() + ",isNotify;" + isNotifying);
            LogUtil.i(GamesirUtil.LOGTAG, "--5555---onCharacteristicWrite  characteristic uuid = " + SampleGattAttributes.lookup(characteristic.getUuid().toString(), " unkonw"));
            if (!isNotifying) {

                if (!characteristic.getService().getUuid().toString().equals(SampleGattAttributes.CHIJISQ_BLE_SERVICE_UUID_STR)) {
                    readCharacteristic(encodeCharacteristic);
                } else {
                    setCharacteristicNotification(chijisq2Characteristic, true);
                }

            }
        }

        // The remaining callbacks only log and call the base class.
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            LogUtil.d(GamesirUtil.LOGTAG, "--6666---onReadRemoteRssi  status = " + status);
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
            LogUtil.i(GamesirUtil.LOGTAG, "--7777---onReliableWriteCompleted  status = " + status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            LogUtil.d(GamesirUtil.LOGTAG, "--8888---onDescriptorRead  status = " + status);
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            LogUtil.d(GamesirUtil.LOGTAG, "--9999---onDescriptorWrite  status = " + status);
            super.onDescriptorWrite(gatt, descriptor, status);
        }

    };

    private String lastAction = "";

    private long lastAlertTime = 0L;

    /**
     * Scans every discovered service. From the GAMESIR service it caches the device-info, encode
     * and G5 characteristics. From the CHIJISQ service it caches chijisq2 and writes
     * ADB_XIAOJIMODE_DATA to CHIJISQ_1. It then starts the chain by reading device info.
     * Exceptions are caught and printed, so a failure leaves only what was cached up to that
     * point.
     */
    private void handleDiscoveredServices(List<BluetoothGattService> services, boolean enableNotification) {
        try {
            // Reset so the read and write callbacks run their setup chain again for this
            // connection.
            isNotifying = false;
            if (services != null) {
                for (BluetoothGattService service : services) {
                    String uuid = service.getUuid().toString();
                    LogUtil.o("服务：" + uuid);
                    // Get Characteristic for Encoded data
                    if (SampleGattAttributes.GAMESIR_BLE_SERVICE_UUID_STR.equals(uuid)) {
                        LogUtil.o("小鸡服务:" + uuid);
                        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                        for (BluetoothGattCharacteristic gattCharacteristic : characteristics) {
                            String charasUUid = gattCharacteristic.getUuid().toString();
                            LogUtil.o("charasUUid:" + charasUUid);
                            if (charasUUid.equals(SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_DEVICEINFO_UUID_STR)) {
                                deviceInfoCharacteristic = gattCharacteristic;
                            }
                            if (charasUUid.equals(SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_ENCODE_HANDLE_UUID_STR)) {
                                encodeCharacteristic = gattCharacteristic;
                            }
                            // The G5 characteristic is used only for devices whose name contains
                            // g5, both for notifications and for the 20-byte transform.
                            if (charasUUid.equals(SampleGattAttributes.GAMESIR_BLE_G5_CHARACTERISTICS_HANDLE_UUID_STR)) {
                                LogUtil.o("8656 ---");
                                g5Characteristic = gattCharacteristic;
                            }
                        }
                    } else if (SampleGattAttributes.CHIJISQ_BLE_SERVICE_UUID_STR.equals(uuid)) {
                        // From the CHIJISQ service only two characteristics are looked for.
                        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                        for (BluetoothGattCharacteristic gattCharacteristic : characteristics) {
                            if (gattCharacteristic.getUuid().toString().equals(SampleGattAttributes.CHIJISQ_2_BLE_CHARACTERISTICS_HANDLE_UUID_STR)) {
                                chijisq2Characteristic = gattCharacteristic;

                            } else if (gattCharacteristic.getUuid().toString().equals(SampleGattAttributes.CHIJISQ_1_BLE_CHARACTERISTICS_HANDLE_UUID_STR)) {
                                // Written as soon as the characteristic is seen. The write's
                                // completion reaches onCharacteristicWrite, which then enables
                                // notifications on chijisq2Characteristic.
                                writeLlsAlertLevel(gattCharacteristic, Constants.ADB_XIAOJIMODE_DATA);
                            }

                        }
                    }

                }
                // Without a device-info characteristic no read is requested here, so the read
                // chain in onCharacteristicRead does not start.
                if (deviceInfoCharacteristic != null)
                    readCharacteristic(deviceInfoCharacteristic);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Static, so it returns the name set by whichever instance last connected or cleanly
     * disconnected; empty when there is none.
     */
    public static String getGamesirName() {
        return gamesirDeviceName;
    }

    private static String gamesirDeviceName = "";


    private void sendActionBroadcast(String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /**
     * Parses a colon-separated address into six bytes by reading two hex digits every three
     * characters; a string starting 1F: gives 0x1F as its first byte. A string that ends partway
     * through a pair throws from substring. Text after six pairs is ignored.
     */
    public byte[] BtaddrToHex(String macStr) {
        int arrIndex = 0;
        byte[] macs = new byte[6];

        for (int i = 0, len = macStr.length(); i < len && arrIndex < macs.length; i += 3, arrIndex++) {
            // Joining the two one-character substrings gives the same text as substring(i, i + 2).
            String str = macStr.substring(i, i + 1) + macStr.substring(i + 1, i + 2);
            macs[arrIndex] = (byte) Integer.parseInt(str, 16);
        }
        return macs;
    }

    /**
     * Stops the poll only after the current read. Any later readCharacteristic call sets the flag
     * back to true and resumes it.
     */
    public void stopRead() {
        isRunning = false;
        LogUtil.d(GamesirUtil.LOGTAG, "stopRead() isRunning = " + isRunning);
    }

    public void startRead() {
        isRunning = true;
        LogUtil.d(GamesirUtil.LOGTAG, "startRead() isRunning = " + isRunning);
    }

    /**
     * Last payload dispatched, kept for duplicate suppression in broadcastUpdate.
     */
    private byte[] pkt;

    /**
     * Entry point for every received value. It drops empty values and exact repeats, copies the
     * bytes to ints and applies the transform for the characteristic. It then masks each entry to
     * 0..255, logs the result and hands it to dispatchKeyData.
     */
    private void broadcastUpdate(final String action, BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        if (data != null && data.length > 0) {

            // A payload equal to the previous one is dropped, so a report that does not change is
            // dispatched only once. pkt is shared by all characteristics, so the comparison
            // crosses them too.
            if (Arrays.equals(data, pkt)) {
                return;
            } else {
                pkt = data;
            }

            // Widening keeps the sign, so the byte 0xC4 becomes -60 here; the mask further down
            // turns it back into 196.
            int[] data_int = new int[data.length];

            for (int i = 0; i < data_int.length; i++) {
                data_int[i] = data[i];
            }

            // Only 16-byte encode values go through decryJoyData; values of any other length are
            // dispatched as received.
            if (SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_ENCODE_HANDLE_UUID_STR.equals(characteristic.getUuid().toString())) {
                if (data_int.length == 16) {
                    data_int = Gamesir.decryJoyData(data_int);
                }
            } else if (SampleGattAttributes.GAMESIR_BLE_G5_CHARACTERISTICS_HANDLE_UUID_STR.equals(characteristic.getUuid().toString())) {

                LogUtil.o("broadcastUpdate g5 8656   data_int.length  " + data_int.length);

                // Only 20-byte values are transformed, with the g5 variant chosen by device name.
                if (data_int.length == 20) {


                    if (deviceName.toLowerCase().contains("g5")) {
                        data_int = Gamesir.decryJoytouchDataG5(data_int);
                    } else {
                        data_int = Gamesir.decryJoytouchData(data_int);
                    }

                    // For these leading values, 196 is inserted at index 1 and the rest shift
                    // right by one, so dispatchKeyData treats the packet as a 0xC4 gamepad report.
                    // The array grows by one entry.
                    if (data_int[0] == 0xB0 || data_int[0] == 177 || data_int[0] == 178) {
                        int[] valid_data_int = new int[data_int.length + 1];
                        valid_data_int[0] = data_int[0];
                        valid_data_int[1] = 196; //0xc4
                        for (int i = 1; i < data_int.length; i++) {
                            valid_data_int[i + 1] = data_int[i];
                        }
                        data_int = valid_data_int;
                    }

                }


            }

            // Masking brings values from every path into 0..255 before any parser compares them
            // with hex constants.
            for (int i = 0; i < data_int.length; i++) {
                data_int[i] &= 0xff;
            }

            this.logDataDescription(data_int, characteristic);

            this.dispatchKeyData(data_int);

        }
    }

    /**
     * Builds one line of two-digit hex bytes, prefixed with the characteristic UUID.
     */
    private void logDataDescription(final int[] data_int, final BluetoothGattCharacteristic characteristic) {
        if (DEBUG_LOG) {
            StringBuilder builder = new StringBuilder();
            builder.append("dataDescription(");
            builder.append(characteristic.getUuid().toString() + ")");
            int len = data_int.length;
            for (int i = 0; i < len; i++)
                builder.append(String.format("%02x ", data_int[i] & 0xff));
            LogUtil.o(builder.toString());
            builder.delete(0, builder.length());
        }
    }

    /**
     * Maps a byte centred on 128 to -1..1, with snapping. (192 - 128) / 128 = 0.5. 255 gives
     * 0.992, beyond 0.98, so 1. 0 gives exactly -1. 130 gives 0.016, inside the ±0.02 dead zone,
     * so 0; the dead zone covers raw values 126-130.
     */
    private float normalizeAxis128(int axisValue) {
        float axisFloat = (axisValue - 128.0f) / 128.0f;
        if (axisFloat < -.98) axisFloat = -1;
        if (axisFloat > .98) axisFloat = 1;
        if ((axisFloat > -0.02) && (axisFloat < 0.02)) axisFloat = 0;
        return axisFloat;
    }

    /**
     * Applies the same snapping around 256 to 0..1023 touch coordinates. 384 gives 0.5 and 0 gives
     * -1. Every value from 507 up reaches 1, so the upper half of the coordinate range is
     * flattened.
     */
    private float normalizeAxis256(float axisValue) {
        float axisFloat = (axisValue - 256.0f) / 256.0f;
        if (axisFloat < -.98) axisFloat = -1;
        if (axisFloat > .98) axisFloat = 1;
        if ((axisFloat > -0.02) && (axisFloat < 0.02)) axisFloat = 0;
        return axisFloat;
    }

    /**
     * Applies the same snapping around 512 to 10-bit stick values. 768 gives 0.5, and 1023 gives
     * 0.998, so 1. Raw values 502-522 fall in the dead zone and give 0.
     */
    private float normalizeAxis512(int axisValue) {
        float axisFloat = (axisValue - 512.0f) / 512.0f;
        if (axisFloat < -.98) axisFloat = -1;
        if (axisFloat > .98) axisFloat = 1;
        if ((axisFloat > -0.02) && (axisFloat < 0.02)) axisFloat = 0;
        return axisFloat;
    }

    /**
     * Formats entries 1-6 as two-digit uppercase hex joined by colons and compares the result with
     * macAddress, ignoring case. It is true only while an address is stored and the two match.
     */
    private boolean matchesMacAddress(final int[] data) {
        boolean mac_match = false;
        if (!macAddress.equalsIgnoreCase("")) {
            String address = String.format("%02X:%02X:%02X:%02X:%02X:%02X",
                    data[1], data[2], data[3], data[4], data[5], data[6]);
            if (address.equalsIgnoreCase(macAddress)) {
                mac_match = true;
            }
        }
        return mac_match;
    }

    /**
     * Routes a masked packet by its first byte. Reports starting 0xB0-0xB2 or 0xA1 are parsed only
     * when bytes 1-6 do not form the connected address, while the 0xC9 status packet needs them
     * to. 0xA5 keyboard/mouse packets skip the check. Each accepted report broadcasts the whole
     * key, axis and touch state.
     */
    public void dispatchKeyData(final int[] data_int) {
        if (data_int.length == 0) {
            return;
        }
        final Intent intent = new Intent("KEY_CODE_FROM_SERVICE_SDK");
        switch (data_int[0]) {
            case 0xb0:
            case 0xb1:
            case 0xb2:
            case 0xa1:
                // Seven entries is the minimum for reading the address bytes; each subtype below
                // adds its own minimum length. An unknown subtype still broadcasts the unchanged
                // state.
                if (data_int.length >= 7 && !matchesMacAddress(data_int)) {
                    switch (data_int[1]) {
                        case 0xc4:
                            if (data_int.length >= 11) {
                                parseGamepadPacket(data_int);
                            }
                            break;
                        case 0xc5:
                            if (data_int.length >= 16) {
                                parseTouchPacket(data_int);
                            }
                            break;
                    }

                    if (hasTouchData) {
                        LogUtil.i("gamesir", "KEY_TOUCH" + Arrays.toString(touchData));
                    }

                    // KEY_INDEX is always 100 here. The arrays are added as they stand at this
                    // moment, and KEY_TOUCH is null after a gamepad packet.
                    intent.putExtra("KEY_INDEX", 100);
                    intent.putExtra("KEY_CODE", keyStates);
                    intent.putExtra("KEY_3D", axisValues);
                    intent.putExtra("KEY_TOUCH", hasTouchData ? touchData : null);
                    sendBroadcast(intent);
                }
                break;
            // Status packet: it needs 20 entries for the fields read below, and it is accepted
            // only when bytes 1-6 match the connected device.
            case 0xc9:
                if (data_int.length >= 20 && matchesMacAddress(data_int)) {
                    final StringBuilder sb = new StringBuilder();
                    sb.append("电量、版本原始数据:");
                    int len = data_int.length;
                    for (int i = 0; i < len; i++)
                        sb.append(String.format("%02x ", data_int[i] & 0xff));
                    // Versions print as two decimal fields, the higher byte first. Bytes 8 = 1 and
                    // 7 = 5 give 01.05. %02d pads but does not truncate, so values above 99 print
                    // wider.
                    sb.append("\n数据解析" +
                            "\n硬件版本 =" + String.format(" %02d.%02d", data_int[8], data_int[7]));
                    sb.append("\t蓝牙版本 =" + String.format(" %02d.%02d", data_int[10], data_int[9]));
                    sb.append("\t软件版本 =" + String.format(" %02d.%02d", data_int[12], data_int[11]));


                    // The two bytes are joined little-endian through hex text: byte 14 = 0x01 and
                    // byte 13 = 0x02 give "0102", parsed as 258. The following fields print as
                    // decimal, and the final byte is labelled as the battery level.
                    sb.append("\n" + Integer.valueOf(String.format("%02x", data_int[14]) + String.format("%02x", data_int[13]), 16) + "年");
                    sb.append(String.format("%02d月", data_int[15]));
                    sb.append(String.format("%02d日", data_int[16]));
                    sb.append(String.format("%02d时", data_int[17]));
                    sb.append(String.format("%02d分", data_int[18]));
                    sb.append(String.format(" 电量:%02d", data_int[19]));

                    intent.putExtra("KEY_CODE_FROM_SERVICE_STATE_DATA", sb.toString());
                    sendBroadcast(intent);

                    LogUtil.o("sb " + sb.toString());
                }
                break;
            // Keyboard/mouse packet: it needs 16 entries, the last key slot being byte 15, and it
            // is parsed and broadcast without an address check.
            case 0xa5://鼠标键盘
                if (data_int.length < 16) {
                    break;
                }
                parseKeyboardMouseData(data_int);
                intent.putExtra("KEY_INDEX", 100);
                intent.putExtra("KEY_CODE", keyStates);
                intent.putExtra("KEY_3D", axisValues);
                intent.putExtra("KEY_TOUCH", hasTouchData ? touchData : null);
                sendBroadcast(intent);
                break;

        }
    }

    /**
     * Reads a keyboard/mouse report laid out like a HID boot report: byte 3 mouse buttons, 4-7
     * signed x and y, 8 wheel, 9 modifier bits, 10-15 six key codes. Mouse buttons and motion
     * update on every packet. Keys and modifiers are rebuilt from scratch unless the report
     * signals rollover. Gamepad slots are reused, so WASD also moves the hat axes.
     */
    private void parseKeyboardMouseData(final int[] data_int) {
        // In the HID usage table, a key slot of 0x01 marks rollover. Only bytes 10-13 are checked.
        boolean rollover = data_int[10] == 0x01 || data_int[11] == 0x01 || data_int[12] == 0x01 || data_int[13] == 0x01;
        // Indices 100-199 are used only by keyboard keys, so they are cleared wholesale on each
        // packet but a rollover one. Lower indices overlap with gamepad buttons and are cleared
        // one by one below.
        if (!rollover) {
            for (int i = 100; i < 200; i++) {
                keyStates[i] = 0;
            }
        }
        hasTouchData = true;
        // The keyboard/mouse packet fills three touch fields and the touch packet four, so the
        // array is swapped when the packet kind changes and index 3 is lost.
        if (touchData.length != 3) {
            touchData = new int[3];
        }

        // Mouse buttons share other slots: left is 3, right is 14, middle is 166.
        if ((data_int[3] & 0x01) == 0x01) {  //左
            LogUtil.e("dvc", "mouse_left");
            keyStates[3] = 1;
        } else {
            keyStates[3] = 0;
        }

        if ((data_int[3] & 0x02) == 0x02) {//右
            LogUtil.e("dvc", "mouse_right");
            keyStates[14] = 1;
        } else {
            keyStates[14] = 0;
        }
        if ((data_int[3] & 0x04) == 0x04) {//中
            LogUtil.e("dvc", "mouse_wheelkey");
            keyStates[166] = 1;
        } else {
            keyStates[166] = 0;
        }
        // The byte cast makes the wheel signed: 0xFF becomes -1, and 0x01 stays 1.
        touchData[0] = (byte) data_int[8];//mouse wheel

        // Big-endian and signed: (byte) sign-extends the high half, and the low half stays
        // 0..255. Example: 0x01, 0x00 gives 256, 0x00, 0x80 gives 128, and 0xFF, 0xFF gives -1.
        touchData[1] = (((byte) data_int[4] << 8) | data_int[5]);//mouse_x
        touchData[2] = (((byte) data_int[6] << 8) | data_int[7]);//mouse_y
        LogUtil.e("dvc", "mouse_Wheel:" + touchData[0] + "mouse_x:" + touchData[1] + " mouse_y:" + touchData[2]);

        // On rollover the whole key section is skipped, and the previous key, modifier and WASD
        // hat state stays as it was.
        if (rollover) {
            //full key
        } else {
            // Only the indices the key table below can set are cleared, which leaves gamepad-only
            // slots such as 8, 9, 16 and 17 untouched.
            keyStates[0] = 0;//tab
            keyStates[4] = 0;
            keyStates[5] = 0;
            keyStates[6] = 0;
            keyStates[7] = 0;
            keyStates[10] = 0;
            keyStates[11] = 0;
            keyStates[12] = 0;
            keyStates[13] = 0;
            keyStates[15] = 0;//space
            keyStates[22] = 0;
            keyStates[23] = 0;
            keyStates[24] = 0;
            keyStates[25] = 0;
            keyStates[26] = 0;
            keyStates[27] = 0;
            keyStates[28] = 0;
            keyStates[29] = 0;
            keyStates[30] = 0;
            keyStates[31] = 0;
            keyStates[32] = 0;
            keyStates[35] = 0;
            // The hat axes start centred and are set again only by W, A, S or D below.
            axisValues[6] = 0;
            axisValues[7] = 0;


            // Each left/right modifier pair collapses into one slot: either ctrl sets 2, either
            // shift sets 21, either alt sets 1 and either meta sets 160.
            if (((data_int[9] & 0x01) == 0x01) || ((data_int[9] & 0x10) == 0x10)) {  //左ctrl,右ctrl
                LogUtil.e("dvc", "ctrl");
                keyStates[2] = 1;
            } else {
                //clear
                keyStates[2] = 0;
            }

            if (((data_int[9] & 0x02) == 0x02) || ((data_int[9] & 0x20) == 0x20)) {  //左shift,右shift
                LogUtil.e("dvc", "shift");
                keyStates[21] = 1;
            } else {
                //clear
                keyStates[21] = 0;
            }

            if (((data_int[9] & 0x04) == 0x04) || ((data_int[9] & 0x40) == 0x40)) {  //左alt,右alt
                LogUtil.e("dvc", "alt");
                keyStates[1] = 1;
            } else {
                //clear
                keyStates[1] = 0;
            }
            if (((data_int[9] & 0x80) == 0x80) || ((data_int[9] & 0x08) == 0x08)) {  //左meta,右meta
                LogUtil.e("dvc", "kb_win");
                keyStates[160] = 1;
            } else {
                //clear
                keyStates[160] = 0;
            }

            // Each of the six slots is matched on its own, so up to six keys can be set by one
            // packet, and a 0 slot matches nothing. Where two keys share an axis the later slot
            // wins: A then D leaves axisValues[6] at 1.
            for (int i = 0; i < 6; i++) {//keys 6
                if (data_int[10 + i] == 0x04) {//4
                    LogUtil.e("dvc", "kb_A");
                    keyStates[12] = 1;
                    axisValues[6] = -1;//A
                } else if (data_int[10 + i] == 0x05) {//5
                    LogUtil.e("dvc", "kb_B");
                    keyStates[32] = 1;
                } else if (data_int[10 + i] == 0x06) {//6
                    LogUtil.e("dvc", "kb_C");
                    keyStates[30] = 1;
                } else if (data_int[10 + i] == 0x07) {//7
                    LogUtil.e("dvc", "kb_D");
                    keyStates[13] = 1;
                    axisValues[6] = 1;//D
                } else if (data_int[10 + i] == 0x08) {//8
                    LogUtil.e("dvc", "kb_E");
                    keyStates[26] = 1;
                } else if (data_int[10 + i] == 0x09) {//9
                    LogUtil.e("dvc", "kb_F");
                    keyStates[35] = 1;
                } else if (data_int[10 + i] == 0x0a) {//10
                    LogUtil.e("dvc", "kb_G");
                    keyStates[25] = 1;
                } else if (data_int[10 + i] == 0x10) {//16
                    LogUtil.e("dvc", "kb_M");
                    keyStates[23] = 1;
                } else if (data_int[10 + i] == 0x14) {//20
                    LogUtil.e("dvc", "kb_Q");
                    keyStates[24] = 1;
                } else if (data_int[10 + i] == 0x15) {//r=21
                    LogUtil.e("dvc", "kb_R");
                    keyStates[29] = 1;
                } else if (data_int[10 + i] == 0x16) {//s=22
                    LogUtil.e("dvc", "kb_S");
                    keyStates[11] = 1;
                    axisValues[7] = +1;//s
                } else if (data_int[10 + i] == 0x1a) {//w=26
                    LogUtil.e("dvc", "kb_W");
                    keyStates[10] = 1;
                    axisValues[7] = -1;//w
                } else if (data_int[10 + i] == 0x1b) {//X=27
                    LogUtil.e("dvc", "kb_X");
                    keyStates[28] = 1;
                } else if (data_int[10 + i] == 0x1d) {//z=29
                    LogUtil.e("dvc", "kb_Z");
                    keyStates[31] = 1;
                } else if ((data_int[10 + i] == 0x1e) || (data_int[10 + i] == 0x59)) {//1!
                    LogUtil.e("dvc", "kb_1");
                    keyStates[4] = 1;
                } else if ((data_int[10 + i] == 0x1f) || (data_int[10 + i] == 0x5a)) {//2=31
                    LogUtil.e("dvc", "kb_2");
                    keyStates[5] = 1;
                } else if ((data_int[10 + i] == 0x20) || (data_int[10 + i] == 0x5b)) {//3=32
                    LogUtil.e("dvc", "kb_3");
                    keyStates[6] = 1;
                } else if ((data_int[10 + i] == 0x21) || (data_int[10 + i] == 0x5c)) {//4$
                    LogUtil.e("dvc", "kb_4");
                    keyStates[7] = 1;
                } else if ((data_int[10 + i] == 0x22) || (data_int[10 + i] == 0x5d)) {//5%
                    LogUtil.e("dvc", "kb_5");
                    keyStates[27] = 1;
                } else if (data_int[10 + i] == 0x2b) {//Tab
                    LogUtil.e("dvc", "kb_tab");
                    keyStates[0] = 1;
                } else if (data_int[10 + i] == 0x2c) {
                    LogUtil.e("dvc", "kb_space");
                    keyStates[15] = 1;
                } else if (data_int[10 + i] == 0x2e) {//equal =
                    LogUtil.e("dvc", "kb_=");
                    keyStates[22] = 1;
                } else if (data_int[10 + i] == 0x29) {// Esc
                    LogUtil.e("dvc", "kb_esc");
                    // From here on, keys map into the keyboard-only range 101-166, which was
                    // cleared at the start of the method.
                    keyStates[101] = 1;
                } else if (data_int[10 + i] == 0x3a) {// f1
                    LogUtil.e("dvc", "kb_f1");
                    keyStates[102] = 1;
                } else if (data_int[10 + i] == 0x3b) {// f2
                    LogUtil.e("dvc", "kb_f2");
                    keyStates[103] = 1;
                } else if (data_int[10 + i] == 0x3c) {// f3
                    LogUtil.e("dvc", "kb_f3");
                    keyStates[104] = 1;
                } else if (data_int[10 + i] == 0x3d) {// f4
                    LogUtil.e("dvc", "kb_f4");
                    keyStates[105] = 1;
                } else if (data_int[10 + i] == 0x3e) {// f5
                    LogUtil.e("dvc", "kb_f5");
                    keyStates[106] = 1;
                } else if (data_int[10 + i] == 0x3f) {// f6
                    LogUtil.e("dvc", "kb_f6");
                    keyStates[107] = 1;
                } else if (data_int[10 + i] == 0x40) {// f7
                    LogUtil.e("dvc", "kb_f7");
                    keyStates[108] = 1;
                } else if (data_int[10 + i] == 0x41) {// f8
                    LogUtil.e("dvc", "kb_f8");
                    keyStates[109] = 1;
                } else if (data_int[10 + i] == 0x42) {// f9
                    LogUtil.e("dvc", "kb_f9");
                    keyStates[110] = 1;
                } else if (data_int[10 + i] == 0x43) {// f10
                    LogUtil.e("dvc", "kb_f10");
                    keyStates[111] = 1;
                } else if (data_int[10 + i] == 0x44) {// f11
                    LogUtil.e("dvc", "kb_f11");
                    keyStates[112] = 1;
                } else if (data_int[10 + i] == 0x45) {// f12
                    LogUtil.e("dvc", "kb_f12");
                    keyStates[113] = 1;
                } else if (data_int[10 + i] == 0x46) {// print screen
                    LogUtil.e("dvc", "kb_prtscn");
                    keyStates[114] = 1;
                } else if (data_int[10 + i] == 0x47) {//Scroll
                    LogUtil.e("dvc", "kb_scroll");
                    keyStates[115] = 1;
                } else if (data_int[10 + i] == 0x48) {//暂停
                    LogUtil.e("dvc", "kb_pause");
                    keyStates[116] = 1;
                } else if (data_int[10 + i] == 0x35) {//~、 `
                    LogUtil.e("dvc", "kb_~");
                    keyStates[117] = 1;
                } else if (data_int[10 + i] == 0x2d) {// minus -
                    LogUtil.e("dvc", "kb_-");
                    keyStates[118] = 1;
                } else if (data_int[10 + i] == 0x2a) {// Backspace
                    LogUtil.e("dvc", "kb_Backspace");
                    keyStates[119] = 1;
                } else if (data_int[10 + i] == 0x49) {// Insert
                    LogUtil.e("dvc", "kb_Insert");
                    keyStates[120] = 1;
                } else if (data_int[10 + i] == 0x4a) {// Home
                    LogUtil.e("dvc", "kb_Home");
                    keyStates[121] = 1;
                } else if (data_int[10 + i] == 0x4b) {// PageUp
                    LogUtil.e("dvc", "kb_PgUp");
                    keyStates[122] = 1;
                } else if (data_int[10 + i] == 0x54) {// / (小键盘）
                    LogUtil.e("dvc", "kb_/");
                    keyStates[124] = 1;
                } else if (data_int[10 + i] == 0x55) {// *
                    LogUtil.e("dvc", "kb_*");
                    keyStates[125] = 1;
                } else if (data_int[10 + i] == 0x56) {// - (小键盘)
                    LogUtil.e("dvc", "kb_-");
                    keyStates[126] = 1;
                } else if (data_int[10 + i] == 0x57) {// +
                    LogUtil.e("dvc", "kb_+");
                    keyStates[127] = 1;
                } else if (data_int[10 + i] == 0x17) {// t
                    LogUtil.e("dvc", "kb_t");
                    keyStates[128] = 1;
                } else if (data_int[10 + i] == 0x1c) {// y
                    LogUtil.e("dvc", "kb_y");
                    keyStates[129] = 1;
                } else if (data_int[10 + i] == 0x18) {// u
                    LogUtil.e("dvc", "kb_u");
                    keyStates[130] = 1;
                } else if (data_int[10 + i] == 0x0c) {// i
                    LogUtil.e("dvc", "kb_i");
                    keyStates[131] = 1;
                } else if (data_int[10 + i] == 0x12) {// o
                    LogUtil.e("dvc", "kb_o");
                    keyStates[132] = 1;
                } else if (data_int[10 + i] == 0x13) {// p
                    LogUtil.e("dvc", "kb_p");
                    keyStates[133] = 1;
                } else if (data_int[10 + i] == 0x2f) {// [
                    LogUtil.e("dvc", "kb_[");
                    keyStates[134] = 1;
                } else if (data_int[10 + i] == 0x30) {// ]
                    LogUtil.e("dvc", "kb_]");
                    keyStates[135] = 1;
                } else if (data_int[10 + i] == 0x4c) {// delete
                    LogUtil.e("dvc", "kb_Delete");
                    keyStates[136] = 1;
                } else if (data_int[10 + i] == 0x4d) {// end
                    LogUtil.e("dvc", "kb_End");
                    keyStates[137] = 1;
                } else if (data_int[10 + i] == 0x4e) {// Page Down
                    LogUtil.e("dvc", "kb_PgDn");
                    keyStates[138] = 1;
                } else if (data_int[10 + i] == 0x39) {// Caps
                    LogUtil.e("dvc", "kb_CapsLock");
                    keyStates[139] = 1;
                } else if (data_int[10 + i] == 0x0b) {// h
                    LogUtil.e("dvc", "kb_h");
                    keyStates[140] = 1;
                } else if (data_int[10 + i] == 0x0d) {// j
                    LogUtil.e("dvc", "kb_j");
                    keyStates[141] = 1;
                } else if (data_int[10 + i] == 0x0e) {// k
                    LogUtil.e("dvc", "kb_k");
                    keyStates[142] = 1;
                } else if (data_int[10 + i] == 0x0f) {// l
                    LogUtil.e("dvc", "kb_l");
                    keyStates[143] = 1;
                } else if (data_int[10 + i] == 0x31) {// \ 或 |
                    LogUtil.e("dvc", "kb_\\");
                    keyStates[144] = 1;
                } else if (data_int[10 + i] == 0x33) {// ;
                    LogUtil.e("dvc", "kb_;");
                    keyStates[145] = 1;
                } else if (data_int[10 + i] == 0x34) {// '
                    LogUtil.e("dvc", "kb_'");
                    keyStates[146] = 1;
                } else if ((data_int[10 + i] == 0x28) || (data_int[10 + i] == 0x58)) {// Enter
                    LogUtil.e("dvc", "kb_enter");
                    keyStates[147] = 1;
                } else if (data_int[10 + i] == 0x19) {// v
                    LogUtil.e("dvc", "kb_v");
                    keyStates[148] = 1;
                } else if (data_int[10 + i] == 0x05) {// b
                    LogUtil.e("dvc", "kb_b");
                    keyStates[149] = 1;
                } else if (data_int[10 + i] == 0x11) {// n
                    LogUtil.e("dvc", "kb_n");
                    keyStates[150] = 1;
                } else if (data_int[10 + i] == 0x36) {// < ，
                    LogUtil.e("dvc", "kb_<");
                    keyStates[151] = 1;
                } else if (data_int[10 + i] == 0x37) {// > .
                    LogUtil.e("dvc", "kb_>");
                    keyStates[152] = 1;
                } else if (data_int[10 + i] == 0x38) {// ? /
                    LogUtil.e("dvc", "kb_?");
                    keyStates[153] = 1;
                } else if (data_int[10 + i] == 0x52) {// Up
                    LogUtil.e("dvc", "kb_up");
                    keyStates[154] = 1;
                } else if (data_int[10 + i] == 0x51) {// Down
                    LogUtil.e("dvc", "kb_down");
                    keyStates[155] = 1;
                } else if (data_int[10 + i] == 0x50) {// Left
                    LogUtil.e("dvc", "kb_left");
                    keyStates[156] = 1;
                } else if (data_int[10 + i] == 0x4f) {// Right
                    LogUtil.e("dvc", "kb_right");
                    keyStates[157] = 1;
                } else if (data_int[10 + i] == 0x63) {// .(小键盘)
                    LogUtil.e("dvc", "kb_.");
                    keyStates[158] = 1;
                } else if (data_int[10 + i] == 0x65) {
                    LogUtil.e("dvc", "kb_list");
                    keyStates[159] = 1;
                } else if ((data_int[10 + i] == 0x23) || (data_int[10 + i] == 0x5e)) {// 6
                    LogUtil.e("dvc", "kb_n6");
                    keyStates[161] = 1;
                } else if ((data_int[10 + i] == 0x24) || (data_int[10 + i] == 0x5f)) {// 7
                    LogUtil.e("dvc", "kb_n7");
                    keyStates[162] = 1;
                } else if ((data_int[10 + i] == 0x25) || (data_int[10 + i] == 0x60)) {// 8
                    LogUtil.e("dvc", "kb_n8");
                    keyStates[163] = 1;
                } else if ((data_int[10 + i] == 0x26) || (data_int[10 + i] == 0x61)) {// 9
                    LogUtil.e("dvc", "kb_n9");
                    keyStates[164] = 1;
                } else if ((data_int[10 + i] == 0x27) || (data_int[10 + i] == 0x62)) {// 0
                    LogUtil.e("dvc", "kb_n0");
                    keyStates[165] = 1;
                }
            }
        }
    }

    /**
     * Parses a 0xC4 gamepad report: bytes 2-5 are two sticks, 6-7 the triggers, 8-9 button bits
     * and the low nibble of byte 10 the hat. It rewrites axisValues 0-7 and every keyStates slot
     * from 0 to 18. It then clears hasTouchData, so the broadcast carries no touch array.
     */
    private void parseGamepadPacket(final int[] data_int) {
        LogUtil.o("case c4");
        // Sticks are single bytes centred on 128 and scaled by normalizeAxis128.
        axisValues[0] = normalizeAxis128(data_int[2]);//L3
        axisValues[1] = normalizeAxis128(data_int[3]);
        axisValues[2] = normalizeAxis128(data_int[4]);//R3
        axisValues[3] = normalizeAxis128(data_int[5]);

        //L2 R2
        float leftTrigger = normalizeAxis128(data_int[6]);
        // Triggers reuse the stick scaling, so raw values below 128 come out negative and are
        // floored to 0 here. 192 gives 0.5 and 255 gives 1.
        if (leftTrigger > .98) leftTrigger = 1;
        if ((leftTrigger < 0.002)) leftTrigger = 0;
        axisValues[4] = leftTrigger;
        float rightTrigger = normalizeAxis128(data_int[7]);
        if (rightTrigger > .98) rightTrigger = 1;
        if ((rightTrigger < 0.002)) rightTrigger = 0;
        axisValues[5] = rightTrigger;

        // Each check-before-write stores the same value a plain assignment would. Byte 8 bits
        // 0x01, 0x02, 0x08, 0x10, 0x40 and 0x80 set slots 0-5, and bits 0x04 and 0x20 set slots 17
        // and 18.
        if ((data_int[8] & 0x01) == 0x01) {
            if (keyStates[0] != 1) {
                keyStates[0] = 1;
            }
        } else {
            if (keyStates[0] != 0) {
                keyStates[0] = 0;
            }
        }

        if ((data_int[8] & 0x02) == 0x02) {
            if (keyStates[1] != 1) {
                keyStates[1] = 1;
            }
        } else {
            if (keyStates[1] != 0) {
                keyStates[1] = 0;
            }
        }
        if ((data_int[8] & 0x08) == 0x08) {
            if (keyStates[2] != 1) {
                keyStates[2] = 1;
            }
        } else {
            if (keyStates[2] != 0) {
                keyStates[2] = 0;
            }
        }
        if ((data_int[8] & 0x10) == 0x10) {
            if (keyStates[3] != 1) {
                keyStates[3] = 1;
            }
        } else {
            if (keyStates[3] != 0) {
                keyStates[3] = 0;
            }
        }
        if ((data_int[8] & 0x40) == 0x40) {
            if (keyStates[4] != 1) {
                keyStates[4] = 1;
            }
        } else {
            if (keyStates[4] != 0) {
                keyStates[4] = 0;
            }
        }
        if ((data_int[8] & 0x80) == 0x80) {
            if (keyStates[5] != 1) {
                keyStates[5] = 1;
            }
        } else {
            if (keyStates[5] != 0) {
                keyStates[5] = 0;
            }
        }

        if ((data_int[8] & 0x04) == 0x04) {
            if (keyStates[17] != 1) {
                keyStates[17] = 1;
            }
        } else {
            if (keyStates[17] != 0) {
                keyStates[17] = 0;
            }
        }

        if ((data_int[8] & 0x20) == 0x20) {
            if (keyStates[18] != 1) {
                keyStates[18] = 1;
            }
        } else {
            if (keyStates[18] != 0) {
                keyStates[18] = 0;
            }
        }
        // Byte 9 bits map out of order: 0x01 to 6, 0x02 to 7, 0x04 to 8, 0x08 to 9, 0x10 to 16,
        // 0x20 to 14 and 0x40 to 15. Bit 0x80 is not read.
        if ((data_int[9] & 0x01) == 0x01) {
            if (keyStates[6] != 1) {
                keyStates[6] = 1;
            }
        } else {
            if (keyStates[6] != 0) {
                keyStates[6] = 0;
            }
        }
        if ((data_int[9] & 0x02) == 0x02) {
            if (keyStates[7] != 1) {
                keyStates[7] = 1;
            }
        } else {
            if (keyStates[7] != 0) {
                keyStates[7] = 0;
            }
        }
        if ((data_int[9] & 0x08) == 0x08) {
            if (keyStates[9] != 1) {
                keyStates[9] = 1;
            }
        } else {
            if (keyStates[9] != 0) {
                keyStates[9] = 0;
            }
        }
        if ((data_int[9] & 0x10) == 0x10) {
            if (keyStates[16] != 1) {
                keyStates[16] = 1;
            }
        } else {
            if (keyStates[16] != 0) {
                keyStates[16] = 0;
            }
        }
        if ((data_int[9] & 0x04) == 0x04) {
            if (keyStates[8] != 1) {
                keyStates[8] = 1;
            }
        } else {
            if (keyStates[8] != 0) {
                keyStates[8] = 0;
            }
        }
        if ((data_int[9] & 0x20) == 0x20) {
            if (keyStates[14] != 1) {
                keyStates[14] = 1;
            }
        } else {
            if (keyStates[14] != 0) {
                keyStates[14] = 0;
            }
        }
        if ((data_int[9] & 0x40) == 0x40) {
            if (keyStates[15] != 1) {
                keyStates[15] = 1;
            }
        } else {
            if (keyStates[15] != 0) {
                keyStates[15] = 0;
            }
        }
        // Hat codes 1-8 run clockwise from up, and any other nibble, including 0 and 9-15, means
        // centred. Each code also sets hatchange as a bit mask: code 2, up-right, gives 9 = up 1 +
        // right 8.
        switch (data_int[10] & 0x0F) {
            case 0x01: {
                // 上
                hatchange = 1;
                axisValues[ 6] = 0;
                axisValues[ 7] = -1;
            }
            break;
            case 0x02: {
                // 右上
                hatchange = 9;
                axisValues[ 6] = 1;
                axisValues[ 7] = -1;
            }
            break;
            case 0x03: {
                // 右
                hatchange = 8;
                axisValues[ 6] = 1;
                axisValues[ 7] = 0;
            }
            break;
            case 0x04: {
                // 右下
                hatchange = 10;
                axisValues[ 6] = 1;
                axisValues[ 7] = 1;
            }
            break;
            case 0x05: {
                // 下
                hatchange = 2;
                axisValues[ 6] = 0;
                axisValues[ 7] = 1;
            }
            break;
            case 0x06: {
                // 左下
                hatchange = 6;
                axisValues[ 6] = -1;
                axisValues[ 7] = 1;
            }
            break;
            case 0x07: {
                // 左
                hatchange = 4;
                axisValues[ 6] = -1;
                axisValues[ 7] = 0;
            }
            break;
            case 0x08: {
                // 左上
                hatchange = 5;
                axisValues[ 6] = -1;
                axisValues[ 7] = -1;
            }
            break;
            default: {

                hatchange = 0;
                axisValues[ 6] = 0;
                axisValues[ 7] = 0;

            }
            break;

        }
        // The mask is spread over the four direction slots 10-13, so a diagonal presses two of
        // them.
        if ((hatchange & (1 << 0)) == (1 << 0)) {//up
            if (keyStates[10] != 1) {
                keyStates[10] = 1;
            }
        } else {
            if (keyStates[10] != 0) {
                keyStates[10] = 0;
            }
        }
        if ((hatchange & (1 << 1)) == (1 << 1)) {//down
            if (keyStates[11] != 1) {
                keyStates[11] = 1;
            }
        } else {
            if (keyStates[11] != 0) {
                keyStates[11] = 0;
            }
        }
        if ((hatchange & (1 << 2)) == (1 << 2)) {//left
            if (keyStates[12] != 1) {
                keyStates[12] = 1;
            }
        } else {
            if (keyStates[12] != 0) {
                keyStates[12] = 0;
            }
        }
        if ((hatchange & (1 << 3)) == (1 << 3)) {//right
            if (keyStates[13] != 1) {
                keyStates[13] = 1;
            }
        } else {
            if (keyStates[13] != 0) {
                keyStates[13] = 0;
            }
        }
        // A gamepad report carries no touch data, so the next broadcast sends KEY_TOUCH as null.
        hasTouchData = false;
        LogUtil.o("hasTouchData " + hasTouchData);
    }

    /**
     * Parses a 0xC5 report: two 10-bit sticks, triggers, button bytes 9-12 and 15, and a touch
     * point in bytes 13-15. When the touch point is nonzero it overwrites right-stick axes 2-3, so
     * touch input replaces that stick.
     */
    private void parseTouchPacket(final int[] data_int) {
        LogUtil.o("case c5 ");
        // The extra button at index 3 needs four fields, so the three-field array left by a
        // keyboard/mouse packet is replaced.
        if (touchData.length != 4) {
            touchData = new int[4];
        }

        // Left X is byte 2 shifted up two bits plus the top two bits of byte 3: bytes 0x80 and
        // 0x40 give 512 + 1 = 513. Y then takes the low six bits of byte 3 and the high nibble of
        // byte 4, so the four stick values are packed back to back.
        int touchX1 = (data_int[2] << 2) + ((data_int[3] & 0xC0) >> 6);
        axisValues[0] = normalizeAxis512(touchX1);
        int touchY1 = ((data_int[3] & 0x3f) << 4) + ((data_int[4] & 0xF0) >> 4);
        axisValues[1] = normalizeAxis512(touchY1);
        LogUtil.o("left3dxy touchX" + touchX1 + ", stick:" + axisValues[0]);
        LogUtil.o("left3dxy touchY" + touchY1 + ", stick:" + axisValues[1]);

        // The right stick continues the bit stream. X is the low nibble of byte 4 plus the top 6
        // bits of byte 5; Y is the low 2 bits of byte 5 plus byte 6; both are 0..1023, centred
        // on 512 like the left stick.
        int touchX2 = ((data_int[4] & 0x0F) << 6) + ((data_int[5] & 0xFC) >> 2);
        axisValues[2] = normalizeAxis512(touchX2);
        int touchY2 = ((data_int[5] & 0x03) << 8) + (data_int[6]);
        axisValues[3] = normalizeAxis512(touchY2);

        LogUtil.o("right3dxy touchX:" + touchX2 + ", stick:" + axisValues[2]);
        LogUtil.o("right3dxy touchY:" + touchY2 + ", stick:" + axisValues[3]);
        // In this layout the triggers are bytes 7 and 8, with the same floor at 0 as in the
        // gamepad parser.
        float leftTrigger = normalizeAxis128(data_int[7]);
        if (leftTrigger > .98) leftTrigger = 1;
        if ((leftTrigger < 0.002)) leftTrigger = 0;
        axisValues[4] = leftTrigger;
        float rightTrigger = normalizeAxis128(data_int[8]);
        if (rightTrigger > .98) rightTrigger = 1;
        if ((rightTrigger < 0.002)) rightTrigger = 0;
        axisValues[5] = rightTrigger;

        // Bit 0x04 of byte 9 is the extra touch button here, so slot 17, which the gamepad parser
        // sets from that position, is left alone.
        if ((data_int[9] & 0x04) == 0x04) {
            if (touchData[3] != 1) {
                touchData[3] = 1;
            }
        } else {
            touchData[3] = 0;
        }

        // Byte 9 stands in for the gamepad's byte 8 for slots 0-5; its 0x20 bit, slot 18 there, is
        // not read.
        if ((data_int[9] & 0x01) == 0x01) {
            if (keyStates[0] != 1) {
                keyStates[0] = 1;
            }
        } else {
            keyStates[0] = 0;
        }

        if ((data_int[9] & 0x02) == 0x02) {
            if (keyStates[1] != 1) {
                keyStates[1] = 1;
            }
        } else {
            keyStates[1] = 0;
        }

        if ((data_int[9] & 0x08) == 0x08) {
            if (keyStates[2] != 1) {
                keyStates[2] = 1;
            }
        } else {
            keyStates[2] = 0;
        }
        if ((data_int[9] & 0x10) == 0x10) {
            if (keyStates[3] != 1) {
                keyStates[3] = 1;
            }
        } else {
            keyStates[3] = 0;
        }
        if ((data_int[9] & 0x40) == 0x40) {
            if (keyStates[4] != 1) {
                keyStates[4] = 1;
            }
        } else {
            keyStates[4] = 0;
        }
        if ((data_int[9] & 0x80) == 0x80) {
            if (keyStates[5] != 1) {
                keyStates[5] = 1;
            }
        } else {
            keyStates[5] = 0;
        }

        // Byte 10 uses the same bit-to-slot mapping as the gamepad's byte 9, and its 0x80 bit is
        // the screen contact flag.
        if ((data_int[10] & 0x01) == 0x01) {
            if (keyStates[6] != 1) {
                keyStates[6] = 1;
            }
        } else {
            keyStates[6] = 0;
        }
        if ((data_int[10] & 0x02) == 0x02) {
            if (keyStates[7] != 1) {
                keyStates[7] = 1;
            }
        } else {
            keyStates[7] = 0;
        }
        if ((data_int[10] & 0x04) == 0x04) {
            if (keyStates[8] != 1) {
                keyStates[8] = 1;
            }
        } else {
            keyStates[8] = 0;
        }
        if ((data_int[10] & 0x08) == 0x08) {
            if (keyStates[9] != 1) {
                keyStates[9] = 1;
            }
        } else {
            keyStates[9] = 0;
        }
        if ((data_int[10] & 0x10) == 0x10) {
            if (keyStates[16] != 1) {
                keyStates[16] = 1;
            }
        } else {
            keyStates[16] = 0;
        }
        if ((data_int[10] & 0x20) == 0x20) {
            if (keyStates[14] != 1) {
                keyStates[14] = 1;
            }
        } else {
            keyStates[14] = 0;
        }
        if ((data_int[10] & 0x40) == 0x40) {
            if (keyStates[15] != 1) {
                keyStates[15] = 1;
            }
        } else {
            keyStates[15] = 0;
        }
        // The contact flag goes to touchData[0]; it is cleared again below when both touch
        // coordinates are 0.
        if ((data_int[10] & 0x80) == 0x80) {//接触屏幕
            if (touchData[0] != 1) {
                touchData[0] = 1;
            }
        } else {
            if (touchData[0] != 0) {
                touchData[0] = 0;

            }

        }
        // The hat nibble is in byte 11 here and is decoded as in the gamepad parser; the high
        // nibble holds four more buttons.
        switch (data_int[11] & 0x0F) {
            case 0x01: {
                // 上
                hatchange = 1;
                axisValues[ 6] = 0;
                axisValues[ 7] = -1;
            }
            break;
            case 0x02: {
                // 右上
                hatchange = 9;
                axisValues[ 6] = 1;
                axisValues[ 7] = -1;
            }
            break;
            case 0x03: {
                // 右
                hatchange = 8;
                axisValues[ 6] = 1;
                axisValues[ 7] = 0;
            }
            break;
            case 0x04: {
                // 右下
                hatchange = 10;
                axisValues[ 6] = 1;
                axisValues[ 7] = 1;
            }
            break;
            case 0x05: {
                // 下
                hatchange = 2;
                axisValues[ 6] = 0;
                axisValues[ 7] = 1;
            }
            break;
            case 0x06: {
                // 左下
                hatchange = 6;
                axisValues[ 6] = -1;
                axisValues[ 7] = 1;
            }
            break;
            case 0x07: {
                // 左
                hatchange = 4;
                axisValues[ 6] = -1;
                axisValues[ 7] = 0;
            }
            break;
            case 0x08: {
                // 左上
                hatchange = 5;
                axisValues[ 6] = -1;
                axisValues[ 7] = -1;
            }
            break;
            default: {

                hatchange = 0;
                axisValues[ 6] = 0;
                axisValues[ 7] = 0;

            }
            break;

        }
        if ((hatchange & (1 << 0)) == (1 << 0)) {//up
            if (keyStates[10] != 1) {
                keyStates[10] = 1;
            }
        } else {
            if (keyStates[10] != 0) {
                keyStates[10] = 0;
            }
        }
        if ((hatchange & (1 << 1)) == (1 << 1)) {//down
            if (keyStates[11] != 1) {
                keyStates[11] = 1;
            }
        } else {
            if (keyStates[11] != 0) {
                keyStates[11] = 0;
            }
        }
        if ((hatchange & (1 << 2)) == (1 << 2)) {//left
            if (keyStates[12] != 1) {
                keyStates[12] = 1;
            }
        } else {
            if (keyStates[12] != 0) {
                keyStates[12] = 0;
            }
        }
        if ((hatchange & (1 << 3)) == (1 << 3)) {//right
            if (keyStates[13] != 1) {
                keyStates[13] = 1;
            }
        } else {
            if (keyStates[13] != 0) {
                keyStates[13] = 0;
            }
        }
        // High nibble of byte 11: bits 0x10, 0x20, 0x40 and 0x80 set slots 29-32 in order.
        if ((data_int[11] & 0x10) == 0x10) {

            if (keyStates[29] != 1) {
                keyStates[29] = 1;
            }
        } else {
            if (keyStates[29] != 0) {
                keyStates[29] = 0;
            }
        }
        if ((data_int[11] & 0x20) == 0x20) {
            if (keyStates[30] != 1) {
                keyStates[30] = 1;
            }
        } else {
            if (keyStates[30] != 0) {
                keyStates[30] = 0;
            }
        }

        if ((data_int[11] & 0x40) == 0x40) {
            if (keyStates[31] != 1) {
                keyStates[31] = 1;
            }
        } else {
            if (keyStates[31] != 0) {
                keyStates[31] = 0;
            }
        }

        if ((data_int[11] & 0x80) == 0x80) {
            if (keyStates[32] != 1) {
                keyStates[32] = 1;
            }
        } else {
            if (keyStates[32] != 0) {
                keyStates[32] = 0;
            }
        }
        // Byte 12 bits 0x01 through 0x80 set slots 21-28 in order.
        if ((data_int[12] & 0x01) == 0x01) {
            if (keyStates[21] != 1) {
                keyStates[21] = 1;
            }
        } else {
            if (keyStates[21] != 0) {
                keyStates[21] = 0;
            }
        }
        if ((data_int[12] & 0x02) == 0x02) {
            if (keyStates[22] != 1) {
                keyStates[22] = 1;
            }
        } else {
            if (keyStates[22] != 0) {
                keyStates[22] = 0;
            }
        }
        if ((data_int[12] & 0x04) == 0x04) {
            if (keyStates[23] != 1) {
                keyStates[23] = 1;
            }
        } else {
            if (keyStates[23] != 0) {
                keyStates[23] = 0;
            }
        }

        if ((data_int[12] & 0x08) == 0x08) {
            if (keyStates[24] != 1) {
                keyStates[24] = 1;
            }
        } else {
            if (keyStates[24] != 0) {
                keyStates[24] = 0;
            }
        }

        if ((data_int[12] & 0x10) == 0x10) {
            if (keyStates[25] != 1) {
                keyStates[25] = 1;
            }
        } else {
            if (keyStates[25] != 0) {
                keyStates[25] = 0;
            }
        }
        if ((data_int[12] & 0x20) == 0x20) {
            if (keyStates[26] != 1) {
                keyStates[26] = 1;
            }
        } else {
            if (keyStates[26] != 0) {
                keyStates[26] = 0;
            }
        }
        if ((data_int[12] & 0x40) == 0x40) {
            if (keyStates[27] != 1) {
                keyStates[27] = 1;
            }
        } else {
            if (keyStates[27] != 0) {
                keyStates[27] = 0;
            }
        }

        if ((data_int[12] & 0x80) == 0x80) {
            if (keyStates[28] != 1) {
                keyStates[28] = 1;
            }
        } else {
            if (keyStates[28] != 0) {
                keyStates[28] = 0;
            }
        }
        // The low nibble of byte 15 sets slots 33-36. Its high nibble is also the last part of the
        // touch Y coordinate read below.
        if ((data_int[15] & 0x01) == 0x01) {
            if (keyStates[33] != 1) {
                keyStates[33] = 1;
            }
        } else {
            if (keyStates[33] != 0) {
                keyStates[33] = 0;
            }
        }
        if ((data_int[15] & 0x02) == 0x02) {
            if (keyStates[34] != 1) {
                keyStates[34] = 1;
            }
        } else {
            if (keyStates[34] != 0) {
                keyStates[34] = 0;
            }
        }

        if ((data_int[15] & 0x04) == 0x04) {
            if (keyStates[35] != 1) {
                keyStates[35] = 1;
            }
        } else {
            if (keyStates[35] != 0) {
                keyStates[35] = 0;
            }
        }
        if ((data_int[15] & 0x08) == 0x08) {
            if (keyStates[36] != 1) {
                keyStates[36] = 1;
            }
        } else {
            if (keyStates[36] != 0) {
                keyStates[36] = 0;
            }
        }
        // Set before the coordinates are read, so the broadcast carries touchData even when no
        // point is touched.
        hasTouchData = true;
        // Touch X and Y use the same 10-bit packing as the left stick, from bytes 13-15. Bytes
        // 0x40, 0x80, 0x00 give X = 256 + 2 = 258 and Y = 0.
        int touchX = (data_int[13] << 2) + ((data_int[14] & 0xC0) >> 6);
        touchData[1] = touchX;
        int touchY = ((data_int[14] & 0x3f) << 4) + ((data_int[15] & 0xF0) >> 4);
        touchData[2] = touchY;

        // Both coordinates at 0 mean no touch point: contact is cleared and the right-stick values
        // parsed above stay. Any other point replaces them through normalizeAxis256.
        if ((touchData[1] == 0) && (touchData[2] == 0)) {
            touchData[0] = 0;
        } else {
            axisValues[2] = normalizeAxis256(touchData[1]);
            axisValues[3] = normalizeAxis256(touchData[2]);
        }

        LogUtil.o("touch数据 x:" + touchData[1] + ",y:" + touchData[2]);
        LogUtil.o("touch数据->右摇杆 x:" + axisValues[2] + ",y:" + axisValues[3]);


    }

    /**
     * Returned from onBind; its getService gives a client in the same process the running service
     * instance itself.
     */
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public BluetoothBLeService getService() {
            return BluetoothBLeService.this;
        }
    }

    /**
     * Binding does not connect: the client still has to call initialize() and then connect().
     */
    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.d(GamesirUtil.LOGTAG, "onBind");
        return binder;
    }

    /**
     * close() also stops the alert worker, so initialize() must run again before queued Alert
     * levels are written.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // After using a given device, you should make sure that
        // BluetoothGatt.close is called
        // such that resources are cleaned up properly.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Initializes a reference to the local Bluetooth adapter.
     *
     * @return Return true if the initialization is successful.
     */
    public boolean initialize() {
        // Get a reference to BluetoothAdapter through BluetoothManager.
        if (mBluetoothManager == null) {
            // The manager is looked up once and kept, while the adapter is fetched again on every
            // call.
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                LogUtil.e(GamesirUtil.LOGTAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            LogUtil.e(GamesirUtil.LOGTAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        // One worker per service. It blocks on alertQueue and writes each positive level as a
        // vibration command. The first value of zero or below ends it, and any exception ends it
        // silently.
        if (alertThread == null) {
            alertThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    int level = 0;
                    try {
                        level = alertQueue.take();
                        // writeData sleeps about 400 ms before each write, so queued levels go out
                        // one at a time at about that pace.
                        while (level > 0) {
                            sendAlertLevel(level);
                            level = alertQueue.take();
                        }
                    } catch (Exception e) {
                    }
                }
            });
            // Started once: a later call finds the running worker. A new thread is built only
            // after close() has set alertThread to null.
            alertThread.start();
        }
        return true;
    }

    /**
     * Queues a level for the worker without waiting for the write. A level of 0 or below stops the
     * worker, just as close() does.
     */
    public void Alert(int strength) {
        try {
            alertQueue.put(strength);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Null before initialize(); otherwise it returns the system's current GATT connections.
     */
    public List<BluetoothDevice> getConnectedBleDeviceList() {

        if (mBluetoothManager == null) {
            return null;
        }
        return mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
    }

    /**
     * Address last passed to connect(); the callback uses it to look up the device name and
     * address.
     */
    private String mBluetoothDeviceAddress;

    /**
     * Epoch seconds of the last attempt that got past the device lookup; only the throttle in
     * connect() reads it.
     */
    private long lastConnectTime = 0;

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The device address of the destination device.
     * @return Return true if the connection is initiated successfully. The
     * connection result is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public boolean connect(final String address) {
        LogUtil.o("ble  connnect");
        boolean connected = false;

        // Whole seconds, so the 2-second window below blocks for between one and two seconds of
        // real time.
        long now = System.currentTimeMillis() / 1000;

        // A new attempt while one is pending is refused only inside that window. After it, the
        // attempt goes ahead even though the state still says connecting.
        if (connectionState == STATE_CONNECTING) {
            LogUtil.d(GamesirUtil.LOGTAG, "current is STATE_CONNECTING");
            if ((now - lastConnectTime) < 2) {
                LogUtil.o("ble  connnect return false");
                return connected;
            }
        }

        if (mBluetoothAdapter == null || address == null) {
            LogUtil.o("mBluetoothAdapter == null || address == null");
            return connected;
        }

        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            LogUtil.o("ble  connnect device = = null return false");
            return connected;
        }

        LogUtil.o("ble  connnect 1");
        lastConnectTime = now;

        // Previously connected device.  Try to reconnect.
        if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress)
                && mBluetoothGatt != null) {
            // Same address and a GATT object is still held, so it is reused. State and result
            // change only if the reconnect request is accepted.
            LogUtil.d(GamesirUtil.LOGTAG, "Trying to use an existing mBluetoothGatt for connection.");
            if (mBluetoothGatt.connect()) {
                connectionState = STATE_CONNECTING;
                connected = true;
            }
        } else {
            LogUtil.o("ble  connnect 2");
            // A different address, or no GATT object: the old object is disconnected and closed
            // before a new one is made, so at most one GATT client is held.
            if (mBluetoothGatt != null) {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
                LogUtil.d(GamesirUtil.LOGTAG, "set mBluetoothGatt is null in connect");
            }

            LogUtil.o("ble  connnect 3");
            LogUtil.d(GamesirUtil.LOGTAG, "start call device.connectGatt");
            // autoConnect is false, so this is a direct attempt. true here means the request was
            // made; the outcome arrives in onConnectionStateChange.
            mBluetoothGatt = device.connectGatt(this, false, mGattCallback);

            mBluetoothDeviceAddress = address;
            connectionState = STATE_CONNECTING;
            connected = true;
        }
        return connected;
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)} callback.
     */
    public void disconnect() {
        LogUtil.d(GamesirUtil.LOGTAG, "----call disconnect  ");
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            if (mBluetoothAdapter == null) {
                LogUtil.d(GamesirUtil.LOGTAG, "----mBluetoothAdapter is null  ");
            }
            if (mBluetoothGatt == null) {
                LogUtil.d(GamesirUtil.LOGTAG, "----mBluetoothGatt is null  ");
            }
            LogUtil.w(GamesirUtil.LOGTAG, "BluetoothAdapter not initialized");
            return;
        }

        // Requests a disconnect and drops the reference without closing it. The callback's
        // disconnected path closes the object it receives, and the next connect() takes the
        // new-connection branch.
        mBluetoothGatt.disconnect();
        mBluetoothGatt = null;
    }

    /**
     * After using a given BLE sdk, the app must call this method to ensure resources are released
     * properly.
     */
    public void close() {
        LogUtil.d(GamesirUtil.LOGTAG, "----call close BluetoothBLService");
        // The alert worker is stopped even when mBluetoothGatt is already null, for example after
        // disconnect(); only the GATT close is skipped then.
        if (alertThread != null) {
            try {
                // -1 is the worker's stop value. join waits until any write in progress, sleeps
                // included, has finished.
                alertQueue.put(-1);
                alertThread.join();
                LogUtil.d(GamesirUtil.LOGTAG, "alert thread end!");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            alertThread = null;
        }
        // Releases the GATT object without a separate disconnect call and without any broadcast.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * Request a read on a given {@code BluetoothGattCharacteristic}. The read result is reported
     * asynchronously through the {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
     * callback.
     *
     * @param characteristic The characteristic to read from.
     */
    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Every read request re-enables polling, which undoes an earlier stopRead.
        isRunning = true;
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            LogUtil.w(GamesirUtil.LOGTAG, "BluetoothAdapter not initialized");
            return false;
        }
        // Returns whether the platform accepted the request; the value itself arrives in
        // onCharacteristicRead.
        return mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Sets notification on a given characteristic and writes the enable value to its descriptors.
     *
     * @param characteristic Characteristic to act on.
     * @param enabled Value passed to {@code BluetoothGatt#setCharacteristicNotification}.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            LogUtil.w(GamesirUtil.LOGTAG, "BluetoothAdapter not initialized");
            return;
        }

        if (characteristic != null) {
            LogUtil.o("setCharacteristicNotification size:" + characteristic.getDescriptors().size());

            // Notification is set up only when the characteristic has a descriptor and the NOTIFY
            // property. With several descriptors, each one gets the enable value written and then
            // read back.
            for (BluetoothGattDescriptor dp : characteristic.getDescriptors()) {
                if (null != dp) {
                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        Log.e("bletrace", "notify pro");
                        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
                        // The descriptor always receives ENABLE_NOTIFICATION_VALUE, whatever
                        // enabled is.
                        dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        mBluetoothGatt.writeDescriptor(dp);
                        mBluetoothGatt.readDescriptor(dp);
                        // Set as soon as the requests are made, which silences the setup chain in
                        // the read and write callbacks from then on.
                        isNotifying = true;
                    }
                }
            }
        }
    }

    /**
     * Retrieves the list of GATT services on the connected device. This should be invoked only
     * after {@code BluetoothGatt#discoverServices()} completes successfully.
     *
     * @return The supported services, or null if there is no GATT connection.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null)
            return null;
        return mBluetoothGatt.getServices();
    }


    /**
     * Called by the alert worker. It waits 300 ms, stops the poll loop, waits 100 ms more and
     * writes to the device-info characteristic. The caller's thread is blocked for those waits,
     * and any exception is printed and swallowed.
     */
    public void writeData(byte[] data) {
        try {
            Thread.sleep(300);
            stopRead();
            Thread.sleep(100);
            writeCharactertisticData(deviceInfoCharacteristic, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes with response. A false return from writeCharacteristic is retried every 5 ms up to 11
     * more times, 12 attempts in all. The last status is logged but not returned.
     */
    public void writeCharactertisticData(BluetoothGattCharacteristic gatCharacteristic, byte[] data) {
        if (gatCharacteristic == null) {
            LogUtil.e(GamesirUtil.LOGTAG, "link loss charateristic not found!");
        } else {
            gatCharacteristic.setValue(data);
            gatCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            boolean status = mBluetoothGatt.writeCharacteristic(gatCharacteristic);
            LogUtil.i(GamesirUtil.LOGTAG, "writeCharacteristic uuid = " + SampleGattAttributes.lookup(gatCharacteristic.getUuid().toString(), " unknow uuid ") + "  return status = " + status);
            int tryCount = 0;
            while (!status && tryCount <= 10) {
                try {
                    Thread.sleep(5);
                    status = mBluetoothGatt.writeCharacteristic(gatCharacteristic);
                    tryCount += 1;
                    LogUtil.i(GamesirUtil.LOGTAG, "----xxxxx writeCharacteristic retry status = " + status);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(GamesirUtil.LOGTAG, e.getMessage());
                }
            }
        }
    }

    /**
     * buzzerL and motorL take bits 16-23 and 8-15, and buzzerS and motorS both take the low byte
     * times 4. For 0x030205 that gives 3, 20, 2, 20. A low byte above 63 overflows the byte cast:
     * 100 * 4 = 400 becomes 144.
     */
    private void sendAlertLevel(int alertLevel) {
        int buzzerL = (alertLevel & 0xff0000) >> 16;
        int buzzerS = (alertLevel & 0xff) * 4;
        int motorL = (alertLevel & 0xff00) >> 8;
        int motorS = (alertLevel & 0xff) * 4;

        // A five-byte packet, with the command byte first and the four values in the order
        // computed above.
        byte[] vibData = {0x04, (byte) buzzerL, (byte) buzzerS, (byte) motorL, (byte) motorS};
        writeData(vibData);
    }

    /**
     * Uses the same write-and-retry loop as writeCharactertisticData and serves the CHIJISQ mode
     * write during discovery. It first checks that the current GATT object knows the
     * characteristic's service, and only logs if it does not.
     */
    public void writeLlsAlertLevel(BluetoothGattCharacteristic gattCharacteristic, byte[] data) {
        if (mBluetoothGatt.getService(gattCharacteristic.getService().getUuid()) == null) {
            logAlertError("link loss Alert service not found!");
        } else if (gattCharacteristic == null) {
            logAlertError("link loss Alert Level charateristic not found!");
        } else {
            gattCharacteristic.setValue(data);
            gattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            boolean status = mBluetoothGatt.writeCharacteristic(gattCharacteristic);
            logAlertError("writeCharacteristic uuid = " + gattCharacteristic.getUuid().toString() + "  writeCharacteristic status = " + status);
            int tryCount = 0;
            while (!status && tryCount <= 10) {
                try {
                    Thread.sleep(5);
                    status = mBluetoothGatt.writeCharacteristic(gattCharacteristic);
                    logAlertError("retry writeCharacteristic uuid = " + gattCharacteristic.getUuid().toString() + "  writeCharacteristic status = " + status);
                    tryCount += 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Every alert-write message, including a successful status, is logged at error level under
     * this class's tag.
     */
    private void logAlertError(String msg) {
        LogUtil.e(logTag, msg);
    }


}
