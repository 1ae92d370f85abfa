/*
 * Shows the result screen after a poetry exam round, using a ThroughResultInfo and options read
 * from the fragment arguments. onCreateViewImpl stores those arguments in fields, and
 * onViewCreatedImpl uses them to set the title bar, the falling-piece animation, the score texts,
 * the label of the main button and which result layout is visible. The back button, the hardware
 * back key and the main button all share one rule: when the exam type is "C" or a next round
 * exists, the id of the next round is passed to sceneListener, with -1 meaning there is none. The
 * animation started on view creation is stopped in onDestroyViewImpl.
 */
package com.cyvorio.chmodule.playnative.homework.poetryExam;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.cyvorio.chmodule.ChBaseUIFragment;
import com.cyvorio.chmodule.R;
import com.cyvorio.chmodule.playnative.dialog.ChNewStyleCommonDialog;
import com.cyvorio.chmodule.utils.ChDateUtil;
import com.cyvorio.chmodule.utils.ChDialogUtils;
import com.cyvorio.rc.commons.bean.ThroughResultInfo;
import com.cyvorio.rc.commons.widgets.SnowFall;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

public class PoetryExamResultFragment extends ChBaseUIFragment{

    @AttachViewStrId(value = "spill_flower_view")
    private SnowFall snowView;
    @AttachViewStrId(value = "tv_today_best")
    private TextView todayBest;
    @AttachViewStrId(value = "tv_goto_homework")
    private TextView gotoHomework;

    @AttachViewStrId(value = "tv_right")
    private TextView rightCountView;
    @AttachViewStrId(value = "tv_wrong")
    private TextView wrongCountView;
    @AttachViewStrId(value = "tv_time")
    private TextView timeView;

    @AttachViewStrId(value = "tv_title")
    private TextView titleView;

    @AttachViewStrId(value = "result_layout")
    private View resultLayout;
    @AttachViewStrId(value = "result_layout_c")
    private View resultLayoutC;
    @AttachViewStrId(value = "tv_title_c")
    private TextView titleViewC;
    @AttachViewStrId(value = "tv_today_best_c")
    private TextView todayBestC;
    @AttachViewStrId(value = "module_type_image")
    private ImageView moduleTypeImage;
    @AttachViewStrId(value = "history_layout")
    private View historyLayout;
    /**
     * Set from the "submit_result" argument; nextHomeworkId, title, stars, counts and
     * spendTimeSeconds drive every text and branch below.
     */
    private ThroughResultInfo resultInfo;
    private int challengeNo;
    private String questionType;
    private int moduleType;
    private String examType;
    /**
     * Public so the host can assign it before the view is used; every call site checks it for
     * null, so leaving it unset only skips the notification.
     */
    public OpenSceneListener sceneListener;
    private boolean isModuleChallenge;
    public interface OpenSceneListener {
        void onSceneResult(String id);
    }

