/*
 * Exercises the shop management screens against the stub server: price editing with the three
 * wash-type ticks, removing and uploading pictures through the popup and the multi-image chooser,
 * saving, the help page, and the shop introduction editor. Every test reaches StoreActivity
 * through openStore, which also waits for the seeded prices to arrive. Assertions then read what
 * the server recorded (merchant fields, stored files, received calls) through StubServer.STATE.
 */
package com.jalmetor.hemabusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalmetor.hemabusiness.activity.MainActivity;
import com.jalmetor.hemabusiness.activity.MessageAllActivity;
import com.jalmetor.hemabusiness.activity.MultiImageChooserActivity;
import com.jalmetor.hemabusiness.activity.StoreActivity;
import com.jalmetor.hemabusiness.activity.StoreAllActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stub.StubServer;

public class StoreTest extends AppTest {

    /**
     * The nine price fields, in the same order as the server's price list: three fields per wash
     * type, so field i belongs to type i / 3.
     */
    static final int[] PRICES = {R.id.etone, R.id.ettwo, R.id.etthree, R.id.etfour, R.id.etfive, R.id.etsix,
            R.id.etseven, R.id.eteight, R.id.etnine};

    /**
     * Set by openStore and read by field, price and shown, so those helpers only work after
     * openStore has run.
     */
    private StoreActivity store;

