package com.dh.callback;

/**
 * Result of a platform plugin event.
 */
public interface IDHUnionSDKCallback<T> {
	void onSuccess(T data);

	void onFailure(Throwable t, int errorCode, String data);
}
