/*
 * Bridges a Cocos2d-x game to the DHSDKHelper SDK through one shared helper object. The helper
 * forwards activity lifecycle and input events, and turns the game's requests into SDK calls:
 * login, pay, sharing, ads, policy pages, phone binding, friend lists and gamepad control. Each
 * method fetches the current activity with Cocos2dxActivity.getContext() and casts it for the SDK.
 * Results come back either through the shared DHSDKCallback made in onCreate or through per-call
 * callbacks, and both hand them to AppActivity.dhSDKCallBack as a result code, a custom code and a
 * data string. onCreate must run before any method that passes sdkCallback, and pay leaves behind
 * the request that the pay callback later reuses.
 */
package com.belvenor;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dh.DHSDKHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHPluginParam;
import com.dh.framework.utils.DHSPUtils;
import com.dh.plugin.base.gamepad.callback.DHGamePadEventListener;
import com.dh.plugin.base.gamepad.entities.DHAxisEvent;
import com.dh.plugin.base.gamepad.entities.DHButtonEvent;
import com.dh.plugin.base.gamepad.entities.DHStateEvent;

import java.io.File;
import java.util.HashMap;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.HelpUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the BelveNorBase hooks by delegating to DHSDKHelper and its modules (platform, ad,
 * share, analysis, faq, gamepad); it keeps login, pay and friend-paging state between calls.
 */
public class BelveNorHelper extends BelveNorBase{

	/**
	 * Created when the class loads, so there is only one instance; onCreate resets its state
	 * rather than making a new object.
	 */
	private static BelveNorHelper _instance = new BelveNorHelper();
	/**
	 * Static and null until onCreate assigns it; every later SDK call that takes sdkCallback reads
	 * this field, so results from login, pay, ads, share and real-name checks all reach
	 * DHSDKCallback.
	 */
	static DHSDKCallback sdkCallback;
	/**
	 * Set to true by login() and cleared by onCreate, so initSDK starts at most one login per
	 * onCreate; a direct call to login() skips this check.
	 */
	private boolean isDidLogin = false;
	/**
	 * JSON of the most recent pay request; DHSDKCallback reads it again on a successful EVENT_PAY
	 * to send the "pay" tracking event.
	 */
	private String payInfo = "";
	/**
	 * Holds the account id parsed from the last successful login result.
	 */
	private String curUid = "";

	public static BelveNorHelper getInstance() {
		return _instance;
	}

	@Override
	public void onCreate() {
		//etc, 判断游戏是否是第一次进入，防止重复登录
		isDidLogin = false;
		// The Cocos2d-x context is the running game activity, and every SDK call in this class
		// needs it in that cast form.
		Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
		// The callback is created before init so that init's result, and all later results, have a
		// receiver.
		sdkCallback = new DHSDKCallback();
		
		//必须调用DHSDKHelper的生命周期接口
		DHSDKHelper.getInstance().onCreate(activity);
		// init runs only after the SDK's onCreate has been given the activity.
		DHSDKHelper.getInstance().init(activity, sdkCallback);
	}

	@Override
	public void onStart() {
		//必须调用DHSDKHelper的生命周期接口
		DHSDKHelper.getInstance().onStart((Cocos2dxActivity) Cocos2dxActivity.getContext());
	}

	@Override
	public void onResume() {
		//必须调用DHSDKHelper的生命周期接口
		DHSDKHelper.getInstance().onResume((Cocos2dxActivity) Cocos2dxActivity.getContext());
		// The gamepad module has its own lifecycle and is resumed next to the SDK.
		DHSDKHelper.getInstance().getGamePad().onResume((Cocos2dxActivity) Cocos2dxActivity.getContext());
	}

	@Override
	public void onPause() {
		//必须调用DHSDKHelper的生命周期接口
		DHSDKHelper.getInstance().onPause((Cocos2dxActivity) Cocos2dxActivity.getContext());
	}

	@Override
	public void onStop() {
		//必须调用DHSDKHelper的生命周期接口
		DHSDKHelper.getInstance().onStop((Cocos2dxActivity) Cocos2dxActivity.getContext());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//必须调用DHSDKHelper的生命周期接口
		DHSDKHelper.getInstance().onActivityResult((Cocos2dxActivity) Cocos2dxActivity.getContext(), requestCode, resultCode, data);
	}

