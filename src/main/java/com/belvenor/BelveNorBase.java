package com.belvenor;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * What the game calls on the SDK side, and the activity's lifecycle that reaches it.
 */
public abstract class BelveNorBase {

	public abstract void onCreate();

	public abstract void onStart();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onStop();

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	public abstract void onNewIntent(Intent intent);

	public abstract void onConfigurationChanged(Configuration newConfig);

	public abstract void dispatchKeyEvent(KeyEvent event);

	public abstract void dispatchGenericMotionEvent(MotionEvent event);

	public abstract void onBackPressed();

	public abstract void onDestroy();

	public abstract void initSDK();

	public abstract void login();

	public abstract void logout();

	public abstract void unsubscribe();

	public abstract void policy();

	public abstract void agreement();

	public abstract void exit();

	public abstract void getQueryPersonalInfo();

	public abstract void pluginShareMenu();

	public abstract void collectMenu(String areaID, String roleID);

	public abstract void privacyProtection(String areaID, String roleID);

	public abstract void childProtectGuide();

	public abstract void bind(int channelID);

	public abstract void pay(String json);

	public abstract void submitRoleInfo(int stage, String roleName, String roleId, String roleLevel, String areaId, String areaName, String vipLevel, String userGuild, String roleBalance, int roleCreateTime);

	public abstract int getSubChannelID();

	public abstract int getLoginType();

	public abstract int getGGChannelID();

	public abstract int getDHMode();

	public abstract String getADName();

	public abstract String getADChannel();

	public abstract void playAd(int adType);

	public abstract void couldPlayAd(int adType);

	public abstract void shareLinks(String contentURL, String contentTitle, String imageURL, String contentDescription, int channel);

	public abstract void sharePhoto(String filePath, int channel);

	public abstract String getSDKVersion();

	public abstract void trackEvent(String eventType, String eventValueJsonStr);

	public abstract void showWebPageWithURL(String url_, int type_);

	public abstract void realNameAuth();

	public abstract void checkRealNameAuth();

	public abstract void touchService(String userId);

	public abstract void touchZendeskChat(String token, String playerId, String userId, String userName);

	public abstract void inviteFriends(String url, String contentTitle, String contentDescription, int channel, String memo, int areaid, int filterType);

	public abstract void queryBindPhone(int channel);

	public abstract void getBindIdentify(String phoneNumber, int channel);

	public abstract void bindPhoneNumber(String phoneNumber, String identity, int channel);

	public abstract void getThirdPartyFriendList(int channel);

	public abstract void GameSirInit();

	public abstract void GameSirConnect();

	public abstract void GameSirDisconnect();
}
