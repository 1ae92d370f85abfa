/*
 * Binds one question's per-student results into list rows of two kinds: viewType 1 rows show a
 * submitted-count over total-count summary, and every other row is an answer row. Question-level
 * data arrives through setAnswerData, and through setReadingInfoList for reading types. It is held
 * in fields shared by all rows, and each answer binding copies it into that row's result item
 * before rendering. The questionType string then picks one branch, which reveals a single answer
 * sub-view and fills it, mostly through QuestionFactory.dispatchQuestion. A status icon or text
 * label reports correctness, and setAnswerData must be called before any answer row binds.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYTextBlock;
import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineQuestionResults;
import com.cyvorio.rc.teacher.modules.beans.OnlineReadingBaseInfo;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.DictationVoiceView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.EnEssayView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.EnSentenceBlanksView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionFactory;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionReadingView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionVoiceView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.VoiceView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.eng.EngSpeakExamQuestionView;
import com.cyvorio.rc.teacher.modules.utils.BoxBlockBuilder;
import com.cyvorio.rc.teacher.modules.utils.ColorTextBlock;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.QuestionRenderHelper;
import com.cyvorio.rc.teacher.widgets.MiniAudioView;
import com.cyvorio.rc.teacher.widgets.arrange.ArrangeResultLayout;

import java.util.ArrayList;
import java.util.List;

public class QuestionResultAdapter extends SingleTypeAdapter<OnlineQuestionResults.StudentQuestionResult> {

    /**
     * Copied into each row's questionContent on binding; the branch for types 2, 64 and 28
     * replaces it with userAnswer.
     */
    private String studentAnswer;
    /**
     * Copied into each row's rightAnswer on binding.
     */
    private String correctAnswer;
    //题目类型
    private String questionType;
    /**
     * Copied into answerContent of every row, and also passed straight to the speaking-exam view
     * for types 37 to 40.
     */
    private String userAnswer;
    // 渲染方式
    private String renderMode;
    // 阅读题数据
    private ArrayList<OnlineReadingBaseInfo> readingInfoList;

    /**
     * Items go straight to setItems; the viewType on each item decides which row layout it gets.
     */
    public QuestionResultAdapter(Context context, List<OnlineQuestionResults.StudentQuestionResult> items) {
        super(context);
        setItems(items);
    }

    /**
     * Arguments map to fields in order: answer is the question content and answer1 the right
     * answer. questionType must be a decimal integer string, since every answer row calls
     * Integer.parseInt on it and calls equals on it, so null or non-numeric text throws during
     * binding.
     */
    public void setAnswerData(String answer ,String answer1 , String questionType , String userAnswer , String renderMode){
        studentAnswer = answer;
        correctAnswer = answer1;
        this.questionType = questionType;
        this.userAnswer = userAnswer;
        this.renderMode = renderMode;
    }

    /**
     * Two layouts, status and answer. ListView keeps a separate recycle pool per type, so a
     * recycled view matches the holder class cast from its tag.
     */
    @Override
    public int getViewTypeCount(){
        return 2;
    }

    /**
     * The returned value must be 0 or 1, the range that getViewTypeCount allows; anything else
     * breaks ListView's recycling.
     */
    @Override
    public int getItemViewType(int position) {
        OnlineQuestionResults.StudentQuestionResult result = getItem(position);
        return result.viewType;
    }

    /**
     * Type 1 gets the count row; 0 and any unknown value get the answer row.
     */
    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        OnlineQuestionResults.StudentQuestionResult result = getItem(position);
        switch (result.viewType) {
            case 0:
                return getAnswerView(position, contentView, parent);
            case 1:
                return getStatusView(position, contentView, parent);
        }
        return getAnswerView(position, contentView, parent);
    }

    /**
     * Inflates once per recycled view and keeps the two TextViews in a StatusHolder tag, so
     * rebinding skips findViewById.
     */
    private View getStatusView(int position, View contentView, ViewGroup parent) {
        StatusHolder statusHolder = null;
        if (contentView == null) {
            contentView = View.inflate(context, R.layout.layout_answer_item_status, null);
            statusHolder = new StatusHolder();
            statusHolder.stuCountView = (TextView) contentView.findViewById(R.id.tv_stu_count);
            statusHolder.totalCountView = (TextView) contentView.findViewById(R.id.tv_total_count);
            contentView.setTag(statusHolder);
        } else {
            statusHolder = (StatusHolder) contentView.getTag();
        }

        OnlineQuestionResults.StudentQuestionResult result = getItem(position);
        // Concatenating with "" turns the count into a String, so setText shows it as text instead
        // of treating a number as a string resource id. Example: studentCount 12 and totalCount 30
        // display "12" and "/30".
        statusHolder.stuCountView.setText(result.studentCount + "");
        statusHolder.totalCountView.setText("/" + result.totalCount);
        return contentView;
    }

    /**
     * Builds or reuses the answer row and resets visibility, then fills the shared fields into the
     * item and sets name, avatar and correctness mark. Finally it picks one body branch by
     * questionType and sets the divider.
     */
    private View getAnswerView(final int position, View contentView, ViewGroup parent) {
        ViewHolder answerHolder = null;
        if (contentView == null) {
            contentView = View.inflate(context, R.layout.layout_answer_item, null);
            answerHolder = new ViewHolder();
            answerHolder.headIcon = (ImageView) contentView.findViewById(R.id.head_icon_view);
            answerHolder.nameText = (TextView) contentView.findViewById(R.id.name_txt);
            answerHolder.questionView = (QuestionTextView) contentView.findViewById(R.id.qtv);
            answerHolder.selectLayout = (LinearLayout) contentView.findViewById(R.id.ll_question_select);
            answerHolder.statusIcon = (ImageView) contentView.findViewById(R.id.iv_status);
            answerHolder.statusText = (TextView) contentView.findViewById(R.id.iv_status_tv);
            answerHolder.divider = contentView.findViewById(R.id.divider);
            answerHolder.audioView = (MiniAudioView) contentView.findViewById(R.id.audioView);
            answerHolder.arrangeLayout = (ArrangeResultLayout) contentView.findViewById(R.id.ar_question);
            answerHolder.resultText = (TextView) contentView.findViewById(R.id.tv_result);
            answerHolder.listenSortLayout = (LinearLayout) contentView.findViewById(R.id.ll_question_listening_sort);
            answerHolder.readingView = (QuestionReadingView)contentView.findViewById(R.id.ll_reading);

            answerHolder.voiceView = (VoiceView) contentView.findViewById(R.id.ll_en_voice);
            answerHolder.essayView = (EnEssayView) contentView.findViewById(R.id.ll_essay_view);
            answerHolder.blankView = (EnSentenceBlanksView) contentView.findViewById(R.id.ll_blank_view);
            answerHolder.dictationView = (DictationVoiceView) contentView.findViewById(R.id.ll_en_dictation_voice);
            answerHolder.speakView = (EngSpeakExamQuestionView) contentView.findViewById(R.id.speak_question_view);
            contentView.setTag(answerHolder);
        } else {
            answerHolder = (ViewHolder) contentView.getTag();
        }
        // Recycled rows keep the visibility of their previous binding, so the sub-views are hidden
        // first and each branch below reveals only its own. voiceView and speakView are
        // not reset here.
        answerHolder.questionView.setVisibility(View.GONE);
        answerHolder.essayView.setVisibility(View.GONE);
        answerHolder.selectLayout.setVisibility(View.GONE);
        answerHolder.arrangeLayout.setVisibility(View.GONE);
        answerHolder.resultText.setVisibility(View.GONE);
        answerHolder.listenSortLayout.setVisibility(View.GONE);
        answerHolder.readingView.setVisibility(View.GONE);
        answerHolder.statusIcon.setVisibility(View.GONE);
        answerHolder.blankView.setVisibility(View.GONE);
        answerHolder.dictationView.setVisibility(View.GONE);
        // The same shared strings go into every row, so only per-student fields such as isRight,
        // audioUrl, correctedAudioUrl, evaluation and answerDetail differ between rows. These
        // writes change the list's own item objects.
        OnlineQuestionResults.StudentQuestionResult result = getItem(position);
        result.answerContent = userAnswer;
        result.questionContent = studentAnswer;
        result.rightAnswer = correctAnswer;
        result.questionType = Integer.parseInt(questionType);
        answerHolder.nameText.setText(result.studentName);
        ImageUtil.displayImage(result.headPhoto, answerHolder.headIcon, R.drawable.default_headphoto_img);
        // 已批改的答案显示批改图标
        if (TextUtils.isEmpty(result.correctedAudioUrl)) {
            if (result.isRight) {
                if (questionType.equals("5") || questionType.equals("27") || questionType.equals("75")) {
                    answerHolder.statusIcon.setVisibility(View.GONE);
                    answerHolder.statusText.setVisibility(View.VISIBLE);
                    answerHolder.statusText.setText("回答正确");
                } else {
                    answerHolder.statusIcon.setVisibility(View.VISIBLE);
                    answerHolder.statusText.setVisibility(View.GONE);
                    answerHolder.statusIcon.setImageResource(R.drawable.homework_detail_round_right);
                }
            } else {
                if (questionType.equals("5") || questionType.equals("27") || questionType.equals("75")) {
                    answerHolder.statusIcon.setVisibility(View.GONE);
                    answerHolder.statusText.setVisibility(View.VISIBLE);
                    answerHolder.statusText.setText("回答错误");
                } else {
                    answerHolder.statusIcon.setVisibility(View.VISIBLE);
                    answerHolder.statusText.setVisibility(View.GONE);
                    answerHolder.statusIcon.setImageResource(R.drawable.homework_detail_round_wrong);
                }
            }
        } else {
            answerHolder.statusIcon.setVisibility(View.VISIBLE);
            answerHolder.statusText.setVisibility(View.GONE);
            if (result.isRight) {
                answerHolder.statusIcon.setImageResource(R.drawable.homework_detail_icon_dingdui);
            } else {
                answerHolder.statusIcon.setImageResource(R.drawable.homework_detail_icon_dingcuo);
            }
        }
        // resultText and questionView are hidden again after the status block, and audioView is
        // hidden here for the first time, since the reset above skips it.
        answerHolder.resultText.setVisibility(View.GONE);
        answerHolder.questionView.setVisibility(View.GONE);
        answerHolder.audioView.setVisibility(View.GONE);
        // finalFlag is 1 only for an uncorrected right answer. Example: an empty correctedAudioUrl
        // with isRight true gives 1, while any corrected URL gives 0 even when the answer is
        // right.
        int finalFlag = TextUtils.isEmpty(result.correctedAudioUrl) && result.isRight ? 1 : 0;

        // Types 1, 63 and 24 always show no answer body. Other types also show none when finalFlag
        // is 1, unless isSpecialType lists them. Example: type "3" answered right and uncorrected
        // lands here with only name and status visible, while type "18" in the same state skips to
        // its voice branch.
        if (TextUtils.equals("1", questionType) || TextUtils.equals("63", questionType)||TextUtils.equals("24", questionType)
                || (!isSpecialType(questionType) &&  finalFlag == 1)) {
            answerHolder.questionView.setVisibility(View.GONE);
            answerHolder.audioView.setVisibility(View.GONE);
            answerHolder.readingView.setVisibility(View.GONE);
            answerHolder.listenSortLayout.setVisibility(View.GONE);
            if (TextUtils.equals("61", questionType)){
                answerHolder.blankView.setVisibility(View.GONE);
            }

        } else if ((TextUtils.equals("4", questionType) || TextUtils.equals("6", questionType) || TextUtils.equals("43", questionType)) && !TextUtils.isEmpty(result.audioUrl)) {
            String url;
            if(TextUtils.equals("43", questionType)) {
                // For type 43 the player prefers the corrected recording through getAnswerText and
                // falls back to the student's audioUrl.
                url = getAnswerText(result);
            } else {
                url = result.audioUrl;
            }
            answerHolder.audioView.setVisibility(View.VISIBLE);
            answerHolder.audioView.setData(url);
            answerHolder.resultText.setVisibility(View.VISIBLE);
            answerHolder.resultText.setText(QuestionVoiceView.buildEvaluationText(result.evaluation));
            answerHolder.questionView.setVisibility(View.VISIBLE);
            // Builds read-only text for questionContent under the key "pos" plus position, with
            // every text block made as a ColorTextBlock at 16 dp, so highlightText can color spans
            // afterward.
            answerHolder.questionView.getPageBuilder(parent, "pos" + position, result.questionContent).setEditable(false).setBlockMaker(new BoxBlockBuilder() {
                @Override
                public CYTextBlock buildTextBlock(TextEnv textEnv, String s) {
                    return new ColorTextBlock(textEnv, s);
                }
            }).setTextSize(16 * Const.DP_UNIT).build();
            // The third argument is false only when renderMode equals "2"; a null renderMode
            // counts as true. The highlight spans come from this student's answerDetail matched
            // against questionContent.
            QuestionRenderHelper.highlightText(answerHolder.questionView, result.questionContent, !TextUtils.equals("2", renderMode),
                    OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo.buildAnswerInfo(result.answerDetail, result.questionContent));
        } else if (TextUtils.equals("3", questionType) || TextUtils.equals("74", questionType)) {
            answerHolder.audioView.setVisibility(View.GONE);
            answerHolder.questionView.setVisibility(View.VISIBLE);
            QuestionFactory.dispatchQuestion(result, answerHolder.questionView, position + "", parent, answerHolder.selectLayout);
        } else if (TextUtils.equals("12", questionType)|| TextUtils.equals("72", questionType)) {
            answerHolder.audioView.setVisibility(View.GONE);
            answerHolder.questionView.setVisibility(View.GONE);
            answerHolder.arrangeLayout.setVisibility(View.VISIBLE);
            QuestionFactory.dispatchQuestion(result, answerHolder.questionView, position + "", parent,
                    answerHolder.arrangeLayout);

        } else if (TextUtils.equals("2", questionType) ||TextUtils.equals("64", questionType)||TextUtils.equals("28", questionType)) {
            answerHolder.audioView.setVisibility(View.GONE);
            answerHolder.questionView.setVisibility(View.VISIBLE);
            // Both content fields are replaced with userAnswer before dispatch, overriding the
            // copy made at the top of the binding.
            result.questionContent = userAnswer;
            result.answerContent=userAnswer;
            QuestionFactory.dispatchQuestion(result, answerHolder.questionView, position + "", parent,
                    answerHolder.arrangeLayout);
        } else if (TextUtils.equals("5", questionType)||TextUtils.equals("27", questionType)||TextUtils.equals("75", questionType)) {
            answerHolder.audioView.setVisibility(View.GONE);
            answerHolder.questionView.setVisibility(View.VISIBLE);
        }else if ((TextUtils.equals("16", questionType)) || TextUtils.equals("25", questionType)|| TextUtils.equals("73", questionType)) {
            answerHolder.audioView.setVisibility(View.GONE);
            answerHolder.questionView.setVisibility(View.VISIBLE);
            answerHolder.listenSortLayout.setVisibility(View.VISIBLE);
            QuestionFactory.dispatchQuestion(result, answerHolder.questionView, position + "", parent, answerHolder.listenSortLayout);
        } else if ((TextUtils.equals("17", questionType))|| (TextUtils.equals("30", questionType))) {
            answerHolder.audioView.setVisibility(View.GONE);
            answerHolder.questionView.setVisibility(View.GONE);
            answerHolder.readingView.setVisibility(View.VISIBLE);
            // readingInfoList must be set through setReadingInfoList before a type 17 or 30 row
            // binds, or this loop throws. Entry i takes its audio from stepQuestions[i-1], so entry 0
            // is never updated. Entries are mutated in place, so the last bound row's audio wins.
            for (int i=0;i<readingInfoList.size();i++){
                OnlineReadingBaseInfo onlineReadingBaseInfo=readingInfoList.get(i);
                if (result.stepQuestions!=null&&result.stepQuestions.size()>0&&i-1>=0){
                    OnlineQuestionResults.StudentQuestionResult data=result.stepQuestions.get(i-1);
                    if (data!=null){
                        onlineReadingBaseInfo.audioUrl=data.audioUrl;
                    }
                }
            }
            // Reading rows hide rate and title and pass getCount(), which counts every item in the
            // adapter, status rows included.
            answerHolder.readingView.setQuestionMode(true);
            answerHolder.readingView.setShowRate(false);
            answerHolder.readingView.setShowTitle(false);
            answerHolder.readingView.bindItems(readingInfoList,getCount());
        }
        else if (TextUtils.equals("18", questionType)||TextUtils.equals("19", questionType)||TextUtils.equals("20", questionType)) {
            answerHolder.audioView.setVisibility(View.GONE);
            answerHolder.questionView.setVisibility(View.GONE);
            answerHolder.voiceView.setVisibility(View.VISIBLE);
            QuestionFactory.dispatchQuestion(result, answerHolder.questionView, position + "", parent,
                    answerHolder.voiceView);
        }else if (TextUtils.equals("22", questionType)) {
            answerHolder.audioView.setVisibility(View.VISIBLE);
            answerHolder.audioView.setData(result.audioUrl);
        }else if (TextUtils.equals("37", questionType)||TextUtils.equals("38", questionType)||TextUtils.equals("39", questionType)||TextUtils.equals("40", questionType)) {
            answerHolder.audioView.setVisibility(View.VISIBLE);
            answerHolder.audioView.setData(result.audioUrl);
            answerHolder.questionView.setVisibility(View.GONE);
            answerHolder.speakView.setVisibility(View.VISIBLE);
            answerHolder.speakView.bindExamData(Integer.valueOf(questionType),userAnswer);
            answerHolder.speakView.showAnswerText(Integer.parseInt(questionType),userAnswer,result.answerDetail);
        }else if (TextUtils.equals("60", questionType)) {
            answerHolder.audioView.setVisibility(View.GONE);
            answerHolder.questionView.setVisibility(View.GONE);
            answerHolder.voiceView.setVisibility(View.GONE);
            answerHolder.essayView.setVisibility(View.VISIBLE);
            QuestionFactory.dispatchQuestion(result, answerHolder.questionView, position + "", parent,
                    answerHolder.essayView);
        }else if (TextUtils.equals("61", questionType)) {
            answerHolder.audioView.setVisibility(View.GONE);
            answerHolder.questionView.setVisibility(View.GONE);
            answerHolder.voiceView.setVisibility(View.GONE);
            answerHolder.blankView.setVisibility(View.VISIBLE);
            QuestionFactory.dispatchQuestion(result, answerHolder.questionView, position + "", parent,
                    answerHolder.blankView);
        }else if (TextUtils.equals("65", questionType)) {
            answerHolder.audioView.setVisibility(View.GONE);
            answerHolder.questionView.setVisibility(View.GONE);
            answerHolder.voiceView.setVisibility(View.GONE);
            answerHolder.dictationView.setVisibility(View.VISIBLE);
            QuestionFactory.dispatchQuestion(result, answerHolder.questionView, position + "", parent,
                    answerHolder.dictationView);
        }else {
            answerHolder.audioView.setVisibility(View.GONE);
            answerHolder.questionView.setVisibility(View.VISIBLE);
            QuestionFactory.dispatchQuestion(result, answerHolder.questionView, position + "", parent,
                    answerHolder.selectLayout);
        }
        // INVISIBLE on the last row hides the line but keeps the divider's space, so row heights
        // stay the same. Example: with 5 items only position 4 hides it.
        if (position == getCount() - 1) {
            answerHolder.divider.setVisibility(View.INVISIBLE);
        } else {
            answerHolder.divider.setVisibility(View.VISIBLE);
        }
        return contentView;
    }

    /**
     * Used only by the type 43 branch. It returns correctedAudioUrl when set, else audioUrl, and
     * empty text for any other type.
     */
    private String getAnswerText(OnlineQuestionResults.StudentQuestionResult result) {
        if (TextUtils.equals("43", questionType)) {
            if (!TextUtils.isEmpty(result.correctedAudioUrl)) {
                return result.correctedAudioUrl;
            } else {
                return result.audioUrl;
            }
        } else {
            return "";
        }
    }


    /**
     * Lists the types whose answer body is rendered even for an uncorrected right answer; the
     * first branch of getAnswerView uses it to decide whether to hide the body.
     */
    private boolean isSpecialType(String questionType) {
        return (TextUtils.equals("18", questionType)|| TextUtils.equals("19", questionType)|| TextUtils.equals("20", questionType) || TextUtils.equals("22", questionType)
        || TextUtils.equals("37", questionType) || TextUtils.equals("38", questionType) || TextUtils.equals("39", questionType) || TextUtils.equals("40", questionType));
    }


    /**
     * Keeps the caller's list reference. Binding a reading row writes audioUrl into its entries,
     * so the caller sees those changes.
     */
    public void setReadingInfoList(ArrayList<OnlineReadingBaseInfo> readingInfoList) {
        this.readingInfoList = readingInfoList;
    }

    /**
     * Cached in the status row's tag.
     */
    private class StatusHolder {
        TextView stuCountView;
        TextView totalCountView;
    }

    /**
     * Cached in the answer row's tag; every field is looked up once at inflation and reused on
     * each rebinding.
     */
    private class ViewHolder {
        ImageView headIcon;
        TextView nameText;
        TextView resultText;
        QuestionTextView questionView;
        ImageView statusIcon;
        TextView statusText;
        LinearLayout selectLayout;
        View divider;
        MiniAudioView audioView;
        ArrangeResultLayout arrangeLayout;
        LinearLayout listenSortLayout;
        QuestionReadingView readingView;
        VoiceView voiceView;
        EnEssayView essayView;
        EnSentenceBlanksView blankView;
        DictationVoiceView dictationView;
        EngSpeakExamQuestionView speakView;
    }
}
