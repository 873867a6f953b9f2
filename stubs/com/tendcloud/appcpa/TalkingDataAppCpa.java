/*
 * Only logs in this stub; the TalkingData SDK reports these events to its servers.
 */
package com.tendcloud.appcpa;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad-tracking SDK (not part of this project): each call is logged under the tag
 * "TalkingDataAppCpa" with its arguments; the init line also tells whether verbose logging is on.
 */
public class TalkingDataAppCpa {
	private static final String TAG = "TalkingDataAppCpa";
	private static boolean verbose = true;

	public static void setVerboseLogDisable() {
		verbose = false;
		Log.i(TAG, "setVerboseLogDisable");
	}

	public static void init(Context context, String appId, String channel) {
		Log.i(TAG, "init appId=" + appId + " channel=" + channel + " verbose=" + verbose);
	}

	public static void onRegister(String accountId) {
		Log.i(TAG, "onRegister " + accountId);
	}

	public static void onLogin(String accountId) {
		Log.i(TAG, "onLogin " + accountId);
	}

	public static void onCreateRole(String roleId) {
		Log.i(TAG, "onCreateRole " + roleId);
	}

	public static void onPay(String accountId, String orderId, int amount, String currency, String payType) {
		Log.i(TAG, "onPay " + accountId + " " + orderId + " " + amount + " " + currency + " " + payType);
	}
}
