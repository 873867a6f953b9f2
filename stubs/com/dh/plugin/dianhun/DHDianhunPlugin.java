package com.dh.plugin.dianhun;

import android.app.Activity;
import android.app.AlertDialog;

import com.dh.callback.IDHUnionSDKCallback;
import com.dh.platform.a.a;
import com.dh.platform.DHPlatform;

import org.json.JSONObject;

/**
 * Stand-in for the platform's own account plugin (not part of this project): personal information
 * in a dialog, and the bound phone, answered by the account server.
 */
public class DHDianhunPlugin {

	public static void exec(Activity activity, JSONObject event, IDHUnionSDKCallback<String> callback) {
		a server = DHPlatform.getInstance().getSDKCfg();
		String type = event.optString("event_type");
		if (server.accountId() == null) {
			callback.onFailure(null, 1, "not logged in");
		} else if ("showPersonalInformation".equals(type)) {
			String info = "{\"accountid\":\"" + server.accountId() + "\",\"mobile\":\"" + server.boundPhone()
					+ "\",\"realName\":" + server.isRealName() + "}";
			new AlertDialog.Builder(activity).setTitle(type).setMessage(info)
					.setPositiveButton(android.R.string.ok, null).show();
			callback.onSuccess(info);
		} else if ("queryBindPhone".equals(type)) {
			callback.onSuccess("{\"mobile\":\"" + server.boundPhone() + "\"}");
		} else if ("sendSMS".equals(type)) {
			server.sendSms(event.optString("mobile"));
			callback.onSuccess("sent");
		} else if ("bindPhone".equals(type)) {
			if (server.bindPhone(event.optString("mobile"), event.optString("code"))) {
				callback.onSuccess("{\"mobile\":\"" + event.optString("mobile") + "\"}");
			} else {
				callback.onFailure(null, 1, "wrong code");
			}
		} else {
			callback.onFailure(null, 1, "unknown dianhun event " + type);
		}
	}
}
