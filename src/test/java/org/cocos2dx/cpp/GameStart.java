/*
 * Runs the app the way a device would start it, for watching its log by hand. The activity is
 * fully set up first, then the BelveNorHelper SDK is initialised and the main looper is drained.
 * After that, the activity the game started for a result is read back as the sign-in request.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belvenor.BelveNorHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the program: AppActivity under Robolectric as the host, printing the app's log. The game
 * then asks to sign in, as its first scene does. Not part of the test run; see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() {
        // Set before the activity is built so that startup logging reaches standard output.
        ShadowLog.stream = System.out;
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        BelveNorHelper.getInstance().initSDK();
        // Runs the tasks posted during setup and SDK init; until they run, the sign-in request may
        // not have been started yet.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivityForResult gives null when nothing was started for a result, so
        // this line then throws a NullPointerException.
        Intent signIn = shadowOf(game).getNextStartedActivityForResult().intent;
        System.out.println("started " + game.getClass().getName() + "; sign-in requested: " + signIn.getAction());
    }
}
