/*
 * Drives the BelveNorHelper singleton through the same calls the game makes, with a real
 * AppActivity running under Robolectric. Results are checked by reading the lines that
 * AppActivity's static receivers log under "GameNative", together with the lines other components
 * log under their own tags. Before each test the gamepad module, its gamesir channel and the
 * platform singletons are replaced, so their state starts fresh. Sign-in is simulated by answering
 * the activity's pending start-for-result intent and reading the account id from the JSON the game
 * receives.
 */
package com.belvenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dh.gamepad.DHGamePad;
import com.dh.gamepad.channel.gamesir.DHGamePad2gamesir;
import com.dh.platform.DHPlatform;
import com.xj.gamesir.sdk.ControllerTestBase;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** G1-G17: BelveNorHelper called as the game calls it, with AppActivity started. */
public class BelveNorHelperTest extends ControllerTestBase {
    private ActivityController<AppActivity> controller;
    private AppActivity game;
    /**
     * Fetched through getInstance; startGame replaces the three singletons below but not this one.
     */
    private final BelveNorHelper helper = BelveNorHelper.getInstance();

    @Before
    public void startGame() throws Exception {
        // The static instance fields are overwritten by reflection. The channel's no-arg
        // constructor is reached through setAccessible because it cannot be called directly from
        // here.
        setStatic(DHGamePad.class, "instance", new DHGamePad());
        java.lang.reflect.Constructor<DHGamePad2gamesir> constructor = DHGamePad2gamesir.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        setStatic(DHGamePad2gamesir.class, "instance", constructor.newInstance());
        setStatic(DHPlatform.class, "instance", new DHPlatform());
        // The sign-in objects are static and tied to the activity they were made with.
        com.dh.platform.channel.sina.DHPlatform2sina.getInstance().onDestroy(null);
        // setup() runs create, start and resume, so the helper's onCreate, onStart and onResume
        // have all run before any test body.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        game = controller.get();
        idle();
    }

    /**
     * Collects the message text of every log item under one tag, in the order it was logged.
     */
    private static List<String> log(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** The last result the game received. */
    private static String lastResult() {
        List<String> lines = log("GameNative");
        // Returns an empty string when nothing has been logged yet, so assertions compare against
        // "" instead of indexing an empty list.
        return lines.isEmpty() ? "" : lines.get(lines.size() - 1);
    }

    private String signIn(String uid) throws Exception {
        // A login or initSDK call must already have started an activity for result. If none is
        // pending, getNextStartedActivityForResult returns null and reading .intent throws.
        Intent request = shadowOf(game).getNextStartedActivityForResult().intent;
        // The OK result carries the uid and token extras. It must reach the game as request 1 with
        // custom result 0, and the JSON after that prefix must hold "accountid", which is
        // returned.
        shadowOf(game).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("uid", uid)
                .putExtra("access_token", "at").putExtra("refresh_token", "rt").putExtra("expires_in", "3600"));
        String result = lastResult();
        assertTrue(result, result.startsWith("dhSDKCallBack 1 0 "));
        return new JSONObject(result.substring("dhSDKCallBack 1 0 ".length())).getString("accountid");
    }

    private void login() throws Exception {
        helper.login();
        signIn("u1");
    }

    private static String dialogTitle() {
        // Reads the title of the most recently shown alert dialog and fails if none has been
        // shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void theStartInitialisesTheSdkAndTheLifecycleReachesIt() {
        // TalkingData init was logged during onCreate, and the gamepad module already consumes an
        // A press from a gamepad source.
        assertTrue(log("TalkingDataAppCpa").toString().contains("init appId=TD-BELVENOR-APP"));
        assertTrue(DHGamePad.getInstance().dispatchKeyEvent(new android.view.KeyEvent(0, 0, 0,
                android.view.KeyEvent.KEYCODE_BUTTON_A, 0, 0, 1, 0, 0, android.view.InputDevice.SOURCE_GAMEPAD)));
        controller.pause().stop().destroy();
        // Tearing the activity down must add onPause, onStop and onDestroy to the DHSDK log after
        // the three start-up entries.
        assertEquals(true, log("DHSDK").containsAll(java.util.Arrays.asList("onCreate", "onStart", "onResume", "onPause", "onStop", "onDestroy")));
    }

