package com.dh.plugin.base.gamepad.callback;

import com.dh.plugin.base.gamepad.entities.DHAxisEvent;
import com.dh.plugin.base.gamepad.entities.DHButtonEvent;
import com.dh.plugin.base.gamepad.entities.DHStateEvent;

/**
 * What a gamepad channel reports to the game.
 */
public interface DHGamePadEventListener {
	void onGamePadTouch(int x, int y);

	void onGamePadStateEvent(DHStateEvent stateEvent);

	void onGamePadButtonEvent(DHButtonEvent buttonEvent);

	void onGamePadAxisEvent(DHAxisEvent axisEvent);
}
