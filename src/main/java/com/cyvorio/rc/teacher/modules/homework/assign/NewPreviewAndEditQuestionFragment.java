/*
 * Specializes the English question preview and edit screen with its own layout, a pinned section
 * header with the tip hidden, an English header adapter and its own selection label. Before
 * handing questions on, it sets this screen's subject on each one when isSubjectTwo holds. On
 * stop, it also stops the app-wide audio player.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;

import java.util.ArrayList;
import java.util.List;

public class NewPreviewAndEditQuestionFragment extends EnPreviewAndEditQuestionFragment {
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_select_question, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        LogUtil.e("", "");
        super.onViewCreatedImpl(view, savedInstanceState);
    }

    @Override
    protected void loadBySubject(String subject) {
        super.loadBySubject(subject);
    }

    @Override
    protected void addSectionHeader() {
        // The header fills the width (-1) and takes its height from new_section_header_height.
        View headerView = View.inflate(getActivity(), R.layout.layout_english_question_section_header, null);
        headerView.setLayoutParams(new AbsListView.LayoutParams(-1, getResources()
                .getDimensionPixelSize(R.dimen.new_section_header_height)));
        View tipView = headerView.findViewById(R.id.tv_section_tip);
        // The tip inside the header is hidden, so only the rest of the header shows.
        tipView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(tipView, View.GONE);
        questionListView.setPinnedHeaderView(headerView);
    }

    @Override
    protected void showQuestions(List<MultiQuestionInfo> questionInfos, List<Integer> unChoiceQuestions) {
        // The subject has to be set before super runs so that the parent works with the updated
        // entries.
        if (isSubjectTwo()) {
            for (MultiQuestionInfo infos : questionInfos) {
                infos.subject = subject;
            }
        }
        super.showQuestions(questionInfos, unChoiceQuestions);
    }

    @Override
    protected String getSelectedCountText(int count) {
        // A count of 5 reads "已选择5道习题".
        return "已选择" + count + "道习题";
    }

    @Override
    protected QuestionEnHeaderAdapter createAdapter() {
        // The adapter starts with empty lists, and showQuestions fills it later.
        return new QuestionEnglishHeaderAdapter(getActivity(), new ArrayList<MultiQuestionInfo>(), new ArrayList<Integer>());
    }

    @Override
    public void onStopImpl() {
        super.onStopImpl();
        // Any failure while looking up or stopping the "player_bus" service is only printed, so
        // onStopImpl still finishes.
        try {
            PlayerBusService playerBusService = (PlayerBusService) App.getApp().getSystemService("player_bus");
            playerBusService.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
