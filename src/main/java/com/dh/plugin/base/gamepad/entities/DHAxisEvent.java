package com.dh.plugin.base.gamepad.entities;

import android.view.MotionEvent;

/**
 * Stick, trigger and hat values, each in -1..1.
 */
public class DHAxisEvent {
	private long eventTime;
	private int gamepadIndex;
	private float hatX;
	private float hatY;
	private float left3DX;
	private float left3DY;
	private float right3DZ;
	private float right3DRZ;
	private float r2;
	private MotionEvent montionEvent;

	public long getEventTime() {
		return eventTime;
	}

	public void setEventTime(long eventTime) {
		this.eventTime = eventTime;
	}

	public int getGamepadIndex() {
		return gamepadIndex;
	}

	public void setGamepadIndex(int gamepadIndex) {
		this.gamepadIndex = gamepadIndex;
	}

	public float getHatX() {
		return hatX;
	}

	public void setHatX(float hatX) {
		this.hatX = hatX;
	}

	public float getHatY() {
		return hatY;
	}

	public void setHatY(float hatY) {
		this.hatY = hatY;
	}

	public float getLeft3DX() {
		return left3DX;
	}

	public void setLeft3DX(float left3DX) {
		this.left3DX = left3DX;
	}

	public float getLeft3DY() {
		return left3DY;
	}

	public void setLeft3DY(float left3DY) {
		this.left3DY = left3DY;
	}

	public float getRight3DZ() {
		return right3DZ;
	}

	public void setRight3DZ(float right3DZ) {
		this.right3DZ = right3DZ;
	}

	public float getRight3DRZ() {
		return right3DRZ;
	}

	public void setRight3DRZ(float right3DRZ) {
		this.right3DRZ = right3DRZ;
	}

	public float getR2() {
		return r2;
	}

	public void setR2(float r2) {
		this.r2 = r2;
	}

	public MotionEvent getMontionEvent() {
		return montionEvent;
	}

	public void setMontionEvent(MotionEvent montionEvent) {
		this.montionEvent = montionEvent;
	}
}
