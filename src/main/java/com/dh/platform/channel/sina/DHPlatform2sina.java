/*
 * Adapts Weibo single sign-on to the platform's channel interface, so that a login turns a Weibo
 * OAuth token into a platform login result. The caller calls login, which reads the app key,
 * redirect URL and scope from the framework config if needed and lazily builds the shared AuthInfo
 * and SsoHandler. It then starts authorization. The host activity must forward onActivityResult so
 * the handler can finish and call AuthListener. On success the token fields go as JSON to the
 * platform SDK config, whose callback sends the final EVENT_LOGIN result. Result code 0 means
 * success and 1 means failure. onDestroy clears all shared state, so the next login rebuilds the
 * SDK objects from the current config.
 */
package com.dh.platform.channel.sina;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.a.b;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 新浪平台登录SDK，仅仅帅选了AuthInfo/SsoHandler
 * 都做为类的静态变量了
 */
public class DHPlatform2sina extends IDHPlatformUnion {
    /**
     * Eager singleton; with the private constructor, getInstance is the only way to reach this
     * adapter.
     */
    private static DHPlatform2sina mDHPlatform2sina = new DHPlatform2sina();

    /**
     * Built on the first login and reused until onDestroy sets them back to null.
     */
    private static AuthInfo mAuthInfo;
    private static SsoHandler mSsoHandler;
    private static Oauth2AccessToken mAccessToken;
    /**
     * Replaced by every init, login and exit call, so the listener reports to whichever callback
     * was passed most recently.
     */
    private Activity mActivity;
    private IDHSDKCallback mDhsdkCallback;

    /**
     * Empty until init or checkSsoInit fills them from the config.
     */
    private static String appKey = "";
    private static String redirectUrl = "";
    private static String scope = "";

    private DHPlatform2sina() {
    }

    public static DHPlatform2sina getInstance() {
        return mDHPlatform2sina;
    }

    @Override
    public String sdkVersion() {
        return "3.1.4";
    }

    /**
     * 渠道SDK初始化.
     *
     * @param ctx          当前Activity, 用于读取配置.
     * @param dhsdkCallback 异步通知结果的回调接口:支持事件ID=0 ef_init
     */
    @Override
    public void init(Activity ctx, IDHSDKCallback dhsdkCallback) {
        mActivity = ctx;
        mDhsdkCallback = dhsdkCallback;

        // 获取配置中的appKey/redirectUrl/scope
        Bundle metaData = DHFramework.getInstance().getConf(mActivity).DATA;
        appKey = metaData.getString("sina_appKey");
        // Bundle.getString with a default returns the default when the key is missing or null, so
        // only redirectUrl and scope have fallbacks, for example scope becomes "all".
        redirectUrl = metaData.getString("sina_redirectUrl","https://api.weibo.com/oauth2/default.html");
        scope = metaData.getString("sina_scope","all");

        // The init result is sent only when a callback was given, always with code 0.
        if (null != mDhsdkCallback)// 已初始化好.
        {
            mDhsdkCallback.onDHSDKResult(IDHSDKCallback.EVENT_INIT, 0, "init ok");
        }
    }

    /**
     * 未初始化完成时重新读取配置.
     */
    private void checkSsoInit() {
        // Reloads the three settings when any is empty or either SDK object is absent, for example
        // when login runs without init or after onDestroy. It never builds the objects itself;
        // login does that right after.
        if (DHTextUtils.isEmpty(appKey) || DHTextUtils.isEmpty(redirectUrl) || DHTextUtils.isEmpty(scope)||
                null == mAuthInfo ||
                null == mSsoHandler) {
            // 获取配置中的appKey/redirectUrl/scope
            Bundle metaData = DHFramework.getInstance().getConf(mActivity).DATA;
            appKey = metaData.getString("sina_appKey");
            redirectUrl = metaData.getString("sina_redirectUrl","https://api.weibo.com/oauth2/default.html");
            scope = metaData.getString("sina_scope","all");
        }
    }

    /**
     * 账号登录接口函数.
     *
     * @param ctx
     * @param dhsdkCallback 异步通知结果的回调接口:支持事件ID=1 ef_login
     */
    @Override
    public void login(Activity ctx, IDHSDKCallback dhsdkCallback) {
        // 先检测 已经 init ok了?
        mActivity = ctx;
        mDhsdkCallback = dhsdkCallback;
        checkSsoInit();
        if (null == mAuthInfo) {
            mAuthInfo = new AuthInfo(mActivity, appKey, redirectUrl, scope);
        }
        if (null == mSsoHandler) {
            mSsoHandler = new SsoHandler(mActivity, mAuthInfo);
        }
        // The result does not come back here; it arrives in AuthListener once onActivityResult
        // hands the activity result to this handler.
        mSsoHandler.authorize(new AuthListener());
    }

    @Override
    public void pay(Activity ctx, DHPlatformPayInfo info, IDHSDKCallback dhsdkCallback) {
        // no impl for sina pay
    }

