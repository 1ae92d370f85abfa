/*
 * Shows one class's reading ability. The class comes from the arguments, and onViewCreatedImpl
 * starts a load. onProcess fetches the ability data for the class and exam ids, and onGet reveals
 * the hidden content and fills the class line, the student list and the radar chart. Tapping a
 * student's view action opens a student preview page with the full student list and the tapped
 * position.
 */
package com.cyvorio.rc.teacher.modules.homework.satifiedread;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.ChClassReadAbilityInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.StudentReadAbilityAdapter;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.bean.StratifyReadClassInfo;

/**
 * 分层阅读 -- 班级阅读能力：班级得分、雷达图和学生排名，点学生查看其能力
 */
public class ClassReadAbilityFragment extends BaseReadAbilityFragment {

    /** 学生列表中点了“查看” */
    public interface iViewDetail {
        void onViewDetail(int position);
    }

    /**
     * Must come in the arguments; onProcess reads its ids without a null check.
     */
    private StratifyReadClassInfo classInfo;
    private ChClassReadAbilityInfo abilityInfo;
    private TextView classText;
    private StudentReadAbilityAdapter studentAdapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        if (getArguments() != null) {
            classInfo = (StratifyReadClassInfo) getArguments().getSerializable("StratifyReadClassInfo");
        }
    }

    @Override
    public View createAbilityView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        classText = new TextView(getContext());
        layout.addView(classText);
        ListView studentList = new ListView(getContext());
        // The callback reads abilityInfo when clicked, so it uses the data from the latest onGet.
        studentAdapter = new StudentReadAbilityAdapter(getContext(), new iViewDetail() {
            @Override
            public void onViewDetail(int position) {
                Bundle args = new Bundle();
                args.putInt("intent_preview_student_read_index", position);
                // studentList is stored with putSerializable, so its type must be Serializable.
                args.putSerializable("intent_preview_student_read_studentinfos", abilityInfo.studentList);
                PreviewStudentReadFragment fragment = newFragment(getContext(), PreviewStudentReadFragment.class);
                fragment.setArguments(args);
                showFragment(fragment);
            }
        });
        studentList.setAdapter(studentAdapter);
        layout.addView(studentList);
        return layout;
    }

    @Override
    public boolean isReadyToLoad() {
        // Always false, so the content starts hidden and only onGet makes it visible.
        return false;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("阅读能力");
        // The action value is not read by onProcess, which fetches the same URL each time.
        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int action, int pageNo, Object... params) {
        String url = OnlineServices.getClassAbilityUrl(classInfo.classId, classInfo.examId);
        return new DataAcquirer<ChClassReadAbilityInfo>().get(url, new ChClassReadAbilityInfo());
    }

    @Override
    public void onGet(int action, int pageNo, BaseObject result, Object... params) {
        super.onGet(action, pageNo, result, params);
        abilityInfo = (ChClassReadAbilityInfo) result;
        abilityLayout.setVisibility(View.VISIBLE);
        // Without classInfo the class line stays empty, while the student list and radar are still
        // filled.
        if (abilityInfo.classInfo != null) {
            // Two spaces separate name and score, and "L" is appended; a class named 3A with score
            // 520 shows "3A  520L".
            classText.setText(abilityInfo.classInfo.className + "  " + abilityInfo.classInfo.score + "L");
        }
        studentAdapter.setItems(abilityInfo.studentList);
        showRadarData(abilityInfo.radarList);
    }
}
