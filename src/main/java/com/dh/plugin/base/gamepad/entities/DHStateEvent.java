package com.dh.plugin.base.gamepad.entities;

/**
 * Link state of the controller, with the controller layer's codes (11 linked, 12 unlinked, ...).
 */
public class DHStateEvent {
	private int state;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
