/*
 * Opens the photo-edit screen with two image paths under key_bundle_arg. One test checks that
 * every control the screen looks up is present. It also checks that the horizontal gallery's
 * decoration leaves 10 pixels to the right of a thumbnail and none above it. The other test checks
 * that opening the screen keeps the passed path list in its original order.
 */
package com.cyvorio.chmodule.playnative.homework.dictation;

import static com.solsabex.framework.app.activity.Screens.assertFound;
import static com.solsabex.framework.app.activity.Screens.open;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyvorio.chmodule.R;

import com.cyvorio.rc.teacher.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 语文模块的页面打开后, 它找的控件都在; 横排的照片缩略图后留10像素的间隔
 */
@RunWith(RobolectricTestRunner.class)
public class ChScreensTest {

    @Test
    public void photoEditOpensWithSpacedThumbnails() throws InterruptedException {
        Bundle args = new Bundle();
        args.putStringArrayList("key_bundle_arg", new ArrayList<>(Arrays.asList("/sdcard/1.jpg", "/sdcard/2.jpg")));
        CnPhotoEditFragment screen = open(CnPhotoEditFragment.class, args);
        View root = screen.getView();
        assertFound(root, R.id.horizontal_gallery_sample_image, R.id.horizontal_gallery, R.id.id_top_fl, R.id.iv_back,
                R.id.iv_delete, R.id.bt_ok, R.id.tv_page);

        RecyclerView gallery = (RecyclerView) root.findViewById(R.id.horizontal_gallery);
        // 缩略图在下一帧排出来
        Touch.waitFor(() -> gallery.getChildCount() > 0);
        View first = gallery.getChildAt(0);
        // The layout manager reports the insets the item decoration set for that child.
        assertEquals(10, gallery.getLayoutManager().getRightDecorationWidth(first));
        assertEquals(0, gallery.getLayoutManager().getTopDecorationHeight(first));
    }

    @Test
    public void photoEditLeavesItsArgumentOrder() {
        Bundle args = new Bundle();
        args.putStringArrayList("key_bundle_arg", new ArrayList<>(Arrays.asList("/sdcard/1.jpg", "/sdcard/2.jpg")));
        open(CnPhotoEditFragment.class, args);
        // 视图重建时再读参数, 照片顺序不能每次翻转
        assertEquals(Arrays.asList("/sdcard/1.jpg", "/sdcard/2.jpg"), args.getStringArrayList("key_bundle_arg"));
    }
}
