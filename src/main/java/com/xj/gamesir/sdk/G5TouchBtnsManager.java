package com.xj.gamesir.sdk;

import com.xj.gamesir.sdk.bluetooth.LogUtil;
import com.xj.gamesir.sdk.model.TouchMode;

import java.util.EnumMap;
import java.util.Map;

/**
 * Settings of the touchpad: the touch mode, and for each region or touch button whether a touch
 * needs a press to start (needDown) and whether its last movement is replayed on release (nail,
 * keeping at most nailcount samples younger than nailtime ms). Settings take effect when
 * applyButtonData runs, which CodeReceiverHelper.setG5TouchBtnsManager does.
 */
public class G5TouchBtnsManager {

    /**
     * Regions 0..3 of Gamesir.touchpadTouchPoint and the touch buttons E1..E6 (4..9), whose ids
     * plus 33 are their key slots 37..42. None (-1) is no button.
     */
    public enum G5BtnID {
        None(-1),
        TouchpadBottom(0),
        TouchpadRight(1),
        TouchpadLeft(2),
        TouchpadTop(3),
        TouchpadTouchE1(4),
        TouchpadTouchE2(5),
        TouchpadTouchE3(6),
        TouchpadTouchE4(7),
        TouchpadTouchE5(8),
        TouchpadTouchE6(9);

        private final int id;

        G5BtnID(int id) {
            this.id = id;
        }

        public static G5BtnID valueOf(int id) {
            for (G5BtnID btnID : values()) {
                if (btnID.id == id) {
                    return btnID;
                }
            }
            return None;
        }
    }

    private static class BtnData {
        boolean needDown;
        boolean nail;
        int nailtime = 100;
        int nailcount = 5;
    }

    private static G5TouchBtnsManager instance = new G5TouchBtnsManager();

    private TouchMode pendingMode = TouchMode.OriginalMode;
    private final Map<G5BtnID, BtnData> pending = new EnumMap<G5BtnID, BtnData>(G5BtnID.class);
    private TouchMode mode = TouchMode.OriginalMode;
    private Map<G5BtnID, BtnData> btnData = new EnumMap<G5BtnID, BtnData>(G5BtnID.class);

    public static G5TouchBtnsManager getInstance() {
        return instance;
    }

    public void setMode(TouchMode mode) {
        pendingMode = mode;
    }

    public void setButtonData(G5BtnID id, boolean needDown, boolean nail, int nailtime, int nailcount) {
        BtnData data = new BtnData();
        data.needDown = needDown;
        data.nail = nail;
        data.nailtime = nailtime;
        data.nailcount = nailcount;
        pending.put(id, data);
    }

    public void applyButtonData() {
        mode = pendingMode;
        btnData = new EnumMap<G5BtnID, BtnData>(pending);
    }

    public TouchMode getMode() {
        return mode;
    }

    private BtnData data(G5BtnID id) {
        BtnData data = btnData.get(id);
        return data != null ? data : new BtnData();
    }

    public boolean isNeedDown(G5BtnID id) {
        return data(id).needDown;
    }

    public boolean isIsnail(G5BtnID id) {
        return data(id).nail;
    }

    public int getNailtime(G5BtnID id) {
        return data(id).nailtime;
    }

    public int getNailcount(G5BtnID id) {
        return data(id).nailcount;
    }

    /**
     * A touch has started on this button.
     */
    public void apply(G5BtnID id) {
        LogUtil.o("touch button " + id + " needDown:" + isNeedDown(id) + " nail:" + isIsnail(id));
    }
}
