/*
 * Unit tests, without any screen, for the homework basket kept by HomeworkServiceImpl,
 * HomeWorkEntry and MathHomeworkBasket. Small factory methods build a course, words, question
 * types and a section with fixed ids. Because of this, the keys that group basket entries (section
 * 5, course section 301, category c1, type category t1) are equal across calls, and a repeated add
 * hits the same entries. Each test fills the basket through the calls a screen would make and
 * sometimes edits selection flags or question lists directly. It then reads back entries, counts,
 * selection state or submit JSON.
 */
package com.cyvorio.rc.teacher.modules.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionReadingInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.BasketEntry;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.CommonSection;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeWorkEntry;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkServiceImpl;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.MathEntry;
import com.cyvorio.rc.teacher.modules.services.assign.MathHomeworkBasket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 布置作业的收集篮：选择和取消小节题型、按题目删除、包的计数、提交作业的请求内容
 */
@RunWith(RobolectricTestRunner.class)
public class HomeworkBasketTest {

    /**
     * Returns a new Course on every call with all four ids set; one test blanks categoryId to show
     * that entries missing it are refused.
     */
    private static OnlineCourseTree.Course course() {
        OnlineCourseTree.Course course = new OnlineCourseTree.Course();
        course.sectionId = "301";
        course.tabName = "词语";
        course.categoryId = "c1";
        course.typeCategoryId = "t1";
        return course;
    }

    /**
     * Builds a word whose name is derived from its id, so word("w1") is named wordw1.
     */
    private static OnlineCourseTree.Word word(String id) {
        OnlineCourseTree.Word word = new OnlineCourseTree.Word();
        word.itemId = id;
        word.itemName = "word" + id;
        return word;
    }

    /**
     * The selected flag decides whether addEnglishSayWithSectionName adds or removes this type's
     * words, which the first test shows by flipping it and calling again.
     */
    private static OnlineCourseTree.Type type(int id, boolean selected) {
        OnlineCourseTree.Type type = new OnlineCourseTree.Type();
        type.itemId = id;
        type.itemName = "type" + id;
        type.selected = selected;
        return type;
    }

    /**
     * Wraps one type in a single-element TypeGroup and copies the words into a mutable ArrayList,
     * so tests can read say.words and say.group.types back after the call.
     */
    private static OnlineCourseTree.EnglishSay say(OnlineCourseTree.Type type, OnlineCourseTree.Word... words) {
        OnlineCourseTree.TypeGroup group = new OnlineCourseTree.TypeGroup();
        group.types = new ArrayList<>();
        group.types.add(type);
        return new OnlineCourseTree.EnglishSay(group, new ArrayList<>(Arrays.asList(words)));
    }

    /**
     * Fixed section id 5 and name, passed as the section argument of every add in this class.
     */
    private static CommonSection section() {
        CommonSection section = new CommonSection();
        section.sectionId = 5;
        section.sectionName = "第一单元";
        return section;
    }

    @Test
    public void selectingATypeAddsOneEntryPerWordAndUnselectingRemovesThem() {
        HomeworkServiceImpl service = new HomeworkServiceImpl();
        OnlineCourseTree.Type type = type(7, true);
        OnlineCourseTree.EnglishSay say = say(type, word("w1"), word("w2"));

        // One selected type with two words gives two basket entries, one per word.
        service.addEnglishSayWithSectionName(say, course(), section());
        assertEquals(2, service.getBasketEntries().size());
        assertFalse(service.isBasketEmpty());
        assertTrue(service.isWordSelected(course(), say.words.get(1)));

        // The same add call with selected cleared removes both entries, so the call works as a
        // toggle driven by the flag.
        type.selected = false;
        service.addEnglishSayWithSectionName(say, course(), section());
        assertTrue(service.isBasketEmpty());
    }

    /** 听说课的两段各有一组句子：两组都能选入收集篮 */
    @Test
    public void sentenceGroupsOfEverySectionEntryCanBeChosen() throws Exception {
        // Template for one courseSectionList entry; the three %s slots fill categoryItemId, group
        // and groupName, so each word is tied to its own group letter.
        String entry = "{\"selectedField\":[{\"categoryId\":\"3\",\"categoryCode\":\"Words\",\"categoryItemList\":"
                + "[{\"categoryItemId\":\"%s\",\"group\":\"%s\"}]},{\"categoryId\":\"4\",\"categoryCode\":\"QuestionType\","
                + "\"categoryGroupList\":[{\"groupName\":\"%s\",\"groupList\":[{\"categoryItemId\":\"21\"}]}]}]}";
        // Two entries, w1 in group A and w2 in group B, parsed by the Course JSON constructor; the
        // loop below expects one EnglishSay per entry.
        OnlineCourseTree.Course course = new OnlineCourseTree.Course(new JSONObject("{\"courseSectionId\":\"8111\","
                + "\"courseSectionName\":\"听说\",\"courseSectionShowType\":1,\"courseSectionList\":["
                + String.format(entry, "w1", "A", "A") + "," + String.format(entry, "w2", "B", "B") + "]}"));
        HomeworkServiceImpl service = new HomeworkServiceImpl();
        for (OnlineCourseTree.EnglishSay say : course.englishSays) {
            // The first type of each group is marked selected before the add, since an add with an
            // unselected type removes instead of adding.
            say.group.types.get(0).selected = true;
            service.addEnglishSayWithSectionName(say, course, section());
        }
        // Two entries prove that the sentences of both section entries were taken, not only those
        // of the first.
        assertEquals(2, service.getBasketEntries().size());
    }

