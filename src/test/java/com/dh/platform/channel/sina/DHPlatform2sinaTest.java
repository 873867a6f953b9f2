package com.dh.platform.channel.sina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dh.callback.IDHSDKCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** D2: sign-in through SSO, the account server's token check, and the error paths. */
@RunWith(RobolectricTestRunner.class)
public class DHPlatform2sinaTest {
    private Activity activity;
    private final List<String> results = new ArrayList<>();
    private final IDHSDKCallback callback = new IDHSDKCallback() {
        @Override
        public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
            results.add(requestCode + "," + resultCode + "," + resultData);
        }
    };
    private final DHPlatform2sina sina = DHPlatform2sina.getInstance();

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        sina.onDestroy(activity);
        sina.init(activity, callback);
    }

    /** Signs in and returns the sign-in screen's answer. */
    private String signIn(int resultCode, Intent answer) {
        sina.login(activity, callback);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.sina.weibo.sdk.action.AUTHORIZE", started.intent.getAction());
        assertEquals("sina-belvenor-key", started.intent.getStringExtra("appKey"));
        sina.onActivityResult(activity, started.requestCode, resultCode, answer);
        return results.get(results.size() - 1);
    }

    private static Intent token(String uid, String expiresIn) {
        return new Intent().putExtra("uid", uid).putExtra("access_token", "at-" + uid)
                .putExtra("refresh_token", "rt").putExtra("expires_in", expiresIn);
    }

    private static String accountOf(String result) throws Exception {
        assertTrue(result, result.startsWith("1,0,"));
        return new JSONObject(result.substring(4)).getString("accountid");
    }

    @Test
    public void aValidTokenSignsInToOneAccountPerUser() throws Exception {
        assertEquals("0,0,init ok", results.get(0));
        String first = accountOf(signIn(Activity.RESULT_OK, token("u1", "3600")));
        String again = accountOf(signIn(Activity.RESULT_OK, token("u1", "3600")));
        String other = accountOf(signIn(Activity.RESULT_OK, token("u2", "3600")));
        assertEquals(first, again);
        assertNotEquals(first, other);

        sina.exit(activity, callback);
        assertEquals("3,0,exit game", results.get(results.size() - 1));
    }

    @Test
    public void anExpiredTokenACancelAndAnErrorFail() {
        assertTrue(signIn(Activity.RESULT_OK, token("u1", "0")).startsWith("1,1,oauth failed"));
        assertEquals("1,1,user cancel", signIn(Activity.RESULT_CANCELED, null));
        assertEquals("1,1,access_denied", signIn(Activity.RESULT_OK, new Intent().putExtra("error", "access_denied")));
    }

    @Test
    public void afterOnDestroyALateResultIsDropped() {
        sina.login(activity, callback);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        sina.onDestroy(activity);
        sina.onActivityResult(activity, started.requestCode, Activity.RESULT_OK, token("u1", "3600"));
        assertEquals(1, results.size());
    }
}
