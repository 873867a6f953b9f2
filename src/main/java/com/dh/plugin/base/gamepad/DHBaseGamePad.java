package com.dh.plugin.base.gamepad;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.base.gamepad.callback.DHGamePadEventListener;

/**
 * The gamepad module as the game sees it.
 */
public abstract class DHBaseGamePad {

	public abstract void init(Activity activity, IDHSDKCallback dhsdkCallback);

	public abstract void connect(Context c);

	public abstract void disConnect(Context c);

	public abstract void setDHGamePadEventListener(DHGamePadEventListener listener);

	public abstract void onResume(Activity activity);

	public abstract void onDestroy(Activity activity);

	public abstract boolean dispatchKeyEvent(KeyEvent event);

	public abstract boolean dispatchGenericMotionEvent(MotionEvent event);
}