    @Test
    public void entriesMissingCourseIdsAreNotAdded() {
        HomeworkServiceImpl service = new HomeworkServiceImpl();
        OnlineCourseTree.Course course = course();
        // An empty categoryId alone makes the add a no-op, even though the type is selected.
        course.categoryId = "";
        service.addEnglishSayWithSectionName(say(type(7, true), word("w1")), course, section());
        assertTrue(service.isBasketEmpty());
    }

    @Test
    public void removingAQuestionDropsTheEntryHoldingIt() {
        HomeworkServiceImpl service = new HomeworkServiceImpl();
        service.addEnglishSayWithSectionName(say(type(7, true), word("w1"), word("w2")), course(), section());
        MultiQuestionInfo question = new MultiQuestionInfo();
        question.questionId = "q9";
        // Attaches q9 to the first entry only; the second entry has no questions, so removal
        // should touch only the first.
        BasketEntry first = service.getBasketEntries().get(0);
        first.questions = new ArrayList<>();
        first.questions.add(question);

        service.removeQuestionsById(new String[]{"q9"});
        // The entry whose only question was removed is dropped, and the other word's entry stays:
        // two minus one leaves one.
        assertEquals(1, service.getBasketEntries().size());
        assertFalse(service.getBasketEntries().contains(first));
    }

    @Test
    public void removingOneOfAnEntrysQuestionsKeepsTheEntryWithTheOther() {
        HomeworkServiceImpl service = new HomeworkServiceImpl();
        service.addEnglishSayWithSectionName(say(type(7, true), word("w1")), course(), section());
        MultiQuestionInfo kept = new MultiQuestionInfo();
        kept.questionId = "q8";
        MultiQuestionInfo removed = new MultiQuestionInfo();
        removed.questionId = "q9";
        BasketEntry entry = service.getBasketEntries().get(0);
        // Two questions in one entry: removing q9 trims the list to q8 and keeps the entry, unlike
        // the previous test, where the list became empty.
        entry.questions = new ArrayList<>(Arrays.asList(kept, removed));

        service.removeQuestionsById(new String[]{"q9"});
        assertEquals(1, service.getBasketEntries().size());
        assertEquals(Arrays.asList(kept), service.getBasketEntries().get(0).questions);
    }

    @Test
    public void packagesCountTheirSelectedQuestionsUntilEmptied() {
        HomeworkServiceImpl service = new HomeworkServiceImpl();
        OnlineCourseTree.Course.SelectionPackage pkg = new OnlineCourseTree.Course.SelectionPackage();
        pkg.packageId = "p1";
        pkg.rightCount = 3;

        // The tab count follows the package's rightCount, 3 here; the same package is then
        // re-added with rightCount 0.
        service.addSelectionPackage(pkg);
        assertEquals(3, service.getTabCount());

        pkg.rightCount = 0;
        service.addSelectionPackage(pkg);
        // A count of zero empties both the tab count and the free-package map.
        assertEquals(0, service.getTabCount());
        assertTrue(service.getFreePackageMap().isEmpty());
    }

    /** 阅读的选入按钮以空的阅读调用 isReadingSelected：未选的选入，已选的移出，第四篇被拒 */
    @Test
    public void readingsAreToggledAndAFourthIsRefused() {
        HomeworkServiceImpl service = new HomeworkServiceImpl();
        for (String key : new String[]{"r1", "r2", "r3"}) {
            // A null reading selects the toggle path; each of the first three keys is accepted and
            // returns true.
            assertTrue(service.isReadingSelected(key, null));
        }
        // With three held, the fourth key returns false and is not recorded.
        assertFalse(service.isReadingSelected("r4", null));
        assertFalse(service.isTabSelected("r4"));
        // Calling again with r1 still returns true but removes it: isTabSelected then reports r1
        // off while r3 stays on.
        assertTrue(service.isReadingSelected("r1", null));
        assertFalse(service.isTabSelected("r1"));
        assertTrue(service.isTabSelected("r3"));
    }

