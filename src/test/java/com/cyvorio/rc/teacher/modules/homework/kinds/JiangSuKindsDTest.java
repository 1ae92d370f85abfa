package com.cyvorio.rc.teacher.modules.homework.kinds;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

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
 * 江苏速教：从布置页的卡片选复习类型，苏教版课本的检测卷预览后布置给两个班，先一次没选班级被拒；发布的在作业页列出
 */
@RunWith(RobolectricTestRunner.class)
public class JiangSuKindsDTest extends KindsScreens {

    @Test
    public void termTestOfTheJiangSuBookIsRefusedWithoutClassAndPublishedToTwoClasses() throws Exception {
        openAssignTab();
        // the books are kept on the phone once a screen of the maths books has loaded them
        tap(null, "基础训练");
        shows("1 数一数");
        activity.getTopFragment().finish();
        idle(500);
        tap(null, "江苏速教");
        tap(null, "期末检测");
        // the 苏教版 book of the chosen book's grade, its first volume, with the two questions of the test
        shows("共2道题");
        shows("预计3分钟");
        tap(R.id.tv_btn_next);
        shows("确认布置");
        ListView classes = (ListView) top(R.id.assign_select_class_listview);
        classes.performItemClick(null, 0, 0);
        classes.performItemClick(null, 1, 1);
        tap(R.id.tv_btn);
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        classes.performItemClick(null, 0, 0);
        classes.performItemClick(null, 1, 1);
        tap(R.id.tv_btn);
        tap(null, "确定");
        waitForNotification();

        List<JSONObject> published = Store.where("homeworks", "homeworkName", "数学一年级(上) 期末检测");
        assertEquals(2, published.size());
        assertEquals(2, published.get(0).getInt("questionNum"));
        homeworkTabShows("数学一年级(上) 期末检测");
    }
}
