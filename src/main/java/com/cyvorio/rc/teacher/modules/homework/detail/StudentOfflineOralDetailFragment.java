/*
 * Shows one student's offline oral homework result. The header is built from the rank item passed
 * in the arguments, and the OCR check results appear in a three-column grid. onCreateImpl reads
 * the arguments and the remark names, and onViewCreatedImpl builds the header and grid and then
 * calls loadData. onProcess fetches the student's OCR result, and onGet fills the counts, submit
 * time, grid and feedback hint. Tapping a grid cell opens OcrStudentDetailFragment with the
 * checkResults list that onGet stored, so the field links the load path and the click path.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.coretext.Html;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.HomeworkRankItem;
import com.cyvorio.rc.teacher.modules.beans.OcrDetailCheckResult;
import com.cyvorio.rc.teacher.modules.beans.OfflineOralStudentWorkInfo;
import com.cyvorio.rc.teacher.modules.database.tables.RemarksTable;
import com.cyvorio.rc.teacher.modules.homeworkCheck.adapter.HomeworkOcrDetailAdapter;
import com.cyvorio.rc.teacher.modules.main.BaseWebFragment;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 学生离线口算作业
 */
public class StudentOfflineOralDetailFragment extends BaseWebFragment {

    /**
     * Starts as "0", and onCreateImpl falls back to "0" again when the argument is missing or
     * empty.
     */
    public String subjectType = "0"; //学科类型

    private TextView studentName; //学生名
    private TextView rightRateText; //正确率
    private TextView rankText; //排名
    private TextView speedTimeText; //提交时间
    private TextView contentText; //内容
    private ImageView complementTag; //已补交
    private TextView feedbackHintText; //反馈提示

    private ImageView studentPortrait; //学生头像
    private RecyclerView ocrListView;
    private HomeworkOcrDetailAdapter ocrAdapter;

    private String questionType; //作业类型
    protected String homeworkId;

    /**
     * Remark names keyed by student id, loaded once in onCreateImpl and preferred over the user
     * name for display.
     */
    private Map<String, String> remarksMap;
    /**
     * Starts as an empty item, so the field is not null when the fragment has no arguments;
     * otherwise it is replaced by the serialized item from the arguments.
     */
    protected HomeworkRankItem rankItem = new HomeworkRankItem();

