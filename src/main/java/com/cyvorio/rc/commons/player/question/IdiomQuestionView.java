/*
 * Presents an idiom-filling question: character choices from the bound IdiomQuestionInfo appear as
 * keys in a four-column RecyclerView, and tapping a key places it into an IdiomAnswerView or takes
 * it back out. The answer view calls back in two main cases. When a word matches, the word is
 * recorded, stars are added and a coin sound plays. When the answer is completed, the keys are
 * redrawn and the view may advance to the next question. The keyboard adapter and the question
 * share one list of ChoiceInfo objects, so any state set on a choice is what the keys draw after a
 * refresh. bindQuestion must run before clicks or hints are used, and bindHintView must run before
 * useHint, because both read fields those calls set.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.services.AudioServiceGraded;
import com.cyvorio.rc.commons.widgets.IdiomAnswerView;
import com.cyvorio.rc.commons.xutils.TypefaceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdiomQuestionView extends RelativeLayout implements IQuestionView {
    private TextView currentStarView;
    private TextView mostStarView;
    private IdiomAnswerView answerView;
    private RecyclerView keyboardView;
    private View titleBanner;
    private IndexChangeListener indexChangeListener;
    private NextClickListener nextClickListener;
    private String answer;
    private CYSinglePageView.Builder builder;
    private AudioServiceGraded audioService;
    private TextView hintView;
    /**
     * Null until bindQuestion runs. The answer callbacks, useHint and next read it without a null
     * check, while bindHintView and isHintUsedUp handle null.
     */
    private IdiomQuestionInfo questionInfo = null;
    private KeyboardAdapter keyboardAdapter;
    /**
     * Set by useHint and cleared after the next onAnswerMatched callback, so only the first match
     * after a hint can be hidden.
     */
    private boolean hintMode = false;
    private CoreTextBlockBuilder.ParagraphStyle paragraphStyle;
    /**
     * Clicks do nothing while the answer view is not interactive. A NORMAL or USED choice becomes
     * SELECTED and is placed, a SELECTED one goes back to NORMAL and is removed, and a HIDDEN
     * choice is ignored.
     */
    private OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(ChoiceInfo info) {
            if(!answerView.interactive){
                return;
            }
            if(info.state == ChoiceInfo.STATE_NORMAL || info.state == ChoiceInfo.STATE_USED) {
                info.state = ChoiceInfo.STATE_SELECTED;
                answerView.fillAnswer(info);
            } else if(info.state == ChoiceInfo.STATE_SELECTED) {
                info.state = ChoiceInfo.STATE_NORMAL;
                answerView.removeAnswer(info);
            }
        }
    };

    public IdiomQuestionView(Context context, CoreTextBlockBuilder.ParagraphStyle style) {
        super(context);
        paragraphStyle = style;
        initView();
    }

    @Override
    public View getView(Object o) {
        return bindQuestion((IdiomQuestionInfo) o);
    }

    private void initView() {
        View.inflate(getContext(), R.layout.layout_question_idiom, this);
        // Looked up by service name and may be null; playSound checks for that before playing.
        audioService = (AudioServiceGraded) getContext().getSystemService("srv_bg_audio_graded");
        currentStarView = (TextView) findViewById(R.id.tv_current_star);
        mostStarView = (TextView) findViewById(R.id.tv_most_star);
        answerView = (IdiomAnswerView) findViewById(R.id.ia_answer_view);
        titleBanner = findViewById(R.id.ll_title_bannel);
        answerView.setListener(new IdiomAnswerView.OnAnswerListener() {
            @Override
            public void onAnswerCompleted() {
                // Redraws the keys so they match the choice states. It then advances through the
                // next listener only if the question's answers list is empty at this point, so
                // nextClickListener must be set by then.
                keyboardAdapter.notifyDataSetChanged();
                if(questionInfo.answers.isEmpty()){
                    nextClickListener.onNextClick();
                }
            }

            @Override
            public void onAnswerMatched(AnswerInfo answerInfo) {
                // A word already in selectedAnswers is not rewarded again, so matching it a second
                // time adds no stars and plays no sound.
                if(!questionInfo.selectedAnswers.contains(answerInfo)){
                    playSound();
                    // When the match came right after a hint and the title is hidden, the word is
                    // recorded as not visible.
                    if(hintMode && questionInfo.titleHidden){
                        answerInfo.visible = false;
                    } else {
                        answerInfo.visible = true;
                    }
                    questionInfo.selectedAnswers.add(answerInfo);
                    // Each new match adds 4 stars. With currentStar 8 and base 10, the label goes
                    // from "：8+10" to "：12+10".
                    questionInfo.currentStar += 4;
                    currentStarView.setText("："+questionInfo.currentStar+"+"+questionInfo.currentStarBase);
                    mostStarView.setText("："+questionInfo.mostStar);
                }
                hintMode = false;
            }

            @Override
            public void onAnswerCleared() {
                keyboardAdapter.notifyDataSetChanged();
            }
        });
        keyboardView = (RecyclerView) findViewById(R.id.rv_key_board);
        keyboardAdapter = new KeyboardAdapter(onItemClickListener);
        // Four keys per row, each spaced 7dp above and below and 12dp left and right by the
        // decoration below.
        keyboardView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        keyboardView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = UIUtils.dip2px(7);
                outRect.top = UIUtils.dip2px(7);
                outRect.left = UIUtils.dip2px(12);
                outRect.right = UIUtils.dip2px(12);
            }
        });
        keyboardView.setAdapter(keyboardAdapter);
        // Loads the typeface that TypeHolder.bind later applies to each key.
        TypefaceUtils.loadPrimaryTypeface();
    }

    /**
     * 绑定提示布局
     */
    public void bindHintView(TextView hintView, View hintLayout){
        this.hintView = hintView;
        // hintLayout must be a LinearLayout or this cast fails. The layout is made white and
        // vertical, and the hint icon is drawn now if a question is already bound; otherwise
        // bindQuestion draws it.
        LinearLayout linearLayout = (LinearLayout) hintLayout;
        linearLayout.setBackgroundResource(R.color.white);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        if(questionInfo != null){
            setHintIcon(questionInfo.hintCount);
        }
    }

    /**
     * 播放收集金币音效
     */
    public void playSound(){
        if(audioService != null){
            audioService.playAudio("", "music/coins_collect_01.mp3", false);
        }
    }

    /**
     * With no hints left, the view becomes an early-submit label in the main colour. Otherwise it
     * shows the hint icon and the remaining count, such as "提示X 2". The width is fixed at 80dp and
     * the drawable sits above the text.
     */
    private void setHintIcon(int hintCount){
        Drawable hintDraw;
        if(hintCount == 0){
            hintDraw = getResources().getDrawable(R.drawable.idiom_commit_btn);
            hintView.setTextColor(getResources().getColor(R.color.color_main));
            hintView.setText("提前提交");
        } else {
            hintDraw = getResources().getDrawable(R.drawable.idiom_hint_btn);
            hintView.setTextColor(getResources().getColor(R.color.color_b6c6d4));
            hintView.setText("提示X "+hintCount);
        }
        // The bounds must be set here because setCompoundDrawables, unlike the WithIntrinsicBounds
        // variant, draws nothing without them.
        hintDraw.setBounds(0, 0, hintDraw.getMinimumWidth(), hintDraw.getMinimumHeight());
        hintView.setCompoundDrawables(null, hintDraw, null, null);
        hintView.setCompoundDrawablePadding(UIUtils.dip2px(5));
        hintView.setBackgroundResource(R.color.white);
        // setTextSize takes sp, so the pixel value returned by dip2px(5) is applied as a size in
        // sp.
        hintView.setTextSize(UIUtils.dip2px(5));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtils.dip2px(80), LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = UIUtils.dip2px(10);
        params.bottomMargin = UIUtils.dip2px(8);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        hintView.setLayoutParams(params);
    }

    @Override
    public void addKeyBoard(View keyBoard) {

    }

    @Override
    public String getAnswer() {
        // The result does not depend on any entered characters. With a non-empty answer it is
        // always the one-element array [{"blank_id":"1"}], and a JSON failure also yields an empty
        // string.
        if (TextUtils.isEmpty(answer)) {
            return "";
        }
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("blank_id", "1");
            jsonArray.put(jsonObject);
            return jsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return builder;
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public boolean isInnerKeyBoard() {
        return true;
    }

    @Override
    public boolean isRight() {
        return false;
    }

    @Override
    public void onKeyDown(String s, boolean b) {

    }

    @Override
    public void release() {

    }

    @Override
    public void setAnswer(String s) {

    }

    /**
     * 问题绑定
     */
    public View bindQuestion(IdiomQuestionInfo idiomQuestionInfo) {
        if (indexChangeListener != null) {
            indexChangeListener.onIndexChanged(0, 0, true);
        }
        questionInfo = idiomQuestionInfo;
        // The adapter keeps the question's own choices list rather than a copy, so later state
        // changes on those objects appear after notifyDataSetChanged.
        keyboardAdapter.setChoices(questionInfo.choices);
        answerView.setRightAnswers(questionInfo.answers);
        if(hintView != null){
            setHintIcon(questionInfo.hintCount);
        }
        currentStarView.setText("："+questionInfo.currentStar+"+"+questionInfo.currentStarBase);
        mostStarView.setText("："+questionInfo.mostStar);
        if(questionInfo.titleHidden){
            titleBanner.setVisibility(View.GONE);
        } else {
            titleBanner.setVisibility(View.VISIBLE);
        }
        return this;
    }

    @Override
    public boolean next() {
        // Returns true only when hints remain and the answers list is empty. Once hints are used
        // up it returns false, even if every answer is done.
        if(questionInfo.hintCount == 0){
            return false;
        }
        if(questionInfo.answers.isEmpty()){
            return true;
        }
        return false;
    }

    @Override
    public void setIndexChangeListener(IndexChangeListener listener) {
        indexChangeListener = listener;
    }

    @Override
    public void setNextClickListener(NextClickListener listener) {
        nextClickListener = listener;
    }

    /**
     * 使用提示
     */
    public void useHint(){
        // Starts over by clearing the answer view and returning every placed choice to NORMAL. It
        // then fills one whole answer from the keyboard.
        hintMode = true;
        answerView.reset();
        for(ChoiceInfo info : questionInfo.choices){
            if(info.state == ChoiceInfo.STATE_USED || info.state == ChoiceInfo.STATE_SELECTED){
                info.state = ChoiceInfo.STATE_NORMAL;
            }
        }
        if(!questionInfo.answers.isEmpty()){
            // Picks an answer by the clock: at 1000 ms with three answers, 1000 % 3 gives index 1.
            // The two checks only keep the index within the list bounds.
            int index = (int) (System.currentTimeMillis() % questionInfo.answers.size());
            if(index < 0){
                index = 0;
            } else if(index > questionInfo.answers.size() -1){
                index = questionInfo.answers.size() -1;
            }
            List<String> contents = new ArrayList<>();
            // Splits the answer into single characters, skips the empty pieces that split can
            // produce, and places each character through fillChoice.
            contents.addAll(Arrays.asList(questionInfo.answers.get(index).text.split("")));
            for(int i = 0; i < contents.size(); i ++){
                String content = contents.get(i);
                if(TextUtils.isEmpty(content)){
                    continue;
                }
                fillChoice(content);
            }
        }
        // Decremented even when there was no answer to fill. The hint view must already be bound,
        // because setHintIcon uses it without a null check.
        questionInfo.hintCount--;
        setHintIcon(questionInfo.hintCount);
        keyboardAdapter.notifyDataSetChanged();
    }

    /**
     * 用完提示
     */
    public boolean isHintUsedUp(){
        return questionInfo != null && questionInfo.hintCount == 0;
    }

    /**
     * Marks the first NORMAL choice with the same text as USED and places it, so a character that
     * appears twice uses up two separate keys. If no matching key is free, nothing is placed.
     */
    private void fillChoice(String text){
        for(ChoiceInfo info : questionInfo.choices){
            if(info.state == ChoiceInfo.STATE_NORMAL && info.text.equals(text)){
                info.state = ChoiceInfo.STATE_USED;
                answerView.fillAnswer(info);
                break;
            }
        }
    }

    /**
     * 问题信息
     */
    public static class IdiomQuestionInfo implements Serializable {
        /**
         * The star fields are shown as "：current+base" and "：most", and currentStar grows by 4 for
         * each newly matched word.
         */
        public int currentStar;
        public int currentStarBase;
        public int mostStar;
        public int hintCount;
        public int totalBlanks;
        public boolean titleHidden;
        public List<AnswerInfo> answers = new ArrayList<>();
        public List<ChoiceInfo> choices = new ArrayList<>();
        /**
         * Holds the words already rewarded. It is checked with contains, and since AnswerInfo does
         * not override equals, a match depends on object identity.
         */
        public List<AnswerInfo> selectedAnswers = new ArrayList<>();

        /**
         * 生成备选按钮信息
         */
        public void shuffleChoices(){
            // Builds one key per non-empty character of every answer and then shuffles the keys.
            // Each key's index is its position in the combined split list before shuffling.
            // Calling this twice appends a second set, because choices is not cleared first.
            List<String> contents = new ArrayList<>();
            for(AnswerInfo info : answers) {
                contents.addAll(Arrays.asList(info.text.split("")));
            }
            for(int i = 0; i < contents.size() ; i ++){
                String content = contents.get(i);
                if(TextUtils.isEmpty(content)){
                    continue;
                }
                ChoiceInfo choiceInfo = new ChoiceInfo();
                choiceInfo.text = content;
                choiceInfo.index = i;
                choices.add(choiceInfo);
            }
            Collections.shuffle(choices);
        }
    }

    /**
     * 答案信息
     */
    public static class AnswerInfo implements Serializable {
        public String text;
        public long time;
        public String id;
        /**
         * Set to false when a match made right after a hint lands while the title is hidden.
         */
        public boolean visible = true;
    }

    /**
     * 备选信息
     */
    public static class ChoiceInfo implements Serializable {
        public String text;
        public int index;
        public int state = STATE_NORMAL;
        /**
         * STATE_USED marks a key placed by a hint and STATE_SELECTED one placed by a tap; both are
         * drawn as selected. HIDDEN keys are removed from the layout.
         */
        public static final int STATE_NORMAL = 0;
        public static final int STATE_SELECTED = 1;
        public static final int STATE_HIDDEN = 2;
        public static final int STATE_USED = 3;
    }

    public class KeyboardAdapter extends RecyclerView.Adapter {
        private List<ChoiceInfo> choices;
        private OnItemClickListener listener;

        public KeyboardAdapter(OnItemClickListener listener) {
            this.listener = listener;
            choices = new ArrayList<>();
        }

        public void setChoices(List<ChoiceInfo> choices) {
            // Keeps the given list itself. A null list gives zero items.
            this.choices = choices;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return choices == null ? 0 : choices.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public TypeHolder createHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_question_idiom_holder, parent, false);
            return new TypeHolder(root);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((TypeHolder) holder, position);
        }

        public void bindHolder(TypeHolder holder, int position){
            holder.bind(choices.get(position), listener);
        }
    }



    /**
     * One key in the grid. Its click listener is set once and reads the choice and listener stored
     * by the latest bind, so a recycled holder reports the choice it currently shows.
     */
    public class TypeHolder extends RecyclerView.ViewHolder {
        private TextView answerView;
        private ChoiceInfo choice;
        private OnItemClickListener listener;

        public TypeHolder(View itemView) {
            super(itemView);
            answerView = (TextView) itemView.findViewById(R.id.tv_answer);
            answerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null){
                        listener.onItemClick(choice);
                    }
                }
            });
        }

        public void bind(ChoiceInfo info, OnItemClickListener listener) {
            choice = info;
            this.listener = listener;
            try {
                // A failed typeface lookup is logged, and the key keeps the typeface it already
                // had.
                answerView.setTypeface(TypefaceUtils.getPrimaryTypeface());
            } catch (Exception e) {
                e.printStackTrace();
            }
            answerView.setText(info.text);
            // Selected and used keys share the selected background and blue text. All other keys
            // use the normal background and a fixed colour.
            answerView.setBackgroundResource(info.state == ChoiceInfo.STATE_SELECTED || info.state == ChoiceInfo.STATE_USED ? R.drawable.idiom_bg_selected : R.drawable.idiom_bg_normal);
            answerView.setTextColor(info.state == ChoiceInfo.STATE_SELECTED || info.state == ChoiceInfo.STATE_USED ? getResources().getColor(R.color.default_blue) : Color.parseColor("#728ca3"));
            if(info.state == ChoiceInfo.STATE_HIDDEN){
                answerView.setVisibility(View.GONE);
            } else {
                answerView.setVisibility(View.VISIBLE);
            }
        }
    }

    public interface OnItemClickListener{
        void onItemClick(ChoiceInfo info);
    }
}
