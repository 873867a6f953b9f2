package com.dh.callback;

/**
 * Result of an SDK call: the event id (0 init, 1 login, 2 pay, 3 exit, others as the caller
 * documents), 0 for success or 1 for failure, and the result text.
 */
public interface IDHSDKCallback {
	void onDHSDKResult(int requestCode, int resultCode, String resultData);
}
