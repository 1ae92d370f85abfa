/*
 * Runs under Robolectric: one test opens the album preview with a two-photo argument bundle and
 * checks its view ids, the other builds ImageViewTouch from an attribute set carrying android:src.
 */
package cn.cyvorio.scanthing.newalbum;

import static com.solsabex.framework.app.activity.Screens.assertFound;
import static com.solsabex.framework.app.activity.Screens.open;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;
import android.util.AttributeSet;

import cn.cyvorio.scanthing.R;
import cn.cyvorio.scanthing.newalbum.beans.PhotoInfos;
import cn.cyvorio.scanthing.widget.photoView.ImageViewTouch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * 拍照识别模块的页面打开后, 它找的控件都在
 */
@RunWith(RobolectricTestRunner.class)
public class ScanthingScreensTest {

    @Test
    public void albumPreviewOpens() {
        ArrayList<PhotoInfos> photos = new ArrayList<>();
        photos.add(new PhotoInfos("/sdcard/DCIM/1.jpg"));
        photos.add(new PhotoInfos("/sdcard/DCIM/2.jpg"));
        Bundle args = new Bundle();
        args.putSerializable(AlbumPreviewFragment.EXTRA_ALBUM_MEDIA, photos);
        // The current item is the second photo, an element of the same list passed as the album.
        args.putSerializable(AlbumPreviewFragment.EXTRA_ITEM, photos.get(1));
        args.putString(AlbumPreviewFragment.EXTRA_TYPE, AlbumPreviewFragment.TYPE_EXTRA_DISPLAY);
        AlbumPreviewFragment screen = open(AlbumPreviewFragment.class, args);
        // assertFound is given the opened fragment's root view and the ids it must contain.
        assertFound(screen.getView(), R.id.iv_back, R.id.button_apply, R.id.tv_index, R.id.pager, R.id.check_view);
    }

    @Test
    public void touchImageWithSourceInLayoutInflates() {
        // Builds an attribute set with android:src pointing at a drawable resource, as a layout
        // would supply it.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.src, "@drawable/photo_no").build();
        ImageViewTouch image = new ImageViewTouch(RuntimeEnvironment.getApplication(), attrs);
        // A null drawable would mean the constructor dropped the src attribute.
        assertNotNull(image.getDrawable());
    }
}
