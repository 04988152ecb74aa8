/*
 * Tests the order list on MainActivity's order tab against the stub's orders: the three filters,
 * paging through the footer, pull-down refresh, and opening one order's detail and calling its
 * phone. Every test starts from openOrders, which waits for the appointments request and then
 * switches to orders until five rows show. shown reads order numbers straight from the adapter,
 * and numbers turns stub ids into the same text for comparison.
 */
package com.jalmetor.hemabusiness;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmetor.hemabusiness.activity.MainActivity;
import com.jalmetor.hemabusiness.activity.OrderAllActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stub.StubServer;

public class OrderListTest extends AppTest {

    private MainActivity main;
    private ListView ordershow;

    @Before
    public void openOrders() {
        loggedIn(StubServer.MERCHANT_ID, "");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ordershow = main.findViewById(R.id.ordershow);
        // Waiting for the appointments request first keeps it apart from the orders request that
        // the tvorder click triggers.
        waitFor("appointments", () -> StubServer.STATE.calls("business_order_list").size() == 1);
        main.findViewById(R.id.tvorder).performClick();
        waitFor("orders", () -> shown().size() == 5);
    }

    /** Order numbers as the rows show them (adapter position 0 is the header, the last the footer). */
    private List<String> shown() {
        // Idles first so the rows reflect any answer already posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter a = ordershow.getAdapter();
        List<String> out = new ArrayList<>();
        // With a count of 7, the loop reads positions 1 to 5, which are five orders.
        for (int i = 1; i < a.getCount() - 1; i++) {
            out.add(((TextView) a.getView(i, null, ordershow).findViewById(R.id.tvname)).getText().toString());
        }
        return out;
    }

    private List<String> numbers(int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) out.add(StubServer.orderNumber(id));
        return out;
    }

    private void filter(int id, int... expected) {
        main.findViewById(id).performClick();
        // The whole ordered list is compared, so both which orders appear and their sequence must
        // match.
        waitFor("filter", () -> shown().equals(numbers(expected)));
    }

    private void touch(int action, float y) {
        long t = SystemClock.uptimeMillis();
        // A single event at x=100 with no meta state; down time and event time are the same
        // uptime.
        ordershow.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
    }

    @Test
    public void filtersListWhatTheServerHolds() {
        assertEquals(numbers(12, 11, 10, 9, 8), shown());
        filter(R.id.goprice, 7, 6, 5, 4, 3, 2, 1);
        // Order 13 sits between 7 and 6, so the rows keep the server's order and are not sorted by
        // number.
        filter(R.id.allprice, 14, 12, 11, 10, 9, 8, 7, 13, 6, 5);
        filter(R.id.noprice, 12, 11, 10, 9, 8);
    }

    @Test
    public void footerLoadsPageTwoAndPullingDownReloadsPageOne() {
        filter(R.id.allprice, 14, 12, 11, 10, 9, 8, 7, 13, 6, 5);
        ListAdapter a = ordershow.getAdapter();
        View footer = a.getView(a.getCount() - 1, null, ordershow).findViewById(R.id.xlistview_footer_content);
        assertEquals(View.VISIBLE, footer.getVisibility());
        // The first page holds ten orders; the footer asks for page 2 and the remaining four are
        // appended.
        footer.performClick();
        waitFor("page 2", () -> shown().equals(numbers(14, 12, 11, 10, 9, 8, 7, 13, 6, 5, 4, 3, 2, 1)));
        assertEquals("2", last("business_order_list").get("page"));

        int calls = StubServer.STATE.calls("business_order_list").size();
        touch(MotionEvent.ACTION_DOWN, 10);
        // Down at y=10, moves every 40 px up to y=400, then up: the 390 px drag that must trigger
        // the refresh checked below.
        for (int y = 40; y <= 400; y += 40) touch(MotionEvent.ACTION_MOVE, y);
        touch(MotionEvent.ACTION_UP, 400);
        waitFor("page 1", () -> shown().size() == 10);
        // Exactly one more list call, for page 1, and the rows fall back to the first ten.
        assertEquals(calls + 1, StubServer.STATE.calls("business_order_list").size());
        assertEquals("1", last("business_order_list").get("page"));
        assertEquals(numbers(14, 12, 11, 10, 9, 8, 7, 13, 6, 5), shown());
    }

    /**
     * Parameters of the latest call recorded for the endpoint; List.get(-1) throws when no call
     * was made.
     */
    private java.util.Map<String, String> last(String endpoint) {
        List<StubServer.Call> calls = StubServer.STATE.calls(endpoint);
        return calls.get(calls.size() - 1).params();
    }

    private String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingAnOrderOpensItsDetail() {
        ListAdapter a = ordershow.getAdapter();
        // Position 1 is the first order row, since 0 is the header, so it opens order 12, the top
        // of the first page.
        ordershow.performItemClick(a.getView(1, null, ordershow), 1, a.getItemId(1));
        assertEquals("12", nextStarted(main, OrderAllActivity.class).getStringExtra("id"));

        ordershow.performItemClick(a.getView(4, null, ordershow), 4, a.getItemId(4));
        Intent intent = nextStarted(main, OrderAllActivity.class);
        assertEquals("9", intent.getStringExtra("id"));
        ActivityController<OrderAllActivity> controller = Robolectric.buildActivity(OrderAllActivity.class, intent).setup();
        OrderAllActivity detail = controller.get();
        waitFor("detail", () -> detail.findViewById(R.id.lorder).getVisibility() == View.VISIBLE);

        StubServer.Order o = StubServer.STATE.order("9");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // For order 9 the payment, type, state and note labels are fixed strings, while the
        // number, phone and both times come from the stub. cleanTime is held as a string of
        // seconds and createTime as a number, hence the parse.
        assertEquals(Arrays.asList(o.number, "平台支付", "普通水洗", "未完成", o.phone, "下午三点后到",
                        f.format(new Date(o.createTime * 1000L)), f.format(new Date(Long.parseLong(o.cleanTime) * 1000L))),
                Arrays.asList(text(detail, R.id.aorder), text(detail, R.id.aqian), text(detail, R.id.alei),
                        text(detail, R.id.aprice), text(detail, R.id.aphone), text(detail, R.id.abei),
                        text(detail, R.id.atime), text(detail, R.id.ordertime)));

        detail.findViewById(R.id.tvphone).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + o.phone, call.getData().toString());

        // The detail must be requested again on resume. The toast alternative ends the wait early
        // if the second request is refused, and the assertion below then still checks the id.
        controller.pause().resume(); // back from the call: the order is asked for again
        waitFor("detail again", () -> StubServer.STATE.calls("order_detail").size() == 2
                || ShadowToast.getTextOfLatestToast() != null);
        assertEquals("9", StubServer.STATE.calls("order_detail").get(1).params().get("order_id"));
    }
}