    /**
     * 游戏退出接口函数.
     *
     * @param ctx
     * @param dhsdkCallback 异步通知结果的回调接口:支持事件ID=3 ef_exit
     */
    @Override
    public void exit(Activity ctx, IDHSDKCallback dhsdkCallback) {
        mActivity = ctx;
        mDhsdkCallback = dhsdkCallback;
        // sina login don't need exit game !
        dhsdkCallback.onDHSDKResult(IDHSDKCallback.EVENT_EXIT, 0, "exit game");
    }

    @Override
    public void onDestroy(Activity ctx) {
        // Clearing the static handler also makes onActivityResult ignore any late result.
        mActivity = null;
        mDhsdkCallback = null;
        mAuthInfo = null;
        mSsoHandler = null;
        mAccessToken = null;
    }

    @Override
    public void onActivityResult(Activity ctx, int requestCode, int resultCode, Intent data) {
        // Results that arrive before any login or after onDestroy are dropped, because there is no
        // handler to receive them.
        if (null != mSsoHandler) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * A non-static inner class, so it reads mDhsdkCallback and mActivity when the result arrives,
     * not when authorize was called.
     */
    private class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // The bundle text is logged and also used as the failure message when no token can be
            // parsed.
            String logs = values != null ? values.toString() : "no values";
            Log.d(logs);

            mAccessToken = Oauth2AccessToken.parseAccessToken(values);

            if (mAccessToken == null) {
                if (mDhsdkCallback != null) {
                    mDhsdkCallback.onDHSDKResult(IDHSDKCallback.EVENT_LOGIN, 1, logs);
                }
            } else {
                // An invalid session means Weibo returned an authorization code instead of a
                // usable token; the else branch reports that code.
                if (mAccessToken.isSessionValid()) {
                    JsonObject jsonObject = new JsonObject();

                    jsonObject.addProperty("refreshToken", mAccessToken.getRefreshToken());

                    // The expiry, taken as epoch milliseconds, is formatted in the device's
                    // default time zone.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String expritionDate = format.format(new Date(mAccessToken.getExpiresTime()));
                    jsonObject.addProperty("expirationDate", expritionDate);
                    jsonObject.addProperty("userID", mAccessToken.getUid());
                    jsonObject.addProperty("accessToken", mAccessToken.getToken());

                    // Bundle.getInt returns 0 when sina_channelId is not configured.
                    int cID = DHFramework.getInstance().getConf(mActivity).DATA.getInt("sina_channelId");

                    DHPlatform.getInstance().getSDKCfg().a(mActivity, cID, "", jsonObject, new b() {
                        @Override
                        public void onResult(DHPlatformLoginResult dhsdkResult) {
                            Gson gson = new Gson();

                            try {
                                // The whole login result object is serialized with Gson and passed
                                // as the success message with code 0.
                                String result = gson.toJson(dhsdkResult);

                                if (mDhsdkCallback != null)
                                    mDhsdkCallback.onDHSDKResult(IDHSDKCallback.EVENT_LOGIN, 0, result);
                            } catch (Exception e) {
                                // Any exception while serializing or delivering the success result
                                // is logged and turned into a code 1 login result.
                                new DHException(e).log();
                                if (mDhsdkCallback != null)
                                    mDhsdkCallback.onDHSDKResult(IDHSDKCallback.EVENT_LOGIN, 1, "login exception:" + e.getLocalizedMessage());
                            }
                        }

                        @Override
                        public void onFailed(int result, String data) {
                            // Only the failure text is passed on; the numeric result from the
                            // platform is not forwarded.
                            if (mDhsdkCallback != null)
                                mDhsdkCallback.onDHSDKResult(IDHSDKCallback.EVENT_LOGIN, 1, data);
                        }
                    });

                } else {
                    String code = values.getString("code");

                    if (mDhsdkCallback != null)
                        mDhsdkCallback.onDHSDKResult(IDHSDKCallback.EVENT_LOGIN, 1,
                                "oauth failed, code:" + code + ", 以下几种情况，您会收到 Code: \n"
                                        + " 1. 您未在平台上注册的应用程序的包名与签名;\n"
                                        + " 2. 您注册的应用程序包名与签名不正确;\n "
                                        + "3. 您在平台上注册的包名和签名与您当前测试的应用的包名和签名不匹配;"
                        );
                }
            }
        }

        @Override
        public void onCancel() {
            Log.d("onCancel");
            if (mDhsdkCallback != null) {
                // Cancellation uses the same code 1 as errors, so only the message "user cancel"
                // tells them apart.
                mDhsdkCallback.onDHSDKResult(IDHSDKCallback.EVENT_LOGIN, 1, "user cancel");
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Log.d(e.getLocalizedMessage());
            // The exception's localized message is both logged and sent as the failure text.
            if (mDhsdkCallback != null) {
                mDhsdkCallback.onDHSDKResult(IDHSDKCallback.EVENT_LOGIN, 1, e.getLocalizedMessage());
            }
        }
    }
}
