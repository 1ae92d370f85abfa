/*
 * Shows one question in a read-only preview above a form where the teacher ticks error types and
 * writes a description, then posts that feedback to the server. The question comes from the
 * fragment arguments, and its questionType picks which preview container is shown and handed to
 * QuestionFactory. Without a question object but with a questionId, a web view loads the question
 * detail page instead. Ticked boxes are kept in order in selectedCheckBoxes, and submit joins
 * their tags for onProcess to post. onGet shows a success dialog, closes the page and notifies
 * PreviewAndEditQuestionFragment. The doAssignHomeworkLog argument gates most of the event
 * logging.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.HybirdWebView;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineBaseQuestions;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkDetail;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.DictationVoiceView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.EnEssayView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.EnSentenceBlanksView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionFactory;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionReadingView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.VoiceView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.eng.EngSpeakExamQuestionView;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.EventConsts;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.MultiAutoBreakLayout;
import com.cyvorio.rc.teacher.widgets.arrange.ArrangeResultLayout;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 错题反馈页
 */
public class ErrorQuestionFeedbackFragment extends BaseUIFragment<UIFragmentHelper> {
    /**
     * The question shown in the preview, read from the "question" argument. When it is null the
     * page falls back to the questionId-only web view path, and the submit log and request send no
     * question type or sectionId.
     */
    private OnlineBaseQuestions question;
    /**
     * Read from the arguments, but replaced by question.questionId whenever a question object is
     * present, so the posted feedback and the change broadcast always use the question's own id.
     */
    private String questionId;
    private String subject;
    /**
     * Defaults to "" when the argument is absent. Submit compares it with "source_assign_generic"
     * to decide on one extra log event.
     */
    private String source;
    private String homeworkId;
    private LinearLayout selectQuestionLayout;
    private LinearLayout listeningSortLayout;
    private LinearLayout selectLayout;
    private MultiAutoBreakLayout optionsLayout;
    private QuestionTextView questionTextView;

    private QuestionReadingView readingView;
    public EnSentenceBlanksView sentenceBlanksView;
    public EnEssayView essayView;
    private VoiceView voiceView;
    private DictationVoiceView dictationVoiceView;
    private EngSpeakExamQuestionView engSpeakView;

    /**
     * Written as "N." into feedbackIndexView when non-empty, although that view is set to GONE in
     * onViewCreatedImpl.
     */
    private String questionNo;
    private TextView feedbackIndexView;

    private TextView submitButton;
    private HybirdWebView webView;
    private QuestionTextView makeSentenceQuestionView;
    private TextView makeSentenceView;
    private ArrangeResultLayout arrangeResultView;
    private ArrangeResultLayout arrangeSelectResultView;
    private EditText feedbackEditText;
    private CheckBox checkBoxSelect1;
    private CheckBox checkBoxSelect2;
    private CheckBox checkBoxSelect3;
    private CheckBox checkBoxSelect4;
    private CheckBox checkBoxSelect5;
    private CheckBox checkBoxSelect6;
    private TextView lastCountView;
    /**
     * Built again on every call to finish(), so each back press gets a fresh confirmation dialog.
     */
    private CommonDialog feedbackDialog;