    @Test
    public void submitJsonGroupsEntriesBySectionWithTheirWordAndTypeIds() throws Exception {
        HomeWorkEntry entry = new HomeWorkEntry();
        OnlineCourseTree.Type type = type(7, true);
        // addBasketEntry returns true for a new word and false for a duplicate, so adding w2 twice
        // leaves two entries in all.
        assertTrue(entry.addBasketEntry(new BasketEntry("5", "301", "词语", "c1", "t1", word("w1"), type, 10)));
        assertTrue(entry.addBasketEntry(new BasketEntry("5", "301", "词语", "c1", "t1", word("w2"), type, 10)));
        assertFalse(entry.addBasketEntry(new BasketEntry("5", "301", "词语", "c1", "t1", word("w2"), type, 10)));

        // All entries share section 301, category c1 and type category t1. The JSON therefore has
        // one section object whose single question-info object holds both word ids in insertion
        // order and the one type id 7.
        JSONArray json = entry.toSubmitJson();
        assertEquals(1, json.length());
        JSONObject section = json.getJSONObject(0);
        assertEquals("301", section.getString("courseSectionId"));
        JSONObject questionList = section.getJSONArray("categoryQuestionInfo").getJSONObject(0);
        assertEquals("c1", questionList.getString("categoryId"));
        assertEquals("t1", questionList.getString("questionCategoryId"));
        assertEquals("[\"w1\",\"w2\"]", questionList.getJSONArray("categoryItemIds").toString());
        assertEquals("[7]", questionList.getJSONArray("questionCategoryItemIds").toString());
    }

    /** 数学复习：同一小节出现在两个复习列表里，两处的题都留在篮里 */
    @Test
    public void aMathSectionInTwoReviewListsKeepsTheQuestionsOfBoth() throws Exception {
        MathHomeworkBasket basket = new MathHomeworkBasket();
        // Section 611 appears in both ksList and jcList with different questions; the basket must
        // merge them into q1 then q2 rather than let the second list replace the first.
        basket.loadReviewSections(new JSONObject("{\"data\":{"
                + "\"ksList\":[{\"courseSectionId\":\"611\",\"sectionName\":\"s\",\"questionList\":[{\"questionId\":\"q1\"}]}],"
                + "\"jcList\":[{\"courseSectionId\":\"611\",\"sectionName\":\"s\",\"questionList\":[{\"questionId\":\"q2\"}]}]}}"));
        assertEquals(Arrays.asList("q1", "q2"), basket.getQuestionIds());
    }

    /** 数学换题后删掉换来的题，再放弃修改：篮回到原来的那道题 */
    @Test
    public void resettingAfterDeletingAReplacementBringsBackOnlyTheOriginal() throws Exception {
        MathHomeworkBasket basket = new MathHomeworkBasket();
        MathEntry entry = new MathEntry();
        entry.sectionId = "611";
        entry.questionNum = 1;
        MultiQuestionInfo original = new MultiQuestionInfo();
        original.questionId = "q1";
        // Section 611 holds one question, q1, with questionNum 1; saveSnapshot records this state
        // for resetSelections to restore.
        entry.questions.put("q1", original);
        basket.addOrUpdateEntry(entry);
        basket.saveSnapshot();

        // Swaps q1 for q2 in section 611; removing q2 next leaves the section empty before the
        // reset.
        basket.replaceQuestions(new JSONObject("{\"data\":[{\"courseSectionId\":\"611\",\"replaceQuestionId\":\"q1\",\"questionId\":\"q2\"}]}"));
        basket.removeQuestions(new String[]{"q2"});
        // The reset must return exactly the snapshot: only q1 and a question count of 1, with no
        // trace of the replacement.
        basket.resetSelections();
        assertEquals(Arrays.asList("q1"), basket.getQuestionIds());
        assertEquals(1, basket.getQuestionNum("611"));
    }

    /** 清空阅读篮时列表还在显示：列表里的包不再显示为已选 */
    @Test
    public void clearingReadingsUnmarksThePackagesOfTheShownList() throws Exception {
        HomeworkServiceImpl service = new HomeworkServiceImpl();
        OnlineSectionReadingInfo list = new OnlineSectionReadingInfo();
        OnlineSectionReadingInfo.ReadingInfo reading = new OnlineSectionReadingInfo.ReadingInfo(
                new JSONObject("{\"readingId\":\"9\",\"questionPackage\":[{\"packageId\":\"p1\"}]}"));
        list.readings.add(reading);
        // Adding the reading list under key 0 lets the service mark package p1 inside the shown
        // reading when it is selected.
        service.addReadingSection(list, "0");
        assertTrue(service.isReadingSelected("p1", reading));
        assertTrue(reading.packageList.get(0).isSelected);

        // clearReadings must also clear isSelected on packages of the list still shown, not only
        // drop them from the basket.
        service.clearReadings();
        assertFalse(reading.packageList.get(0).isSelected);
    }
}
