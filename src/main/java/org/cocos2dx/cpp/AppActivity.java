/*
 * Android entry activity on the Cocos2d-x base class that forwards every lifecycle callback,
 * activity result, new intent, configuration change, back press, key event and generic motion
 * event to the BelveNorHelper singleton. When the activity comes up, the base class runs before
 * the helper; when it goes down, the helper runs first, so the helper always works against a fully
 * created activity. The three static receivers only write a space-separated log line.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.belvenor.BelveNorHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity. It hands its lifecycle, results, keys and motion to BelveNorHelper. The
 * statics are where the game's native code receives SDK results and controller input; that code
 * is not part of this project, so they log what the game would receive under the tag "GameNative".
 */
public class AppActivity extends Cocos2dxActivity {
	/**
	 * Tests read the lines under this tag as the results the game received.
	 */
	private static final String TAG = "GameNative";

	/**
	 * Arguments are logged in order with single spaces between them, for example "dhSDKCallBack 4
	 * 0 logout" for request 4, result 0 and data "logout".
	 */
	public static void dhSDKCallBack(int resultCode, int custResultCode, String data) {
		Log.i(TAG, "dhSDKCallBack " + resultCode + " " + custResultCode + " " + data);
	}

	/**
	 * For a pressed button with code 64 on pad 1 the line reads "GameSirButton true 64 1".
	 */
	public static void GameSirButton(boolean isPress, int keyCode, int gamepadIndex) {
		Log.i(TAG, "GameSirButton " + isPress + " " + keyCode + " " + gamepadIndex);
	}

	public static void GameSirStick(float x, float y) {
		Log.i(TAG, "GameSirStick " + x + " " + y);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BelveNorHelper.getInstance().onCreate();
	}

	@Override
	protected void onStart() {
		super.onStart();
		BelveNorHelper.getInstance().onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		BelveNorHelper.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		// The helper pauses before the base class so it still sees a resumed activity; onStop and
		// onDestroy follow the same order.
		BelveNorHelper.getInstance().onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		BelveNorHelper.getInstance().onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		BelveNorHelper.getInstance().onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		BelveNorHelper.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		BelveNorHelper.getInstance().onNewIntent(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		BelveNorHelper.getInstance().onConfigurationChanged(newConfig);
	}

	/**
	 * Back goes to the SDK; the game leaves through its own exit call.
	 */
	@Override
	public void onBackPressed() {
		BelveNorHelper.getInstance().onBackPressed();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The helper's return value is ignored. The event always continues to the base dispatch,
		// so the engine receives it as well.
		BelveNorHelper.getInstance().dispatchKeyEvent(event);
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		// As with keys, the helper's result does not stop the motion event from reaching the base
		// class.
		BelveNorHelper.getInstance().dispatchGenericMotionEvent(event);
		return super.dispatchGenericMotionEvent(event);
	}
}
