package com.dh.platform;

import android.app.Activity;
import android.content.Intent;

import com.dh.callback.IDHSDKCallback;
import com.dh.platform.entities.DHPlatformPayInfo;

/**
 * Base of a sign-in channel.
 */
public abstract class IDHPlatformUnion {

	public abstract String sdkVersion();

	public abstract void init(Activity ctx, IDHSDKCallback dhsdkCallback);

	public abstract void login(Activity ctx, IDHSDKCallback dhsdkCallback);

	public abstract void pay(Activity ctx, DHPlatformPayInfo info, IDHSDKCallback dhsdkCallback);

	public abstract void exit(Activity ctx, IDHSDKCallback dhsdkCallback);

	public abstract void onDestroy(Activity ctx);

	public abstract void onActivityResult(Activity ctx, int requestCode, int resultCode, Intent data);
}
