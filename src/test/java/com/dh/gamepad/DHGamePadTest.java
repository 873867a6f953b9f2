/*
 * Tests the DHGamePad module under Robolectric. The module reads its channel name from the
 * dh_gamepadName manifest metadata and reports init through the SDK callback as request 0: result
 * 0 on success, 1 when the name is missing or unknown. Once joined to the gamesir channel, it
 * turns controller reports and key events into axis, button, touch and state callbacks. Each test
 * replaces the module and channel singletons by reflection so both start fresh.
 */
package com.dh.gamepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.dh.callback.IDHSDKCallback;
import com.dh.gamepad.channel.gamesir.DHGamePad2gamesir;
import com.dh.plugin.base.gamepad.callback.DHGamePadEventListener;
import com.dh.plugin.base.gamepad.entities.DHAxisEvent;
import com.dh.plugin.base.gamepad.entities.DHButtonEvent;
import com.dh.plugin.base.gamepad.entities.DHStateEvent;
import com.xj.gamesir.sdk.ControllerTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** D1: the gamepad module picks the configured channel and joins it to the controller layer. */
public class DHGamePadTest extends ControllerTestBase {
    private final List<String> results = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private final IDHSDKCallback callback = new IDHSDKCallback() {
        @Override
        public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
            // Stored as "requestCode,resultCode", so a successful init reads "0,0".
            results.add(requestCode + "," + resultCode);
        }
    };
    private final DHGamePadEventListener listener = new DHGamePadEventListener() {
        @Override
        public void onGamePadTouch(int x, int y) {
            events.add("touch " + x + "," + y);
        }

        @Override
        public void onGamePadStateEvent(DHStateEvent e) {
            events.add("state " + e.getState());
        }

        @Override
        public void onGamePadButtonEvent(DHButtonEvent e) {
            events.add("button " + e.getAction() + " " + e.getKeyCode());
        }

        @Override
        public void onGamePadAxisEvent(DHAxisEvent e) {
            // Only the left stick's X value is recorded, which is enough to tell the two reports
            // apart.
            events.add("axis " + e.getLeft3DX());
        }
    };

    /**
     * The channel constructor is not callable directly, so it is made accessible before a new
     * instance replaces the static field.
     */
    private DHGamePad freshGamePad() throws Exception {
        setStatic(DHGamePad.class, "instance", new DHGamePad());
        java.lang.reflect.Constructor<DHGamePad2gamesir> constructor = DHGamePad2gamesir.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        setStatic(DHGamePad2gamesir.class, "instance", constructor.newInstance());
        return DHGamePad.getInstance();
    }

    private Bundle metaData() throws Exception {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    @Test
    public void theGamesirChannelCarriesControllerEventsToTheGame() throws Exception {
        DHGamePad gamePad = freshGamePad();
        gamePad.init(activity, callback);
        idle();
        assertEquals(Arrays.asList("0,0"), results);
        gamePad.setDHGamePadEventListener(listener);

        sendReport(pressed(), new float[]{0.5f, 0, 0, 0, 0, 0, 0, 0}, null);
        sendReport(pressed(0), new float[8], new int[]{1, 300, 200, 0});
        // Each report gives its axis event first; the pressed index 0 arrives as key code 64 and
        // the touch array's second and third values as the point 300,200.
        assertEquals(Arrays.asList("axis 0.5", "axis 0.0", "button 0 64", "touch 300,200"), events);

        events.clear();
        long now = SystemClock.uptimeMillis();
        // A B key from a gamepad source is consumed (returns true) and arrives as key code 128,
        // the value GameSirButtonCode names "B".
        assertTrue(gamePad.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B, 0, 0, 1, 0, 0, InputDevice.SOURCE_GAMEPAD)));
        assertEquals(Arrays.asList("button 0 128"), events);

        gamePad.connect(activity);
        idle();
        // Connecting reports state 1 and starts a single LE scan.
        assertEquals("state 1", events.get(events.size() - 1));
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
        app.sendBroadcast(new android.content.Intent("ACTION_BLE_CONNECTED").putExtra("BLE_DEVICE_NAME", "Gamesir-G3s"));
        idle();
        gamePad.disConnect(activity);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        gamePad.onResume(activity);
        gamePad.onDestroy(activity);
        events.clear();
        sendReport(pressed(), new float[8], null);
        // After onDestroy, reports no longer reach the listener.
        assertTrue(events.isEmpty());
    }

    @Test
    public void aMissingOrUnknownChannelNameReportsCode1() throws Exception {
        metaData().remove("dh_gamepadName");
        freshGamePad().init(activity, callback);
        metaData().putString("dh_gamepadName", "nosuch");
        freshGamePad().init(activity, callback);
        // Both the missing and the unknown name produce result 1 for request 0.
        assertEquals(Arrays.asList("0,1", "0,1"), results);
    }
}
