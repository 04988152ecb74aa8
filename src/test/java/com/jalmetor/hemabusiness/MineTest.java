package com.jalmetor.hemabusiness;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.jalmetor.hemabusiness.activity.MainActivity;
import com.jalmetor.hemabusiness.view.CircleImageView;

import org.junit.Test;

import stub.StubServer;

public class MineTest extends AppTest {

    @Test
    public void profileShowsNameAndPicture() {
        loggedIn(StubServer.MERCHANT_ID, "");
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.btn3).performClick();
        TextView name = main.findViewById(R.id.minename);
        CircleImageView img = main.findViewById(R.id.imgmine);
        waitFor("name", () -> name.getText().toString().equals("清泉洗车行"));
        waitFor("picture", () -> img.getDrawable() instanceof BitmapDrawable);
        Bitmap b = ((BitmapDrawable) img.getDrawable()).getBitmap();
        assertEquals(8, b.getWidth());
        assertEquals(8, b.getHeight());
    }
}
