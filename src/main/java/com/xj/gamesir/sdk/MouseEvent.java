/*
 * Plain holder for one mouse report: x and y movement and the wheel, each a bare int with no range
 * check, filled and read through setters and getters only.
 */
package com.xj.gamesir.sdk;

/**
 * Mouse movement of a keyboard/mouse packet: signed x and y steps and the wheel.
 */
public class MouseEvent {
    private int wheel;
    private int x;
    private int y;

    public int getWheel() {
        return wheel;
    }

    public void setWheel(int wheel) {
        this.wheel = wheel;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
