/*
 * Shows a timed analysing screen, then opens RecommendHomeworkFragmentNew for the class and
 * section given in the arguments. onViewCreatedImpl adds eight status rows to checkingContainer,
 * reveals its last child and starts a ten-second Lottie progress animation. showNextAnalysisItem
 * then moves the last child of checkingContainer to the top of container, first after 500 ms and
 * then every 800 ms, and container's LayoutTransition listener turns each moved row into a
 * finished one. When one child is left, the progress animator is cancelled, the next screen opens
 * and this fragment finishes. finish logs the elapsed seconds only if the animator was still
 * running.
 */
package com.cyvorio.rc.teacher.modules.homework.recommend;

import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.commons.widgets.BoxLottieAnimationView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.daily.RecommendHomeworkFragmentNew;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;

import java.util.HashMap;

public class OrderHomeworkFragment extends BaseUIFragment<UIFragmentHelper> {
    private LinearLayout container;

    private String className;
    private String classId;
    private String cityName;
    private String sectionId;
    private RelativeLayout checkingContainer;


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        if (getArguments() != null) {
            // Read once here: classId and sectionId are forwarded to the next screen, while
            // className and cityName only go into row text.
            className = getArguments().getString("class_name");
            classId = getArguments().getString("class_id");
            cityName = getArguments().getString("cityName");
            sectionId = getArguments().getString("section_id");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View mView = View.inflate(getActivity(), R.layout.fragment_order_homework, null);
        return mView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        getUIFragmentHelper().getBoxTitleBar().setTitle("定制针对性强化练习");
        BoxLogUtils.logEvent("600353");
        // Start of the timing that finish reports when the user leaves before the sequence ends.
        startTime = System.currentTimeMillis();
        checkingContainer = (RelativeLayout) view.findViewById(R.id.ll_container_checking);
        container = (LinearLayout) view.findViewById(R.id.ll_container);

        // Needs the layout to give ll_container a LayoutTransition, because getLayoutTransition()
        // returns null otherwise. The callbacks run for the views the transition animates,
        // including each row moved in. The third parameter shadows the container field and is that
        // view.
        container.getLayoutTransition().addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition layoutTransition, ViewGroup viewGroup, View container, int i) {
                TextView txt = (TextView) container.findViewById(R.id.txt_result);
                // Replacing the ellipsis can safely repeat, e.g. "正在匹配题型题量..." becomes "正在匹配题型题量"
                // and stays that way on later calls.
                txt.setText(txt.getText().toString().replace("...", ""));
                ImageView imageView = (ImageView) container.findViewById(R.id.img_result);
                imageView.setVisibility(View.VISIBLE);
                ViewCompat.animate(imageView).scaleX(1f);
                ViewCompat.animate(imageView).scaleY(1f);

            }

