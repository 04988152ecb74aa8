/*
 * Tests of the appointment list on MainActivity for MERCHANT_ID. openOrders waits until the
 * adapter reports 5 entries: three appointments plus the XListView header and footer. Rows are
 * read from the list's shown children by adapter position. After each tap, the rows are checked
 * against StubServer's order state.
 */
package com.jalmetor.hemabusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalmetor.hemabusiness.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import stub.StubServer;

public class AppointmentTest extends AppTest {

    private MainActivity main;
    private ListView yushow;

    @Before
    public void openOrders() {
        loggedIn(StubServer.MERCHANT_ID, "");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        yushow = main.findViewById(R.id.yushow);
        waitFor("appointments", () -> yushow.getAdapter().getCount() == 5);
    }

    /** The row of the list at adapter position (1 is the first appointment: 0 is the header). */
    private View row(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts from the first visible row, so the adapter position is shifted by
        // getFirstVisiblePosition. Idling first lets pending list updates lay out.
        return yushow.getChildAt(position - yushow.getFirstVisiblePosition());
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void openAppointmentsAreListed() {
        assertEquals(StubServer.orderNumber(15), text(row(1), R.id.yuname));
        assertEquals(StubServer.orderNumber(16), text(row(2), R.id.yuname));
        assertEquals(StubServer.orderNumber(17), text(row(3), R.id.yuname));
        assertEquals("78.00元", text(row(1), R.id.yuprice));
        assertEquals("取消预约", text(row(1), R.id.btndelete));
        assertEquals("等待付款", text(row(3), R.id.btndelete));
        // The third appointment already waits for payment, so its confirm button is hidden.
        assertEquals(View.GONE, row(3).findViewById(R.id.btnyu).getVisibility());
    }

    @Test
    public void confirmingAnAppointment() {
        row(1).findViewById(R.id.btnyu).performClick();
        waitFor("confirm", () -> StubServer.STATE.calls("appointment_operation").size() == 1);
        // Status 2 is what the server stores after a confirm. The row then shows the payment text
        // and hides its button.
        waitFor("status 2", () -> "2".equals(StubServer.STATE.order("15").appointmentStatus));
        assertEquals("等待付款", text(row(1), R.id.btndelete));
        assertEquals(View.GONE, row(1).findViewById(R.id.btnyu).getVisibility());

        cancelSecond();
        // Cancelling the second appointment leaves the confirmed first row unchanged.
        assertEquals("等待付款", text(row(1), R.id.btndelete));
    }

    /** Cancels the second appointment with the second reason; returns the reason. */
    private String cancelSecond() {
        row(2).findViewById(R.id.btndelete).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        String reason = ((TextView) pop.getContentView().findViewById(R.id.tvtwo)).getText().toString();
        // Choosing the second reason in the popup sends the cancel and closes the popup.
        pop.getContentView().findViewById(R.id.imgtwo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pop.isShowing());
        waitFor("cancel", () -> "3".equals(StubServer.STATE.order("16").appointmentStatus));
        return reason;
    }

    @Test
    public void cancellingAnAppointmentWithAReason() {
        String reason = cancelSecond();
        assertEquals(reason, StubServer.STATE.order("16").cancelInformation);
        // Subtracting the header and footer leaves two appointments, because the cancelled one is
        // removed and 17 moves up.
        assertEquals(2, yushow.getAdapter().getCount() - 2);
        assertEquals(StubServer.orderNumber(15), text(row(1), R.id.yuname));
        assertEquals(StubServer.orderNumber(17), text(row(2), R.id.yuname));
    }
}
