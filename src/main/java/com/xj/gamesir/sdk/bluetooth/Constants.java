package com.xj.gamesir.sdk.bluetooth;

/**
 * Commands written to the controller.
 */
public class Constants {
    /**
     * Written to the first characteristic of the CHIJISQ service to put the controller in its
     * own (xiaoji) input mode: command 0x0F with mode 0x01.
     */
    public static final byte[] ADB_XIAOJIMODE_DATA = {0x0F, 0x01};
}
