package com.cyvorio.rc.teacher.modules.homework.kinds;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.matches.KindsScreens;

import com.cyvorio.rc.teacher.modules.utils.PreferencesController;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.Store;

/**
 * 江苏速教：从布置页的卡片选复习类型，苏教版课本的检测卷预览后布置给两个班，先一次没选班级被拒，发布的在作业页列出；
 * 单元练习选两个课时，没选班级被拒，再选出两道题，预览后发布给两个班
 */
@RunWith(RobolectricTestRunner.class)
public class JiangSuKindsTest extends KindsScreens {

    /** Loading the units of the 苏教版 book makes it the teacher's maths book; the next test starts from the first-grade book again. */
    @After
    public void forgetTheChosenBook() {
        PreferencesController.getDefaultInstance().putString("key_selected_book_id0" + "10001", "");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void termTestOfTheJiangSuBookIsRefusedWithoutClassAndPublishedToTwoClasses() throws Exception {
        openAssignTab();
        tap(null, "江苏速教");
        // the kinds' description, closed by its own button only
        tap("类型说明 (?)");
        shows("苏教版专项练习覆盖了全学期的题目内容，包含期初检测、课时练习、期中检测、期末检测四大类型。");
        settle();
        Touch.screenshot(activity, "jiangsu_review_type_desc");
        tap("关闭");
        tap(null, "期末检测");
        // the 苏教版 book of the chosen book's grade, its first volume, with the two questions of the test
        shows("共2道题");
        shows("预计3分钟");
        // a choice question draws its text and its options
        Touch.assertShown(written("7比5多几？"));
        Touch.assertShown(written("2"));
        Touch.screenshot(activity, "jiangsu_term_test_preview");
        tap(R.id.tv_btn_next);
        shows("确认布置");
        ListView classes = listed(R.id.assign_select_class_listview);
        Touch.tapItem(classes, 0);
        Touch.tapItem(classes, 1);
        tap(R.id.tv_btn);
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        Touch.tapItem(classes, 0);
        Touch.tapItem(classes, 1);
        tap(R.id.tv_btn);
        tap(null, "确定");
        waitForNotification();

        List<JSONObject> published = Store.where("homeworks", "homeworkName", "数学一年级(上) 期末检测");
        assertEquals(2, published.size());
        assertEquals(2, published.get(0).getInt("questionNum"));
        homeworkTabShows("数学一年级(上) 期末检测");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unitPracticeQuestionsOfTwoSectionsArePreviewedAndPublished() throws Exception {
        openAssignTab();
        tap(null, "江苏速教");
        tap(null, "单元练习");
        // the units of the 苏教版 book of the chosen book's grade
        tap(null, "1 认识10以内的数");
        tap(null, "2 10以内的加法");
        shows("已选 2 课时");
        tap(null, "三年级1班");
        tap(null, "三年级2班");
        tap(R.id.tv_btn_next);
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        tap(null, "三年级1班");
        tap(null, "三年级2班");
        tap(R.id.tv_btn_next);
        // a choice question draws its text and its options
        Touch.assertShown(written("9前面的一个数是几？"));
        Touch.assertShown(written("10"));
        Touch.screenshot(activity, "jiangsu_unit_practice_questions");
        shows("共 3 题");
        // two of the questions (not 8后面的一个数是几？) chosen by their own buttons, in the rows the list shows
        RecyclerView questions = (RecyclerView) top(R.id.plv_questions);
        for (int i = 0; i < questions.getAdapter().getItemCount(); i++) {
            int position = i;
            questions.scrollToPosition(position);
            Touch.waitFor(() -> questions.findViewHolderForAdapterPosition(position) != null);
            View select = questions.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_btn_select);
            if (select != null && select.isShown() && written(questions.findViewHolderForAdapterPosition(position).itemView, "8后面的一个数是几？") == null) {
                Touch.tap(select);
            }
        }
        shows("已选 2 道");
        // the preview lists the two chosen questions under their group, and they are published to both classes
        tap(R.id.tv_btn_next);
        shows("2题");
        assertEquals("已选 2 题", ((TextView) top(R.id.tv_selected_num)).getText().toString());
        // the questions count from 1, and the header names the two units, each number apart from its title
        shows("1 认识10以内的数、2 10以内的加法");
        settle();
        Touch.screenshot(activity, "jiangsu_unit_practice_preview");
        shows("1. ");
        shows("2. ");
        assertNull(find(activity.getTopFragment().getView(), "0. "));
        // 改题 → 删除 takes 2 + 5 = ？ away: the foot reads 已选 1 题, the group header no longer 2题
        revise(written("2 + 5 = ？"), "删除");
        reads(R.id.tv_selected_num, "已选 1 题");
        settle();
        Touch.screenshot(activity, "jiangsu_unit_practice_deleted");
        assertNull(find(activity.getTopFragment().getView(), "2题"));
        // 改题 → 换题 draws in its row the other 单元练习 question of its unit (not 期末检测's 7比5多几？), and that one is published, named after its own unit
        revise(written("9前面的一个数是几？"), "换题");
        Touch.assertShown(written("8后面的一个数是几？"));
        Touch.assertShown(written("9"));
        assertNull(written(activity.getTopFragment().getView(), "9前面的一个数是几？"));
        settle();
        Touch.screenshot(activity, "jiangsu_unit_practice_replaced");
        tap(R.id.tv_btn_next);
        shows("确认布置");
        publishAndFind("1 认识10以内的数", true, 2, 1, "课时练习");
        assertEquals("9613", Store.where("homeworkQuestions", "homeworkId", Store.where("homeworks", "homeworkName", "1 认识10以内的数").get(0).getString("homeworkId")).get(0).getString("questionId"));
    }

    @Test
    public void selectAllOfTheUnitPracticePackAssignsEveryQuestion() throws Exception {
        openAssignTab();
        tap(null, "江苏速教");
        tap(null, "单元练习");
        tap(null, "1 认识10以内的数");
        tap(null, "2 10以内的加法");
        tap(null, "三年级1班");
        tap(R.id.tv_btn_next);
        shows("共 3 题");
        // 全选 puts the three questions of the pack in the homework
        tap(R.id.tv_select_all);
        reads(R.id.tv_selected_section, "已选 3 道");
        // a second tap takes them out again: the bar with the count goes
        tap(R.id.tv_select_all);
        View bar = top(R.id.tv_selected_section);
        Touch.waitFor(() -> !bar.isShown());
    }
}
