/*
 * Shows an English voice question as a scrolling list with one row per sub question, between a
 * header that shows the question type and a footer with a "next" button. bindQuestion loads the
 * sub questions into the adapter, picks the current row from each item's appraise and isMine
 * flags, and styles the list. Row taps, sub view callbacks and the guide flow then move the
 * current row, start playback and report progress through the index listeners. The isMine flag
 * marks the current row, and selectedPosition holds that row's list position, which counts the
 * header as position 0.
 */
package com.cyvorio.rc.commons.player.question;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.player.adapter.EnglishVoiceAdapter;
import com.cyvorio.rc.commons.player.guide.EnglishVoicePlayGuideBottom;
import com.cyvorio.rc.commons.player.guide.EnglishVoicePlayGuideCenter;
import com.cyvorio.rc.commons.player.guide.EnglishVoicePlayGuideLeft;
import com.cyvorio.rc.commons.player.guide.EnglishVoiceRecordGuide;
import com.cyvorio.rc.commons.widgets.EnglishMatchVoiceSubView;
import com.cyvorio.rc.commons.widgets.EnglishVoiceSubView;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.commons.xutils.Utils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the list's item click listener, so row taps are handled in onItemClick.
 */
public class EnglishVoiceQuestionView extends ListView implements IEnQuestionView<EnVoiceQuestionInfo>, AdapterView.OnItemClickListener {
    private static final String TAG = "EnglishVoiceQuestionView";
    private Context context;

    private IndexChangeListener indexChangeListener;
    private NextClickListener nextClickListener;
    private SubIndexChangeListener subIndexChangeListener;

    private EnVoiceQuestionInfo questionInfo;

    private View headerView;
    private TextView questionTypeView;
    private TextView questionTypeDescView;

    private View footerView;
    private TextView playNextView;
    private EnglishVoiceAdapter adapter;
    /**
     * List position of the current row, which is one more than its sub question index because of
     * the header.
     */
    private int selectedPosition;
    private CoreTextBlockBuilder.ParagraphStyle paragraphStyle;

    /**
     * Passed to the adapter in bindQuestion, so it has to be set before bindQuestion is called.
     */
    private boolean isExam;
    /**
     * Source view that setPlayNextSource hides, and that completeIfAllAnswered shows again once
     * every row has a color note.
     */
    private View pendingView;

    protected long timestamp = 0L;
    protected HashMap<String, String> valueMap = new HashMap<>();
    protected HashMap<String, Long> timeMap = new HashMap<>();

    @Override
    public View getView(EnVoiceQuestionInfo object) {
        return bindQuestion(object);
    }

    public EnglishVoiceQuestionView(Context context, CoreTextBlockBuilder.ParagraphStyle paragraphStyle) {
        super(context);
        this.context = context;
        this.paragraphStyle = paragraphStyle;
        initView();
    }

    public void setIsExam(boolean isExam) {
        this.isExam = isExam;
    }


    public EnVoiceQuestionInfo getEnVoiceQuestionInfo() {
        return questionInfo;
    }

