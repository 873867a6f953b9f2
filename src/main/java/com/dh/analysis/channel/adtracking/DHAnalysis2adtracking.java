/*
 * Adapts the framework's analytics channel interface to TalkingDataAppCpa through one eagerly
 * created instance. init reads the framework config bundle, starts the tracker and reports
 * success. setUid stores the account id that later payments are attributed to. trackEvent copies
 * the event map and routes it by event name to the matching tracker call. init must run before any
 * event, and setUid before a "pay" event.
 */
package com.dh.analysis.channel.adtracking;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.dh.analysis.AnalysisChannel;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.util.HashMap;
import java.util.Map;

/**
 * AdTracking平台渠道逻辑层
 */
public class DHAnalysis2adtracking extends AnalysisChannel {

	private static DHAnalysis2adtracking instance = new DHAnalysis2adtracking();
	private String uid;

	private DHAnalysis2adtracking() {

	}

	public static DHAnalysis2adtracking getInstance() {
		return instance;
	}

	@Override
	public String sdkVersion() {
		// 第三方SDK版本
		return "4.0.13";
	}

	@Override
	public void init(Activity activity, IDHSDKCallback dhsdkCallback) {
		Bundle bundle = DHFramework.getInstance().getConf(activity).DATA;
		// Bundle.getBoolean yields false for a missing "dh_log" key, so verbose tracker logging is
		// turned off unless the config explicitly enables it.
		boolean isLog = bundle.getBoolean("dh_log");
		if (!isLog) {
			TalkingDataAppCpa.setVerboseLogDisable();
		}
		String appid = bundle.getString("talkingdata_appId");
		String channel = bundle.getString("dh_channelName", "undefined");
		TalkingDataAppCpa.init(activity, appid, channel);
		// Success code 0 is reported as soon as the tracker's init returns; no failure result is
		// sent from here.
		dhsdkCallback.onDHSDKResult(IDHSDKCallback.EVENT_INIT, 0, "operation ok");
	}

	@Override
	public void setUid(Activity activity, String uid) {
		this.uid = uid;
	}

	@Override
	public void trackEvent(Activity activity, String eventName,
			Map<String, Object> eventValue) {
		// Working on a copy keeps onPay's removal of "revenue" from changing the caller's map.
		HashMap<String, Object> map = new HashMap<String, Object>(
				eventValue.size());
		map.putAll(eventValue);

		if ("signup".equals(eventName)) {
			// 注册
			onSignup(map);
		} else if ("login".equals(eventName)) {
			// 登录
			onLogin(map);
		} else if ("createRole".equals(eventName)) {
			// 角色创建
			onCreateRole(map);
		} else if ("pay".equals(eventName)) {
			// 充值
			onPay(map);
		} else {
			// 自定义事件
			trackCustomEvent(map);
		}
	}

	private void trackCustomEvent(HashMap<String, Object> map) {
		// 自定义事件
	}

	private void onSignup(HashMap<String, Object> eventValue) {
		String accountId = (String) eventValue.get("uid");
		TalkingDataAppCpa.onRegister(accountId);
	}

	private void onLogin(HashMap<String, Object> eventValue) {
		String accountId = (String) eventValue.get("uid");
		TalkingDataAppCpa.onLogin(accountId);
	}

	private void onCreateRole(HashMap<String, Object> eventValue) {
		String roleId = (String) eventValue.get("roleId");
		TalkingDataAppCpa.onCreateRole(roleId);
	}

	private void onPay(HashMap<String, Object> eventValue) {
		// String.valueOf accepts any value type: an Integer 1001 becomes "1001", and a missing key
		// becomes the text "null".
		String orderId = String.valueOf(eventValue.get("orderId"));
		// The value must be an Integer, since it is cast and unboxed. The payer id passed below
		// comes from the uid field set by setUid, not from this map, so it is null if setUid was
		// never called.
		int price = (Integer) eventValue.remove("revenue");
		String currencyType = (String) eventValue.get("currency");
		String paymentType = (String) eventValue.get("channel");
		if (TextUtils.isEmpty(currencyType)) {
			currencyType = "CNY";
		}
		TalkingDataAppCpa.onPay(uid, orderId, price, currencyType, paymentType);
	}

}
