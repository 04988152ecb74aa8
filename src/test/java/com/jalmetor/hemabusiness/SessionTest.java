/*
 * Covers the session around MainActivity. Logging out clears the stored ids, the counters and the
 * server-side token. The version check offers an update, starts UpdateService and hands the
 * downloaded file to the installer, and the push token reaches the stub. Push notifications,
 * tapped or only shown, open the right order or message list and raise or clear badges;
 * showNotification imitates the broadcast the push library sends after showing one.
 */
package com.jalmetor.hemabusiness;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmetor.hemabusiness.activity.LoginActivity;
import com.jalmetor.hemabusiness.activity.MainActivity;
import com.jalmetor.hemabusiness.activity.MessageActivity;
import com.jalmetor.hemabusiness.activity.OrderAllActivity;
import com.jalmetor.hemabusiness.activity.UpdateService;
import com.jalmetor.hemabusiness.utils.Utils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import stub.StubServer;

/** Logging out from the Mine tab, the version check and push. */
public class SessionTest extends AppTest {

    @Test
    public void logoutFromMineTab() {
        loggedIn(StubServer.MERCHANT_ID, "");
        // Non-zero counts are stored first so that their reset by logout can be seen.
        Utils.saveBookcount(app, 2);
        Utils.saveYuyuecount(app, 1);
        Utils.saveMessagecount(app, 3);
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.btn3).performClick();
        View mine = main.getSupportFragmentManager().findFragmentById(R.id.Mine).getView();
        // The logout button opens a confirmation dialog, and its positive button is pressed next.
        mine.findViewById(R.id.btnmine).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor("logged out", main::isFinishing);
        nextStarted(main, LoginActivity.class);
        assertEquals("", Utils.getUserId(app));
        assertEquals("", Utils.getUserChildId(app));
        assertFalse(Utils.getIsLogin(app));
        assertEquals(0, Utils.getBookcount(app) + Utils.getYuyuecount(app) + Utils.getMessagecount(app));
        // Logout also clears the push token the stub holds for this merchant.
        assertEquals("", StubServer.STATE.merchant(StubServer.MERCHANT_ID).token);
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        loggedIn(StubServer.MERCHANT_ID, "");
        // With the flag cleared, the version check runs when MainActivity opens; the check sets
        // the flag again, as asserted below.
        Utils.saveIsCheck(app, false);
        MainActivity main = open(MainActivity.class, null);
        waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本更新", shadowOf(dialog).getTitle().toString());
        assertTrue(Utils.getIsCheck(app));
        // In this dialog the negative button is the one that starts the download.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        String url = service.getStringExtra("url");
        // Robolectric only records started services, so UpdateService is created and started by
        // hand with flags 0 and startId 1.
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        Intent[] install = new Intent[1];
        // The one-element array lets the lambda store the started intent, since a lambda cannot
        // assign a local variable.
        waitFor("installer", () -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        byte[] served;
        // The same URL is read again, and its bytes must equal the file handed to the installer.
        try (InputStream in = new URL(url).openStream()) {
            served = in.readAllBytes();
        }
        assertArrayEquals(served, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
    }

    @Test
    public void pushTokenIsSentOnResume() {
        loggedIn(StubServer.MERCHANT_ID, "");
        open(MainActivity.class, null);
        // The token must be stored locally once MainActivity is open, and the stub must then
        // record that same value for merchant 1.
        String token = Utils.getToken(app);
        assertFalse(token.isEmpty());
        waitFor("token sent", () -> token.equals(StubServer.STATE.merchant(StubServer.MERCHANT_ID).token));
    }

    @Test
    public void clickedNotificationOpensOrder() {
        loggedIn(StubServer.MERCHANT_ID, "");
        ActivityController<OrderAllActivity> controller = Robolectric.buildActivity(OrderAllActivity.class,
                new Intent(app, OrderAllActivity.class).putExtra(XGPushManager.EXTRA_CUSTOM_CONTENT, "{\"id\":\"8\"}")).setup();
        TextView number = controller.get().findViewById(R.id.aorder);
        waitFor("order shown", () -> StubServer.orderNumber(8).equals(number.getText().toString()));

        controller.pause().resume();
        waitFor("order again", () -> StubServer.STATE.calls("order_detail").size() == 2
                || ShadowToast.getTextOfLatestToast() != null);
        assertEquals("8", StubServer.STATE.calls("order_detail").get(1).params().get("order_id"));

        // newIntent swaps in a plain id extra instead of push content, and the following resume
        // must request that id.
        controller.pause().newIntent(new Intent(app, OrderAllActivity.class).putExtra("id", "18")).resume();
        waitForToast("订单不存在"); // order 18 is the other merchant's
        assertEquals("18", StubServer.STATE.calls("order_detail").get(2).params().get("order_id"));
        waitForDialogsClosed();
    }

    @Test
    public void clickedNotificationWithoutContentListsMessages() {
        loggedIn(StubServer.MERCHANT_ID, "");
        MessageActivity messages = open(MessageActivity.class, new Intent(app, MessageActivity.class)
                .putExtra(XGPushManager.EXTRA_CUSTOM_CONTENT, ""));
        ListView list = messages.findViewById(R.id.messageshow);
        waitFor("messages", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }

    @Test
    public void clickedNotificationOnMainReloadsAppointments() {
        loggedIn(StubServer.MERCHANT_ID, "");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        FragmentManager fm = main.getSupportFragmentManager();
        View orders = fm.findFragmentById(R.id.order).getView();
        orders.findViewById(R.id.tvorder).performClick();
        main.findViewById(R.id.btn3).performClick();
        // Both list calls, from opening and from the tvorder click, are counted first, so the
        // push's reload is the third.
        waitFor("lists", () -> StubServer.STATE.calls("business_order_list").size() == 2);

        controller.pause().newIntent(new Intent(app, MainActivity.class)
                .putExtra(XGPushManager.EXTRA_CUSTOM_CONTENT, "{\"id\":\"15\"}")).resume();
        waitFor("appointments reloaded", () -> StubServer.STATE.calls("business_order_list").size() == 3);
        assertEquals("2", StubServer.STATE.calls("business_order_list").get(2).params().get("order_type"));
        assertFalse(fm.findFragmentById(R.id.order).isHidden());
        assertTrue(fm.findFragmentById(R.id.Mine).isHidden());
        assertEquals(View.VISIBLE, orders.findViewById(R.id.yushow).getVisibility());
        assertEquals(View.GONE, orders.findViewById(R.id.lyorder).getVisibility());
    }

    /** What the push service broadcasts once it has shown a notification. */
    private void showNotification(Class<?> opens, String content) {
        // Scoped to the app's package so that its own receiver gets the broadcast. EXTRA_ACTIVITY
        // names the screen the notification opens, and the assertions below show this selects
        // which badge is raised.
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_SHOWED).setPackage(app.getPackageName())
                .putExtra(XGPushManager.EXTRA_CUSTOM_CONTENT, content)
                .putExtra(XGPushBaseReceiver.EXTRA_ACTIVITY, opens.getName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shownNotificationsRaiseBadges() {
        loggedIn(StubServer.MERCHANT_ID, "");
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.btn3).performClick();
        View orders = main.getSupportFragmentManager().findFragmentById(R.id.order).getView();
        View mine = main.getSupportFragmentManager().findFragmentById(R.id.Mine).getView();
        // img_circleyu is the dot that order pushes raise and tvorder clears; img_circleorder is
        // the one that appointment pushes raise and tvyu clears.
        View orderDot = orders.findViewById(R.id.img_circleyu), yuDot = orders.findViewById(R.id.img_circleorder);

        // An order push sets the stored book count to 1 and shows both the bottom order badge and
        // the dot inside the tab.
        showNotification(OrderAllActivity.class, "{\"id\":\"8\"}");
        assertEquals(1, Utils.getBookcount(app));
        assertEquals(View.VISIBLE, main.findViewById(R.id.circle_dingdan_img).getVisibility());
        assertEquals(View.VISIBLE, orderDot.getVisibility());
        // A message push shows both the Mine tab badge and the message dot inside the tab.
        showNotification(MessageActivity.class, "{}");
        assertEquals(View.VISIBLE, main.findViewById(R.id.circle_mine_img).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.msg_circle_img).getVisibility());
        showNotification(MainActivity.class, "{\"id\":\"15\"}");
        assertEquals(View.VISIBLE, yuDot.getVisibility());

        // Opening the pushed order resets the book count; each list's dot clears only when its own
        // list is tapped.
        open(OrderAllActivity.class, new Intent(app, OrderAllActivity.class)
                .putExtra(XGPushManager.EXTRA_CUSTOM_CONTENT, "{\"id\":\"8\"}"));
        assertEquals(0, Utils.getBookcount(app));
        orders.findViewById(R.id.tvorder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, orderDot.getVisibility());
        assertEquals(View.VISIBLE, yuDot.getVisibility());
        orders.findViewById(R.id.tvyu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, yuDot.getVisibility());
    }
}
