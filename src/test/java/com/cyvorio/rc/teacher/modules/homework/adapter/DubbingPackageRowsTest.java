/*
 * Checks that EnDubbingPackageDetailAdapter keeps listing its video items when its header view is
 * swapped for another or removed. The adapter is hosted in a two-column RecyclerView inside a
 * full-screen dialog, and the rendered rows are read in child order after each change.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.modules.beans.OnlinePackageDetailInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/**
 * 配音专辑的视频列表 (专辑介绍在列表头上): 换一个列表头或去掉它, 列表照样排出, 不闪退
 */
@RunWith(RobolectricTestRunner.class)
public class DubbingPackageRowsTest {

    /**
     * Set by the test before rows() is called; rows() reads its children.
     */
    private RecyclerView list;

    private void settle() {
        // 50 frames of 16 ms, about 800 ms of looper time, let the layout pass after an adapter
        // change finish.
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** 列表里依次的行: 列表头的字, 或视频名 */
    private String rows() {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Video rows contain tips_model_name; the header is a bare TextView, so without that
            // id the child itself is read as text.
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tips_model_name);
            rows.append(name != null ? name.getText() : ((TextView) list.getChildAt(i)).getText()).append('|');
        }
        return rows.toString();
    }

    @Test
    public void headerReplacedThenClearedKeepsTheVideos() throws Exception {
        Activity activity = Teacher.start();
        EnDubbingPackageDetailAdapter adapter = new EnDubbingPackageDetailAdapter();
        TextView header = new TextView(activity);
        header.setText("Happy Songs");
        adapter.setHeaderView(header);
        adapter.addItems(Arrays.asList(
                new OnlinePackageDetailInfo.QuestionItem(new JSONObject().put("videoName", "Hello Song").put("videoDuration", 62000)),
                new OnlinePackageDetailInfo.QuestionItem(new JSONObject().put("videoName", "Colour Song").put("videoDuration", 75000))));
        list = new RecyclerView(activity);
        // Two columns per row; the header still comes first in child order, which the expected
        // strings rely on.
        list.setLayoutManager(new GridLayoutManager(activity, 2));
        list.setAdapter(adapter);
        // A full-screen dialog gives the list a window so it is measured, laid out and drawn.
        Dialog screen = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        screen.setContentView(list);
        screen.show();
        settle();
        assertEquals("Happy Songs|Hello Song|Colour Song|", rows());

        TextView other = new TextView(activity);
        other.setText("Animal Songs");
        adapter.setHeaderView(other);
        settle();
        assertEquals("Animal Songs|Hello Song|Colour Song|", rows());
        // A null header must leave just the two video rows, in their original order.
        adapter.setHeaderView(null);
        settle();
        assertEquals("Hello Song|Colour Song|", rows());
    }
}
