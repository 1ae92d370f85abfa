/*
 * Shows the questions of one selection package and lets the teacher tick single questions or all
 * of them. Every change is written straight into the shared SelectionPackage, which is then passed
 * to HomeworkService. setSelectionPackage and subjectType must be set before the view is created,
 * because view setup reads the package name, question count and display mode. Questions load from
 * one of two URLs, depending on the type_from argument. Subclasses change behaviour through
 * createAdapter and updateSelectionState, and the finish listener fires from onDestroyImpl.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.beans.OnlineSelectionPackageQuestionInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.SelectionPackageDetailAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;

import java.util.HashMap;

public class PackageInfoFragment extends BaseUIFragment<UIFragmentHelper> {
    /**
     * The package being edited. knowledgeNames holds the chosen question ids and rightCount their
     * count, and the handlers below keep the two in step.
     */
    protected OnlineCourseTree.Course.SelectionPackage selectionPackage;
    private OnlineSelectionPackageQuestionInfo questionInfo;
    protected HomeworkService homeworkService;
    private String courseId;
    /**
     * Stays 1 when there are no arguments. If arguments exist without "type_from", getInt returns
     * 0, which also takes the default load.
     */
    private int typeFrom = 1;
    protected ImageView checkView;
    protected TextView selectedNumView;
    protected SelectionPackageDetailAdapter detailAdapter;
    private OnFragmentFinishListener finishListener;

    public String subjectType;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        // Same activity-level service lookup as the list fragment, so both see the same stored
        // packages.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        if (getArguments() != null) {
            typeFrom = getArguments().getInt("type_from");
            courseId = getArguments().getString("key_courseId");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        View view = View.inflate(getActivity(), R.layout.fragment_package_info, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);
        getUIFragmentHelper().getTitleBar().setTitle(selectionPackage.packageName);
        selectedNumView = (TextView) view.findViewById(R.id.tv_package_selected_num);
        checkView = (ImageView) view.findViewById(R.id.iv_check);
        ListView detailList = (ListView) view.findViewById(R.id.lv_selection_package_detail);
        detailAdapter = createAdapter();
        detailAdapter.setDisplayMode(subjectType);
        detailList.setAdapter(detailAdapter);
        // Toggles one question: its id is added to or removed from knowledgeNames, and rightCount
        // moves by one to match. Example: with 2 chosen, picking a third makes rightCount 3. The
        // counter is redrawn, then selectedCount and questionIds are synced from those values
        // before the package goes to the service.
        detailAdapter.setOnQuestionClickListener(new SelectionPackageDetailAdapter.OnQuestionClickListener() {
            @Override
            public void onQuestionClick(OnlineSelectionPackageQuestionInfo.SelectionPackageQuestionInfo questionInfo) {
                if (selectionPackage.knowledgeNames.contains(questionInfo.questionId)) {
                    selectionPackage.knowledgeNames.remove(questionInfo.questionId);
                    selectionPackage.rightCount--;
                } else {
                    selectionPackage.knowledgeNames.add(questionInfo.questionId);
                    selectionPackage.rightCount++;
                }
                updateSelectionState();
                detailAdapter.notifyDataSetChanged();
                // 作业服务按 selectedCount 计数, 按 questionIds 提交
                selectionPackage.selectedCount = selectionPackage.rightCount;
                selectionPackage.questionIds.clear();
                selectionPackage.questionIds.addAll(selectionPackage.knowledgeNames);
                homeworkService.clearSelectionPackage(selectionPackage);
            }
        });

        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                HashMap<String, String> map = new HashMap<>();
                map.put("subject", subjectType);
                map.put("packageName", selectionPackage.packageName);
                UmengUtils.logEvent("assign_homework_selected_package_detail_click_opt_in", map);
                // Select-all sets rightCount to questionNum and copies questionIdList into
                // knowledgeNames; unselecting empties both. The same sync to selectedCount and
                // questionIds follows.
                checkView.setSelected(!checkView.isSelected());
                selectionPackage.knowledgeNames.clear();
                selectionPackage.rightCount = 0;
                if (checkView.isSelected()) {
                    selectionPackage.rightCount = selectionPackage.questionNum;
                    selectionPackage.knowledgeNames.addAll(selectionPackage.questionIdList);
                }
                updateSelectionState();
                detailAdapter.notifyDataSetChanged();
                selectionPackage.selectedCount = selectionPackage.rightCount;
                selectionPackage.questionIds.clear();
                selectionPackage.questionIds.addAll(selectionPackage.knowledgeNames);
                homeworkService.clearSelectionPackage(selectionPackage);
            }
        });

        // Draws the counter from the package's stored state before the question list has loaded.
        updateSelectionState();

        // A type_from of 2 requests action 1, which onProcess maps to the strong-training URL. Any
        // other value goes through loadDefaultData.
        if (typeFrom == 2) {
            loadData(1, 1);
        } else {
            loadDefaultData(1);
        }
    }

    /**
     * Builds "共 N 题,已选 M 道" with M in blue. The span starts at the prefix length and stops two
     * characters before the end, leaving out the trailing space and 道. The check is on exactly
     * when rightCount equals questionNum.
     */
    protected void updateSelectionState() {
        String prefix = "共 " + selectionPackage.questionNum + " 题,已选 ";
        SpannableString spannableString = new SpannableString(prefix + selectionPackage.rightCount + " 道");
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.default_blue)), prefix.length(), spannableString.length() - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        selectedNumView.setText(spannableString);
        checkView.setSelected(selectionPackage.questionNum == selectionPackage.rightCount);
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... objects) {
        DataAcquirer<OnlineSelectionPackageQuestionInfo> dataAcquirer = new DataAcquirer<>();
        String url;
        // Action 1 uses the strong-training URL built from packageId, isEssence and
        // courseSectionId. Any other action fetches by packageId alone.
        if (action == 1) {
            url = OnlineServices.buildStrongTrainingPackageQuestionsUrl(selectionPackage.packageId, selectionPackage.isEssence, selectionPackage.courseSectionId);
        } else {
            url = OnlineServices.buildPackageQuestionsUrl(selectionPackage.packageId);
        }
        BaseObject baseObject = dataAcquirer.get(url, new OnlineSelectionPackageQuestionInfo());
        return baseObject;
    }

    @Override
    public void onGet(int action, int type, BaseObject baseObject, Object... objects) {
        super.onGet(action, type, baseObject, objects);
        questionInfo = (OnlineSelectionPackageQuestionInfo) baseObject;
        // The fetched questions replace the adapter's items.
        detailAdapter.setItems(questionInfo.questionInfos);
        detailAdapter.notifyDataSetChanged();
    }

    public void setOnFragmentFinishListener(OnFragmentFinishListener listener) {
        this.finishListener = listener;
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // The listener fires on destroy rather than on finish(), so it runs however the screen
        // closes.
        if (finishListener != null) {
            finishListener.onFragmentFinish();
        }
    }

    /**
     * Subclasses override this to supply a different adapter. onViewCreatedImpl calls it once.
     */
    protected SelectionPackageDetailAdapter createAdapter() {
        return new SelectionPackageDetailAdapter(getContext(),selectionPackage);
    }

    public void setSelectionPackage(OnlineCourseTree.Course.SelectionPackage selectionPackage) {
        this.selectionPackage = selectionPackage;
    }

    public interface OnFragmentFinishListener {
        void onFragmentFinish();
    }
}
