/*
 * Shows a reading question as a passage at the top and a ViewPager of sub-questions below, each
 * page holding the sub-question text and a choice or true/false keyboard. Key presses on a page
 * reach onAnswer, which records the key by page position in answerMap and stores a converted form
 * in the sub-question's extraName, which pages read back when they are rebuilt. createView must
 * run before setAnswer and next, which use the pager and the stored question. getAnswer turns
 * answerMap into a stepQuestionList JSON object, and setAnswer reads the same shape back into
 * answerMap and extraName.
 */
package com.cyvorio.rc.commons.player.question;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.coretext.CYPageView;
import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYBlock;
import com.solsabex.coretext.blocks.CYPlaceHolderBlock;
import com.solsabex.coretext.blocks.ICYEditable;
import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.coretext.BlankBlock;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.player.guide.ReadingReadQuestionGuide;
import com.cyvorio.rc.commons.player.keyboard.ChoiceKeyBoard;
import com.cyvorio.rc.commons.player.keyboard.IKeyBoardView;
import com.cyvorio.rc.commons.player.keyboard.JudgeKeyBoard;
import com.cyvorio.rc.commons.player.keyboard.KeyBoardFactory;
import com.cyvorio.rc.commons.widgets.DragScaleLinearLayout;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadQuestionView implements IQuestionView {
    private Context context;
    private CoreTextBlockBuilder.ParagraphStyle paragraphStyle;
    private CYSinglePageView.Builder builder;
    private IndexChangeListener indexChangeListener;
    private ViewPager viewPager;
    private AnswerPagerAdapter pagerAdapter;
    private TextView countView;
    private TextView currentIndexView;
    private DragScaleLinearLayout slideLayout;
    private int screenHeight;
    private boolean autoNext;
    private QuestionTextView questionContent;
    private int selectedIndex; //当前子问题的索引
    private String answerValue; //当前子问题转换后的答案
    private QuestionInfo selectedQuestion; //当前做的子问题的信息
    private QuestionInfo question; //用于保存主问题的信息

    /**
     * Maps sub-question position to its answer key: "1" or "0" for true/false types 5, 27 and 75,
     * and the bare choice key for types 1 and 24. next() treats a position as answered only by
     * whether it has a key here, and isAllAnswered compares this map's size with the sub-question
     * count.
     */
    private HashMap<Integer, String> answerMap;
    /**
     * Preference key prefix; the user id is appended, so the bottom guide is shown at most once
     * per user.
     */
    private final String bottomGuideKey = "sp_read_question_bottom_guide";

    public ReadQuestionView(Context context, CoreTextBlockBuilder.ParagraphStyle paragraphStyle) {
        this.context = context;
        this.paragraphStyle = paragraphStyle;
        answerMap = new HashMap<>();
    }

    /**
     * 获取试题内容构建器
     */
    @Override
    public CYSinglePageView.Builder getBuilder() {
        return builder;
    }

    /**
     * 加载试题视图
     */
    @Override
    public View getView(Object object) {
        return createView((QuestionInfo) object);
    }

    /**
     * Stores the question before the null check, so a question without sub-questions still
     * replaces the previous one, and null is returned instead of a view.
     */
    public View createView(QuestionInfo question) {
        this.question = question;
        if (question == null || question.subQuestions == null) {
            return null;
        }
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        View questionView = LayoutInflater.from(context).inflate(R.layout.layout_question_english_read, null);
        // Notifies the listener with index -1 and flag false before anything is answered; onAnswer
        // makes the same call with true once every sub-question has an answer.
        if (indexChangeListener != null) {
            indexChangeListener.onIndexChanged(-1, 0, false);
        }
        slideLayout = (DragScaleLinearLayout) questionView.findViewById(R.id.slid_layout);
        countView = (TextView) questionView.findViewById(R.id.tv_question_count);
        currentIndexView = (TextView) questionView.findViewById(R.id.tv_current_index);
        questionContent = (QuestionTextView) questionView.findViewById(R.id.question_content);
        viewPager = (ViewPager) questionView.findViewById(R.id.viewpager);
        // The builder is made from the main question text and is what getBuilder returns, so
        // getBuilder gives null until createView has run.
        builder = questionContent.getPageBuilder(question.question);
        int DESIGN_SCREEN_WIDTH = context.getResources().getDisplayMetrics().widthPixels;
        // "blank" tags become BlankBlocks that centre themselves, "para_begin" tags become
        // paragraph blocks with the style passed to the constructor, and every other tag gets the
        // default block.
        builder.setBlockMaker(new CoreTextBlockBuilder() {
            @Override
            protected <T extends CYBlock> T newBlock(TextEnv textEnv, String name, String content) {
                if ("blank".equals(name)) {
                    BlankBlock blankBlock = new BlankBlock(textEnv, content) {

                        @Override
                        public void setX(int x) {
                            // 独占一行的填空居中显示
                            if (getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY && x == 0) {
                                // Centres the blank within the line width, e.g. spacing 960 and
                                // width 200 give x = (960 - 200) / 2 = 380.
                                x = (getTextEnv().getSpacing() - getWidth()) / 2;
                            }
                            super.setX(x);
                        }
                    };
                    return (T) blankBlock;
                } else if ("para_begin".equals(name)) {
                    return (T) newEditParagraphBlock(paragraphStyle, textEnv, content);
                }
                return super.newBlock(textEnv, name, content);
            }
        }).setSpacing(DESIGN_SCREEN_WIDTH - Const.DP_1 * 40).setEditable(true).build();
        // The passage area starts at half the screen height minus 80 dp, e.g. (1920 / 2) - 240 =
        // 720 pixels when 80 dp is 240 pixels.
        slideLayout.getLayoutParams().height = screenHeight / 2 - UIUtils.dip2px(80);
        final List<QuestionInfo> subQuestions = question.subQuestions;
        // Shows the total as "/N", next to the 1-based current index that onPageSelected writes.
        countView.setText("/" + subQuestions.size());
        pagerAdapter = new AnswerPagerAdapter(context, subQuestions);
        pagerAdapter.setAnswerListener(new AnswerListener() {
            @Override
            public void onAnswer(int position, String key) {
                LogUtil.d("position:" + position + ",key:" + key);
                selectedIndex = position;
                // The answered position becomes the current sub-question even if another page is
                // showing.
                selectedQuestion = subQuestions.get(selectedIndex);
                //如果题目是判断或带选择的填空题，直接拼答案
                if (selectedQuestion.questionType == 5 || selectedQuestion.questionType == 27 || selectedQuestion.questionType == 75) { //判断题
                    // The key itself is rewritten, so answerMap stores "1" for "√" and "0" for any
                    // other key, the same form that isRight compares with rightAnswer and that
                    // fillJudgement reads back.
                    key = key.equals("√") ? "1" : "0";
                    answerValue = key;
                } else if (selectedQuestion.questionType == 1 || selectedQuestion.questionType == 24) {
                    try {
                        // A choice is wrapped as a one-element array,
                        // [{"blank_id":"1","choice":key}], the shape that selectChoice and
                        // extractChoice parse.
                        JSONArray childArr = new JSONArray();
                        JSONObject childObj = new JSONObject();
                        childObj.put("blank_id", "" + "1");
                        childObj.put("choice", key);
                        childArr.put(childObj);
                        answerValue = childArr.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // createPage restores a page from extraName, and findFirstUnanswered checks it to
                // pick the starting page.
                selectedQuestion.extraName = answerValue; //给界面用extra_name字段赋值
                answerMap.put(position, key);
                // With autoNext the pager moves on after 300 ms unless this is the last page, and
                // onAnswer does not report completion in this mode.
                if (autoNext) {
                    if (position + 1 < pagerAdapter.getCount()) {
                        UiThreadHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                viewPager.setCurrentItem(position + 1, true);
                            }
                        }, 300);
                    }
                } else { //如果答案覆盖所有填空项
                    // Without autoNext, completion is reported every time an answer arrives while
                    // all sub-questions are answered, not only on the first such answer.
                    if (isAllAnswered()) {
                        if (indexChangeListener != null) {
                            indexChangeListener.onIndexChanged(-1, 0, true);
                        }
                    }
                }
            }
        });
        // Neither callback of this observer does anything beyond the base class.
        pagerAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {

            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
            }
        });
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Keeps every page instantiated so none is destroyed and rebuilt while swiping; with one
        // sub-question the limit is 0, which ViewPager raises to its minimum of 1.
        viewPager.setOffscreenPageLimit(subQuestions.size() - 1);
        // Defaults to true for a user with no stored flag; showBottomGuide stores false
        // afterwards.
        boolean isShowGuide = AppPreferences.getBoolean(bottomGuideKey + BaseApp.getUserInfo().userId, true);
        if (isShowGuide) {
            showBottomGuide();
        }
        return questionView;
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The pager position is 0-based, so page 0 is shown as "1".
            currentIndexView.setText("" + (position + 1));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Callback from a page's keyboard to the enclosing view, carrying the page position and the
     * raw key.
     */
    interface AnswerListener {
        void onAnswer(int position, String key);
    }

    /**
     * Builds one page per sub-question, each with its own text view and a keyboard chosen by
     * question type.
     */
    private static class AnswerPagerAdapter extends PagerAdapter {
        private Context context;
        private List<QuestionInfo> questions;
        private AnswerListener answerListener;

        public void setAnswerListener(AnswerListener answerListener) {
            this.answerListener = answerListener;
        }

        public AnswerPagerAdapter(Context context, List<QuestionInfo> questions) {
            this.context = context;
            this.questions = questions;
        }

        @Override
        public int getCount() {
            return questions == null ? 0 : questions.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so it is its own key object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public View createPage(ViewGroup container, final int position) {
            View pageView = View.inflate(context, R.layout.question_read_answer_item, null);
            LinearLayout answerContainer = (LinearLayout) pageView.findViewById(R.id.layout_container);
            final QuestionTextView questionView = (QuestionTextView) pageView.findViewById(R.id.question_content);
            final QuestionInfo info = questions.get(position);
            pageView.setTag(info);
            // The sub-question text is built editable so its blanks can take focus and receive
            // text.
            questionView.getPageBuilder(info.question).setEditable(true).build(); //启动题目编辑
            // 获取首个填空，设置选中
            if ((questionView.getEditableList() != null && questionView.getEditableList().size() > 0)) {
                ICYEditable firstEditable = questionView.getEditableList().get(0);
                if (firstEditable.isFocusable()) {
                    firstEditable.setFocus(true);
                }
            }
            final IKeyBoardView keyboardView = createKeyBoard(info);
            if (keyboardView != null) {
                answerContainer.addView(keyboardView.getView());
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) keyboardView.getView().getLayoutParams();
                // True/false keyboards get 60 dp of top margin, choice keyboards 20 dp on each
                // side.
                if (keyboardView instanceof JudgeKeyBoard) {
                    layoutParams.setMargins(0, UIUtils.dip2px(60), 0, 0);
                } else if (keyboardView instanceof ChoiceKeyBoard) {
                    layoutParams.setMargins(UIUtils.dip2px(20), 0, UIUtils.dip2px(20), 0);
                }
                keyboardView.setKeyDownListener(new IKeyBoardView.KeyDownListener() {
                    @Override
                    public void onKeyDown(String key) {
                        //判断题通过填空向CYTextView填充内容
                        if (info.questionType == 5 || info.questionType == 27
                                || info.questionType == 75) {
                            questionView.setEditableText(CYPageView.FOCUS_TAB, key);
                        }
                        if (answerListener != null) {
                            answerListener.onAnswer(position, key);
                        }
                    }
                });
            }
            // The page is attached to the pager before the saved answer is restored onto it.
            container.addView(pageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            String exName = info.extraName;
            // Restores a saved answer from extraName: true/false into the first blank, choices by
            // highlighting the matching item.
            if ((info.questionType == 5 || info.questionType == 27 || info.questionType == 75)) {
                //取出题目作答记录
                if (questionView.getEditableList().size() > 0) {
                    fillJudgement(questionView.getEditableList().get(0), exName);
                }
            } else if (info.questionType == 1 || info.questionType == 24) {
                selectChoice(answerContainer, exName);
            }
            return pageView;
        }

        /**
         * Reads the choice of the last array element, then highlights every row whose tag equals
         * it by turning its text white and selecting it.
         */
        public void selectChoice(LinearLayout answerContainer, String exName) {
            if (TextUtils.isEmpty(exName)) return;
            String value = "";
            try {
                JSONArray jsonArray = new JSONArray(exName);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject child = (JSONObject) jsonArray.opt(i);
                    value = child.getString("choice");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //获取选项根节点
            LinearLayout choiceRoot = ((LinearLayout) answerContainer.getChildAt(1));
            int len = choiceRoot.getChildCount();
            for (int i = 0; i < len; i++) {
                LinearLayout choiceItem = (LinearLayout) choiceRoot.getChildAt(i).findViewById(R.id.question_choice_item);
                String choiceKey = (String) choiceItem.getTag();
                if (TextUtils.equals(value, choiceKey)) {
                    ((TextView) choiceItem.findViewById(R.id.choice)).setTextColor(Color.WHITE);
                    choiceItem.setSelected(true);
                }
            }
        }

        public void fillJudgement(ICYEditable editable, String exName) {
            if (TextUtils.isEmpty(exName)) return;
            if (editable != null) {
                // "1" is shown as "√" and any other non-empty value as "×".
                editable.setText(TextUtils.equals(exName, "1") ? "√" : "×");
            }
        }

        /**
         * 通过题目类型获取题目对应的键盘
         */
        private IKeyBoardView createKeyBoard(QuestionInfo question) {
            IKeyBoardView subKeyBoard = null;
            int type = question.questionType;
            KeyBoardFactory kbf = KeyBoardFactory.getInstance();
            if (type == 1 || type == 24) {
                ChoiceKeyBoard choice = (ChoiceKeyBoard) kbf.createKeyBoard(context, kbf.getKeyboardType(question), question);
                subKeyBoard = choice;
            } else if (type == 5 || type == 27 || type == 75) {
                JudgeKeyBoard judgeKBD = (JudgeKeyBoard) kbf.createKeyBoard(context, kbf.getKeyboardType(question), question);
                judgeKBD.setSaveCheckedStatus(true);
                subKeyBoard = judgeKBD;
            }
            return subKeyBoard;
        }
    }

    /**
     * 自动匹配第一个未填写的题目
     */
    private int findFirstUnanswered(List<QuestionInfo> subQuestions) {
        int currentIndex = 0;
        for (int i = 0; i < subQuestions.size(); i++) {
            QuestionInfo questionInfo = subQuestions.get(i);
            if (questionInfo.questionType == 5 || questionInfo.questionType == 27 || questionInfo.questionType == 75) {
                if (TextUtils.isEmpty(questionInfo.extraName)) {
                    currentIndex = i;
                    break;
                }
            } else if (questionInfo.questionType == 1 || questionInfo.questionType == 24) {
                String answerJson = questionInfo.extraName;
                String result = extractChoice(answerJson);
                if (TextUtils.isEmpty(result)) {
                    currentIndex = i;
                    break;
                }
            }
        }
        return currentIndex;
    }

    /**
     * 显示底部滑动提示
     */
    private void showBottomGuide() {
        // The context is cast to Activity, so this view must be created with an Activity context.
        new GuideBuilder((Activity) context).setTargetView(null).setAlpha(180)
                .setAutoDismiss(true)
                .addComponent(new ReadingReadQuestionGuide())
                .show((Activity) context);
        AppPreferences.setValue(bottomGuideKey + BaseApp.getUserInfo().userId, false);
    }

    /**
     * 恢复作答记录
     */
    @Override
    public void setAnswer(String jsonStr) {
        // Expects {"stepQuestionList":[{"answer":...},...]} with entries in sub-question order,
        // matched by index. Choice answers go into answerMap as the extracted key and others as
        // stored; the pager then jumps to the first unanswered sub-question.
        if (TextUtils.isEmpty(jsonStr)) return;
        try {
            JSONObject json = new JSONObject(jsonStr);
            JSONArray arr = json.optJSONArray("stepQuestionList");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.optJSONObject(i);
                String exName = item.optString("answer");
                QuestionInfo questionInfo = question.subQuestions.get(i);
                if (!TextUtils.isEmpty(exName)) {
                    questionInfo.extraName = exName;//主题swiper里面用这个参数判断是否做了
                    if (questionInfo.questionType != 1 && questionInfo.questionType != 24) {
                        answerMap.put(i, exName);
                    } else {
                        answerMap.put(i, extractChoice(exName));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int index = findFirstUnanswered(question.subQuestions);
        viewPager.setCurrentItem(index);
    }


    /**
     * 选择题和判断题是填一个空
     */
    public boolean isAllAnswered() {
        // Needs one entry per sub-question and then a non-empty value in each, e.g. three
        // sub-questions with keys only for 0 and 1 give false.
        if (question != null && question.subQuestions != null && answerMap.size() == question.subQuestions.size()) {
            boolean isAllAnswered = areAllAnswersFilled();
            if (isAllAnswered) {
                return true;
            }
        }
        return false;
    }

    public boolean areAllAnswersFilled() {
        // Reads keys 0 to size-1, so it relies on the keys being consecutive positions.
        for (int i = 0; i < answerMap.size(); i++) {
            String value = answerMap.get(i);
            if (TextUtils.isEmpty(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 切换题目
     */
    @Override
    public boolean next() {
        // When answers remain, looks for a position without a key after the current page, then
        // wraps to 0 through the current page, moves there and returns true. Example: four pages,
        // current 2, keys {0, 2, 3} gives page 1. If every position has a key but some value is
        // empty, neither search finds one and page 0 is chosen. Returns false when all are
        // answered.
        boolean allAnswered = isAllAnswered();
        if (!allAnswered) {
            //找寻下一个不occupied的填空
            int count = question.subQuestions.size();
            int cur = viewPager.getCurrentItem();
            //找当前索引后面的题目
            int result = 0;
            boolean next = false;
            int i = cur + 1;
            while (i < count) {
                if (!answerMap.containsKey(i)) {
                    result = i;
                    next = true;
                    break;
                }
                i++;
            }
            if (!next) {
                //从头找不occupied的pos，包括当前题
                int j = 0;
                while (j <= cur) {
                    if (!answerMap.containsKey(j)) {
                        result = j;
                        break;
                    }
                    j++;
                }
            }
            viewPager.setCurrentItem(result);
            return true;
        }
        return false;
    }

    /**
     * 返回作答正确率
     */
    @Override
    public int getCorrectScore() {
        return 0;
    }

    /**
     * 返回是否作答正确
     */
    @Override
    public boolean isRight() {
        // True/false answers are compared with rightAnswer as "1" or "0", and every other type
        // with the first right choice; any mismatch or missing answer returns false at once.
        List<QuestionInfo> subQuestions = question.subQuestions;
        for (int i = 0; i < subQuestions.size(); i++) {
            QuestionInfo subQuestion = subQuestions.get(i);
            String rightAnswer = "";
            if (subQuestion.questionType == 5 || subQuestion.questionType == 27 || subQuestion.questionType == 75) {
                rightAnswer = subQuestion.rightAnswer;
                String myAnswer = answerMap.get(i);
                if (!TextUtils.equals(rightAnswer, myAnswer)) {
                    return false;
                }
            } else {
                if (!TextUtils.equals(subQuestion.rightAnswers.get(0).choice, answerMap.get(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onKeyDown(String key, boolean isHandWriting) {

    }

    /**
     * 转换选择题的选项
     */
    public String extractChoice(String extraName) {
        if (TextUtils.isEmpty(extraName)) {
            return "";
        }
        String choice = "";
        try {
            JSONArray arr = new JSONArray(extraName);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = (JSONObject) arr.opt(i);
                choice = item.getString("choice");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return choice;
    }


    /**
     * Rebuilt from answerMap on every getAnswer call.
     */
    private JSONArray stepAnswers = new JSONArray();

    /**
     * 重置作答结果
     */
    private void resetAnswers() {
        stepAnswers = null;
        stepAnswers = new JSONArray();
    }

    /**
     * 组装作答结果
     */
    private void buildAnswerJson() {
        if (question == null || question.subQuestions == null) {
            return;
        }
        resetAnswers();
        for (int i = 0; i < question.subQuestions.size(); i++) {
            QuestionInfo questionInfo = question.subQuestions.get(i);
            if (questionInfo.questionType == 1 || questionInfo.questionType == 24) {
                try {
                    JSONArray childArr = new JSONArray();
                    JSONObject childObj = new JSONObject();
                    childObj.put("blank_id", "" + "1");
                    String answerKey = "";
                    // Only a stored key replaces the empty default, which TextUtils.isEmpty
                    // treats as unanswered.
                    if (answerMap.containsKey(i)) {
                        answerKey = answerMap.get(i);
                    }
                    childObj.put("choice", answerKey);
                    childArr.put(childObj);

                    JSONObject answerJson = new JSONObject();
                    // The id is written under both spellings of the key.
                    answerJson.put("questionId", questionInfo.questionId);
                    answerJson.put("questionID", questionInfo.questionId);
                    answerJson.put("type", 0);
                    String answer = childArr.toString();
                    if (TextUtils.isEmpty(answerKey)) {
                        answer = "";
                    }
                    answerJson.put("answer", answer);
                    answerJson.put("isAdapt", questionInfo.isAdapt ? 1 : 0);
                    answerJson.put("redoAnswerID", questionInfo.redoAnswerId == null ? "" : questionInfo.redoAnswerId);
                    answerJson.put("spendTime", 0);
                    stepAnswers.put(answerJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (questionInfo.questionType == 5 || questionInfo.questionType == 27
                    || questionInfo.questionType == 75) {
                try {
                    JSONObject answerJson = new JSONObject();
                    answerJson.put("questionId", questionInfo.questionId);
                    answerJson.put("questionID", questionInfo.questionId);
                    answerJson.put("type", 0);
                    String answer = answerMap.get(i);
                    answerJson.put("answer", answer);
                    answerJson.put("isAdapt", questionInfo.isAdapt ? 1 : 0);
                    answerJson.put("redoAnswerID", questionInfo.redoAnswerId == null ? "" : questionInfo.redoAnswerId);
                    answerJson.put("spendTime", 0);
                    stepAnswers.put(answerJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取题目作答结果
     */
    @Override
    public String getAnswer() {
        // Each call rebuilds the list from the current answerMap before wrapping it.
        buildAnswerJson();
        JSONObject json = new JSONObject();
        try {
            json.put("stepQuestionList", stepAnswers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 释放
     */
    @Override
    public void release() {

    }

    @Override
    public void setNextClickListener(NextClickListener nextClickListener) {
    }

    @Override
    public boolean isInnerKeyBoard() {
        return false;
    }

    @Override
    public void addKeyBoard(View rootView) {

    }

    /**
     * 设置题目索引变化监听
     */
    @Override
    public void setIndexChangeListener(IndexChangeListener listener) {
        this.indexChangeListener = listener;
    }

    /**
     * 设置是否自动切换题目
     */
    public void setAutoNext(boolean isAutoNext) {
        // Must be set before answers arrive: onAnswer reads it on every answer to choose between
        // advancing the page and reporting completion.
        this.autoNext = isAutoNext;
    }
}
