package com.cyvorio.rc.teacher.modules.homework.kinds;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.matches.KindsScreens;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.Store;

/**
 * 英语配音：从布置页的卡片选单元、看推荐的视频和专辑、打开一个视频后布置；没选班级时被拒，发布到两个班后在作业页列出
 */
@RunWith(RobolectricTestRunner.class)
public class DubbingKindTest extends KindsScreens {

    /**
     * The shown view with the text, looked for in the rows lists have laid out (lists with a header
     * row can't be bound again); tapped when asked: a list's row by the list, another view by its
     * nearest clickable parent.
     */
    private View row(View view, String text, boolean tap) throws Exception {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View found = row(list.getAdapter().getView(i, null, list), text, false);
                if (found != null && tap) {
                    Touch.tapItem(list, i);
                }
                if (found != null) {
                    return found;
                }
            }
        } else if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            View clicked = view;
            while (tap && !clicked.hasOnClickListeners()) {
                clicked = (View) clicked.getParent();
            }
            if (tap) {
                Touch.tap(clicked);
            }
            return view;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text, tap);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void row(String text, boolean tap) throws Exception {
        View found = null;
        for (long end = System.currentTimeMillis() + Touch.LIMIT; found == null && System.currentTimeMillis() < end; ) {
            idle(100);
            found = row(activity.getTopFragment().getView(), text, tap);
        }
        assertNotNull(activity.getTopFragment() + " shows " + text, found);
        idle(300);
    }

    @Test
    public void aVideoOfAnAlbumIsRefusedWithoutClassAndPublishedToTwoClasses() throws Exception {
        openAssignTab();
        // the first visit fetches the book list in the background; the second shows the book's units
        tap(null, "英语配音");
        idle(2000);
        activity.getTopFragment().finish();
        tap(null, "英语配音");
        tap(null, "Module 1");
        assertTrue(find(activity.getTopFragment().getView(), "Module 1").isSelected());
        shows("已选单元 1");
        tap(R.id.tv_btn_next);
        // the unit's two videos are recommended, and the album that holds them is listed
        shows("Hello Song");
        shows("Colour Song");
        row("Happy Songs", true);
        row("被布置0次", false);
        row("Colour Song", true);
        row("I can sing a rainbow.", false);
        tap(R.id.btn_assign_again);
        // both classes come checked; with none the publish is refused
        ListView classes = (ListView) top(R.id.assign_select_class_listview);
        Touch.tapItem(classes, 0);
        Touch.tapItem(classes, 1);
        tap(R.id.tv_btn);
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        Touch.tapItem(classes, 0);
        Touch.tapItem(classes, 1);
        tap(R.id.tv_btn);
        waitForNotification();

        List<JSONObject> published = Store.where("homeworks", "homeworkName", "Unit 2 Colours");
        assertEquals(2, published.size());
        assertEquals("812|9232", Store.find("homeworkQuestions", "homeworkId",
                published.get(1).getString("homeworkId")).getString("questionKey"));
        homeworkTabShows("Unit 2 Colours");
    }
}
