package com.dh.analysis;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;

import java.util.Map;

/**
 * Base of an analytics channel.
 */
public abstract class AnalysisChannel {

	public abstract String sdkVersion();

	public abstract void init(Activity activity, IDHSDKCallback dhsdkCallback);

	public abstract void setUid(Activity activity, String uid);

	public abstract void trackEvent(Activity activity, String eventName, Map<String, Object> eventValue);
}
