package com.jalmetor.hemabusiness;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;


import com.jalmetor.hemabusiness.utils.MyVolley;
import com.jalmetor.hemabusiness.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stub.StubServer;

/**
 * Runs the app under Robolectric against the stand-in backend (surefire points the JVM's proxy at
 * it): a fresh seeded server and an empty login for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void startBackend() {
        StubServer.start(Integer.getInteger("http.proxyPort", StubServer.DEFAULT_PORT));
        app = RuntimeEnvironment.getApplication();
        // Utils caches the login in static fields, which outlive a test's preferences.
        Utils.saveUserId(app, "");
        Utils.saveUserChildId(app, "");
        Utils.saveIsLogin(app, false);
        Utils.saveToken(app, "");
        Utils.saveBookcount(app, 0);
        Utils.saveYuyuecount(app, 0);
        Utils.saveMessagecount(app, 0);
    }

    @After
    public void stopBackend() {
        // A request still in flight would answer into the next test's main looper.
        MyVolley.getRequestQueue().cancelAll(request -> true);
        MyVolley.getRequestQueue().stop();
        ImageLoader.getInstance().destroy();
        StubServer.stop();
    }

    /** Stores a login as LoginActivity does; the version check counts as done. */
    protected void loggedIn(String businessId, String childId) {
        Utils.saveUserId(app, businessId);
        Utils.saveUserChildId(app, childId);
        Utils.saveIsLogin(app, true);
        Utils.saveIsCheck(app, true);
    }

    /** Runs the main looper until the condition holds: answers of the backend arrive there. */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until no dialog is showing: each answer, good or refused, closes its loading dialog. */
    protected void waitForDialogsClosed() {
        waitFor("loading dialogs closed", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    protected void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The activity that `from` started next, checked to be of the given class, and not yet created. */
    protected Intent nextStarted(Activity from, Class<? extends Activity> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return next;
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
