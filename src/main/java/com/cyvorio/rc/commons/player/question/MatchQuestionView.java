/*
 * Shows a matching question and checks the links the user draws. The constructor builds a scroll
 * view once, and loadQuestion reuses it for each question. loadQuestion reads the first answer's
 * JSON, which maps blank ids to arrays of option ids, into blankIds and optionIds, then builds the
 * page from the question text with custom blocks for the "blank" and "para_begin" tags. The user's
 * links are read back as JSON text from the builder's editable value under key 300, which next,
 * isRight, getAnswer and isUserAnswerFilled all check against the parsed ids. loadQuestion must
 * run before any of those, because builder is null until then.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYBlock;
import com.solsabex.coretext.blocks.CYPlaceHolderBlock;
import com.solsabex.coretext.utils.Const;
import com.solsabex.coretext.utils.EditableValue;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.base.coretext.BlankBlock;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc: 连线题
 */
public class MatchQuestionView implements IQuestionView {
    private Context context;
    private MatchQuestionInfo question;
    /**
     * Null until loadQuestion runs, and replaced on each later call.
     */
    private CYSinglePageView.Builder builder;
    /**
     * Blank ids from the right answer, in the order first seen, with no duplicates.
     */
    private List<Integer> blankIds = new ArrayList<>();
    /**
     * Every option id that appears in any blank of the right answer, with no duplicates.
     */
    private List<Integer> optionIds = new ArrayList<>();
    private IndexChangeListener indexChangeListener;
    private ScrollView scrollView;
    private QuestionTextView textView;

    public MatchQuestionView(Context context) {
        this.context = context;
        initView();
    }

    @Override
    public View getView(Object data) {
        return loadQuestion((MatchQuestionInfo) data);
    }