    /**
     * Replaced by a new dialog from ChDialogUtils each time the main button opens a confirmation,
     * so this first instance is only a placeholder until then.
     */
    private ChNewStyleCommonDialog commonDialog = new ChNewStyleCommonDialog();

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Arguments are read here rather than in onCreateImpl, so the fields are filled before
        // onViewCreatedImpl reads them.
        if (getArguments() != null) {
            resultInfo = (ThroughResultInfo) getArguments().getSerializable("submit_result");
            challengeNo = getArguments().getInt("challenge_no");
            questionType = getArguments().getString("homework_question_type");
            moduleType = getArguments().getInt("module_type");
            examType = getArguments().getString("intent_exam_type");
            isModuleChallenge = getArguments().getBoolean("is_module_challenge");
        }
        return View.inflate(getActivity(), R.layout.layout_homework_poetry_exam_result, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("比赛结果");
        getUIFragmentHelper().getTitleBar().setTitleBgColor(getResources().getColor(R.color.white));
        getUIFragmentHelper().getTitleBar().setTitleColor(getResources().getColor(R.color.color_4F6171));
        getUIFragmentHelper().getTitleBar().setBackButton(R.drawable.arrow_back_blue, 0,
                new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Only a "C" exam with no next round tells the listener "-1" before
                        // closing; in every other case back just finishes.
                        if("C".equals(examType)){
                            if(resultInfo.nextHomeworkId == -1){
                                if(sceneListener != null){
                                    sceneListener.onSceneResult("-1");
                                }
                            }
                        }
                        finish();
                    }
                });
        // Eight drawables are passed as the pieces the SnowFall view animates; onDestroyViewImpl
        // stops this animation.
        snowView.setSnowRes(new int[]{R.drawable.piece_1, R.drawable.piece_2, R.drawable.piece_3, R.drawable.piece_4,
                R.drawable.piece_5, R.drawable.piece_6, R.drawable.piece_7, R.drawable.piece_8});
        snowView.startSnow(4);
        gotoHomework.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // With a next round, question type "1007" skips confirmation: it passes the next
                // id and closes, but it only finishes when a listener is set, and the return runs
                // either way. Other types ask the user to confirm first.
                if (resultInfo.nextHomeworkId != -1 ) {
                    if("1007".equals(questionType)){
                        if(sceneListener != null){
                            sceneListener.onSceneResult(""+resultInfo.nextHomeworkId);
                            finish();
                        }
                        return;
                    }else{
                        commonDialog = ChDialogUtils.createNewStyleCommonDialog(getActivity(), "确认进入下一关吗?", "每个关卡只有一次闯关机会哦", "确定", "取消", 1, new CommonDialogUtils.OnDialogButtonClickListener() {
                            @Override
                            public void onButtonClick(FrameDialog frameDialog, int position) {
                                // Only position 0 passes the next id and closes; any other
                                // position just dismisses the dialog and stays on this screen.
                                if(position == 0){
                                    if(sceneListener != null) {
                                        sceneListener.onSceneResult(""+resultInfo.nextHomeworkId);
                                        commonDialog.dismiss();
                                        finish();
                                    }
                                }
                                else{
                                    commonDialog.dismiss();
                                }
                            }
                        });
                        // Touching outside cannot close the dialog, so it ends only through one of
                        // its buttons.
                        commonDialog.setTouchOutsideCancelable(false);
                        // This guard stops a second tap from showing the same dialog again while
                        // it is already on screen.
                        if (!commonDialog.isShown()) {
                            commonDialog.show(PoetryExamResultFragment.this);
                        }
                    }
                } else {
                    if("C".equals(examType)){
                        if(sceneListener != null) {
                            // Here nextHomeworkId is -1, so the listener receives "" + (-1), which
                            // is "-1", the same value the back paths send.
                            sceneListener.onSceneResult(""+resultInfo.nextHomeworkId);
                        }
                    }
                    finish();
                }
            }
        });


        // The default title shows the round number and changes its second line depending on
        // whether a next round exists.
        if (resultInfo.nextHomeworkId == -1) {
            titleView.setText("第" + challengeNo + "关 挑战成功\n明天继续挑战吧");
        } else {
            titleView.setText("第" + challengeNo + "关 挑战成功\n继续挑战吧");
        }

        // A non-empty title from the result replaces the numbered title and also fills the
        // alternate layout's title.
        if(!TextUtils.isEmpty(resultInfo.title)){
            titleView.setText(resultInfo.title+"\n挑战成功");
            titleViewC.setText(resultInfo.title+" 挑战成功");
        }
        todayBest.setText("x " + resultInfo.stars);
        todayBestC.setText("x " + resultInfo.stars);
        rightCountView.setText("" + resultInfo.rightCount);
        // Wrong answers are derived, not sent: totalCount 10 and rightCount 7 show 3.
        wrongCountView.setText("" + (resultInfo.totalCount - resultInfo.rightCount));
        // spendTimeSeconds is divided by 1000 before formatting, so a value of 125000 is formatted
        // as 125.
        timeView.setText(ChDateUtil.formatDurationUnits((resultInfo.spendTimeSeconds / 1000), 2));
        // For question type "1007" in a "C" exam, this block sets the visible layout, the button
        // label and the module image, then returns early. The return skips the general labels
        // below, so those apply only outside the "C" case.
        if ("1007".equals(questionType) || "1007".equals(questionType)) {
            if("C".equals(examType)){
                resultLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(resultLayout, View.VISIBLE);
                resultLayoutC.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(resultLayoutC, View.GONE);
                if(resultInfo.nextHomeworkId == -1){
                    gotoHomework.setText("确定");
                }else if(isModuleChallenge){
                    gotoHomework.setText("下一关");
                    snowView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(snowView, View.GONE);
                    resultLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(resultLayout, View.GONE);
                    resultLayoutC.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(resultLayoutC, View.VISIBLE);
                }else{
                    gotoHomework.setText("挑战下一首诗");
                }
                setModuleImage(moduleType);
                // Module type 1 also hides the history section; the other types keep it visible.
                if(moduleType == 1){
                    historyLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(historyLayout, View.GONE);
                }
                return;
            }
            if (resultInfo.nextHomeworkId == -1) {
                gotoHomework.setText("完成");
            } else {
                gotoHomework.setText("挑战下一首诗");
            }
        } else {
            if (resultInfo.nextHomeworkId == -1) {
                gotoHomework.setText("确定");
            } else {
                gotoHomework.setText("继续挑战");
            }
        }
    }

    /**
     * Maps module types 1 to 6 to their result icons; any other value leaves the image as the
     * layout set it.
     */
    private void setModuleImage(int mouleType){
        switch (mouleType){
            case 1:
                moduleTypeImage.setImageResource(R.drawable.icon_poetry_info_result);
                break;
            case 2:
                moduleTypeImage.setImageResource(R.drawable.icon_poetry_background_result);
                break;
            case 3:
                moduleTypeImage.setImageResource(R.drawable.icon_poetry_read_result);
                break;
            case 4:
                moduleTypeImage.setImageResource(R.drawable.icon_poetry_recite_result);
                break;
            case 5:
                moduleTypeImage.setImageResource(R.drawable.icon_poetry_expansion_result);
                break;
            case 6:
                moduleTypeImage.setImageResource(R.drawable.icon_poetry_exerceise_result);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The check on ACTION_DOWN makes the notification run only for the press of the key, not
        // its release.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if("C".equals(examType)){
                        // Sends the same "-1" notification as the title-bar back button for a "C"
                        // exam with no next round.
                        if(resultInfo.nextHomeworkId == -1){
                            if(sceneListener != null){
                                sceneListener.onSceneResult("-1");
                            }
                        }
                    }
                    break;
            }
        }
        // The key is never consumed here, so the base class still handles back after any
        // notification.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Stops the animation started in onViewCreatedImpl, so it does not keep running after the
        // view is destroyed.
        snowView.stopSnow();
    }
}