    @Test
    public void initSdkSignsInOnceAndAnalyticsGetsTheAccount() throws Exception {
        helper.initSDK();
        // The second initSDK must not start another sign-in; the null check below proves that only
        // one request was ever pending.
        helper.initSDK();
        String account = signIn("u1");
        assertEquals(null, shadowOf(game).getNextStartedActivityForResult());
        int tracked = log("TalkingDataAppCpa").size();
        // Truncated JSON is dropped: the analytics log gains no line.
        helper.trackEvent("pay", "{\"price\":\"30\",\"proName\":");
        assertEquals(tracked, log("TalkingDataAppCpa").size());
        helper.trackEvent("pay", "{\"price\":\"6.00\",\"proName\":\"gem\",\"proId\":\"p1\"}");
        String pay = log("TalkingDataAppCpa").get(log("TalkingDataAppCpa").size() - 1);
        // The price "6.00" is logged as "6", with the signed-in account first, currency CNY and
        // channel dhunion.
        assertTrue(pay, pay.startsWith("onPay " + account + " ") && pay.endsWith(" 6 CNY dhunion"));
    }

    @Test
    public void logoutAndUnsubscribeReachTheGame() throws Exception {
        login();
        helper.unsubscribe();
        assertEquals("dhSDKCallBack 4 0 logout", lastResult());
        // The account is gone: linking now fails.
        helper.bind(1);
        // Request 5 with result 1 is a failed link.
        assertEquals("dhSDKCallBack 5 1 not logged in", lastResult());
    }

    @Test
    public void policyAndServicePagesShowTitledByTheirKey() throws Exception {
        login();
        helper.policy();
        assertEquals("dh_user_private", dialogTitle());
        helper.agreement();
        assertEquals("dh_user_server", dialogTitle());
        helper.childProtectGuide();
        assertEquals("dh_child_private", dialogTitle());
        helper.getQueryPersonalInfo();
        assertEquals("showPersonalInformation", dialogTitle());
        helper.collectMenu("3", "r9");
        assertEquals("serviceCenter", dialogTitle());
        // Closing a page keeps the player signed in; its Log out button signs out.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        helper.privacyProtection("3", "r9");
        assertEquals("personalInformation", dialogTitle());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        helper.pluginShareMenu();
        assertEquals("other_sdk_menu", dialogTitle());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // After the dismissals and idling, the last result is still the sign-in (request 1), which
        // shows that closing a page did not sign the player out.
        idle();
        assertTrue(lastResult().startsWith("dhSDKCallBack 1 0 "));
        helper.privacyProtection("3", "r9");
        // The neutral button is the page's Log out button; it produces request 4 "logout".
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("dhSDKCallBack 4 0 logout", lastResult());
    }

    @Test
    public void bindLinksKnownChannelsOnly() throws Exception {
        login();
        helper.bind(6);
        // Channel 6 links as facebook and returns its data as JSON with request 5.
        assertTrue(lastResult().startsWith("dhSDKCallBack 5 0 {\"type\":\"facebook\""));
        int results = log("GameNative").size();
        helper.bind(3);
        // Channel 3 produces no callback at all, so the count of game results stays the same.
        assertEquals(results, log("GameNative").size());
    }

    @Test
    public void payHandsTheGamesOrderToThePlatformEvenWithAKeyMissing() {
        helper.pay("{\"uid\":\"10001\",\"roleId\":\"r9\",\"proId\":\"p1\",\"proName\":\"gem\",\"proNum\":\"2\","
                + "\"price\":\"6\",\"order\":\"o1\",\"areaId\":\"3\",\"memo\":\"m\",\"dh2param\":\"x\"}");
        // This order has no areaId, order, memo or dh2param keys and must still be passed on.
        helper.pay("{\"uid\":\"10001\",\"roleId\":\"r9\",\"proId\":\"p2\",\"proName\":\"gem\",\"proNum\":\"1\",\"price\":\"6\"}");
        List<String> sdk = log("DHSDK");
        // The DHSDK line reads "pay <proId> x<proNum> price <price> for <uid>".
        assertTrue(sdk.contains("pay p1 x2 price 6 for 10001"));
        assertTrue(sdk.contains("pay p2 x1 price 6 for 10001"));
        String second = log("pay").get(1);
        // In the second order the missing areaId becomes an empty string, the game's roleId "r9"
        // goes into "uname", and "roleId" is sent as "0".
        assertTrue(second, second.contains("\"areaId\":\"\"") && second.contains("\"uname\":\"r9\"") && second.contains("\"roleId\":\"0\""));
    }

