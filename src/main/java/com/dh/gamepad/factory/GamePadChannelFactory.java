package com.dh.gamepad.factory;

import com.dh.gamepad.GamePadChannel;
import com.dh.logsdk.log.Log;

/**
 * Finds the channel named in config: com.dh.gamepad.channel.NAME.DHGamePad2NAME.getInstance().
 */
public class GamePadChannelFactory {

	public static GamePadChannel createChannel(String name) {
		try {
			Class<?> type = Class.forName("com.dh.gamepad.channel." + name + ".DHGamePad2" + name);
			return (GamePadChannel) type.getMethod("getInstance").invoke(null);
		} catch (Exception e) {
			Log.e("no gamepad channel " + name + ": " + e);
			return null;
		}
	}
}
