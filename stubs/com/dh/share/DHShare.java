package com.dh.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dh.callback.IDHSDKCallback;

import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for the share service (not part of this project): links, photos and invites go to the
 * system's share sheet (ACTION_SEND), web pages to ACTION_VIEW; the answer repeats what was shared.
 */
public class DHShare {

	private static void send(Activity activity, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	public void shareLinks(Activity activity, Map<String, String> link, IDHSDKCallback callback) {
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, link.get("contentTitle"));
		intent.putExtra(Intent.EXTRA_TEXT, link.get("contentDescription") + " " + link.get("contentURL"));
		send(activity, intent);
		callback.onDHSDKResult(IDHSDKCallback.EVENT_SHARE, 0, new JSONObject(link).toString());
	}

	public void sharePhoto(Activity activity, Map<String, Object> photo, IDHSDKCallback callback) {
		Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(String.valueOf(photo.get("imageURI"))));
		send(activity, intent);
		callback.onDHSDKResult(IDHSDKCallback.EVENT_SHARE, 0, new JSONObject(photo).toString());
	}

	public void like(Activity activity, String url, int type, IDHSDKCallback callback) {
		send(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		callback.onDHSDKResult(IDHSDKCallback.EVENT_LIKE, 0, url);
	}

	public void gameInvite(Activity activity, Map<String, String> invite, IDHSDKCallback callback) {
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, invite.get("title"));
		intent.putExtra(Intent.EXTRA_TEXT, invite.get("msg"));
		send(activity, intent);
		callback.onDHSDKResult(IDHSDKCallback.EVENT_INVITE, 0, new JSONObject(invite).toString());
	}
}
