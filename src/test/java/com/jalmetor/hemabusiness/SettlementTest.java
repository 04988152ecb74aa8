/*
 * Drives the settlement screens against the stub server's seeded data. Each test logs in, switches
 * the main screen to its settlement tab, opens the unsettled or settled screen, and checks sums,
 * list rows or toasts against what StubServer seeds. Clicking lytwo switches the same views from
 * online to at-the-shop payment, so any assertion after that click reads the other pay type.
 */
package com.jalmetor.hemabusiness;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.jalmetor.hemabusiness.activity.MainActivity;
import com.jalmetor.hemabusiness.activity.WeijieActivity;
import com.jalmetor.hemabusiness.activity.YijieActivity;
import com.jalmetor.hemabusiness.utils.Utils;

import org.junit.Test;

import stub.StubServer;

public class SettlementTest extends AppTest {

    /**
     * Logs in as the seeded merchant with an empty child id, so requests go out as the merchant.
     * btn2 is the tab that holds the rlwei and rlyi entries the tests click.
     */
    private MainActivity settlementTab() {
        loggedIn(StubServer.MERCHANT_ID, "");
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.btn2).performClick();
        return main;
    }

    private String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void unsettledOnlineAndCashSums() {
        MainActivity main = settlementTab();
        main.findViewById(R.id.rlwei).performClick();
        WeijieActivity wei = open(WeijieActivity.class, nextStarted(main, WeijieActivity.class));
        // finished, unsettled: online orders 5 (25.00) and 6 (50.50); at the shop 4 (68.00) and 7 (35.00)
        waitFor("online sum", () -> text(wei, R.id.tvqian).equals("75.50"));
        wei.findViewById(R.id.lytwo).performClick();
        // The cash sum is 68.00 + 35.00 = 103.00. Order 2, also paid at the shop, is left out
        // because it is seeded as settled.
        waitFor("cash sum", () -> text(wei, R.id.tvqian).equals("103.00"));
    }

    /**
     * Takes (time, price) pairs, so the expected row count is half the argument count, and the
     * pairs must be given in list order. populateItems makes the ListView build its child rows so
     * that getChildAt can reach them.
     */
    private void assertRows(ListView list, String... timeAndPrice) {
        shadowOf(list).populateItems();
        assertEquals(timeAndPrice.length / 2, list.getAdapter().getCount());
        for (int i = 0; i < timeAndPrice.length; i += 2) {
            android.view.View row = list.getChildAt(i / 2);
            assertEquals(timeAndPrice[i], ((TextView) row.findViewById(R.id.ptime)).getText().toString());
            assertEquals(timeAndPrice[i + 1], ((TextView) row.findViewById(R.id.pprice)).getText().toString());
        }
    }

    @Test
    public void settledRecordsOnlineAndCash() {
        MainActivity main = settlementTab();
        main.findViewById(R.id.rlyi).performClick();
        YijieActivity yi = open(YijieActivity.class, nextStarted(main, YijieActivity.class));
        ListView list = yi.findViewById(R.id.yishow);
        // The seeded settlement times are seededAt minus fixed offsets. The expected row times are
        // rebuilt the same way and formatted with the app's own Utils.timet, so they match
        // whatever moment the data was seeded.
        long t = StubServer.STATE.seededAt;
        waitFor("online records", () -> list.getAdapter().getCount() == 2);
        // Rows come newest first: the batch from 20 days back precedes the one from 35 days back,
        // and each price is shown with 元 appended.
        assertRows(list, Utils.timet(String.valueOf(t - 20 * 86400L)), "75.00元",
                Utils.timet(String.valueOf(t - 35 * 86400L)), "120.00元");
        yi.findViewById(R.id.lytwo).performClick();
        waitFor("cash records", () -> list.getAdapter().getCount() == 1);
        assertRows(list, Utils.timet(String.valueOf(t - 20 * 86400L + 3 * 3600L)), "78.00元");
    }

    @Test
    public void refusedAnswersCloseTheLoadingDialog() {
        // No seeded merchant has id 99, so every owner lookup is answered with result 0 and 无用户ID.
        // The test only requires that both screens still close their loading dialogs afterwards.
        loggedIn("99", ""); // an account the server does not know
        open(WeijieActivity.class, null);
        waitForToast("无用户ID");
        waitForDialogsClosed();
        open(YijieActivity.class, null);
        waitForDialogsClosed();
    }

    @Test
    public void emptyTabsToastTheirMessages() {
        // Clearing settlements empties both settled lists but leaves the orders untouched, so only
        // the records screen is affected.
        StubServer.STATE.settlements.clear();
        MainActivity main = settlementTab();
        main.findViewById(R.id.rlyi).performClick();
        YijieActivity yi = open(YijieActivity.class, nextStarted(main, YijieActivity.class));
        waitForToast("还没有上线支付结算信息");
        yi.findViewById(R.id.lytwo).performClick();
        waitForToast("还没有现金支付结算信息");
        // The adapter must still be empty after switching to the cash tab, so the online answer
        // left nothing behind.
        assertEquals(0, ((ListView) yi.findViewById(R.id.yishow)).getAdapter().getCount());
    }
}
