/*
 * Each test starts with setUpHost, which first puts the controller layer's statics back to
 * defaults and then builds the host: permissions, Bluetooth LE feature, an enabled adapter, the
 * BLE service wired to bindService, and finally the activity. A test then feeds input with
 * sendReport, which broadcasts one report and runs the main looper, so every receiver has run and
 * the Recorder has filled before the call returns. Tests check the Recorder's lists, or buttonLog
 * for the order of button presses, and can find views by their text with findByText.
 */
package com.xj.gamesir.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;
import com.xj.gamesir.sdk.bluetooth.ble.BluetoothBLeService;
import com.xj.gamesir.sdk.floatwindow.CustomKeyMapView;
import com.xj.gamesir.sdk.floatwindow.FloatWindowConfig;
import com.xj.gamesir.sdk.floatwindow.MyWindowManager;
import com.xj.gamesir.sdk.receiver.CodeReceiverHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A host activity with Bluetooth on, BLE present and the BLE service bindable, a listener that
 * records what the controller layer reports, and the layer's static state set back between tests
 * (the sandbox keeps classes, and so statics, from one test to the next).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ControllerTestBase {
    /**
     * These fields are assigned anew by setUpHost before each test.
     */
    protected Application app;
    protected Activity activity;
    protected BluetoothAdapter adapter;
    protected BluetoothBLeService service;
    /**
     * JUnit makes a new test instance for each test, so every test starts with an empty Recorder.
     */
    protected final Recorder recorder = new Recorder();

    /**
     * Keeps every listener callback in arrival order, one list for each kind of event.
     */
    public static class Recorder implements IGameSirEventListener {
        public final List<ButtonEvent> buttons = new ArrayList<>();
        public final List<AxisEvent> axes = new ArrayList<>();
        public final List<CompositeButtonEvent> combos = new ArrayList<>();
        public final List<Integer> states = new ArrayList<>();
        public final List<int[]> touches = new ArrayList<>();
        public final List<MouseEvent> mice = new ArrayList<>();

        @Override
        public void onGamesirButtonEvent(ButtonEvent e) {
            // Keeps a copy of the key code, action and pad index as they are at the call, so later
            // changes to the same event object don't change the log.
            ButtonEvent copy = new ButtonEvent();
            copy.setKeyCode(e.getKeyCode());
            copy.setAction(e.getAction());
            copy.setGamepadIndex(e.getGamepadIndex());
            buttons.add(copy);
        }

        @Override
        public void onGamesirAxisEvent(AxisEvent e) {
            // Axis, combo and mouse events are kept by reference, so later changes to the same
            // object also show in these lists.
            axes.add(e);
        }

        @Override
        public void onGamesirCompositeButtonEvent(CompositeButtonEvent e) {
            combos.add(e);
        }

        @Override
        public void onGamesirStateEvent(StateEvent e) {
            states.add(e.getState());
        }

        @Override
        public void onGamesirTouch(int x, int y) {
            touches.add(new int[]{x, y});
        }

        @Override
        public void onGamesirMouseEvent(MouseEvent e) {
            mice.add(e);
        }

        public List<String> buttonLog() {
            List<String> log = new ArrayList<>();
            for (ButtonEvent e : buttons) {
                // Action 0 reads as "down" and any other action reads as "up"; for example, key
                // code 96 with action 0 logs "down 96".
                log.add((e.getAction() == 0 ? "down " : "up ") + e.getKeyCode());
            }
            return log;
        }
    }

    @Before
    public void setUpHost() throws Exception {
        // Runs before the service and activity are created, so both start from the default
        // statics.
        resetStatics();
        app = RuntimeEnvironment.getApplication();
        // Granting both permissions lets the layer's Bluetooth permission checks pass under
        // Robolectric.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        service = Robolectric.setupService(BluetoothBLeService.class);
        // A bindService call for this component gets the binder of the same service instance the
        // test holds in service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothBLeService.class), service.onBind(new Intent()));
        // setupActivity takes the activity through create, start and resume, after the Bluetooth
        // setup above is already in place.
        activity = Robolectric.setupActivity(Activity.class);
    }

    /**
     * Writes a static field, private ones included, by reflection; the null receiver works because
     * the field is static. An unknown name throws NoSuchFieldException.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void resetStatics() throws Exception {
        setStatic(BluetoothInstance.class, "instance", new BluetoothInstance());
        setStatic(BluetoothBLeService.class, "gamesirDeviceName", "");
        for (String window : new String[]{"smallWindow", "bigWindow", "keyMapWindow"}) {
            setStatic(MyWindowManager.class, window, null);
        }
        MyWindowManager.isBLEConnnected = false;
        MyWindowManager.isHIDConnnected = false;
        MyWindowManager.isSPPConnnected = false;
        MyWindowManager.isHIDSupport = false;
        MyWindowManager.conn_dev_name = "";
        FloatWindowConfig.displayConnectIcon = true;
        InputInterceptor.gamesirBLEConnected = false;
        InputInterceptor.enableKeyCustMap = false;
        CustomKeyMapView.keymap.clear();
        CustomKeyMapView.mapKeyTag.clear();
        // One manager object goes into both statics, so the helper and the manager singleton share
        // the same state.
        G5TouchBtnsManager manager = new G5TouchBtnsManager();
        setStatic(G5TouchBtnsManager.class, "instance", manager);
        setStatic(CodeReceiverHelper.class, "btnsManager", manager);
        // Four zero flags.
        setStatic(CodeReceiverHelper.class, "initFlags", new int[4]);
        setStatic(CodeReceiverHelper.class, "activeTouchBtn", -1);
        setStatic(CodeReceiverHelper.class, "touchActive", false);
        CodeReceiverHelper.allComButtonMap = new LinkedHashMap<>();
        // keyStates is cleared in place rather than replaced with a new map.
        Field keyStates = CodeReceiverHelper.class.getDeclaredField("keyStates");
        keyStates.setAccessible(true);
        ((java.util.Map<?, ?>) keyStates.get(null)).clear();
    }

    /**
     * Runs every task queued on the main looper, which includes delivering broadcasts that were
     * already sent.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A controller report as the BLE service broadcasts it. */
    protected void sendReport(int[] keys, float[] axes, int[] touch) {
        Intent intent = new Intent("KEY_CODE_FROM_SERVICE_SDK");
        intent.putExtra("KEY_INDEX", 100);
        intent.putExtra("KEY_CODE", keys);
        intent.putExtra("KEY_3D", axes);
        intent.putExtra("KEY_TOUCH", touch);
        app.sendBroadcast(intent);
        // Without this idle, the receivers would not have run yet and the Recorder would still be
        // empty when the test checks it.
        idle();
    }

    protected static int[] pressed(int... indices) {
        // 240 slots that start at 0. Each index given is set to 1, and repeated indices do no
        // harm; for example, pressed(3, 5) sets keys[3] and keys[5]. An index of 240 or more
        // throws ArrayIndexOutOfBoundsException.
        int[] keys = new int[240];
        for (int index : indices) {
            keys[index] = 1;
        }
        return keys;
    }

    /** The view holding the text, searched depth first. */
    protected static View findByText(View root, String text) {
        // Requires the whole text to be equal. The root is checked before its children, so the
        // first match in pre-order wins; if there is no match, the result is null.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
