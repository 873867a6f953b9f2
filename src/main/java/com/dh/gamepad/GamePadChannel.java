package com.dh.gamepad;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dh.plugin.base.gamepad.DHBaseGamePad;

/**
 * Base of a controller vendor's channel. Events a channel does not consume are not handled.
 */
public abstract class GamePadChannel extends DHBaseGamePad {

	public abstract boolean getConnectStatus();

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		return false;
	}
}
