/*
 * Shows an English oral-exam question as a list, with a header view for the question title and one
 * row per sub-question, backed by an adapter over the question's sub-question list.
 * setQuestionInfo loads the sub-questions and picks the starting row from their isMine, appraise
 * and isSubmitted flags. Row taps do nothing until the header reports that the title was read or
 * the record listener reports state 4; both set the shared unlocked flag. Tapping a row moves the
 * isMine mark to it, stops the visible sub-views, and after 200 ms asks the first visible sub-view
 * to play. Finished sub-items are reported to the sub-index listener with a pass mark of 55.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.player.adapter.EnglishOralExamAdapter;
import com.cyvorio.rc.commons.services.engrole.AudioPlayRecordStatusListener;
import com.cyvorio.rc.commons.widgets.EnOralExamHeadView;
import com.cyvorio.rc.commons.widgets.EnglishOralExamSubView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EnglishOralExamVoiceQuestionView extends ListView implements AdapterView.OnItemClickListener,
        IEnQuestionView {

    /**
     * Casts the argument to EnVoiceQuestionInfo, so any other type throws ClassCastException.
     */
    @Override
    public View getView(Object paramObj) {
        return setQuestionInfo((EnVoiceQuestionInfo) paramObj);
    }

    /**
     * Gates row taps and canProceed; the header sets it once the title is read, and play-record
     * states 3 and 4 switch it off and on.
     */
    private boolean unlocked = false;
    private SubIndexChangeListener subIndexChangeListener;
    private IndexChangeListener indexChangeListener;
    private EnglishOralExamAdapter adapter;
    private EnVoiceQuestionInfo questionInfo;
    /**
     * The current row as a ListView position, so it counts the header row; getCurrentIndex
     * subtracts 1 to turn it back into a sub-question index.
     */
    private int selectedPosition;
    private Context context;
    private EnOralExamHeadView headView;
    /**
     * Must be set before the header or the record listener fire, because both call it without a
     * null check.
     */
    private QuestionStatusChangeListener questionStatusListener;

    public EnglishOralExamVoiceQuestionView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public EnVoiceQuestionInfo getEnVoiceQuestionInfo() {
        return this.questionInfo;
    }

    /**
     * Builds the header and the adapter once. The header is added as non-selectable, so taps on it
     * never reach onItemClick. It is added before setAdapter, which older Android versions
     * require.
     */
    private void initView() {
        setSelector(R.color.transparent);
        setDivider(getResources().getDrawable(R.color.transparent));
        setDividerHeight(UIUtils.dip2px(0.0F));
        headView = new EnOralExamHeadView(context);
        headView.setOnStatusChangeListener(headStatusListener);
        addHeaderView(headView, null, false);
        adapter = new EnglishOralExamAdapter(context);
        setAdapter(adapter);
        setOnItemClickListener(this);
    }

    public View setQuestionInfo(EnVoiceQuestionInfo question) {
        // Reports a reset to index 0 before the new data is applied.
        if (indexChangeListener != null)
            indexChangeListener.onIndexChanged(-1, 0, true);

        questionInfo = question;
        // A null question or an empty sub-question list leaves the adapter and header untouched,
        // but questionInfo is still replaced.
        if (question != null && question.subQuestions != null && question.subQuestions.size() > 0) {
            adapter.setItems(question.subQuestions);
            // First pass: resume at the first sub-question already marked isMine.
            int selection = 0;
            for (int i = 0, length = question.subQuestions.size(); i < length; i++) {
                if (question.subQuestions.get(i).isMine) {
                    selection = i;
                    break;
                }
            }
            // A selection of 0 also results when item 0 itself is isMine, so the appraise scan
            // runs only when item 0 is not isMine.
            if (selection == 0 && !question.subQuestions.get(0).isMine) {
                // Second pass: rows with an appraise are marked submitted, and selection stops at
                // the first row without one. Example: appraises [a, b, empty, empty] mark rows 0
                // and 1 submitted, select row 2 and mark it isMine. If every row has an appraise,
                // selection falls to the last row.
                for (int i = 0, length = question.subQuestions.size(); i < length; i++) {
                    EnVoiceQuestionInfo que = question.subQuestions.get(i);
                    if (TextUtils.isEmpty(que.appraise)) {
                        selection = i;
                        if (selection != 0) {
                            // Row 0 is not marked here; the header listener marks the current row
                            // once the title is read.
                            question.subQuestions.get(i).isMine = true;
                        }
                        break;
                    }
                    que.isSubmitted = true;
                    if (i == length - 1) {
                        selection = i;
                    }
                }
            }

            // 若已做完全部题目，跳到末尾题目并选中
            if (question.subQuestions.get(question.subQuestions.size() - 1).isSubmitted && selection == question.subQuestions.size() - 1) {
                question.subQuestions.get(selection).isMine = true;
            }
            // Example: selection 2 with the one header row gives position 3, which getCurrentIndex
            // maps back to 2.
            selectedPosition = selection + getHeaderViewsCount();
            // A selection of 0 leaves the list's scroll position unchanged.
            if (selection != 0) {
                setSelection(selectedPosition);
            }

            // The header always shows the first sub-question, whichever row is selected.
            headView.setData(question.subQuestions.get(0));
        }
        return this;
    }

    /**
     * Assumes exactly one header row, the one added in initView.
     */
    public int getCurrentIndex() {
        return selectedPosition - 1;
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        // Taps before unlocking and taps on the current row are ignored.
        if (!unlocked) {
            return;
        }
        List<EnVoiceQuestionInfo> list = adapter.getItems();
        // Converts the ListView position into an index into the adapter's items.
        int actualPos = position - getHeaderViewsCount();
        if (list.get(actualPos).isMine) {
            return;
        }
        // Stops the visible sub-views before the current row changes.
        resetSubViews();
        for (int i = 0; i < list.size(); i++) {
            EnVoiceQuestionInfo info = list.get(i);
            // Toggling clears isMine on the old row and sets it on the tapped row.
            if (info.isMine || actualPos == i) {
                info.isMine = !info.isMine;
            }
        }
        adapter.notifyDataSetChanged();
        setSelection(actualPos + getHeaderViewsCount());
        selectedPosition = actualPos + getHeaderViewsCount();
        // The 200 ms delay lets the rows rebuilt by notifyDataSetChanged be laid out before
        // startFirstSubView searches the visible children.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                startFirstSubView();
            }
        }, 200);
    }

    /**
     * The position is an adapter index, not a ListView position. A score of 55 or more counts as
     * right, and -1 is passed as the total count.
     */
    public void onSubItemFinished(final int position, final boolean isFinished) {
        EnVoiceQuestionInfo info = adapter.getItem(position);
        info.isSubmitted = true;

        boolean isRight = info.score >= 55;

        if (subIndexChangeListener != null) {
            subIndexChangeListener.onSubIndexChanged(-1, position, isFinished, isRight);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onKeyDown(String keyBoardStr, boolean isFeedBack) {
    }

    @Override
    public boolean next() {
        allItemsAnswered();
        return true;
    }

    /**
     * True when every item has a non-empty appraise, and also when the adapter has no item list.
     */
    protected boolean allItemsAnswered() {
        if (adapter.getItems() != null) {
            for (EnVoiceQuestionInfo info : adapter.getItems()) {
                if (TextUtils.isEmpty(info.appraise)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void release() {
    }

    /**
     * The position is an adapter index, and the audioUrl key carries subGroupName. A JSONException
     * is only printed, so any keys put before it are still returned.
     */
    @Override
    public String getItemJson(int position) {
        EnVoiceQuestionInfo info = adapter.getItem(position);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("audioUrl", info.subGroupName);
            jsonObject.put("colorNote", info.colorNote);
            jsonObject.put("appraise", info.appraise);
            jsonObject.put("audioScore", info.score);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public boolean canProceed() {
        return unlocked;
    }

    @Override
    public boolean isInnerKeyBoard() {
        return false;
    }

    public void setQuestionStatusChangeListener(QuestionStatusChangeListener listener) {
        questionStatusListener = listener;
    }

    @Override
    public String getAnswer() {
        return null;
    }

    @Override
    public void setAnswer(String paramString) {
    }

    /**
     * Uses the parent question's own score, not the sub-questions' scores, with the same 55
     * threshold; it throws if no question was set.
     */
    @Override
    public boolean isRight() {
        return questionInfo.score >= 55;
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return null;
    }

    @Override
    public void setIndexChangeListener(IndexChangeListener l) {
        indexChangeListener = l;
    }

    @Override
    public void setNextClickListener(NextClickListener l) {
    }

    @Override
    public void addKeyBoard(View keyBoardView) {
    }

    @Override
    public void setSubIndexChangeListener(SubIndexChangeListener l) {
        subIndexChangeListener = l;
    }

    /**
     * Reaches only rows currently attached as children, which are the visible ones.
     */
    public void resetSubViews() {
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof EnglishOralExamSubView) {
                ((EnglishOralExamSubView) child).interruptAndReset();
            }
        }
    }

    /**
     * Does nothing unless the first sub-question has questionType 40; otherwise it asks only the
     * first visible EnglishOralExamSubView to play.
     */
    private void startFirstSubView() {
        if (questionInfo == null) return;
        if (questionInfo.subQuestions == null || questionInfo.subQuestions.isEmpty()) return;
        if (questionInfo.subQuestions.get(0).questionType != 40) return;

        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof EnglishOralExamSubView) {
                ((EnglishOralExamSubView) child).playOriginIfUnanswered();
                break;
            }
        }
    }

    /**
     * Reacts to the header's title-reading status. Reading the title unlocks taps, sets
     * subQuestionIndex to 1 on every sub-question, and marks the current row isMine, which covers
     * a row 0 that setQuestionInfo left unmarked. It relies on setQuestionInfo having run with
     * sub-questions, since it reads questionInfo.subQuestions and the current index without
     * checks.
     */
    private EnOralExamHeadView.OnStatusChangeListener headStatusListener = new EnOralExamHeadView.OnStatusChangeListener() {
        @Override
        public void onStatusChanged(boolean isReadTitle) {
            questionStatusListener.onStatusChanged(isReadTitle);
            if (isReadTitle) {
                unlocked = true;
                for (int i = 0; i < questionInfo.subQuestions.size(); i++) {
                    questionInfo.subQuestions.get(i).subQuestionIndex = 1;
                }
                int index = getCurrentIndex();
                EnVoiceQuestionInfo info = adapter.getItem(index);
                info.isMine = true;
                adapter.notifyDataSetChanged();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startFirstSubView();
                    }
                }, 200);
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (headView != null) {
            headView.release();
            headView = null;
        }
    }

    /**
     * Maps play states from the record service. States 1 and 2 only disable or enable the header's
     * play button, while states 3 and 4 also lock or unlock taps and report the change to
     * questionStatusListener. Other values are ignored.
     */
    public AudioPlayRecordStatusListener playRecordListener = new AudioPlayRecordStatusListener() {
        @Override
        public void onPlayStatusChanged(int state) {
            switch (state) {
                case 1:
                    setHeadViewEnable(false);
                    break;
                case 2:
                    setHeadViewEnable(true);
                    break;
                case 3:
                    questionStatusListener.onStatusChanged(false);
                    unlocked = false;
                    setHeadViewEnable(false);
                    break;
                case 4:
                    questionStatusListener.onStatusChanged(true);
                    unlocked = true;
                    setHeadViewEnable(true);
                    break;
                default:
                    break;
            }
        }
    };

    private void setHeadViewEnable(boolean enable) {
        if (headView != null) {
            headView.setPlayBtnEnable(enable);
        }
    }
}
