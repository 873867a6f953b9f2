package com.dh.plugin.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dh.callback.IDHUnionSDKCallback;
import com.dh.platform.DHPlatform;

import org.json.JSONObject;

/**
 * Stand-in for the platform's tools plugin (not part of this project): policy and web pages are
 * dialogs titled by their key. Once closed, a page answers success with the key when the player
 * chose its Log out button, else failure (1). destroyAccount asks the account server.
 */
public class DHToolsPlugin {

	public static void exec(Activity activity, JSONObject event, final IDHUnionSDKCallback<String> callback) {
		String type = event.optString("event_type");
		final String key = event.optString("event_key");
		if ("showPolicyDialogByKey".equals(type) || "showWebviewByKey".equals(type)) {
			final boolean[] logout = {false};
			new AlertDialog.Builder(activity).setTitle(key).setMessage(event.optString("jsonstring"))
					.setPositiveButton(android.R.string.ok, null)
					.setNeutralButton("Log out", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							logout[0] = true;
						}
					})
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (logout[0]) {
								callback.onSuccess(key);
							} else {
								callback.onFailure(null, 1, key + " closed");
							}
						}
					}).show();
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