    /**
     * The checked boxes in the order they were ticked. This order sets the order of tags in the
     * submitted string. The change listener keeps each box in the list at most once.
     */
    private List<CompoundButton> selectedCheckBoxes = new ArrayList<>();
    /**
     * When false, neither logAssignHomework nor the per-checkbox codes log anything.
     */
    private boolean doAssignHomeworkLog;
    private boolean mathGenericOldFlow;//老的
    /**
     * Used only on submit, together with source, to send the extra old-flow event.
     */
    private boolean dailyHomeworkOldFlow;
    private String homeworkType;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);

        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // With no arguments every field keeps its default (null, false). The page then renders
        // neither the question preview nor the web view, and submit still works with a null
        // questionId.
        if (getArguments() != null) {
            question = (OnlineBaseQuestions) getArguments().getSerializable("question");
            questionId = getArguments().getString("questionId");
            subject = getArguments().getString("subject");
            homeworkId = getArguments().getString("homework_id");
            // A "subject_type" argument overrides "subject". If it is absent, the value read one
            // line above is kept as the default.
            subject = this.getArguments().getString("subject_type", subject);
            questionNo = getArguments().getString("question_no");
            doAssignHomeworkLog = getArguments().getBoolean("do_assign_homework_log");
            mathGenericOldFlow = getArguments().getBoolean("homework_math_generic_old_flow");
            dailyHomeworkOldFlow = getArguments().getBoolean("daily_homework_type_old_zizhu");
            homeworkType = getArguments().getString("homework_type");
            source = getArguments().getString("source", "");
        }
        // Inflated with a null parent, so the fragment framework attaches the root view.
        return View.inflate(getActivity(), R.layout.fragment_error_feedback, null);
    }

    @Override
    public void onViewCreatedImpl(View view,
                                  Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Pan mode keeps the focused description box visible above the keyboard without resizing
        // the layout. The keyboard also stays hidden when the page opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        getUIFragmentHelper().getBoxTitleBar().setTitle("错题反馈");

        engSpeakView = (EngSpeakExamQuestionView) view.findViewById(R.id.eng_speak_question_view);
        webView = (HybirdWebView) view.findViewById(R.id.hy_webView);
        questionTextView = (QuestionTextView) view.findViewById(R.id.qtv);
        makeSentenceView = (TextView) view.findViewById(R.id.tv_make_sentence);
        optionsLayout = (MultiAutoBreakLayout) view.findViewById(R.id.mb_options);
        selectLayout = (LinearLayout) view.findViewById(R.id.ll_select);
        arrangeResultView = (ArrangeResultLayout) view.findViewById(R.id.ar_question);
        arrangeSelectResultView = (ArrangeResultLayout) view.findViewById(R.id.ar_question_select);
        checkBoxSelect1 = (CheckBox) view.findViewById(R.id.cb_select_1);
        checkBoxSelect2 = (CheckBox) view.findViewById(R.id.cb_select_2);
        checkBoxSelect3 = (CheckBox) view.findViewById(R.id.cb_select_3);
        checkBoxSelect4 = (CheckBox) view.findViewById(R.id.cb_select_4);
        checkBoxSelect5 = (CheckBox) view.findViewById(R.id.cb_select_5);
        checkBoxSelect6 = (CheckBox) view.findViewById(R.id.cb_select_6);
        lastCountView = (TextView) view.findViewById(R.id.tv_last_count);
        makeSentenceQuestionView = (QuestionTextView) view.findViewById(R.id.qtv_make_sentence);
        feedbackEditText = (EditText) view.findViewById(R.id.et_feedback);
        feedbackIndexView = (TextView) view.findViewById(R.id.layout_feedback_index_tv);
        // The index view starts hidden. The text set just below is applied but not shown unless
        // something else makes the view visible.
        feedbackIndexView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(questionNo)) {
            feedbackIndexView.setText(questionNo + ".");
        }

        // 让输入框自身处理滑动，抬起手指后再交还给父布局
        feedbackEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v,
                                   MotionEvent event) {
                // This runs on every touch event. Returning false lets the EditText still handle
                // the touch itself for scrolling, selection and focus.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });

        feedbackEditText.setHint("(必填)请至少填写10个字描述错误内容，我们会尽快为您处理");
        // The length filter caps the text at 200 characters, so the counter below can never go
        // past "200/200".
        InputFilter[] filters = {new InputFilter.LengthFilter(200)};
        feedbackEditText.setFilters(filters);
        feedbackEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start,
                                          int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s,
                                      int start,
                                      int before,
                                      int count) {
                // At the cap the counter turns red and a toast appears. Example: with 57
                // characters it shows "57/200" in grey, and at the 200th character it shows
                // "200/200" in red. The toast repeats on every further change while the text stays
                // at 200.
                if (!TextUtils.isEmpty(s.toString()) && s.length() >= 200) {

                    lastCountView.setText("200/200");
                    lastCountView.setTextColor(getResources().getColor(R.color.color_fb2929));
                    ToastUtil.showToast(getActivity(), "最多输入200字");
                } else {
                    if (TextUtils.isEmpty(s.toString())) {
                        lastCountView.setText("0/200");
                    } else {
                        lastCountView.setText(s.length() + "/200");
                    }
                    lastCountView.setTextColor(getResources().getColor(R.color.color_c2c2c2));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 输入内容后打点
                logAssignHomework("835");
            }
        });
        selectQuestionLayout = (LinearLayout) view.findViewById(R.id.ll_question_select);
        makeSentenceView.setVisibility(View.GONE);
        arrangeResultView.setVisibility(View.GONE);
        arrangeResultView.setVisibility(View.GONE);
        listeningSortLayout = (LinearLayout) view.findViewById(R.id.ll_question_listening_sort);
        readingView = (QuestionReadingView) view.findViewById(R.id.ll_reading);
        sentenceBlanksView = (EnSentenceBlanksView) view.findViewById(R.id.ll_blank_view);
        essayView = (EnEssayView) view.findViewById(R.id.ll_essay_view);
        voiceView = (VoiceView) view.findViewById(R.id.ll_en_voice);
        dictationVoiceView = (DictationVoiceView) view.findViewById(R.id.ll_en_dictation_voice);

        if (question != null) {
            // A MultiQuestionInfo carries its own subjectType, and other question classes fall
            // back to the fragment's subject. A type of "0" gives the third checkbox one label,
            // and any other value, including null, gives it the other.
            String type = question instanceof MultiQuestionInfo ? ((MultiQuestionInfo) (question)).subjectType : subject;
            checkBoxSelect3.setText(TextUtils.equals(type,"0") ? "解析错误" : "音频错误");
            selectQuestionLayout.setVisibility(View.VISIBLE);
            questionTextView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            readingView.setVisibility(View.GONE);
            essayView.setVisibility(View.GONE);
            sentenceBlanksView.setVisibility(View.GONE);
            listeningSortLayout.setVisibility(View.GONE);
            engSpeakView.setVisibility(View.GONE);
            // questionViews is a static list on QuestionFactory and is shared by every screen that
            // uses it. It is emptied here before this screen dispatches its own question.
            QuestionFactory.questionViews.clear();

            // Each branch below shows one container and hides the ones it does not use, then
            // passes that container to dispatchQuestionWithSubView. questionTextView is passed in
            // every dispatch, even in branches that have just hidden it.
            if (question.questionType == 3 || question.questionType == 74) {
                makeSentenceView.setVisibility(View.VISIBLE);
                optionsLayout.setVisibility(View.VISIBLE);
                makeSentenceQuestionView.setVisibility(View.VISIBLE);
                QuestionFactory.dispatchQuestionWithSubView(question, questionTextView, null, null, optionsLayout, makeSentenceQuestionView);
            } else {
               makeSentenceQuestionView.setVisibility(View.GONE);
                if ((question.questionType == 17 || question.questionType == 30)) {
                    questionTextView.setVisibility(View.GONE);
                    readingView.setVisibility(View.VISIBLE);
                    // 延迟到阅读视图布局完成后再填充内容
                    readingView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Answers and analysis are hidden because the page only previews the
                            // question for feedback.
                            readingView.setAnswerVisible(false);
                            readingView.setAnalysisVisible(false);
                            // Assumes that any question here that is not a MultiQuestionInfo is an
                            // OnlineHomeworkDetail.Question, because the else branch casts to that
                            // class to reach readingHomework.
                            if (question instanceof MultiQuestionInfo) {
                                readingView.setReadingData(((MultiQuestionInfo) question).readingData);
                            } else {
                                readingView.bindHomeworkInfo(((OnlineHomeworkDetail.Question) question).readingHomework);
                            }
                        }
                    }, 300);
                } else if (question.questionType == 16 || question.questionType == 25 || question.questionType== 73) {
                    listeningSortLayout.setVisibility(View.VISIBLE);
                    QuestionFactory.dispatchQuestionWithSubView(question, questionTextView, null, null, listeningSortLayout, null);
                } else if (question.questionType == 2 || question.questionType == 28 || question.questionType == 64) {
                    optionsLayout.setVisibility(View.VISIBLE);
                    makeSentenceView.setVisibility(View.VISIBLE);
                    QuestionFactory.dispatchQuestionWithSubView(question, questionTextView, null, null, selectQuestionLayout, optionsLayout);
                } else if (question.questionType == 12 || question.questionType== 72) {
                    // For these types the question text and options are hidden unless the subject
                    // type is "2". For "2" they stay visible alongside selectLayout.
                    if (!TextUtils.equals(type, "2")){
                        questionTextView.setVisibility(View.GONE);
                        makeSentenceQuestionView.setVisibility(View.GONE);
                        optionsLayout.setVisibility(View.GONE);
                    }
                    // null + "" evaluates to the four-character string "null", not a null
                    // reference, so this call passes a different third argument from the branches
                    // that pass null.
                    QuestionFactory.dispatchQuestionWithSubView(question, questionTextView, null + "", null, selectLayout, optionsLayout);
                } else if (question.questionType == 18 || question.questionType == 19 || question.questionType == 20 || question.questionType == 50 || question.questionType == 51 || question.questionType == 52 || question.questionType == 53) {
                    questionTextView.setVisibility(View.GONE);
                    voiceView.setVisibility(View.VISIBLE);
                    // The voice view is put in preview mode before the factory fills it.
                    voiceView.setPreviewMode(true);
                    QuestionFactory.dispatchQuestionWithSubView(question, questionTextView, null + "", null, voiceView, optionsLayout);
                } else if (question.questionType == 37 || question.questionType == 38
                        || question.questionType == 39 || question.questionType == 40) {
                    engSpeakView.setVisibility(View.VISIBLE);
                    // Speaking-exam types skip QuestionFactory and are bound directly from
                    // questionType and scoreInfo.
                    engSpeakView.bindExamData(question.questionType, question.scoreInfo);
                }  else if (question.questionType == 60) {
                    essayView.setVisibility(View.VISIBLE);
                    // The essay type is also bound directly on its own view instead of through the
                    // factory.
                    essayView.bindQuestion((OnlineBaseQuestions) question, null + "", null);
                } else if (question.questionType == 61) {
                    questionTextView.setVisibility(View.GONE);
                    makeSentenceView.setVisibility(View.GONE);
                    makeSentenceQuestionView.setVisibility(View.GONE);
                    optionsLayout.setVisibility(View.GONE);
                    sentenceBlanksView.setVisibility(View.VISIBLE);
                    QuestionFactory.dispatchQuestionWithSubView(question, questionTextView, "", null, selectLayout, optionsLayout);
                } else if (question.questionType == 65) {
                    questionTextView.setVisibility(View.GONE);
                    dictationVoiceView.setVisibility(View.VISIBLE);
                    QuestionFactory.dispatchQuestionWithSubView(question, questionTextView, "", null, dictationVoiceView, optionsLayout);
                } else {
                    makeSentenceView.setVisibility(View.GONE);
                    optionsLayout.setVisibility(View.GONE);
                    QuestionFactory.dispatchQuestionWithSubView(question, questionTextView, null, null, selectQuestionLayout, null);
                }

            }
            // Overrides any questionId argument, so onProcess and onGet use the id carried by the
            // question.
            this.questionId = question.questionId;
        } else if (questionId != null) {
            // With no question object, the third checkbox always uses the same fixed label,
            // whatever the subject.
            checkBoxSelect3.setText("解析错误");

            selectQuestionLayout.setVisibility(View.GONE);
            questionTextView.setVisibility(View.GONE);

            // JavaScript, wide viewport, app cache and database storage are switched on before the
            // detail page loads, and scroll bars are hidden.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setDatabaseEnabled(true);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            LogUtil.d("ErrorQuestionFeedbackFragment", OnlineServices.getQuestionDetailUrl(questionId));
            webView.loadUrl(OnlineServices.getQuestionDetailUrl(questionId));
            webView.setVisibility(View.VISIBLE);
         }
        submitButton = (TextView) view.findViewById(R.id.tv_btn);
        submitButton.setText("提交");
        // Listeners are attached after the content is set up. Ticking a box only changes
        // selectedCheckBoxes, and submit reads that list.
        submitButton.setOnClickListener(submitClickListener);
        checkBoxSelect1.setOnCheckedChangeListener(checkedChangeListener);
        checkBoxSelect2.setOnCheckedChangeListener(checkedChangeListener);
        checkBoxSelect3.setOnCheckedChangeListener(checkedChangeListener);
        checkBoxSelect4.setOnCheckedChangeListener(checkedChangeListener);
        checkBoxSelect5.setOnCheckedChangeListener(checkedChangeListener);
        checkBoxSelect6.setOnCheckedChangeListener(checkedChangeListener);
    }

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // Adding only when absent and removing only when present keeps selectedCheckBoxes free
            // of duplicates even if the callback fires twice for the same state.
            if (isChecked) {
                if (!selectedCheckBoxes.contains(buttonView)) {
                    selectedCheckBoxes.add(buttonView);
                }
            } else {
                if (selectedCheckBoxes.contains(buttonView)) {
                    selectedCheckBoxes.remove(buttonView);
                }
            }
            if (doAssignHomeworkLog) {
               // Each of the six boxes maps to a pair of codes: the first for ticking and the
               // second for unticking. For example, ticking cb_select_3 logs "826" and unticking
               // it logs "827".
               String code = "";
                switch (buttonView.getId()) {
                    case R.id.cb_select_1:
                        code = isChecked ? "822" : "823";
                        break;
                    case R.id.cb_select_2:
                        code = isChecked ? "824" : "825";
                        break;
                    case R.id.cb_select_3:
                        code = isChecked ? "826" : "827";
                        break;
                    case R.id.cb_select_4:
                        code = isChecked ? "828" : "829";
                        break;
                    case R.id.cb_select_5:
                        code = isChecked ? "830" : "831";
                        break;
                    case R.id.cb_select_6:
                        code = isChecked ? "832" : "833";
                        break;
                }
                BoxLogUtils.logEvent(code);
            }
        }
    };

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 提交反馈
            logAssignHomework("837");

            // Validation order: at least one error type must be ticked, then the trimmed
            // description must be at least 10 characters. For example, "  abc   defg  " trims to
            // "abc   defg", which is 10 characters and passes. The "837" event above is logged
            // before these checks, so rejected taps are logged too.
            if (selectedCheckBoxes.size() == 0) {
                ToastUtil.showToast(getActivity(), "请选择相应的错题类型");
                return;
            }
            if (feedbackEditText.getText().toString().trim().length() < 10){
                ToastUtil.showToast(getActivity(), "描述至少需要10个字");
                return;
            }
            HashMap<String, String> keyValuePairMap1 = new HashMap<>();
            // A feedback opened with only a questionId has no question, so its type is logged as "".
            keyValuePairMap1.put("questionType", question != null ? "" + question.questionType : "");
            UmengUtils.logEvent(EventConsts.reportMistakeSubmit, keyValuePairMap1);
            BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishHWLog.ERROR_FEEDBACK_SUBMIT, keyValuePairMap1, false);

            // Both conditions must hold for the extra event: the page opened from the generic
            // assign source and the old daily flow flag is set.
            if (TextUtils.equals(source, "source_assign_generic") && dailyHomeworkOldFlow) {
                BoxLogUtils.logEvent("hzxx223");
            }

            // Joins the tags of the ticked boxes in tick order with commas and no spaces. For
            // example, ticking boxes whose tags are "t2" and then "t5" gives "t2,t5". Every box in
            // the list needs a tag, because toString() is called on each one.
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < selectedCheckBoxes.size(); i++) {
                sb.append(selectedCheckBoxes.get(i).getTag().toString());
                if (i != selectedCheckBoxes.size() - 1) {
                    sb.append(",");
                }
            }

            // The joined tag string is what onProcess later reads as objects[0] to build the
            // request.
            loadDefaultData(2, sb.toString());
        }
    };


    @Override
    public BaseObject onProcess(int type,
                                int page,
                                Object... objects) {
        // Posts feedback only when a first argument is present. Calls without one fall through to
        // the base class's onProcess.
        String url = OnlineServices.getQuestionFeedbackUrl();
        if (objects != null && objects[0] != null) {
            String feedback = "";
            // The description is trimmed, and an empty box sends "". Without a question no
            // sectionId is sent.
            if (!TextUtils.isEmpty(feedbackEditText.getText().toString())) {
                feedback = feedbackEditText.getText().toString().trim();
            }
            // The request carries the question id, the joined error-type tags, the description,
            // the optional sectionId and the homework id.
            ArrayList<KeyValuePair> pairs = OnlineServices.buildQuestionFeedbackParams(questionId, (String) objects[0], feedback, question != null ? question.sectionId : null, homeworkId);
            // BaseObject is the empty result type that DataAcquirer fills from the response.
            return new DataAcquirer<BaseObject>().post(url, pairs, new BaseObject());
        }
        return super.onProcess(type, page, objects);
    }


    @Override
    public void onGet(int type,
                      int page,
                      BaseObject baseObject,
                      Object... objects) {
        // Reached after the post returns. The success dialog closes the page through its dismiss
        // listener or through the 500 ms timer below.
        super.onGet(type, page, baseObject, objects);
        final ErrorFeedbackSuccessDialog errorFeedbackSuccessDialog = (ErrorFeedbackSuccessDialog) Fragment.instantiate(getActivity(), ErrorFeedbackSuccessDialog.class.getName(), null);
        errorFeedbackSuccessDialog.setOnDismissListener(new ErrorFeedbackSuccessDialog.OnDismissListener() {
            @Override
            public void onDismiss() {
                // super.finish() bypasses this class's finish(), so closing after a successful
                // submit never asks to confirm abandoning the feedback.
                ErrorQuestionFeedbackFragment.super.finish();
            }
        });
        showFragment(errorFeedbackSuccessDialog);

        // Closes the dialog and the page automatically after 500 ms, so the user does not have to
        // dismiss it.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                errorFeedbackSuccessDialog.finish();
                ErrorQuestionFeedbackFragment.super.finish();

            }
        }, 500);

        // The bundle holding questionId is sent to the fragments listed in getFriendsTags so they
        // can react to the new feedback.
        Bundle bundle = new Bundle();
        bundle.putString("questionId", questionId);
        this.notifyFriendsDataChange(bundle);
    }

    /**
     * A single gate for plain event keys: nothing is logged unless the page was opened with
     * do_assign_homework_log.
     */
    void logAssignHomework(String key) {
        if (doAssignHomeworkLog) {
            BoxLogUtils.logEvent(key);
        }
    }

    @Override
    public void finish() {
        // Back or close goes through here. Empty description text closes at once, and any typed
        // text first asks for confirmation. A dialog result of 0 closes the page, and every result
        // dismisses the dialog.
        feedbackDialog = (CommonDialog) DialogUtils.showMessageDialog(getActivity(), "确定放弃本次错题反馈？",
                "确定", "取消", "", new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog paramFrameDialog,
                                               int paramInt) {
                        if (paramInt == 0) {
                            ErrorQuestionFeedbackFragment.super.finish();
                        }
                        paramFrameDialog.dismiss();
                    }
                });
        // If the dialog reports itself as already shown, the page closes directly instead of
        // showing it again.
        if (!feedbackDialog.isShown()) {
            if (!TextUtils.isEmpty(feedbackEditText.getText().toString())) {
                feedbackDialog.show(ErrorQuestionFeedbackFragment.this);
            } else {
                super.finish();
            }
        } else {
            super.finish();
        }

    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle args) {
        // PreviewAndEditQuestionFragment is the only friend, so it alone receives the notification
        // sent from onGet.
        return new Class[]{PreviewAndEditQuestionFragment.class};
    }

    @Override
    public void setVisibleToUser(boolean isVisible) {
        super.setVisibleToUser(isVisible);
        // When the page stops being visible, the shared audio player is paused so preview audio
        // does not keep playing. Any failure to get or pause the service is printed and ignored.
        if (!isVisible) {
            try {
                PlayerBusService service = (PlayerBusService) App.getApp().getSystemService("player_bus");
                service.pause();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // The "821" event is logged on destroy with the subject, whether or not feedback was
        // submitted.
        BoxLogUtils.AssignHomeworkLog.log(subject, "821");
    }
}
