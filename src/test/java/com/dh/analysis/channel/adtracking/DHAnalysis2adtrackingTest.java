/*
 * Tests the ad-tracking analytics channel under Robolectric. Each test initialises the channel on
 * a plain activity, feeds it events as string-keyed maps, and compares the callback codes with the
 * lines logged under "TalkingDataAppCpa". The first test pins the exact sequence of SDK calls,
 * including that pay uses the uid set earlier and CNY when no currency is given. The second test
 * removes the channel metadata and expects the init line to report channel=undefined.
 */
package com.dh.analysis.channel.adtracking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** D3: analytics events reach the ad-tracking SDK with their values. */
@RunWith(RobolectricTestRunner.class)
public class DHAnalysis2adtrackingTest {
    private final List<String> results = new ArrayList<>();

    private static List<String> tracked() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TalkingDataAppCpa")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * The arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException,
     * and a key that is not a String throws ClassCastException.
     */
    private static Map<String, Object> values(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void eventsReachTheSdkAndPayUsesTheUidAndDefaultCurrency() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        DHAnalysis2adtracking analysis = DHAnalysis2adtracking.getInstance();
        analysis.init(activity, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                // Records each callback as "requestCode,resultCode".
                results.add(requestCode + "," + resultCode);
            }
        });
        analysis.setUid(activity, "10001");
        analysis.trackEvent(activity, "signup", values("uid", "10001"));
        analysis.trackEvent(activity, "login", values("uid", "10001"));
        analysis.trackEvent(activity, "createRole", values("roleId", "r9"));
        Map<String, Object> pay = values("orderId", 77, "revenue", 6, "channel", "alipay");
        analysis.trackEvent(activity, "pay", pay);
        analysis.trackEvent(activity, "pay", values("orderId", "o2", "revenue", 30, "currency", "USD", "channel", "card"));
        analysis.trackEvent(activity, "levelUp", values("level", 3));

        // Only init reports through the callback, once as "0,0"; trackEvent reports nothing.
        assertEquals("[0,0]", results.toString());
        // The caller's pay map is not rewritten: revenue is still the Integer 6.
        assertEquals(6, pay.get("revenue"));
        // levelUp produces no line. The integer order id 77 is printed as 77, and the second pay
        // keeps its own USD currency.
        assertEquals("[setVerboseLogDisable, init appId=TD-BELVENOR-APP channel=official verbose=false,"
                + " onRegister 10001, onLogin 10001, onCreateRole r9,"
                + " onPay 10001 77 6 CNY alipay, onPay 10001 o2 30 USD card]", tracked().toString());
    }

    @Test
    public void anUnconfiguredChannelIsUndefined() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Edits the manifest metadata of the running package in place, so init reads it without
        // the channel name.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("dh_channelName");
        DHAnalysis2adtracking.getInstance().init(activity, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
            }
        });
        assertEquals(true, tracked().get(tracked().size() - 1).contains("channel=undefined"));
    }
}
