/*
 * Presents one multi-step question: a title, the current step's text with editable blanks, a step
 * progress bar and an optional keypad. Key input arrives through onKeyDown, which either stores a
 * choice or judgement in userAnswer or edits the text of a blank. next() then moves focus to
 * another empty blank, or records the answer into stepAnswers, grades it with checkAnswer, and
 * either asks the ShowDialog host to show a dialog or jumps to the child step picked through
 * choiceToStep. getAnswer serializes stepAnswers together with a stage number. bindQuestion must
 * run first, since most methods read currentStep, stepInfoMap and contentView state that it sets
 * up.
 */
package com.cyvorio.rc.commons.player.question;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solsabex.coretext.CYPageView;
import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYBlock;
import com.solsabex.coretext.blocks.CYEditFace;
import com.solsabex.coretext.blocks.CYPlaceHolderBlock;
import com.solsabex.coretext.blocks.ICYEditable;
import com.solsabex.coretext.event.CYFocusEventListener;
import com.solsabex.coretext.utils.Const;
import com.solsabex.coretext.utils.EditableValue;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.base.coretext.BlankBlock;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.coretext.CoreTextEditFace;
import com.cyvorio.rc.commons.services.QuestionService;
import com.cyvorio.rc.commons.widgets.StepProgressView;
import com.cyvorio.rc.commons.widgets.TipView;
import com.cyvorio.rc.commons.xutils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A host drives this view through IQuestionView: it binds data via getView, forwards keys to
 * onKeyDown, calls next() on submit and collects the result with getAnswer.
 */
public class SolveQuestionView extends RelativeLayout implements IQuestionView {
    private Activity activity;
    private CoreTextBlockBuilder.ParagraphStyle paragraphStyle;
    /**
     * Set from the constructor's pageWidth and pageHeight arguments; styleWidth is read by
     * getNextQuestionIndex.
     */
    private int styleWidth, styleHeight;
    private ShowDialog showDialog;
    protected StepQuestionInfo currentStep;
    /**
     * Key into stepInfoMap for the step on screen; set by bindQuestion and replaced when next()
     * moves to a child step.
     */
    protected int currentStepId = 1;
    protected SolveQuestionInfo questionInfo;
    /**
     * bindQuestion assigns questionInfo.steps here, so this field and the bound info object refer
     * to the same map, keyed by stepId.
     */
    protected HashMap<Integer, StepQuestionInfo> stepInfoMap = new HashMap<>();
    protected IndexChangeListener indexChangeListener;
    /**
     * refreshQuestion looks this up only while it is null, whereas next() reassigns it on every
     * move to a child step.
     */
    protected ICYEditable currentEditable;
    /**
     * Holds choice text for the choice types and "1" or "0" for typeInput; it is null after
     * clearUserAnswer, and onKeyDown never sets it for the fill-blank types.
     */
    protected String userAnswer;
    /**
     * Stage of currentStep, pushed to stepProgressView whenever the step changes.
     */
    protected int currentStage = 1;
    /**
     * next() sets this to the graded step's stage and lowers it by one on a wrong answer;
     * getAnswer reports 3 instead while isRight() holds.
     */
    private int answerStage = 1; // 记录最后回答对的题题目的阶段,还是当前题目的阶段
    protected LinearLayout choiceContainer;
    protected StepProgressView stepProgressView;
    protected TextView questionNoView;
    protected QuestionTextView contentView;
    private ScrollView rootScrollView;
    private QuestionTextView titleView;
    private TipView typeView;
    protected View keyBoardView;
    private QuestionService questionService;
    /**
     * Read once from QuestionService in the constructor and compared with StepQuestionInfo.type to
     * choose behaviour; the three fill-blank variants share every branch.
     */
    private final int typeFillBlank;
    public final int typeSingleChoice;
    private final int typeSort;
    private final int typeDrag;
    private final int typeCalc;
    private final int typeInput;
    private final int typeMark;
    public final int typeMultiChoice;
    private final int typeFillBlankAlt;
    private final int typeFillBlankOther;
    /**
     * Each entry carries questionId, questionID, answer (JSON text or the raw answer), isAdapt,
     * redoAnswerID and spendTime. Choice steps merge into their existing entry, while the other
     * types append a new entry on each graded submit.
     */
    private JSONArray stepAnswers = new JSONArray();// 将step相关的答案记录到这，一起返回
    private NextClickListener nextClickListener;
    /**
     * Set when a wrong answer is graded with needShowOverDialog false; the following next() call
     * only clears it and returns false.
     */
    private boolean pendingRetry = false;
    protected boolean movedToSubStep = false; // 答对后是否进入了下一步骤
    private boolean lastAnswerCorrect = false; // 最后一次判分结果
    /**
     * Decides how next() handles a wrong answer: show the over dialog and return true, or arm
     * pendingRetry and return false.
     */
    private boolean needShowOverDialog = true;
    /**
     * The same empty listener instance is handed to both ShowDialog callbacks.
     */
    private SolveDialogOnClickListener dialogClickListener = new SolveDialogOnClickListener() {

    };
    /**
     * Attached to contentView in initViews, so focus changes on blanks reach indexChangeListener.
     */
    private CYFocusEventListener focusListener = new CYFocusEventListener() {
        @Override
        public void a(boolean focus, int tabId) {
            // The focus flag is not checked: each event reports the zero-based index tabId - 1 and
            // whether every other blank already has text.
            if (indexChangeListener != null) {
                indexChangeListener.onIndexChanged(tabId - 1, currentStepId, areOtherBlanksFilled(tabId));
            }
        }

        @Override
        public void a(int tabId) {
        }
    };

