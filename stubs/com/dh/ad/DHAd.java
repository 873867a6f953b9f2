package com.dh.ad;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;

/**
 * Stand-in for the ad service (not part of this project): every ad is available and plays at once;
 * the answer echoes the ad type.
 */
public class DHAd {

	public void playAd(Activity activity, String adType, int count, IDHSDKCallback callback) {
		callback.onDHSDKResult(IDHSDKCallback.EVENT_PLAY_AD, 0, "{\"adType\":\"" + adType + "\",\"count\":" + count + "}");
	}

	public void couldPlayAd(Activity activity, String adType, int count, IDHSDKCallback callback) {
		callback.onDHSDKResult(IDHSDKCallback.EVENT_COULD_PLAY_AD, 0, "{\"adType\":\"" + adType + "\",\"canPlay\":true}");
	}
}