	@Override
	public void onNewIntent(Intent intent) {
		//必须调用DHSDKHelper的生命周期接口
		DHSDKHelper.getInstance().onNewIntent((Cocos2dxActivity) Cocos2dxActivity.getContext(),intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		//必须调用DHSDKHelper的生命周期接口
		DHSDKHelper.getInstance().onConfigurationChanged(newConfig);
	}

	@Override
	public void dispatchKeyEvent(KeyEvent event) {
		// Key events go only to the gamepad module; nothing is returned, so this method does not
		// decide whether the event is consumed.
		DHSDKHelper.getInstance().getGamePad().dispatchKeyEvent(event);
	}

	@Override
	public void dispatchGenericMotionEvent(MotionEvent event) {
		// Joystick and other generic motion events reach the gamepad module the same way as key
		// events.
		DHSDKHelper.getInstance().getGamePad().dispatchGenericMotionEvent(event);
	}

	@Override
	public void onBackPressed() {
		DHSDKHelper.getInstance().onBackPressed((Cocos2dxActivity) Cocos2dxActivity.getContext());
	}

	@Override
	public void onDestroy() {
		//必须调用DHSDKHelper的生命周期接口
		DHSDKHelper.getInstance().onDestroy((Cocos2dxActivity) Cocos2dxActivity.getContext());
		// The gamepad module is torn down after the SDK's own onDestroy.
		DHSDKHelper.getInstance().getGamePad().onDestroy((Cocos2dxActivity) Cocos2dxActivity.getContext());
	}

	@Override
	public void initSDK() {
		//etc，执行游戏中要求的登录流程
		if(this.isDidLogin) return;
		// Only the first initSDK after onCreate reaches login; later calls return at once because
		// login() has already set the flag.
		this.login();
	}

	@Override
	public void login() {
		// The flag is set before the platform call, so a login that fails still blocks a later
		// initSDK; only login() itself can try again.
		this.isDidLogin = true;
		DHSDKHelper.getInstance().getPlatform().login((Cocos2dxActivity) Cocos2dxActivity.getContext(), sdkCallback);
	}

	@Override
	public void logout() {
		// The logout result arrives at DHSDKCallback as an ordinary result and is passed on to the
		// game.
		DHSDKHelper.getInstance().getPlatform().logout((Cocos2dxActivity) Cocos2dxActivity.getContext(), sdkCallback);
	}
	
	@Override
	public void unsubscribe() {
		// The request is a flat set of keys built with DHPluginParam and sent through the generic
		// exec entry point rather than a typed platform method.
		String param = DHPluginParam.Builder()
				.put("plugin_type", "tools")
				.put("unionsdk_type", "platform")
				.put("event_type", "destroyAccount")
				.toString();
		
		DHSDKHelper.getInstance().exec((Cocos2dxActivity)Cocos2dxActivity.getContext(), param, new IDHSDKCallback() {
			
			@Override
			public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
				// Any result, whatever its codes, leads to a logout, so the game sees a logout
				// result after the account request finishes.
				logout();
			}
		});
		
		
	}