    /**
     * Passing false makes a wrong answer arm pendingRetry instead of showing the over dialog.
     */
    public void setNeedShowOverDialog(boolean need) {
        this.needShowOverDialog = need;
    }

    /**
     * Declares no methods; an instance is only passed to the ShowDialog callbacks.
     */
    public interface SolveDialogOnClickListener {
    }

    /**
     * The context is cast to Activity, so any other Context type throws ClassCastException here.
     */
    public SolveQuestionView(Context context, CoreTextBlockBuilder.ParagraphStyle paragraphStyle, int pageWidth, int pageHeight, ShowDialog dialog) {
        super(context);
        activity = (Activity) context;
        this.paragraphStyle = paragraphStyle;
        this.styleWidth = pageWidth;
        this.styleHeight = pageHeight;
        this.showDialog = dialog;

        // The service is fetched by name and cast. Each type field then takes one getter's value,
        // and if two getters return the same value, the first matching branch in each type check
        // wins.
        questionService = (QuestionService) BaseApp.getAppContext().getSystemService("com.cyvorio.questionType");
        typeFillBlank = questionService.getDefaultType();
        typeSingleChoice = questionService.getSelectRadio();
        typeSort = questionService.getSelectMulti();
        typeDrag = questionService.getSelectJudge();
        typeCalc = questionService.getSelectNotify();
        typeInput = questionService.getResultTypeHomeworkEn();
        typeMark = questionService.getResultEnDictation();
        typeMultiChoice = questionService.getResultWeightTypeMatch();
        typeFillBlankAlt = questionService.getResultEnMatch();
        typeFillBlankOther = questionService.getResultEnExam();

        initViews();
    }

    private void initViews() {
        // Inflating with this as the root attaches the layout to this view, so findViewById on
        // this and on view search the same tree.
        View view = View.inflate(getContext(), R.layout.layout_question_solve, this);

        rootScrollView = (ScrollView) findViewById(R.id.root_view);
        titleView = (QuestionTextView) view.findViewById(R.id.question_content_title);
        stepProgressView = (StepProgressView) view.findViewById(R.id.question_step);
        contentView = (QuestionTextView) view.findViewById(R.id.question_content);
        choiceContainer = (LinearLayout) findViewById(R.id.choice_content);
        questionNoView = (TextView) findViewById(R.id.question_no);
        typeView = (TipView) findViewById(R.id.type_view);
        typeView.setColor(R.color.color_569DFE);

        contentView.setFocusEventListener(focusListener);
    }

    /**
     * finished is set by next() once a last step is answered correctly, after which isRight()
     * returns true whatever the current input is.
     */
    public static class SolveQuestionInfo {
        public String questionId;
        public List<String> stepIds = new ArrayList<>();
        public int currentStepId;
        public HashMap<Integer, StepQuestionInfo> steps = new HashMap<>();
        public int stepCount;
        public String label;
        public boolean finished;
        public int rootStage;
    }

    /**
     * parentStepId links a step to its parent for getStepDepth and findPendingStep, and
     * choiceToStep maps the user's answer, or the fixed key "singleAnswer", to the child stepId.
     * answerList holds the expected answers, and recordAnswer fills fullAnswer for the choice
     * types.
     */
    public static class StepQuestionInfo implements Serializable {
        public String questionId;
        public int type;
        public String text;
        public int stepId;
        public int parentStepId;
        public String extraInfo;
        public List<ChoiceInfo> choices = new ArrayList<>();
        public List<AnswerInfo> answerList = new ArrayList<>();
        public List<AnswerInfo> blankAnswers = new ArrayList<>();
        public List<AnswerInfo> altAnswers = new ArrayList<>();
        public Map<String, Integer> choiceToStep = new HashMap<>();
        public boolean isOptional;
        public boolean isLocked;
        public int blankCount;
        public int blankIndex;
        public String inputAnswer;
        public String tip;
        public String explanation;
        public String hintText;
        public String remark;
        public String hint;
        public String remarkText;
        public String fullAnswer;
        public String imageUrl;
        public String audioUrl;
        public String videoUrl;
        public boolean needSubmit;
        public boolean isAdapted;
        public String redoAnswerId;
        public int stage;
        public boolean isLastStep;
        public boolean isDone;
        public boolean usesSingleAnswer;
        public int orderIndex;
    }

