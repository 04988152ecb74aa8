/*
 * Tests of ZiOrderActivity for a child logged in under MERCHANT_ID: confirming an appointment,
 * switching to orders, logging out, handling refused server answers, and leaving with two back
 * presses. row finds a list row by the order number in its text, so the tests don't depend on row
 * positions. Server answers are awaited on the main looper through waitFor.
 */
package com.jalmetor.hemabusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmetor.hemabusiness.activity.LoginActivity;
import com.jalmetor.hemabusiness.activity.ZiOrderActivity;
import com.jalmetor.hemabusiness.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** The child account's screen (ZiOrderActivity). */
public class ChildScreenTest extends AppTest {

    /** The shown row of the list whose text view `nameId` holds the order number, or null. */
    static View row(ListView list, int nameId, String number) {
        // Makes the list lay out children from its adapter, so getChildCount covers the current
        // data. Only rows that are laid out are searched.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(nameId);
            // Children without that text view are skipped.
            if (name != null && number.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void childConfirmsAppointmentListsOrdersAndLogsOut() {
        loggedIn(StubServer.MERCHANT_ID, StubServer.CHILD_ID);
        ZiOrderActivity zi = open(ZiOrderActivity.class, null);
        ListView appointments = zi.findViewById(R.id.yushow);
        String number = StubServer.orderNumber(15);
        waitFor("appointments", () -> row(appointments, R.id.yuname, number) != null);

        View shown = row(appointments, R.id.yuname, number);
        shown.findViewById(R.id.btnyu).performClick();
        // The tapped row changes at once, before the server answers.
        assertEquals("等待付款", ((TextView) shown.findViewById(R.id.btndelete)).getText().toString());
        // A fresh view for the same position shows that the new status is kept in the adapter's
        // data, not only in the shown row.
        View redrawn = appointments.getAdapter().getView(appointments.getPositionForView(shown), null, appointments);
        assertEquals("等待付款", ((TextView) redrawn.findViewById(R.id.btndelete)).getText().toString());
        waitFor("confirmed", () -> "2".equals(StubServer.STATE.order("15").appointmentStatus));

        zi.findViewById(R.id.tvorder).performClick();
        ListView orders = zi.findViewById(R.id.ordershow);
        waitFor("orders", () -> row(orders, R.id.tvname, StubServer.orderNumber(12)) != null);
        assertEquals(View.VISIBLE, zi.findViewById(R.id.lyorder).getVisibility());
        // Switching to orders shows lyorder and hides the appointment list.
        assertEquals(View.GONE, appointments.getVisibility());

        zi.findViewById(R.id.btntui).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("logged out", zi::isFinishing);
        nextStarted(zi, LoginActivity.class);
        assertEquals("", Utils.getUserId(app));
        assertEquals("", Utils.getUserChildId(app));
        assertFalse(Utils.getIsLogin(app));
        // Logging out clears the ids and the login flag locally, and the child's token on the
        // server.
        assertEquals("", StubServer.STATE.child(StubServer.CHILD_ID).token);
    }

    @Test
    public void refusedAnswersCloseTheDialogAndKeepTheStatus() {
        loggedIn(StubServer.MERCHANT_ID, StubServer.CHILD_ID);
        ZiOrderActivity zi = open(ZiOrderActivity.class, null);
        ListView appointments = zi.findViewById(R.id.yushow);
        TextView status = zi.findViewById(R.id.tvtext);
        String number = StubServer.orderNumber(15);
        waitFor("appointments", () -> row(appointments, R.id.yuname, number) != null);

        // The server now holds the appointment as confirmed, so the tap is refused with a toast,
        // and its loading dialog must still close.
        StubServer.STATE.order("15").appointmentStatus = "2"; // confirmed meanwhile by the merchant
        row(appointments, R.id.yuname, number).findViewById(R.id.btnyu).performClick();
        waitForToast("该预约已确认");
        waitForDialogsClosed();

        StubServer.STATE.merchants.remove(StubServer.MERCHANT_ID); // the server no longer knows the account
        zi.findViewById(R.id.tvmang).performClick();
        // With the merchant removed, the status tap is refused and the label returns to 闲. That
        // dialog must close, and so must the orders request's dialog.
        waitFor("free again", () -> "闲".equals(status.getText().toString()));
        waitForDialogsClosed();
        zi.findViewById(R.id.tvorder).performClick();
        waitForDialogsClosed();
    }

    @Test
    public void twoBackPressesLeaveChildScreen() {
        loggedIn(StubServer.MERCHANT_ID, StubServer.CHILD_ID);
        ZiOrderActivity zi = open(ZiOrderActivity.class, null);
        // The first back press only warns; the second finishes the activity.
        OrderScreenTest.pressBack(zi);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(zi.isFinishing());
        OrderScreenTest.pressBack(zi);
        assertTrue(zi.isFinishing());
    }
}
