package com.dh.platform.a;

import com.dh.platform.entities.DHPlatformLoginResult;

/**
 * Stand-in (the platform's account server client is not part of this project): the callback of a
 * token check.
 */
public interface b {
	void onResult(DHPlatformLoginResult result);

	void onFailed(int result, String data);
}