    public static class ChoiceInfo implements Serializable {
        public String choiceId;
        public String choiceText;
        public String choiceLabel;
        public String choiceImage;
        public int choiceOrder;
    }

    public static class AnswerInfo implements Serializable {
        public int blankId;
        public String answerText;
        public String answerExtra;
        public String choices;

        /**
         * Two distinct instances are equal only when blankId is positive, the blankIds match and
         * answerText is non-null and equal; with blankId 0 or below, a different instance is never
         * equal, even one with identical fields.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof AnswerInfo))
                return false;
            AnswerInfo other = (AnswerInfo) obj;
            if (blankId > 0) {
                return blankId == other.blankId && answerText != null && answerText.equals(other.answerText);
            } else {
                return false;
            }
        }
    }

    /**
     * Title rendering passes questionInfo and uses its questionId as the text; step rendering
     * passes null for it and uses the step's text. Empty text leaves the view unchanged.
     */
    protected void renderQuestionText(QuestionTextView contentView, SolveQuestionInfo questionInfo, final StepQuestionInfo stepQuestionInfo) {
        String text = "";
        if (questionInfo != null) {
            text = questionInfo.questionId;
        } else if (stepQuestionInfo != null) {
            text = stepQuestionInfo.text;
        }
        // Layout width is the screen width minus 40 units of Const.DP, applied through d() below.
        int spacing = getContext().getResources().getDisplayMetrics().widthPixels;
        if (!TextUtils.isEmpty(text)) {
            contentView.getPageBuilder(text)
                    .setBlockMaker(new CoreTextBlockBuilder() {
                        @Override
                        protected <T extends CYBlock> T a(TextEnv env, String vsgName, String text) {
                            // "blank" tags become BlankBlock instances with centring and edit-face
                            // rules, "para_begin" tags become paragraph blocks in paragraphStyle,
                            // and every other tag goes to the default builder.
                            if ("blank".equals(vsgName)) {
                                return (T) new BlankBlock(env, text) {

                                    @Override
                                    public void setX(int x) {
                                        // A block with monopoly alignment placed at x 0 is centred
                                        // in the used width; for example, a used width of 600 and
                                        // a block width of 200 give x = 200.
                                        if (getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY && x == 0) {
                                            x = (getTextEnv().getUsedWidth() - getWidth()) / 2;
                                        }
                                        super.setX(x);
                                    }

                                    @Override
                                    protected CYEditFace createEditFace(TextEnv env, ICYEditable editable) {

                                        if (stepQuestionInfo != null && stepQuestionInfo.answerList != null) {
                                            for (int i = 0; i < stepQuestionInfo.answerList.size(); i++) {
                                                AnswerInfo blankAnswer = stepQuestionInfo.answerList.get(i);
                                                JSONObject obj = null;
                                                try {
                                                    obj = new JSONObject(getContent());
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                if (obj != null) {
                                                    if (blankAnswer.blankId == obj.optInt("id", -1)) {
                                                        String blankValue = blankAnswer.answerText.split("\\|")[0];
                                                        if (!TextUtils.isEmpty(blankValue) && blankValue.matches("^[><=+\\-×÷]{1}$")) {
                                                            return new CoreTextEditFace(env, this, CoreTextEditFace.Style.CIRCLE);
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        return super.createEditFace(env, editable);
                                    }
                                };
                            } else if ("para_begin".equals(vsgName)) {
                                return (T) newEditParagraphBlock(paragraphStyle, env, text);
                            }
                            return super.a(env, vsgName, text);
                        }
                    })
                    .setSpacing(spacing - Const.DP * 40)
                    .setEditable(true)
                    .build();
        }
    }

    /**
     * Returns this in every case. Null info, a null step map or a missing current step returns
     * early before rendering, which leaves the previous content on screen.
     */
    public View bindQuestion(final SolveQuestionInfo questionInfo) {
        if (questionInfo == null) {
            return this;
        }
        this.questionInfo = questionInfo;
        this.currentStepId = this.questionInfo.currentStepId;
        this.stepInfoMap = this.questionInfo.steps;
        if (this.stepInfoMap == null) {
            return this;
        }
        this.currentStep = stepInfoMap.get(currentStepId);
        if (this.currentStep == null) {
            return this;
        }
        currentStage = currentStep.stage;
        renderQuestionText(titleView, this.questionInfo, null);
        refreshQuestion();
        return this;
    }

    /**
     * Expects currentStep to be non-null, since its type is read before any null check.
     */
    private void refreshQuestion() {

        stepProgressView.setStepProgress(currentStage);
        if (contentView != null) {
            renderQuestionText(contentView, null, currentStep);

            // For the fill-blank types, focuses the first empty blank in list order and reports
            // its zero-based index to the listener.
            if (currentStep.type == typeFillBlank || currentStep.type == typeFillBlankAlt || currentStep.type == typeFillBlankOther) {
                List<ICYEditable> editables = contentView.getEditableList();

                for (int i = 0; i < editables.size(); i++) {
                    ICYEditable editable = editables.get(i);
                    if (TextUtils.isEmpty(editable.getText())) {
                        contentView.setFocus(editable.getTabId());
                        if (indexChangeListener != null) {
                            indexChangeListener.onIndexChanged(editable.getTabId() - 1, currentStepId, areOtherBlanksFilled(editable.getTabId()));
                        }
                        break;
                    }
                }
            }
        }
        // The answer belongs to the previous step, so it is dropped before the new step is shown.
        clearUserAnswer();

        // Removes the previous step's keypad; the host attaches a new one through addKeyBoard when
        // isInnerKeyBoard allows it.
        if (keyBoardView != null) {
            choiceContainer.removeView(keyBoardView);
            keyBoardView = null;
        }
        if (indexChangeListener != null && currentStep != null) {
            // Choice and input steps have no blanks to track, so they report index 0 with the
            // other-blanks flag true.
            if (currentStep.type == typeSingleChoice || currentStep.type == typeMultiChoice || currentStep.type == typeInput) {
                indexChangeListener.onIndexChanged(0, currentStepId, true);
            } else if (currentStep.type == typeFillBlank || currentStep.type == typeFillBlankOther || currentStep.type == typeFillBlankAlt) {
                List<ICYEditable> editables = contentView.getEditableList();
                for (int i = 0; i < editables.size(); i++) {
                    ICYEditable editable = editables.get(i);
                    if (TextUtils.isEmpty(editable.getText())) {
                        contentView.setFocus(editable.getTabId());
                        if (indexChangeListener != null) {
                            indexChangeListener.onIndexChanged(editable.getTabId() - 1, currentStepId, areOtherBlanksFilled(editable.getTabId()));
                        }
                        break;
                    }
                }
            }
        }
        // Labels the step with its depth; for example, a step whose parent is a root step gets
        // depth 2.
        questionNoView.setText("问题" + getStepDepth(currentStepId) + ":");

        if (currentEditable == null && currentStep != null) {
            // Defaults to tab id 1 when the step lists no answers; otherwise it uses the first
            // answer's blankId.
            int blankId = 1;
            if (currentStep.answerList != null && currentStep.answerList.size() > 0) {
                blankId = currentStep.answerList.get(0).blankId;
            }
            currentEditable = contentView.findEditableByTabId(blankId);
            if (currentEditable != null) {
                contentView.setFocus(blankId);
            }
        }
    }

    public void clearUserAnswer() {
        userAnswer = null;
    }

    /**
     * Counts the step plus each ancestor reached through parentStepId, stopping at the first id
     * not in the map. For example, 3 → 2 → 1 → 0 (absent) gives 3. stepId must be in the map, and
     * parent links must not form a cycle, or the loop never ends.
     */
    protected int getStepDepth(int stepId) {
        int depth = 1;
        StepQuestionInfo currentStep = stepInfoMap.get(stepId);
        StepQuestionInfo parentStep = stepInfoMap.get(currentStep.parentStepId);
        while (parentStep != null) {
            depth += 1;
            parentStep = stepInfoMap.get(parentStep.parentStepId);
        }
        return depth;
    }

    /**
     * Linear scan that returns the first stored entry whose questionId equals the current step's,
     * or null if there is none.
     */
    private JSONObject findAnswerRecord() {
        for (int i = 0; i < stepAnswers.length(); i++) {
            JSONObject object = stepAnswers.optJSONObject(i);
            if (TextUtils.equals(object.optString("questionId"), currentStep.questionId)) {
                return stepAnswers.optJSONObject(i);
            }
        }
        return null;
    }

    private void recordAnswer() {
        if (currentStep == null) {
            return;
        }

        // Choice steps keep one entry per questionId: the first submit creates it, and later
        // submits merge the new choice into the stored one.
        if (currentStep.type == typeSingleChoice || currentStep.type == typeMultiChoice) {
            try {
                JSONObject jo = findAnswerRecord();
                if (jo != null) {
                    JSONArray ja = new JSONArray();
                    // Only the first object of the stored answer array is kept; the rebuilt array
                    // holds just that object with its merged "choice".
                    JSONArray dbja = new JSONArray(jo.optString("answer"));
                    JSONObject dbjo = dbja.optJSONObject(0);
                    String choice = dbjo.optString("choice");
                    dbjo.put("choice", formatChoiceAnswer(choice, userAnswer));
                    ja.put(dbjo);

                    jo.put("answer", ja.toString());
                    StringBuilder sb = new StringBuilder();
                    // fullAnswer joins the previously stored choices without separators and then
                    // the new one; for example, stored "A|C" plus "B" gives "ACB". The stored
                    // value read here is the one from before the merge.
                    if (choice.contains("|")) {
                        String[] split = choice.split("\\|");
                        for (String s : split) {
                            sb.append(s);
                        }
                        currentStep.fullAnswer = sb.toString() + userAnswer;
                    } else {
                        currentStep.fullAnswer = choice + userAnswer;
                    }
                } else {
                    JSONArray ja = new JSONArray();
                    JSONObject item = new JSONObject();
                    // A first choice record uses the string "1" as blank_id and the raw userAnswer
                    // as choice; questionId and questionID carry the same value.
                    item.put("blank_id", "1");
                    item.put("choice", userAnswer);
                    ja.put(item);

                    item = new JSONObject();
                    item.put("questionId", currentStep.questionId);
                    item.put("questionID", currentStep.questionId);
                    item.put("answer", ja.toString());
                    item.put("isAdapt", currentStep.isAdapted ? 1 : 0);
                    item.put("redoAnswerID", currentStep.redoAnswerId == null ? "" : currentStep.redoAnswerId);
                    item.put("spendTime", 0);
                    currentStep.fullAnswer = userAnswer;
                    stepAnswers.put(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (currentStep.type == typeInput) {
            // typeInput stores userAnswer directly rather than as a JSON array, and a new entry is
            // appended on every graded submit.
            try {
                JSONObject jo = new JSONObject();
                jo.put("questionId", currentStep.questionId);
                jo.put("questionID", currentStep.questionId);
                jo.put("answer", userAnswer);
                jo.put("isAdapt", currentStep.isAdapted ? 1 : 0);
                jo.put("redoAnswerID", currentStep.redoAnswerId == null ? "" : currentStep.redoAnswerId);
                jo.put("spendTime", 0);

                stepAnswers.put(jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (currentStep.type == typeFillBlank || currentStep.type == typeFillBlankAlt || currentStep.type == typeFillBlankOther) {
            JSONArray ja = null;
            try {
                ja = new JSONArray();
                List<ICYEditable> editableList = contentView.getEditableList();

                // One object per blank in list order, with the tab id as blank_id and the blank's
                // current text as content.
                for (int i = 0; i < editableList.size(); i++) {
                    ICYEditable editable = editableList.get(i);
                    JSONObject jo = new JSONObject();
                    jo.put("blank_id", editable.getTabId());
                    jo.put("content", editable.getText());
                    ja.put(jo);
                }
                JSONObject jo = new JSONObject();
                jo.put("questionId", currentStep.questionId);
                jo.put("questionID", currentStep.questionId);
                jo.put("answer", ja.toString());
                jo.put("isAdapt", currentStep.isAdapted ? 1 : 0);
                jo.put("redoAnswerID", currentStep.redoAnswerId == null ? "" : currentStep.redoAnswerId);
                jo.put("spendTime", 0);
                stepAnswers.put(jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LogUtil.d("qifa", "答案=====" + stepAnswers.toString());
    }

    /**
     * isRight() also updates lastAnswerCorrect through checkAnswer. For example, a wrong answer at
     * stage 2 that leaves answerStage at 1 is reported as 1 unless the question is finished.
     */
    @Override
    public String getAnswer() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("answerStage", isRight() ? 3 : answerStage);
            jo.put("stepQuestionList", stepAnswers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    public boolean isMovedToSubStep() {
        return movedToSubStep;
    }

    /** 下一题的序号：构造时传入的本题序号（styleWidth）加一，越过题数（styleHeight）时调用方不再显示 */
    public int getNextQuestionIndex() {
        return styleWidth + 1;
    }

    public boolean wasAnswerCorrect() {
        return lastAnswerCorrect;
    }

    @Override
    public boolean next() {
        // Cleared on every call, so it describes only the call just made.
        movedToSubStep = false;
        if (pendingRetry) {
            pendingRetry = false;
            return false;
        }
        if (currentStep == null) {
            return true;
        }

        // With no answer yet, nothing is recorded or graded.
        if (currentStep.type == typeSingleChoice || currentStep.type == typeMultiChoice || currentStep.type == typeInput) {
            if (TextUtils.isEmpty(userAnswer)) {
                return true;
            }
        } else if (currentStep.type == typeFillBlank || currentStep.type == typeFillBlankOther || currentStep.type == typeFillBlankAlt) {
            // Walks the blanks in order and splits the list at the one whose tab id equals
            // CYPageView.a. It picks the first empty blank after the split, otherwise the first
            // empty blank before it, otherwise the split blank itself if empty. For example, with
            // blanks 1 to 4, a split at 2 and blanks 1 and 4 empty, it picks 4; if only 1 is
            // empty, it picks 1. If no tab id matches, the first empty blank wins.
            List<ICYEditable> editableList = contentView.getEditableList();
            if (editableList != null) {
                boolean before = true;
                ICYEditable nearest = null;      // 焦点之后的第一个空位
                ICYEditable nearestEmpty = null; // 焦点之前的第一个空位
                ICYEditable firstEmpty = null;   // 当前焦点所在的空位
                for (int i = 0; i < editableList.size(); i++) {
                    ICYEditable editable = editableList.get(i);
                    if (editable.getTabId() == CYPageView.a) {
                        if (TextUtils.isEmpty(editable.getText())) {
                            firstEmpty = editable;
                        }
                        before = false;
                        continue;
                    } else if (!before && nearest != null) {
                        break;
                    }
                    // Before the split, only the first empty blank is kept; after it, the first
                    // empty one ends the search at the next element.
                    if ((!before || nearestEmpty == null) && TextUtils.isEmpty(editable.getText())) {
                        if (before) {
                            nearestEmpty = editable;
                        } else {
                            nearest = editable;
                        }
                    }
                }
                if (nearest == null) {
                    nearest = nearestEmpty != null ? nearestEmpty : firstEmpty;
                }
                if (nearest != null && TextUtils.isEmpty(nearest.getText())) {
                    contentView.setFocus(nearest.getTabId());
                    // 后面的空自动滚动到指定位置
                    if (nearest instanceof BlankBlock) {
                        BlankBlock blankBlock = (BlankBlock) nearest;
                        Rect blockRect = blankBlock.getBlockRect();
                        LogUtil.d("qifa", "rect.right: " + blockRect.right + ",rect.bottom:" + blockRect.bottom);
                        // Scrolls the root scroll view to the right-bottom corner of the chosen
                        // blank's rectangle.
                        rootScrollView.smoothScrollTo(blockRect.right, blockRect.bottom);
                    }
                    if (indexChangeListener != null) {
                        indexChangeListener.onIndexChanged(nearest.getTabId() - 1, currentStepId, areOtherBlanksFilled(nearest.getTabId()));
                    }
                    // Grading waits until no blank is empty.
                    return true;
                }
            }
        }
        // 会把用户答案记到stepAnswer
        recordAnswer();

        // recordAnswer above runs before grading, so wrong attempts are stored too. This stage is
        // taken from the step just graded, before any move to a child step.
        answerStage = currentStep.stage;

        boolean isRight = checkAnswer();
        lastAnswerCorrect = isRight;
        if (!isRight) {
            // With the over dialog, the stage drop is reported and true is returned; without it,
            // pendingRetry makes the next call a no-op that returns false.
            if (needShowOverDialog) {
                showDialog.showOverDialog(dialogClickListener);
                answerStage = answerStage - 1;
                LogUtil.d("qifa", "error mAnswerStage: " + answerStage);
                return true;
            } else {
                answerStage = answerStage - 1;
                pendingRetry = true;
                LogUtil.d("qifa", "error mAnswerStage: " + answerStage);
                return false;
            }

        } else {
            // 进入答案对应的下一步骤
            if (!currentStep.isLastStep) {
                // The mapped child id is unboxed into an int, so the key, either the fixed
                // "singleAnswer" or the exact userAnswer, must be present in choiceToStep.
                if (currentStep.usesSingleAnswer) {
                    currentStepId = currentStep.choiceToStep.get("singleAnswer");
                } else {
                    currentStepId = currentStep.choiceToStep.get(userAnswer);
                }
                // The label is computed from the new step id before currentStep itself is
                // switched.
                questionNoView.setText("问题" + getStepDepth(currentStepId) + ":");
                currentStep = stepInfoMap.get(currentStepId);
                currentStage = currentStep.stage;
                stepProgressView.setStepProgress(currentStage);
                clearUserAnswer();
                renderQuestionText(contentView, null, currentStep);

                // Focuses the child step's first answer blank, or tab 1 if the child lists no
                // answers.
                int blankId = 1;
                if (currentStep.answerList != null && currentStep.answerList.size() > 0) {
                    blankId = currentStep.answerList.get(0).blankId;
                }

                currentEditable = contentView.findEditableByTabId(blankId);
                if (currentEditable != null) {
                    contentView.setFocus(blankId);
                    indexChangeListener.onIndexChanged(currentEditable.getTabId() - 1, currentStepId, areOtherBlanksFilled(currentEditable.getTabId()));
                }
                if (keyBoardView != null) {
                    choiceContainer.removeView(keyBoardView);
                    keyBoardView = null;
                }
                if (indexChangeListener != null) {
                    if (currentStep.type == typeSingleChoice || currentStep.type == typeMultiChoice) {
                        indexChangeListener.onIndexChanged(0, currentStepId, true);
                    }
                }
                // Lets the host tell a move to a child step apart from the other true results
                // through isMovedToSubStep.
                movedToSubStep = true;
                return true;
            } else {
                // On a correct last step the question is marked finished, and the host is then
                // asked to revisit the nearest ancestor that still has unanswered branches, if
                // there is one.
                if (checkAnswer()) {
                    if (!questionInfo.finished) {
                        questionInfo.finished = true;
                    }
                    StepQuestionInfo step = findPendingStep(currentStep);
                    if (step != null) {
                        showDialog.showStepDialog(dialogClickListener, step, getStepDepth(step.stepId));
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Implemented by the host: showOverDialog follows a wrong answer when needShowOverDialog is
     * true, and showStepDialog offers a pending ancestor step with its depth.
     */
    public static interface ShowDialog {
        void showOverDialog(SolveDialogOnClickListener clickListener);

        void showStepDialog(SolveDialogOnClickListener clickListener, StepQuestionInfo step, int depth);
    }

    /**
     * Climbs from the given step's parent, skipping single-answer parents. For any other parent,
     * it concatenates the choice keys mapped to a non-null, non-zero step and compares only the
     * length with fullAnswer. For example, keys A→5, B→6, C→0 with fullAnswer "AB" match in
     * length, so the search climbs on; with fullAnswer "A", that parent is returned. It returns
     * null once a parent is absent from the map.
     */
    private StepQuestionInfo findPendingStep(StepQuestionInfo currentStep) {
        StepQuestionInfo parent = stepInfoMap.get(currentStep.parentStepId);
        if (parent == null) {
            return null;
        }
        if (parent.usesSingleAnswer) {
            return findPendingStep(parent);
        } else {
            StringBuilder sb = new StringBuilder();
            for (String choice : parent.choiceToStep.keySet()) {
                if (parent.choiceToStep.get(choice) != null && parent.choiceToStep.get(choice) != 0) {
                    sb.append(choice);
                }
            }
            if (sb.length() == parent.fullAnswer.length()) {
                return findPendingStep(parent);
            } else {
                return parent;
            }
        }
    }

    /**
     * Grades only the step on screen against its answerList or inputAnswer; unknown types and a
     * null step give false.
     */
    public boolean checkAnswer() {
        if (currentStep == null) {
            return false;
        }
        boolean result = false;
        if (currentStep.type == typeSingleChoice) {
            List<AnswerInfo> singleAnswers = currentStep.answerList;
            if (singleAnswers != null && !singleAnswers.isEmpty()) {
                LogUtil.d("qifa", "1mAnswer: " + userAnswer + ",singleAnswers.get(0).choices: " + singleAnswers.get(0).choices);
                // A key containing '|' accepts any userAnswer that is a substring of it; for
                // example, "A|C" accepts "A" and "C". Without '|', an exact match is needed.
                if (singleAnswers.get(0).choices.contains("|")) {
                    result = singleAnswers.get(0).choices.contains(userAnswer);

                } else {
                    result = TextUtils.equals(singleAnswers.get(0).choices, userAnswer);
                }
            }

        } else if (currentStep.type == typeMultiChoice) {
            List<AnswerInfo> multiChoiceAnswers = currentStep.answerList;
            if (multiChoiceAnswers != null && !multiChoiceAnswers.isEmpty()) {
                if (multiChoiceAnswers.get(0).choices.contains("|")) {
                    // Strips the separators from the stored key in place, so the step keeps the
                    // stripped form for later calls. The comparison is against userAnswer after
                    // StringUtils.normalize.
                    multiChoiceAnswers.get(0).choices = multiChoiceAnswers.get(0).choices.replace("|", "");
                }
                LogUtil.d("qifa", "7mAnswer: " + userAnswer + ",singleAnswers.get(0).choices: " + multiChoiceAnswers.get(0).choices);
                result = TextUtils.equals(multiChoiceAnswers.get(0).choices, StringUtils.normalize(userAnswer));
            }
        } else if (currentStep.type == typeInput) {
            // Compares with userAnswer, which onKeyDown sets to "1" or "0"; an empty inputAnswer
            // grades false.
            if (!TextUtils.isEmpty(currentStep.inputAnswer)) {
                result = currentStep.inputAnswer.equals(userAnswer);
            }
        } else if (currentStep.type == typeFillBlank || currentStep.type == typeFillBlankOther || currentStep.type == typeFillBlankAlt) {
            List<AnswerInfo> allAnswers = currentStep.answerList;
            Set<String> blankAnswers = new HashSet<>();
            if (allAnswers != null && !allAnswers.isEmpty()) {
                // Builds accepted strings by position: string i joins the i-th '|' alternative of
                // every answer, each followed by '|', with " " filling a missing part. For
                // example, answers "3|4" and "5" give "3|5|" and "4| |". The number of strings
                // comes from the first answer's alternatives.
                String[] split = allAnswers.get(0).answerText.split("\\|");
                for (int i = 0; i < split.length; i++) {        //n个空
                    String singleWholeAnswer = "";
                    for (int j = 0; j < allAnswers.size(); j++) {       //该空对应的m个合法答案
                        String[] splitSingAnswers = allAnswers.get(j).answerText.split("\\|");
                        if (i < splitSingAnswers.length) {
                            singleWholeAnswer += splitSingAnswers[i] + "|";
                        } else {
                            singleWholeAnswer += " |";
                        }
                    }
                    blankAnswers.add(singleWholeAnswer);
                }
            }
            // Joins each blank's text in list order with a trailing '|', so blanks "3" and "5"
            // give "3|5|", which matches the example above.
            List<ICYEditable> editableList = contentView.getEditableList();
            String fillAnswer = "";
            for (int i = 0; i < editableList.size(); i++) {
                fillAnswer += editableList.get(i).getText() + "|";
            }
            if(blankAnswers.contains(fillAnswer)){
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean isRight() {
        lastAnswerCorrect = checkAnswer();
        // Also refreshes lastAnswerCorrect, and a finished question counts as right even if the
        // current input is not.
        return lastAnswerCorrect || questionInfo.finished;
    }

    @Override
    public void setAnswer(String answer) {
    }

    @Override
    public View getView(Object o) {
        return bindQuestion((SolveQuestionInfo) o);
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public void release() {
    }

    @Override
    public void onKeyDown(String value, boolean isclear) {
        LogUtil.d("qifa ", "value: " + value);
        if (currentStep == null) {
            return;
        }
        if (currentStep.type == typeSingleChoice || currentStep.type == typeMultiChoice) {
            // Each key replaces the stored choice rather than adding to it.
            userAnswer = value;
        } else if (currentStep.type == typeInput) {
            // Any value other than "√", including "delete", sets the answer to "0".
            userAnswer = TextUtils.equals(value, "√") ? "1" : "0";

            EditableValue data = contentView.getPageBlock().getTextEnv().getEditableValue(CYPageView.a);
            String content = "";
            if (data != null) {
                content = data.getText();
            }
            if (!TextUtils.equals(value, "delete")) {
                if (isclear) {
                    contentView.setEditableText(CYPageView.a, value);
                } else {
                    contentView.setEditableText(CYPageView.a, content + value);
                }
            } else {
                if (!TextUtils.isEmpty(content)) {
                    contentView.setEditableText(CYPageView.a, content.substring(0, content.length() - 1));
                }
            }
        } else if (currentStep.type == typeFillBlank || currentStep.type == typeFillBlankAlt || currentStep.type == typeFillBlankOther) {
            // Fill-blank steps only edit the text of the blank whose id is CYPageView.a; their
            // graded answer is read back from the blanks in checkAnswer.
            EditableValue data = contentView.getPageBlock().getTextEnv().getEditableValue(CYPageView.a);
            String content = "";
            if (data != null) {
                content = data.getText();
            }
            if (!TextUtils.equals(value, "delete")) {
                if (isclear) {
                    contentView.setEditableText(CYPageView.a, value);
                } else {
                    contentView.setEditableText(CYPageView.a, content + value);
                }
            } else {
                if (!TextUtils.isEmpty(content)) {
                    contentView.setEditableText(CYPageView.a, content.substring(0, content.length() - 1));
                }
            }
        }
    }

    @Override
    public void setIndexChangeListener(IndexChangeListener indexChangeListener) {
        this.indexChangeListener = indexChangeListener;
    }

    @Override
    public void setNextClickListener(NextClickListener nextClickListener) {
        this.nextClickListener = nextClickListener;
    }

    @Override
    public boolean isInnerKeyBoard() {
        if (currentStep == null) {
            return false;
        }
        if (currentStep.type == typeSingleChoice || currentStep.type == typeMultiChoice) {
            return true;
        }
        return false;
    }

    @Override
    public void addKeyBoard(View view) {
        if (currentStep == null) {
            return;
        }
        if (currentStep.type == typeSingleChoice || currentStep.type == typeMultiChoice) {
            // The keypad spans the full width of choiceContainer and wraps its height;
            // refreshQuestion and next() remove it when the step changes.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            keyBoardView = view;
            choiceContainer.addView(view, layoutParams);
        }
    }

    /**
     * Returns false as soon as a blank other than currentTabId has empty text; a null or empty
     * list gives true. For example, with tabs 1 to 3 and only tab 2 empty, asking for tab 2 gives
     * true.
     */
    protected boolean areOtherBlanksFilled(int currentTabId) {
        List<ICYEditable> editables = contentView.getEditableList();
        if (editables != null) {
            for (int i = 0; i < editables.size(); i++) {
                ICYEditable editable = editables.get(i);
                if (TextUtils.isEmpty(editable.getText()) && editable.getTabId() != currentTabId) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * An empty stored answer returns the new choice unchanged. Otherwise the new choice and the
     * stored choices without '|' are concatenated, passed through StringUtils.normalize and
     * rejoined one character per item; for example, "A|C" and "B" concatenate to "BAC" before
     * normalizing. Multi-character choices therefore end up split into single characters.
     */
    private String formatChoiceAnswer(String answer, String currrentChoice) {
        if (TextUtils.isEmpty(answer)) {
            return currrentChoice;
        }
        String[] splitArray = answer.split("\\|");
        String allChoice = currrentChoice;
        for (String splitAnswer : splitArray) {
            allChoice += splitAnswer;
        }
        String newAnswer = "";
        char[] allChoiceChar = StringUtils.normalize(allChoice).toCharArray();
        for (int i = 0; i < allChoiceChar.length; i++) {
            if (i == 0) {
                newAnswer += allChoiceChar[i];
            } else {
                newAnswer += "|" + allChoiceChar[i];
            }
        }
        return newAnswer;
    }

    /**
     * Returns the live map shared with the bound question, not a copy.
     */
    public HashMap<Integer, StepQuestionInfo> getStepInfo() {
        return stepInfoMap;
    }

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return null;
    }
}
