/*
 * Runs a one-off tutorial for the piece-placing question. When the view is created, it builds a
 * NevesView from a fixed JSON question, centres it in the root layout, and plays a three-pass
 * countdown on an image. When that animation ends, the countdown overlay is hidden and a
 * GuideBuilder overlay highlights two anchor views with three guide components. Dismissing the
 * overlay starts the puzzle. Each finished piece updates the hint text, and finishing all pieces
 * opens NevesGuideCompleteDialog. Cancelling that dialog or tapping back finishes the fragment,
 * which first notifies the optional OnFinishListener.
 */
package com.cyvorio.mathmodule.playnative.guide;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.cyvorio.mathmodule.R;
import com.cyvorio.mathmodule.base.MathUIFragmentHelper;
import com.cyvorio.rc.commons.bean.OnlineQuestionInfo;
import com.cyvorio.rc.commons.player.question.neves.NevesView;
import com.cyvorio.rc.commons.player.question.neves.beans.ResultBean;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.commons.xutils.FrameDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NevesQuestionGuideFragment extends BaseUIFragment<MathUIFragmentHelper> {

    /**
     * Counter driven by the countdown animation callbacks; it selects the number image on each
     * repeat and is reset to 2 by startCountDown.
     */
    private int countDown;
    /**
     * Built in setupQuestion and started from the guide overlay's dismiss callback, so
     * setupQuestion must run before the guide can close.
     */
    private NevesView nevesView;
    /**
     * Optional; when null, finish just closes the fragment without notifying anyone.
     */
    private OnFinishListener onFinishListener;

    /**
     * Looked up in onViewCreatedImpl; setupQuestion and startCountDown both write to these views,
     * so the lookups must happen first.
     */
    RelativeLayout countDownLayout;
    RelativeLayout viewRootLayout;

    ImageView countDownNumber;
    ImageView backButton;
    View guideView1;
    View guideView2;
    TextView guideText;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_neves_question_guide, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        countDownLayout = (RelativeLayout) view.findViewById(R.id.rl_count_down);
        viewRootLayout = (RelativeLayout) view.findViewById(R.id.rl_view_root);

        countDownNumber = (ImageView) view.findViewById(R.id.iv_count_down_number);
        backButton = (ImageView) view.findViewById(R.id.iv_back);
        guideView1 = view.findViewById(R.id.view_guide_1);
        guideView2 = view.findViewById(R.id.view_guide_2);
        guideText = (TextView) view.findViewById(R.id.tv_guide_text);

        // Order matters: setupQuestion writes guideText and adds to viewRootLayout, so it needs
        // the views above, and the countdown starts last so the guide appears only after the
        // puzzle view exists.
        setupQuestion();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        startCountDown();
    }

    private void setupQuestion() {
        // Fixed question data: "question" holds the frame outline and starting piece positions,
        // and "rightAnswer" the target position for each coloured piece; only these two fields are
        // read below.
        String data = "{\n" +
				"\t\t\t\"questionId\": \"50051154\",\n" +
				"\t\t\t\"question\": \"#{\\\"type\\\":\\\"para_begin\\\"}##{\\\"type\\\": \\\"7_color_board\\\", \\\"frame_position\\\": [[[65.779, 16.652], [44.475, 20.63], [50.2, 35.338], [23.17, 24.607], [7.59, 43.386], [49.801, 35.616], [39.148, 43.109], [39.148, 73.729], [61.252, 73.729], [50.2, 66.05], [50.2, 50.972], [61.252, 43.386], [50.733, 35.616], [92.943, 43.386], [77.231, 24.607], [50.733, 35.338]]], \\\"piece_position\\\": [{\\\"green\\\": [[23.78, 21.65], [2.48, 25.63], [8.2, 40.34]]}, {\\\"yellow\\\": [[91.2, 44.97], [80.15, 52.56], [80.15, 67.73], [91.2, 60.05]]}, {\\\"brown\\\": [[3.2, 75.34], [45.94, 83.39], [30.23, 64.61]]}, {\\\"blue_2\\\": [[97.2, 75.34], [70.17, 64.61], [54.59, 83.39]]}, {\\\"blue\\\": [[83.25, 48.73], [72.2, 41.05], [61.15, 48.73]]}, {\\\"red\\\": [[20.2, 46.62], [9.15, 54.11], [20.2, 61.97], [31.25, 54.11], [20.2, 46.62]]}, {\\\"pink\\\": [[60.15, 50.39], [60.15, 65.56], [71.2, 57.97]]}]}##{\\\"type\\\":\\\"para_end\\\"}#\",\n" +
				"\t\t\t\"shortQuestion\": \"\",\n" +
				"\t\t\t\"rightAnswer\": \"[{\\\"green\\\": [[65.779, 16.652], [44.475, 20.63], [50.2, 35.338]]}, {\\\"yellow\\\": [[50.2, 50.972], [39.148, 58.557], [39.148, 73.729], [50.2, 66.05]]}, {\\\"brown\\\": [[50.2, 35.338], [92.943, 43.386], [77.231, 24.607]]}, {\\\"blue_2\\\": [[50.2, 35.338], [23.17, 24.607], [7.59, 43.386]]}, {\\\"blue\\\": [[61.252, 73.729], [50.2, 66.05], [39.148, 73.729]]}, {\\\"red\\\": [[50.2, 35.616], [39.148, 43.109], [50.2, 50.972], [61.252, 43.109], [50.2, 35.616]]}, {\\\"pink\\\": [[39.148, 43.386], [39.148, 58.557], [50.2, 50.972]]}]\",\n" +
				"\t\t\t\"questionType\": 113,\n" +
				"\t\t\t\"questionNo\": 0\n" +
				"\t\t},";
        JSONObject jsonObject = null;
        // A parse failure is only logged; the null check below then returns before any puzzle view
        // is built or added.
        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonObject == null) {
            return;
        }

        NevesView.NevesExamInfo nevesExamInfo = new NevesView.NevesExamInfo();
        // The question text becomes the exam content, and the answer list is passed as the piece
        // definitions NevesView checks against.
        nevesExamInfo.content = jsonObject.optString("question");
        nevesExamInfo.pieceJson = jsonObject.optString("rightAnswer");

        nevesView = new NevesView(getContext());
        // bindExamInfo returns the view to display, which is added to viewRootLayout at the end of
        // this method once the listeners and hint text are set.
        View view = nevesView.bindExamInfo(nevesExamInfo);
        nevesView.setConverShapeByColorName("brown");
        nevesView.setOnlineQuestionInfo(new OnlineQuestionInfo());
        // The skip button is hidden and onSkip below does nothing, so completing every piece is
        // the only route to the completion dialog.
        nevesView.setSkipBtnVisible(false);

        nevesView.setOnNevesCompleteListener(new NevesView.OnNevesCompleteListener() {
            @Override
            public void onSkip(NevesView.NevesExamInfo nevesExamInfo, long answerTime) {
            }

            @Override
            public void onAllComplete(NevesView.NevesExamInfo nevesExamInfo, long answerTime, List<ResultBean> allList) {
                // Fired after the last piece is placed; the dialog's cancel callback is what
                // finishes this fragment.
                showCompleteDialog();
            }
        });

        nevesView.setOnNevesOnePieceCompleteListener(new NevesView.OnNevesOnePieceCompleteListener() {
            @Override
            public void onPieceComplete(NevesView.NevesExamInfo nevesExamInfo, ResultBean item) {
                // Runs after each completed piece and sets the same encouraging prompt every time.
                guideText.setText("做得好！把其他图形也拼好吧");
            }
        });

        // The hint starts empty and stays that way until the first piece is finished.
        guideText.setText("");

        // Wrap-content size with CENTER_IN_PARENT keeps the puzzle at its natural size in the
        // middle of the root layout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        viewRootLayout.addView(view, layoutParams);
    }

    private void showCompleteDialog() {
        // Touches outside the dialog do not close it, so it can only be dismissed from its own
        // button or a cancel, and a cancel finishes this fragment.
        NevesGuideCompleteDialog dialog = FrameDialog.createCenterDialog(getActivity(), NevesGuideCompleteDialog.class, 0);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogFragment.OnCancelListener() {
            @Override
            public void onCancel(DialogFragment<?> fragment) {
                finish();
            }
        });
        dialog.show(this);
    }

    private void startCountDown() {
        // Trace: countDown starts at 2, and onAnimationStart drops it to 1. The first repeat shows
        // the "two" image and sets it to 0. The second repeat shows "one" and sets it to -1, after
        // which the animation ends.
        countDown = 2;
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
        // Repeat count 2 means three passes of 999 ms each, so the countdown lasts about three
        // seconds.
        alphaAnimation.setDuration(999L);
        alphaAnimation.setRepeatMode(Animation.RESTART);
        alphaAnimation.setRepeatCount(2);
        alphaAnimation.setInterpolator(new LinearInterpolator());

        // Grows from half size to full size around the image's centre on every pass, in step with
        // the fade.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(999L);
        scaleAnimation.setRepeatMode(Animation.RESTART);
        scaleAnimation.setRepeatCount(2);
        scaleAnimation.setInterpolator(new LinearInterpolator());

        // The argument false lets each child keep its own interpolator. Both children share the
        // same duration and repeat count, so tracking only the alpha animation's callbacks is
        // enough to follow the whole set.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);

        countDownNumber.startAnimation(animationSet);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                countDownNumber.setVisibility(View.VISIBLE);
                countDown--;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removes the countdown overlay and tells GrowingIO about the visibility change
                // before the guide overlay is shown, so the two never appear together.
                countDownLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility((View) countDownLayout, View.GONE);
                showGuide();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                switch (countDown) {
                    case 2:
                        countDownNumber.setImageResource(R.drawable.count_down_number_three);
                        break;
                    case 1:
                        countDownNumber.setImageResource(R.drawable.count_down_number_two);
                        break;
                    case 0:
                        countDownNumber.setImageResource(R.drawable.count_down_number_one);
                        break;
                }
                countDown--;
            }
        });
    }

    private void showGuide() {
        GuideBuilder builder = new GuideBuilder(getActivity());

        NevesFirstGuideComponent component1 = new NevesFirstGuideComponent();
        component1.setAnchorView(guideView1);

        NevesSecondGuideComponent component2 = new NevesSecondGuideComponent();
        component2.setAnchorView(guideView2);

        // This component uses the same anchor view as component2, so two guide pieces point at
        // guideView2.
        NevesThirdGuideComponent component4 = new NevesThirdGuideComponent();
        component4.setAnchorView(guideView2);

        // Dims the screen with alpha 102, cuts highlighted holes around both target views with a
        // corner value of 15, and adds the components in order; "0" is the type string passed back
        // to the visibility listener.
        builder.setAlpha(102)
                .addTargetView(guideView1)
                .addTargetView(guideView2)
                .setHighTargetCorner(15)
                .addComponent(component1)
                .addComponent(component2)
                .addComponent(component4)
                .setOnVisibleChangeListener(new GuideBuilder.OnVisibleChangeListener() {
                    @Override
                    public void onShown(String type) {
                    }

                    @Override
                    public void onDismiss(String type) {
                        // The puzzle begins only when the guide overlay is dismissed, so answer
                        // timing does not include time spent on the tutorial.
                        nevesView.start();
                    }
                }, "0")
                .show(getActivity());
    }

    @Override
    public void finish() {
        // The listener is notified before super.finish, while the fragment is still attached.
        if (onFinishListener != null) {
            onFinishListener.onFinish();
        }
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delegates unchanged; key handling is the same as in the base fragment.
        return super.onKeyDown(keyCode, event);
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.onFinishListener = listener;
    }

    /**
     * Lets the host react when the tutorial closes, whether through the back button or the
     * completion dialog being cancelled.
     */
    public interface OnFinishListener {
        void onFinish();
    }
}
