/*
 * Exercises LoginActivity against StubServer: a child account login, refusals made by the server
 * and by the screen itself, and the customer service call dialog. Each test builds a fresh
 * LoginActivity into the shared login field, and logIn drives the form. Later assertions then read
 * what the stub recorded and what Utils stored.
 */
package com.jalmetor.hemabusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jalmetor.hemabusiness.activity.LoginActivity;
import com.jalmetor.hemabusiness.activity.ZiOrderActivity;
import com.jalmetor.hemabusiness.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

public class LoginScreenTest extends AppTest {

    private LoginActivity login;

    /**
     * Types both fields and clicks login; login must already hold a built activity.
     */
    private void logIn(String account, String password) {
        ((EditText) login.findViewById(R.id.etnum)).setText(account);
        ((EditText) login.findViewById(R.id.etpassword)).setText(password);
        login.findViewById(R.id.btnlogin).performClick();
    }

    @Test
    public void childAccountLogsInAndReachesChildOrders() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(StubServer.CHILD_ACCOUNT, StubServer.CHILD_PASSWORD);

        // Only after the screen finishes are the saved ids and the login flag read.
        waitFor("login", login::isFinishing);
        nextStarted(login, ZiOrderActivity.class);
        assertEquals(StubServer.MERCHANT_ID, Utils.getUserId(app));
        assertEquals(StubServer.CHILD_ID, Utils.getUserChildId(app));
        assertEquals(true, Utils.getIsLogin(app));
    }

    @Test
    public void wrongPasswordAndEmptyAccountAreRefused() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(StubServer.MERCHANT_ACCOUNT, "wrong");
        waitForToast("账号或密码错误");

        // An empty account must be stopped on the device. The single recorded login call is the
        // earlier wrong password attempt, so a second call would mean the empty account reached
        // the server.
        logIn("", StubServer.MERCHANT_PASSWORD);
        // Runs the click's posted work so the toast exists before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        assertEquals(1, StubServer.STATE.calls("login").size());
        assertFalse(login.isFinishing());
        assertEquals(false, Utils.getIsLogin(app));
    }

    @Test
    public void customerServiceIsCalledFromLogin() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.goforget).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The positive button must start an ACTION_CALL intent, which places the call, rather than
        // one that only opens the dialler.
        Intent call = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:000-00000000", call.getData().toString());
    }
}