    @Test
    public void roleInfoIsRecordedForEachStage() throws Exception {
        login();
        for (int stage = 1; stage <= 5; stage++) {
            helper.submitRoleInfo(stage, "Ann", "42", "7", "3", "East", "1", "G", "100", 1700000000);
        }
        List<String> server = log("DHAccountServer");
        // Five stages are submitted but only four reach the account server. The first is logged as
        // CREATE_ROLE with roleId as the number 42, and the last as EXIT_GAME.
        assertEquals(4, server.size());
        assertTrue(server.get(0).startsWith("role CREATE_ROLE of 10001: {\"roleName\":\"Ann\",\"roleId\":42,"));
        assertTrue(server.get(3).startsWith("role EXIT_GAME"));
    }

    @Test
    public void configQueriesReadTheManifestAndPreferences() {
        assertEquals(1001, helper.getSubChannelID());
        // With no preferences stored, both values come from the manifest.
        assertEquals(-2, helper.getLoginType());
        // commit() writes synchronously, so the next reads already see the stored channelID 55 and
        // loginType 2 in place of the manifest values.
        app.getSharedPreferences("dh_sdk", 0).edit().putInt("channelID", 55).putInt("loginType", 2).commit();
        assertEquals(55, helper.getSubChannelID());
        assertEquals(2, helper.getLoginType());
        assertEquals(2002, helper.getGGChannelID());
        assertEquals(0, helper.getDHMode());
        assertEquals("belvenor-ad", helper.getADName());
        assertEquals("ad-official", helper.getADChannel());
        assertEquals("2.81", helper.getSDKVersion());
    }

    @Test
    public void adsAnswerWithTheirType() {
        helper.playAd(3);
        // The ad type comes back as the string "3", with a play count of 1, under request 8.
        assertEquals("dhSDKCallBack 8 0 {\"adType\":\"3\",\"count\":1}", lastResult());
        helper.couldPlayAd(4);
        assertEquals("dhSDKCallBack 9 0 {\"adType\":\"4\",\"canPlay\":true}", lastResult());
    }

