/*
 * Shows a preview of practice questions generated from a homework's recognition results, and lets
 * the teacher change the question count or go on to assign them. While the first request runs, a
 * Lottie splash plays and the title bar is hidden. onGet or onFail sets dataLoaded and stops the
 * splash from looping, so the next animation end calls showResult, which reveals the list and sets
 * up the title bar once. The request URL uses questionCount, so choosing a new count in the dialog
 * reloads the same fragment. QuestionAdapter only forwards row creation and binding to
 * headerAdapter, so both must hold the same question list.
 */
package com.cyvorio.rc.teacher.modules.homeworkCheck;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.commons.widgets.BoxLottieAnimationView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineOcrPreviewInfo;
import com.cyvorio.rc.teacher.modules.homework.assign.ErrorQuestionFeedbackFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.QuestionMathHeaderAdapter;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectClassFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.OnCallbackListener;
import com.cyvorio.rc.teacher.modules.homeworkCheck.dialog.OcrPreviewQuestionDialog;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.GuideBubblePopupWindow;
import com.cyvorio.rc.teacher.widgets.OcrPreviewAnimation;

import java.util.ArrayList;
import java.util.List;

public class OcrPreviewQuestionFragment extends BaseUIFragment<UIFragmentHelper> {

    protected ListView listView;
    private QuestionMathHeaderAdapter headerAdapter;
    private QuestionAdapter questionAdapter;

    private TextView titleTextView;
    private TextView questionNumberTextView;
    private TextView assignTextView;

    private BoxLottieAnimationView splashAnimationView;
    private RelativeLayout animationLayout;

    /**
     * Read from the fragment arguments in onCreateImpl; they stay null when no arguments were
     * passed.
     */
    private String homeworkId;
    private String homeworkType;
    private String classId;

    /**
     * Latest server response; null until onGet runs or when the response is null, and the assign
     * and count dialogs then leave out its values.
     */
    private OnlineOcrPreviewInfo previewInfo;

    private OcrPreviewAnimation previewAnimation;
    private IAnimatorListener loadingListener;

    /**
     * Count sent to the server; -1 until the teacher picks a value, and the URL then carries "-1".
     */
    private int questionCount = -1;
    /**
     * Set by both onGet and onFail, so the splash ends even when loading fails.
     */
    private boolean dataLoaded = false;

