package com.dh.platform.entities;

/**
 * A signed-in account, as the game receives it in JSON.
 */
public class DHPlatformLoginResult {
	public String accountid;
	public String token;
	public int channelId;
	public String channelUid;
}
