package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the sign-in SDK (not part of this project): a sign-in error.
 */
public class WeiboException extends RuntimeException {

	public WeiboException(String message) {
		super(message);
	}
}
