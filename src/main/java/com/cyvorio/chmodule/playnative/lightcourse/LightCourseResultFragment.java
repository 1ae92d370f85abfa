/*
 * Result overlay for a light-course exercise: it takes the result object passed in the arguments,
 * draws up to three stars and a pass or fail header from its star count, and routes four buttons.
 * Viewing answers opens the answer-detail module, redo closes this screen and reopens the play
 * module for the same course and block, continue-study notifies friend scenes and exits, and close
 * finishes. finish is overridden to also call doExit, so every path through finish leaves the
 * screen.
 */
package com.cyvorio.chmodule.playnative.lightcourse;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.chmodule.R;
import com.cyvorio.chmodule.playnative.MainChPlayFragment;
import com.cyvorio.chmodule.playnative.base.PlayResultFragment;
import com.cyvorio.rc.commons.services.module.ModuleManager;
import com.cyvorio.rc.commons.xutils.ActionUtils;

public class LightCourseResultFragment extends PlayResultFragment {
    /**
     * Fields carrying AttachViewStrId are never looked up in this class; onViewCreatedImpl uses
     * them directly, so they must already be bound from these ids by then.
     */
    @AttachViewStrId("iv_star_0")
    private ImageView ivStar0;
    @AttachViewStrId("iv_star_1")
    private ImageView ivStar1;
    @AttachViewStrId("iv_star_2")
    private ImageView ivStar2;
    @AttachViewStrId("iv_close")
    private ImageView ivClose;

    private TextView tvViewAnswer;
    private TextView tvGoOnStudy;
    @AttachViewStrId("tv_redo_exercise")
    private TextView tvRedoExercise;

    @AttachViewStrId("iv_light_course_head_title")
    private ImageView ivHeadTitle;

    private OnlineLightCourseExerciseResultInfo resultInfo;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(1);

        // The result is read only when present under bundle_args_exam_result; otherwise resultInfo
        // stays null and no stars are drawn.
        if (getArguments() != null && getArguments().getSerializable("bundle_args_exam_result") != null) {
            resultInfo = (OnlineLightCourseExerciseResultInfo) getArguments().getSerializable("bundle_args_exam_result");
        }

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_light_course_play_exercise_result, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        tvViewAnswer = (TextView) view.findViewById(R.id.tv_light_course_view_answer);
        tvGoOnStudy = (TextView) view.findViewById(R.id.tv_light_course_go_on_study);

        getRootView().setBackgroundColor(getResources().getColor(R.color.color_black_80));

        // One shared listener serves all four buttons and branches on the view id.
        tvGoOnStudy.setOnClickListener(clickListener);
        tvRedoExercise.setOnClickListener(clickListener);
        tvViewAnswer.setOnClickListener(clickListener);
        ivClose.setOnClickListener(clickListener);

        if (resultInfo != null) {
            // stars counts half stars: the quotient is full stars and an odd remainder adds one
            // half star after them. E.g. 5 gives two full stars and a half third star with the
            // fail header; 6 gives three full stars and the success header.
            int fullNum = resultInfo.stars / 2;
            boolean hasHalf = false;
            if (resultInfo.stars % 2 != 0) {
                hasHalf = true;
            }
            // Stars not set here keep the layout's default image. Only three full stars show the
            // success header; 7 also lands on case 3 with its half dropped, and counts of 8 or
            // more match no case, leaving stars and header untouched.
            switch (fullNum) {
                case 0:
                    if (hasHalf)
                        ivStar0.setImageResource(R.drawable.icon_star_half);
                    ivHeadTitle.setImageResource(R.drawable.light_course_result_head_fail);
                    break;
                case 1:
                    ivStar0.setImageResource(R.drawable.icon_star_light);
                    if (hasHalf)
                        ivStar1.setImageResource(R.drawable.icon_star_half);
                    ivHeadTitle.setImageResource(R.drawable.light_course_result_head_fail);
                    break;
                case 2:
                    ivStar0.setImageResource(R.drawable.icon_star_light);
                    ivStar1.setImageResource(R.drawable.icon_star_light);
                    if (hasHalf)
                        ivStar2.setImageResource(R.drawable.icon_star_half);
                    ivHeadTitle.setImageResource(R.drawable.light_course_result_head_fail);
                    break;
                case 3:
                    ivStar0.setImageResource(R.drawable.icon_star_light);
                    ivStar1.setImageResource(R.drawable.icon_star_light);
                    ivStar2.setImageResource(R.drawable.icon_star_light);
                    ivHeadTitle.setImageResource(R.drawable.light_course_result_head_success);
                    break;
            }
        }
    }

    @Override
    public String[] getFriendIds(Bundle hintData) {
        // Declares the course detail scene as this fragment's only friend id.
        return new String[]{"LightCourseDetailFragment"};
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            int viewId = v.getId();
            if (viewId == R.id.tv_light_course_view_answer) {
                // Passes the result's course and block ids with a light-course question type so
                // the answer-detail screen opens for this exercise.
                Bundle bundle = new Bundle();
                bundle.putString("bundle_course_id", resultInfo.courseId);
                bundle.putString("bundle_block_id", resultInfo.blockId);
                bundle.putString("bundle_question_type", "question_type_light_course");
                bundle.putInt("bundle_subject_type", 1);
                ModuleManager mm = (ModuleManager) getSystemService("com.cyvorio.module_manager");
                mm.showModuleWithArg(LightCourseResultFragment.this, "module_id_cyvorio_main", "lightCourseAnswerDetail", bundle);

            } else if (viewId == R.id.tv_redo_exercise) {
                // finish runs first, which through the override also calls doExit, before the play
                // module is opened again for the same block and course with scene value 33.
                finish();
                Bundle bundle = new Bundle();
                bundle.putInt("bundle_args_scene", 33);
                bundle.putString("bundle_block_id", resultInfo.blockId);
                bundle.putString("bundle_course_id", resultInfo.courseId);
                ModuleManager mm = (ModuleManager) getSystemService("com.cyvorio.module_manager");
                MainChPlayFragment fragment = (MainChPlayFragment) mm.showModuleForResult(LightCourseResultFragment.this, "chmodule", "MainPlayFragment", bundle);
                // On a null result a short toast is shown and the method returns without
                // configuring anything.
                if (fragment == null) {
                    ToastUtils.showShortToast(getContext(), "该模块暂未安装或安装失败！");
                    return;
                }
                // The reopened play screen starts without an enter animation and gets a slide
                // listener whose callbacks all do nothing.
                fragment.setAnimationType(AnimType.ANIM_NONE);
                fragment.setPanelSlideListener(new


                                                       HSlidingPaneLayout.PanelSlideListener() {
                                                           @Override
                                                           public void onPanelClosed(View panel) {
                                                           }

                                                           @Override
                                                           public void onPanelOpened(View panel) {
                                                           }

                                                           @Override
                                                           public void onPanelSlide(View panel, float slideOffset) {
                                                           }
                                                       });

            } else if (viewId == R.id.tv_light_course_go_on_study) {
                Bundle bundle = new Bundle();
                // Sends the continue-study action to friend scenes and then exits directly without
                // calling finish.
                bundle.putString(ActionUtils.friendAction, "action_light_course_continue_study");
                notifyFriendsDataChange(bundle);
                doExit();
            } else if (viewId == R.id.iv_close) {
                finish();
            }
        }
    };

    @Override
    public void finish() {
        // doExit follows super.finish so that both the close button and the redo branch also exit.
        super.finish();
        doExit();
    }
}
