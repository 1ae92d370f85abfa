/*
 * Shows one student's reading ability. createAbilityView inflates the header and keeps its text
 * views. loadAbility records which student was asked for and has HomeworkService load that
 * student's ability for an exam, and the listener switches between loading, results and an error
 * toast. A result for any student other than the latest one requested is dropped, so switching
 * quickly between students does not show the earlier student's data. Rendering fills the name,
 * rank, score and L range, then passes the radar list to the base class.
 */
package com.cyvorio.rc.teacher.modules.homework.satifiedread;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.ChClassReadAbilityInfo;
import com.cyvorio.rc.teacher.modules.beans.ChStudentReadAbilityInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

public class StudentReadAbilityFragment extends BaseReadAbilityFragment {

    private TextView nameText;

    private TextView scoreText;

    private TextView minMaxText;

    private TextView indexText;

    private TextView numText;

    /**
     * The most recently requested student; onAbilityLoaded compares each result against it.
     */
    private String studentId;

    private HomeworkService homeworkService;

    @Override
    public View createAbilityView() {

        View view = View.inflate(getContext(),
                R.layout.layout_top_student_read_ablility_fragment, null);
        nameText = view.findViewById(R.id.tv_name);
        scoreText = view.findViewById(R.id.tv_scoreL);
        minMaxText = view.findViewById(R.id.tv_min_max);
        indexText = view.findViewById(R.id.tv_index);
        numText = view.findViewById(R.id.tv_num);
        return view;
    }

    public void loadAbility (int examId, ChClassReadAbilityInfo.AbilityStudentInfo studentInfo) {
        studentId = studentInfo.studentId;
        // The service is looked up by name on every call before the request is made.
        homeworkService = (HomeworkService) getSystemService("com.knownbox.wb.teacher_assign_task_service");
        homeworkService.loadStudentAbility(examId, studentInfo, loadListener);
    }


    private HomeworkService.OnLoadAbilityListener loadListener = new HomeworkService.OnLoadAbilityListener() {
        @Override
        public void onAbilityLoaded(ChStudentReadAbilityInfo abilityInfo) {

            // 只展示当前选中学生的结果
            if (!TextUtils.equals(studentId, abilityInfo.studentInfo.studentId)) {
                return;
            }
            abilityLayout.setVisibility(View.VISIBLE);
            showContent();
            showAbilityInfo(abilityInfo);
        }

        @Override
        public void onLoadStart() {

            // The ability panel stays hidden while loading and is shown again only when a matching
            // result arrives.
            abilityLayout.setVisibility(View.GONE);
            getLoadingView().showLoading("加载中...");
        }

        @Override
        public void onLoadFailed(String error) {

            // On failure the content area returns with a toast, but the panel stays hidden.
            showContent();
            ToastUtil.showToast(getActivity(), error);
        }
    };

    private void showAbilityInfo(ChStudentReadAbilityInfo info) {

        ChClassReadAbilityInfo.AbilityStudentInfo studentInfo = info.studentInfo;
        nameText.setText(studentInfo.studentName);
        // Rank and total use two views that read together. Example: rankNo 3 and totalCnt 40 show
        // "3/" and "40".
        indexText.setText(studentInfo.rankNo + "/");
        numText.setText(studentInfo.totalCnt + "");
        scoreText.setText(studentInfo.score + "L");
        minMaxText.setText(studentInfo.periodMin + "-" + studentInfo.periodMax);
        showRadarData(info.radarList);

    }

    @Override
    public boolean isReadyToLoad() {
        return true;
    }
}
