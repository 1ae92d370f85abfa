/*
 * Tests of assigning math review homework. Mid-term and final reviews each pick a book and two
 * packages, preview them, are refused while no class is chosen, and are then published to two
 * classes. Unit review's smart paper has its question count lowered, then raised to its limit. The
 * private helpers run the shared steps in order: openReviewType opens a kind, chooseBook switches
 * the book, and choosePackagesAndPreview goes from choosing packages to the publish page's class
 * list. Published homework is read back through Store and checked on the homework tab.
 */
package com.cyvorio.rc.teacher.modules.homework.matches;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.assign.PreviewAndEditQuestionFragment;
import com.cyvorio.rc.teacher.modules.homework.dialog.MathReviewMocksDialog;
import com.cyvorio.rc.teacher.modules.homework.practice.ReviewPackageDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.review.AssignReviewHomeworkFragment;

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
 * 数学复习课的期中复习与期末复习：选两个题包，预览，发布给两个班，每种一次被代码拒绝的小错；发布的在作业页列出
 */
@RunWith(RobolectricTestRunner.class)
public class MathReviewKindsTest extends KindsScreens {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void midTermReviewIsRefusedWithoutClassAndIsPublishedToTwoClasses() throws Exception {
        openAssignTab();
        tap(null, "复习课");
        // the kinds' description, closed by its own button only
        tap("类型说明 (?)");
        shows("复习类型说明");
        settle();
        Touch.screenshot(activity, "review_type_desc");
        tap("关闭");
        tap(null, "期中复习");
        tap(null, "下一步");
        // 下一步 is tried before any class is ticked, so it is refused with a toast and the page
        // stays put; the class ticked next is the one the publish page later shows ticked.
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        tap(null, "三年级1班");
        // 换教材 opens the grade and book choice under its row; a tap below the lists closes it
        tap("换教材");
        // The book choice is a PopupWindow, not a fragment, so it is reached through Robolectric's
        // shadow of the application; the tap at 95% of its content view's height lands below the
        // lists.
        PopupWindow books = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(books.isShowing());
        settle();
        Touch.screenshot(activity, "mid_term_review_books");
        Touch.tapAt(books.getContentView(), 0.5f, 0.95f);
        assertFalse(books.isShowing());
        // 下册读作一年级 下 (下册没有题包); 换回上册, 列出它的题包
        chooseBook("一年级 (下)");
        reads(R.id.tv_selected_grad, "一年级 下");
        settle();
        Touch.screenshot(activity, "mid_term_review_second_term");
        // choosePackagesAndPreview expects the first term's labels, so the book must be switched
        // back to 上册 before it runs.
        chooseBook("一年级 (上)");
        choosePackagesAndPreview("期中重点题", "期中易错题", "4");
        // the class chosen first is ticked; the second is ticked on the publish page
        settle();
        // Item 1 is the second class; the first comes already ticked, so the publish gives one
        // homework per class, which the count of two below checks.
        Touch.tapItem(((ListView) top(R.id.assign_select_class_listview)), 1);
        tap(R.id.tv_btn);
        tap(null, "确定");
        waitForNotification();

        // named after the book and its term
        List<JSONObject> homeworks = Store.where("homeworks", "homeworkName", "数学一年级(上) 期中复习");
        assertEquals(2, homeworks.size());
        // questionNum matches the "4" passed for the preview, the two mid-term packages' questions
        // together.
        assertEquals(4, homeworks.get(0).getInt("questionNum"));
        homeworkTabShows("数学一年级(上) 期中复习");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void finalReviewWithNoClassTickedIsRefusedAndIsPublishedToTwoClasses() throws Exception {
        openReviewType("期末复习");
        tap(null, "三年级1班");
        choosePackagesAndPreview("期末综合卷", "期末提升卷", "5");
        ListView classes = listed(R.id.assign_select_class_listview);
        // Item 0 came ticked from the class chosen earlier, so this tap unticks it and leaves no
        // class; tv_btn is then refused before items 0 and 1 are both ticked.
        Touch.tapItem(classes, 0);
        tap(R.id.tv_btn);
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        Touch.tapItem(classes, 0);
        Touch.tapItem(classes, 1);
        tap(R.id.tv_btn);
        tap(null, "确定");
        waitForNotification();

        List<JSONObject> homeworks = Store.where("homeworks", "homeworkName", "数学一年级(上) 期末复习");
        assertEquals(2, homeworks.size());
        assertEquals(5, homeworks.get(0).getInt("questionNum"));
        homeworkTabShows("数学一年级(上) 期末复习");
    }

