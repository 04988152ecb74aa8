/*
 * Checks the cold start with nobody logged in. The splash screen is advanced past its delay on the
 * main looper, must start LoginActivity and finish itself, and the login screen built from that
 * same intent must inflate its login button.
 */
package com.jalmetor.hemabusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jalmetor.hemabusiness.activity.LoginActivity;
import com.jalmetor.hemabusiness.activity.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class LaunchTest extends AppTest {

    @Test
    public void splashGoesToLoginWhenNobodyIsLoggedIn() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Moves the main looper clock 2100 ms ahead so that work the splash screen posted with a
        // delay up to that long runs; without it no next activity would have been started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));

        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, splash.get().isFinishing());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.btnlogin));
    }
}
