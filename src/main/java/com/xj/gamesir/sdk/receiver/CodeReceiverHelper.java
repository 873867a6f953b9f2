/*
 * Turns broadcasts from a Bluetooth LE gamepad service into calls on an IGameSirEventListener:
 * connection and scan broadcasts become StateEvents, and input reports carrying KEY_CODE and
 * KEY_3D become axis, touch, mouse and button events. Button arrays are compared with the last
 * state kept for each pad, so only changes become down or up events, and each change also updates
 * a per-player list of held keys that is matched against configured combinations to raise
 * composite events. When InputInterceptor.enableKeyCustMap is set, buttons and stick values are
 * remapped through CustomKeyMapView before they reach the listener. Touchpad handling keeps static
 * state (active button, point queue and stack) across successive reports, so reports must arrive
 * in order and all instances share that state.
 */
package com.xj.gamesir.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.xj.gamesir.sdk.AxisEvent;
import com.xj.gamesir.sdk.ButtonEvent;
import com.xj.gamesir.sdk.CompositeButtonEvent;
import com.xj.gamesir.sdk.G5TouchBtnsManager;
import com.xj.gamesir.sdk.GamesirIndex;
import com.xj.gamesir.sdk.IGameSirEventListener;
import com.xj.gamesir.sdk.InputInterceptor;
import com.xj.gamesir.sdk.MouseEvent;
import com.xj.gamesir.sdk.StateEvent;
import com.xj.gamesir.sdk.TouchData;
import com.xj.gamesir.sdk.bluetooth.LogUtil;
import com.xj.gamesir.sdk.bluetooth.ble.BluetoothBLeService;
import com.xj.gamesir.sdk.bluetooth.ble.Gamesir;
import com.xj.gamesir.sdk.floatwindow.CustomKeyMapView;
import com.xj.gamesir.sdk.floatwindow.MyWindowManager;
import com.xj.gamesir.sdk.model.TouchMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.LinkedBlockingQueue;

public class CodeReceiverHelper extends BroadcastReceiver {

    /**
     * Type 1 makes onReceive ignore every broadcast; any other value, including the default 2,
     * processes them.
     */
    private int receiverType = 2;

    public SparseArray<SparseArray<String>> getAllCompositeButton() {
        return allCompositeButton;
    }

    public void setAllCompositeButton(SparseArray<SparseArray<String>> allCompositeButton) {
        this.allCompositeButton = allCompositeButton;
    }

    private SparseArray<SparseArray<String>> allCompositeButton = new SparseArray<>();
    private static int[] gamepadStates = new int[4];
    // 是否第一次进入
    private static int[] initFlags = new int[4];

    /**
     * Last state (0 or 1) of each synthetic axis key code produced by axisEventInterceptor, so
     * that method emits a down or up only on a transition. It is static, so every pad and every
     * instance shares one set of states.
     */
    private static Map<Integer, Integer> keyStates = new HashMap<>();

    /**
     * Player index (1 to 4) to that player's combinations. findComboName reads the inner map with
     * keys 0 to size-1, and in each list element 0 is the combination name and the remaining
     * elements are key codes written as decimal strings.
     */
    public static Map<Integer, Map<Integer, List<String>>> allComButtonMap = new LinkedHashMap<>();

    /**
     * Touchpad button currently selected, or -1 for none. A "nail" button keeps its value after
     * the finger lifts, until the buffered points have been replayed.
     */
    private static int activeTouchBtn = -1;
    /**
     * True from the report that selects a button until the report with coordinates (0,0).
     */
    private static boolean touchActive = false;
    /**
     * Translated points buffered for a nail button while it is held, oldest first, capped at that
     * button's nail count.
     */
    private static LinkedBlockingQueue<TouchData> touchQueue = new LinkedBlockingQueue<TouchData>();
    /**
     * Used only on release to reverse the buffered points, so the replay runs from the newest
     * point to the oldest.
     */
    private static Stack<TouchData> touchStack = new Stack<TouchData>();
    /**
     * Starts as the shared singleton; setG5TouchBtnsManager swaps it for every instance.
     */
    private static G5TouchBtnsManager btnsManager = G5TouchBtnsManager.getInstance();

    private static boolean ignoreTouchFlag = false;
    private static boolean releaseFlag = false;
    private static boolean sentFlag = false;
    private static int lastIndex = -1;
    private static int lastPressedIndex = -1;
    private static long touchStartTime = -1;
    private static long lastTouchTime;

    /**
     * Per gamepad index, the last dispatched state (1 down, 0 up) of each button slot.
     * SparseIntArray.get returns 0 for unseen slots, so a slot that reports 0 the first time
     * dispatches nothing.
     */
    private SparseArray<SparseIntArray> keyStateByPad = new SparseArray<>();

    private int[] buttonStates = new int[40];
    private int pendingIndex = -1;

    public static void setG5TouchBtnsManager(G5TouchBtnsManager btnsManager) {
        // Replaces the static manager for all instances and applies its button data right away, so
        // later touch reports use the new configuration.
        CodeReceiverHelper.btnsManager = btnsManager;
        CodeReceiverHelper.btnsManager.applyButtonData();
    }

    /**
     * Writes the static map shared by every instance, then empties the held-key lists so keys held
     * under the old combinations cannot complete a new one.
     */
    public void setAllCompositeButton(Map<Integer, Map<Integer, List<String>>> map1) {
        this.allComButtonMap = map1;
        resetPressedKeys();
    }

    /**
     * Player index 1 to 4 mapped to the key codes, as strings, that are currently held, in press
     * order. onKeyDown and onKeyUp read these lists without a null check, so all four must exist.
     */
    private Map<Integer, List<String>> pressedKeysByPad = new LinkedHashMap<>();

    private IGameSirEventListener listener;

    public CodeReceiverHelper(int type, IGameSirEventListener listener) {
        this.receiverType = type;
        this.listener = listener;
        for (int i = 0; i < buttonStates.length; i++) {
            buttonStates[i] = 0;
        }
        // Creates the four empty held-key lists before any report can arrive.
        resetPressedKeys();
    }

