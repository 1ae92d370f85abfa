/*
 * Shows a sorting question: the question text is laid out as a core-text page, with a grid of
 * numbered answer slots (one per choice) above a grid of choices that serves as this question's
 * own keyboard. Each SortAnswerInfo's isCorrect flag marks the slot currently being filled, not a
 * correct answer, and at most one slot carries it. Picking a choice writes its key into the
 * flagged slot, and next() then moves the flag to the next empty slot, wrapping around; once every
 * slot is filled it notifies the IndexChangeListener. Tapping a slot moves the flag to it, and
 * tapping the flagged slot again empties it. getAnswer and setAnswer convert the slots to and from
 * a JSON array of blank_id/choice pairs, and isRight compares them with questionInfo.rightAnswers
 * by sort index.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYBlock;
import com.solsabex.coretext.blocks.CYPlaceHolderBlock;
import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.app.widget.AccuracGridView;
import com.cyvorio.base.coretext.BlankBlock;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.ChoiceInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.bean.SortAnswerInfo;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.player.adapter.SortQuestionAnswerAdapter;
import com.cyvorio.rc.commons.player.adapter.SortQuestionChoicesAdapter;
import com.cyvorio.rc.commons.player.keyboard.IKeyBoardView;
import com.cyvorio.rc.commons.xutils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**排序题 题目view*/
public class SortQuestionView extends LinearLayout implements IQuestionView {
    protected QuestionTextView questionText;
    /**
     * Grid of numbered answer slots, fed by answerAdapter.
     */
    private GridView orderGrid;
    /**
     * Grid of choices, fed by choicesAdapter; its key presses fill the slots.
     */
    private GridView choiceGrid;

    private QuestionInfo questionInfo;
    private SortQuestionAnswerAdapter answerAdapter;
    private SortQuestionChoicesAdapter choicesAdapter;
    /**
     * Style handed to every paragraph-begin block when the page is built.
     */
    private CoreTextBlockBuilder.ParagraphStyle paragraphStyle;
    private IndexChangeListener indexChangeListener;
    /**
     * Page builder from the last renderQuestion; it stays null until then, or when questionText is
     * absent.
     */
    private CYSinglePageView.Builder builder;

    @Override
    public View getView(Object data) {
        return renderQuestion((QuestionInfo) data);
    }