    /**
     * 单元复习的智能组卷: 智能组题按单元出一份卷 (共 30 题, 单元里的题都列出); 修改题量减到 15 题、按单元排序, 前去组卷, 卷子重出;
     * 选一题后下一步, 回到题包页, 页底写着已选 1 题
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unitReviewSmartPaperIsRemadeWithFewerQuestionsAndOneIsChosen() throws Exception {
        openReviewType("单元复习");
        tap(null, "三年级1班");
        tap(null, "第一单元 数一数");
        tap(R.id.tv_btn_next);
        // the tab of the smart paper, then its only row
        Touch.tap((View) shows("智能组卷").getParent());
        tap("智能组题");
        shown(ReviewPackageDetailFragment.class);
        shows("共 30 题");
        written("图中有几个苹果？");
        tap("修改题量");
        shown(MathReviewMocksDialog.class);
        // Each 减 takes five off the count: 30 → 25 → 20 → 15.
        for (int i = 0; i < 3; i++) {
            tap("减");
        }
        shows("15");
        tap("按单元排序");
        settle();
        Touch.screenshot(activity, "unit_review_smart_count");
        tap("前去组卷");
        shown(ReviewPackageDetailFragment.class);
        shows("共 15 题");
        written("数一数，有几只小鸟？");
        // Row 0 of the remade paper is chosen; the detail page counts it as 已选 1 道, while the
        // package page reached by tv_btn_next reads 已选 1 题.
        Touch.tapItem(listed(R.id.plv_questions), 0);
        shows("已选 1 道");
        settle();
        Touch.screenshot(activity, "unit_review_smart_paper");
        tap(R.id.tv_btn_next);
        shows("已选 1 题");
    }

    /** 智能组卷选入一题后再打开, 题量从 30 加到 95 题; 再加五题就超出 100 题的上限, 题量停在 95 */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unitReviewSmartPaperCountStaysWithinTheLimitBesideAChosenQuestion() throws Exception {
        openReviewType("单元复习");
        tap(null, "三年级1班");
        tap(null, "第一单元 数一数");
        tap(R.id.tv_btn_next);
        Touch.tap((View) shows("智能组卷").getParent());
        tap("智能组题");
        shown(ReviewPackageDetailFragment.class);
        Touch.tapItem(listed(R.id.plv_questions), 0);
        shows("已选 1 道");
        tap(R.id.tv_btn_next);
        shows("已选 1 题");
        tap("智能组题");
        shown(ReviewPackageDetailFragment.class);
        tap("修改题量");
        shown(MathReviewMocksDialog.class);
        // Each 加 adds five, so thirteen taps give 30 + 13 × 5 = 95; the fourteenth is refused with
        // 超出限制.
        for (int i = 0; i < 13; i++) {
            tap("加");
        }
        shows("95");
        tap("加");
        shows("超出限制");
    }

    /** The review tile's type. */
    private void openReviewType(String type) throws Exception {
        openAssignTab();
        tap(null, "复习课");
        // Callers tick a class next, before choosing units or packages.
        tap(null, type);
    }

    /**
     * Opens 换教材, picks a grade and term by its label, then the book 数学一年级; the page then reads the
     * term in tv_selected_grad, such as 一年级 下.
     */
    private void chooseBook(String grade) throws Exception {
        tap("换教材");
        tap(grade);
        tap("数学一年级");
    }

    /** Two packages of the first-grade book's first term are chosen (each row then tells its count), then previewed with their questions (the first package's first question leads). */
    private void choosePackagesAndPreview(String first, String second, String questions) throws Exception {
        // The page must be on the first term of the first-grade book: the final review starts
        // there, while the mid-term review switches back to it first.
        shows("一年级 上");
        shows("(数学一年级)");
        tap(first, "选入");
        tap(second, "选入");
        shows("已选 2 题");
        // 已选2道题 and 浏览习题 read in the bar at the page's foot
        footHolds(R.id.rl_bottom, R.id.tv_selected_num, R.id.tv_btn);
        settle();
        Touch.screenshot(activity, "review_packages_chosen");
        tap(R.id.tv_btn);
        shown(PreviewAndEditQuestionFragment.class);
        // questions is the count as text, spliced into the footer; "4" reads 已选 4 题.
        reads(R.id.tv_selected_num, "已选 " + questions + " 题");
        listed(R.id.plv_questions);
        written("图中有几个苹果？");
        tap(R.id.tv_btn_next);
        // The publish page opens with its class list, which callers tick in their own order.
        shown(AssignReviewHomeworkFragment.class);
        listed(R.id.assign_select_class_listview);
    }
}
