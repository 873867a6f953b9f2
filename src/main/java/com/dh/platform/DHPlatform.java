package com.dh.platform;

import android.app.Activity;
import android.content.Intent;

import com.dh.DHSDKHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.logsdk.log.Log;
import com.dh.platform.a.a;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.google.gson.Gson;

/**
 * The platform as the game sees it: the sign-in channel named by config "dh_platformName"
 * (com.dh.platform.channel.NAME.DHPlatform2NAME) for sign-in, payment and exit, and the account
 * server client for what concerns the account itself.
 */
public class DHPlatform {
	private static DHPlatform instance = new DHPlatform();
	private final a sdkCfg = new a();
	private IDHPlatformUnion channel;

	public static DHPlatform getInstance() {
		return instance;
	}

	public a getSDKCfg() {
		return sdkCfg;
	}

	public void init(Activity activity, IDHSDKCallback callback) {
		String name = DHFramework.getInstance().getConf(activity).DATA.getString("dh_platformName");
		try {
			Class<?> type = Class.forName("com.dh.platform.channel." + name + ".DHPlatform2" + name);
			channel = (IDHPlatformUnion) type.getMethod("getInstance").invoke(null);
		} catch (Exception e) {
			Log.e("no platform channel " + name + ": " + e);
			callback.onDHSDKResult(IDHSDKCallback.EVENT_INIT, 1, "no platform channel " + name);
			return;
		}
		channel.init(activity, callback);
	}

	public void login(Activity activity, IDHSDKCallback callback) {
		channel.login(activity, callback);
	}

	public void logout(Activity activity, IDHSDKCallback callback) {
		sdkCfg.logout();
		callback.onDHSDKResult(IDHSDKCallback.EVENT_LOGOUT, 0, "logout");
	}

	/**
	 * Binds an account of another kind (qq, wechat, ...) to the signed-in account.
	 */
	public void link(Activity activity, String type, IDHSDKCallback callback) {
		String account = sdkCfg.link(type);
		if (account == null) {
			callback.onDHSDKResult(IDHSDKCallback.EVENT_LINK, 1, "not logged in");
		} else {
			callback.onDHSDKResult(IDHSDKCallback.EVENT_LINK, 0, "{\"type\":\"" + type + "\",\"accountid\":\"" + account + "\"}");
		}
	}

	/**
	 * The game's pay JSON becomes DHPlatformPayInfo for the channel, which takes the payment.
	 */
	public void pay(Activity activity, String payInfo, IDHSDKCallback callback) {
		DHPlatformPayInfo info = new Gson().fromJson(payInfo, DHPlatformPayInfo.class);
		Log.d("pay " + info.proId + " x" + info.proNum + " price " + info.price + " for " + info.uid);
		channel.pay(activity, info, callback);
	}

	public void setGameUserInfo(Activity activity, String stage, String roleInfo) {
		sdkCfg.setRoleInfo(stage, roleInfo);
	}

	public void realNameAuth(Activity activity, IDHSDKCallback callback) {
		boolean done = sdkCfg.realNameAuth();
		callback.onDHSDKResult(IDHSDKCallback.EVENT_REAL_NAME_AUTH, done ? 0 : 1, done ? "real name verified" : "not logged in");
	}

	public void checkRealName(Activity activity, IDHSDKCallback callback) {
		callback.onDHSDKResult(IDHSDKCallback.EVENT_CHECK_REAL_NAME, 0, "{\"realName\":" + sdkCfg.isRealName() + "}");
	}

	public void exec(Activity activity, String param, IDHUnionSDKCallback<String> callback) {
		DHSDKHelper.getInstance().exec(activity, param, callback);
	}

	public void exit(Activity activity, IDHSDKCallback callback) {
		channel.exit(activity, callback);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (channel != null) {
			channel.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	public void onDestroy(Activity activity) {
		if (channel != null) {
			channel.onDestroy(activity);
		}
	}
}
