package com.xj.gamesir.sdk;

import android.view.KeyEvent;

import com.xj.gamesir.sdk.model.GameSirButtonCode;

/**
 * One button edge: the SDK key code, KeyEvent.ACTION_DOWN or ACTION_UP, and the pad (1..4).
 */
public class ButtonEvent {
    private long eventTime;
    private int gamepadIndex;
    private int action;
    private int keyCode;
    private KeyEvent keyEvent;

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public int getGamepadIndex() {
        return gamepadIndex;
    }

    public void setGamepadIndex(int gamepadIndex) {
        this.gamepadIndex = gamepadIndex;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    public KeyEvent getKeyEvent() {
        return keyEvent;
    }

    public void setKeyEvent(KeyEvent keyEvent) {
        this.keyEvent = keyEvent;
    }

    public String getKeyCodeStr(int keyCode) {
        return GameSirButtonCode.getKeyCodeStr2(keyCode);
    }
}
