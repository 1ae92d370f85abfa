/*
 * Robolectric UI tests that start on the assignment tab and follow three homework kinds to
 * publication: recommended packages, class analysis that leads on to recommended homework, and
 * photo-based assignment from an OCR exercise book. Each test drives the screens with the
 * inherited tap, shows, shown, reads and find helpers. It then checks toasts, button states and
 * the records the Store ends up holding. publishRecommended is shared by two tests; it runs from
 * the recommended detail screen through class selection and checks the newest homework stored for
 * the class. Tests that edit a Store record or the local class table put it back in a finally
 * block, so later tests in the same process see the original data.
 */
package com.cyvorio.rc.teacher.modules.homework.matches;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.assign.OCRHomeworkGuideFragment;
import com.cyvorio.rc.teacher.modules.homeworkCheck.OcrHomeworkEditFragment;
import com.cyvorio.rc.teacher.modules.homeworkCheck.OcrSelectCreateHomeworkTypeFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectClassFragment;
import com.cyvorio.rc.teacher.modules.homework.daily.RecommendHomeworkChangeSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.RecommendFeedbackDialog;
import com.cyvorio.rc.teacher.modules.homework.daily.RecommendDetailFragmentNew;
import com.cyvorio.rc.teacher.modules.homework.recommend.AnalysisListFragment;
import com.cyvorio.rc.teacher.modules.homework.recommend.DiagnosisRankFragment;
import com.cyvorio.rc.teacher.modules.homework.recommend.SelectAnalysisConditionFragment;
import com.cyvorio.rc.teacher.modules.homework.recommend.TeachingAnalysisFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.Store;

