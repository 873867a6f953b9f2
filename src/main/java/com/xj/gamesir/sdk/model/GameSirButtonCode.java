/*
 * Maps one int key code to a display name in three steps: an exact match against single-bit values
 * from 0x1 to 0x20000000, then two numeric ranges that get a numbered name, then the plain decimal
 * string. The method keeps no state and never returns null. A mask with several bits set is not
 * split into names: 0x41 matches no case and no range, so it comes back as "65".
 */
package com.xj.gamesir.sdk.model;

/**
 * Names of the SDK key codes: the codes CodeReceiverHelper gives for pad indices and the codes the
 * key-map editor offers. Other codes are shown as their number.
 */
public class GameSirButtonCode {

    /**
     * Each case is one bit, so only a code with exactly one bit set gets a name from the switch.
     * 0x80000 has no case and falls through to the range checks and then to its number.
     */
    public static String getKeyCodeStr2(int keyCode) {
        switch (keyCode) {
            case 0x1:
                return "DPAD_UP";
            case 0x2:
                return "DPAD_DOWN";
            case 0x4:
                return "DPAD_LEFT";
            case 0x8:
                return "DPAD_RIGHT";
            case 0x10:
                return "SELECT";
            case 0x20:
                return "START";
            case 0x40:
                return "A";
            case 0x80:
                return "B";
            case 0x100:
                return "X";
            case 0x200:
                return "Y";
            case 0x400:
                return "L1";
            case 0x800:
                return "R1";
            case 0x1000:
                return "L2";
            case 0x2000:
                return "R2";
            case 0x4000:
                return "L3";
            case 0x8000:
                return "R3";
            case 0x10000:
                return "HOME";
            case 0x20000:
                return "LEFT_STICK";
            case 0x40000:
                return "RIGHT_STICK";
            case 0x100000:
                return "LEFT_STICK_LEFT";
            case 0x200000:
                return "LEFT_STICK_UP";
            case 0x400000:
                return "LEFT_STICK_RIGHT";
            case 0x800000:
                return "LEFT_STICK_DOWN";
            case 0x1000000:
                return "RIGHT_STICK_LEFT";
            case 0x2000000:
                return "RIGHT_STICK_UP";
            case 0x4000000:
                return "RIGHT_STICK_RIGHT";
            case 0x8000000:
                return "RIGHT_STICK_DOWN";
            case 0x10000000:
                return "M1";
            case 0x20000000:
                return "M2";
        }
        // 145..150 are the touchpad buttons E1..E6, 188..203 the extra buttons 1..16.
        if (keyCode >= 145 && keyCode <= 150) {
            // The range check runs only after the switch found no match. Subtracting 144 numbers
            // the range from 1, so 145 gives "TOUCH_E1" and 147 gives "TOUCH_E3".
            return "TOUCH_E" + (keyCode - 144);
        }
        if (keyCode >= 188 && keyCode <= 203) {
            // Subtracting 187 numbers this range from 1, so 188 gives "BUTTON_1" and 203 gives
            // "BUTTON_16".
            return "BUTTON_" + (keyCode - 187);
        }
        // Every other value, including 0, negatives and 151..187, comes back as its decimal
        // digits, for example "151".
        return String.valueOf(keyCode);
    }
}
