package com.cyvorio.rc.teacher.modules.homework.matches;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.assign.MathExamSortFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        ExpandableListView units = (ExpandableListView) top(R.id.sections_list);
        ExpandableListAdapter adapter = units.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                ExpandableListView lessons = (ExpandableListView) adapter.getChildView(g, c, false, null, units);
                if (find(lessons.getExpandableListAdapter().getGroupView(0, false, null, lessons), lesson) != null) {
                    lessons.expandGroup(0);
                    View point = lessons.getExpandableListAdapter().getChildView(0, 0, true, null, lessons);
                    Touch.tap(point.findViewById(R.id.add_question_icon));
                    idle(300);
                    return;
                }
            }
        }
        throw new AssertionError("no lesson " + lesson);
    }

    @Test
    public void oralMatchOfTwoPointsIsRefusedWithAOneLetterNameAndIsCreatedForTwoClasses() throws Exception {
        openAssignTab();
        // the math books are fetched by the first visit to the math basic training, as a teacher's first use does
        tap(null, "基础训练");
        idle(1500);
        activity.getTopFragment().finish();
        tap(null, "随堂测试");
        tap(R.id.item_1);
        shows("第八单元 20以内的进位加法");
        addQuestionsOf("1 9加几");
        addQuestionsOf("2 8、7、6加几");
        shows("已选5题");
        tap(R.id.tv_btn_next);
        assertTrue(activity.getTopFragment() instanceof MathExamSortFragment);
        shows("5题");
        tap(R.id.tv_btn_next);
        shows("推荐用时3分钟");
        shows("(每天最多发起10场比赛，每班限3场)");
        Touch.type(((EditText) top(R.id.matches_name_edit)), "赛");
        ListView classes = (ListView) top(R.id.class_listview);
        Touch.tapItem(classes, 0);
        Touch.tapItem(classes, 1);
        tap(R.id.tv_btn);
        assertEquals("比赛名称在2-10个字符", ShadowToast.getTextOfLatestToast());
        Touch.type(((EditText) top(R.id.matches_name_edit)), "周五口算赛");
        tap(R.id.tv_btn);
        tap(null, "确认");
        waitForNotification();

        List<JSONObject> matches = Store.where("homeworks", "homeworkType", 3001);
        assertEquals(2, matches.size());
        for (JSONObject match : matches) {
            assertEquals("周五口算赛", match.getString("competitionName"));
            assertEquals("[\"6511|96511\",\"6511|96512\",\"6511|96513\",\"6521|96521\",\"6521|96522\"]",
                    match.getJSONArray("questionIds").toString());
            assertEquals(180, match.getInt("matchTime"));
        }
        homeworkTabShows("周五口算赛");
    }
}
