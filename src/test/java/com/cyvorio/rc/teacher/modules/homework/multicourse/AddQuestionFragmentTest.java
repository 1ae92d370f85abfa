/*
 * A single Robolectric test checks how AddQuestionFragment filters questions against its
 * deleteRepeat argument. It starts the app and routes the add-question endpoint to a handler that
 * serves two questions on the first page and empty pages after that. It then pushes the fragment
 * from the top screen, waits, and compares the question ids its list adapter holds. shownIds reads
 * those ids and returns an empty list while the fragment has no view yet, so the wait can poll
 * before the screen exists.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.Touch;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.solsabex.framework.app.fragment.BaseUIFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import server.StandInServer;

/**
 * 添加习题: 预览里删掉的题不再列出, 其余的题照常列出
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddQuestionFragmentTest {

    /** 删掉了题11和题12 ("11,12,"): 题库的第一页有题1和题12, 题12不列, 题1 (它的号是11的一部分) 照常列出 */
    @Test
    public void aQuestionWhoseIdIsPartOfADeletedIdIsListed() throws Exception {
        MainActivity activity = Teacher.start();
        // 题库按 minQuestionId 分页: 第一页 ("0") 两道题, 之后没有了
        AtomicInteger laterPages = new AtomicInteger();
        StandInServer.route("/teacher/tiku-new/add-question", request -> {
            JSONArray list = new JSONArray();
            // minQuestionId "0" marks the first page. Any other value gets an empty questionList,
            // which ends the paging.
            if ("0".equals(new JSONObject(request.param("data")).optString("minQuestionId"))) {
                list.put(new JSONObject().put("questionId", "1").put("questionType", 1).put("question", "1+1=?"));
                list.put(new JSONObject().put("questionId", "12").put("questionType", 1).put("question", "2+2=?"));
            } else {
                laterPages.incrementAndGet();
            }
            return new JSONObject().put("questionList", list);
        });
        Bundle args = new Bundle();
        args.putString("data", "{}");
        args.putString("name", "口算");
        // 11 and 12 are deleted. Id 1 is part of the text "11,12," but is not itself in the list.
        args.putString("deleteRepeat", "11,12,");
        args.putString("subject_type", "0");
        BaseUIFragment<?> from = (BaseUIFragment<?>) activity.getTopFragment();
        AddQuestionFragment screen = BaseUIFragment.newFragment(activity, AddQuestionFragment.class);
        screen.setArguments(args);
        from.showFragment(screen);
        // Stops as soon as rows appear or a later page is requested, whichever comes first.
        Touch.waitFor(() -> !shownIds(screen).isEmpty() || laterPages.get() > 0);
        // 12 is dropped and 1 is kept, so the filter compares whole ids rather than searching the
        // raw string.
        assertEquals("[1]", shownIds(screen).toString());
    }

    private static List<String> shownIds(AddQuestionFragment screen) {
        List<String> ids = new ArrayList<>();
        if (screen.getView() == null) {
            return ids;
        }
        ListAdapter adapter = ((ListView) screen.getView().findViewById(R.id.lv_questions)).getAdapter();
        // A ListView with headers or footers wraps its adapter in HeaderViewListAdapter, so that
        // wrapper is removed before the type check.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // Any other adapter type, or null items, gives an empty list, and the wait keeps polling.
        if (adapter instanceof AddQuestionAdapter && ((AddQuestionAdapter) adapter).getItems() != null) {
            for (MultiQuestionInfo info : ((AddQuestionAdapter) adapter).getItems()) {
                ids.add(info.questionId);
            }
        }
        return ids;
    }
}
