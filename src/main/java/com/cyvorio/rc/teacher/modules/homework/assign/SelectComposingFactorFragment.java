/*
 * Shows a dialog where the user picks a scene and a difficulty from two radio groups. Each choice
 * is kept as an integer code from 1 to 3, and the matching label and analytics events stay in step
 * with it. On confirm, both codes go to an optional listener and the dialog closes. Closing
 * without confirming reports nothing. Callers set the listener and source before the user taps
 * confirm, since both are only read inside the click handler.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class SelectComposingFactorFragment extends FrameDialog implements View.OnClickListener {
    private TextView selectedSceneView;
    private TextView selectedDifficultyView;
    private TextView confirmButton;
    /**
     * Scene code: 1 in-class, 2 improvement, 3 fallibility, matching the radio buttons in the
     * first group.
     */
    private int sceneType;
    /**
     * Difficulty code: 1 basic, 2 advance, 3 excellent, matching the radio buttons in the second
     * group.
     */
    private int difficultyType;
    /**
     * May stay null; the confirm branch checks for null before calling it.
     */
    private OnFinishedListener onFinishedListener;
    private int mode;
    /**
     * Compared on confirm to choose one extra log event. A null source matches neither branch,
     * because both the literal equals and TextUtils.equals accept null.
     */
    private String source;

    @Override
    public View onCreateView(Bundle bundle) {
        // Inflated with a null root, so the dialog frame decides how the view is attached.
        return View.inflate(getActivityIn(), R.layout.layout_select_composing_factor, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        selectedSceneView = (TextView) view.findViewById(R.id.tv_selected_scene);
        selectedDifficultyView = (TextView) view.findViewById(R.id.tv_selected_difficulty);

        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.rg_select_scene);
        // The default is checked before the listener is attached, so no change callback or
        // analytics event fires for it. The label and sceneType are therefore set by hand to
        // mirror the default.
        radioGroup.check(R.id.rb_scene_inclass);
        selectedSceneView.setText(R.string.adaption_scene_inclass);
        sceneType = 1;

        RadioGroup difficultyRadioGroup = (RadioGroup) view.findViewById(R.id.rg_select_difficulty);
        difficultyRadioGroup.check(R.id.rb_difficulty_basic);
        selectedDifficultyView.setText(R.string.adaption_difficulty_basic);
        difficultyType = 1;

        // Each case updates the code, the label and two analytics events together. An id not
        // listed leaves the previous state unchanged.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Notifies the instrumentation agent before the app's own handling.
                VdsAgent.onCheckedChanged(this, group, checkedId);
                switch (checkedId) {
                    case R.id.rb_scene_inclass:
                        sceneType = 1;
                        selectedSceneView.setText(R.string.adaption_scene_inclass);
                        UmengUtils.onEvent(UmengUtils.smartSituationClass);
                        BoxLogUtils.logEvent("793");
                        break;
                    case R.id.rb_scene_improvement:
                        sceneType = 2;
                        selectedSceneView.setText(R.string.adaption_scene_improvement);
                        UmengUtils.onEvent(UmengUtils.smartSituationImprove);
                        BoxLogUtils.logEvent("794");
                        break;
                    case R.id.rb_scene_fallibility:
                        sceneType = 3;
                        selectedSceneView.setText(R.string.adaption_scene_falllibility);
                        UmengUtils.onEvent(UmengUtils.smartSituationWrong);
                        BoxLogUtils.logEvent("795");
                        break;
                }
            }
        });

        difficultyRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                VdsAgent.onCheckedChanged(this, group, checkedId);
                switch (checkedId) {
                    case R.id.rb_difficulty_basic:
                        difficultyType = 1;
                        selectedDifficultyView.setText(R.string.adaption_difficulty_basic);
                        UmengUtils.onEvent(UmengUtils.smartDifficultyEasy);
                        BoxLogUtils.logEvent("796");
                        break;
                    case R.id.rb_difficulty_advance:
                        difficultyType = 2;
                        selectedDifficultyView.setText(R.string.adaption_difficulty_advance);
                        UmengUtils.onEvent(UmengUtils.smartDifficultyHarder);
                        BoxLogUtils.logEvent("797");
                        break;
                    case R.id.rb_difficulty_excellent:
                        difficultyType = 3;
                        selectedDifficultyView.setText(R.string.adaption_difficulty_excellent);
                        UmengUtils.onEvent(UmengUtils.smartDifficultyHardest);
                        BoxLogUtils.logEvent("798");
                        break;
                }
            }
        });

        // Close and confirm both route to this dialog's onClick, which tells them apart by view
        // id.
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        confirmButton = (TextView) view.findViewById(R.id.tv_btn);
        confirmButton.setText("完成");
        confirmButton.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // Example: a user who picks improvement and excellent gives the listener (2, 3). An
            // untouched dialog gives the defaults (1, 1).
            case R.id.tv_btn:
                BoxLogUtils.logEvent("799");
                if ("source_assign_gather".equals(source)) {
                    BoxLogUtils.logEvent("hzxx165");
                } else if (TextUtils.equals(source, "source_assign_generic")) {
                    BoxLogUtils.logEvent("hzxx191");
                }
                if(onFinishedListener != null){
                    onFinishedListener.onFinished(sceneType, difficultyType);
                }
                // Dismisses after the listener call, so the listener runs while the dialog is
                // still attached.
                dismiss();
                break;
            // Dismisses without notifying the listener, so the caller keeps whatever state it had
            // before.
            case R.id.iv_close:
                BoxLogUtils.logEvent("792");
                dismiss();
                break;
        }
    }
    /**
     * Only one listener is held, and a later call replaces the earlier one.
     */
    public void setOnFinishedListener(OnFinishedListener listener){
        onFinishedListener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Read only when confirm is tapped, so it can be set any time before then.
     */
    public void setSource(String source){
        this.source = source;
    }

    /**
     * Receives the scene code, then the difficulty code, each in the range 1 to 3.
     */
    public interface OnFinishedListener{
        void onFinished(int sceneType, int difficultyType);
    }
}
