/*
 * Detail screen for one intensive package that buffers the teacher's question picks in
 * selectedIds. Its base class instead writes into the SelectionPackage on every tap.
 * setSelectionPackage seeds the buffer from the package's knowledgeNames, and question taps and
 * the select-all check only edit the buffer and refresh the counters and bottom bar. Only the done
 * button writes the buffer into the package, passes it to the service and finishes the screen;
 * destroying the screen then fires the base class's finish listener. Questions always load from
 * the strong-training URL, whatever action is requested.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.beans.OnlineSelectionPackageQuestionInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.EnSelectionPackageDetailAdapter;
import com.cyvorio.rc.teacher.modules.homework.adapter.SelectionPackageDetailAdapter;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class IntensivePackageInfoFragment extends PackageInfoFragment {

    /**
     * Question ids picked on this screen. The list is handed to the adapter in onViewCreatedImpl,
     * and the adapter is told to redraw after each change.
     */
    public ArrayList<String> selectedIds = new ArrayList<>();
    public String sourceName;

    private RelativeLayout bottomLayout;
    private TextView selectedNumView2;
    private TextView bottomBtnView;
    private TextView bottomNextView;

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        View rootView = View.inflate(getActivity(), R.layout.fragment_intensive_package_info, null);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.rl_select_question_package_bottom);
        selectedNumView2 = (TextView) rootView.findViewById(R.id.tv_selected_num);
        bottomBtnView = (TextView) rootView.findViewById(R.id.tv_btn);
        bottomBtnView.setText(R.string.intensive_package_bottom_select_btn);
        bottomNextView = (TextView) rootView.findViewById(R.id.tv_btn_next);
        bottomNextView.setText("完成");
        // Commits the buffer: knowledgeNames and questionIds take its contents, and rightCount and
        // selectedCount take its size. For example, two picked ids give rightCount and
        // selectedCount of 2. The package then goes to the service and the screen finishes, so the
        // list's finish callback reads these values back.
        bottomNextView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                IntensivePackageInfoFragment.this.selectionPackage.knowledgeNames.clear();
                IntensivePackageInfoFragment.this.selectionPackage.knowledgeNames.addAll(IntensivePackageInfoFragment.this.selectedIds);
                IntensivePackageInfoFragment.this.selectionPackage.rightCount = IntensivePackageInfoFragment.this.selectedIds.size();
                // 作业服务按 selectedCount 计数, 按 questionIds 提交
                IntensivePackageInfoFragment.this.selectionPackage.selectedCount = IntensivePackageInfoFragment.this.selectedIds.size();
                IntensivePackageInfoFragment.this.selectionPackage.questionIds.clear();
                IntensivePackageInfoFragment.this.selectionPackage.questionIds.addAll(IntensivePackageInfoFragment.this.selectedIds);
                IntensivePackageInfoFragment.this.homeworkService.clearSelectionPackage(IntensivePackageInfoFragment.this.selectionPackage);
                IntensivePackageInfoFragment.this.finish();
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        // super builds the adapter, wires its listeners and starts loading. The two listeners set
        // below replace the base ones, so taps edit only selectedIds. super also calls the
        // overridden updateSelectionState, which works because the bottom views were already found
        // in onCreateViewImpl.
        super.onViewCreatedImpl(view, bundle);
        this.detailAdapter.setOnQuestionClickListener(new SelectionPackageDetailAdapter.OnQuestionClickListener() {
            @Override
            public void onQuestionClick(OnlineSelectionPackageQuestionInfo.SelectionPackageQuestionInfo questionInfo) {
                // Toggles the tapped question id in the buffer. The package itself stays unchanged
                // until done is pressed.
                if (IntensivePackageInfoFragment.this.selectedIds.contains(questionInfo.questionId)) {
                    IntensivePackageInfoFragment.this.selectedIds.remove(questionInfo.questionId);
                } else {
                    IntensivePackageInfoFragment.this.selectedIds.add(questionInfo.questionId);
                }
                IntensivePackageInfoFragment.this.updateSelectionState();
                IntensivePackageInfoFragment.this.detailAdapter.notifyDataSetChanged();
            }
        });
        this.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                HashMap<String, String> map = new HashMap<>();
                map.put("subject", IntensivePackageInfoFragment.this.subjectType);
                map.put("packageName", IntensivePackageInfoFragment.this.selectionPackage.packageName);
                UmengUtils.logEvent("assign_homework_selected_package_detail_click_opt_in", map);
                // Flips the check, then fills the buffer with every id in questionIdList or
                // empties it, depending on the new check state.
                IntensivePackageInfoFragment.this.checkView.setSelected(!IntensivePackageInfoFragment.this.checkView.isSelected());

                IntensivePackageInfoFragment.this.selectedIds.clear();
                if (IntensivePackageInfoFragment.this.checkView.isSelected()) {
                    IntensivePackageInfoFragment.this.selectedIds.addAll(IntensivePackageInfoFragment.this.selectionPackage.questionIdList);
                }
                IntensivePackageInfoFragment.this.updateSelectionState();
                IntensivePackageInfoFragment.this.detailAdapter.notifyDataSetChanged();
            }
        });
        // This cast holds because createAdapter here always builds an
        // EnSelectionPackageDetailAdapter.
        EnSelectionPackageDetailAdapter adapter = (EnSelectionPackageDetailAdapter) this.detailAdapter;
        adapter.setAnswers(this.selectedIds);
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... objects) {
        // Ignores action and type, so whichever action the base class requests, this URL is used.
        String url = OnlineServices.buildStrongTrainingPackageQuestionsUrl(this.selectionPackage.packageId, this.selectionPackage.isEssence, this.selectionPackage.courseSectionId);
        return new DataAcquirer<>().get(url, new OnlineSelectionPackageQuestionInfo());
    }

    @Override
    protected void updateSelectionState() {
        // Same counter text as the base class, but counted from selectedIds. Example: questionNum
        // 10 with 3 picked gives "共 10 题,已选 3 道". The blue span runs from the prefix length, 10,
        // to the length minus 2, which covers just the "3".
        String prefix = "共 " + this.selectionPackage.questionNum + " 题,已选 ";
        SpannableString spannableString = new SpannableString(prefix + this.selectedIds.size() + " 道");
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.default_blue)), prefix.length(),
                spannableString.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        this.selectedNumView.setText(spannableString);
        // The check shows when the buffer size equals questionNum. While it is checked, every
        // refresh logs a fixed event code.
        this.checkView.setSelected(this.selectionPackage.questionNum == this.selectedIds.size());
        if (this.checkView.isSelected())
            BoxLogUtils.logEvent("8054");
        updateBottomBar();
    }

    /**
     * With at least one pick, the placeholder button hides and the count and done button show.
     * With no picks it is the reverse, and the layout is disabled. Each visibility change is also
     * reported to VdsAgent.
     */
    private void updateBottomBar() {
        if (this.selectedIds.size() > 0) {
            this.bottomLayout.setEnabled(true);
            this.bottomBtnView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(this.bottomBtnView, View.GONE);
            this.selectedNumView2.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(this.selectedNumView2, View.VISIBLE);
            this.bottomNextView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(this.bottomNextView, View.VISIBLE);
            this.selectedNumView2.setText("已选 " + this.selectedIds.size() + " 题");
        } else {
            this.bottomBtnView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(this.bottomBtnView, View.VISIBLE);
            this.bottomLayout.setEnabled(false);
            this.selectedNumView2.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(this.selectedNumView2, View.GONE);
            this.bottomNextView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(this.bottomNextView, View.GONE);
        }
    }

    @Override
    protected SelectionPackageDetailAdapter createAdapter() {
        return new EnSelectionPackageDetailAdapter(getContext(), this.selectionPackage);
    }

    @Override
    public void setSelectionPackage(OnlineCourseTree.Course.SelectionPackage selectionPackage) {
        super.setSelectionPackage(selectionPackage);
        this.selectedIds.clear();
        this.selectedIds.addAll(selectionPackage.knowledgeNames);
    }
}
