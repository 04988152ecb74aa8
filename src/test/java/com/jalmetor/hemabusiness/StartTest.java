/*
 * Checks where the splash screen leads once it finishes. A merchant-only login goes on to the main
 * screen, and a login that carries a child id goes on to the child orders screen.
 */
package com.jalmetor.hemabusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalmetor.hemabusiness.activity.MainActivity;
import com.jalmetor.hemabusiness.activity.SplashScreenActivity;
import com.jalmetor.hemabusiness.activity.ZiOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import stub.StubServer;

public class StartTest extends AppTest {

    private SplashScreenActivity splashDone() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Advances the main looper by 2.1 seconds and then requires the splash to be finishing.
        // Its start of the next screen is read afterwards through nextStarted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(splash.isFinishing());
        return splash;
    }

    @Test
    public void loggedInMerchantStartsOnMain() {
        loggedIn(StubServer.MERCHANT_ID, "");
        MainActivity main = open(MainActivity.class, nextStarted(splashDone(), MainActivity.class));
        assertTrue(main.findViewById(R.id.yushow).isShown());
    }

    @Test
    public void loggedInChildStartsOnChildOrders() {
        loggedIn(StubServer.MERCHANT_ID, StubServer.CHILD_ID);
        ZiOrderActivity zi = open(ZiOrderActivity.class, nextStarted(splashDone(), ZiOrderActivity.class));
        assertTrue(zi.findViewById(R.id.yushow).isShown());
    }
}
