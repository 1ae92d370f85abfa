/*
 * Drives the 专项训练 and 基础练习 assign screens under Robolectric with the KindsScreens helpers. Each
 * test picks questions by tapping rows, previews them in PreviewAndEditQuestionFragment, confirms
 * the classes and then checks the homeworks and homeworkQuestions tables in Store. Rows are found
 * by their text, and the helper climbs from that text view to the row that holds the action icon.
 * The Store checks look homeworks up by homeworkName, so they depend on the name the app builds
 * from the chosen items, joined with 、.
 */
package com.cyvorio.rc.teacher.modules.homework.kinds;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.assign.LiteratureMainFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.LiteratureSearchFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.PreviewAndEditQuestionFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectClassFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SentencePracticeFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.type.TypeChBasicInfoFragment;
import com.cyvorio.rc.teacher.modules.homework.matches.KindsScreens;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.Store;

/**
 * 语文专项训练：文学常识、句子练习选题，浏览习题后发布给班级，练习出现在作业页；基础练习的看图写话标签选入题包，看过题包后仍选着
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChineseTopicKindsTest extends KindsScreens {

    /** Opens the topic type of the given row in the 专项训练 list. */
    private void openTopic(String title) throws Exception {
        // Every topic starts from the assign tab, because the topic rows only exist after the 专项训练
        // card has been tapped.
        openAssignTab();
        tap(null, "专项训练");
        tap(null, title);
    }

    /** Adds one question of the item in its row. */
    private void add(String item) throws Exception {
        View row = shows(item);
        // shows returns the text view, while the add icon sits in an enclosing row, so the loop
        // climbs parents until one holds the icon.
        while (row.findViewById(R.id.add_question_icon) == null) {
            row = (View) row.getParent();
        }
        settle();
        Touch.tap(row.findViewById(R.id.add_question_icon));
    }

    @Test
    public void literatureItemsArePreviewedAndPublished() throws Exception {
        openTopic("文学常识");
        shown(LiteratureMainFragment.class);
        shows("名人作家");
        // Each add puts one question of that item into the selection, so two items bring the bar
        // to 已选 2 题.
        add("李白");
        add("杜甫");
        shows("已选 2 题");
        // 搜索: 搜不到的说没有; 搜到的杜甫在它的页名下, 记着选的 1 题, 在这里去掉, 回到文学常识少了 1 题, 再选回来
        tap(R.id.title_bar_image);
        shown(LiteratureSearchFragment.class);
        // A term that matches nothing must bring up the empty-result message.
        Touch.type(top(R.id.invite_teachers_phone_edit), "火星");
        shows("没有找到合适的知识点哦~");
        Touch.type(top(R.id.invite_teachers_phone_edit), "杜");
        shows("名人作家");
        View found = shows("杜甫");
        // The found 杜甫 row carries a remove icon rather than an add icon, because it is still
        // chosen from the main page.
        while (found.findViewById(R.id.remove_question_icon) == null) {
            found = (View) found.getParent();
        }
        // The empty message from the first search must be gone once results are listed.
        assertNull(find(activity.getTopFragment().getView(), "没有找到合适的知识点哦~"));
        settle();
        Touch.screenshot(activity, "chinese_literature_search");
        Touch.tap(found.findViewById(R.id.remove_question_icon));
        tap("返回");
        shown(LiteratureMainFragment.class);
        // Removing the item in search also changes the main page's selection, so the count drops
        // from 2 to 1.
        shows("已选 1 题");
        add("杜甫");
        shows("已选 2 题");
        // both classes of the class bar taken off: the page says so and stays
        tap(null, "三年级1班");
        tap(null, "三年级2班");
        tap(R.id.tv_btn_next);
        // With no class checked, next is refused with a toast and the page stays where it is.
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        // Only 三年级1班 is checked again, so exactly one homework is expected later, with classId
        // 20001.
        tap(null, "三年级1班");
        tap(R.id.tv_btn_next);
        shown(PreviewAndEditQuestionFragment.class);
        listed(R.id.plv_questions);
        // each choice question draws its text and its options
        Touch.assertShown(written("李白被称为什么？"));
        Touch.assertShown(written("诗仙"));
        Touch.assertShown(written("杜甫被称为什么？"));
        Touch.screenshot(activity, "chinese_literature_preview");
        tap(R.id.tv_btn);
        shown(SelectClassFragment.class);
        listed(R.id.assign_select_class_listview);
        tap(R.id.tv_btn);
        tap(null, "确定");
        waitForNotification();
        // named after its items, kept for the chosen class with one question of each
        List<JSONObject> homeworks = Store.where("homeworks", "homeworkName", "李白、杜甫");
        // One class gives one homework, holding two questions, which appear as two
        // homeworkQuestions rows under its homeworkId.
        assertEquals(1, homeworks.size());
        assertEquals("20001", homeworks.get(0).getString("classId"));
        assertEquals(2, homeworks.get(0).getInt("questionNum"));
        assertEquals(2, Store.where("homeworkQuestions", "homeworkId", homeworks.get(0).getString("homeworkId")).size());
        homeworkTabShows("李白、杜甫");
    }

    @Test
    public void sentenceItemsOfTwoUnitsArePublishedToBothClasses() throws Exception {
        // The sentence page has no class bar, so both classes stay checked on the class page.
        openTopic("句子练习");
        shown(SentencePracticeFragment.class);
        shows("第一单元");
        // nothing chosen yet: the bar says so and 浏览习题 stays off
        shows("未选题目");
        assertFalse(top(R.id.tv_btn_next).isEnabled());
        // The two items come from different units, 第一单元 and 第二单元, as the collapse test shows.
        add("把句子补充完整");
        add("改写句子");
        shows("已选 2 题");
        tap(R.id.tv_btn_next);
        shown(PreviewAndEditQuestionFragment.class);
        listed(R.id.plv_questions);
        Touch.assertShown(written("把“我吃了苹果”改成“把”字句。"));
        Touch.assertShown(written("我把苹果吃了。"));
        Touch.screenshot(activity, "chinese_sentence_preview");
        tap(R.id.tv_btn);
        shown(SelectClassFragment.class);
        listed(R.id.assign_select_class_listview);
        tap(R.id.tv_btn);
        tap(null, "确定");
        waitForNotification();
        List<JSONObject> homeworks = Store.where("homeworks", "homeworkName", "把句子补充完整、改写句子");
        // Two homeworks, one per class, each carrying both chosen questions.
        assertEquals(2, homeworks.size());
        for (JSONObject homework : homeworks) {
            assertEquals(2, homework.getInt("questionNum"));
        }
        homeworkTabShows("把句子补充完整、改写句子");
    }

    /** 句子练习: 收起第一单元后点它下面的第二单元, 收起的是第二单元, 改写句子不再列出 */
    @Test
    public void aUnitBelowACollapsedUnitCollapsesWhenTapped() throws Exception {
        openTopic("句子练习");
        shown(SentencePracticeFragment.class);
        shows("改写句子");
        tap("第一单元");
        // Waiting for 把句子补充完整 to disappear confirms that the first unit really collapsed before
        // the next tap.
        Touch.waitFor(() -> find(activity.getTopFragment().getView(), "把句子补充完整") == null);
        tap("第二单元");
        // If the tap reached the first unit again instead, 改写句子 would stay listed and this wait
        // would not succeed.
        Touch.waitFor(() -> find(activity.getTopFragment().getView(), "改写句子") == null);
        shows("第一单元");
    }

    @Test
    public void pictureWritingPackageStaysChosenAndIsPublished() throws Exception {
        // The flag is stored before openAssignTab, so its value is already in place when the
        // screens read it.
        PreferencesController.putBoolean("show_math_daily_class_guide", false);
        openAssignTab();
        tap(null, "基础练习");
        tap(null, "1 秋天");
        tap(null, "2 小小的船");
        // Two sections are chosen, but only the one with a picture shows up in the picture-writing
        // tab.
        tap(null, "下一步");
        // the sections' packages come in two tabs: the chosen ones and the picture writing, which lists the section
        // with a picture
        tap(null, "看图写话");
        View pictures = shows("秋天的田野");
        // Climbs to the tab's list, so the absence check below looks only inside the
        // picture-writing list.
        while (!(pictures instanceof AbsListView)) {
            pictures = (View) pictures.getParent();
        }
        assertNull(find(pictures, "2 小小的船"));
        tap("秋天的田野", "选入");
        shows("已选1道题");
        // taken out again, and chosen once more
        tap("秋天的田野", "移除");
        // Removing and choosing again must leave the package chosen, with 移除 showing on its row.
        tap("秋天的田野", "选入");
        shows("移除");
        // looked at: the package lists its question; back, it stays chosen
        tap(null, "秋天的田野");
        shown(TypeChBasicInfoFragment.class);
        written("图上的田野是什么季节？");
        Touch.screenshot(activity, "chinese_package_looked_at");
        // The back key is sent straight to the activity's onKeyDown, as a hardware back press
        // would be.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shows("已选1道题");
        tap(null, "浏览练习");
        shown(PreviewAndEditQuestionFragment.class);
        reads(R.id.tv_selected_num, "已选 1 题");
        written("图上的田野是什么季节？");
        Touch.screenshot(activity, "chinese_package_previewed");
        tap(R.id.tv_btn_next);
        tap(null, "确认布置");
        tap(null, "确定");
        waitForNotification();
        // named after the section of its package
        List<JSONObject> homeworks = Store.where("homeworks", "homeworkName", "1 秋天");
        // The homework takes its name from the package's section 1 秋天 rather than from the package
        // title, and holds its single question.
        assertEquals(1, homeworks.get(0).getInt("questionNum"));
    }
}
