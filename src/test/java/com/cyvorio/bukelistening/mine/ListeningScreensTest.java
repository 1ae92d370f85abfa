/*
 * Opens the listening record screen under Robolectric and checks that its view holds every control
 * id the fragment looks up. A layout change that drops or renames one of these ids then fails here
 * instead of when the screen runs.
 */
package com.cyvorio.bukelistening.mine;

import static com.solsabex.framework.app.activity.Screens.assertFound;
import static com.solsabex.framework.app.activity.Screens.open;

import com.cyvorio.bukelistening.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 听力模块的页面打开后, 它找的控件都在
 */
@RunWith(RobolectricTestRunner.class)
public class ListeningScreensTest {

    @Test
    public void listenRecordOpens() {
        // The screen is opened with null arguments, so the fragment has to build its view without
        // any bundle.
        ListenRecordFragment screen = open(ListenRecordFragment.class, null);
        // Each listed id is expected under the root view. A new lookup in the fragment needs its
        // id added to this list.
        assertFound(screen.getView(), R.id.buke_listen_record_fragment_title, R.id.buke_listen_record_fragment_name,
                R.id.buke_listen_record_fragment_class, R.id.buke_listen_record_fragment_rank_value,
                R.id.buke_listen_record_fragment_rank, R.id.buke_listen_record_fragment_duration_value,
                R.id.buke_listen_record_fragment_up_value, R.id.buke_listen_record_fragment_photo,
                R.id.buke_listen_record_fragment_empty, R.id.buke_listen_record_fragment_empty_text,
                R.id.buke_listen_record_fragment_list, R.id.buke_listen_record_fragment_empty_btn,
                R.id.buke_listen_record_fragment_back);
    }
}