/**
 * 其他作业类型：推荐作业、学情分析 (去布置推荐作业)、拍照布置，从布置页的卡片走到发布
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecommendedAndOcrKindsTest extends KindsScreens {

    /** From the recommended list to the published homework: the first tab's questions come chosen; unticking the class is refused. */
    private void publishRecommended(String className, int row, boolean feedback) throws Exception {
        // Opens the 两位数加法巩固 package through its 布置 control. The detail screen then counts the two
        // questions of the first tab as already chosen.
        tap("两位数加法巩固", "布置");
        shows("已选2道题");
        // each question row tells its type and its rate
        shows("选择题");
        shows("全国平均正确率62%");
        written("27 + 15 = ?");
        // with its choices
        written("42");
        Touch.screenshot(activity, "recommend_detail");
        if (feedback) {
            // 反馈: 没勾选类型时提交不可点; 勾上难度不符提交, 回到详情
            tap("反馈");
            shown(RecommendFeedbackDialog.class);
            shows("题量不符");
            // The submit button stays disabled until at least one reason is ticked; ticking 难度不符
            // is enough to enable it.
            assertFalse(shows("提交").isEnabled());
            Touch.tap(shows("难度不符"));
            assertTrue(shows("提交").isEnabled());
            settle();
            Touch.screenshot(activity, "recommend_feedback");
            tap("提交");
            // Submitting the feedback closes the dialog and leaves the recommended detail on top,
            // so the class selection below starts from the same screen whether or not feedback was
            // given.
            shown(RecommendDetailFragmentNew.class);
        }
        tap(null, "选择班级");
        shown(SelectClassFragment.class);
        shows(className);
        // The class at row comes ticked on entry. The first tapItem unticks it, so the confirm
        // button answers with the 请选择班级 toast. The second tapItem ticks it again, and then confirm
        // goes through.
        ListView classes = listed(R.id.assign_select_class_listview);
        Touch.tapItem(classes, row);
        tap(R.id.tv_btn);
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        Touch.tapItem(classes, row);
        tap(R.id.tv_btn);
        tap(null, "确定");
        // The Store is read only after this wait, so the publish request has reached it before the
        // query runs.
        waitForNotification();
        List<JSONObject> homeworks = Store.where("homeworks", "className", className);
        // The class may already hold other homeworks, so the last record in the list is taken as
        // the one just published.
        JSONObject homework = homeworks.get(homeworks.size() - 1);
        assertEquals("两位数加法巩固", homework.getString("homeworkName"));
        assertEquals(2, homework.getInt("questionNum"));
        homeworkTabShows("两位数加法巩固");
    }

    @Test
    public void recommendedPackageIsPublishedToTheChosenClass() throws Exception {
        openAssignTab();
        tap(null, "推荐作业");
        // the second class's recommendations
        tap(null, "三年级2班");
        // Row 1 is the second class in the selection list, which matches the 三年级2班 tab picked
        // above; this path also runs the feedback dialog.
        publishRecommended("三年级2班", 1, true);
    }

    /** 选择班级 hands on the chosen tabs' ids as the tab ids and their types as the tab types. */
    @Test
    public void chosenTabsArePassedOnByIdAndType() throws Exception {
        openAssignTab();
        // The package record is edited in place, so the server answers with tabId 11 and
        // selectedCount 2 for the first tab. Because tabId 11 differs from the tab's type 1, the
        // two argument checks below can tell the id apart from the type.
        JSONObject tab = Store.find("recommendPackages", "packageId", "9801").getJSONArray("tabList").getJSONObject(0);
        // the package's first tab, of type 1, has its id apart from its type and its two questions chosen
        tab.put("tabId", 11).put("selectedCount", 2);
        try {
            tap(null, "推荐作业");
            tap("两位数加法巩固", "布置");
            shows("已选2道题");
            tap(null, "选择班级");
            shown(SelectClassFragment.class);
            assertEquals("11", activity.getTopFragment().getArguments().getString("RECOMMEND_TAB_ID"));
            assertEquals("1", activity.getTopFragment().getArguments().getString("RECOMMEND_TAB_TYPE"));
        } finally {
            // Restores tabId 1 and drops selectedCount even when an assertion fails, so other
            // tests see the package unchanged.
            tab.put("tabId", 1).remove("selectedCount");
        }
    }

    /** 换章节: the recommended list of the chosen section, a section without any saying so. */
    @Test
    public void recommendedListFollowsTheChosenSection() throws Exception {
        openAssignTab();
        tap(null, "推荐作业");
        shows("两位数加法巩固");
        tap("换章节");
        shown(RecommendHomeworkChangeSectionFragment.class);
        shows("一年级上(人教版)");
        shows("第一单元 数一数");
        Touch.screenshot(activity, "recommend_change_section");
        // Section 1 has no packages, so the empty view's text appears and the list no longer holds
        // the default section's 两位数加法巩固.
        tap("1 数一数");
        shows("暂无推荐作业");
        assertEquals(null, find(top(R.id.rv_recommend_homework_list), "两位数加法巩固"));
        tap("换章节");
        tap("2 比多少");
        shows("比多少练习");
        // After switching to section 2, the empty layout is out of the window again. The absence
        // of 认识图形 shows that the list holds only this section's packages.
        assertFalse(inWindow(top(R.id.layout_has_no_content)));
        assertEquals(null, find(top(R.id.rv_recommend_homework_list), "认识图形"));
        Touch.screenshot(activity, "recommend_of_section");
    }

    @Test
    public void classAnalysisLeadsToTheRecommendedHomework() throws Exception {
        openAssignTab();
        tap(null, "学情分析");
        shows("三年级1班  本章总评");
        // a class without its analysis yet opens nothing
        tap(null, "三年级2班  本章总评");
        // Tapping the class whose analysis is not ready leaves the analysis list on top; no new
        // screen is pushed.
        assertTrue(activity.getTopFragment() instanceof AnalysisListFragment);
        // the class whose analysis is ready opens its report, which leads on to its recommended homework
        tap(null, "三年级1班  本章总评");
        shown(TeachingAnalysisFragment.class);
        shows("学生提交情况分析");
        shows("结论  两位数进位加法的正确率低于全市平均");
        // 学生提交情况的正确率一项: 本班交过练习的学生按正确率排行
        tap(null, "查看本班正确率排行");
        shown(DiagnosisRankFragment.class);
        shows("班级正确率排行");
        shows("李明");
        Touch.screenshot(activity, "analysis_rank");
        // The back key is sent straight to the activity to pop the rank screen and return to the
        // report.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shown(TeachingAnalysisFragment.class);
        // The report's bottom button leads to the recommended detail. From there
        // publishRecommended runs with row 0, the first class, and skips the feedback dialog.
        tap(R.id.tv_bottom_btn);
        publishRecommended("三年级1班", 0, false);
    }

    /** 学情分析的报告: 班级的得分 (比上次高5分, 从77数到82) 后面写着"分", 不是百分号 */
    @Test
    public void analysisScoreIsInPoints() throws Exception {
        openAssignTab();
        tap(null, "学情分析");
        tap(null, "三年级1班  本章总评");
        shown(TeachingAnalysisFragment.class);
        // settle lets layout and the score's count-up finish. Without it, the view's width or
        // height could still be 0, and Bitmap.createBitmap rejects a zero size.
        settle();
        View score = top(R.id.check_status);
        List<String> drawn = new ArrayList<>();
        // The score is drawn by the view itself rather than by child TextViews. The Canvas
        // subclass therefore records every drawText string instead of painting, so the test can
        // read what would appear.
        score.draw(new Canvas(Bitmap.createBitmap(score.getWidth(), score.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        // The drawn list is the failure message, so a failing run shows the strings the view
        // actually drew.
        assertTrue(drawn.toString(), drawn.contains("82") && drawn.contains("分") && !drawn.contains("%"));
    }

    /**
     * 学情分析的更多章节: 班级三年级1班、它的教材, 章节是第一个布置过的单元; 章节的列表里没布置过的单元写着未布置, 点不了;
     * 开始分析打开这个单元的分析, 学生的正确率按这个单元的题算
     */
    @Test
    public void moreChaptersAnalyseAnAssignedUnit() throws Exception {
        openAssignTab();
        tap(null, "学情分析");
        tap("更多章节");
        shown(SelectAnalysisConditionFragment.class);
        shows("三年级1班");
        // 布置页当前的一年级教材上这个班没布置过: 没有能分析的章节; 教材换成三年级的
        shows("暂无可分析章节");
        tap("教材");
        // The panel title's grandparent is the bottom panel's root, and the grade and book lists
        // are looked up inside it. This keeps the lookups away from same-id views elsewhere on the
        // page.
        View bookPanel = (View) panelTitled("选择教材").getParent().getParent();
        // The panel slides in, so the grade list is tapped only once it lies inside the window.
        Touch.waitFor(() -> inWindow(bookPanel.findViewById(R.id.grade_listview)));
        Touch.tap(find(bookPanel.findViewById(R.id.grade_listview), "三年级 (上)"));
        View books = bookPanel.findViewById(R.id.book_listview);
        // Books load after the grade is chosen; the wait holds until the 数学三年级 row exists.
        Touch.waitFor(() -> find(books, "数学三年级") != null);
        Touch.screenshot(activity, "analysis_condition_books");
        Touch.tap(find(books, "数学三年级"));
        // Choosing the book fills in its first assigned unit as the chapter on its own, with no
        // tap on 章节.
        reads(R.id.tv_selected_section, "第二单元 万以内的加法和减法（一）");
        Touch.screenshot(activity, "analysis_condition");
        tap("章节");
        View units = ((View) panelTitled("选择章节").getParent().getParent()).findViewById(R.id.section_list);
        Touch.waitFor(() -> inWindow(units));
        shows("第一单元 时、分、秒");
        shows("未布置");
        Touch.screenshot(activity, "analysis_condition_sections");
        Touch.tap(find(units, "第一单元 时、分、秒"));
        // The unassigned unit is marked 未布置, and tapping it changes nothing: the unit list stays
        // open.
        assertTrue(inWindow(units));
        Touch.tap(find(units, "第二单元 万以内的加法和减法（一）"));
        // Tapping an assigned unit picks it and closes the panel.
        Touch.waitFor(() -> !inWindow(units));
        tap("开始分析");
        shown(TeachingAnalysisFragment.class);
        // The rate of 75% is computed from this unit's questions only, and the conclusion compares
        // it with the city average of 85%.
        shows("正确率 : 75%");
        shows("结论  本班正确率75%，低于全市平均85%");
        // 直接出结果时问题数那一层和检查各项的加载层都收起 (不压在分析的标题上)
        assertFalse(top(R.id.check_result_count).isShown());
        assertFalse(top(R.id.publish_state).isShown());
        Touch.screenshot(activity, "analysis_condition_result");
    }

    /** 学情分析的更多章节, 本机的班级表里没有一个未转出的班: 选择页照样打开, 写着当前的教材 */
    @Test
    public void moreChaptersOpenWithoutAClass() throws Exception {
        openAssignTab();
        tap(null, "学情分析");
        com.cyvorio.rc.teacher.modules.database.tables.ClassTable table = com.solsabex.framework.database.DataBaseManager
                .getInstance().getTable(com.cyvorio.rc.teacher.modules.database.tables.ClassTable.class);
        List<com.cyvorio.rc.teacher.modules.database.bean.ClassItem> classes = table.getAllClasses();
        // Every row of the local class table is removed, leaving the selection page with no class
        // to default to. The rows read just before are inserted again in the finally block.
        table.delete(null, null);
        try {
            tap("更多章节");
            shown(SelectAnalysisConditionFragment.class);
            android.widget.TextView book = (android.widget.TextView) top(R.id.tv_selected_book);
            // Without a class, the page still shows the current book, whose name ends in (人教版).
            Touch.waitFor(() -> book.getText().toString().endsWith("(人教版)"));
        } finally {
            table.insertAll(classes);
        }
    }

    /** 口算本的卡片打开它的布置: 选择页码里点第3、5页, 完成后写着第3、5页; 从本子的一行回到口算本, 用完删掉 */
    @Test
    public void ocrBookPagesAreChosen() throws Exception {
        openAssignTab();
        tap(null, "拍照布置");
        // 介绍页只在没走过拍照布置时出来 (同一进程里前面的测试走过了就直接到口算本)
        Touch.waitFor(() -> activity.getTopFragment() instanceof OCRHomeworkGuideFragment
                || activity.getTopFragment() instanceof OcrSelectCreateHomeworkTypeFragment);
        if (activity.getTopFragment() instanceof OCRHomeworkGuideFragment) {
            tap(R.id.id_publish_homework);
        }
        shown(OcrSelectCreateHomeworkTypeFragment.class);
        tap(R.id.txt_add_book_bottom);
        // A new book is created with a name of 4 characters, which lies within the accepted 2 to
        // 12.
        Touch.type((EditText) top(R.id.edit_name), "口算本三");
        tap("完成");
        shows("口算本三");
        tap(R.id.layout_book_image);
        shown(OcrHomeworkEditFragment.class);
        reads(R.id.id_page_tv, "未选择");
        tap("选择页码");
        // findViewById returns null until the page picker is inflated, so the wait checks for null
        // before checking the window.
        Touch.waitFor(() -> activity.findViewById(R.id.id_recycler_vertical) != null && inWindow(activity.findViewById(R.id.id_recycler_vertical)));
        View pages = activity.findViewById(R.id.id_recycler_vertical);
        // Waits until page 5 is bound, so both taps below land on real page items.
        Touch.waitFor(() -> find(pages, "5") != null);
        Touch.tap(find(pages, "3"));
        Touch.tap(find(pages, "5"));
        Touch.screenshot(activity, "ocr_choose_page");
        Touch.tap(activity.findViewById(R.id.id_finish));
        Touch.waitFor(() -> !inWindow(pages));
        reads(R.id.id_page_tv, "第3、5页");
        // Choosing pages alone is enough to enable publishing.
        assertTrue(top(R.id.id_publish_homework).isEnabled());
        tap(R.id.id_choose_way);
        shown(OcrSelectCreateHomeworkTypeFragment.class);
        // 改了名再返回: 布置页写着新名字
        tap("编辑");
        tap("重命名");
        Touch.type((EditText) top(R.id.edit_name), "口算本四");
        tap("完成");
        shows("口算本四");
        // Going back from the book list returns to the edit screen, which now names the renamed
        // book.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shown(OcrHomeworkEditFragment.class);
        reads(R.id.id_way_tv, "从《口算本四》布置");
        tap(R.id.id_choose_way);
        shown(OcrSelectCreateHomeworkTypeFragment.class);
        tap("编辑");
        tap("删除");
        tap("确定");
        // Deleting the book leaves teacher 10001 with no book records in the Store.
        Touch.waitFor(() -> Store.where("ocrGroups", "teacherId", "10001").isEmpty());
    }

    /** The title of a bottom panel once it has come up over the page. */
    private View panelTitled(String title) throws Exception {
        View[] found = {null};
        // A one-element array lets the lambda keep the view it found, since a lambda can only
        // capture effectively final locals.
        Touch.waitFor(() -> (found[0] = find(activity.getWindow().getDecorView(), title)) != null && inWindow(found[0]));
        return found[0];
    }

    /** The device's album holds one photographed page, written by the test. */
    private static void albumHoldsAPage() throws Exception {
        // Writes a small 40×60 JPEG into the app cache so the album row points at a file that can
        // be decoded.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page3.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The cursor has one row with the file path in _data and a date_added value.
        final MatrixCursor photos = new MatrixCursor(new String[]{"_data", "date_added"});
        photos.addRow(new Object[]{picture.getAbsolutePath(), 1797224800L});
        // Registers a provider under the media authority whose query always returns that one row,
        // whatever uri, projection, selection or order is asked for. Inserts, deletes and updates
        // do nothing. This must run before the album is opened.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return photos;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    @Test
    public void ocrHomeworkWithAPhotoFromTheAlbumIsPublishedToTwoClasses() throws Exception {
        albumHoldsAPage();
        openAssignTab();
        tap(null, "拍照布置");
        // Here the guide screen is required, not just allowed.
        shown(OCRHomeworkGuideFragment.class);
        tap(R.id.id_publish_homework);
        shown(OcrSelectCreateHomeworkTypeFragment.class);
        // 口算本: 一个字的名称不收; 新建、改名后卡片写着它的名字, 删除前先问, 删了回到没有口算本
        tap(R.id.txt_add_book_bottom);
        Touch.type((EditText) top(R.id.edit_name), "口");
        tap("完成");
        // A one-character name is refused with the length toast, and the name dialog stays open
        // for the next entry.
        assertEquals("口算本名称2-12字", ShadowToast.getTextOfLatestToast());
        Touch.type((EditText) top(R.id.edit_name), "口算本一");
        tap("完成");
        shows("未开始布置");
        shows("口算本一");
        settle();
        Touch.screenshot(activity, "ocr_book_added");
        tap("编辑");
        tap("重命名");
        Touch.type((EditText) top(R.id.edit_name), "口算本二");
        tap("完成");
        shows("口算本二");
        assertEquals("口算本二", Store.where("ocrGroups", "teacherId", "10001").get(0).getString("groupName"));
        tap("编辑");
        tap("删除");
        shows("删除后口算本不可恢复，确定删除吗？");
        settle();
        Touch.screenshot(activity, "ocr_book_delete");
        tap("确定");
        // Waits until the deleted book's card is gone from the top screen, then checks that the
        // Store holds no book for the teacher.
        Touch.waitFor(() -> find(activity.getTopFragment().getView(), "口算本二") == null);
        assertTrue(Store.where("ocrGroups", "teacherId", "10001").isEmpty());
        // without a book: nothing to publish until a photo or a remark is given
        tap(R.id.txt_direct);
        shown(OcrHomeworkEditFragment.class);
        assertFalse(top(R.id.id_publish_homework).isEnabled());
        tap(R.id.id_add_img);
        // the bottom sheet slides in
        Touch.waitFor(() -> inWindow(activity.findViewById(R.id.id_album)));
        Touch.tap(activity.findViewById(R.id.id_album));
        // Ticks the single album photo from the registered provider and applies the choice, which
        // returns to the edit screen.
        tap(R.id.check_view);
        tap(R.id.button_apply);
        shown(OcrHomeworkEditFragment.class);
        Touch.type(((EditText) top(R.id.id_remarks_et)), "口算本第3页");
        assertTrue(top(R.id.id_publish_homework).isEnabled());
        tap(R.id.id_publish_homework);
        // no class comes ticked
        shown(SelectClassFragment.class);
        listed(R.id.assign_select_class_listview);
        tap(R.id.tv_btn);
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        ListView classes = listed(R.id.assign_select_class_listview);
        // Rows 0 and 1 are both ticked here, since none came ticked.
        Touch.tapItem(classes, 0);
        Touch.tapItem(classes, 1);
        tap(R.id.tv_btn);
        tap(null, "确定");
        waitForNotification();
        // The published homework names both classes, joined by a comma.
        shows("三年级1班,三年级2班");
        // One record is stored per class, so two classes give two records of type 16. Each carries
        // the remark and the one chosen image.
        List<JSONObject> homeworks = Store.where("homeworks", "homeworkType", 16);
        assertEquals(2, homeworks.size());
        for (JSONObject homework : homeworks) {
            assertEquals("口算本第3页", homework.getString("remark"));
            assertEquals(1, homework.getJSONArray("ocrImages").length());
        }
        homeworkTabShows("口算练习");
    }
}