    private void initView() {
        scrollView = new ScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setVerticalScrollBarEnabled(false);
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(params);
        textView = new QuestionTextView(context);
        // 20dp horizontal padding on each side; loadQuestion subtracts the same 40dp from the
        // screen width when it sets the spacing.
        textView.setPadding(Const.DP * 20, Const.DP * 60, Const.DP * 20, Const.DP * 30);
        linearLayout.addView(textView);
        // Only valid after addView, because the parent LinearLayout assigns the layout params.
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) textView.getLayoutParams();
        p.setMargins(Const.DP * 15, 60, Const.DP * 15, 0);
        textView.setLayoutParams(p);
        scrollView.addView(linearLayout);
    }

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return builder;
    }

    public View loadQuestion(MatchQuestionInfo question) {
        this.question = question;
        if (indexChangeListener != null) {
            indexChangeListener.onIndexChanged(-1, 0, true);
        }
        // Ids are cleared first, so calling this again on the same instance starts from the new
        // question's ids only.
        blankIds.clear();
        optionIds.clear();
        // Example: content {"1":[10,11],"2":[12]} gives blankIds [1,2] and optionIds [10,11,12]; a
        // JSON parse error leaves both lists partly or wholly empty.
        if (!question.answers.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(question.answers.get(0).content);
                Iterator it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    String value = jsonObject.optString(key);
                    if (!blankIds.contains(Integer.valueOf(key))) {
                        blankIds.add(Integer.valueOf(key));
                    }
                    JSONArray array = new JSONArray(value);
                    for (int i = 0; i < array.length(); i++) {
                        Integer id = array.getInt(i);
                        if (!optionIds.contains(id)) {
                            optionIds.add(id);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        builder = textView.getPageBuilder(question.text);
        builder.setTextSize(Const.DP * 15);
        builder.setBlockMaker(new CoreTextBlockBuilder() {
            @Override
            protected <T extends CYBlock> T a(TextEnv env, String tagName, String contentStr) {
                if ("blank".equals(tagName)) {
                    // Blank block that, when it takes its own row (Style_MONOPOLY) at x 0, moves
                    // to the centre of the used width; used width 600 and block width 200 give x =
                    // 200.
                    return (T) new BlankBlock(env, contentStr) {
                        @Override
                        public void setX(int x) {
                            if (getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY && x == 0) {
                                x = (getTextEnv().getUsedWidth() - getWidth()) / 2;
                            }
                            super.setX(x);
                        }
                    };
                } else if ("para_begin".equals(tagName)) {
                    return (T) new BoxEditParagraphBlock(env, contentStr);
                }
                return super.a(env, tagName, contentStr);
            }
        }).setSpacing(displayMetrics.widthPixels - Const.DP * 40).build();
        return scrollView;
    }

    /**
     * Checks only that the user linked every option somewhere, not that each link is correct.
     * Example: with blankIds [1,2] and optionIds [10,11,12], {"1":[10],"2":[11,12]} returns true
     * even though the right answer puts 11 under blank 1. It returns false if any blank has no
     * array, or if bad JSON throws.
     */
    public boolean checkUserAnswer(String userAnswer) {
        List<Integer> list = new ArrayList<>();
        list.addAll(optionIds);
        TreeSet<Integer> treeSet = new TreeSet<>();
        try {
            JSONObject userObject = new JSONObject(userAnswer);
            for (int i = 0; i < blankIds.size(); i++) {
                JSONArray array = userObject.optJSONArray(String.valueOf(blankIds.get(i).intValue()));
                if (array == null) {
                    return false;
                }
                for (int j = 0; j < array.length(); j++) {
                    treeSet.add(array.optInt(j));
                }
            }
            // Removes each expected option that the user placed under any blank; anything left
            // over was never linked.
            Iterator<Integer> iter = list.iterator();
            while (iter.hasNext()) {
                Integer i = iter.next();
                if (treeSet.contains(i)) {
                    iter.remove();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        if (list.size() > 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns true only when each option the user placed under each blank is also in the right
     * answer's array for that blank. Example: right {"1":[10,11]} with user {"1":[11]} is true,
     * and user {"1":[12]} is false. User entries for ids outside blankIds are ignored, and an
     * empty user array for a blank passes.
     */
    private boolean compareAnswers(String answer, String userAnswer) {
        try {
            JSONObject rightAnswerObject = new JSONObject(answer);
            JSONObject userAnswerObject = new JSONObject(userAnswer);
            for (int i = 0; i < blankIds.size(); i++) {
                int blankId = blankIds.get(i);
                if (userAnswerObject == null) {
                    continue;
                }
                JSONArray userArray = userAnswerObject.optJSONArray(String.valueOf(blankId));
                JSONArray rightArray = rightAnswerObject.optJSONArray(String.valueOf(blankId));
                if (userArray == null) {
                    return false;
                }
                for (int j = 0; j < userArray.length(); j++) {
                    int answerId = userArray.optInt(j);
                    boolean finded = false;
                    // A blank with no array in the right answer fails as soon as the user places
                    // any option under it.
                    if (rightArray != null) {
                        for (int k = 0; k < rightArray.length(); k++) {
                            int rightId = rightArray.optInt(k);
                            if (answerId == rightId) {
                                finded = true;
                                break;
                            }
                        }
                    }
                    if (!finded) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public boolean next() {
        EditableValue value = builder.getEditableValue(300);
        boolean isUnFilled = true;
        if (value != null) {
            isUnFilled = !checkUserAnswer(builder.getEditableValue(300).getText());
        }
        if (isUnFilled) {
            ToastUtils.showShortToast(context, "当前还有未连线的选项,请检查~");
        }
        return isUnFilled;
    }

    @Override
    public boolean isRight() {
        List<AnswerInfo> answers = question.answers;
        // Also false until the user has produced an editable value.
        if (answers == null || answers.isEmpty() || builder.getEditableValue(300) == null) {
            return false;
        }
        return compareAnswers(question.answers.get(0).content, builder.getEditableValue(300).getText());
    }

    /**
     * Produces [{"blank_id":1,"content":{user JSON}}], or [{}] when there is no editable value. If
     * the user text is not a JSON object, the exception fires before array.put, so the result is
     * [].
     */
    @Override
    public String getAnswer() {
        JSONArray array = new JSONArray();
        try {
            JSONObject object = new JSONObject();
            if (builder.getEditableValue(300) != null) {
                object.put("blank_id", 1);
                object.put("content", new JSONObject(builder.getEditableValue(300).getText()));
            }
            array.put(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    /**
     * Reads "content" from the first entry of a saved array and stores it as both the right and
     * the user answer in the editable value.
     */
    @Override
    public void setAnswer(String answer) {
        if (TextUtils.isEmpty(answer)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(answer);
            JSONObject object = (JSONObject) array.opt(0);
            String content = object.getString("content");
            String string = buildAnswerJson(content, content);
            builder.putValue(300, string);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds {"rightAnswer":...,"userAnswer":...}; userAnswer is left out when empty, and if the
     * answer text fails to parse, the object stays empty.
     */
    private String buildAnswerJson(String answer, String userAnswer) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("rightAnswer", new JSONObject(answer));
            if (!TextUtils.isEmpty(userAnswer)) {
                jsonObject.put("userAnswer", new JSONObject(userAnswer));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public void onKeyDown(String key, boolean isEmpty) {

    }

    @Override
    public void setIndexChangeListener(IndexChangeListener listener) {
        this.indexChangeListener = listener;
    }

    @Override
    public void setNextClickListener(NextClickListener listener) {
        JSONObject json = null;
        try {
            json = new JSONObject("13123");
            json.keys();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isInnerKeyBoard() {
        return false;
    }

    @Override
    public void addKeyBoard(View keyboardView) {
    }

    /**
     * Same completeness test as next, without the toast; false when there is no editable value.
     */
    public boolean isUserAnswerFilled() {
        if (builder.getEditableValue(300) != null) {
            return checkUserAnswer(builder.getEditableValue(300).getText());
        }
        return false;
    }

    @Override
    public void release() {

    }

    public static class MatchQuestionInfo {
        public String text;
        public List<AnswerInfo> answers;
    }

    /**
     * One answer entry; its content holds the blank-to-options JSON that loadQuestion parses.
     */
    public static class AnswerInfo implements Serializable {
        public int blankId;
        public String label;
        public String type;
        public String content;

        /**
         * Two entries are equal only when they share the same positive blankId and the same
         * non-null content.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            AnswerInfo answer = (AnswerInfo) obj;
            if (blankId <= 0 || blankId != answer.blankId) {
                return false;
            }
            if (content == null || !content.equals(answer.content)) {
                return false;
            }
            return true;
        }
    }
}
