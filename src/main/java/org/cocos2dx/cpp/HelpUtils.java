/*
 * Only int constants, with no methods or state. The result values go in dhSDKCallBack's second
 * argument and the request codes in its first, so a rejected phone code arrives as "dhSDKCallBack
 * 16 1 ...".
 */
package org.cocos2dx.cpp;

/**
 * Codes the game receives through AppActivity.dhSDKCallBack: the custom result (success 0, failed
 * 1) and the request codes of the plugin results that BelveNorHelper hands on itself. They follow
 * the SDK's event ids (0..13, see IDHSDKCallback).
 */
public class HelpUtils {
	public static final int sdkResultCode_Success = 0;
	public static final int sdkResultCode_Failed = 1;

	public static final int sdkResultCode_QueryBindPhone = 14;
	public static final int sdkResultCode_SendSMS = 15;
	public static final int sdkResultCode_BindPhone = 16;
	public static final int sdkRequestCode_GetThirdPartyFriendList = 17;
}
