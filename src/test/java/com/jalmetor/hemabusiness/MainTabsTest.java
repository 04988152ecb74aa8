/*
 * Covers MainActivity's three bottom tabs with a stored session. It checks which fragment is
 * visible and which tab label is coloured, and that failed or missing server answers leave no
 * dialog open. It also checks that the Mine tab's receiver is gone after destroy, and that the
 * order badge follows the stored counts across resumes.
 */
package com.jalmetor.hemabusiness;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.jalmetor.hemabusiness.activity.MainActivity;
import com.jalmetor.hemabusiness.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stub.StubServer;

public class MainTabsTest extends AppTest {

    private MainActivity main;

    /**
     * Checks all three tabs at once. Only fragment index shown may be visible, and only the tab
     * whose fragment id equals lanText may have the lan colour; the rest must have huise.
     * fragments[i] pairs with texts[i].
     */
    private void assertTab(int shown, int lanText) {
        FragmentManager fm = main.getSupportFragmentManager();
        int[] fragments = {R.id.order, R.id.Jie, R.id.Mine};
        int[] texts = {R.id.dingdan_tv, R.id.jiesuan_tv, R.id.mine_tv};
        int lan = main.getResources().getColor(R.color.lan), huise = main.getResources().getColor(R.color.huise);
        for (int i = 0; i < 3; i++) {
            assertEquals("fragment " + i, i == shown, !fm.findFragmentById(fragments[i]).isHidden());
            assertEquals("tab text " + i, fragments[i] == lanText ? lan : huise,
                    ((TextView) main.findViewById(texts[i])).getCurrentTextColor());
        }
    }

    @Test
    public void tabsShowTheirFragment() {
        loggedIn(StubServer.MERCHANT_ID, "");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTab(0, R.id.order);

        main.findViewById(R.id.btn2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTab(1, R.id.Jie);

        main.findViewById(R.id.btn3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTab(2, R.id.Mine);
    }

    @Test
    public void failedListAndProfileCloseTheirDialogs() {
        // Both opening requests, my and business_order_list, must be recorded once before dialogs
        // are checked; otherwise the check could pass before either request had been made.
        loggedIn("99", ""); // refused: the server does not know the account
        open(MainActivity.class, null);
        waitFor("answers", () -> StubServer.STATE.calls("my").size() == 1
                && StubServer.STATE.calls("business_order_list").size() == 1);
        waitForDialogsClosed();

        // Failing to reach the stub is a separate path from a refused answer, and the dialogs must
        // close on it as well.
        StubServer.stop(); // no answer at all
        open(MainActivity.class, null);
        waitForDialogsClosed();
    }

    @Test
    public void leavingMainUnregistersTheMineTabsReceiver() {
        loggedIn(StubServer.MERCHANT_ID, "");
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // No receiver may match the Mine tab's action, so the one registered while the tab lived
        // must have been removed during destroy.
        assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent("MineFragment.ReceiveMsgInfo")).size());
    }

    @Test
    public void orderBadgeShowsStoredCounts() {
        loggedIn(StubServer.MERCHANT_ID, "");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        View badge = c.get().findViewById(R.id.circle_dingdan_img);
        assertEquals(View.GONE, badge.getVisibility());

        Utils.saveBookcount(app, 1);
        // Pausing and resuming re-reads the stored counts. The badge shows when either count is
        // above zero, as with 1 and 0 or 0 and 2, and hides only at 0 and 0.
        c.pause().resume();
        assertEquals(View.VISIBLE, badge.getVisibility());

        Utils.saveBookcount(app, 0);
        Utils.saveYuyuecount(app, 2);
        c.pause().resume();
        assertEquals(View.VISIBLE, badge.getVisibility());

        Utils.saveYuyuecount(app, 0);
        c.pause().resume();
        assertEquals(View.GONE, badge.getVisibility());
    }
}
