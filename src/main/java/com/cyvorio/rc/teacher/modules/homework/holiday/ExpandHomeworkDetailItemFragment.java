/*
 * Shows one type's levels as a vertical map in a RecyclerView and opens a level's play scene when
 * it is tapped. Subject, type and levels come from the arguments set by
 * ExpandHomeworkDetailFragment. The map adapter is built 200 ms after view creation and takes the
 * fragment view's height and width at that moment. Tapping a level picks the play scene by subject
 * and opens it with that level's homeworkId.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineExpandHolidayListInfo;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

import java.util.List;

public class ExpandHomeworkDetailItemFragment extends BaseUIFragment<UIFragmentHelper> {
    private RecyclerView recyclerView;
    private SummerHolidayHomeworkGameMapAdapter mapAdapter;
    private List<OnlineExpandHolidayListInfo.ExpandHolidayLevel> levels;

    /**
     * Both stay strings from the arguments; type is later passed to Integer.parseInt, so it must
     * hold a decimal integer.
     */
    private String subject, type;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        // Without arguments, subject, type and levels all stay null.
        if (getArguments() != null) {
            subject = getArguments().getString("shh_subject");
            type = getArguments().getString("shh_type");
            levels = (List<OnlineExpandHolidayListInfo.ExpandHolidayLevel>) getArguments().getSerializable("shh_levellist");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.layout_summer_holiday_homework_game_map, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        recyclerView = view.findViewById(R.id.shh_game_map_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter is created 200 ms later, and it reads getView()'s height and width at that
        // point.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //render game map
                if (getView() == null || getActivity() == null) {
                    // The fragment may have lost its view or activity during the delay; rendering
                    // is skipped then.
                    return;
                }

                mapAdapter = new SummerHolidayHomeworkGameMapAdapter(
                        getActivity(), subject, Integer.parseInt(type));
                mapAdapter.setScreenHeight(getView().getHeight());
                mapAdapter.setScreenWidth(getView().getWidth());
                mapAdapter.setLevels(levels);
                recyclerView.setAdapter(mapAdapter);
                mapAdapter.setLevelClickListener(new SummerHolidayHomeworkGameMapAdapter.OnLevelClickListener() {
                    @Override
                    public void onLevelClick(int position) {
                        // The adapter position is used directly as an index into levels to get the
                        // homeworkId.
                        openLevel(levels.get(position).homeworkId, position);
                    }
                });
                // When there are no levels, the framework's empty view shows the message "暂无关卡"
                // instead of a map.
                if (levels.size() > 0) { //如果关卡不为空，滑动到底部
                    recyclerView.scrollToPosition(mapAdapter.getItemCount() - 1);
                } else {
                    getUIFragmentHelper().getBoxEmptyView().showEmpty("暂无关卡");
                }
            }
        }, 200);

    }

    @Override
    public BaseObject onProcess(int action, int count, Object... ext) {
        // Callers must pass the id String as the first extra. The response of this GET is not
        // kept, and the returned value comes from super.onProcess.
        String url = OnlineServices.getExtracurricularQuestionListUrl(type, (String) ext[0], subject);
        new DataAcquirer().get(url, new BaseObject());
        return super.onProcess(action, count, ext);
    }

    private void openLevel(String resourceId, int position) {
        // Subject "1" opens openChPlayScene and "0" opens openMathPlayScene; any other value, "2"
        // included, opens openEnPlayScene with the level position. Every close listener is empty,
        // so nothing is reloaded when a scene closes.
        if (TextUtils.equals("1", subject)) {
            getUIFragmentHelper().openChPlayScene(resourceId, 1, "params_from_homework",
                    "question_type_ch_holiday_outdoor_teacher", 0, Integer.parseInt(type), new UIFragmentHelper.SceneCloseListener() {
                        @Override
                        public void onSceneClosed(BaseObject baseObject) {
                        }
                    });
        } else if (TextUtils.equals("0", subject)) {
            getUIFragmentHelper().openMathPlayScene(resourceId, 0, "params_from_homework", 1, Integer.parseInt(type),
                    new UIFragmentHelper.SceneCloseListener() {
                        @Override
                        public void onSceneClosed(BaseObject baseObject) {
                        }
                    });
        } else {
            getUIFragmentHelper().openEnPlayScene(resourceId, 2, "params_from_holiday",
                    "question_type_en_holiday_outdoor_teacher", "", 3,
                    position, "", new UIFragmentHelper.SceneCloseListener() {
                        @Override
                        public void onSceneClosed(BaseObject baseObject) {

                        }
                    });
        }
    }

}
