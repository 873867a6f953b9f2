package com.xj.gamesir.sdk;

/**
 * Turns the index a source gives into a pad number 1..4. The BLE service sends 100 and a broadcast
 * without an index reads as 10000; both, like any other value outside 1..4, are pad 1.
 */
public class GamesirIndex {

    public static int getGamapadIndex(int index) {
        if (index >= 1 && index <= 4) {
            return index;
        }
        return 1;
    }
}
