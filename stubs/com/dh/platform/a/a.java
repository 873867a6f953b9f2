package com.dh.platform.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dh.platform.entities.DHPlatformLoginResult;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the platform's account server client, which is not part of this project. It checks
 * a channel's sign-in token locally and keeps the accounts in the app's preferences: each channel
 * user gets one account id, the same on every sign-in, and each sign-in a new session token. For
 * the signed-in account it keeps, in memory, the bound phone (an SMS code is "sent" to the log
 * under the tag "DHAccountServer") and the real-name state; a link answers with the account, and
 * the role info of each stage is only logged. Friends exist only once a test adds them with
 * addFriend.
 */
public class a {
	private static final String PREFS = "dh_account_server";
	private static final String TAG = "DHAccountServer";
	private String sessionToken;
	private String accountId;
	private final Map<String, String> phones = new HashMap<String, String>();
	private final Set<String> realNames = new HashSet<String>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final List<JSONObject> friends = new ArrayList<JSONObject>();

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

	/** The signed-in account, or null. */
	public String accountId() {
		return accountId;
	}

	public void logout() {
		accountId = null;
		sessionToken = null;
	}

	/** The account the kind was linked to, or null when nobody is signed in. */
	public String link(String type) {
		return accountId;
	}

	public void setRoleInfo(String stage, String roleInfo) {
		Log.i(TAG, "role " + stage + " of " + accountId + ": " + roleInfo);
	}

	public boolean realNameAuth() {
		if (accountId == null) {
			return false;
		}
		realNames.add(accountId);
		return true;
	}

	public boolean isRealName() {
		return accountId != null && realNames.contains(accountId);
	}

	/** Forgets the signed-in account's data and ends the session. */
	public boolean destroyAccount() {
		if (accountId == null) {
			return false;
		}
		phones.remove(accountId);
		realNames.remove(accountId);
		logout();
		return true;
	}

	/** The bound phone, "" for none. */
	public String boundPhone() {
		String phone = accountId == null ? null : phones.get(accountId);
		return phone == null ? "" : phone;
	}

	public void sendSms(String mobile) {
		String code = String.valueOf(100000 + new SecureRandom().nextInt(900000));
		smsCodes.put(mobile, code);
		Log.i(TAG, "SMS code " + code + " sent to " + mobile);
	}

	/** Binds the phone when the code is the one last sent to it. */
	public boolean bindPhone(String mobile, String code) {
		if (accountId == null || code == null || !code.equals(smsCodes.get(mobile))) {
			return false;
		}
		smsCodes.remove(mobile);
		phones.put(accountId, mobile);
		return true;
	}

	public void addFriend(JSONObject friend) {
		friends.add(friend);
	}

	/**
	 * One page of friends after the cursor ("" for the first page): result 1, friendList, and the
	 * cursor of the next page, "" on the last.
	 */
	public String friendsPage(String after, int limit) throws JSONException {
		int start = after == null || after.isEmpty() ? 0 : Integer.parseInt(after);
		int end = Math.min(friends.size(), start + limit);
		JSONArray page = new JSONArray();
		for (int i = start; i < end; i++) {
			page.put(friends.get(i));
		}
		return new JSONObject().put("result", 1).put("friendList", page)
				.put("after", end < friends.size() ? String.valueOf(end) : "").toString();
	}
}
