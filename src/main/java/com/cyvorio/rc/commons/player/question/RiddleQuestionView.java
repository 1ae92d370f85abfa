/*
 * Shows a riddle question: its title text rendered above a grid of answer keys, four per row, and
 * records which key the user taps. bindQuestion renders the title through QuestionTextView with a
 * block maker that yields RiddlesTextBlock, then hands the question's choice list to
 * KeyboardAdapter, which builds one TypeHolder per choice. A tap in a holder reaches
 * itemClickListener, which clears the selected flag on every choice, marks the tapped one, stores
 * its value in selectedChoice, enables the next view and redraws the grid. isRight, next and
 * getAnswer all read selectedChoice, the one piece of state that joins the tap path to the answer
 * path.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYStyle;
import com.solsabex.coretext.blocks.CYTextBlock;
import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.xutils.TypefaceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RiddleQuestionView extends RelativeLayout implements IQuestionView {

    private RecyclerView keyboardView;
    private CoreTextBlockBuilder.ParagraphStyle paragraphStyle;
    private QuestionTextView contentView;
    /**
     * Stays null until bindQuestion runs, and isRight reads its answers list, so isRight is only
     * usable after a question is bound.
     */
    private RiddleQuestionInfo questionInfo = null;
    private KeyboardAdapter adapter;
    /**
     * Holds the value (not the display text) of the last tapped choice; null or empty means
     * nothing is chosen yet.
     */
    private String selectedChoice;
    /**
     * Set through setNextView and enabled by the first tap, so it has to be supplied before the
     * user can tap a key.
     */
    private View nextView;
    private CYSinglePageView.Builder builder;
    private IndexChangeListener indexChangeListener;

    @Override
    public View getView(Object questionInfo) {
        return bindQuestion((RiddleQuestionInfo) questionInfo);
    }

    public interface OnItemClickListener {
        void onItemClick(ChoiceInfo info);
    }

    public RiddleQuestionView(Context context, CoreTextBlockBuilder.ParagraphStyle paragraphStyle) {
        super(context);

        this.paragraphStyle = paragraphStyle;
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the inflated layout to this view, so the returned
        // container is this view and the lookups below search the inflated children.
        View container = View.inflate(getContext(), R.layout.layout_question_riddles, this);
        contentView = container.findViewById(R.id.question_content);
        keyboardView = container.findViewById(R.id.rv_key_board);
        adapter = new KeyboardAdapter(itemClickListener);
        // Choices flow left to right in rows of four, so 10 choices give three rows of 4, 4 and 2.
        keyboardView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // Every cell gets 7dp above and below and 12dp at each side, so two neighbouring keys end
        // up 24dp apart across and 14dp apart down.
        keyboardView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = UIUtils.dip2px(7.0F);
                outRect.top = UIUtils.dip2px(7.0F);
                outRect.left = UIUtils.dip2px(12.0F);
                outRect.right = UIUtils.dip2px(12.0F);
            }
        });
        keyboardView.setAdapter(adapter);

        // Loads the typeface here so RiddlesTextBlock and TypeHolder.bind can fetch it later with
        // getPrimaryTypeface.
        TypefaceUtils.loadPrimaryTypeface();
    }

    public void setNextView(TextView view) {
        this.nextView = view;
    }


    @Override
    public CYSinglePageView.Builder getBuilder() {
        return builder;
    }

    @Override
    public void setAnswer(String answer) {

    }

    public View bindQuestion(final RiddleQuestionInfo questionInfo) {
        // Tells the listener (0, 0, true) before the new question is stored.
        if (indexChangeListener != null) {
            indexChangeListener.onIndexChanged(0, 0, true);
        }
        this.questionInfo = questionInfo;
        if (contentView != null) {
            // riddle text is rendered with the riddle typeface and size
            contentView.getPageBuilder(questionInfo.title).setBlockMaker(new CoreTextBlockBuilder() {
                @Override
                public CYTextBlock b(TextEnv textEnv, String layout) {
                    return new RiddlesTextBlock(textEnv, layout);
                }
            }).build();
        }


        // The adapter keeps the question's own list, so the selected flags set by taps are written
        // into questionInfo.choices itself.
        adapter.setChoices(questionInfo.choices);

        return this;
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(ChoiceInfo info) {
            // With no choice list set, a tap changes nothing, not even the next view.
            if (adapter.getChoices() != null) {
                nextView.setEnabled(true);
                // Clearing every flag before setting the tapped one leaves at most one choice
                // marked, so the grid shows a single selected key.
                for (ChoiceInfo info2 : adapter.getChoices()) {
                    info2.selected = false;
                }
                selectedChoice = info.value;
                info.selected = true;
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public boolean isRight() {
        boolean result = false;
        // Only the first answer counts: with answers [{answer "B"}] a selectedChoice of "B" gives
        // true, and a null or empty answers list gives false.
        List<AnswerInfo> corretAnswers = questionInfo.answers;
        if (corretAnswers != null && !corretAnswers.isEmpty()) {
            result = corretAnswers.get(0).answer.equals(selectedChoice);
        }
        return result;
    }

    @Override
    public void onKeyDown(String action, boolean isDown) {
    }

    @Override
    public boolean next() {
        // Shows a short toast while nothing is chosen; the return value is true in that case and
        // false once a choice has been tapped.
        if (TextUtils.isEmpty(selectedChoice)) {
            ToastUtils.showShortToast(getContext(), "请选择一个答案");
        }

        return TextUtils.isEmpty(selectedChoice);
    }

    @Override
    public void release() {

    }

    @Override
    public String getAnswer() {
        // With selectedChoice "B" the result is [{"blank_id":"1","choice":"B"}]; the blank id is
        // always "1" because a riddle has one answer.
        if (TextUtils.isEmpty(selectedChoice))
            return "";
        try {
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("blank_id", "1");
            object.put("choice", selectedChoice);
            array.put(object);
            return array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void setIndexChangeListener(IndexChangeListener listener) {
        indexChangeListener = listener;

    }

    /**
     * Text block for the riddle title, set in the primary typeface with a 1dp margin on the left
     * and right.
     */
    class RiddlesTextBlock extends CYTextBlock {

        public RiddlesTextBlock(TextEnv textEnv, String layout) {
            super(textEnv, layout);
            try {
                // The typeface goes onto the TextEnv paint that the block draws with; if loading
                // fails the error is printed and the paint keeps its previous typeface.
                getTextEnv().getPaint().setTypeface(TypefaceUtils.getPrimaryTypeface());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getMarginLeft() {
            return UIUtils.dip2px(1.0F);
        }

        @Override
        public void setStyle(CYStyle cyStyle) {
            // Fixes the riddle text at 25 units scaled by Const.DP before the parent applies the
            // rest of the style.
            cyStyle.setTextSize(25 * Const.DP);
            super.setStyle(cyStyle);
        }

        @Override
        public int getMarginRight() {
            return UIUtils.dip2px(1.0F);
        }
    }

    /**
     * value is what gets recorded and compared with AnswerInfo.answer, text is what the key shows,
     * and selected drives the key's background and colour.
     */
    public static class ChoiceInfo implements Serializable {
        public String value;
        public String text;
        public boolean selected;
    }

    public static class AnswerInfo implements Serializable {
        public int blankId;
        public String answer;
    }

    /**
     * choices starts as an empty list so the adapter has something to show, while answers may stay
     * null, which isRight treats as wrong.
     */
    public static class RiddleQuestionInfo {
        public String title;
        public List<AnswerInfo> answers;
        public List<ChoiceInfo> choices = new ArrayList<>();
    }

    @Override
    public void setNextClickListener(NextClickListener listener) {

    }

    @Override
    public void addKeyBoard(View keyBoard) {

    }

    @Override
    public boolean isInnerKeyBoard() {
        return true;
    }

    /**
     * Holders are recycled by the RecyclerView, so choice and listener are overwritten on every
     * bind and the click handler always reports the choice shown now.
     */
    public class TypeHolder extends RecyclerView.ViewHolder {
        private TextView answerView;
        private ChoiceInfo choice;
        OnItemClickListener listener;

        public TypeHolder(View itemView) {
            super(itemView);
            answerView = itemView.findViewById(R.id.tv_answer);
            answerView.setOnClickListener(new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (listener != null) {
                        listener.onItemClick(choice);
                    }
                }
            });
        }

        public void bind(ChoiceInfo choice, OnItemClickListener listener) {
            this.choice = choice;
            this.listener = listener;

            try {
                answerView.setTypeface(TypefaceUtils.getPrimaryTypeface());
            } catch (Exception e) {
                e.printStackTrace();
            }
            answerView.setText(choice.text);
            // A selected key gets the bg_riddles_right background and default_blue text; any other
            // key gets bg_riddles_normal and color_333333.
            answerView.setBackgroundResource(choice.selected ? R.drawable.bg_riddles_right : R.drawable.bg_riddles_normal);
            answerView.setTextColor(getResources().getColor(choice.selected ? R.color.default_blue : R.color.color_333333));
        }

    }

    /**
     * Draws the grid from the choice list; every row uses the same holder type and inflates
     * layout_question_riddles_holder.
     */
    public class KeyboardAdapter extends RecyclerView.Adapter {
        List<ChoiceInfo> choices;
        OnItemClickListener listener;

        public KeyboardAdapter(OnItemClickListener listener) {
            this.listener = listener;
        }

        public void setChoices(List<ChoiceInfo> choices) {
            this.choices = choices;
            notifyDataSetChanged();
        }

        public List<ChoiceInfo> getChoices() {
            return choices;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public TypeHolder createHolder(ViewGroup parent, int viewType) {
            return new TypeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_question_riddles_holder, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((TypeHolder) holder, position);
        }

        public void bindHolder(TypeHolder holder, int position) {
            // position stays within range because getItemCount reports the size of the same list.
            holder.bind(choices.get(position), listener);
        }

        @Override
        public int getItemCount() {
            // A null list shows an empty grid instead of failing.
            return choices == null ? 0 : choices.size();
        }
    }
}
