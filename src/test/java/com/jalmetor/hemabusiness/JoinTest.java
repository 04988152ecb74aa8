/*
 * Tests of JoinActivity, opened from the login screen's join button, covering the three picture
 * slots and the submit button. A slot's popup leads either to the camera, where the test writes a
 * PNG at the EXTRA_OUTPUT path and returns RESULT_OK, or to the album, where it returns a Files
 * list as MultiImageChooserActivity does. Each picture is uploaded as soon as it is chosen.
 * uploaded waits for the n-th upload_pictures call and for the slot to show an image. Submitting
 * is checked against the join fields the server stored.
 */
package com.jalmetor.hemabusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.jalmetor.hemabusiness.activity.JoinActivity;
import com.jalmetor.hemabusiness.activity.LoginActivity;
import com.jalmetor.hemabusiness.activity.MultiImageChooserActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import stub.StubServer;

/** The join application started from the login screen. */
public class JoinTest extends AppTest {
    private JoinActivity join;

    /** The device's media provider; a scanned file keeps its file:// uri, for the stand-in camera. */
    public static class Media extends ContentProvider {
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void openJoin() {
        // External storage is marked mounted and Media is registered under the MediaStore
        // authority before the activity opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnjoin).performClick();
        join = open(JoinActivity.class, nextStarted(login, JoinActivity.class));
    }

    /**
     * Writes a 40 by 30 PNG filled with rgb, creating the parent folders first.
     */
    private static void writePng(File f, int rgb) throws IOException {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(StubServer.png(40, 30, rgb));
        }
    }

    /** Taps the slot and picks the popup's item. */
    private IntentForResult pick(int slot, int item) {
        join.findViewById(slot).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        pop.getContentView().findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling lets the click's queued work run, then returns the activity the popup item
        // started for a result.
        return shadowOf(join).getNextStartedActivityForResult();
    }

    /** Takes a photo for the slot: the camera writes the file where the app asked for it. */
    private void camera(int slot, int rgb) throws IOException {
        IntentForResult started = pick(slot, R.id.item_popupwindows_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // The camera is started with request code 1 and an output uri; the test writes the picture
        // to that uri's path.
        assertEquals(1, started.requestCode);
        Uri out = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePng(new File(out.getPath()), rgb);
        // The data is null because the picture is read from the output file, not from the result.
        shadowOf(join).receiveResult(started.intent, Activity.RESULT_OK, null);
    }

    /** Chooses a picture for the slot from the album. */
    private void album(int slot, int rgb) throws IOException {
        IntentForResult started = pick(slot, R.id.item_popupwindows_Photo);
        assertEquals(MultiImageChooserActivity.class.getName(), started.intent.getComponent().getClassName());
        // Names the file after its colour so that album picks don't overwrite each other; 0x00FF00
        // gives album65280.png.
        File f = new File(app.getCacheDir(), "album" + rgb + ".png");
        writePng(f, rgb);
        ArrayList<String> files = new ArrayList<>();
        files.add(f.getPath());
        // The activity reads the chooser's own result code and a Files list of paths.
        shadowOf(join).receiveResult(started.intent, MultiImageChooserActivity.RESULT_CODE_OK,
                new Intent().putStringArrayListExtra("Files", files));
    }

    private void uploaded(int slot, int count) {
        // count is cumulative over the test, so the n-th picture waits for n calls.
        waitFor("upload " + count, () -> StubServer.STATE.calls("upload_pictures").size() == count);
        ImageView view = join.findViewById(slot);
        waitFor("picture shown", () -> view.getDrawable() != null);
    }

    private void fill(String name, String num, String phone) {
        ((EditText) join.findViewById(R.id.joinname)).setText(name);
        ((EditText) join.findViewById(R.id.joinnum)).setText(num);
        ((EditText) join.findViewById(R.id.joinphone)).setText(phone);
    }

    private String thumbnail(int i) {
        // The picture URL expected for upload i, counted from 0, with file numbers starting at
        // 101: upload 0 ends in up101.jpg.
        return "http://203.0.113.10/files/up" + (101 + i) + ".jpg";
    }

    @Test
    public void applicationWithThreePicturesIsKept() throws IOException {
        fill("张三", "13712345678", "02788886666");
        camera(R.id.imgzheng, 0xFF0000);
        uploaded(R.id.imgzheng, 1);
        album(R.id.imgfan, 0x00FF00);
        uploaded(R.id.imgfan, 2);
        camera(R.id.imgyingye, 0x0000FF);
        uploaded(R.id.imgyingye, 3);
        join.findViewById(R.id.btnjoin).performClick();

        waitFor("application sent", join::isFinishing);
        assertEquals(1, StubServer.STATE.joins.size());
        Map<String, String> j = StubServer.STATE.joins.get(0);
        assertEquals("张三", j.get("legal_name"));
        assertEquals("13712345678", j.get("legal_tel"));
        assertEquals("02788886666", j.get("business_tel"));
        // The two ID card pictures are sent as a JSON array in upload order, and the licence
        // picture as a plain URL.
        assertEquals("[\"" + thumbnail(0) + "\",\"" + thumbnail(1) + "\"]", j.get("legal_card_images"));
        assertEquals(thumbnail(2), j.get("business_license"));
    }

    @Test
    public void missingFieldOrPictureIsRefused() throws IOException {
        fill("张三", "13712345678", "02788886666");
        camera(R.id.imgzheng, 0xFF0000);
        uploaded(R.id.imgzheng, 1);
        album(R.id.imgfan, 0x00FF00);
        uploaded(R.id.imgfan, 2);
        join.findViewById(R.id.btnjoin).performClick();
        // With the licence picture missing, submitting is refused.
        waitForToast("信息填写不完整");

        camera(R.id.imgyingye, 0x0000FF);
        uploaded(R.id.imgyingye, 3);
        // With all pictures present but the number field empty, submitting is refused again, and
        // no join request is ever sent.
        fill("张三", "", "02788886666");
        join.findViewById(R.id.btnjoin).performClick();
        waitForToast("信息填写不完整");
        assertEquals(0, StubServer.STATE.calls("join").size());
        assertFalse(join.isFinishing());
    }
}
