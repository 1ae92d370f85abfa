/*
 * Shows a row of four answer slots that a player fills, one choice at a time, to spell an idiom.
 * fillAnswer writes a choice into the current slot and moves on to the next empty one. Once all
 * slots are full, the joined texts are compared against the remaining right answers. A match gives
 * a blue success flash that clears the row after 400 ms; no match gives a red wrong state. Tapping
 * a filled slot or calling removeAnswer empties it and makes it current. The listener must be set
 * before filling or clearing, because those paths call it.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.player.question.IdiomQuestionView;
import com.cyvorio.rc.commons.xutils.TypefaceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class IdiomAnswerView extends LinearLayout {

    private Context context;
    private List<TextView> answerViews;
    /**
     * Slot index as a string ("0" to "3") mapped to the choice placed there. It is a TreeMap, so
     * iteration runs in slot order, which checkAnswer relies on when joining texts.
     */
    private Map<String, IdiomQuestionView.ChoiceInfo> choices;
    /**
     * Answers not yet matched. checkAnswer removes each one it matches, so the same idiom is
     * accepted only once.
     */
    private List<IdiomQuestionView.AnswerInfo> rightAnswers =  new ArrayList<>();
    private OnAnswerListener listener;
    /**
     * Slot the next fillAnswer writes into, kept within 0..3.
     */
    private int currentIndex = 0;
    /**
     * Set false only during the 400 ms success highlight started by showCorrectAndReset.
     */
    public boolean interactive = true;
    public IdiomAnswerView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public IdiomAnswerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public IdiomAnswerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        removeAllViews();
        setOrientation(HORIZONTAL);
        answerViews = new ArrayList<>();
        choices = new TreeMap<>();
        // Loads the shared typeface before the slots below read it through getPrimaryTypeface.
        TypefaceUtils.loadPrimaryTypeface();
        //初始化
        for(int i = 0; i < 4; i++) {
            // Four slots are built here, and their count is what advanceToEmptySlot and the
            // fullness check compare the number of choices against.
            TextView tv = new TextView(this.context);
            tv.setText("");
            tv.setTextSize(15.0f);
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundResource(R.drawable.idiom_bg_normal);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = UIUtils.dip2px(12.0f);
            lp.rightMargin = UIUtils.dip2px(12.0f);
            tv.setTypeface(TypefaceUtils.getPrimaryTypeface());
            tv.setOnClickListener(new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    onSlotClicked(v);
                }
            });
            answerViews.add(tv);
            this.addView(tv, lp);
        }
    }

    /**
     * Finds the clicked slot by comparing view identity. Tapping an empty slot only makes it
     * current, so the next fillAnswer lands there. Tapping a filled one also returns its choice to
     * state 0, blanks it and redraws the normal look.
     */
    private void onSlotClicked(View v) {
        for(int i = 0; i < answerViews.size(); i++) {
            if(answerViews.get(i).equals(v)) {
                currentIndex = i;
                if(choices.containsKey(i + "")) {
                    //清空该格
                    choices.get(currentIndex + "").state = 0;//还原状态
                    answerViews.get(currentIndex).setText("");
                    choices.remove(i + "");
                    listener.onAnswerCleared();
                    this.setStatus(true);
                }
            }
        }
    }

    public void fillAnswer(IdiomQuestionView.ChoiceInfo choiceInfo) {
        // Overwriting a filled slot first returns the displaced choice to state 0.
        if(choices.containsKey(currentIndex + "")) {
            choices.get(currentIndex + "").state = 0;//还原状态
        }
        choices.put(currentIndex + "", choiceInfo);
        answerViews.get(currentIndex).setText(choiceInfo.text);
        // Three outcomes. If an empty slot remains, the row gets the normal look. If all four are
        // filled and a right answer matches, the success flash runs. If all are filled with no
        // match, the row gets the wrong look, with currentIndex already back at 0.
        if(advanceToEmptySlot()) {
            this.setStatus(true);
        }else{
            if(checkAnswer()) {
                this.showCorrectAndReset();
            }else {
                this.setStatus(false);
            }
        }
    }

    /**
     * 如果被删除，则去掉状态
     * @param choiceInfo
     */
    public void removeAnswer(IdiomQuestionView.ChoiceInfo choiceInfo) {
        // Finds the first slot holding a choice with the same text, removes it and makes that slot
        // current. The loop breaks straight after removing from the map it iterates, so iteration
        // never continues over the changed map.
        for(Map.Entry<String, IdiomQuestionView.ChoiceInfo> entry : choices.entrySet()) {
            String key = entry.getKey();
            IdiomQuestionView.ChoiceInfo choiceInfo1 = entry.getValue();
            if(choiceInfo.text.equals(choiceInfo1.text)) {
                choiceInfo.state = 0;//置回状态
                choices.remove(key);
                answerViews.get(Integer.valueOf(key)).setText("");
                currentIndex = Integer.valueOf(key);
                this.setStatus(true);
                break;
            }
        }
        // With every slot empty, the cursor returns to the first slot.
        if(choices.size() == 0) {
            currentIndex = 0;
        }
    }

    public void setRightAnswers(List<IdiomQuestionView.AnswerInfo> answers) {
        // Keeps the given list itself, so the matched entries checkAnswer removes also disappear
        // from the caller's list.
        rightAnswers = answers;
    }

    public interface OnAnswerListener {
        /**
         * 填完且答案正确时
         */
        void onAnswerCompleted();

        void onAnswerMatched(IdiomQuestionView.AnswerInfo answerInfo);
        /**
         * 填写状态变化时
         */
        void onAnswerCleared();
    }

    public void reset() {
        choices.clear();
        for(TextView tv : answerViews) {
            tv.setText("");
            tv.setBackgroundResource(R.drawable.idiom_bg_normal);
        }
        currentIndex = 0;
    }

    private void showCorrectAndReset() {
        // Paints every slot selected in blue and notifies completion. After 400 ms, each used
        // choice gets state 2 and the map is emptied. Slots then return to the normal background
        // and dark text, listeners are told, and interaction resumes.
        interactive = false;
        for(TextView tv : answerViews) {
            tv.setBackgroundResource(R.drawable.idiom_bg_selected);
            tv.setTextColor(getResources().getColor(R.color.default_blue));
        }
        listener.onAnswerCompleted();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                for(Map.Entry<String, IdiomQuestionView.ChoiceInfo> entry : choices.entrySet()) {
                    IdiomQuestionView.ChoiceInfo choiceInfo = entry.getValue();
                    choiceInfo.state = 2;
                }
                choices.clear();
                for(int i = 0; i < answerViews.size(); i++) {
                    if((choices.containsKey(i + ""))) {//显示文字
                        answerViews.get(i).setText(choices.get(i + "").text);
                    } else {
                        answerViews.get(i).setText("");
                    }
                    answerViews.get(i).setBackgroundResource(R.drawable.idiom_bg_normal);
                    answerViews.get(i).setTextColor(getResources().getColor(R.color.color_333333));
                }
                listener.onAnswerCleared();
                interactive = true;
            }
        }, 400);

    }

    /**
     * 当前是否有空时
     * @param type  true=正常；false=错误；
     */
    private void setStatus(boolean type) {
        // true gives the normal look; false gives the wrong look, with slots selected and shown in
        // red. Either way the listener is notified afterwards.
        for(TextView tv : answerViews) {
            if(type) {
                tv.setSelected(false);
                tv.setTextColor(Color.parseColor("#728ca3"));
                tv.setBackgroundResource(R.drawable.idiom_bg_normal);
            } else {
                tv.setSelected(true);
                tv.setTextColor(Color.parseColor("#ff706f"));
                tv.setBackgroundResource(R.drawable.idiom_bg_wrong);
            }
        }
        listener.onAnswerCleared();
    }

    /**
     * @return  没有满
     */
    private boolean advanceToEmptySlot() {
        // Returns true while a slot is still empty, after moving currentIndex forward to the next
        // empty one, wrapping from 3 to 0. Example: with slots 0, 1 and 3 filled and currentIndex
        // 1, it steps to 2, finds it empty and returns true. When all four are filled, it resets
        // currentIndex to 0 and returns false.
        if(choices.size() < answerViews.size()) {
            for(int i = 0; i < answerViews.size(); i++) {
                if((currentIndex + 1) < answerViews.size()) {
                    currentIndex = currentIndex + 1;
                } else {
                    currentIndex = 0;
                }
                if(!(choices.containsKey(currentIndex + ""))) {
                    return true;
                }
            }
            return true;
        } else {
            currentIndex = 0;
        }
        return false;
    }

    /**
     *
     * @return  答案正确
     */
    private boolean checkAnswer() {
        // Joins the slot texts in slot order, so "A","B","C","D" gives "ABCD", and compares the
        // result with each remaining right answer. The first equal one is reported through
        // onAnswerMatched and removed.
        boolean result = false;
        String ownAnswer = "";
        for(Map.Entry<String, IdiomQuestionView.ChoiceInfo> entry : choices.entrySet()) {
            IdiomQuestionView.ChoiceInfo choiceInfo = entry.getValue();
            ownAnswer = ownAnswer + choiceInfo.text;
        }
        for(int i = 0; i < rightAnswers.size(); i++) {
            if(rightAnswers.get(i).text.equals(ownAnswer)) {
                result = true;
                listener.onAnswerMatched(rightAnswers.get(i));
                rightAnswers.remove(i);
                break;
            }
        }
        return result;
    }

    public void setListener(OnAnswerListener listener) {
        this.listener = listener;
    }
}
