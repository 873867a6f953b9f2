package com.xj.gamesir.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;
import com.xj.gamesir.sdk.floatwindow.FloatWindowBigView;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** C7 icon and panel, with its HID (C2) and SPP (C3) cells linking a paired controller. */
public class ConnectPanelTest extends ControllerTestBase {

    /** The system's HID host profile as the panel reaches it. */
    public static class FakeHidHost implements BluetoothProfile {
        final List<BluetoothDevice> connected = new ArrayList<>();

        public boolean connect(BluetoothDevice device) {
            return connected.add(device);
        }

        public boolean disconnect(BluetoothDevice device) {
            return connected.remove(device);
        }

        @Override
        public List<BluetoothDevice> getConnectedDevices() {
            return new ArrayList<>(connected);
        }

        @Override
        public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
            return getConnectedDevices();
        }

        @Override
        public int getConnectionState(BluetoothDevice device) {
            return connected.contains(device) ? STATE_CONNECTED : STATE_DISCONNECTED;
        }

        @Override
        public void onServiceConnected(android.os.IBinder service) {
        }

        @Override
        public void onServiceDisconnected() {
        }

        @Override
        public android.bluetooth.BluetoothAdapter getAdapter() {
            return android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        }
    }

    private final FakeHidHost hidHost = new FakeHidHost();
    private InputInterceptor interceptor;

    /** The system hands out the profile again after each close. */
    private void clickHid(FloatWindowBigView panel) {
        shadowOf(adapter).setProfileProxy(4, hidHost);
        ((View) panel.findViewById(10001).getParent()).performClick();
    }

    private List<View> windows() {
        List<View> views = new ArrayList<>(
                ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews());
        views.remove(activity.getWindow().getDecorView());
        return views;
    }

    private FloatWindowBigView openPanel() {
        BluetoothDevice device = adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF");
        shadowOf(device).setName("Gamesir-G3s");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        shadowOf(adapter).setProfileProxy(4, hidHost);
        interceptor = new InputInterceptor(activity, recorder);
        idle();
        assertEquals(1, windows().size());
        ((TextView) windows().get(0)).performClick();
        return (FloatWindowBigView) windows().get(0);
    }

    private void waitFor(int state) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!recorder.states.contains(state) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("state " + state, recorder.states.contains(state));
    }

    private void feed(BluetoothSocket socket, int... bytes) throws Exception {
        int before = recorder.axes.size();
        byte[] packet = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            packet[i] = (byte) bytes[i];
        }
        // One write, so that the packet arrives in one read.
        shadowOf(socket).getInputStreamFeeder().write(packet);
        shadowOf(socket).getInputStreamFeeder().flush();
        long end = System.currentTimeMillis() + 5000;
        while (recorder.axes.size() == before && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
    }

    @Test
    public void theIconOpensThePanelWhoseHidCellLinksAndUnlinks() {
        FloatWindowBigView panel = openPanel();
        TextView status = panel.findViewById(10003);
        TextView label = panel.findViewById(10001);
        clickHid(panel);
        assertEquals(Arrays.asList(7), recorder.states);
        assertEquals("Gamesir-G3s HID模式连接成功", status.getText().toString());
        assertEquals("断开", label.getText().toString());
        clickHid(panel);
        assertEquals(Arrays.asList(7, 8), recorder.states);
        assertEquals("连接", label.getText().toString());

        // The GCM cell starts a scan; the hide cell brings the icon back.
        ((View) panel.findViewById(10004).getParent()).performClick();
        idle();
        assertEquals("正在搜索GCM设备...", status.getText().toString());
        ((View) findByText(panel, "隐藏").getParent()).performClick();
        assertTrue(windows().get(0) instanceof TextView);
    }

    @Test
    public void theSppCellLinksAndItsPacketsAreDecodedLikeBleOnes() throws Exception {
        FloatWindowBigView panel = openPanel();
        ((View) panel.findViewById(10002).getParent()).performClick();
        waitFor(9);
        TextView label = panel.findViewById(10002);
        assertEquals("断开", label.getText().toString());
        Field field = BluetoothInstance.class.getDeclaredField("sppSocket");
        field.setAccessible(true);
        BluetoothSocket socket = (BluetoothSocket) field.get(BluetoothInstance.getInstance());

        feed(socket, 0xA1, 0xC4, 0x80, 0x80, 0x80, 0x80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        feed(socket, 0xA1, 0xC4, 0x80, 0x80, 0x80, 0x80, 0, 0, 0x02, 0, 0, 0, 0, 0, 0, 0);
        assertEquals(Arrays.asList("down 128"), recorder.buttonLog());

        ((View) panel.findViewById(10002).getParent()).performClick();
        assertEquals(Arrays.asList(9, 10), recorder.states);
        assertEquals("连接", label.getText().toString());
    }

    @Test
    public void theSettingsButtonOpensBluetoothSettingsAndTheIconIsBackOnResume() {
        FloatWindowBigView panel = openPanel();
        List<ImageButton> buttons = new ArrayList<>();
        collect(panel, buttons);
        buttons.get(1).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(windows().isEmpty());
        interceptor.onResume();
        assertTrue(windows().get(0) instanceof TextView);
    }

    @Test
    public void aPanelWhoseArtIsMissingStillOpens() {
        android.content.ContextWrapper noArt = new android.content.ContextWrapper(activity) {
            @Override
            public android.content.res.AssetManager getAssets() {
                return android.content.res.Resources.getSystem().getAssets();
            }
        };
        com.xj.gamesir.sdk.floatwindow.MyWindowManager.createBigWindow(noArt);
        assertTrue(windows().get(0) instanceof FloatWindowBigView);
    }

    static void collect(View view, List<ImageButton> found) {
        if (view instanceof ImageButton) {
            found.add((ImageButton) view);
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), found);
            }
        }
    }
}
