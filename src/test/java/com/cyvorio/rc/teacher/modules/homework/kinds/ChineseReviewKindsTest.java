package com.cyvorio.rc.teacher.modules.homework.kinds;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.assign.PreviewAndEditQuestionFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectChReviewUnitFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectClassFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.ChiReviewPackageFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.type.TypeChBasicInfoFragment;
import com.cyvorio.rc.teacher.modules.classgroup.ClassJobs;
import com.cyvorio.rc.teacher.modules.homework.matches.KindsScreens;

import android.graphics.Rect;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.ListView;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * 其他作业类型：语文复习巩固的期中复习，列出该类型的教材和它第一学期的复习包，选入两个包 (底部写着已选题数和预计时间)，预览后发布给两个班级，存着它的语文书
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChineseReviewKindsTest extends KindsScreens {

    /** The tick of the shown question row that draws the stem. */
    private View tickOf(String stem) throws Exception {
        View row = written(stem);
        while (row.findViewById(R.id.tv_select) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.tv_select);
    }

    @Test
    public void midTermReviewPackagesOfItsBookArePreviewedAndPublishedToTwoClasses() throws Exception {
        openAssignTab();
        tap(null, "复习巩固");
        tap(null, "期中复习");
        shown(ChiReviewPackageFragment.class);
        shows("三年级上(语文三年级复习)");
        shows("字词复习\n共 2 题");
        shows("句子复习\n共 1 题");
        // the package list fills the page down to the bottom bar
        View list = (View) shows("字词复习\n共 2 题").getParent();
        while (!(list instanceof ExpandableListView)) {
            list = (View) list.getParent();
        }
        int[] listAt = new int[2], barAt = new int[2];
        list.getLocationInWindow(listAt);
        top(R.id.rl_bottom).getLocationInWindow(barAt);
        assertEquals(barAt[1], listAt[1] + list.getHeight(), 2);
        // nothing chosen yet: the bar asks for questions and 浏览习题 stays off
        shows("请选择习题");
        assertFalse(top(R.id.tv_btn_next).isEnabled());
        // (its words and 浏览习题 read in the bar at the page's foot)
        footHolds(R.id.rl_bottom, R.id.tv_selected_section, R.id.tv_btn_next);
        // a package's page lists its questions; what is chosen there is kept in the bar's count and time
        // (two questions of 30 seconds each)
        tap(null, "字词复习\n共 2 题");
        shown(TypeChBasicInfoFragment.class);
        written("“晨”字的部首是？");
        written("“秋高气爽”的意思是？");
        // a question's own tick picks it alone (选入 turns 移除), a second tap puts it back
        Touch.tap(tickOf("“晨”字的部首是？"));
        shows("\n共 2 题，已选 1 题");
        shows("移除");
        assertFalse(tickOf("“秋高气爽”的意思是？").isSelected());
        settle();
        Touch.screenshot(activity, "chinese_review_package_one_ticked");
        Touch.tap(tickOf("“晨”字的部首是？"));
        shows("\n共 2 题");
        settle();
        Touch.screenshot(activity, "chinese_review_package_none_ticked");
        tap(null, "选入");
        settle();
        Touch.screenshot(activity, "chinese_review_package_questions");
        ClassJobs.back(activity);
        shown(ChiReviewPackageFragment.class);
        shows("已选 2 题");
        reads(R.id.tv_spend_time, "预计1分钟");
        tap("句子复习\n共 1 题", "选入");
        // taken out again and chosen once more: the unit's header stays above the rows, over no row's 移除
        // (移除 reads on its own shape, apart from 选入's blue)
        readable((TextView) shows("字词复习\n共 2 题，已选 2 题", "移除"));
        tap("字词复习\n共 2 题，已选 2 题", "移除");
        shows("已选 1 题");
        settle();
        Touch.screenshot(activity, "chinese_review_package_removed");
        tap("句子复习\n共 1 题，已选 1 题", "移除");
        shows("请选择习题");
        tap("字词复习\n共 2 题", "选入");
        tap("句子复习\n共 1 题", "选入");
        // both packages chosen: the bar counts their questions and 浏览习题 opens the preview
        shows("已选 3 题");
        readable((TextView) top(R.id.tv_btn_next));
        // the count, the expected time and 浏览习题 lie side by side, none over another
        Rect count = new Rect(), time = new Rect(), next = new Rect();
        top(R.id.tv_selected_section).getGlobalVisibleRect(count);
        top(R.id.tv_spend_time).getGlobalVisibleRect(time);
        top(R.id.tv_btn_next).getGlobalVisibleRect(next);
        assertFalse(Rect.intersects(count, time) || Rect.intersects(count, next) || Rect.intersects(time, next));
        settle();
        Touch.screenshot(activity, "chinese_review_packages_chosen");
        tap(R.id.tv_btn_next);
        shown(PreviewAndEditQuestionFragment.class);
        // the preview's bottom counts the 3 questions and reads their time
        reads(R.id.tv_selected_num, "已选 3 题");
        assertTrue(((TextView) top(R.id.tv_spend_time)).getText().toString().matches("预计[1-9][0-9]*分钟"));
        Touch.assertShown(top(R.id.tv_spend_time));
        Touch.screenshot(activity, "chinese_review_preview");
        tap(R.id.tv_btn_next);
        // the homework is named after the unit; with both classes taken off it is refused
        shown(SelectClassFragment.class);
        shows("第一单元");
        ListView classes = listed(R.id.assign_select_class_listview);
        Touch.tapItem(classes, 0);
        Touch.tapItem(classes, 1);
        tap(null, "确认布置");
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        Touch.tapItem(classes, 0);
        Touch.tapItem(classes, 1);
        tap(null, "确认布置");
        tap(null, "确定");
        waitForNotification();
        assertEquals(2, server.Store.where("homeworks", "homeworkName", "第一单元").size());
        // stored under the review's Chinese book
        assertEquals("语文三年级复习", server.Store.where("homeworks", "homeworkName", "第一单元").get(0).getString("bookName"));
        homeworkTabShows("第一单元");
    }

    @Test
    public void unitReviewPackagesOfAChosenUnitArePublished() throws Exception {
        openAssignTab();
        tap(null, "复习巩固");
        tap(null, "单元复习");
        // the review book's units: one with review packages, one without (not to be chosen)
        shown(SelectChReviewUnitFragment.class);
        shows("第四单元", "暂无题目");
        shows("未选课时");
        tap(null, "第四单元");
        shows("未选课时");
        tap(null, "第三单元");
        shows("已选 1 课时");
        // 已选 1 课时 opens the chosen units' panel; 关闭 closes it
        tap("已选 1 课时");
        shows("已选课时");
        View panel = top(R.id.ll_selected_sections_panel);
        Touch.waitFor(() -> panel.getY() + panel.getHeight() <= top(R.id.rl_bottom).getY());
        settle();
        Touch.screenshot(activity, "chinese_unit_review_chosen_panel");
        tap("关闭");
        settle();
        Touch.screenshot(activity, "chinese_unit_review_units");
        tap(R.id.tv_btn_next);
        // the chosen unit's package, chosen whole, is previewed and published to both classes
        shown(ChiReviewPackageFragment.class);
        shown(ChiReviewPackageFragment.class);
        tap("第三单元 字词复习\n共 3 题", "选入");
        shows("已选 3 题");
        settle();
        Touch.screenshot(activity, "chinese_unit_review_packages");
        tap(R.id.tv_btn_next);
        shown(PreviewAndEditQuestionFragment.class);
        reads(R.id.tv_selected_num, "已选 3 题");
        tap(R.id.tv_btn_next);
        shown(SelectClassFragment.class);
        listed(R.id.assign_select_class_listview);
        List<JSONObject> before = server.Store.table("homeworks");
        int seeded = before.size();
        tap(null, "确认布置");
        tap(null, "确定");
        waitForNotification();
        List<JSONObject> published = server.Store.table("homeworks").subList(seeded, server.Store.table("homeworks").size());
        assertEquals(2, published.size());
        assertEquals(3, published.get(0).getInt("questionNum"));
        assertEquals("第三单元", published.get(0).getString("homeworkName"));
        homeworkTabShows("第三单元");
    }
}
