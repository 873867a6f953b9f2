package com.dh.callback;

/**
 * Result of an SDK call: the event id, 0 for success or 1 for failure, and the result text.
 */
public interface IDHSDKCallback {
	int EVENT_INIT = 0;
	int EVENT_LOGIN = 1;
	int EVENT_PAY = 2;
	int EVENT_EXIT = 3;
	int EVENT_LOGOUT = 4;
	int EVENT_LINK = 5;
	int EVENT_REAL_NAME_AUTH = 6;
	int EVENT_CHECK_REAL_NAME = 7;
	int EVENT_PLAY_AD = 8;
	int EVENT_COULD_PLAY_AD = 9;
	int EVENT_SHARE = 10;
	int EVENT_LIKE = 11;
	int EVENT_INVITE = 12;
	int EVENT_PLUGIN = 13;

	void onDHSDKResult(int requestCode, int resultCode, String resultData);
}
