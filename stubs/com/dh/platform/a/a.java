package com.dh.platform.a;

import android.content.Context;
import android.content.SharedPreferences;

import com.dh.platform.entities.DHPlatformLoginResult;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * Stand-in for the platform's account server client, which is not part of this project. It checks
 * a channel's sign-in token locally and keeps the accounts in the app's preferences: each channel
 * user gets one account id, the same on every sign-in, and each sign-in a new session token.
 */
public class a {
	private static final String PREFS = "dh_account_server";
	private String sessionToken;
	private String accountId;

	/**
	 * Token check: tokenInfo carries userID, accessToken and expirationDate (yyyy-MM-dd HH:mm:ss).
	 */
	public void a(Context context, int channelId, String extra, JsonObject tokenInfo, b callback) {
		String userId = text(tokenInfo, "userID");
		String accessToken = text(tokenInfo, "accessToken");
		if (userId.isEmpty() || accessToken.isEmpty()) {
			callback.onFailed(1, "token missing");
			return;
		}
		try {
			Date expiration = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text(tokenInfo, "expirationDate"));
			if (!expiration.after(new Date())) {
				callback.onFailed(1, "token expired");
				return;
			}
		} catch (ParseException e) {
			callback.onFailed(1, "token expiration unreadable");
			return;
		}
		SharedPreferences accounts = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String key = channelId + ":" + userId;
		String id = accounts.getString(key, null);
		if (id == null) {
			id = String.valueOf(10001 + accounts.getInt("count", 0));
			accounts.edit().putString(key, id).putInt("count", accounts.getInt("count", 0) + 1).commit();
		}
		accountId = id;
		sessionToken = UUID.randomUUID().toString();
		DHPlatformLoginResult result = new DHPlatformLoginResult();
		result.accountid = id;
		result.token = sessionToken;
		result.channelId = channelId;
		result.channelUid = userId;
		callback.onResult(result);
	}

	private static String text(JsonObject json, String key) {
		return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
	}
}
