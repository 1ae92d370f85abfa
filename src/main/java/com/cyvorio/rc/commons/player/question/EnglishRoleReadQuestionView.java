/*
 * Shows a role-reading dialogue as a list, with one row per line of the exchange and a footer
 * button, using an adapter that calls back through OnChangeNextListener. The row marked isMine is
 * the current line. When the adapter requests the next line, advanceToNext marks the line done,
 * moves isMine forward, scrolls to the new line, and after 600 ms starts the first visible
 * listening view. Rows can also be tapped, but only once every earlier line is done. Reaching the
 * last line enables the footer button, which hands the whole question to the reserve-role
 * listener; restart swaps the speaking roles and begins again.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.player.adapter.EnglishEoleReadAdapter;
import com.cyvorio.rc.commons.widgets.EnglishRoleReadAnswerView;
import com.cyvorio.rc.commons.widgets.EnglishRoleReadListeningView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EnglishRoleReadQuestionView extends ListView implements AdapterView.OnItemClickListener, IQuestionView {
    private static final String TAG = "EnglishRoleReadQuestionView";
    private EnVoiceQuestionInfo questionInfo;
    private EnglishEoleReadAdapter adapter;
    private Context context;
    private IndexChangeListener indexChangeListener;
    private SubIndexChangeListener subIndexChangeListener;
    private TextView nextButton;
    /**
     * Per-user flag read from preferences under isMyFirstRead plus the user id, defaulting to
     * true; it is cleared for good the first time a self-spoken line becomes current.
     */
    private boolean firstRead;
    private OnReserveRoleListener reserveRoleListener;
    private OnFirstReadListener firstReadListener;

    @Override
    public View getView(Object paramObj) {
        return setQuestionInfo((EnVoiceQuestionInfo) paramObj);
    }

    public EnglishRoleReadQuestionView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * The footer button starts disabled and is enabled only when the last line is reached. This
     * list has no header, so ListView positions equal adapter indices.
     */
    private void initView() {
        setSelector(R.color.transparent);
        setDivider(getResources().getDrawable(R.color.color_d9e2ea));
        setDividerHeight(UIUtils.dip2px((float) 0.5));
        View foot = View.inflate(this.context, R.layout.question_english_voice_list_footer, null);
        nextButton = (TextView) foot.findViewById(R.id.tv_play_next);
        nextButton.setText("下一步");

        nextButton.setEnabled(false);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (reserveRoleListener != null) {
                    reserveRoleListener.onReserveRole(questionInfo);
                }
            }
        });
        addFooterView(foot, null, false);
        adapter = new EnglishEoleReadAdapter(context);
        adapter.setOnChangeNextListener(changeNextListener);
        setAdapter(adapter);
        setOnItemClickListener(this);
        firstRead = AppPreferences.getBoolean("isMyFirstRead" + BaseApp.getUserInfo().userId, true);
    }

    /**
     * Needs a question with at least one sub-question. It scrolls to the top without touching the
     * footer button or the done flags.
     */
    public void resetToFirst() {
        for (EnVoiceQuestionInfo info : questionInfo.subQuestions) {
            info.isMine = false;
        }
        questionInfo.subQuestions.get(0).isMine = true;
        adapter.notifyDataSetChanged();
        setSelection(0);
    }

    /**
     * Also reports the visibility change to VdsAgent.
     */
    public void hideView(TextView view) {
        if (view != null) {
            view.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(view, View.GONE);
        }
    }

    /**
     * Always makes the first line current; no resume position is taken from earlier answers.
     */
    public View setQuestionInfo(EnVoiceQuestionInfo question) {
        if (indexChangeListener != null)
            indexChangeListener.onIndexChanged(-1, 0, true);

        questionInfo = question;
        if (question != null && question.subQuestions != null && question.subQuestions.size() > 0) {
            adapter.setItems(question.subQuestions);
            question.subQuestions.get(0).isMine = true;
        }
        return this;
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        List<EnVoiceQuestionInfo> list = adapter.getItems();
        // A tap is ignored on the footer position, on the current row, while a recording is in
        // progress, or while any earlier line is not done.
        if (list.size() <= position) return;
        if (list.get(position).isMine) return;
        if (isAnswerRecording()) return;
        // A self-spoken line is done once it has a colorNote, and a played line once advanceToNext
        // has set hasParent. Example: tapping row 2 of [played, self, played] needs hasParent on
        // row 0 and a colorNote on row 1.
        for (int i = 0; i < position; i++) {
            EnVoiceQuestionInfo info = list.get(i);
            if (info.isSelfSpeak) {// 自己说话的屏幕
                if (TextUtils.isEmpty(info.colorNote)) {// 子题未做
                    return;
                }
            } else {// 播放语音的题目
                if (!info.hasParent) {// 父题未做
                    return;
                }
            }
        }

        // Stops every visible listening view before the current row moves.
        resetListening();
        for (int i = 0; i < list.size(); i++) {
            EnVoiceQuestionInfo info = list.get(i);
            if (info.isMine || position == i) {
                info.isMine = !info.isMine;
            }
        }
        adapter.notifyDataSetChanged();
        smoothScrollTo(position);
        // Starts the new row's audio after 600 ms, which leaves time for the 500 ms scroll
        // animation to finish.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                startListening();
            }
        }, 600);
    }

    /**
     * Reports like the exam view does, but does not refresh the adapter; a score of 55 or more is
     * passed as right.
     */
    public void onSubItemFinished(final int position, final boolean isFinished) {
        EnVoiceQuestionInfo info = adapter.getItem(position);
        info.isSubmitted = true;

        boolean isRight = info.score >= 55;

        if (subIndexChangeListener != null) {
            subIndexChangeListener.onSubIndexChanged(-1, position, isFinished, isRight);
        }
    }

    /**
     * Swaps roles: each line's isSelfSpeak flips, and speakerInfo switches between authorInfo and
     * partnerInfo to match. The first line becomes current, the list scrolls to the top, and the
     * footer button is disabled and dimmed to 0.4 alpha until the last line is reached again.
     */
    public void restart() {
        isRestarted = true;
        for (EnVoiceQuestionInfo info : questionInfo.subQuestions) {
            info.isSelfSpeak = !info.isSelfSpeak;
            info.isMine = false;
            info.speakerInfo = info.isSelfSpeak ? info.authorInfo : info.partnerInfo;
        }
        questionInfo.subQuestions.get(0).isMine = true;
        adapter.notifyDataSetChanged();
        setSelection(0);
        nextButton.setEnabled(false);
        nextButton.setAlpha(0.4f);

    }

    @Override
    public boolean next() {
        return true;
    }

    @Override
    public void release() {

    }

    /**
     * The position is an adapter index, and audioUrl carries subGroupName. A JSONException is only
     * printed, so whatever was put so far is returned.
     */
    public String getItemJson(int position) {
        JSONObject jsonObject = new JSONObject();
        try {
            EnVoiceQuestionInfo info = adapter.getItem(position);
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
    public String getAnswer() {
        return null;
    }

    @Override
    public void setAnswer(String paramString) {

    }

    @Override
    public boolean isRight() {
        // Uses the whole question's score with the 55 threshold; it throws if no question was set.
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

    public void setSubIndexChangeListener(SubIndexChangeListener l) {
        subIndexChangeListener = l;
    }

    @Override
    public void addKeyBoard(View keyBoardView) {
    }

    @Override
    public void setNextClickListener(NextClickListener l) {

    }

    /**
     * Adapter callbacks. onNextRequested advances to the next line. onItemReached reports
     * self-spoken lines as finished sub-items, passing whether the line is the last, and enables
     * the footer button on the last line.
     */
    private OnChangeNextListener changeNextListener = new OnChangeNextListener() {
        @Override
        public void onNextRequested(EnVoiceQuestionInfo questionInfo) {
            advanceToNext(questionInfo);
        }

        @Override
        public void onItemReached(EnVoiceQuestionInfo questionInfo) {
            List<EnVoiceQuestionInfo> list = adapter.getItems();
            // The item is found by identity; an item not in the list falls back to position 0.
            int position = 0;
            for (int i = 0; i < list.size(); i++) {
                if (questionInfo == list.get(i)) {
                    position = i;
                    break;
                }
            }
            boolean isLast = position == list.size() - 1;
            if (questionInfo.isSelfSpeak) {
                onSubItemFinished(position, isLast);
            }

            if (isLast) {

                nextButton.setEnabled(true);
                nextButton.setAlpha(1f);
            }
        }
    };

    public boolean isRestarted;

    private void advanceToNext(EnVoiceQuestionInfo questionInfo) {
        questionInfo.hasParent = true;
        List<EnVoiceQuestionInfo> list = adapter.getItems();
        int position = 0;
        for (int i = 0; i < list.size(); i++) {
            if (questionInfo == list.get(i)) {
                position = i;
                break;
            }
        }
        boolean isLast = position == list.size() - 1;
        if (!isLast) {
            resetListening();
            position++;
            for (int i = 0; i < list.size(); i++) {
                EnVoiceQuestionInfo info = list.get(i);
                if (info.isMine || position == i) {
                    info.isMine = !info.isMine;
                }
            }
            if (list.get(position).isSelfSpeak) {
                // The first-read callback fires once per user, when a self-spoken line first
                // becomes current. firstReadListener must be set by then, as it is called without
                // a null check.
                if (this.firstRead) {
                    this.firstRead = false;
                    AppPreferences.setValue("isMyFirstRead" + BaseApp.getUserInfo().userId, false);
                    this.firstReadListener.onFirstRead();
                }
            }
            adapter.notifyDataSetChanged();
            smoothScrollTo(position);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    startListening();
                }
            }, 600);

        } else {
            //最后一屏幕
            nextButton.setEnabled(true);
            nextButton.setAlpha(1f);
        }
    }

    /**
     * Posted so it runs after the layout pending from notifyDataSetChanged. Positions at or past
     * the adapter's item count are skipped. On API 11 and later, the row is scrolled to the top
     * over 500 ms.
     */
    private void smoothScrollTo(final int position) {
        if (position < adapter.getCount()) {
            post(new Runnable() {
                @Override
                public void run() {
                    int SDK_INT = android.os.Build.VERSION.SDK_INT;
                    if (SDK_INT >= 11) {
                        smoothScrollToPositionFromTop(position, 0, 500);
                    } else {
                        smoothScrollToPosition(position);
                    }
                }
            });
        }
    }

    @Override
    public boolean isInnerKeyBoard() {
        return false;
    }

    @Override
    public void onKeyDown(String keyBoardStr, boolean isFeedBack) {
    }

    public void resetListening() {
        // Only visible rows are children, so off-screen listening views are not stopped here.
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof EnglishRoleReadListeningView) {
                EnglishRoleReadListeningView listeningView = (EnglishRoleReadListeningView) child;
                listeningView.stopAudio();
            }
        }
    }

    /**
     * Plays only the first listening view among the visible rows.
     */
    public void startListening() {
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof EnglishRoleReadListeningView) {
                EnglishRoleReadListeningView listeningView = (EnglishRoleReadListeningView) child;
                listeningView.playOrigin();
                break;
            }
        }
    }

    /**
     * Checks only the first visible answer view; its isRecording value decides the result.
     */
    public boolean isAnswerRecording() {
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof EnglishRoleReadAnswerView) {
                EnglishRoleReadAnswerView answerView = (EnglishRoleReadAnswerView) child;
                return answerView.isRecording;
            }
        }
        return false;
    }

    public void setOnReserveRoleListener(OnReserveRoleListener listener) {
        reserveRoleListener = listener;
    }

    /**
     * Receives the whole question when the footer button is tapped.
     */
    public interface OnReserveRoleListener {
        void onReserveRole(EnVoiceQuestionInfo info);
    }

    public interface OnChangeNextListener {
        void onNextRequested(EnVoiceQuestionInfo questionInfo);

        void onItemReached(EnVoiceQuestionInfo questionInfo);
    }

    /**
     * Nested listener used by this view; onSubItemFinished passes -1 as totalSubCount.
     */
    public interface SubIndexChangeListener {
        void onSubIndexChanged(int totalSubCount, int subCount, boolean isCurrentSubItemFinished, boolean isCurrentSubItemCorrect);
    }

    /**
     * Fired at most once per user, from advanceToNext.
     */
    public interface OnFirstReadListener {
        void onFirstRead();
    }

    public void setOnFirstReadListener(OnFirstReadListener listener) {
        this.firstReadListener = listener;
    }
}
