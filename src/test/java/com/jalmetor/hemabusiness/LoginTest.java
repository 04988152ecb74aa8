package com.jalmetor.hemabusiness;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.jalmetor.hemabusiness.activity.LoginActivity;
import com.jalmetor.hemabusiness.activity.MainActivity;
import com.jalmetor.hemabusiness.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.StubServer;

public class LoginTest extends AppTest {

    @Test
    public void merchantLogsInAndReachesMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etnum)).setText(StubServer.MERCHANT_ACCOUNT);
        ((EditText) login.findViewById(R.id.etpassword)).setText(StubServer.MERCHANT_PASSWORD);
        login.findViewById(R.id.btnlogin).performClick();

        waitFor("login", login::isFinishing);
        nextStarted(login, MainActivity.class);
        assertEquals(StubServer.MERCHANT_ID, Utils.getUserId(app));
        assertEquals("", Utils.getUserChildId(app));
        assertEquals(true, Utils.getIsLogin(app));
    }
}