    /**
     * Shared with the grid's click listener, which reads the field at click time and so passes
     * whatever list onGet stored last.
     */
    public ArrayList<OcrDetailCheckResult> checkResults = new ArrayList<OcrDetailCheckResult>();

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        Bundle bundle = getArguments();
        // The four values are read only when the student key is present; otherwise homeworkId and
        // questionType stay null, and the request URL is built with a null homework id.
        if (bundle != null && bundle.containsKey("homework_detail_studentid")) {
            rankItem = (HomeworkRankItem) bundle
                    .getSerializable("homework_detail_studentid");
            homeworkId = bundle.getString("homework_id");
            subjectType = bundle.getString("subject_type");
            questionType = bundle.getString("homework_question_type");
            if (TextUtils.isEmpty(subjectType)) {
                subjectType = "0";
            }
        }
        remarksMap = DataBaseManager.getInstance().getTable(RemarksTable.class).loadAllRemarks();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_student_offline_oral_homework, null);
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);

        // A non-empty remark for the student takes precedence over rankItem.userName; the chosen
        // name is used for both the title and the name label.
        String remark = remarksMap.get(rankItem.studentId);
        if (TextUtils.isEmpty(remark)) {
            remark = rankItem.userName;
        } else {
            remark = remarksMap.get(rankItem.studentId);
        }
        getUIFragmentHelper().getTitleBar().setTitle(remark + " 练习概览");

        studentPortrait = (ImageView) view.findViewById(R.id.student_portrait);
        // The portrait is requested only when a photo URL is present; otherwise the layout's own
        // image stays.
        if (!TextUtils.isEmpty(rankItem.headPhoto)) {
            ImageUtil.displayImage(rankItem.headPhoto, studentPortrait,
                    R.drawable.default_headphoto_img);
        }

        studentName = (TextView) view.findViewById(R.id.student_name);
        studentName.setText(remark);

        rightRateText = (TextView) view.findViewById(R.id.right_rate_text);
        // The rate is built as HTML with a bold value; rightRate is appended as-is followed by "
        // %", so a rate of 85 shows as 85 %.
        String objRate = "<font color=\"#535353\">正确率 </font>"
                + "<b><font color=\"#535353\">"
                + String.format("%s", rankItem.rightRate + " %") + "</font></b>";
        rightRateText.setText(Html.fromHtml(objRate));


        rankText = (TextView) view.findViewById(R.id.rank_text);
        rankText.setVisibility(View.GONE);

        speedTimeText = (TextView) view.findViewById(R.id.speed_time_text); //提交时间

        contentText = (TextView) view.findViewById(R.id.tv_fragment_offline_detail_content); //内容
        complementTag = (ImageView) view.findViewById(R.id.id_complement_tag);

        feedbackHintText = (TextView) view.findViewById(R.id.tv_feedback_hint);
        // The resource string is formatted with the marker text before HTML parsing; the hint
        // stays visible or hidden according to what onGet finds.
        feedbackHintText.setText(Html.fromHtml(
                getString(R.string.offline_oral_homework_detail_feedback_hint, "（有改判）")));

        ocrListView = (RecyclerView) view.findViewById(R.id.rv_detail_ocr_list);
        // Three columns, orientation 1 (vertical), not reversed.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3, 1, false);
        ocrListView.setLayoutManager(layoutManager);
        ocrAdapter = new HomeworkOcrDetailAdapter(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter must set an Integer under tag_second on each clickable view; a
                // missing tag fails when it is unboxed to int.
                int position = (Integer) v.getTag(R.id.tag_second);

                Bundle args = new Bundle();
                // The whole result list goes to the detail fragment along with the tapped index,
                // rather than the single tapped result.
                args.putSerializable("OCR_STUDENT_RESULT_DETAIL_LIST", checkResults);
                args.putInt("OCR_STUDENT_RESULT_DETAIL_POSITION", position);
                args.putString("OCR_HOMEWORK_ID", homeworkId);

                OcrStudentDetailFragment fragment = (OcrStudentDetailFragment) Fragment.instantiate(
                        getActivity(), OcrStudentDetailFragment.class.getName(), args);
                showFragment(fragment);
            }
        });
        ocrListView.setAdapter(ocrAdapter);
        // Starts the load with load type 1, which onPreAction does not treat as the early-show
        // case.
        loadData(1, 1);
    }

    @Override
    public void onPreAction(int actionType, int loadType) {
        super.onPreAction(actionType, loadType);
        // Only load type 2 switches to the content view before the request finishes.
        if (loadType == 2) {
            showContent();
        }
    }

    @Override
    public BaseObject onProcess(int actionType, int loadType, Object... objects) {
        // The parent's result is discarded, and every action and load type fetches the same
        // per-student OCR result URL.
        super.onProcess(actionType, loadType, objects);

        String url = OnlineServices.buildOcrHomeworkResultUrl(rankItem.studentId,homeworkId);
        return new DataAcquirer<OfflineOralStudentWorkInfo>().get(url, new OfflineOralStudentWorkInfo());
    }

    @Override
    public void onGet(int actionType, int loadType, BaseObject baseObject, Object... objects) {
        super.onGet(actionType, loadType, baseObject, objects);

        OfflineOralStudentWorkInfo offlineOralStudentWorkInfo = (OfflineOralStudentWorkInfo) baseObject;

        // A null result leaves every field as onViewCreatedImpl set it.
        if (offlineOralStudentWorkInfo != null) {
            // The total question count is the size of checkResults, followed by the correct, error
            // and missed counts, all formatted into one resource string.
            contentText.setText(Html.fromHtml(getString(
                    R.string.offline_oral_homework_detail_content,
                    offlineOralStudentWorkInfo.checkResults.size(),
                    offlineOralStudentWorkInfo.correctQuestionCount,
                    offlineOralStudentWorkInfo.errorQuestionCount,
                    offlineOralStudentWorkInfo.missedCount
            )));

            // The tag shows only when the work was not submitted on time.
            complementTag.setVisibility(offlineOralStudentWorkInfo.submittedOnTime ? View.GONE : View.VISIBLE);
            speedTimeText.setText("提交时间：" + offlineOralStudentWorkInfo.submitTime);

            // Stored before the grid is filled, so later taps open the detail with this list.
            this.checkResults = offlineOralStudentWorkInfo.checkResults;
            ocrAdapter.setItems(offlineOralStudentWorkInfo.checkResults);

            //任一题被改判时显示反馈提示
            boolean shouldShowFeedbackHint = false;
            // Once any result has isFeedback, the flag stays true, so flags false, true, false end
            // as true; an empty list leaves the hint hidden.
            for (OcrDetailCheckResult ocrDetailCheckResult : offlineOralStudentWorkInfo.checkResults) {
                if (shouldShowFeedbackHint || ocrDetailCheckResult.isFeedback) {
                    shouldShowFeedbackHint = true;
                }
            }

            if (shouldShowFeedbackHint) {
                feedbackHintText.setVisibility(View.VISIBLE);
            } else {
                feedbackHintText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFail(int actionType, int loadType, BaseObject baseObject, Object... objects) {
        super.onFail(actionType, loadType, baseObject, objects);
        // Shows the content view on failure too, without the counts, submit time or grid items
        // that onGet would set.
        showContent();
    }
}