	@Override
	public void policy() {
		// The dialog shown is chosen only by event_key; policy, agreement, pluginShareMenu and
		// childProtectGuide differ in that key alone.
		String userPrivate = "dh_user_private";
		String param = DHPluginParam.Builder()
				.put("plugin_type", "tools")
				.put("unionsdk_type", "platform")
				.put("event_type", "showPolicyDialogByKey")
				.put("event_key", userPrivate)
				.toString();
		
		// The result of the dialog is ignored; the game gets no callback for it.
		DHSDKHelper.getInstance().exec((Cocos2dxActivity)Cocos2dxActivity.getContext(), param, new IDHSDKCallback() {
			
			@Override
			public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
				
			}
		});
	}
	
	@Override
	public void agreement(){
		String dh_user_server = "dh_user_server";
		// Same request as policy() with another event_key; its result is also ignored.
		String param = DHPluginParam.Builder()
				.put("plugin_type", "tools")
				.put("unionsdk_type", "platform")
				.put("event_type", "showPolicyDialogByKey")
				.put("event_key", dh_user_server)
				.toString();
		
		DHSDKHelper.getInstance().exec((Cocos2dxActivity)Cocos2dxActivity.getContext(), param, new IDHSDKCallback() {
			
			@Override
			public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
				
			}
		});
	}

	@Override
	public void exit() {
		DHSDKHelper.getInstance().getPlatform().exit((Cocos2dxActivity) Cocos2dxActivity.getContext(), sdkCallback);
	}
	
	@Override
	public void getQueryPersonalInfo(){
	
		// Uses a different plugin_type from the policy dialogs, and its result is likewise
		// ignored.
		String param = DHPluginParam.Builder()
				.put("plugin_type", "dianhun")
				.put("unionsdk_type", "platform")
				.put("event_type", "showPersonalInformation")
				.toString();
		
		DHSDKHelper.getInstance().exec((Cocos2dxActivity)Cocos2dxActivity.getContext(), param, new IDHSDKCallback() {
			
			@Override
			public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
				
			}
		});
	}
	
	@Override
	public void pluginShareMenu() {
		String eventKey = "other_sdk_menu";
		// Opens the dialog keyed other_sdk_menu; unlike policy(), its result can end the session
		// through logout().
		String param = DHPluginParam.Builder()
				.put("plugin_type", "tools")
				.put("unionsdk_type", "platform")
				.put("event_type", "showPolicyDialogByKey")
				.put("event_key", eventKey)
				.toString();
		
		DHSDKHelper.getInstance().exec((Cocos2dxActivity)Cocos2dxActivity.getContext(), param, new IDHSDKCallback() {
			
			@Override
			public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
				// Only a page that asks for it logs out; closing a page answers 1.
				if (resultCode == HelpUtils.sdkResultCode_Success) {
					logout();
				}
			}
		});
	}

	@Override
	public void collectMenu(String areaID,String roleID) {
		// The page parameters are built as their own parameter string first and then embedded
		// whole as the single "jsonstring" value of the outer request; serverId is always sent
		// empty.
		String jsonString = DHPluginParam.Builder()
				.put("areaId",areaID)
				.put("roleId", roleID)
				.put("serverId", "")
				.toString();
		
		// event_key "serviceCenter" picks which web page the showWebviewByKey request opens.
		String param = DHPluginParam.Builder()
				.put("event_type", "showWebviewByKey")
				.put("event_key", "serviceCenter")
				.put("plugin_type", "tools")
				.put("unionsdk_type", "platform")
				.put("jsonstring", jsonString)
				.toString();
		
		DHSDKHelper.getInstance().exec((Cocos2dxActivity)Cocos2dxActivity.getContext(), param, new IDHSDKCallback() {
			
			@Override
			public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
				// Only a page that asks for it logs out; closing a page answers 1.
				if (resultCode == HelpUtils.sdkResultCode_Success) {
					logout();
				}
			}
		});
	}
	
	@Override
	public void privacyProtection(String areaID,String roleID) {
		// Same two-level request as collectMenu, differing only in event_key.
		String jsonString = DHPluginParam.Builder()
				.put("areaId",areaID)
				.put("roleId", roleID)
				.put("serverId", "")
				.toString();
		
		String param = DHPluginParam.Builder()
				.put("event_type", "showWebviewByKey")
				.put("event_key", "personalInformation")
				.put("plugin_type", "tools")
				.put("unionsdk_type", "platform")
				.put("jsonstring", jsonString)
				.toString();
		
		DHSDKHelper.getInstance().exec((Cocos2dxActivity)Cocos2dxActivity.getContext(), param, new IDHSDKCallback() {
			
			@Override
			public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
				// Only a page that asks for it logs out; closing a page answers 1.
				if (resultCode == HelpUtils.sdkResultCode_Success) {
					logout();
				}
			}
		});
	}
	
	@Override
	public void childProtectGuide(){
		String eventKey = "dh_child_private";
		// Another keyed policy dialog; its result is ignored like policy().
		String param = DHPluginParam.Builder()
				.put("plugin_type", "tools")
				.put("unionsdk_type", "platform")
				.put("event_type", "showPolicyDialogByKey")
				.put("event_key", eventKey)
				.toString();
		
		DHSDKHelper.getInstance().exec((Cocos2dxActivity)Cocos2dxActivity.getContext(), param, new IDHSDKCallback() {
			
			@Override
			public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
				
			}
		});
	}
	
	@Override
	public void bind(int channelID) {
		Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
		// Only channelID 0, 1, 2, 6, 7 and 8 map to a link channel name; any other value returns
		// without calling the SDK, so the game gets no result for it.
		if(channelID == 0){
			DHSDKHelper.getInstance().getPlatform().link(activity, "qq", sdkCallback);
		}else if(channelID == 1){
			DHSDKHelper.getInstance().getPlatform().link(activity, "wechat", sdkCallback);
		}else if(channelID == 2){
			DHSDKHelper.getInstance().getPlatform().link(activity, "dianhun", sdkCallback);
		}else if(channelID == 6){
			DHSDKHelper.getInstance().getPlatform().link(activity, "facebook", sdkCallback);
		}else if(channelID == 7){
			DHSDKHelper.getInstance().getPlatform().link(activity, "google", sdkCallback);
		}else if(channelID == 8){
			DHSDKHelper.getInstance().getPlatform().link(activity, "esoul", sdkCallback);
		}
	}

	@Override
	public void pay(String json) {
		// Every field starts as "" so that a failed parse still leaves a usable value; the pay
		// request is sent even after a JSONException.
		String uid = "";
		String roleId = "";
		String proId = "";
		String proName = "";
		String proNum = "";
		String price = "";
		String areaId = "";
		String memo = "";
		try {
			// getString throws on the first missing key and skips the reads after it, so a missing
			// "order" leaves areaId and memo empty while the fields read before it are kept.
			JSONObject jsonObject = new JSONObject(json);
			uid = jsonObject.getString("uid");
			roleId = jsonObject.getString("roleId");
			proId = jsonObject.getString("proId");
			proName = jsonObject.getString("proName");
			proNum = jsonObject.getString("proNum");
			price = jsonObject.getString("price");
			jsonObject.getString("order");
			areaId = jsonObject.getString("areaId");
			memo = jsonObject.getString("memo");
			jsonObject.getString("dh2param");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		HashMap<String, String> payInfoMap = new HashMap<String, String>(11);
        payInfoMap.put("uid", uid);
        payInfoMap.put("roleId", "0");
        payInfoMap.put("uname", roleId);
        payInfoMap.put("proId", proId);
        payInfoMap.put("proNum", proNum);
        payInfoMap.put("price", price);
        payInfoMap.put("areaId", areaId);
        payInfoMap.put("proName", proName);
        payInfoMap.put("memo", memo);
        // Kept in a field because DHSDKCallback reuses this JSON for tracking; its price, proName
        // and proId keys are the ones trackEvent("pay") reads.
        payInfo = DHJsonUtils.toJson(payInfoMap);
        Log.e("pay", payInfo);
        
        // The result comes back to DHSDKCallback as EVENT_PAY, not to this method.
        DHSDKHelper.getInstance().getPlatform().pay((Cocos2dxActivity) Cocos2dxActivity.getContext(), payInfo, sdkCallback);
	}


	@Override
	public void submitRoleInfo(int stage, String roleName, String roleId, String roleLevel, String areaId, String areaName, String vipLevel, String userGuild, String roleBalance, int roleCreateTime) {
		// The JSON is built by string concatenation. roleId and roleCreateTime are inserted
		// unquoted, so roleId must be numeric text. JSONObject.quote quotes and escapes the text
		// fields, so a double quote or backslash in a name stays part of it.
		String extraData = "{\"roleName\":" + JSONObject.quote(roleName) +
				",\"roleId\":" + roleId +
				",\"userGuild\":" + JSONObject.quote(userGuild) +
				",\"areaId\":" + JSONObject.quote(areaId) +
				",\"roleVipLevel\":" + JSONObject.quote(vipLevel) +
				",\"areaName\":" + JSONObject.quote(areaName) +
				",\"roleLevel\":" + JSONObject.quote(roleLevel) +
				",\"roleBalance\":" + JSONObject.quote(roleBalance) +
				",\"roleCTime\":" + roleCreateTime + "}";
		Log.e("submitRoleInfo","submitRoleInfo stage = "+stage+"json = " + extraData);
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
		// Stages 1 to 4 each map to one SDK event name; any other stage builds and logs the JSON
		// but sends nothing.
		if(stage == 1){//创建新角色
			DHSDKHelper.getInstance().getPlatform().setGameUserInfo(activity, "CREATE_ROLE", extraData);
		}else if(stage == 2){//登陆游戏角色
			DHSDKHelper.getInstance().getPlatform().setGameUserInfo(activity, "LOGIN_GAME", extraData);
		}else if(stage == 3){//角色升级
			DHSDKHelper.getInstance().getPlatform().setGameUserInfo(activity, "LEVEL_UP", extraData);
		}else if(stage == 4){//角色退出
			DHSDKHelper.getInstance().getPlatform().setGameUserInfo(activity, "EXIT_GAME", extraData);
		}
	}

	@Override
	public int getSubChannelID() {
		String key = "channelID";
		// The config value is the default. Unless dh_mode is 1, a value stored under "channelID"
		// in shared preferences overrides it: with config 5 and mode 0, a stored 9 gives 9 and no
		// stored value gives 5; with mode 1 the result is 5 either way.
		int channelID = DHFramework.getInstance().getConf(Cocos2dxActivity.getContext()).DATA.getInt("dh_channelId");
		if(DHFramework.getInstance().getConf(Cocos2dxActivity.getContext()).DATA.getInt("dh_mode") != 1){
			channelID = DHSPUtils.getInstance(Cocos2dxActivity.getContext()).getInt(key, channelID);
		}
		return channelID;
	}
	
	@Override
	public int getLoginType() {
		// Gives -2 when no login type has been stored; getThirdPartyFriendList acts only when this
		// is 2.
		return DHSPUtils.getInstance(Cocos2dxActivity.getContext()).getInt("loginType", -2);
	}
	
	@Override
	public int getGGChannelID() {
		// This getter and the three below read the SDK configuration again on every call and keep
		// no cached copy.
		return DHFramework.getInstance().getConf(Cocos2dxActivity.getContext()).DATA.getInt("gg_channelId");
	}
	
	@Override
	public int getDHMode() {
		return DHFramework.getInstance().getConf(Cocos2dxActivity.getContext()).DATA.getInt("dh_mode");
	}
	
	@Override
	public String getADName() {
		return DHFramework.getInstance().getConf(Cocos2dxActivity.getContext()).DATA.getString("dh_adName");
	}

	@Override
	public String getADChannel() {
		return DHFramework.getInstance().getConf(Cocos2dxActivity.getContext()).DATA.getString("dh_adChannel");
	}

	@Override
	public void playAd(int adType) {
		// adType is sent as its decimal text, so 3 becomes "3"; the answer arrives later through
		// sdkCallback, not as a return value.
		DHSDKHelper.getInstance().getAd().playAd((Cocos2dxActivity) Cocos2dxActivity.getContext(), String.valueOf(adType), 1, sdkCallback);
	}

	@Override
	public void couldPlayAd(int adType) {
		// Like playAd, whether an ad can play is reported through sdkCallback rather than
		// returned.
		DHSDKHelper.getInstance().getAd().couldPlayAd((Cocos2dxActivity) Cocos2dxActivity.getContext(), String.valueOf(adType), 1, sdkCallback);
	}

	@Override
	public void shareLinks(String contentURL, String contentTitle, String imageURL, String contentDescription, int channel) {
		// The callback and activity are copied into final locals so the runnable uses the ones
		// current when the request was made.
		final DHSDKCallback linksdkCallback = sdkCallback;
		final Cocos2dxActivity sCocos2dxActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
		// The share request is built and sent on the UI thread.
		sCocos2dxActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				HashMap<String, String> link = new HashMap<String, String>();
				link.put("contentURL", contentURL);
				link.put("contentTitle", contentTitle);
				link.put("imageURL", imageURL);
				link.put("contentDescription", contentDescription);
				Log.e("shareLinks", "contentURL : " + contentURL + ", contentTitle : " + contentTitle + ", imageURL : " + imageURL + ", contentDescription : " + contentDescription);
				DHSDKHelper.getInstance().getShare().shareLinks(sCocos2dxActivity, link, linksdkCallback);
			}});
		
	}

	@Override
	public void sharePhoto(String filePath, int channel) {
		final DHSDKCallback picsdkCallback = sdkCallback;
		final Cocos2dxActivity sCocos2dxActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
		sCocos2dxActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				HashMap<String, Object> photo = new HashMap<String, Object>();
				Uri uri = Uri.fromFile(new File(filePath));
				photo.put("imageURI", uri.toString());
				Log.e("sharePhoto", "uri : " + uri.toString());
				DHSDKHelper.getInstance().getShare().sharePhoto(sCocos2dxActivity, photo, picsdkCallback);
			}});
		
	}

	@Override
	public String getSDKVersion() {
		// String.valueOf on this float yields "2.81".
		return String.valueOf(2.81F);
	}

	@Override
	public void trackEvent(String eventType, String eventValueJsonStr) {
		// Stays empty for every event type except "pay", so all other events are tracked with no
		// values.
		HashMap<String, Object> eventValue = new HashMap<String, Object>();
		if (eventType.equals("login")) {

		} else if (eventType.equals("pay")) {
			try {
				JSONObject jsonObject = new JSONObject(eventValueJsonStr);
				// price may carry a decimal part, which is dropped: "6" and "6.00" both give 6.
				int revenue = (int) Double.parseDouble(jsonObject.getString("price"));
				String contentType = jsonObject.getString("proName");
				String contentId = jsonObject.getString("proId");

				eventValue.put("revenue", revenue);
				eventValue.put("contentType", contentType);
				eventValue.put("contentId", contentId);
				// The order id is the current time in milliseconds, not a value taken from the pay
				// JSON.
				eventValue.put("orderId", System.currentTimeMillis());
				eventValue.put("channel", "dhunion");
			} catch (JSONException e) {
				e.printStackTrace();
				// A pay event whose JSON fails to parse is dropped without tracking anything.
				return;
			}
		} else if(eventType.equals("Tutorial_completion")){
			// Three event names are replaced by fixed tokens before tracking; any name not listed,
			// including "login", is tracked unchanged.
			eventType = "ox6bo0";
		} else if(eventType.equals("Rate")){
			eventType = "f4e4ys";
		} else if(eventType.equals("Share")){
			eventType = "g37uem";
		}
		
		// Every path except the failed pay parse ends here with one trackEvent call.
		DHSDKHelper.getInstance().getAnalysis().trackEvent((Cocos2dxActivity) Cocos2dxActivity.getContext(), eventType, eventValue);
	}
	
	@Override
	public void showWebPageWithURL(final String url_,final int type_){
		final DHSDKCallback sdkCallback_ = sdkCallback;
		final Cocos2dxActivity sCocos2dxActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
		sCocos2dxActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The URL and type are handed to the share module's like call on the UI thread;
				// the result goes to the shared callback.
				DHSDKHelper.getInstance().getShare().like(sCocos2dxActivity, url_, type_, sdkCallback_);
			}
		});
	}

	@Override
	public void realNameAuth(){
		final DHSDKCallback sdkCallback_ = sdkCallback;
		final Cocos2dxActivity sCocos2dxActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
		sCocos2dxActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Starts the real-name flow; its result reaches the game through DHSDKCallback.
				DHSDKHelper.getInstance().getPlatform().realNameAuth(sCocos2dxActivity, sdkCallback_);
			}
		});
	}

	@Override
	public void checkRealNameAuth() {
		final DHSDKCallback sdkCallback_ = sdkCallback;
		final Cocos2dxActivity sCocos2dxActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
		sCocos2dxActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Asks only for the current real-name status, and the answer also arrives through
				// DHSDKCallback.
				DHSDKHelper.getInstance().getPlatform().checkRealName(sCocos2dxActivity, sdkCallback_);
			}
		});
	}

	@Override
	public void touchService(String userId) {
		Log.w("DHUnion","showFaqs");
		final Cocos2dxActivity sCocos2dxActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
		sCocos2dxActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Opens the FAQ screen on the UI thread; no callback is passed, so the game gets
				// no result.
				DHSDKHelper.getInstance().getFaq().showFaqs(sCocos2dxActivity);
			}
		});
	}

	@Override
	public void touchZendeskChat(String token, String playerId, String userId, String userName) {
		Log.w("DHUnion","touchZendeskChat");
		final Cocos2dxActivity sCocos2dxActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
		sCocos2dxActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}
	
	@Override
	public void inviteFriends(String url, String contentTitle, String contentDescription, int channel, String memo, int areaid, int filterType){
		final DHSDKCallback sdkCallback_ = sdkCallback;
		final Cocos2dxActivity sCocos2dxActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
		sCocos2dxActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Keys are renamed for the SDK: contentTitle becomes "title" and
				// contentDescription becomes "msg".
				HashMap<String, String> invite = new HashMap<String, String>();
				invite.put("title", contentTitle);
				invite.put("msg",contentDescription);
				// filterType 1 or 2 adds a "filter" entry; any other value sends no filter key at
				// all.
				if(1 == filterType){
					invite.put("filter", "app_user");
				}else if(2 == filterType){
					invite.put("filter", "app_non_user");
				}
				invite.put("areaId", "");
				invite.put("memo",memo);
				DHSDKHelper.getInstance().getShare().gameInvite(sCocos2dxActivity, invite, sdkCallback_);
			}
		});
	}

	@Override
	public void queryBindPhone(final int channel){
		// Unlike the dialog requests, this goes through the platform's typed exec, whose callback
		// has separate success and failure methods.
		String param = DHPluginParam.Builder()
				.put("plugin_type", "dianhun")
				.put("unionsdk_type", "platform")
				.put("event_type", "queryBindPhone")
				.toString();

		
		// Both branches report under sdkResultCode_QueryBindPhone and differ only in the Success
		// or Failed custom code; the SDK's data string is passed on unchanged.
		DHSDKHelper.getInstance().getPlatform().exec((Cocos2dxActivity)Cocos2dxActivity.getContext(), param, new IDHUnionSDKCallback<String>() {
	        @Override
	        public void onSuccess(String data) {
	            int resultCode = HelpUtils.sdkResultCode_QueryBindPhone;
	            int custResultCode = HelpUtils.sdkResultCode_Success;
	            String resultString = data;
	            Log.e("onDHSDKResult", "DHSDKCallback_queryBindPhone_success:" + resultCode + ", " + custResultCode + ", " + resultString);
				AppActivity.dhSDKCallBack(resultCode,custResultCode,resultString);
	        }

	        @Override
	        public void onFailure(Throwable t, int errorCode, String data) {
	            int resultCode = HelpUtils.sdkResultCode_QueryBindPhone;
	            int custResultCode = HelpUtils.sdkResultCode_Failed;
	            String resultString = data;
	            Log.e("onDHSDKResult", "DHSDKCallback_queryBindPhone_failure :" + resultCode + ", " + custResultCode + ", " + resultString);
				AppActivity.dhSDKCallBack(resultCode,custResultCode,resultString);
	        }
	    });
	}
	
	@Override
	public void getBindIdentify(String phoneNumber, final int channel) {
		// Sends the phone number as "mobile" so the SDK can send a verification SMS to it.
		String param = DHPluginParam.Builder()
				.put("plugin_type", "dianhun")
				.put("unionsdk_type", "platform")
				.put("event_type", "sendSMS")
				.put("mobile", phoneNumber)
				.toString();
		
		// Results are reported under sdkResultCode_SendSMS, so the game can tell them apart from
		// the bind result.
		DHSDKHelper.getInstance().getPlatform().exec((Cocos2dxActivity)Cocos2dxActivity.getContext(), param, new IDHUnionSDKCallback<String>() {
	        @Override
	        public void onSuccess(String data) {
	            int resultCode = HelpUtils.sdkResultCode_SendSMS;
	            int custResultCode = HelpUtils.sdkResultCode_Success;
	            String resultString = data;
	            Log.e("onDHSDKResult", "DHSDKCallback_getBindIdentify_success :" + resultCode + ", " + custResultCode + ", " + resultString);
				AppActivity.dhSDKCallBack(resultCode,custResultCode,resultString);
	        }

	        @Override
	        public void onFailure(Throwable t, int errorCode, String data) {
	            int resultCode = HelpUtils.sdkResultCode_SendSMS;
	            int custResultCode = HelpUtils.sdkResultCode_Failed;
	            String resultString = data;
	            Log.e("onDHSDKResult", "DHSDKCallback_getBindIdentify_failed :" + resultCode + ", " + custResultCode + ", " + resultString);
				AppActivity.dhSDKCallBack(resultCode,custResultCode,resultString);
	        }
	    });
	}

	@Override
	public void bindPhoneNumber(String phoneNumber, String identity,final int channel) {
		// The code received by SMS goes in as "code" together with the same phone number.
		String param = DHPluginParam.Builder()
				.put("plugin_type", "dianhun")
				.put("unionsdk_type", "platform")
				.put("event_type", "bindPhone")
				.put("mobile", phoneNumber)
				.put("code", identity)
				.toString();
			

		// Reported under sdkResultCode_BindPhone with the raw SDK data in both branches.
		DHSDKHelper.getInstance().getPlatform().exec((Cocos2dxActivity)Cocos2dxActivity.getContext(),param,new IDHUnionSDKCallback<String>() {
	        @Override
	        public void onSuccess(String data) {
	            int resultCode = HelpUtils.sdkResultCode_BindPhone;
	            int custResultCode = HelpUtils.sdkResultCode_Success;
	            String resultString = data;
	            Log.e("onDHSDKResult", "DHSDKCallback_bindPhoneNumber_success:" + resultCode + ", " + custResultCode + ", " + resultString);
				AppActivity.dhSDKCallBack(resultCode,custResultCode,resultString);
	        }

	        @Override
	        public void onFailure(Throwable t, int errorCode, String data) {
	            int resultCode = HelpUtils.sdkResultCode_BindPhone;
	            int custResultCode = HelpUtils.sdkResultCode_Failed;
	            String resultString = data;
	            Log.e("onDHSDKResult", "DHSDKCallback_bindPhoneNumber_failure :" + resultCode + ", " + custResultCode + ", " + resultString);
				AppActivity.dhSDKCallBack(resultCode,custResultCode,resultString);
	        }
	    });

	}
	/**
	 * Paging state kept between calls: after a page that has a non-empty cursor, the next request
	 * continues from fbFriendListSearchKey; otherwise it starts again from the first page.
	 */
	private boolean hasNextFriend = false;
	private String fbFriendListSearchKey = "";
	@Override
	public void getThirdPartyFriendList(int channel) {
		Log.e("DarkSquare", "getThirdPartyFriendList getLoginType: " + getLoginType());
		String param = null;

		// Runs only when the stored login type is 2; for any other type the method does nothing
		// and no result is sent to the game.
		if(2 == getLoginType()){
			if(!hasNextFriend){
				// First page, or restart after the last page: no "after" cursor, at most 25
				// friends.
				param = DHPluginParam.Builder()
						.put("plugin_type", "facebook")
						.put("unionsdk_type", "platform")
						.put("event_type", "firends_ranking")
						.put("limit", 25)
						.toString();
			}else{
				// Next page: the cursor saved from the previous successful response goes in
				// "after".
				param = DHPluginParam.Builder()
						.put("plugin_type", "facebook")
						.put("unionsdk_type", "platform")
						.put("event_type", "firends_ranking")
						.put("after", fbFriendListSearchKey)//设置从某个游标获取好友列表
						.put("limit", 25)
						.toString();
			}
				

			DHSDKHelper.getInstance().getPlatform().exec((Cocos2dxActivity)Cocos2dxActivity.getContext(),param,new IDHUnionSDKCallback<String>() {
				@Override
				public void onSuccess(String data) {
					int resultCode = HelpUtils.sdkRequestCode_GetThirdPartyFriendList;
					int custResultCode = HelpUtils.sdkResultCode_Success;
					String resultString = data;
					//对数据进行二次解析
					JSONObject jsonObject;
					try {
						// If parsing throws, the catch leaves custResultCode as Success and
						// resultString as the raw data, and the paging fields may already have
						// changed.
						jsonObject = new JSONObject(data);
						int result = jsonObject.getInt("result");//1 表示成功
						// When result is not 1, the call is reported as Failed but the SDK's data
						// is still passed on.
						if(1 == result){
							JSONArray friendList = jsonObject.getJSONArray("friendList");
							fbFriendListSearchKey = jsonObject.getString("after");
							// An empty or null cursor means the last page was reached: a response
							// with after "" sets hasNextFriend false, so the next call starts
							// again from the first page.
							hasNextFriend = !(null == fbFriendListSearchKey || fbFriendListSearchKey.isEmpty());

							JSONObject resultJson = new JSONObject();//返回Json
							resultJson.put("hasNextFriend", hasNextFriend);
							JSONArray resultFriendList = new JSONArray();
							// Each friend is reshaped for the game: the avatar comes from
							// picture.data.url, id from accountId, and friendId and score are
							// always empty.
							for(int i = 0; i < friendList.length(); i++){
								JSONObject friendInfo = friendList.getJSONObject(i);
								JSONObject resultFriendInfo = new JSONObject();
								resultFriendInfo.put("name", friendInfo.getString("name"));
								resultFriendInfo.put("friendId", "");
								resultFriendInfo.put("score", "");
								resultFriendInfo.put("avatar", friendInfo.getJSONObject("picture").getJSONObject("data").getString("url"));
								resultFriendInfo.put("oAuthAccountId", friendInfo.getString("oAuthAccountId"));
								resultFriendInfo.put("id", friendInfo.getString("accountId"));
								resultFriendInfo.put("region", friendInfo.getString("region"));
								resultFriendList.put(resultFriendInfo);
							}
							resultJson.put("friendList", resultFriendList);
							resultString = resultJson.toString();
						}else{
							custResultCode = HelpUtils.sdkResultCode_Failed;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					Log.e("onDHSDKResult", "DHSDKCallback :" + resultCode + ", " + custResultCode + ", " + resultString);
					AppActivity.dhSDKCallBack(resultCode,custResultCode,resultString);
				}

				@Override
				public void onFailure(Throwable t, int errorCode, String data) {
					int resultCode = HelpUtils.sdkRequestCode_GetThirdPartyFriendList;
					int custResultCode = HelpUtils.sdkResultCode_Failed;
					String resultString = data;

					Log.e("onDHSDKResult", "DHSDKCallback :" + resultCode + ", " + custResultCode + ", " + resultString);
					AppActivity.dhSDKCallBack(resultCode,custResultCode,resultString);
				}
			});
		}
	}

	@Override
	public void GameSirInit(){
		Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("gamePad","GameSirInit");
				// Registers gamePadListener on the UI thread; until this runs, gamepad events have
				// no listener here.
				DHSDKHelper.getInstance().getGamePad().setDHGamePadEventListener(gamePadListener);
			}
		});
	}

	@Override
	public void GameSirConnect(){
		Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("gamePad","GameSirConnect");
				// Connect and disconnect are posted to the UI thread like the listener setup.
				DHSDKHelper.getInstance().getGamePad().connect((Cocos2dxActivity) Cocos2dxActivity.getContext());
			}
		});
	}

	@Override
	public void GameSirDisconnect(){
		Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("gamePad","GameSirDisconnect");
				// Releases the gamepad connection on the UI thread.
				DHSDKHelper.getInstance().getGamePad().disConnect((Cocos2dxActivity) Cocos2dxActivity.getContext());
			}
		});
	}

	/**
	 * Receives gamepad events from the SDK; button and stick events are passed to the game on its
	 * GL thread, and state events are only logged.
	 */
	private DHGamePadEventListener gamePadListener = new DHGamePadEventListener() {
		@Override
		public void onGamePadTouch(int x, int y) {

		}

		@Override
		public void onGamePadStateEvent(DHStateEvent dhStateEvent) {
			Log.d("gamePad","DHGamePadEventListener:onGamePadStateEvent");
			int sdkstate = dhStateEvent.getState();
			boolean isNeedReconnect = false;
			Log.d("gamePad",sdkstate + "");
			// States 11 and 12 are only logged; no state changes anything else.
			switch (sdkstate){
				case 11://成功连接
					Log.d("gamePad","GCM 成功连接");
					break;
				case 12://断开连接
					Log.d("gamePad","GCM 断开连接");
					break;
				default:
					break;
			}

			if(isNeedReconnect){
				GameSirInit();
			}
		}
		@Override
		public void onGamePadButtonEvent(DHButtonEvent dhButtonEvent) {

			// only action 0 (press) and 1 (release) are forwarded
			if(dhButtonEvent.getAction() != 0 && dhButtonEvent.getAction() != 1)
				return;

			Cocos2dxActivity sCocos2dxActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
			// Action 0 is a press and 1 a release; the value is taken before posting so the
			// runnable does not read the event later.
			final boolean isPress = (dhButtonEvent.getAction() == 0);
			int keyCode = dhButtonEvent.getKeyCode();
			// runOnGLThread hands the input to the game engine on its render thread; the third
			// argument to GameSirButton is always 1.
			sCocos2dxActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					AppActivity.GameSirButton(isPress,keyCode,1);
				}
			});
		}

		@Override
		public void onGamePadAxisEvent(DHAxisEvent dhAxisEvent) {
			final float x = dhAxisEvent.getLeft3DX();
			final float y = -dhAxisEvent.getLeft3DY();//图形学里,y轴取反

			Cocos2dxActivity sCocos2dxActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
			// Each axis event is forwarded with no filtering or dead zone, so every stick movement
			// posts one runnable to the GL thread.
			sCocos2dxActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					AppActivity.GameSirStick(x,y);
				}
			});
		}
	};

	/**
	 * Shared receiver for most SDK results: it passes them to the game first, then does local
	 * follow-up for login and pay.
	 */
	private class DHSDKCallback implements IDHSDKCallback {
		@Override
		public void onDHSDKResult(int resultCode, int custResultCode, String dataString) {
			Log.e("onDHSDKResult", "DHSDKCallback :" + resultCode + ", " + custResultCode + ", " + dataString);
			// Every result except init reaches the game, so the init result is only logged here.
			if(resultCode != IDHSDKCallback.EVENT_INIT){
				AppActivity.dhSDKCallBack(resultCode,custResultCode,dataString);
			}
			switch (resultCode) {
				case IDHSDKCallback.EVENT_LOGIN://登录
					if (custResultCode == HelpUtils.sdkResultCode_Success) {
						try {
							// The accountid from a successful login becomes the analytics uid; if
							// the data does not parse, the uid stays unchanged.
							JSONObject jsonObject = new JSONObject(dataString);
							String accountid = jsonObject.getString("accountid");
							BelveNorHelper.this.curUid = accountid;
							DHSDKHelper.getInstance().getAnalysis().setUid((Cocos2dxActivity) Cocos2dxActivity.getContext(), accountid);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
					break;
				case IDHSDKCallback.EVENT_PAY://支付
					if(custResultCode == HelpUtils.sdkResultCode_Success){
						// Pay tracking runs only when dh_mode is 0, and it reuses payInfo, the
						// JSON built by the most recent pay() call.
						if (BelveNorHelper.getInstance().getDHMode() == 0){
							BelveNorHelper.getInstance().trackEvent("pay",payInfo);
						}
					}
					break;
				default:
					break;
			}
		}
	}
}