    private void initView() {
        setSelector(R.color.transparent);
        setDivider(getResources().getDrawable(R.color.color_d9e2ea));
        setDividerHeight(UIUtils.dip2px(0.5f));


        headerView = View.inflate(context, R.layout.question_english_voice_list_header, null);
        questionTypeView = (TextView) headerView.findViewById(R.id.tv_question_type);
        questionTypeDescView = (TextView) headerView.findViewById(R.id.tv_question_type_desc);
        addHeaderView(headerView, null, false);

        footerView = View.inflate(context, R.layout.question_english_voice_list_footer, null);
        playNextView = (TextView) footerView.findViewById(R.id.tv_play_next);
        // The button stays disabled until bindQuestion finds every row already submitted, or until
        // the last row completes.
        playNextView.setEnabled(false);
        playNextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAllSubViews();
                if (nextClickListener != null) {
                    nextClickListener.onNextClick();
                }
            }
        });
        addFooterView(footerView, null, false);
        adapter = new EnglishVoiceAdapter(context);
        setAdapter(adapter);
        setOnItemClickListener(this);

        // Runs once after the first layout, because the listener removes itself on its first call.
        // Below API 16 only the older removeGlobalOnLayoutListener name exists.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= 16) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Starts playback on its own unless the current row is the first one; match-type
                // questions always start.
                if (selectedPosition != 1 || isMatchType(questionInfo))
                    playCurrentSubView();
            }
        });
    }

    /**
     * Copies the text of the given view onto the footer button and hides that view. A null view is
     * ignored.
     */
    public void setPlayNextSource(TextView textView) {
        if (textView == null) {
            return;
        }
        if (playNextView != null) {
            playNextView.setText(textView.getText().toString());
            textView.setVisibility(View.GONE);
            pendingView = textView;
        }
    }

    public void hidePlayNext() {
        if (playNextView != null) {
            playNextView.setVisibility(View.GONE);
        }
    }

    public View bindQuestion(EnVoiceQuestionInfo questionInfo) {
        // Reports main index -1 and position 0 as completed before any data is bound.
        if (indexChangeListener != null) {
            indexChangeListener.onIndexChanged(-1, 0, true);
        }
        adapter.setIsExam(isExam);
        this.questionInfo = questionInfo;
        // A null question or an empty sub question list leaves the adapter and header as they
        // were.
        if (questionInfo != null && questionInfo.subQuestions != null && questionInfo.subQuestions.size() > 0) {
            adapter.setItems(questionInfo.subQuestions);

            int size = questionInfo.subQuestions.size();
            int curIndex = 0;
            // find the first sub question still to answer, marking the earlier ones as submitted
            for (int i = 0; i < size; i++) {
                EnVoiceQuestionInfo info = questionInfo.subQuestions.get(i);
                if (TextUtils.isEmpty(info.appraise)) {
                    info.isMine = true;
                    curIndex = i;
                    break;
                } else if (!info.isMine) {
                    info.isSubmitted = true;
                    curIndex = i;
                } else {
                    curIndex = i;
                    break;
                }
            }
            // Reached when the loop ran to the end with every row appraised and none mine. The
            // last row becomes the current one, curIndex steps back by one, and the next button is
            // enabled.
            if (questionInfo.subQuestions.get(size - 1).isSubmitted && curIndex == size - 1) {
                questionInfo.subQuestions.get(curIndex).isMine = true;
                curIndex--;
                playNextView.setAlpha(1.0f);
                playNextView.setEnabled(true);
            }

            selectedPosition = curIndex + 1;
            // Scrolls to the current row and tints the header only when the current row is not the
            // first.
            if (curIndex != 0) {
                setSelection(selectedPosition);
                headerView.setBackgroundColor(getResources().getColor(R.color.color_f1f5f8));
            } else {
                headerView.setBackgroundColor(getResources().getColor(R.color.white));
            }


            // Only the first sub question's type decides the header text. Types 18, 19 and 20 each
            // get their own title and description, and any other type keeps the inflated layout's
            // text.
            int type = questionInfo.subQuestions.get(0).questionType;
            if (isExam) {
                questionTypeView.setVisibility(View.GONE);
            }
            if (type == 18) {
                questionTypeView.setText("跟读题");
                questionTypeDescView.setText("听录音跟读下面的内容");
            } else if (type == 19) {
                questionTypeView.setText("朗读题");
                questionTypeDescView.setText("直接朗读下面的内容");
            } else if (type == 20) {
                questionTypeView.setText("背诵题");
                questionTypeDescView.setText("听录音背诵下面的内容");
            }

            int sqType = questionInfo.subQuestions.get(0).subQuestionCount;
            // Sub question counts 5 and 8 use the match layout, the same test isMatchType makes:
            // no header, a different background and button, and no dividers.
            if (sqType == 5 || sqType == 8) {
                removeHeaderView(headerView);
                footerView.setBackgroundResource(R.color.color_fff7c8);
                playNextView.setBackgroundResource(R.drawable.btn_en_match);
                setBackgroundResource(R.color.color_fff7c8);
                if (questionInfo.subQuestions.size() == 1) {
                    footerView.setVisibility(View.GONE);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // stretch the footer over the rest of the screen
                            int height = UIUtils.getScreenHeight((Activity) context) - UIUtils.dip2px(context, 56f)
                                    - Utils.getStatusBarHeight() - getChildAt(0).getHeight();
                            footerView.setLayoutParams(new AbsListView.LayoutParams(
                                    AbsListView.LayoutParams.MATCH_PARENT, height));
                            footerView.setVisibility(View.VISIBLE);
                        }
                    });
                }

                setDividerHeight(0);
            }

        }

        return this;
    }

    public int getCurrentIndex() {
        // Converts the list position back to a sub question index by removing the header offset.
        return selectedPosition - 1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        List<EnVoiceQuestionInfo> list = adapter.getItems();
        int position = pos - getHeaderViewsCount();
        // Ignores taps past the last item, taps on the row that is already current, and taps made
        // while recording.
        if (list.size() <= position) return;
        if (list.get(position).isMine || isRecording()) return;
        // Outside an exam, a row can be picked only after the row before it has a color note.
        if (position > 0 && !isExam && TextUtils.isEmpty(list.get(position - 1).colorNote)) {
            return;
        }
        stopAllSubViews();
        // Clears isMine on the previously current row and sets it on the tapped row. The tapped
        // row is never already mine, because of the check above.
        for (int i = 0; i < list.size(); i++) {
            EnVoiceQuestionInfo info = list.get(i);
            if (info.isMine || position == i) {
                info.isMine = !info.isMine;
            }
        }
        adapter.notifyDataSetChanged();
        if (position == 0) {
            headerView.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            headerView.setBackgroundColor(getResources().getColor(R.color.color_f1f5f8));
        }
        setSelection(position + getHeaderViewsCount());
        selectedPosition = position + 1;
        // Playback starts 200 ms later from the view's message queue instead of straight away.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                playCurrentSubView();
            }
        }, 200);
    }

    private void showRecordGuide() {
        // Child 1 is used as the first sub question row, with child 0 taken to be the header.
        new GuideBuilder((Activity) context)
                .setTargetView(getChildAt(1).findViewById(R.id.btn_record))
                .setAlpha(180)
                .setHighTargetPadding(75)
                .addComponent(new EnglishVoiceRecordGuide())
                .setOnVisibleChangeListener(new GuideBuilder.OnVisibleChangeListener() {
                    @Override
                    public void onShown(String name) {
                    }

                    @Override
                    public void onDismiss(String name) {
                        // When the record guide closes, the play guide is shown next, and closing
                        // that one starts playback.
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showPlayGuide();
                            }
                        });
                    }
                }, "one").show((Activity) context);
    }

    private void showPlayGuide() {
        new GuideBuilder((Activity) context)
                .setTargetView(getChildAt(1).findViewById(R.id.btn_play_record))
                .setAlpha(180)
                .setHighTargetPadding(48)
                .addComponent(new EnglishVoicePlayGuideLeft())
                .addComponent(new EnglishVoicePlayGuideBottom())
                .addComponent(new EnglishVoicePlayGuideCenter())
                .setOnVisibleChangeListener(new GuideBuilder.OnVisibleChangeListener() {
                    @Override
                    public void onShown(String name) {
                    }

                    @Override
                    public void onDismiss(String name) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                playCurrentSubView();
                            }
                        });
                    }
                }, "two").show((Activity) context);
        // Clears the per-user first-run flag when the play guide is shown, so showGuideIfNeeded
        // goes straight to playback from then on.
        AppPreferences.setValue(guidePrefKey + BaseApp.getUserInfo().userId, false);
    }

    public void onSubItemCompleted(int position, boolean completed) {
        EnVoiceQuestionInfo info = adapter.getItem(position);
        info.isSubmitted = true;
        // Scores of 55 and above count as right, so 55 is right and 54 is not.
        boolean isRight = info.score >= 55;

        if (subIndexChangeListener != null) {
            subIndexChangeListener.onSubIndexChanged(-1, position, completed, isRight);
        }
        adapter.notifyDataSetChanged();
        // Completing the adapter's last position enables the next button.
        if (position == adapter.getCount() - 1) {
            playNextView.setAlpha(1.0f);
            playNextView.setEnabled(true);
        }
    }

    public boolean completeIfAllAnswered() {
        List<EnVoiceQuestionInfo> infos = adapter.getItems();
        // Returns false as soon as any row still lacks a color note. Otherwise it completes the
        // last row and shows the pending source view again.
        for (EnVoiceQuestionInfo info : infos) {
            if (TextUtils.isEmpty(info.colorNote)) {
                return false;
            }
        }
        onSubItemCompleted(adapter.getCount() - 1, true);
        if (pendingView != null && !pendingView.isShown()) {
            pendingView.setVisibility(View.VISIBLE);
        }
        return true;
    }

    @Override
    public void addKeyBoard(View keyBoard) {

    }

    @Override
    public boolean next() {
        isAllAppraised();
        return true;
    }

    @Override
    public void release() {

    }

    @Override
    public void onKeyDown(String key, boolean deleteFlag) {

    }

    @Override
    public void setAnswer(String answerText) {

    }

    @Override
    public boolean isRight() {
        // Uses the parent question's own score with the same threshold of 55 that is used for sub
        // items.
        return questionInfo.score >= 55;
    }

    @Override
    public String getAnswer() {
        return null;
    }

    @Override
    public boolean isInnerKeyBoard() {
        return false;
    }

    protected boolean isAllAppraised() {
        // Every row needs a non-empty appraise. A null item list counts as all appraised.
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
    public CYSinglePageView.Builder getBuilder() {
        return null;
    }

    @Override
    public void setIndexChangeListener(IndexChangeListener listener) {
        indexChangeListener = listener;
    }

    @Override
    public void setSubIndexChangeListener(SubIndexChangeListener listener) {
        subIndexChangeListener = listener;
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public void setNextClickListener(NextClickListener listener) {
        nextClickListener = listener;
    }

    public void setQuestionStatusChangeListener(QuestionStatusChangeListener listener) {
    }

    @Override
    public String getItemJson(int position) {
        JSONObject object = new JSONObject();
        try {
            EnVoiceQuestionInfo info = adapter.getItem(position);
            // The sub group name is written under the audioUrl key. If put throws, the partly
            // filled object is still returned.
            object.put("audioUrl", info.subGroupName);
            object.put("colorNote", info.colorNote);
            object.put("appraise", info.appraise);
            object.put("audioScore", info.score);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public boolean canProceed() {
        return true;
    }

    private final String guidePrefKey = "sp_english_voice_guide";

    public void showGuideIfNeeded() {
        // The flag is stored per user id and defaults to true, so each user sees the guides on
        // first use.
        if (AppPreferences.getBoolean(guidePrefKey + BaseApp.getUserInfo().userId, true)) {
            showRecordGuide();
        } else {
            playCurrentSubView();
        }
    }

    public boolean isRecording() {
        // Reports the recording flag of the first EnglishVoiceSubView among the visible children,
        // and false when none is visible.
        boolean recording = false;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view instanceof EnglishVoiceSubView) {
                recording = ((EnglishVoiceSubView) view).isRecording;
                break;
            }
        }
        return recording;
    }

    /**
     * Only visible children are reached, since ListView keeps only the rows on screen as children.
     */
    public void stopAllSubViews() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view instanceof EnglishVoiceSubView) {
                ((EnglishVoiceSubView) view).interruptAndReset();
            }
        }
    }

    private void playCurrentSubView() {
        int childCount = getChildCount();
        // Acts on the first visible child that is either kind of sub view, then stops.
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view instanceof EnglishVoiceSubView) {
                ((EnglishVoiceSubView) view).playOriginIfUnanswered();

                break;
            } else if (view instanceof EnglishMatchVoiceSubView) {
                ((EnglishMatchVoiceSubView) view).canProceed();

                break;
            }
        }
    }

    private boolean isMatchType(EnVoiceQuestionInfo info) {
        return info.subQuestionCount == 5
                || info.subQuestionCount == 8;
    }

}