    /**
     * 按钮、方向发生变化时回调到此处。
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // A type-1 helper returns here for every action, including connection and scan broadcasts.
        if (1 == this.receiverType) {
            return;
        }
        // Marks the link as up in the floating window and in InputInterceptor, reports usage with
        // the device name and Build.MODEL, sends state 11, and clears held keys so nothing carries
        // over from an earlier connection.
        if ("ACTION_BLE_CONNECTED".equals(intent.getAction())) {
            MyWindowManager.isBLEConnnected = true;
            MyWindowManager.conn_dev_name = intent.getStringExtra("BLE_DEVICE_NAME");
            MyWindowManager.updateBleStatus("断开");
            MyWindowManager.updateConnLog(MyWindowManager.conn_dev_name + " GCM模式连接成功");
            MyWindowManager.updateConnIcon();
            InputInterceptor.gamesirBLEConnected = true;
            InputInterceptor.report_usage(MyWindowManager.conn_dev_name, Build.MODEL, "ble_model");
            StateEvent event = new StateEvent();
            event.setState(11);
            listener.onGamesirStateEvent(event);
            resetPressedKeys();
        } else if ("ACTION_BLE_DISCONNECTED".equals(intent.getAction())) {
            MyWindowManager.isBLEConnnected = false;
            MyWindowManager.conn_dev_name = intent.getStringExtra("BLE_DEVICE_NAME");
            MyWindowManager.updateBleStatus("连接");
            MyWindowManager.updateConnLog(MyWindowManager.conn_dev_name + " GCM模式断开连接");
            MyWindowManager.updateConnIcon();
            InputInterceptor.gamesirBLEConnected = false;
            StateEvent event = new StateEvent();
            event.setState(12);
            listener.onGamesirStateEvent(event);
            resetPressedKeys();
        } else if ("ACTION_BLE_SCAN_START".equals(intent.getAction())) {
            MyWindowManager.updateConnLog("正在搜索GCM设备...");
            StateEvent event = new StateEvent();
            event.setState(1);
            listener.onGamesirStateEvent(event);
        } else if ("ACTION_BLE_SCAN_STOP".equals(intent.getAction())) {
            // A scan stop that follows a successful connection raises no event, so listeners only
            // hear state 2 when the scan ended without a device.
            if (!MyWindowManager.isBLEConnnected) {
                MyWindowManager.updateConnLog("搜索GCM设备结束");
                StateEvent event = new StateEvent();
                event.setState(2);
                listener.onGamesirStateEvent(event);
            }
        } else if (intent.hasExtra("KEY_CODE")) {
            // A status report (0xC9) carries no KEY_CODE and is not input. keycode and KEY_3D
            // must both be present. KEY_3D needs at least 8 values, read in the order below.
            int[] keycode = intent.getIntArrayExtra("KEY_CODE");
            float[] keycode3D = intent.getFloatArrayExtra("KEY_3D");
            // Optional. When absent the report is treated as a plain gamepad report; its length
            // selects touchpad (4) or mouse (3) handling below.
            int[] keyTouch = intent.getIntArrayExtra("KEY_TOUCH");
            String log = "";
            if (InputInterceptor.isDebug) {
                for (int i = 0; i < keycode.length; i++) {
                    log += keycode[i];
                }
                String log3D = "";
                for (int i = 0; i < keycode3D.length; i++) {
                    log3D += keycode3D[i];
                }
            }

            // When the extra is missing, 10000 is passed on to GamesirIndex.getGamapadIndex.
            int gamepadInfo = intent.getIntExtra("KEY_INDEX", 10000);

            AxisEvent axisEvent = new AxisEvent();
            axisEvent.setEventTime(System.currentTimeMillis());
            axisEvent.setGamepadIndex(GamesirIndex.getGamapadIndex(gamepadInfo));
            axisEvent.setLeft3DX(keycode3D[0]);
            axisEvent.setLeft3DY(keycode3D[1]);
            axisEvent.setRight3DZ(keycode3D[2]);
            axisEvent.setRight3DRZ(keycode3D[3]);
            axisEvent.setL2(keycode3D[4]);
            axisEvent.setR2(keycode3D[5]);
            axisEvent.setHatX(keycode3D[6]);
            axisEvent.setHatY(keycode3D[7]);
            // The motion event uses the left stick X and Y as its coordinates, with an event time
            // 100 ms after its down time.
            MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_MOVE, axisEvent.getLeft3DX(), axisEvent.getLeft3DY(), 0);
            axisEvent.setMontionEvent(motionEvent);

            // A KEY_TOUCH array whose length is neither 3 nor 4 matches no branch, so that report
            // dispatches no axis, touch or button event at all.
            if (keyTouch != null) {
                if (keyTouch.length == 4) {
                    // In OriginalMode the touch data is only forwarded through onGamesirTouch
                    // below; sticks and buttons take the same path as a report without touch data.
                    // In every other mode handleTouchpad dispatches both.
                    if (btnsManager.getMode() == TouchMode.OriginalMode) {
                        // 原生模式实现摇杆透传
                        if (!InputInterceptor.enableKeyCustMap) {
                            listener.onGamesirAxisEvent(axisEvent);
                        } else {
                            axisEventInterceptor(axisEvent, listener);
                        }

                        ButtonEvent buttonEvent = new ButtonEvent();
                        buttonEvent.setEventTime(System.currentTimeMillis());
                        buttonEvent.setGamepadIndex(GamesirIndex.getGamapadIndex(gamepadInfo));
                        updateButtons(keycode, buttonEvent, null);
                    } else {
                        handleTouchpad(keyTouch, keycode, gamepadInfo, axisEvent);
                    }
                    LogUtil.o("key_Toutch len:" + keyTouch.length);
                    // Called after either branch with the raw touchpad X and Y.
                    listener.onGamesirTouch(keyTouch[1], keyTouch[2]);
                } else if (keyTouch.length == 3) {
                    // A three-value report is read as wheel, X, Y.
                    LogUtil.i("Key_Touch", " " + keyTouch[0] + " " + keyTouch[1] + " " + keyTouch[2]);
                    // 鼠标事件
                    MouseEvent mouseEvent = new MouseEvent();
                    mouseEvent.setWheel(keyTouch[0]);
                    mouseEvent.setX(keyTouch[1]);
                    mouseEvent.setY(keyTouch[2]);
                    listener.onGamesirMouseEvent(mouseEvent);

                    // 将按钮事件也发送一次
                    ButtonEvent buttonEvent = new ButtonEvent();
                    buttonEvent.setEventTime(System.currentTimeMillis());
                    buttonEvent.setGamepadIndex(GamesirIndex.getGamapadIndex(gamepadInfo));
                    updateButtons(keycode, buttonEvent, null);
                }
            } else {
                // Plain report: sticks go straight to the listener or through the remapping
                // interceptor, then buttons are diffed.
                if (!InputInterceptor.enableKeyCustMap) {
                    listener.onGamesirAxisEvent(axisEvent);
                } else {
                    axisEventInterceptor(axisEvent, listener);
                }
                ButtonEvent buttonEvent = new ButtonEvent();
                buttonEvent.setEventTime(System.currentTimeMillis());
                buttonEvent.setGamepadIndex(GamesirIndex.getGamapadIndex(gamepadInfo));
                updateButtons(keycode, buttonEvent, null);
            }
        }
    }

    /**
     * Runs a small state machine on a four-value touch report (index 1 is X, 2 is Y, 3 a press
     * flag): select a touchpad button, mark its slot in keycode while held, feed translated points
     * into the right stick, and on release replay buffered points for nail buttons. It writes into
     * the caller's keycode array, so the slot it sets is then diffed by updateButtons like a
     * physical button.
     */
    private void handleTouchpad(int[] touch, int[] keycode, int gamepadInfo, AxisEvent axisEvent) {
        if (touch.length == 4) {
            // A new button is chosen only while no touch is active, so moving the finger onto
            // another area keeps the first button until the finger lifts.
            if (!touchActive) {
                int idx = Gamesir.touchpadTouchPoint(touch[1], touch[2]);
                // 判断按钮是否符合下发条件
                boolean isDown = btnsManager.isNeedDown(G5TouchBtnsManager.G5BtnID.valueOf(idx));
                // 防止未按下就发送摇杆数据
                if (touch[1] != 0 && touch[2] != 0
                        && (!isDown || (isDown && touch[3] == 1))) {
                    activeTouchBtn = idx;
                    touchActive = true;
                    // Gamesir receives the button index plus one, so index 0 is passed as 1.
                    Gamesir.setNowPressedButtonIndex(activeTouchBtn + 1);
                    Gamesir.setFirstPoint(touch[1], touch[2]);
                    btnsManager.apply(G5TouchBtnsManager.G5BtnID.valueOf(activeTouchBtn));
                    // A new press empties both buffers so points from the previous press are never
                    // replayed.
                    touchQueue.clear();
                    touchStack.clear();
                }
            }

            // (0,0) means the finger lifted. A nail button keeps activeTouchBtn here so the replay
            // step below still knows which button to release.
            if (touch[1] == 0 && touch[2] == 0) {
                Gamesir.resetIgnoredStatus();
                Gamesir.resetNowPressedStatus();

                if (!btnsManager.isIsnail(G5TouchBtnsManager.G5BtnID.valueOf(activeTouchBtn))) {
                    activeTouchBtn = -1;
                }

                touchActive = false;
                touchStartTime = -1;
            }

            // 未选中按钮时不触发方向
            if (activeTouchBtn == -1) {
                // (0,0)时不触发方向
                if (touch[1] == 0 && touch[2] == 0) {
                    axisEvent.setRight3DZ(0f);
                    axisEvent.setRight3DRZ(0f);
                } else {
                    Gamesir.translatePoint(touch[1], touch[2], -1);
                    axisEvent.setRight3DZ(0f);
                    axisEvent.setRight3DRZ(0f);
                }
                LogUtil.o("mSppLister axisEvent1:" + axisEvent.getRight3DZ() + ", " + axisEvent.getRight3DRZ());
                dispatchAxis(axisEvent);
                ButtonEvent buttonEvent = new ButtonEvent();
                buttonEvent.setEventTime(System.currentTimeMillis());
                buttonEvent.setGamepadIndex(GamesirIndex.getGamapadIndex(gamepadInfo));
                updateButtons(keycode, buttonEvent, null);
                return;
            }

            // 释放按钮，则对缓存队列中的数据进行处理
            if (btnsManager.isIsnail(G5TouchBtnsManager.G5BtnID.valueOf(activeTouchBtn)) && !touchActive) {
                int timer = btnsManager.getNailtime(G5TouchBtnsManager.G5BtnID.valueOf(activeTouchBtn));
                while (!touchQueue.isEmpty()) {
                    try {
                        TouchData data = touchQueue.take();
                        if (lastTouchTime - data.time < timer) {
                            touchStack.push(data);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                while (!touchStack.isEmpty()) {
                    // 释放时队列里面的数据都要进行发送
                    TouchData data = touchStack.pop();
                    axisEvent.setRight3DZ(data.x);
                    axisEvent.setRight3DRZ(data.y);
                    dispatchAxis(axisEvent);
                    LogUtil.o("mSppLister axisEvent0:" + axisEvent.getRight3DZ() + ", " + axisEvent.getRight3DRZ());
                }
                // The button slot is cleared after the replay, so updateButtons below sends its up
                // event, and the selection is reset for the next press.
                keycode[shiftTouchpadIndex(activeTouchBtn)] = 0;
                activeTouchBtn = -1;
                touchActive = false;
            } else {
                // Any other selected button keeps its slot at 1 while touching and 0 on (0,0).
                int code = 1;
                if (touch[1] == 0 && touch[2] == 0) {
                    code = 0;
                }
                // The slot index comes from shiftTouchpadIndex, so keycode must be long enough for
                // index + 33 when the button is one of the E1 to E6 touch ids.
                keycode[shiftTouchpadIndex(activeTouchBtn)] = code;
            }

            // 更新按钮状态
            ButtonEvent buttonEvent = new ButtonEvent();
            buttonEvent.setEventTime(System.currentTimeMillis());
            buttonEvent.setGamepadIndex(GamesirIndex.getGamapadIndex(gamepadInfo));
            updateButtons(keycode, buttonEvent, null);

            // Stick values are produced only while a touch is active and the point has left
            // Gamesir's ignored area; otherwise the right stick stays at zero.
            if (touchActive && Gamesir.isMoveOutIgnoredArea(touch[1], touch[2])) {
                // 移出忽略区
                if (activeTouchBtn != -1) {
                    float[] pt = Gamesir.translatePoint(touch[1], touch[2], activeTouchBtn);
                    // Nail buttons buffer each translated point. Once the queue holds nailcount
                    // points the oldest is removed before the new one is added, so with nailcount
                    // 5 it never grows past 5.
                    if (btnsManager.isIsnail(G5TouchBtnsManager.G5BtnID.valueOf(activeTouchBtn))) {
                        // 防止缓冲区超过 配置的指定数目
                        int nailcount = btnsManager.getNailcount(G5TouchBtnsManager.G5BtnID.valueOf(activeTouchBtn));
                        if (touchQueue.size() >= nailcount) {
                            try {
                                touchQueue.take();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // uptimeMillis is used so the release step compares times on the same
                        // clock.
                        lastTouchTime = SystemClock.uptimeMillis();
                        touchQueue.add(new TouchData(pt[0], pt[1], lastTouchTime));
                    }
                    axisEvent.setRight3DZ(pt[0]);
                    axisEvent.setRight3DRZ(pt[1]);
                }
            } else {
                axisEvent.setRight3DZ(0f);
                axisEvent.setRight3DRZ(0f);
            }
        }

        // 如果是(0, 0)点，则不触发方向键
        if (touch[1] == 0 && touch[2] == 0) {
            axisEvent.setRight3DZ(0f);
            axisEvent.setRight3DRZ(0f);
        }
        dispatchAxis(axisEvent);
        LogUtil.o("mSppLister axisEvent2:" + axisEvent.getRight3DZ() + ", " + axisEvent.getRight3DRZ());
    }

    /**
     * Sends touchpad-derived axes to the listener without the remapping interceptor. ABXYMode
     * always zeroes the right stick here, so the touchpad then drives buttons only.
     */
    private void dispatchAxis(AxisEvent axisEvent) {
        if (btnsManager.getMode() == TouchMode.ABXYMode) {
            axisEvent.setRight3DZ(0f);
            axisEvent.setRight3DRZ(0f);
        }
        listener.onGamesirAxisEvent(axisEvent);
    }

    /**
     * The six ids TouchpadTouchE1 to TouchpadTouchE6 add 33 to the index, so index n becomes n +
     * 33; every other id returns its index unchanged.
     */
    private static int shiftTouchpadIndex(int originIndex) {
        int modifiedIndex = originIndex;
        G5TouchBtnsManager.G5BtnID btnID = G5TouchBtnsManager.G5BtnID.valueOf(originIndex);
        switch (btnID) {
            case TouchpadTouchE1:
                modifiedIndex = originIndex + 33;
                break;
            case TouchpadTouchE2:
                modifiedIndex = originIndex + 33;
                break;
            case TouchpadTouchE3:
                modifiedIndex = originIndex + 33;
                break;
            case TouchpadTouchE4:
                modifiedIndex = originIndex + 33;
                break;
            case TouchpadTouchE5:
                modifiedIndex = originIndex + 33;
                break;
            case TouchpadTouchE6:
                modifiedIndex = originIndex + 33;
                break;
        }
        return modifiedIndex;
    }


    /**
     * Turns stick positions into synthetic key codes, reports their down and up transitions as
     * buttons, then rebuilds the axis event only from the axes those codes are mapped to. Every
     * physical axis is zeroed first, so an unmapped stick or trigger reaches the listener as 0. It
     * is static and shares keyStates across all pads.
     */
    public static void axisEventInterceptor(AxisEvent axisEvent, IGameSirEventListener listener) {
        float left3DX = axisEvent.getLeft3DX();
        float left3DY = axisEvent.getLeft3DY();
        float right3DZ = axisEvent.getRight3DZ();
        float right3DRZ = axisEvent.getRight3DRZ();
        Map<Integer, Float> keyStateChange = new HashMap<Integer, Float>();
        // simplify2 gives one code per whole stick (131072 left, 262144 right), set to 1 when
        // either axis of that stick passes 0.1 in magnitude.
        if (CustomKeyMapView.simplify2) {
            if (Math.abs(left3DX) > 0.1 || Math.abs(left3DY) > 0.1) {
                keyStateChange.put(131072, 1f);
            } else {
                keyStateChange.put(131072, 0f);
            }
            if (Math.abs(right3DZ) > 0.1 || Math.abs(right3DRZ) > 0.1) {
                keyStateChange.put(262144, 1f);
            } else {
                keyStateChange.put(262144, 0f);
            }
        } else {
            // Otherwise each stick gives four directional codes, each carrying the positive size
            // of its deflection. Example: left X at -0.6 puts 0.6 under 1048576 and 0 under
            // 4194304. Values within ±0.1 are stored as exactly 0.
            if (axisEvent.getLeft3DY() > 0.1) {
                keyStateChange.put(8388608, axisEvent.getLeft3DY());
            } else {
                keyStateChange.put(8388608, 0f);
            }

            if (axisEvent.getLeft3DX() < -0.1) {
                keyStateChange.put(1048576, -axisEvent.getLeft3DX());
            } else {
                keyStateChange.put(1048576, 0f);
            }

            if (axisEvent.getLeft3DY() < -0.1) {
                keyStateChange.put(2097152, -axisEvent.getLeft3DY());
            } else {
                keyStateChange.put(2097152, 0f);
            }

            if (axisEvent.getLeft3DX() > 0.1) {
                keyStateChange.put(4194304, axisEvent.getLeft3DX());
            } else {
                keyStateChange.put(4194304, 0f);
            }

            if (axisEvent.getRight3DZ() > 0.1) {
                keyStateChange.put(67108864, axisEvent.getRight3DZ());
            } else {
                keyStateChange.put(67108864, 0f);
            }

            if (axisEvent.getRight3DZ() < -0.1) {
                keyStateChange.put(16777216, -axisEvent.getRight3DZ());
            } else {
                keyStateChange.put(16777216, 0f);
            }

            if (axisEvent.getRight3DRZ() > 0.1) {
                keyStateChange.put(134217728, axisEvent.getRight3DRZ());
            } else {
                keyStateChange.put(134217728, 0f);
            }

            if (axisEvent.getRight3DRZ() < -0.1) {
                keyStateChange.put(33554432, -axisEvent.getRight3DRZ());
            } else {
                keyStateChange.put(33554432, 0f);
            }
        }

        // Reports transitions only: down when the stored state is 0 and the value passes 0.1, up
        // only when the value is exactly 0, which is what the dead zone above produces. One
        // ButtonEvent is reused for every entry with its key code and action overwritten, and
        // analyse is false so these presses do not synthesize further axes.
        if (!CustomKeyMapView.simplify) {
            // 遍历 keyStateChange 并发送按键事件
            ButtonEvent keyEvent = new ButtonEvent();
            keyEvent.setEventTime(System.currentTimeMillis());
            keyEvent.setGamepadIndex(axisEvent.getGamepadIndex());
            for (Map.Entry<Integer, Float> entry : keyStateChange.entrySet()) {
                int keyCode = entry.getKey().intValue();
                Float state = entry.getValue();
                if (!keyStates.containsKey(keyCode)) {
                    keyStates.put(keyCode, 0);
                }
                keyEvent.setKeyCode(keyCode);
                if (keyStates.get(keyCode) == 0) {
                    if (state > 0.1f) {
                        keyEvent.setAction(KeyEvent.ACTION_DOWN);
                        // 按键被按下
                        keyStates.put(keyCode, 1);
                        keyEventInterceptor(keyEvent, false, listener);
                    }
                } else {
                    if (state == 0f) {
                        keyEvent.setAction(KeyEvent.ACTION_UP);
                        keyStates.put(keyCode, 0);
                        keyEventInterceptor(keyEvent, false, listener);
                    }
                }
            }
        }

        // The motion event is built from the raw left stick before every axis is cleared below.
        MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_MOVE, axisEvent.getLeft3DX(), axisEvent.getLeft3DY(), 0);
        axisEvent.setMontionEvent(motionEvent);
        axisEvent.setL2(0);
        axisEvent.setR2(0);
        axisEvent.setHatX(0);
        axisEvent.setHatY(0);
        axisEvent.setLeft3DX(0);
        axisEvent.setLeft3DY(0);
        axisEvent.setRight3DZ(0);
        axisEvent.setRight3DRZ(0);

        // 在 keyStateChange 的基础上处理其他业务逻辑（摇杆、扳机等）
        for (Map.Entry<Integer, Float> entry : keyStateChange.entrySet()) {
            int keyCode = entry.getKey().intValue();
            Float state = entry.getValue();
            // Codes below 0.1 are skipped, so a released direction leaves its target axis at the 0
            // set above.
            if (state < 0.1f) {
                continue; // 忽略未按下的按键
            }
            List<Integer> allKeyMaps = CustomKeyMapView.getKeyMaps(keyCode);
            // Codes with no mapping, or whose mapping names none of these axis-type targets, add
            // nothing to the rebuilt event.
            if (allKeyMaps == null
                    || (!allKeyMaps.contains(4096)
                    && !allKeyMaps.contains(8192)
                    && !allKeyMaps.contains(4)
                    && !allKeyMaps.contains(8)
                    && !allKeyMaps.contains(1)
                    && !allKeyMaps.contains(2)
                    && !allKeyMaps.contains(131072)
                    && !allKeyMaps.contains(262144)
                    && !allKeyMaps.contains(1048576)
                    && !allKeyMaps.contains(2097152)
                    && !allKeyMaps.contains(4194304)
                    && !allKeyMaps.contains(8388608)
                    && !allKeyMaps.contains(16777216)
                    && !allKeyMaps.contains(33554432)
                    && !allKeyMaps.contains(67108864)
                    && !allKeyMaps.contains(134217728))) {
                continue;
            }
            // Trigger and hat targets carry the deflection size; 4 and 1 make it negative, so a
            // pair mapped to opposite directions ends with whichever check runs last.
            if (!CustomKeyMapView.simplify) {
                if (allKeyMaps.contains(4096)) {
                    axisEvent.setL2(state);
                }
                if (allKeyMaps.contains(8192)) {
                    axisEvent.setR2(state);
                }

                if (allKeyMaps.contains(4)) {
                    axisEvent.setHatX(-state);
                }
                if (allKeyMaps.contains(8)) {
                    axisEvent.setHatX(state);
                }
                if (allKeyMaps.contains(1)) {
                    axisEvent.setHatY(-state);
                }
                if (allKeyMaps.contains(2)) {
                    axisEvent.setHatY(state);
                }
            }
            // Whole-stick mapping copies both axes of the source stick to each target stick.
            // Example: the left stick mapped to 262144 copies left X and Y into the right Z and
            // RZ.
            if (CustomKeyMapView.simplify2) {
                if (keyCode == 131072) {
                    if (allKeyMaps.contains(131072)) {
                        axisEvent.setLeft3DX(left3DX);
                        axisEvent.setLeft3DY(left3DY);
                    }
                    if (allKeyMaps.contains(262144)) {
                        axisEvent.setRight3DZ(left3DX);
                        axisEvent.setRight3DRZ(left3DY);
                    }
                } else if (keyCode == 262144) {
                    if (allKeyMaps.contains(131072)) {
                        axisEvent.setLeft3DX(right3DZ);
                        axisEvent.setLeft3DY(right3DRZ);
                    }
                    if (allKeyMaps.contains(262144)) {
                        axisEvent.setRight3DZ(right3DZ);
                        axisEvent.setRight3DRZ(right3DRZ);
                    }
                }
            } else {
                // Directional targets write the signed size. When several entries hit the same
                // axis, the one iterated last wins, and HashMap iteration order is not defined.
                if (allKeyMaps.contains(1048576)) {
                    axisEvent.setLeft3DX(-state);
                }
                if (allKeyMaps.contains(2097152)) {
                    axisEvent.setLeft3DY(-state);
                }
                if (allKeyMaps.contains(4194304)) {
                    axisEvent.setLeft3DX(state);
                }
                if (allKeyMaps.contains(8388608)) {
                    axisEvent.setLeft3DY(state);
                }
                if (allKeyMaps.contains(16777216)) {
                    axisEvent.setRight3DZ(-state);
                }
                if (allKeyMaps.contains(33554432)) {
                    axisEvent.setRight3DRZ(-state);
                }
                if (allKeyMaps.contains(67108864)) {
                    axisEvent.setRight3DZ(state);
                }
                if (allKeyMaps.contains(134217728)) {
                    axisEvent.setRight3DRZ(state);
                }
            }
        }
        // One axis event is sent on every call, even when no mapped code is active, in which case
        // all axes are zero.
        listener.onGamesirAxisEvent(axisEvent);
    }

    /**
     * 统一更新多按钮状态并发送事件
     *
     * @param keycode     按钮数组（1=按下，0=释放）
     * @param keyEvent    事件对象
     * @param modifyState 未使用
     */
    private void updateButtons(int[] keycode, ButtonEvent keyEvent, int[] modifyState) {
        // Creates the pad's state array lazily, so the first report for a new index starts from
        // all slots up.
        if (keyStateByPad.get(keyEvent.getGamepadIndex()) == null) {
            SparseIntArray sparseIntArray = new SparseIntArray();
            keyStateByPad.put(keyEvent.getGamepadIndex(), sparseIntArray);
        }

        // The first-report flags are indexed by (index - 1) % 4, one slot per pad, and the index
        // must be 1 or more. The first report that reaches a slot only sets its
        // flag and dispatches nothing. These flags are static, so every receiver instance shares
        // them.
        int gamepadIndex = (keyEvent.getGamepadIndex() - 1) % 4;
        if (initFlags[gamepadIndex] == 0) {
            initFlags[gamepadIndex] = 1;
        } else {
            LogUtil.o("keycode length:" + keycode.length);
            // Position i in the array is the button index passed to getCodeByIndex. Example: slot
            // 3 previously 0 and now 1 sends one ACTION_DOWN with getCodeByIndex(3) and stores 1;
            // reporting 1 again sends nothing until it returns to 0. Any non-1 value counts as
            // released.
            for (int i = 0; i < keycode.length; i++) {
                if (keycode[i] == 1) {
                    if (keyStateByPad.get(keyEvent.getGamepadIndex()).get(i) != 1) {
                        dispatchKey(KeyEvent.ACTION_DOWN, getCodeByIndex(i), keyEvent);
                        keyStateByPad.get(keyEvent.getGamepadIndex()).put(i, 1);
                    }
                } else {
                    if (keyStateByPad.get(keyEvent.getGamepadIndex()).get(i) != 0) {
                        dispatchKey(KeyEvent.ACTION_UP, getCodeByIndex(i), keyEvent);
                        keyStateByPad.get(keyEvent.getGamepadIndex()).put(i, 0);
                    }
                }
            }
        }

    }

    /**
     * 按钮编号转换
     *
     * @param index 手柄给出的索引
     * @return 事件分发时使用的键值
     */
    public int getCodeByIndex(int index) {
        // The table is chosen from the connected device name on every call; a name containing
        // "x1", in any case, selects the first table.
        boolean isX1 = BluetoothBLeService.getGamesirName().toLowerCase().contains("x1");
        if (isX1) {
            // Several indices share a value, for example 9 and 13 both give 32 and 8 and 164 both
            // give 16, so those buttons cannot be told apart downstream.
            switch (index) {
                case 0:
                    return 61;
                case 1:
                    return 57;
                case 2:
                    return 113;
                case 3:
                    return 1001;
                case 4:
                    return 8;
                case 5:
                    return 9;
                case 6:
                    return 10;
                case 7:
                    return 11;
                case 8:
                    return 16;
                case 9:
                    return 32;
                case 10:
                    return 51;
                case 11:
                    return 47;
                case 12:
                    return 29;
                case 13:
                    return 32;
                case 14:
                    return 1002;
                case 15:
                    return 62;
                case 16:
                    return 65536;
                case 17:
                    return 268435456;
                case 18:
                    return 536870912;
                case 21:
                    return 59;
                case 22:
                    return 70;
                case 23:
                    return 41;
                case 24:
                    return 45;
                case 25:
                    return 35;
                case 26:
                    return 33;
                case 27:
                    return 12;
                case 28:
                    return 52;
                case 29:
                    return 46;
                case 30:
                    return 31;
                case 31:
                    return 54;
                case 32:
                    return 30;
                case 33:
                    return 200;
                case 34:
                    return 201;
                case 35:
                    return 34;
                case 36:
                    return 203;
                case 37:
                    return 145;
                case 38:
                    return 146;
                case 39:
                    return 147;
                case 40:
                    return 148;
                case 41:
                    return 149;
                case 42:
                    return 150;
                case 101:
                    return 111;
                case 102:
                    return 131;
                case 103:
                    return 132;
                case 104:
                    return 133;
                case 105:
                    return 134;
                case 106:
                    return 135;
                case 107:
                    return 136;
                case 108:
                    return 137;
                case 109:
                    return 138;
                case 110:
                    return 139;
                case 111:
                    return 140;
                case 112:
                    return 141;
                case 113:
                    return 142;
                case 114:
                    return 370;
                case 115:
                    return 116;
                case 116:
                    return 121;
                case 117:
                    return 68;
                case 118:
                    return 69;
                case 119:
                    return 67;
                case 120:
                    return 124;
                case 121:
                    return 374;
                case 122:
                    return 92;
                case 123:
                    return 143;
                case 124:
                    return 154;
                case 125:
                    return 155;
                case 126:
                    return 156;
                case 127:
                    return 157;
                case 128:
                    return 48;
                case 129:
                    return 53;
                case 130:
                    return 49;
                case 131:
                    return 37;
                case 132:
                    return 43;
                case 133:
                    return 44;
                case 134:
                    return 71;
                case 135:
                    return 72;
                case 136:
                    return 112;
                case 137:
                    return 123;
                case 138:
                    return 93;
                case 139:
                    return 115;
                case 140:
                    return 36;
                case 141:
                    return 38;
                case 142:
                    return 39;
                case 143:
                    return 40;
                case 144:
                    return 73;
                case 145:
                    return 74;
                case 146:
                    return 75;
                case 147:
                    return 66;
                case 148:
                    return 50;
                case 149:
                    return 30;
                case 150:
                    return 42;
                case 151:
                    return 55;
                case 152:
                    return 56;
                case 153:
                    return 76;
                case 154:
                    return 382;
                case 155:
                    return 381;
                case 156:
                    return 380;
                case 157:
                    return 379;
                case 158:
                    return 158;
                case 159:
                    return 401;
                case 160:
                    return 122;
                case 161:
                    return 13;
                case 162:
                    return 14;
                case 163:
                    return 15;
                case 164:
                    return 16;
                case 165:
                    return 7;
                case 166:
                    return 1003;
            }
        } else {
            // This table covers indices 0 to 18 and 21 to 42 only.
            switch (index) {
                case 0:
                    return 64;
                case 1:
                    return 128;
                case 2:
                    return 256;
                case 3:
                    return 512;
                case 4:
                    return 1024;
                case 5:
                    return 2048;
                case 6:
                    return 4096;
                case 7:
                    return 8192;
                case 8:
                    return 16;
                case 9:
                    return 32;
                case 10:
                    return 1;
                case 11:
                    return 2;
                case 12:
                    return 4;
                case 13:
                    return 8;
                case 14:
                    return 16384;
                case 15:
                    return 32768;
                case 16:
                    return 65536;
                case 17:
                    return 268435456;
                case 18:
                    return 536870912;
                case 21:
                    return 188;
                case 22:
                    return 189;
                case 23:
                    return 190;
                case 24:
                    return 191;
                case 25:
                    return 192;
                case 26:
                    return 193;
                case 27:
                    return 194;
                case 28:
                    return 195;
                case 29:
                    return 196;
                case 30:
                    return 197;
                case 31:
                    return 198;
                case 32:
                    return 199;
                case 33:
                    return 200;
                case 34:
                    return 201;
                case 35:
                    return 202;
                case 36:
                    return 203;
                case 37:
                    return 145;
                case 38:
                    return 146;
                case 39:
                    return 147;
                case 40:
                    return 148;
                case 41:
                    return 149;
                case 42:
                    return 150;
            }
        }

        // Any index with no case in the chosen table, such as 19 or 20, falls back to 64, the same
        // value index 0 has in the second table.
        return 64;
    }

    /**
     * Maps a one-bit mask to a button index usable with getCodeByIndex. Example: 0x10 gives 8.
     * Only exact single-bit values match; 0, 0x40 or a mask with two bits set give 0.
     */
    private int bitToButtonIndex(int bit) {
        switch (bit) {
            case 0x1:
                return 10;
            case 0x2:
                return 11;
            case 0x4:
                return 12;
            case 0x8:
                return 13;
            case 0x10:
                return 8;
            case 0x20:
                return 9;
            case 0x80:
                return 1;
            case 0x100:
                return 2;
            case 0x200:
                return 3;
            case 0x400:
                return 4;
            case 0x800:
                return 5;
            case 0x1000:
                return 6;
            case 0x2000:
                return 7;
            case 0x4000:
                return 14;
            case 0x8000:
                return 15;
            case 0x10000:
                return 16;
            default:
                return 0;
        }
    }

    /**
     * Empties every held-key list and recreates lists for players 1 to 4, so onKeyDown and onKeyUp
     * always find a list.
     */
    private void resetPressedKeys() {
        if (pressedKeysByPad != null) {
            pressedKeysByPad.clear();
        }
        for (int i = 1; i <= 4; i++) {
            if (pressedKeysByPad.get(i) == null) {
                pressedKeysByPad.put(i, new ArrayList<>());
            }
        }
    }

    /**
     * Element 0 of combo is the name and is skipped. The combination matches only when exactly its
     * keys are held, in any order. Example: combo ["Dash", "96", "97"] matches held ["97", "96"]
     * but not ["96", "97", "99"], because an extra held key changes the count.
     */
    private boolean isComboPressed(List combo, List pressed) {
        if (combo.size() - 1 == pressed.size()) {
            for (int i = 1; i < combo.size(); i++) {
                if (!pressed.contains(combo.get(i))) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns the name of the first matching combination, scanning positions 0 to size-1, or null
     * when the player has no combinations or none match.
     */
    private String findComboName(int playerIdx) {
        LogUtil.o("isComBtn idx:" + playerIdx);
        Map<Integer, List<String>> playerCombos = allComButtonMap.get(playerIdx);

        if (playerCombos != null) {
            for (int i = 0; i < playerCombos.size(); i++) {
                List<String> combo = playerCombos.get(i);
                if (isComboPressed(combo, pressedKeysByPad.get(playerIdx))) {
                    return combo.get(0);
                }
            }
            return null;
        }
        return null;
    }

    public String onKeyDown(int playerIdx, int keyCode) {
        // Pad numbers 1 to 4 are players 1 to 4.
        int playerIndex = (playerIdx - 1) % 4 + 1;
        List<String> playerKeys = pressedKeysByPad.get(playerIndex);
        // The key is added before matching, so a combination fires when its last member goes down.
        playerKeys.add(String.valueOf(keyCode));

        return findComboName(playerIndex);
    }

    public String onKeyUp(int playerIdx, int keyCode) {
        int playerIndex = (playerIdx - 1) % 4 + 1;
        List<String> playerKeys = pressedKeysByPad.get(playerIndex);
        String result = null;
        // Matching runs before the key is removed, so the composite up is reported when the first
        // member of a held combination is released, while the full set is still in the list.
        if (allComButtonMap.get(playerIndex) != null) {
            result = findComboName(playerIndex);
            playerKeys.remove(String.valueOf(keyCode));
        } else {
            playerKeys.remove(String.valueOf(keyCode));
        }
        return result;
    }

    /**
     * Fills the event, updates combination tracking, then sends the button. On the same change any
     * composite event reaches the listener before the button event.
     */
    private void dispatchKey(int action, int keyCode, ButtonEvent keyEvent) {
        KeyEvent k = new KeyEvent(action, keyCode);
        keyEvent.setKeyEvent(k);
        keyEvent.setAction(action);
        keyEvent.setKeyCode(keyCode);
        if (action == KeyEvent.ACTION_DOWN) {
            String keyName = onKeyDown(keyEvent.getGamepadIndex(), keyCode);
            if (keyName != null) {
                CompositeButtonEvent cbe = new CompositeButtonEvent();
                cbe.setCompositeName(keyName);
                cbe.setEventTime(System.currentTimeMillis());
                cbe.setAction(KeyEvent.ACTION_DOWN);
                cbe.setGamepadIndex(keyEvent.getGamepadIndex());
                listener.onGamesirCompositeButtonEvent(cbe);
            }
        } else {
            String keyName = onKeyUp(keyEvent.getGamepadIndex(), keyCode);
            if (keyName != null) {
                CompositeButtonEvent cbe = new CompositeButtonEvent();
                cbe.setCompositeName(keyName);
                cbe.setEventTime(System.currentTimeMillis());
                cbe.setAction(KeyEvent.ACTION_UP);
                cbe.setGamepadIndex(keyEvent.getGamepadIndex());
                listener.onGamesirCompositeButtonEvent(cbe);
            }
        }

        // With remapping on, the button goes through keyEventInterceptor with analyse true, so
        // mapped axis targets also produce an axis event.
        if (!InputInterceptor.enableKeyCustMap) {
            listener.onGamesirButtonEvent(keyEvent);
        } else {
            keyEventInterceptor(keyEvent, true, listener);
        }
    }

    /**
     * Sends the event once for each key code the source code is mapped to, overwriting keyEvent's
     * key code each time, so afterwards it holds the last target. A code with no mapping sends
     * nothing, so the press is dropped. With analyse set it also builds an axis event giving full
     * deflection on down and 0 on up.
     */
    public static void keyEventInterceptor(ButtonEvent keyEvent, boolean analyse, IGameSirEventListener listener) {
        List<Integer> allKeyMaps = CustomKeyMapView.getKeyMaps(keyEvent.getKeyCode());
        if (allKeyMaps != null) {
            for (Integer key : allKeyMaps) {
                keyEvent.setKeyCode(key);
                listener.onGamesirButtonEvent(keyEvent);
            }
            // The whole-stick codes 131072 and 262144 are not in this list, so on their own they
            // produce only button events.
            if (analyse && (allKeyMaps.contains(4096)
                    || allKeyMaps.contains(8192)
                    || allKeyMaps.contains(4)
                    || allKeyMaps.contains(8)
                    || allKeyMaps.contains(1)
                    || allKeyMaps.contains(2)
                    || allKeyMaps.contains(1048576)
                    || allKeyMaps.contains(2097152)
                    || allKeyMaps.contains(4194304)
                    || allKeyMaps.contains(8388608)
                    || allKeyMaps.contains(16777216)
                    || allKeyMaps.contains(33554432)
                    || allKeyMaps.contains(67108864)
                    || allKeyMaps.contains(134217728))) {
                AxisEvent axisEvent = new AxisEvent();
                axisEvent.setEventTime(System.currentTimeMillis());
                axisEvent.setGamepadIndex(keyEvent.getGamepadIndex());
                if (allKeyMaps.contains(4096)) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        axisEvent.setL2(1f);
                    } else {
                        axisEvent.setL2(0f);
                    }
                }
                if (allKeyMaps.contains(8192)) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        axisEvent.setR2(1f);
                    } else {
                        axisEvent.setR2(0f);
                    }
                }

                if (allKeyMaps.contains(4)) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        axisEvent.setHatX(-1f);
                    } else {
                        axisEvent.setHatX(0f);
                    }
                }
                if (allKeyMaps.contains(8)) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        axisEvent.setHatX(1f);
                    } else {
                        axisEvent.setHatX(0f);
                    }
                }
                if (allKeyMaps.contains(1)) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        axisEvent.setHatY(-1f);
                    } else {
                        axisEvent.setHatY(0f);
                    }
                }
                if (allKeyMaps.contains(2)) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        axisEvent.setHatY(1f);
                    } else {
                        axisEvent.setHatY(0f);
                    }
                }
                // Stick targets are set only when simplify is off; trigger and hat targets are set
                // in both cases.
                if (!CustomKeyMapView.simplify) {
                    if (allKeyMaps.contains(1048576)) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            axisEvent.setLeft3DX(-1f);
                        } else {
                            axisEvent.setLeft3DX(0f);
                        }
                    }
                    if (allKeyMaps.contains(2097152)) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            axisEvent.setLeft3DY(-1f);
                        } else {
                            axisEvent.setLeft3DY(0f);
                        }
                    }
                    if (allKeyMaps.contains(4194304)) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            axisEvent.setLeft3DX(1f);
                        } else {
                            axisEvent.setLeft3DX(0f);
                        }
                    }
                    if (allKeyMaps.contains(8388608)) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            axisEvent.setLeft3DY(1f);
                        } else {
                            axisEvent.setLeft3DY(0f);
                        }
                    }
                    if (allKeyMaps.contains(16777216)) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            axisEvent.setRight3DZ(-1f);
                        } else {
                            axisEvent.setRight3DZ(0f);
                        }
                    }
                    if (allKeyMaps.contains(33554432)) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            axisEvent.setRight3DRZ(-1f);
                        } else {
                            axisEvent.setRight3DRZ(0f);
                        }
                    }
                    if (allKeyMaps.contains(67108864)) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            axisEvent.setRight3DZ(1f);
                        } else {
                            axisEvent.setRight3DZ(0f);
                        }
                    }
                    if (allKeyMaps.contains(134217728)) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            axisEvent.setRight3DRZ(1f);
                        } else {
                            axisEvent.setRight3DRZ(0f);
                        }
                    }
                }
                MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_MOVE, axisEvent.getLeft3DX(), axisEvent.getLeft3DY(), 0);
                axisEvent.setMontionEvent(motionEvent);
                listener.onGamesirAxisEvent(axisEvent);
            }
        }
    }


    /**
     * Maps a raw value centred on 256 to -1..1: (value - 256) / 256. Example: 384 gives 0.5, 5
     * gives about -0.98 and snaps to -1, and 260 gives about 0.016, which falls inside the ±0.02
     * dead zone and becomes 0.
     */
    private float normalizeAxis(int axisValue) {
        float axis = (axisValue - 256f) / 256f;
        if (axis < -0.98) {
            axis = -1;
        }
        if (axis > 0.98) {
            axis = 1;
        }
        if (axis > -0.02 && axis < 0.02) {
            axis = 0;
        }
        return axis;
    }
}
