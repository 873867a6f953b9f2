/*
 * Feeds InputInterceptor's dispatch methods hand-built key and motion events and checks what
 * reaches the shared recorder. Gamepad keys become button down/up entries in the SDK's own codes,
 * and joystick motion becomes one AxisEvent per event. Keyboard and mouse input is left unconsumed
 * and records nothing. With the custom map on, a key or stick also drives its mapped targets. Each
 * test builds its own interceptor, and the remap test turns the map on before building it.
 */
package com.xj.gamesir.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.xj.gamesir.sdk.floatwindow.CustomKeyMapView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** C2 HID input and C4 run-time remapping, through InputInterceptor's dispatch methods. */
public class HidInputTest extends ControllerTestBase {

    /**
     * Down and event time are both now, with the given repeat count, meta state 0, device id 1,
     * scan code 0, flags 0 and the given source; the source is what the pass-through test varies.
     */
    private static KeyEvent key(int action, int keyCode, int source, int repeat) {
        long now = SystemClock.uptimeMillis();
        return new KeyEvent(now, now, action, keyCode, repeat, 0, 1, 0, 0, source);
    }

    /**
     * One-pointer ACTION_MOVE carrying X and Y (read back as the left stick), Z and RZ (the right
     * stick) and the left trigger, with meta and button state 0, precision 1, device id 1 and edge
     * flags 0.
     */
    private static MotionEvent stick(int source, float x, float y, float z, float rz, float lTrigger) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.id = 0;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, x);
        coords.setAxisValue(MotionEvent.AXIS_Y, y);
        coords.setAxisValue(MotionEvent.AXIS_Z, z);
        coords.setAxisValue(MotionEvent.AXIS_RZ, rz);
        coords.setAxisValue(MotionEvent.AXIS_LTRIGGER, lTrigger);
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[]{properties}, new MotionEvent.PointerCoords[]{coords},
                0, 0, 1, 1, 1, 0, source, 0);
    }

    @Test
    public void gamepadKeysAndSticksBecomeButtonAndAxisEvents() {
        InputInterceptor interceptor = new InputInterceptor(activity, recorder);
        assertTrue(interceptor.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD, 0)));
        // A repeated down (repeat 1) is still consumed but adds nothing, so the log below holds
        // only one down 64.
        assertTrue(interceptor.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD, 1)));
        assertTrue(interceptor.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD, 0)));
        // The source combines GAMEPAD with DPAD; the same DPAD key from a keyboard is not consumed
        // in the next test.
        assertTrue(interceptor.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_DPAD, 0)));
        // Android's KEYCODE_BUTTON_A (96) is logged as 64 (0x40) and DPAD_LEFT (21) as 4, so the
        // log holds the SDK's button codes, not Android key codes.
        assertEquals(Arrays.asList("down 64", "up 64", "down 4"), recorder.buttonLog());

        // Each axis value comes through unchanged, including a full -1 on RZ and a trigger value
        // between 0 and 1.
        assertTrue(interceptor.dispatchGenericMotionEvent(stick(InputDevice.SOURCE_JOYSTICK, 0.5f, -0.25f, 0.75f, -1f, 0.6f)));
        AxisEvent axis = recorder.axes.get(0);
        assertEquals(Arrays.asList(0.5f, -0.25f, 0.75f, -1f, 0.6f),
                Arrays.asList(axis.getLeft3DX(), axis.getLeft3DY(), axis.getRight3DZ(), axis.getRight3DRZ(), axis.getL2()));
    }

    @Test
    public void keysAndMotionThatAreNotAControllersPassThrough() {
        InputInterceptor interceptor = new InputInterceptor(activity, recorder);
        // Letter keys and DPAD keys whose source is only SOURCE_KEYBOARD are returned as not
        // handled.
        assertFalse(interceptor.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, InputDevice.SOURCE_KEYBOARD, 0)));
        assertFalse(interceptor.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, InputDevice.SOURCE_KEYBOARD, 0)));
        // A mouse source with a nonzero X is not read as a stick.
        assertFalse(interceptor.dispatchGenericMotionEvent(stick(InputDevice.SOURCE_MOUSE, 0.5f, 0, 0, 0, 0)));
        // None of the three rejected events left a button or axis entry.
        assertTrue(recorder.buttons.isEmpty());
        assertTrue(recorder.axes.isEmpty());
    }

    @Test
    public void withTheCustomMapOnKeysAndSticksAreRemapped() {
        // The map is switched on before the interceptor is built; the assert below checks the
        // static enableKeyCustMap flag afterwards.
        CustomKeyMapView.enableCustMap(activity, true);
        InputInterceptor interceptor = new InputInterceptor(activity, recorder);
        assertTrue(InputInterceptor.enableKeyCustMap);
        // A also presses R2; the left stick drives the right stick.
        CustomKeyMapView.addKey(activity, 0x40, 0x2000);
        // keymap maps a source code to a list of target codes; here the left-stick code 0x20000
        // gets the single right-stick code 0x40000, put into the static map directly instead of
        // through addKey.
        List<Integer> rightStick = new ArrayList<>();
        rightStick.add(0x40000);
        CustomKeyMapView.keymap.put(0x20000, rightStick);

        interceptor.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD, 0));
        // One A press logs A's own down first and then the mapped 0x2000 as down 8192.
        assertEquals(Arrays.asList("down 64", "down 8192"), recorder.buttonLog());
        // The mapped R2 also shows up as a full 1 in the first AxisEvent, not only as a button
        // entry.
        assertEquals(1f, recorder.axes.get(0).getR2(), 0f);

        // The left stick's 0.5 and 0.2 should come out on Z and RZ, with the left axes reading 0.
        interceptor.dispatchGenericMotionEvent(stick(InputDevice.SOURCE_JOYSTICK, 0.5f, 0.2f, 0, 0, 0));
        // Stick motion adds no button entries; the two are still those from the A press.
        assertEquals(2, recorder.buttons.size());
        // Index 1, because index 0 is the R2 event produced by the A press.
        AxisEvent axis = recorder.axes.get(1);
        assertEquals(Arrays.asList(0f, 0f, 0.5f, 0.2f),
                Arrays.asList(axis.getLeft3DX(), axis.getLeft3DY(), axis.getRight3DZ(), axis.getRight3DRZ()));
    }
}