    private GuideBubblePopupWindow guidePopup;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        if (getArguments() != null) {
            homeworkId = getArguments().getString("homework_id");
            homeworkType = getArguments().getString("homework_type");
            classId = getArguments().getString("bundle_args_class_id");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_ocr_preview_question_layout, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        previewAnimation = (OcrPreviewAnimation) view.findViewById(R.id.ocr_preview_animation);
        // Called from onGet and onFail to turn off looping, so the current play runs to its end
        // and onAnimationEnd can call showResult.
        loadingListener = new IAnimatorListener() {
            @Override
            public void onLoadFinished() {
                if (splashAnimationView != null) {
                    splashAnimationView.loop(false);
                }
            }
        };

        assignTextView = (TextView) view.findViewById(R.id.pq_assign_tv);
        assignTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BoxLogUtils.logEvent("600300");
                // Items come from questionAdapter, which holds the same list as headerAdapter
                // after onGet.
                List<MultiQuestionInfo> questionInfoList = questionAdapter.getItems();
                List<String> questionList = new ArrayList<>();
                if (questionInfoList != null && questionInfoList.size() > 0) {
                    for (int i = 0; i < questionInfoList.size(); i++) {
                        MultiQuestionInfo info = questionInfoList.get(i);
                        if (info != null) {
                            // Each entry is "questionId|questionType"; null items are skipped.
                            questionList.add(info.questionId + "|" + info.questionType);
                        }
                    }
                }

                Bundle bundle = new Bundle();

                bundle.putString("subject_type", "0");
                bundle.putString("homework_type", homeworkType);
                bundle.putInt("homework_type", 16);
                bundle.putString("homework_id", homeworkId);
                bundle.putInt("homework_assign_type", 16);
                bundle.putBoolean("from_ocr_recommend_exercise", true);

                if (previewInfo != null) {
                    bundle.putInt("question_num", previewInfo.questionNum);
                    bundle.putString("homework_name", previewInfo.homeworkName);
                }

                // List.toString gives a bracketed, comma-separated string, for example ids 11 and
                // 12 of type 2 become "[11|2, 12|2]".
                bundle.putString("question_ids", questionList.toString());
                bundle.putString("bundle_args_class_id", classId);

                // The same value is also stored in preferences, not only in the arguments.
                PreferencesController.putInt("homework_type", 16);

                SelectClassFragment fragment = newFragment(getActivity(), SelectClassFragment.class);
                fragment.setArguments(bundle);
                showFragment(fragment);
            }
        });

        listView = (ListView) view.findViewById(R.id.lv_question);
        headerAdapter = createHeaderAdapter();
        headerAdapter.setCompactMode(true);
        headerAdapter.setShowFeedback(true);
        headerAdapter.setCallbackListener(callback);
        headerAdapter.setHomeworkType("50");
        questionAdapter = new QuestionAdapter(getActivity());
        listView.setAdapter(questionAdapter);
        addHeaderView();
        // Hidden during the loading animation; showResult makes it visible again.
        getUIFragmentHelper().getBoxTitleBar().setVisibility(View.GONE);

        animationLayout = (RelativeLayout) view.findViewById(R.id.layout_animation);

        splashAnimationView = (BoxLottieAnimationView) view.findViewById(R.id.lottie_splash_ani);
        //页面加载动画
        splashAnimationView.setScale(1.0f);
        splashAnimationView.setScale(0.5f);
        // The first play covers only the first half of the animation.
        splashAnimationView.setMaxProgress(0.5f);
        splashAnimationView.playAnimation();
        // After 3000 ms the splash restarts on its second half, looping until data arrives; if
        // data is already in, it plays once and ends.
        splashAnimationView.postDelayed(new Runnable() {
            @Override
            public void run() {
                splashAnimationView.cancelAnimation();
                splashAnimationView.setMaxProgress(1f);
                splashAnimationView.setMinProgress(0.5f);
                splashAnimationView.playAnimation();
                if (dataLoaded) {
                    splashAnimationView.loop(false);
                } else {
                    splashAnimationView.loop(true);
                }
            }
        }, 3000);

        splashAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A play ending before data arrives does nothing; the looping second half keeps
                // the splash up until loadingListener stops the loop.
                if (dataLoaded) {
                    showResult();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        List<String> animationStrings = new ArrayList<>();
        animationStrings.add("正在分析本次口算批改结果");
        animationStrings.add("正在分析学生知识点掌握");
        animationStrings.add("正在生成针对性口算练习…");
        previewAnimation.setData(animationStrings, 1200);
        loadDefaultData(0, 1);
        // The splash stays on top until showResult hides animationLayout.
        showContent();
        BoxLogUtils.logEventWithParams("600294", null, true);
    }

    @Override
    public BaseObject onProcess(int requestor, int requestCode, Object... objects) {
        DataAcquirer<OnlineOcrPreviewInfo> dataAcquirer = new DataAcquirer<OnlineOcrPreviewInfo>();
        // questionCount is sent as text; for example, after choosing 20 the request uses "20".
        String url = OnlineServices.getOcrPreviewUrl(homeworkId, "" + questionCount);
        return dataAcquirer.get(url, new OnlineOcrPreviewInfo());
    }

    @Override
    public void onGet(int requestor, int requestCode, BaseObject baseObject, Object... objects) {
        super.onGet(requestor, requestCode, baseObject, objects);
        BoxLogUtils.logEventWithParams("600295", null, true);

        dataLoaded = true;
        loadingListener.onLoadFinished();

        // The header title and count are set even when questions is null; both stay unchanged when
        // the whole response is null.
        previewInfo = (OnlineOcrPreviewInfo) baseObject;
        if (previewInfo != null) {
            if (previewInfo.questions != null) {
                // headerAdapter does the row binding, so it gets the same list as questionAdapter;
                // the second list is empty.
                headerAdapter.setData(previewInfo.questions, new ArrayList());
                questionAdapter.setItems(previewInfo.questions);
                questionAdapter.notifyDataSetChanged();
            }
            titleTextView.setText(previewInfo.homeworkName);
            questionNumberTextView.setText("共" + previewInfo.questionNum + "道题");
        }
    }

    @Override
    public void onFail(int requestor, int requestCode, BaseObject baseObject, Object... objects) {
        super.onFail(requestor, requestCode, baseObject, objects);
        dataLoaded = true;
        // Failure also ends the splash, so showResult shows whatever list is already loaded.
        loadingListener.onLoadFinished();
    }

    private void showResult() {
        // Only the first call sets up the title bar and guide, so repeated animation ends or
        // reloads add no second listener or popup.
        if (getUIFragmentHelper().getBoxTitleBar().getVisibility() != View.VISIBLE) {
            getUIFragmentHelper().getBoxTitleBar().setVisibility(View.VISIBLE);
            getUIFragmentHelper().getBoxTitleBar().setTitle("浏览习题");
            TextView rightTextView = getUIFragmentHelper().getBoxTitleBar().getRightTextView();
            rightTextView.setTextColor(BaseApp.getAppContext().getResources().getColorStateList(R.color.selector_blue));

            getUIFragmentHelper().getBoxTitleBar().setRightText("修改题量", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BoxLogUtils.logEvent("600297");
                    // The bundle stays null when there is no response yet, and the dialog then
                    // gets no range or current count.
                    Bundle bundle = null;
                    if (previewInfo != null) {
                        bundle = new Bundle();
                        bundle.putInt("minCount", previewInfo.minCount);
                        bundle.putInt("maxCount", previewInfo.maxCount);
                        bundle.putInt("step", previewInfo.step);
                        bundle.putInt("currentCount", previewInfo.questionNum);
                    }
                    OcrPreviewQuestionDialog dialog = OcrPreviewQuestionDialog.newInstance(getActivity(), bundle);
                    dialog.setOnPreviewListener(new OcrPreviewQuestionDialog.OnOcrPreviewDialogListener() {
                        @Override
                        public void onNumberChosen(int number) {
                            BoxLogUtils.logEvent("600299");
                            // A reload happens only on a change; since questionCount starts at -1,
                            // the first choice always reloads, even when it equals the count
                            // shown.
                            if (number != questionCount) {
                                questionCount = number;
                                // On reload the splash is already hidden, so onGet only refreshes
                                // the list and header text.
                                loadData(0, 2);
                            }
                        }
                    });
                    dialog.show(OcrPreviewQuestionFragment.this);
                }
            });

            showGuide();
        }
        // Pausing ends the splash, which is then hidden together with its container.
        splashAnimationView.pauseAnimation();
        animationLayout.setVisibility(View.GONE);
    }

    /**
     * Protected so a subclass can supply a different header adapter; the base version starts with
     * empty lists.
     */
    protected QuestionMathHeaderAdapter createHeaderAdapter() {
        return new QuestionMathHeaderAdapter(getActivity(), new ArrayList<>(), new ArrayList<>());
    }

    private void addHeaderView() {
        View headerView = View.inflate(getContext(), R.layout.header_ocr_preview_question_layout, null);
        listView.addHeaderView(headerView);
        titleTextView = (TextView) headerView.findViewById(R.id.ocr_header_title);
        questionNumberTextView = (TextView) headerView.findViewById(R.id.ocr_header_question_number);
    }

    private void showGuide() {
        // The key includes the current user id and defaults to true, so each user sees the bubble
        // once; the flag is cleared right after showing.
        if (AppPreferences.getBoolean("show_guide" + Utils.getCurrentUserId(), true)) {
            if (guidePopup == null) {
                guidePopup = new GuideBubblePopupWindow(getActivity(), "可根据您的教学需要，修改题量", R.drawable.bg_guide_popu);
                // Anchored to the right title text, shifted 30 dp to the left.
                guidePopup.show(getUIFragmentHelper().getBoxTitleBar().getRightTextView(), -UIUtils.dip2px(30.0f), 0);
                AppPreferences.setValue("show_guide" + Utils.getCurrentUserId(), false);
            }
        }
    }

    /**
     * Only feedback opens a screen; add, remove and click do nothing in this preview.
     */
    OnCallbackListener callback = new OnCallbackListener() {
        @Override
        public void onQuestionAdd(MultiQuestionInfo multiQuestionInfo) {
        }

        @Override
        public void onQuestionRemove(MultiQuestionInfo multiQuestionInfo) {

        }

        @Override
        public void onQuestionClick(MultiQuestionInfo multiQuestionInfo, View simpleView) {

        }

        @Override
        public void onQuestionFeedback(MultiQuestionInfo multiQuestionInfo) {
            Bundle bundle = new Bundle();
            // The whole question is passed as a Serializable, together with its subject type.
            bundle.putSerializable("question", multiQuestionInfo);
            bundle.putString("subject_type", multiQuestionInfo.subjectType);
            bundle.putBoolean("do_assign_homework_log", false);
            ErrorQuestionFeedbackFragment feedbackFragment = newFragment(getActivity(), ErrorQuestionFeedbackFragment.class);
            feedbackFragment.setArguments(bundle);
            showFragment(feedbackFragment);
        }
    };

    /**
     * Each row reuses headerAdapter's item view and ItemHolder, storing the holder as the view tag
     * so recycled views skip a new lookup.
     */
    class QuestionAdapter extends SingleTypeAdapter<MultiQuestionInfo> {
        public QuestionAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QuestionMathHeaderAdapter.ItemHolder holder = null;
            if (convertView == null) {
                convertView = headerAdapter.createItemView();
                holder = new QuestionMathHeaderAdapter.ItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (QuestionMathHeaderAdapter.ItemHolder) convertView.getTag();
            }
            // Position counts only the question rows, because ListView wraps this adapter behind
            // the header view.
            headerAdapter.bindItemView(position, holder, parent);
            return convertView;
        }
    }

    public interface IAnimatorListener {
        void onLoadFinished();
    }

    @Override
    public void finish() {
        // The guide popup is dismissed before leaving so it does not stay attached to the closing
        // screen.
        if (guidePopup != null) {
            guidePopup.dismiss();
        }
        BoxLogUtils.logEvent("600296");
        super.finish();
    }
}
