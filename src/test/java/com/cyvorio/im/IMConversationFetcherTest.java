/*
 * Checks that the combined group avatar is a square of 15 dp with transparent rounded corners. The
 * profile table is registered with the database first, then the fetcher draws the avatar with a
 * null second argument into an image view, whose bitmap is measured and sampled.
 */
package com.cyvorio.im;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.cyvorio.im.database.IMProfileTable;
import com.solsabex.framework.database.DataBaseHelper;
import com.solsabex.framework.database.DataBaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * 群头像: 头像拼成15dp见方、四角圆的一张图
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IMConversationFetcherTest {

    @Test
    public void groupAvatarIsCombinedWithRoundCorners() {
        // The database helper must be set before the fetcher runs; it creates only the profile
        // table.
        DataBaseManager.getInstance().setDbHelper(new DataBaseHelper(RuntimeEnvironment.getApplication(), "im.db", 1) {
            @Override
            public void createTables(DataBaseHelper dbh) {
                registerTable((Class) IMProfileTable.class, new IMProfileTable(dbh));
            }
        });
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        IMConversationFetcher.getInstance().showCombinedAvatar(view, null);

        Bitmap avatar = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Converts 15 dp to pixels rounded to nearest, e.g. density 2 gives 15 × 2 + 0.5 = 30.5,
        // cast down to 30.
        int side = (int) (15 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density + 0.5f);
        assertEquals(side, avatar.getWidth());
        assertEquals(side, avatar.getHeight());
        // The top-left pixel lies outside the rounded corner, so it must be fully transparent,
        // while the centre is fully opaque.
        assertEquals(0, Color.alpha(avatar.getPixel(0, 0)));
        assertEquals(255, Color.alpha(avatar.getPixel(side / 2, side / 2)));
    }
}
