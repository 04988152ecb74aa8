/*
 * Logs the stub merchant in through the real form and checks the whole hand-over. A loading dialog
 * shows while the request is out and is dismissed after it. MainActivity comes next, the session
 * values are stored, and the password is not written to the erhuo preferences.
 */
package com.jalmetor.hemabusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.jalmetor.hemabusiness.activity.LoginActivity;
import com.jalmetor.hemabusiness.activity.MainActivity;
import com.jalmetor.hemabusiness.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

public class LoginTest extends AppTest {

    @Test
    public void merchantLogsInAndReachesMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etnum)).setText(StubServer.MERCHANT_ACCOUNT);
        ((EditText) login.findViewById(R.id.etpassword)).setText(StubServer.MERCHANT_PASSWORD);
        login.findViewById(R.id.btnlogin).performClick();
        // Checked right after the click and before any waiting, so the answer cannot have arrived
        // yet.
        assertTrue("loading shows until the server answers", ShadowDialog.getLatestDialog().isShowing());

        waitFor("login", login::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        nextStarted(login, MainActivity.class);
        assertEquals(StubServer.MERCHANT_ID, Utils.getUserId(app));
        // A merchant login stores an empty child id, while the child login in LoginScreenTest
        // stores CHILD_ID.
        assertEquals("", Utils.getUserChildId(app));
        assertEquals(true, Utils.getIsLogin(app));
        assertFalse("no password on disk", app.getSharedPreferences("erhuo", 0).contains("password"));
    }
}
