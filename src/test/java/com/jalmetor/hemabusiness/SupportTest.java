/*
 * Each test builds its subject directly, with no server involved. The dialog is created on a
 * freshly set-up AboutMineActivity, the request gets empty params and listeners that do nothing,
 * and the preference store is used on the test application.
 */
package com.jalmetor.hemabusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.android.volley.TimeoutError;
import com.jalmetor.hemabusiness.activity.AboutMineActivity;
import com.jalmetor.hemabusiness.bean.GetBaseBean;
import com.jalmetor.hemabusiness.bean.GsonPostRequest;
import com.jalmetor.hemabusiness.view.DialogFactory;
import com.tencent.wxop.stat.storage.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/** The confirm dialog, the request's retry rule and the push SDK's preference store. */
public class SupportTest extends AppTest {

    @Test
    public void makeSureDialogShowsItsTextsAndCloses() {
        AboutMineActivity activity = Robolectric.buildActivity(AboutMineActivity.class).setup().get();
        DialogFactory factory = new DialogFactory(activity);
        // The factory shows the dialog itself, so the test fetches it from ShadowDialog as the
        // latest dialog shown.
        factory.createMakeSureDialog("提示", "确定要删除吗？", "删除", "不了");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("提示", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("确定要删除吗？", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        assertEquals("删除", ((TextView) dialog.findViewById(R.id.tv_ok)).getText().toString());
        assertEquals("不了", ((TextView) dialog.findViewById(R.id.tv_no)).getText().toString());
        factory.closeDialog();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void timedOutRequestIsRetriedOnceThenFails() throws Exception {
        GsonPostRequest<GetBaseBean> request = new GsonPostRequest<GetBaseBean>(
                "http://203.0.113.10/business_api/index.php/my", GetBaseBean.class, new HashMap<String, String>(),
                response -> { }, error -> { });
        // The first retry after a TimeoutError is accepted and the second rethrows the error, so
        // the policy allows exactly one retry.
        request.getRetryPolicy().retry(new TimeoutError());
        assertThrows(TimeoutError.class, () -> request.getRetryPolicy().retry(new TimeoutError()));
    }

    @Test
    public void preferenceStoreReadsBackWhatItKept() {
        // The reads cover both kept keys and a missing one. For the missing key, getInt and
        // getString return the default passed in, while getLong, which takes no default, returns
        // 0.
        PreferenceStore.putInt(app, "count", 7);
        PreferenceStore.putLong(app, "since", 1500000000123L);
        assertEquals(7, PreferenceStore.getInt(app, "count", -1));
        assertEquals(1500000000123L, PreferenceStore.getLong(app, "since"));
        assertEquals(-1, PreferenceStore.getInt(app, "other", -1));
        assertEquals(0L, PreferenceStore.getLong(app, "other"));
        assertEquals("none", PreferenceStore.getString(app, "other", "none"));
    }
}
