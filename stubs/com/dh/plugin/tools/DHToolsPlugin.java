package com.dh.plugin.tools;

import android.app.Activity;
import android.app.AlertDialog;

import com.dh.callback.IDHUnionSDKCallback;
import com.dh.platform.DHPlatform;

import org.json.JSONObject;

/**
 * Stand-in for the platform's tools plugin (not part of this project): policy and web pages are
 * dialogs titled by their key, answered with the key; destroyAccount asks the account server.
 */
public class DHToolsPlugin {

	public static void exec(Activity activity, JSONObject event, IDHUnionSDKCallback<String> callback) {
		String type = event.optString("event_type");
		String key = event.optString("event_key");
		if ("showPolicyDialogByKey".equals(type) || "showWebviewByKey".equals(type)) {
			new AlertDialog.Builder(activity).setTitle(key).setMessage(event.optString("jsonstring"))
					.setPositiveButton(android.R.string.ok, null).show();
			callback.onSuccess(key);
		} else if ("destroyAccount".equals(type)) {
			if (DHPlatform.getInstance().getSDKCfg().destroyAccount()) {
				callback.onSuccess("account destroyed");
			} else {
				callback.onFailure(null, 1, "not logged in");
			}
		} else {
			callback.onFailure(null, 1, "unknown tools event " + type);
		}
	}
}
