/*
 * Public-field record of one stick sample: its position and a timestamp, all set together by the
 * constructor.
 */
package com.xj.gamesir.sdk;

/**
 * One right-stick sample of a touch, kept for the nail replay.
 */
public class TouchData {
    public float x;
    public float y;
    public long time;

    public TouchData(float x, float y, long time) {
        this.x = x;
        this.y = y;
        this.time = time;
    }
}
