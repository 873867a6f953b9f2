package com.dh;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.dh.ad.DHAd;
import com.dh.analysis.AnalysisChannel;
import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.faq.DHFaq;
import com.dh.framework.DHFramework;
import com.dh.gamepad.DHGamePad;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.plugin.dianhun.DHDianhunPlugin;
import com.dh.plugin.facebook.DHFacebookPlugin;
import com.dh.plugin.tools.DHToolsPlugin;
import com.dh.share.DHShare;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK as the game sees it: lifecycle, init of the platform, analytics and gamepad channels
 * named in config ("dh_platformName", "dh_analysisName", "dh_gamepadName"), the modules, and plugin
 * events routed by their "plugin_type".
 */
public class DHSDKHelper {
	private static DHSDKHelper instance = new DHSDKHelper();
	private AnalysisChannel analysis;
	private final DHAd ad = new DHAd();
	private final DHShare share = new DHShare();
	private final DHFaq faq = new DHFaq();

	public static DHSDKHelper getInstance() {
		return instance;
	}

	public void onCreate(Activity activity) {
		Log.d("onCreate");
	}

	public void init(Activity activity, IDHSDKCallback callback) {
		DHPlatform.getInstance().init(activity, callback);
		String name = DHFramework.getInstance().getConf(activity).DATA.getString("dh_analysisName");
		try {
			Class<?> type = Class.forName("com.dh.analysis.channel." + name + ".DHAnalysis2" + name);
			analysis = (AnalysisChannel) type.getMethod("getInstance").invoke(null);
			analysis.init(activity, callback);
		} catch (Exception e) {
			Log.e("no analysis channel " + name + ": " + e);
			callback.onDHSDKResult(IDHSDKCallback.EVENT_INIT, 1, "no analysis channel " + name);
		}
		DHGamePad.getInstance().init(activity, callback);
	}

	public void onStart(Activity activity) {
		Log.d("onStart");
	}

	public void onResume(Activity activity) {
		Log.d("onResume");
	}

	public void onPause(Activity activity) {
		Log.d("onPause");
	}

	public void onStop(Activity activity) {
		Log.d("onStop");
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log.d("onActivityResult " + requestCode + " " + resultCode);
		DHPlatform.getInstance().onActivityResult(activity, requestCode, resultCode, data);
	}

	public void onNewIntent(Activity activity, Intent intent) {
		Log.d("onNewIntent " + intent);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		Log.d("onConfigurationChanged " + newConfig.orientation);
	}

	public void onBackPressed(Activity activity) {
		Log.d("onBackPressed");
	}

	public void onDestroy(Activity activity) {
		Log.d("onDestroy");
		DHPlatform.getInstance().onDestroy(activity);
	}

	public DHPlatform getPlatform() {
		return DHPlatform.getInstance();
	}

	public DHGamePad getGamePad() {
		return DHGamePad.getInstance();
	}

	public AnalysisChannel getAnalysis() {
		return analysis;
	}

	public DHAd getAd() {
		return ad;
	}

	public DHShare getShare() {
		return share;
	}

	public DHFaq getFaq() {
		return faq;
	}

	/**
	 * A plugin event whose result comes back as event EVENT_PLUGIN.
	 */
	public void exec(Activity activity, String param, final IDHSDKCallback callback) {
		exec(activity, param, new IDHUnionSDKCallback<String>() {
			@Override
			public void onSuccess(String data) {
				callback.onDHSDKResult(IDHSDKCallback.EVENT_PLUGIN, 0, data);
			}

			@Override
			public void onFailure(Throwable t, int errorCode, String data) {
				callback.onDHSDKResult(IDHSDKCallback.EVENT_PLUGIN, 1, data);
			}
		});
	}

	public void exec(Activity activity, String param, IDHUnionSDKCallback<String> callback) {
		JSONObject event;
		try {
			event = new JSONObject(param);
		} catch (JSONException e) {
			callback.onFailure(e, 1, "bad plugin parameter");
			return;
		}
		String pluginType = event.optString("plugin_type");
		if ("tools".equals(pluginType)) {
			DHToolsPlugin.exec(activity, event, callback);
		} else if ("dianhun".equals(pluginType)) {
			DHDianhunPlugin.exec(activity, event, callback);
		} else if ("facebook".equals(pluginType)) {
			DHFacebookPlugin.exec(activity, event, callback);
		} else {
			callback.onFailure(null, 1, "unknown plugin " + pluginType);
		}
	}
}
