package com.dh.plugin.facebook;

import android.app.Activity;

import com.dh.callback.IDHUnionSDKCallback;
import com.dh.platform.DHPlatform;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the platform's facebook plugin (not part of this project): friend pages from the
 * account server.
 */
public class DHFacebookPlugin {

	public static void exec(Activity activity, JSONObject event, IDHUnionSDKCallback<String> callback) {
		String type = event.optString("event_type");
		if (!"firends_ranking".equals(type)) {
			callback.onFailure(null, 1, "unknown facebook event " + type);
			return;
		}
		try {
			callback.onSuccess(DHPlatform.getInstance().getSDKCfg().friendsPage(event.optString("after"), event.optInt("limit", 25)));
		} catch (JSONException | NumberFormatException e) {
			callback.onFailure(e, 1, "bad friend cursor");
		}
	}
}
