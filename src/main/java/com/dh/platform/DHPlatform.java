package com.dh.platform;

import com.dh.platform.a.a;

/**
 * The platform core: holds the account server client that sign-in channels verify tokens with.
 */
public class DHPlatform {
	private static DHPlatform instance = new DHPlatform();
	private final a sdkCfg = new a();

	public static DHPlatform getInstance() {
		return instance;
	}

	public a getSDKCfg() {
		return sdkCfg;
	}
}
