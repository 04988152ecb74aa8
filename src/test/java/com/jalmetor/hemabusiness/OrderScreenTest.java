/*
 * Tests OrderFragment inside MainActivity. It covers the busy and free status switch and how the
 * status is stored and shown again, order number verification through OrderVerifyActivity, and the
 * two-press exit. The status tests first wait for appointment 15 to be listed; pressBack is a
 * static helper that sends a full back key press.
 */
package com.jalmetor.hemabusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalmetor.hemabusiness.activity.MainActivity;
import com.jalmetor.hemabusiness.activity.OrderVerifyActivity;
import com.jalmetor.hemabusiness.activity.OrderrightActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** The merchant's order screen (OrderFragment in MainActivity): status, verifying orders, leaving. */
public class OrderScreenTest extends AppTest {

    private View orderScreen(MainActivity main) {
        // The fragment's own view, so ids are looked up inside the order screen only.
        return main.getSupportFragmentManager().findFragmentById(R.id.order).getView();
    }

    @Test
    public void busyStatusIsSentAndComesBack() {
        loggedIn(StubServer.MERCHANT_ID, "");
        MainActivity main = open(MainActivity.class, null);
        View screen = orderScreen(main);
        TextView status = screen.findViewById(R.id.tvtext);
        // A non-null row for order 15 marks the appointment list as filled before the status is
        // touched.
        waitFor("appointments", () -> ChildScreenTest.row(screen.findViewById(R.id.yushow), R.id.yuname,
                StubServer.orderNumber(15)) != null);
        assertEquals("闲", status.getText().toString());

        // Tapping the status area opens lyzhuang. Choosing busy changes the label at once and
        // closes it, before the server has answered.
        screen.findViewById(R.id.layout).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lyzhuang).getVisibility());
        screen.findViewById(R.id.tvmang).performClick();
        assertEquals("忙", status.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.lyzhuang).getVisibility());
        // The stub records busy as status "1".
        waitFor("status saved", () -> "1".equals(StubServer.STATE.merchant(StubServer.MERCHANT_ID).status));

        // A new MainActivity must show busy from the server's answer, so the status outlives the
        // first screen's views.
        TextView fresh = orderScreen(open(MainActivity.class, null)).findViewById(R.id.tvtext);
        waitFor("busy shown", () -> "忙".equals(fresh.getText().toString()));
    }

    @Test
    public void refusedStatusShowsTheSavedOneAgain() {
        loggedIn(StubServer.MERCHANT_ID, "");
        View screen = orderScreen(open(MainActivity.class, null));
        TextView status = screen.findViewById(R.id.tvtext);
        waitFor("appointments", () -> ChildScreenTest.row(screen.findViewById(R.id.yushow), R.id.yuname,
                StubServer.orderNumber(15)) != null);
        // With the merchant gone, the status update is refused: the label shows busy at first and
        // must fall back to free.
        StubServer.STATE.merchants.remove(StubServer.MERCHANT_ID); // the server no longer knows the account

        screen.findViewById(R.id.tvmang).performClick();
        assertEquals("忙", status.getText().toString());
        waitFor("free again", () -> "闲".equals(status.getText().toString()));
        waitForDialogsClosed();
    }

    @Test
    public void orderNumberIsVerified() {
        loggedIn(StubServer.MERCHANT_ID, "");
        MainActivity main = open(MainActivity.class, null);
        orderScreen(main).findViewById(R.id.imger).performClick();
        OrderVerifyActivity verify = open(OrderVerifyActivity.class, nextStarted(main, OrderVerifyActivity.class));

        ((EditText) verify.findViewById(R.id.code_edit)).setText(StubServer.orderNumber(9));
        verify.findViewById(R.id.code_btn).performClick();
        waitFor("verified", verify::isFinishing);
        open(OrderrightActivity.class, nextStarted(verify, OrderrightActivity.class));
        assertEquals("2", StubServer.STATE.order("9").status);
    }

    @Test
    public void unknownOrEmptyNumberIsRefused() {
        loggedIn(StubServer.MERCHANT_ID, "");
        OrderVerifyActivity verify = open(OrderVerifyActivity.class, null);
        EditText code = verify.findViewById(R.id.code_edit);

        // The unknown number reaches the server and is refused. The whitespace-only one is refused
        // on the device, so only one order_scan call is recorded and no screen is started.
        code.setText("88009999");
        verify.findViewById(R.id.code_btn).performClick();
        waitForToast("订单不存在");

        code.setText("  ");
        verify.findViewById(R.id.code_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入订单号", ShadowToast.getTextOfLatestToast());
        assertEquals(1, StubServer.STATE.calls("order_scan").size());
        assertFalse(verify.isFinishing());
        assertEquals(null, shadowOf(verify).getNextStartedActivity());
    }

    @Test
    public void twoBackPressesLeaveMain() {
        loggedIn(StubServer.MERCHANT_ID, "");
        MainActivity main = open(MainActivity.class, null);
        // onKeyDown must return false for keys other than back so the system still handles them.
        assertFalse("other keys are the system's", main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // The first press only shows the toast; the second one finishes the activity.
        pressBack(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    static void pressBack(android.app.Activity a) {
        // Sends a complete press, down then up, and idles so posted work and toasts have run
        // before the caller asserts.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
