/*
 * Walks a class-test oral match from the assign tab to publishing. Questions are taken from two
 * knowledge points of a book's section list, one is deleted and one replaced on the sort page, and
 * a one-character name is refused before the match is sent to two classes. The test then adds
 * answer rows straight into the store and reads the overview, the per-question statistics and one
 * student's page back from them. The helpers climb from a shown text view up to its
 * ExpandableListView or ListView row, because the row holds the sibling icons and counts that the
 * assertions need.
 */
package com.cyvorio.rc.teacher.modules.homework.matches;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.assign.MathExamSortFragment;
import com.cyvorio.rc.teacher.widgets.dialog.NewShareDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.Store;

/**
 * 随堂测试的口算比赛：从布置页的卡片选两个知识点的题，预览后发起给两个班级，名称太短时被拒绝；比赛按班级存入练习表，在作业页列出
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineMatchTest extends KindsScreens {

    /** Opens the lesson in the book's section list and taps the add button of its knowledge point. */
    private void addQuestionsOf(String lesson) throws Exception {
        // Tapping the lesson expands its group; the climb from its title up to the
        // ExpandableListView bounds the later search for the add icon to this lesson's list.
        tap(null, lesson);
        View list = shows(lesson);
        while (!(list instanceof ExpandableListView)) {
            list = (View) list.getParent();
        }
        View lessons = list;
        // A one-element array lets the wait lambda store the view it finds, since a lambda can
        // only capture effectively final locals.
        View[] add = {null};
        Touch.waitFor(() -> (add[0] = lessons.findViewById(R.id.add_question_icon)) != null && add[0].isShown());
        Touch.tap(add[0]);
    }

    /** The view shows whole: the list that holds it cuts nothing of it off. */
    private static void seenWhole(View view) {
        Rect seen = new Rect();
        // A view counts as whole only if it is shown and its visible rect has the view's full
        // width and height; a partly clipped row fails with the rect it was cut to.
        boolean whole = view.isShown() && view.getGlobalVisibleRect(seen)
                && seen.width() == view.getWidth() && seen.height() == view.getHeight();
        assertTrue(view + " is cut off to " + seen.toShortString(), whole);
    }

    /** The knowledge point's row fits, whole, in the 49dp its lesson's list gives it, and shows its name, 减, count and 加. */
    private View pointRowShows(String point, String count) throws Exception {
        View name = shows(point);
        View row = name;
        while (!(row.getParent() instanceof ExpandableListView)) {
            row = (View) row.getParent();
        }
        // The row height is compared in pixels, so the 49dp is converted with the device density
        // first.
        assertEquals(UIUtils.dip2px(49.0F), row.getHeight());
        seenWhole(row);
        assertEquals(count, ((TextView) row.findViewById(R.id.question_count_text)).getText().toString());
        seenWhole(name);
        seenWhole(row.findViewById(R.id.remove_question_icon));
        seenWhole(row.findViewById(R.id.question_count_text));
        seenWhole(row.findViewById(R.id.add_question_icon));
        return row;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void oralMatchOfTwoPointsIsRefusedWithAOneLetterNameAndIsCreatedForTwoClasses() throws Exception {
        openAssignTab();
        tap(null, "随堂测试");
        tap(R.id.item_1);
        shows("第八单元 20以内的进位加法");
        // 教材写着年级和上下册
        reads(R.id.tv_selected_grad, "一年级 上");
        Touch.screenshot(activity, "oral_match_sections");
        // 已选0题 and 浏览习题 (off) read in the bar at the page's foot
        footHolds(R.id.layout_bottom_btn_view, R.id.tv_selected_section, R.id.tv_btn_next);
        // 换教材 opens the grade and book choice under its row; a tap below the lists closes it
        tap("换教材");
        PopupWindow books = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(books.isShowing());
        settle();
        Touch.screenshot(activity, "oral_match_books");
        Touch.tapAt(books.getContentView(), 0.5f, 0.95f);
        assertFalse(books.isShowing());
        // 换三年级的书: 年级带着上下册, 列出这本书的单元; 再换回一年级
        tap("换教材");
        tap("三年级");
        tap("数学三年级");
        reads(R.id.tv_selected_grad, "三年级 上");
        shows("第一单元 时、分、秒");
        settle();
        Touch.screenshot(activity, "oral_match_third_grade");
        tap("换教材");
        tap("一年级");
        tap("数学一年级 苏教版");
        // 没有知识点的课打开也不闪退: 课展开了, 下面没有知识点
        tap(null, "1 认识10以内的数");
        View lesson = shows("1 认识10以内的数");
        while (!(lesson instanceof ExpandableListView)) {
            lesson = (View) lesson.getParent();
        }
        assertTrue(((ExpandableListView) lesson).isGroupExpanded(0));
        assertNull(lesson.findViewById(R.id.add_question_icon));
        settle();
        Touch.screenshot(activity, "oral_match_lesson_without_points");
        tap("换教材");
        tap("一年级");
        tap("数学一年级");
        shows("第八单元 20以内的进位加法");
        addQuestionsOf("1 9加几");
        // 知识点的一行在它的49dp里写着名字、减、加了的3题和加; 再点加 (题已加完) 课名仍整个看得见
        settle();
        // The point's 3 questions are already added, so a second tap on add is refused with a
        // toast instead of raising the count; the row is then checked again to show it still reads
        // 3 and still fits.
        Touch.tap(pointRowShows("9加几 口算", "3").findViewById(R.id.add_question_icon));
        assertEquals("已添加该章节下全部题目", ShadowToast.getTextOfLatestToast());
        settle();
        seenWhole(shows("1 9加几"));
        pointRowShows("9加几 口算", "3");
        Touch.screenshot(activity, "oral_match_point_added");
        addQuestionsOf("2 8、7、6加几");
        shows("已选5题");
        readable((TextView) top(R.id.tv_btn_next));
        settle();
        Touch.screenshot(activity, "oral_match_chosen");
        tap(R.id.tv_btn_next);
        shown(MathExamSortFragment.class);
        shows("5题");
        // 每行写着它的算式; 一个知识点的题头只在它的第一题上
        String blank = " #{\"type\":\"blank\",\"id\":1,\"class\":\"fillin\",\"size\":\"line\"}#";
        assertEquals("9加几 口算", headerOver(written("9 + 2 =" + blank)));
        assertNull(headerOver(written("9 + 5 =" + blank)));
        assertEquals("8加几 口算", headerOver(written("8 + 4 =" + blank)));
        assertNull(headerOver(written("8 + 7 =" + blank)));
        settle();
        Touch.screenshot(activity, "oral_match_sorted");
        // 改题 → 删除 takes 9 + 2 away: 9 + 5 heads 9加几 口算 with its 2题, the sort bar and the foot count 4; 换题 of 9 + 5
        // then brings back 9 + 2, the one question of the point not kept
        revise(written("9 + 2 =" + blank), "删除");
        reads(R.id.tv_section_count, "4题");
        reads(R.id.tv_selected_num, "已选 4 题");
        settle();
        View head = written("9 + 5 =" + blank);
        assertEquals("9加几 口算", headerOver(head));
        // The climb from the stem to the ListView row reaches the view that holds the header's
        // question count.
        while (!(head.getParent() instanceof ListView)) {
            head = (View) head.getParent();
        }
        assertEquals("2题", ((TextView) head.findViewById(R.id.tv_count)).getText().toString());
        settle();
        Touch.screenshot(activity, "oral_match_deleted");
        revise(head, "换题");
        assertEquals("9加几 口算", headerOver(written("9 + 2 =" + blank)));
        settle();
        Touch.screenshot(activity, "oral_match_replaced");
        // 9 + 8 stays under that one head
        assertNull(headerOver(written("9 + 8 =" + blank)));
        reads(R.id.tv_selected_num, "已选 4 题");
        tap(R.id.tv_btn_next);
        // The recommended time is one minute per question, and the default match length of 2
        // minutes is stored below as matchTime 120 seconds.
        shows("推荐用时2分钟");
        shows("(每天最多发起10场比赛，每班限3场)");
        Touch.type(((EditText) top(R.id.matches_name_edit)), "赛");
        ListView classes = listed(R.id.class_listview);
        Touch.tapItem(classes, 0);
        Touch.tapItem(classes, 1);
        tap(R.id.tv_btn);
        // A one-character name is refused before any class is published to, since the name must be
        // 2 to 10 characters long.
        assertEquals("比赛名称在2-10个字符", ShadowToast.getTextOfLatestToast());
        Touch.type(((EditText) top(R.id.matches_name_edit)), "周五口算赛");
        tap(R.id.tv_btn);
        tap(null, "确认");
        // 发布后弹出推荐比赛练习的分享框, 不分享就取消
        shown(NewShareDialog.class);
        tap("取消");
        waitForNotification();

        // One homework row is stored for each chosen class, and both rows must carry the same
        // name, the same four question ids in sorted order and the same time.
        List<JSONObject> matches = Store.where("homeworks", "homeworkType", 3001);
        assertEquals(2, matches.size());
        for (JSONObject match : matches) {
            assertEquals("周五口算赛", match.getString("competitionName"));
            assertEquals("[\"6511|96511\",\"6511|96513\",\"6521|96521\",\"6521|96522\"]",
                    match.getJSONArray("questionIds").toString());
            assertEquals(120, match.getInt("matchTime"));
        }
        // 三年级1班的李明交了 (8 + 7 答错, 其余三题对, 用时95秒), 张丽全对
        JSONObject first = matches.stream().filter(match -> "20001".equals(match.optString("classId"))).findFirst().get();
        // The first student's answer to the fourth question is 14 instead of 15, so they score 3
        // of 4 (75%) in 95 s, shown as 1分35秒; the second answers all four right in 70 s. Each
        // submitTime is set to the match's pubTime.
        for (String[] student : new String[][] {{"40001", "95", "14"}, {"40002", "70", "15"}}) {
            Store.table("homeworkAnswers").add(new JSONObject().put("homeworkId", first.getString("homeworkId")).put("studentId", student[0])
                    .put("spendTime", Integer.parseInt(student[1])).put("submitTime", first.getLong("pubTime")).put("answers", new JSONObject()
                            .put("96511", "11").put("96513", "17").put("96521", "12").put("96522", student[2])));
        }
        homeworkTabShows("周五口算赛");
        // 比赛概览列出两人的正确率和用时; 答题统计把四题列在口算练习下; 李明的页列出他口算练习的作答
        tap("三年级1班", "周五口算赛");
        reads(R.id.homework_detail_question_total, "4道");
        shows("张丽", "100%正确");
        shows("李明", "75%正确");
        shows("李明", "用时:1分35秒");
        settle();
        Touch.screenshot(activity, "oral_match_overview");
        tap("答题统计");
        shows("口算练习");
        // 第4题 8 + 7 两人一对一错
        shows("4", "50%");
        settle();
        Touch.screenshot(activity, "oral_match_statistics");
        tap("学生");
        tap(null, "李明");
        shows("口算练习");
        shows("3/4道正确");
        settle();
        Touch.screenshot(activity, "oral_match_student");
    }
}