    @Test
    public void sharesInvitesAndPagesGoToTheSystem() {
        helper.shareLinks("https://belvenor.example/x", "Title", "img", "Desc", 1);
        idle();
        Intent share = shadowOf(game).getNextStartedActivity();
        // The shared text is the description, one space, then the link.
        assertEquals("Desc https://belvenor.example/x", share.getStringExtra(Intent.EXTRA_TEXT));
        helper.sharePhoto("/sdcard/shot.png", 1);
        idle();
        assertEquals("file:///sdcard/shot.png", String.valueOf(shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM)));
        helper.inviteFriends("u", "Come", "Play", 1, "memo", 3, 2);
        idle();
        // An invite answers with request 12, and its data carries the filter "app_non_user".
        assertTrue(lastResult(), lastResult().startsWith("dhSDKCallBack 12 0 ") && lastResult().contains("\"filter\":\"app_non_user\""));
        helper.showWebPageWithURL("https://belvenor.example/like", 1);
        idle();
        assertEquals(Intent.ACTION_VIEW, shadowOf(game).getNextStartedActivity().getAction());
        // The page opens through ACTION_VIEW and the game receives request 11 with the same URL.
        assertEquals("dhSDKCallBack 11 0 https://belvenor.example/like", lastResult());
    }

    @Test
    public void realNameAuthIsRecordedAndChecked() throws Exception {
        helper.realNameAuth();
        idle();
        // Before any sign-in, real-name auth fails as request 6 with result 1.
        assertEquals("dhSDKCallBack 6 1 not logged in", lastResult());
        login();
        helper.realNameAuth();
        helper.checkRealNameAuth();
        idle();
        assertEquals("dhSDKCallBack 7 0 {\"realName\":true}", lastResult());
    }

    @Test
    public void touchServiceShowsTheFaq() {
        helper.touchService("10001");
        idle();
        assertEquals("FAQ", dialogTitle());
    }

    @Test
    public void aPhoneIsBoundWithTheCodeSentToItAndNotWithAnother() throws Exception {
        login();
        helper.getBindIdentify("13800000000", 0);
        assertEquals("dhSDKCallBack 15 0 sent", lastResult());
        String sent = log("DHAccountServer").get(0);
        // The first account-server line starts with "SMS code " followed by six digits, which are
        // taken as the sent code.
        String code = sent.substring("SMS code ".length(), "SMS code ".length() + 6);
        // Picks a code that cannot match: "111111" if the sent code is "000000", otherwise
        // "000000".
        helper.bindPhoneNumber("13800000000", code.equals("000000") ? "111111" : "000000", 0);
        assertEquals("dhSDKCallBack 16 1 wrong code", lastResult());
        helper.bindPhoneNumber("13800000000", code, 0);
        assertEquals("dhSDKCallBack 16 0 {\"mobile\":\"13800000000\"}", lastResult());
        helper.queryBindPhone(0);
        // Once bound, the query (request 14) returns the same number.
        assertEquals("dhSDKCallBack 14 0 {\"mobile\":\"13800000000\"}", lastResult());
    }

    @Test
    public void friendPagesAreConvertedAndPaged() throws Exception {
        // loginType 2 is stored before the friend list is asked for.
        app.getSharedPreferences("dh_sdk", 0).edit().putInt("loginType", 2).commit();
        for (int i = 0; i < 26; i++) {
            DHPlatform.getInstance().getSDKCfg().addFriend(new JSONObject().put("name", "f" + i)
                    .put("picture", new JSONObject().put("data", new JSONObject().put("url", "https://img/" + i)))
                    .put("oAuthAccountId", "o" + i).put("accountId", "a" + i).put("region", "r"));
        }
        helper.getThirdPartyFriendList(0);
        JSONObject first = new JSONObject(lastResult().substring("dhSDKCallBack 17 0 ".length()));
        assertEquals(true, first.getBoolean("hasNextFriend"));
        JSONArray friends = first.getJSONArray("friendList");
        // 26 friends are split into pages of at most 25, so the first page is full and reports
        // that more follow.
        assertEquals(25, friends.length());
        // Conversion maps picture.data.url to "avatar" and accountId to "id", and sets "friendId"
        // and "score" to empty strings.
        assertEquals("{\"name\":\"f0\",\"friendId\":\"\",\"score\":\"\",\"avatar\":\"https:\\/\\/img\\/0\","
                + "\"oAuthAccountId\":\"o0\",\"id\":\"a0\",\"region\":\"r\"}", friends.getJSONObject(0).toString());
        helper.getThirdPartyFriendList(0);
        JSONObject second = new JSONObject(lastResult().substring("dhSDKCallBack 17 0 ".length()));
        assertEquals(false, second.getBoolean("hasNextFriend"));
        // The second call continues at f25 and reports no further page.
        assertEquals("f25", second.getJSONArray("friendList").getJSONObject(0).getString("name"));

        // A friend without a region: the page is handed on unconverted.
        DHPlatform.getInstance().getSDKCfg().addFriend(new JSONObject().put("name", "x"));
        helper.getThirdPartyFriendList(0);
        helper.getThirdPartyFriendList(0);
        // The last of the two calls is the one checked; its raw result still begins with
        // "result":1.
        assertTrue(lastResult(), lastResult().startsWith("dhSDKCallBack 17 0 {\"result\":1"));
    }

    @Test
    public void controllerButtonsAndSticksReachTheGame() {
        helper.GameSirInit();
        idle();
        // No buttons are pressed, and the left stick reads x 0.5, y 0.25.
        sendReport(pressed(), new float[]{0.5f, 0.25f, 0, 0, 0, 0, 0, 0}, null);
        sendReport(pressed(0), new float[8], null);
        // Deliveries to the game are posted to the main looper and appear only after it runs.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> received = log("GameNative");
        // The y value reaches the game with its sign flipped: 0.25 becomes -0.25.
        assertTrue(received.toString(), received.contains("GameSirStick 0.5 -0.25"));
        // Button index 0 reaches the game as key code 64, which GameSirButtonCode names "A", on
        // pad 1.
        assertTrue(received.toString(), received.contains("GameSirButton true 64 1"));
        helper.GameSirConnect();
        idle();
        // Connecting starts exactly one LE scan.
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
        sendBleConnected();
        helper.GameSirDisconnect();
        idle();
        // Disconnecting after the connected broadcast leaves no scan callback registered.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    private void sendBleConnected() {
        // The broadcast carries only the action and the device name extra.
        app.sendBroadcast(new Intent("ACTION_BLE_CONNECTED").putExtra("BLE_DEVICE_NAME", "Gamesir-G3s"));
        idle();
    }

    @Test
    public void exitReachesTheGame() {
        helper.exit();
        // Exit reaches the game as request 3 with result 0.
        assertEquals("dhSDKCallBack 3 0 exit game", lastResult());
    }
}
