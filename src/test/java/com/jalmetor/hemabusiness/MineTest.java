/*
 * Reaches each Mine tab screen the way a user does, from a logged-in MainActivity, and checks it
 * against StubServer's state. The screens are the profile name and logo, the message list and its
 * page, feedback and its counter, the password change rules and the about page. fromMine is the
 * shared route into a sub-screen, change fills the password form, and day formats a stub timestamp
 * the way the message rows are expected to show it.
 */
package com.jalmetor.hemabusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmetor.hemabusiness.activity.AboutMineActivity;
import com.jalmetor.hemabusiness.activity.ChangeActivity;
import com.jalmetor.hemabusiness.activity.LoginActivity;
import com.jalmetor.hemabusiness.activity.MainActivity;
import com.jalmetor.hemabusiness.activity.MessageActivity;
import com.jalmetor.hemabusiness.activity.MessageAllActivity;
import com.jalmetor.hemabusiness.activity.QuestionActivity;
import com.jalmetor.hemabusiness.view.CircleImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

import stub.StubServer;

/** The Mine tab: profile, messages, feedback, password change and about screens. */
public class MineTest extends AppTest {

    /** Logs merchant 1 in, opens the Mine tab, taps the row and opens the screen it starts. */
    private <T extends android.app.Activity> T fromMine(int row, Class<T> screen) {
        loggedIn(StubServer.MERCHANT_ID, "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn3).performClick();
        // Lets the tab switch run before the row inside the Mine fragment is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(row).performClick();
        // The intent returned by nextStarted is passed to open, so the sub-screen starts with
        // exactly the extras MainActivity put on it.
        return open(screen, nextStarted(main, screen));
    }

    /**
     * Converts Unix seconds to milliseconds and formats them in the default time zone; for
     * example, 86400 gives 1970-01-02 in UTC.
     */
    private static String day(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000L));
    }

    @Test
    public void profileShowsNameAndPicture() {
        loggedIn(StubServer.MERCHANT_ID, "");
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.btn3).performClick();
        TextView name = main.findViewById(R.id.minename);
        CircleImageView img = main.findViewById(R.id.imgmine);
        // The name and the picture both arrive from the server after the tab is shown, so each is
        // polled instead of being read once.
        waitFor("name", () -> name.getText().toString().equals("清泉洗车行"));
        // the layout's 48px launcher icon shows until the 8px logo has loaded
        waitFor("picture", () -> ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 8);
        assertEquals(8, ((BitmapDrawable) img.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void messagesShowWithDatesAndOpenTheirPage() {
        MessageActivity messages = fromMine(R.id.rlmessage, MessageActivity.class);
        ListView list = messages.findViewById(R.id.messageshow);
        waitFor("messages", () -> list.getAdapter() != null);
        // Lays the adapter's rows out as children so getChildAt can read them by position.
        shadowOf(list).populateItems();
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {  // newest first
            // Row i matches stub message 1 - i: row 0 is message index 1 and row 1 is index 0.
            StubServer.Message m = StubServer.STATE.messages.get(1 - i);
            assertEquals(m.title(), ((TextView) list.getChildAt(i).findViewById(R.id.tvmessage)).getText().toString());
            assertEquals(day(m.time()), ((TextView) list.getChildAt(i).findViewById(R.id.tvmessagetime)).getText().toString());
        }

        shadowOf(list).performItemClick(0);
        StubServer.Message newest = StubServer.STATE.messages.get(1);
        MessageAllActivity page = open(MessageAllActivity.class, nextStarted(messages, MessageAllActivity.class));
        assertEquals(newest.title(), ((TextView) page.findViewById(R.id.tvweb)).getText().toString());
        // The loaded page is built from the clicked message's id, so the stub id must appear in
        // the URL.
        assertEquals("http://203.0.113.10/pages/info" + newest.id() + ".html",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void feedbackCountsItsTextAndIsKept() {
        QuestionActivity question = fromMine(R.id.rlquestion, QuestionActivity.class);
        TextView counter = question.findViewById(R.id.renren_sdk_status_ch_counter);
        assertEquals("0/200", counter.getText().toString());
        ((EditText) question.findViewById(R.id.edquestion)).setText("希望增加夜间营业时段");
        // The counter counts characters: the ten Chinese characters typed give 10/200.
        assertEquals("10/200", counter.getText().toString());
        question.findViewById(R.id.btnquestion).performClick();
        waitFor("feedback sent", question::isFinishing);
        // The stub keeps each submitted text in order for merchant 1, so one submission prints as
        // a one-element list.
        assertEquals("[希望增加夜间营业时段]", StubServer.STATE.merchant("1").feedbacks.toString());
    }

    @Test
    public void emptyFeedbackIsRefused() {
        QuestionActivity question = fromMine(R.id.rlquestion, QuestionActivity.class);
        question.findViewById(R.id.btnquestion).performClick();
        waitForToast("反馈内容为空！");
        // No feedback call may be recorded, so the empty check runs before any request is made.
        assertEquals(0, StubServer.STATE.calls("feedback").size());
        assertEquals(false, question.isFinishing());
    }

    private void change(ChangeActivity c, String old, String pw, String again) {
        ((EditText) c.findViewById(R.id.cnum)).setText(StubServer.MERCHANT_ACCOUNT);
        ((EditText) c.findViewById(R.id.cold)).setText(old);
        ((EditText) c.findViewById(R.id.cnew)).setText(pw);
        ((EditText) c.findViewById(R.id.cright)).setText(again);
        c.findViewById(R.id.btnchange).performClick();
    }

    @Test
    public void changedPasswordLogsIn() {
        ChangeActivity c = fromMine(R.id.rlchange, ChangeActivity.class);
        change(c, StubServer.MERCHANT_PASSWORD, "newpass1", "newpass1");
        waitFor("password changed", c::isFinishing);
        // The stub keeps only an md5 of the password, so the new one is compared through the same
        // hash.
        assertEquals(StubServer.md5("newpass1"), StubServer.STATE.merchant("1").passwordMd5);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etnum)).setText(StubServer.MERCHANT_ACCOUNT);
        ((EditText) login.findViewById(R.id.etpassword)).setText("newpass1");
        login.findViewById(R.id.btnlogin).performClick();
        waitFor("login", login::isFinishing);
        nextStarted(login, MainActivity.class);
    }

    @Test
    public void badPasswordChangesAreRefused() {
        ChangeActivity c = fromMine(R.id.rlchange, ChangeActivity.class);
        // Three cases are caught on the device: a mismatched repeat, 4 characters as too short and
        // 19 as too long. The zero update_password count shows that none of them was sent. Only
        // the wrong old password, tried last, goes out and is refused.
        change(c, StubServer.MERCHANT_PASSWORD, "newpass1", "newpass2");
        waitForToast("两次密码不同");
        change(c, StubServer.MERCHANT_PASSWORD, "abcd", "abcd");
        waitForToast("密码长度不对");
        change(c, StubServer.MERCHANT_PASSWORD, "abcdefghij123456789", "abcdefghij123456789");
        waitForToast("密码长度不对");
        assertEquals(0, StubServer.STATE.calls("update_password").size());
        change(c, "wrong1", "newpass1", "newpass1");
        waitForToast("原密码错误");
        assertEquals(false, c.isFinishing());
        // After every refusal the stored hash still matches the original password.
        assertEquals(StubServer.md5(StubServer.MERCHANT_PASSWORD), StubServer.STATE.merchant("1").passwordMd5);
    }

    @Test
    public void aboutOpensAndGoesBack() {
        AboutMineActivity about = fromMine(R.id.rlrlrl, AboutMineActivity.class);
        about.findViewById(R.id.aboutback).performClick();
        assertTrue(about.isFinishing());
    }
}