    private StoreActivity openStore() {
        loggedIn(StubServer.MERCHANT_ID, "");
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.btn3).performClick();
        main.findViewById(R.id.rlstore).performClick();
        store = open(StoreActivity.class, nextStarted(main, StoreActivity.class));
        // Index 3 holds the first seeded non-zero price, 68.00, so its arrival shows that the
        // manage answer has been applied.
        waitFor("prices", () -> price(3).equals("68.00"));
        return store;
    }

    private EditText field(int i) {
        return store.findViewById(PRICES[i]);
    }

    private String price(int i) {
        return field(i).getText().toString();
    }

    private boolean shown(int id) {
        return store.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private boolean pictureLoaded(int id) {
        return ((ImageView) store.findViewById(id)).getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void storeLoadsEditsAddsPictureAndSaves() throws Exception {
        openStore();
        assertEquals("清泉洗车行", text(store, R.id.storename));
        // The first wash type is seeded all zero and its fields start disabled, while the other
        // six fields are enabled. The loop therefore expects a field to be enabled exactly when i
        // >= 3.
        String[] seeded = {"0.00", "0.00", "0.00", "68.00", "78.00", "88.00", "25.00", "30.00", "35.00"};
        for (int i = 0; i < 9; i++) {
            assertEquals(seeded[i], price(i));
            assertEquals(i >= 3, field(i).isEnabled());
        }
        assertTrue(shown(R.id.img_rlay1) && shown(R.id.img_rlay2) && !shown(R.id.img_rlay3));
        waitFor("pictures", () -> pictureLoaded(R.id.img1) && pictureLoaded(R.id.img2));

        // imgzheng ticks the first type and enables fields 0–2. imgpu then unticks the third type
        // and disables fields 6–8, which is why those three are later saved as 0.00.
        store.findViewById(R.id.imgzheng).performClick();
        assertTrue(field(0).isEnabled() && field(1).isEnabled() && field(2).isEnabled());
        field(0).setText("40");
        field(1).setText("45");
        field(2).setText("50");
        store.findViewById(R.id.imgpu).performClick();
        assertFalse(field(6).isEnabled() || field(7).isEnabled() || field(8).isEnabled());

        // Deleting the first picture keeps slot one shown and hides slot two, leaving one picture.
        // The saved list later starts with shop2.png, the picture that remained.
        store.findViewById(R.id.deleteimg1).performClick();
        assertTrue(shown(R.id.img_rlay1) && !shown(R.id.img_rlay2));

        // The device's pictures: one file, listed by the media store.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File pic = new File(app.getFilesDir(), "car.png");
        Files.write(pic.toPath(), StubServer.png(40, 30, 0x3366CC));
        // Registers MediaProvider under the media store authority, so the chooser's image query
        // reads back the row inserted next.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, pic.getAbsolutePath());
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        // plus_rlay shows a popup whose Photo item starts the chooser. The MaxSize of 5 equals the
        // server's limit of six pictures less the one still shown.
        store.findViewById(R.id.plus_rlay).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        Intent pick = nextStarted(store, MultiImageChooserActivity.class);
        assertEquals(5, pick.getIntExtra("MaxSize", 0));
        MultiImageChooserActivity chooser = open(MultiImageChooserActivity.class, pick);
        GridView grid = chooser.findViewById(R.id.gridview);
        shadowOf(grid).populateItems();
        assertEquals(1, grid.getAdapter().getCount());
        // Picking the only grid item and pressing OK gives RESULT_CODE_OK. receiveResult then
        // hands the chooser's result intent back to the store, as if the chooser had returned
        // normally.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        chooser.findViewById(R.id.btn_ok).performClick();
        assertEquals(MultiImageChooserActivity.RESULT_CODE_OK, shadowOf(chooser).getResultCode());
        shadowOf(store).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        // The store uploads the chosen file once, through a single upload_pictures call, and shows
        // the returned thumbnail in slot two.
        waitFor("uploaded picture", () -> shown(R.id.img_rlay2) && pictureLoaded(R.id.img2));
        assertEquals(1, StubServer.STATE.calls("upload_pictures").size());

        store.findViewById(R.id.btnstore).performClick();
        waitFor("saved", store::isFinishing);
        StubServer.Merchant m = StubServer.STATE.merchant(StubServer.MERCHANT_ID);
        // The edited first type is stored as 40.00, 45.00 and 50.00 because the server rewrites
        // prices with two decimals. The unticked third type is stored as 0.00.
        assertEquals(List.of("40.00", "45.00", "50.00", "68.00", "78.00", "88.00", "0.00", "0.00", "0.00"), m.prices);
        assertEquals(2, m.images.size());
        assertEquals("http://203.0.113.10/files/shop2.png", m.images.get(0));
        // The second image is the upload's URL. Its last path segment is the stored file name,
        // which must be present in STATE.files.
        String uploaded = m.images.get(1).substring(m.images.get(1).lastIndexOf('/') + 1);
        assertTrue(StubServer.STATE.files.containsKey(uploaded));
    }

    @Test
    public void zeroPriceInTickedKindIsRefused() {
        openStore();
        field(4).setText("0");
        store.findViewById(R.id.btnstore).performClick();
        assertEquals("价格不能为0", ShadowToast.getTextOfLatestToast());
        // Ticking the first type enables its fields, which still hold 0.00. So even with field 4
        // corrected, saving is refused with the longer message, and no update call ever reaches
        // the server.
        store.findViewById(R.id.imgzheng).performClick();
        field(4).setText("70");
        store.findViewById(R.id.btnstore).performClick();
        assertEquals("请正确填写大于0的数字，价格不能为0", ShadowToast.getTextOfLatestToast());
        assertFalse(store.isFinishing());
        assertEquals(0, StubServer.STATE.calls("business_manage_update").size());
    }

    @Test
    public void helpOpensHelpPage() {
        openStore();
        store.findViewById(R.id.imger).performClick();
        // The help page is not started at once, so the test polls until some activity has been
        // started before taking it.
        waitFor("help page", () -> shadowOf(store).peekNextStartedActivity() != null);
        Intent help = nextStarted(store, MessageAllActivity.class);
        // The stub's help endpoint builds this URL on the host the request named.
        assertEquals("http://203.0.113.10/pages/help.html", help.getStringExtra("url"));
        MessageAllActivity page = open(MessageAllActivity.class, help);
        WebView web = page.findViewById(R.id.webview);
        assertEquals("http://203.0.113.10/pages/help.html", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Opens the introduction screen from the store and waits until the seeded address is shown
     * before the test reads the introduction text.
     */
    private StoreAllActivity openIntroduction() {
        openStore();
        store.findViewById(R.id.rlstoreall).performClick();
        StoreAllActivity intro = open(StoreAllActivity.class, nextStarted(store, StoreAllActivity.class));
        waitFor("address", () -> text(intro, R.id.tvaddres).equals("滨江路88号"));
        return intro;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void introductionLoadsAndSaves() {
        StoreAllActivity intro = openIntroduction();
        String seeded = StubServer.STATE.merchant(StubServer.MERCHANT_ID).intro;
        assertEquals(seeded, text(intro, R.id.statusEdit));
        // The counter shows the text length over a limit of 200. "二十四小时营业" has 7 characters, hence
        // 7/200.
        assertEquals(seeded.length() + "/200", text(intro, R.id.renren_sdk_status_ch_counter));
        ((EditText) intro.findViewById(R.id.statusEdit)).setText("二十四小时营业");
        assertEquals("7/200", text(intro, R.id.renren_sdk_status_ch_counter));
        intro.findViewById(R.id.btnquestion).performClick();
        waitFor("saved", intro::isFinishing);
        assertEquals("商家介绍修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("二十四小时营业", StubServer.STATE.merchant(StubServer.MERCHANT_ID).intro);
    }

    @Test
    public void emptyIntroductionIsRefused() {
        StoreAllActivity intro = openIntroduction();
        ((EditText) intro.findViewById(R.id.statusEdit)).setText("");
        assertEquals("0/200", text(intro, R.id.renren_sdk_status_ch_counter));
        intro.findViewById(R.id.btnquestion).performClick();
        assertEquals("商家介绍不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(intro.isFinishing());
        assertEquals(0, StubServer.STATE.calls("business_intruduce_update").size());
    }

    /** Stands in for the device's media store: the pictures inserted into it. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Every query returns this same cursor, whatever the uri, projection or selection. It has
         * one DATA column and gains one row per insert.
         */
        private final MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String order) { return rows; }
        /**
         * Keeps only the DATA value and returns the uri it was given rather than a uri for the new
         * row.
         */
        @Override public Uri insert(Uri uri, ContentValues v) {
            rows.addRow(new Object[] {v.getAsString(MediaStore.Images.Media.DATA)});
            return uri;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