            @Override
            public void endTransition(LayoutTransition layoutTransition, ViewGroup viewGroup, View view, int i) {
                // Once a row has settled, it shrinks to 95% around a pivot taken from its x
                // position.
                view.setPivotX(view.getX());
                ViewCompat.animate(view).scaleX(0.95f);
                ViewCompat.animate(view).scaleY(0.95f);
            }
        });

        // Must run before the getChildAt call below, which needs the rows to be in
        // checkingContainer already.
        buildAnalysisItems();
        lottieView = (BoxLottieAnimationView) view.findViewById(R.id.lottie_splash_ani);
        lottieView.setScale(1);
        lottieView.setScale(0.5f);
        // Drives the Lottie frame from 0 to 1 over 10 s. The sequence cancels it when it ends, and
        // finish uses isRunning() to tell whether the user left before that.
        progressAnimator = ValueAnimator.ofFloat(0, 1.0f).setDuration(10000);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lottieView.setProgress((float)valueAnimator.getAnimatedValue());
            }
        });
        progressAnimator.start();

        // The child added last is the first row shown. It becomes visible now and is moved 500 ms
        // later.
        View itemView = checkingContainer.getChildAt(checkingContainer.getChildCount() - 1);
        itemView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(itemView, View.VISIBLE);
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                showNextAnalysisItem();
            }
        }, 500);
    }

    private ValueAnimator progressAnimator;

    /**
     * Rows are added in reverse display order, since showNextAnalysisItem always takes the last
     * child. The row added last (preference analysis) is shown first. If checkingContainer starts
     * empty, the sequence stops with the first-added completion row still in it. Every other text
     * ends in "...", which the transition listener strips once the row is moved.
     */
    protected void buildAnalysisItems() {
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);

        View completeView = View.inflate(getContext(), R.layout.layout_analysis_item, null);
        TextView completeText = (TextView)completeView.findViewById(R.id.txt_result);
        completeText.setText("完成");
        checkingContainer.addView(completeView, params);

        View predictView = View.inflate(getContext(), R.layout.layout_analysis_item, null);
        TextView predictText = (TextView)predictView.findViewById(R.id.txt_result);
        predictText.setText("正在预测练习效果" + "...");
        checkingContainer.addView(predictView, params);

        View syllabusView = View.inflate(getContext(), R.layout.layout_analysis_item, null);
        TextView syllabusText = (TextView)syllabusView.findViewById(R.id.txt_result);
        syllabusText.setText("正在为您生成整体教学建议" + "...");
        checkingContainer.addView(syllabusView, params);

        View questionView = View.inflate(getContext(), R.layout.layout_analysis_item, null);
        TextView questionText = (TextView)questionView.findViewById(R.id.txt_result);
        questionText.setText("正在匹配题型题量" + "...");
        checkingContainer.addView(questionView, params);

        View teaProgView = View.inflate(getContext(), R.layout.layout_analysis_item, null);
        TextView teaProgText = (TextView)teaProgView.findViewById(R.id.txt_result);
        teaProgText.setText("正在匹配教学进度、教学场景" + "...");
        checkingContainer.addView(teaProgView, params);

        View cityView = View.inflate(getContext(), R.layout.layout_analysis_item, null);
        TextView cityText = (TextView)cityView.findViewById(R.id.txt_result);
        cityText.setText("正在匹配" + cityName + "教学情况" + "...");
        checkingContainer.addView(cityView, params);

        View classView = View.inflate(getContext(), R.layout.layout_analysis_item, null);
        TextView classText = (TextView)classView.findViewById(R.id.txt_result);
        classText.setText("正在匹配" + className + "学情" + "...");
        checkingContainer.addView(classView, params);

        View finalView = View.inflate(getContext(), R.layout.layout_analysis_item, null);
        TextView finalText = (TextView)finalView.findViewById(R.id.txt_result);
        finalText.setText("正在分析您的布置偏好" + "...");
        checkingContainer.addView(finalView, params);
    }

    private void showNextAnalysisItem() {
        // The row is removed before it is added because a View can have only one parent. Adding it
        // at index 0 puts the newest finished row at the top of container.
        View itemView = checkingContainer.getChildAt(checkingContainer.getChildCount() - 1);
        checkingContainer.removeView(itemView);
        container.addView(itemView, 0);
        // Worked case with only the eight built rows in checkingContainer: seven moves happen, at
        // 500 ms and then every 800 ms up to 5300 ms. The next screen then opens near 5800 ms and
        // the fragment finishes near 6300 ms, before the 10 s animator would end.
        if (checkingContainer.getChildCount() == 1) {
            progressAnimator.cancel();
            // Opens the next screen at 500 ms and finishes this one at 1000 ms. Both check
            // isFinished(), so leaving earlier stops them.
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinished()) {
                        HashMap<String, String> param = new HashMap<>();
                        param.put("source", "2");
                        BoxLogUtils.logEventWithParams("600355", param, false);
                        Bundle bundle = new Bundle();
                        bundle.putString("class_id", classId);
                        bundle.putString("section_id", sectionId);
                        bundle.putInt("RECOMMEND_FROM", 3);
                        showFragment(RecommendHomeworkFragmentNew.class, bundle);
                    }
                }
            }, 500);
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinished()) {
                        finish();
                    }
                }
            }, 1000);
        } else {
            // The new last child is the next row to move. It is shown now so it is on screen
            // during the 800 ms wait.
            View nextView = checkingContainer.getChildAt(checkingContainer.getChildCount() - 1);
            nextView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(nextView, View.VISIBLE);

            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Ends the chain once the fragment has finished, so no more rows are moved.
                    if (!isFinished()) {
                        showNextAnalysisItem();
                    }
                }
            }, 800);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Checked after super.finish(). The sequence cancels the animator before it calls finish
        // itself, so only an earlier exit is logged.
        if (progressAnimator.isRunning()) {
            HashMap<String, String> param = new HashMap<>();
            // Whole seconds by integer division, e.g. 3700 ms gives "3".
            param.put("time", "" + (System.currentTimeMillis() - startTime) / 1000);
            BoxLogUtils.logEventWithParams("600354", param, false);
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Keeps the update listener from setting Lottie progress after the view is destroyed.
        progressAnimator.cancel();
    }

    private long startTime;
    private BoxLottieAnimationView lottieView;
}
