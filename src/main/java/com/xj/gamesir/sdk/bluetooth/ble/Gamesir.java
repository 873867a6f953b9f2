/*
 * Static helpers with shared touch state, meant to be called in order for one touch: setFirstPoint
 * at touch-down, then touchpadTouchPoint, isMoveOutIgnoredArea and translatePoint for each point,
 * and resetIgnoredStatus when the touch ends. All state is static, so only one touch is tracked at
 * a time.
 */
package com.xj.gamesir.sdk.bluetooth.ble;

/**
 * Touchpad geometry and packet decoding of the controller.
 *
 * The controller's packet cipher belongs to the device and is not known here: the decry* methods
 * hand the packet on unchanged, as unsigned bytes (value & 0xff).
 *
 * Touch coordinates run 0..512 with the centre at 256. Points at least INNER_RADIUS from the
 * centre fall in the four edge regions (0 bottom, 1 right, 2 left, 3 top, as MyG5View draws them);
 * points nearer the centre fall on the touch buttons E1..E6 (ids 4..9), one per 60 degree sector
 * clockwise from the right.
 */
public class Gamesir {
    private static final float CENTER = 256f;
    private static final float INNER_RADIUS = 128f;
    /** Distance from the first point that gives full deflection. */
    private static final float STICK_RANGE = 128f;
    /** Movement under this distance from the first point leaves the stick at rest. */
    private static final float IGNORED_RADIUS = 16f;

    /**
     * Start of the current touch; it is the centre until setFirstPoint is called.
     */
    private static float firstX = CENTER;
    private static float firstY = CENTER;
    private static boolean movedOutIgnoredArea = false;
    private static int nowPressedButtonIndex = 0;
    private static byte[] btMac = new byte[6];

    public static void setBTMac(byte[] mac) {
        btMac = mac;
    }

    public static int[] decryJoyData(int[] data) {
        return unsigned(data);
    }

    public static int[] decryJoytouchData(int[] data) {
        return unsigned(data);
    }

    public static int[] decryJoytouchDataG5(int[] data) {
        return unsigned(data);
    }

    /**
     * Keeps the low 8 bits of each value, so -1 becomes 255 and 300 becomes 44; the input array is
     * not changed.
     */
    private static int[] unsigned(int[] data) {
        int[] out = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = data[i] & 0xff;
        }
        return out;
    }

    /**
     * Region or touch button under a point.
     */
    public static int touchpadTouchPoint(int x, int y) {
        float dx = x - CENTER;
        float dy = y - CENTER;
        // The distance is compared squared to skip a square root. For (256,100), dy is -156, and
        // 156 >= 128, so the point is on an edge.
        if (dx * dx + dy * dy >= INNER_RADIUS * INNER_RADIUS) {
            // When |dy| >= |dx| a vertical region is chosen, so exact diagonals go to top or
            // bottom; y grows downward, so dy > 0 means bottom (0).
            if (Math.abs(dy) >= Math.abs(dx)) {
                return dy > 0 ? 0 : 3;
            }
            return dx > 0 ? 1 : 2;
        }
        // atan2 gives -180..180, shifted here to 0..360, and with y downward a growing angle runs
        // clockwise. For (320,256) the angle is 0, giving button 4; for (256,320) it is 90, giving
        // 4 + 1 = 5. The exact centre gives atan2(0,0) = 0, which is button 4.
        double angle = Math.toDegrees(Math.atan2(dy, dx));
        if (angle < 0) {
            angle += 360;
        }
        // The min keeps an angle that rounds up to 360 on button 9 rather than an id of 10.
        return 4 + Math.min(5, (int) (angle / 60));
    }

    public static void setFirstPoint(int x, int y) {
        firstX = x;
        firstY = y;
    }

    /**
     * Right-stick values for a point: its offset from the first point of the touch, scaled so that
     * STICK_RANGE gives 1, and clamped to -1..1. The index names the region or button touched.
     */
    public static float[] translatePoint(int x, int y, int index) {
        // With first point (256,256), the point (320,200) gives (64/128, -56/128) = (0.5,
        // -0.4375); a point 300 to the right clamps to 1.
        return new float[]{clamp((x - firstX) / STICK_RANGE), clamp((y - firstY) / STICK_RANGE)};
    }

    private static float clamp(float value) {
        return Math.max(-1f, Math.min(1f, value));
    }

    /**
     * True once the touch has left the small area around its first point; it stays true until
     * resetIgnoredStatus, so a finger coming back to the start keeps steering.
     */
    public static boolean isMoveOutIgnoredArea(int x, int y) {
        if (!movedOutIgnoredArea) {
            float dx = x - firstX;
            float dy = y - firstY;
            // The test is strictly greater, so a move of exactly 16 still counts as inside.
            movedOutIgnoredArea = dx * dx + dy * dy > IGNORED_RADIUS * IGNORED_RADIUS;
        }
        return movedOutIgnoredArea;
    }

    public static void resetIgnoredStatus() {
        movedOutIgnoredArea = false;
    }

    /** One-based index of the touch button held, 0 for none. */
    public static void setNowPressedButtonIndex(int index) {
        nowPressedButtonIndex = index;
    }

    public static void resetNowPressedStatus() {
        nowPressedButtonIndex = 0;
    }
}
