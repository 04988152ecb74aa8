/*
 * Robolectric tests of screens reached from the main screen's third tab: creating the child
 * account, refusing bad passwords, and querying statistics for a time range. Each test goes
 * through fromMine, which logs in, taps the tab and a row, and opens the activity the row started.
 * Results are checked against toasts, view text and the StubServer state that the requests
 * changed. Server answers arrive on the main looper, so checks that depend on them go through
 * waitFor.
 */
package com.jalmetor.hemabusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalmetor.hemabusiness.activity.CountActivity;
import com.jalmetor.hemabusiness.activity.LoginActivity;
import com.jalmetor.hemabusiness.activity.MainActivity;
import com.jalmetor.hemabusiness.activity.SearchCountActivity;
import com.jalmetor.hemabusiness.activity.ZiNumActivity;
import com.jalmetor.hemabusiness.activity.ZiOrderActivity;
import com.jalmetor.hemabusiness.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import stub.StubServer;

public class AccountTest extends AppTest {

    /**
     * Logs in as the given merchant with no child, opens MainActivity, taps btn3 and then the row,
     * and builds the started activity. It fails if an activity of another class was started.
     */
    private <T extends Activity> T fromMine(String businessId, int row, Class<T> type) {
        loggedIn(businessId, "");
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.btn3).performClick();
        main.findViewById(row).performClick();
        return open(type, nextStarted(main, type));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    @Test
    public void newChildAccountIsSavedAndLogsIn() {
        // OTHER_MERCHANT_ID has no child yet, so the account field becomes editable once the
        // lookup answers.
        ZiNumActivity zi = fromMine(StubServer.OTHER_MERCHANT_ID, R.id.rlzinum, ZiNumActivity.class);
        waitFor("no child yet", () -> zi.findViewById(R.id.num).isEnabled());
        type(zi, R.id.pwd, "abc12345");
        type(zi, R.id.right, "abc12345");
        zi.findViewById(R.id.btnzi).performClick();
        // Matching passwords with an empty account are refused by a toast, and the screen stays
        // open.
        waitForToast("请输入子账号");
        assertFalse(zi.isFinishing());

        type(zi, R.id.num, "wash02");
        zi.findViewById(R.id.btnzi).performClick();
        waitFor("saved", zi::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("wash02", StubServer.STATE.childOf(StubServer.OTHER_MERCHANT_ID).account);

        // Marks the session as logged out before the new child account signs in.
        Utils.saveIsLogin(app, false);
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.etnum, "wash02");
        type(login, R.id.etpassword, "abc12345");
        login.findViewById(R.id.btnlogin).performClick();
        waitFor("child login", login::isFinishing);
        // The child login must lead to ZiOrderActivity and store the merchant id together with the
        // new child's id.
        nextStarted(login, ZiOrderActivity.class);
        assertEquals(StubServer.OTHER_MERCHANT_ID, Utils.getUserId(app));
        assertEquals(StubServer.STATE.childOf(StubServer.OTHER_MERCHANT_ID).id, Utils.getUserChildId(app));
    }

    @Test
    public void childAccountShownAndBadPasswordsRefused() {
        ZiNumActivity zi = fromMine(StubServer.MERCHANT_ID, R.id.rlzinum, ZiNumActivity.class);
        // MERCHANT_ID already has a child, so its account name is shown and the field is disabled.
        waitFor("current child", () -> text(zi, R.id.num).equals(StubServer.CHILD_ACCOUNT));
        assertFalse(zi.findViewById(R.id.num).isEnabled());
        // Each case is refused by a toast: 5 and 19 characters fall outside 6 to 18, and the
        // differing pair fails the confirmation.
        String[][] cases = {{"12345", "12345", "请输入6~18位密码"}, {"1234567890123456789", "1234567890123456789",
                "请输入6~18位密码"}, {"abcdef1", "abcdef2", "两次密码不一样"}};
        for (String[] c : cases) {
            type(zi, R.id.pwd, c[0]);
            type(zi, R.id.right, c[1]);
            zi.findViewById(R.id.btnzi).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(zi.isFinishing());
        // Only one business_child_account call is recorded, and the stored hash still matches
        // CHILD_PASSWORD, so no refused attempt changed the account.
        assertEquals(1, StubServer.STATE.calls("business_child_account").size());
        assertEquals(StubServer.md5(StubServer.CHILD_PASSWORD), StubServer.STATE.child(StubServer.CHILD_ID).passwordMd5);
    }

    /** Taps the time field and sets the picker dialog to the given day and minute. */
    private void pick(CountActivity count, int field, Calendar day) {
        count.findViewById(field).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        TimePicker time = dialog.findViewById(R.id.timepicker);
        // setHour takes 0 to 23, matching HOUR_OF_DAY.
        time.setHour(day.get(Calendar.HOUR_OF_DAY));
        time.setMinute(day.get(Calendar.MINUTE));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the positive click, so the field shows the picked time before
        // the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Calendar daysFromNow(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c;
    }

    private static Calendar at(long unixSeconds) {
        Calendar c = Calendar.getInstance();
        // The seconds are widened to long by 1000L before multiplying, so 1,700,000,000 s becomes
        // 1,700,000,000,000 ms without int overflow.
        c.setTimeInMillis(unixSeconds * 1000L);
        return c;
    }

    @Test
    public void statisticsForPickedRange() {
        CountActivity count = fromMine(StubServer.MERCHANT_ID, R.id.rlcount, CountActivity.class);
        // from the minute before order 3 to the minute after order 10, times of day included
        Calendar start = at(StubServer.STATE.order("3").createTime - 60);
        pick(count, R.id.starttime, start);
        pick(count, R.id.stoptime, at(StubServer.STATE.order("10").createTime + 60));
        // The field shows the ISO date followed by the 24-hour hour and minute, so the picked
        // minute is kept as picked.
        assertEquals(String.format("%tF %<tR", start), text(count, R.id.starttime));
        count.findViewById(R.id.btnsearch).performClick();
        SearchCountActivity result = open(SearchCountActivity.class, nextStarted(count, SearchCountActivity.class));
        // orders 3-10 (finished or unfinished) and the two settlements of 20 days ago
        waitFor("counts", () -> text(result, R.id.tvorder).equals("8 笔"));
        assertEquals("371.50 元", text(result, R.id.tvding));
        assertEquals("153.00 元", text(result, R.id.tvjie));
    }

    @Test
    public void unpickedTimeIsRefused() {
        CountActivity count = fromMine(StubServer.MERCHANT_ID, R.id.rlcount, CountActivity.class);
        count.findViewById(R.id.btnsearch).performClick();
        assertEquals("时间不能为空", ShadowToast.getTextOfLatestToast());
        // Resets the toasts, so the next assertion can't pass on the first toast.
        ShadowToast.reset();
        Calendar start = daysFromNow(-3);
        pick(count, R.id.starttime, start);
        assertEquals(String.format("%tF %<tR", start), text(count, R.id.starttime));
        count.findViewById(R.id.btnsearch).performClick();
        // Picking only the start time is still refused, and no result screen is started.
        assertEquals("时间不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(count).getNextStartedActivity());
    }
}
