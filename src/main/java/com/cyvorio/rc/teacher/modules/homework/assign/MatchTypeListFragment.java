/*
 * Menu for choosing a match type, with three entries and a rules link. Each entry writes a
 * "source" tag into this fragment's own argument bundle and opens the matching setup fragment with
 * that bundle. It then logs an event. The rules link opens a center dialog instead.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.dialog.ShowRuleDialog;
import com.cyvorio.rc.teacher.modules.homework.sudoku.SudokuSetFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * @约战
 */
public class MatchTypeListFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener{

    private View item1View,item2View,item3View;
    private View showRuleView;
    private Bundle arguments;


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_match_type_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        getUIFragmentHelper().getBoxTitleBar().setTitle("选择比赛类型");
        item1View = view.findViewById(R.id.item_1);
        item1View.setOnClickListener(this);
        item2View = view.findViewById(R.id.item_2);
        item2View.setOnClickListener(this);
        item3View = view.findViewById(R.id.item_3);
        item3View.setOnClickListener(this);
        showRuleView = view.findViewById(R.id.show_rule);
        showRuleView.setOnClickListener(this);
        // getArguments returns the bundle this fragment was created with, so the putInt and
        // putString calls in onClick write into it. Keys therefore stay between taps: after the
        // first entry, homework_type 3 remains when another entry is opened.
        arguments = getArguments();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Records the click for analytics before the switch handles it.
        VdsAgent.onClick(this, v);
        switch (v.getId()){
            case R.id.item_1://口算
                // Only this entry sets homework_type; the other two entries set only "source".
                arguments.putInt("homework_type",3);
                arguments.putString("source","source_match_kousuan");
                showFragment(SelectMatchesSectionFragment.class, arguments);
                BoxLogUtils.logEvent("hzxx294");
                break;
            case R.id.item_2://数独
                arguments.putString("source","source_match_sudo");
                showFragment(SudokuSetFragment.class, arguments);
                BoxLogUtils.logEvent("hzxx309");
                break;
            case R.id.item_3://24点
                arguments.putString("source","source_match_24POINT");
                showFragment(SelectTwentyFourPointMatchFragment.class, arguments);
                BoxLogUtils.logEvent("hzxx301");
                break;
            case R.id.show_rule:
                // The rules dialog needs no arguments, so it does not touch the bundle.
                showRuleDialog();
                BoxLogUtils.logEvent("hzxx293");
                break;
        }
    }

    private void showRuleDialog() {
        // The dialog is created centered, and the next line makes it ignore taps outside its
        // bounds, so it can only be closed from within.
        ShowRuleDialog dialog = FrameDialog.createCenterDialog(getActivity(),
                ShowRuleDialog.class, 0, null);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show(this);
    }

}