    public SortQuestionView(Context context , CoreTextBlockBuilder.ParagraphStyle paragraphStyle) {
        super(context);
        this.paragraphStyle = paragraphStyle;
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_question_listening_sort, this);
        questionText = (QuestionTextView)findViewById(R.id.sort_question_content);
        orderGrid = (AccuracGridView) findViewById(R.id.gv_choices_order);
        choiceGrid = (GridView) findViewById(R.id.gv_choice_content);
        // Large screens fit six slot columns, others three.
        if (Utils.isLargeScreen(getContext())) {
            orderGrid.setNumColumns(6);
        }else {
            orderGrid.setNumColumns(3);
        }
    }

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return builder;
    }

    public View renderQuestion(QuestionInfo questionInfo) {
        // Signals the listener with third argument false before the new question is laid out;
        // next() passes true once all slots are filled.
        if(indexChangeListener != null){
            indexChangeListener.onIndexChanged(-1,0,false);
        }
        String content = questionInfo.question;
        if (content != null){
            // Drops the order marker from the text so that it is not rendered.
            content = content.replace("#{\"type\":\"order\"}#", "");
        }

        if (questionText != null) {
            // Screen width in pixels; the page spacing below is this width minus 40 dp.
            final int maxWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            builder = questionText.getPageBuilder(content);
            builder.setBlockMaker(new CoreTextBlockBuilder() {
                @Override
                protected <T extends CYBlock> T createBlock(TextEnv ce,
                        String type, String data) {
                    if ("blank".equals(type)) {
                        return (T) new BlankBlock(ce, data) {
                            @Override
                            public void setX(int x) {
                                // A blank that takes a whole line and sits at x 0 is centred in
                                // the spacing. With spacing 1000 and width 200, x becomes (1000 -
                                // 200) / 2 = 400.
                                if (getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY && x == 0) {
                                    x = (getTextEnv().getSpacing() - getWidth()) / 2;
                                }

                                super.setX(x);
                            }
                        };
                    }else if("para_begin".equals(type)){
                        return (T) newEditParagraphBlock(paragraphStyle, ce, data);
                    }
                    return super.createBlock(ce, type, data);
                }
            }).setSpacing(maxWidth - Const.DP_1 * 40).setEditable(true).build();
        }

        this.questionInfo = questionInfo;
        if (questionInfo != null && questionInfo.choices != null){
            ArrayList<SortAnswerInfo> orderInfos = new ArrayList<SortAnswerInfo>();
            // Creates one empty slot per choice, numbered from 1. With three choices the slots get
            // sortIndex 1, 2 and 3, and only the first is flagged as the current slot.
            for (int i=0; i<questionInfo.choices.size(); i++){
                SortAnswerInfo sortAnswerInfo = new SortAnswerInfo();
                sortAnswerInfo.sortIndex = i+1;
                if (i == 0){
                    sortAnswerInfo.isCorrect = true;
                }
                orderInfos.add(sortAnswerInfo);
            }

            answerAdapter = new SortQuestionAnswerAdapter(getContext());
            answerAdapter.setIsSelecting(true);
            answerAdapter.setItems(orderInfos);
            orderGrid.setAdapter(answerAdapter);
            // Slot taps go to itemClickListener, which moves or clears the current-slot flag.
            orderGrid.setOnItemClickListener(itemClickListener);
        }

        // From here on the code passes questionInfo.choices to the adapter as it is, and reads
        // choice 0 at the image check only when the list has entries.
        choicesAdapter = new SortQuestionChoicesAdapter(getContext());
        choicesAdapter.setQuestionType(questionInfo.questionType);
        choicesAdapter.setItems(questionInfo.choices);
        choicesAdapter.setKeyDownListener(new IKeyBoardView.KeyDownListener() {
            @Override
            public void onKeyDown(String key) {
                // Key presses that arrive before any slot exists are ignored.
                if (answerAdapter == null){
                    return;
                }
                List<SortAnswerInfo> answerInfos = answerAdapter.getItems();
                // Writes the key into the flagged slot, then moves the flag on and clears the
                // choice highlight; when no slot is flagged, the key is dropped.
                for (int i=0; i<answerInfos.size(); i++){
                    if (answerInfos.get(i).isCorrect){
                        answerInfos.get(i).content = key;
                        answerAdapter.notifyDataSetChanged();
                        next();
                        choicesAdapter.clearSelection();
                        break;
                    }
                }
            }
        });
        choiceGrid.setAdapter(choicesAdapter);
        // Only the first choice decides the layout: an image payload gives two columns, and
        // anything else gives one.
        String image = (questionInfo.choices != null && questionInfo.choices.size() > 0)
                ? questionInfo.choices.get(0).choiceImage : null;
        if(image!=null&&image.contains("\"type\":\"img\"")){
            choiceGrid.setNumColumns(2);
        }else {
            choiceGrid.setNumColumns(1);
        }

        return this;
    }

    @Override
    public void addKeyBoard(View view) {

    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    /**
     * True because the choice grid, through its key-down listener, acts as this question's
     * keyboard.
     */
    @Override
    public boolean isInnerKeyBoard() {
        return true;
    }

    @Override
    public void release() {
    }

    @Override
    public void onKeyDown(String key, boolean isdelect) {

    }

    /**
     * Moves the flag from the flagged slot (or from slot 0 when none is flagged) to the next empty
     * slot, searching forward and then from the start. With contents A, B, empty and the flag on
     * slot 1, slot 2 is flagged and true is returned. With A, B, C every search fails, the
     * listener gets true and false is returned. Returns true when no slots exist yet.
     */
    @Override
    public boolean next() {
        if (answerAdapter == null){
            return true;
        }
        int currentIndex = getCurrentIndex();
        List<SortAnswerInfo> answerInfos = answerAdapter.getItems();
        answerInfos.get(currentIndex).isCorrect = false;
        for (int i=currentIndex+1; i<answerInfos.size(); i++){
            if (TextUtils.isEmpty(answerInfos.get(i).content)){
                answerInfos.get(i).isCorrect = true;
                answerAdapter.notifyDataSetChanged();
                return true;
            }
        }
        // The wrap-around also checks the current slot itself, so a slot that is still empty can
        // be flagged again.
        for (int i=0; i<currentIndex+1; i++){
            if (TextUtils.isEmpty(answerInfos.get(i).content)){
                answerInfos.get(i).isCorrect = true;
                answerAdapter.notifyDataSetChanged();
                return true;
            }
        }
        boolean isAllFilled = isAllFilled();
        if (isAllFilled && indexChangeListener != null) {
            indexChangeListener.onIndexChanged(-1,0,true);
        }

        // False tells the caller that every slot is filled.
        return !isAllFilled;
    }

    @Override
    public void setNextClickListener(NextClickListener nextClickListener) {

    }

    @Override
    public boolean isRight() {
        boolean correct = true;
        for (int i=0; i<questionInfo.rightAnswers.size(); i++){
            for (int j=0; j<answerAdapter.getItems().size(); j++){
                int index = questionInfo.rightAnswers.get(i).sortIndex;
                if (index == ((SortAnswerInfo)answerAdapter.getItem(j)).sortIndex) {
                    if (correct && questionInfo.rightAnswers.get(i).content.equals(((SortAnswerInfo)answerAdapter.getItem(j)).content)) {
                        correct = true;
                    }else {
                        correct = false;
                    }
                }
            }
        }
        return correct;
    }
    @Override
    public void setAnswer(String answer) {
        if (TextUtils.isEmpty(answer)){
            return;
        }
        try {
            JSONArray array = new JSONArray(answer);
            for (int i=0; i<array.length(); i++){
                JSONObject jsonObject = array.optJSONObject(i);
                SortAnswerInfo answerInfo = answerAdapter.getItem(i);
                answerInfo.sortIndex = jsonObject.optInt("blank_id");
                answerInfo.content = jsonObject.optString("choice");
            }
            answerAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getAnswer() {
        if (answerAdapter == null || answerAdapter.getItems() == null){
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        try {
            for (SortAnswerInfo sortAnswerInfo : answerAdapter.getItems()){
                JSONObject object = new JSONObject();
                object.put("blank_id", sortAnswerInfo.sortIndex);
                object.put("choice", sortAnswerInfo.content);
                jsonArray.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray.toString();
    }
    @Override
    public void setIndexChangeListener(IndexChangeListener listener) {
        indexChangeListener = listener;
    }

    /**
     * Position of the first flagged slot, or 0 when no slot is flagged, so a result of 0 does not
     * tell slot 0 apart from none.
     */
    public int getCurrentIndex() {
        List<SortAnswerInfo> answerInfos = answerAdapter.getItems();
        int currentIndex = 0;
        for (int i=0; i<answerInfos.size(); i++){
            if (answerInfos.get(i).isCorrect){
                currentIndex = i;
                break;
            }
        }
        return currentIndex;
    }

    /**
     * True only when every slot has non-empty content; an empty slot list counts as filled.
     */
    public boolean isAllFilled(){
        List<SortAnswerInfo> answerInfos = answerAdapter.getItems();
        for (int i=0; i<answerInfos.size(); i++){
            if (TextUtils.isEmpty(answerInfos.get(i).content)){
                return false;
            }
        }
        return true;
    }

    /**
     * Tapping a slot unflags every other slot. Tapping an unflagged slot flags it and highlights
     * the choice whose code equals the slot's content, or clears the highlight when the slot is
     * empty. Tapping the flagged slot empties it and clears the highlight, and the slot stays
     * flagged.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            VdsAgent.onItemClick(this, parent, view, position, id);
            List<SortAnswerInfo> answerInfos = answerAdapter.getItems();
            for (int i=0; i<answerInfos.size(); i++){
                if (position == i){
                    continue;
                }

                if (answerInfos.get(i).isCorrect){
                    answerInfos.get(i).isCorrect = false;
                }
            }
            SortAnswerInfo answerInfo = answerAdapter.getItem(position);
            if (!answerInfo.isCorrect){
                answerInfo.isCorrect = true;
                String content = answerAdapter.getItem(position).content;
                int index = 0;
                // Looks for the choice whose code equals the slot content; index stays 0 when none
                // matches.
                for (int i=0; i<choicesAdapter.getCount(); i++){
                    ChoiceInfo choiceInfo = (ChoiceInfo) choicesAdapter.getItem(i);
                    if (TextUtils.equals(content, choiceInfo.choiceCode)){
                        index = i;
                        break;
                    }
                }
                if (!TextUtils.isEmpty(answerInfo.content)){
                    choicesAdapter.selectItem(index);
                }else {
                    choicesAdapter.clearSelection();
                }
            }else {
                // Checked before the content is cleared, so the listener hears that a complete
                // answer is no longer complete.
                if (isAllFilled() && indexChangeListener != null) {
                    indexChangeListener.onIndexChanged(0,0,false);
                }
                if (!TextUtils.isEmpty(answerInfo.content)) {
                    answerInfo.content = "";
                }
                choicesAdapter.clearSelection();
            }

            answerAdapter.notifyDataSetChanged();
        }
    };

}
