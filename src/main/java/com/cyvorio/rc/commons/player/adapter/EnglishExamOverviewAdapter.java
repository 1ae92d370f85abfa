/*
 * Builds an exam overview list in which each row wraps a question view chosen by the item's
 * question type code. getView reuses or inflates the row, empties its question container and
 * delegates to bindHolder, which sets the index label, adds a freshly built question view for the
 * type, then decides the arrow, the type header and the completion-status header by comparing with
 * the previous item. The type code doubles as the Android view type, so getViewTypeCount reports
 * the largest known code plus one. Clicks on some types report the row position through
 * OnClickCallback, and isResult switches between answering and result display; subclasses adjust
 * behaviour through the protected hooks.
 */
package com.cyvorio.rc.commons.player.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.EnQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.player.question.homework.ExamEssayReadOverviewView;
import com.cyvorio.rc.commons.player.question.homework.ExamResultSentenceReadOverviewView;
import com.cyvorio.rc.commons.player.question.homework.HWChoiceQuestionView;
import com.cyvorio.rc.commons.player.question.homework.HWEnAudioQuestionView;
import com.cyvorio.rc.commons.player.question.homework.HWEnglishReadQuestionView;
import com.cyvorio.rc.commons.player.question.homework.HWExamSituationView;
import com.cyvorio.rc.commons.player.question.homework.HWJudgeQuestionView;
import com.cyvorio.rc.commons.player.question.homework.HWMatchQuestionView;
import com.cyvorio.rc.commons.player.question.homework.HWSortQuestionView;
import com.cyvorio.rc.commons.player.question.homework.HWordReadingQuestionView;

import java.util.Arrays;

/**
 * <p>
 * <p/>
 * 模块:英语考试 所有英语题型单元适配器
 */
public class EnglishExamOverviewAdapter extends SingleTypeAdapter<QuestionInfo> {
    /**
     * When true, hides the arrow and the completion header, passes status 1 to the reading views
     * and tells word reading views to show results.
     */
    protected boolean isResult;
    /**
     * May be null; every click handler checks it before calling.
     */
    protected OnClickCallback onClickCallback;

    public EnglishExamOverviewAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, getItemLayoutId(), null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A recycled row still holds the previous question view and bindHolder always adds a new
        // one, so the container is emptied first.
        viewHolder.questionContainer.removeAllViews();
        bindHolder(viewHolder, position, convertView, parent);

        return convertView;
    }


    protected void bindHolder(ViewHolder viewHolder, final int position, View convertView, ViewGroup parent) {
        final int curQuestionType = getItemViewType(position);
        // Items must be EnQuestionInfo; this cast and the ones in the helpers fail otherwise.
        final EnQuestionInfo questionInfo = (EnQuestionInfo) getItem(position);

        //设置左边序号，父题目的子题不显示序号
        if (questionInfo.hasParent) {
            // INVISIBLE rather than GONE keeps the index column's width, so child questions stay
            // aligned under their parent.
            viewHolder.indexView.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(viewHolder.indexView, View.INVISIBLE);
        } else {
            viewHolder.indexView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(viewHolder.indexView, View.VISIBLE);
        }
        // The number is set even while hidden, e.g. paperQuestionNo 3 gives "3. ".
        viewHolder.indexView.setText(questionInfo.paperQuestionNo + ". ");

        // Codes with no case add no question view, leaving the row with only its index and
        // headers.
        switch (curQuestionType) {
            case 18:
            case 19:
            case 20: {
                HWEnAudioQuestionView questionView = new HWEnAudioQuestionView(context);
                // setupAudioQuestion is the hook subclasses override to change how the answer is
                // filled and shown.
                setupAudioQuestion(questionView, parent, questionInfo, position);
                viewHolder.questionContainer.addView(questionView);
                // For this and the reading types, the index label hides when isSameTypeAsPrevious
                // holds for the row.
                setSeparatorVisibility(viewHolder.indexView, position);
                break;
            }
            case 1:
            case 24: {
                HWChoiceQuestionView hwChoiceQuestionView = new HWChoiceQuestionView(context);
                hwChoiceQuestionView.showOptionsQuestion(parent, questionInfo, position + "");
                viewHolder.questionContainer.addView(hwChoiceQuestionView);
                break;
            }
            case 5:
            case 27:
            case 75: {
                HWJudgeQuestionView judgeQuestionView = new HWJudgeQuestionView(context);
                judgeQuestionView.bindResult(parent, questionInfo, position + "");
                viewHolder.questionContainer.addView(judgeQuestionView);
                break;
            }
            case 17:
            case 30: {
                HWEnglishReadQuestionView questionView = new HWEnglishReadQuestionView(context);
                questionView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                questionView.bindQuestionWithAnswers(parent, questionInfo, position + "");
                // An item click inside the question view and a click on the arrow both report the
                // same row position.
                questionView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    @Instrumented
                    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                        VdsAgent.onItemClick(this, parent, view, i, l);
                        if (onClickCallback != null) {
                            // position is the final parameter captured when the row was bound; the
                            // listener is replaced on each bind, so it never reports a stale
                            // position.
                            onClickCallback.onQuestionClick(position);
                        }
                    }
                });
                viewHolder.arrowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (onClickCallback != null) {
                            onClickCallback.onQuestionClick(position);
                        }
                    }
                });
                viewHolder.questionContainer.addView(questionView);
                break;
            }
            case 11:
            case 26:
            case 71: {
                HWMatchQuestionView matchQuestionView = new HWMatchQuestionView(context);
                matchQuestionView.bindResult(parent, questionInfo, position + "");
                matchQuestionView.setIntercept(true);
                matchQuestionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (onClickCallback != null) {
                            onClickCallback.onQuestionClick(position);
                        }
                    }
                });
                viewHolder.questionContainer.addView(matchQuestionView);
                break;
            }
            case 16:
            case 25:
            {
                HWSortQuestionView questionView = new HWSortQuestionView(context);
                questionView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                questionView.renderFromInfo(parent, questionInfo, position + "");
                questionView.setIntercept(true);
                questionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (onClickCallback != null) {
                            onClickCallback.onQuestionClick(position);
                        }
                    }
                });
                viewHolder.questionContainer.addView(questionView);
                break;
            }
            case 37: {//单词跟读
                HWordReadingQuestionView questionView = new HWordReadingQuestionView(context);
                // Only the word reading view receives isResult directly; the other reading views
                // learn it through the status type.
                questionView.setIsResult(isResult);
                questionView.fillQuestion(parent, questionInfo, getStatusType(questionInfo)+"");
                viewHolder.questionContainer.addView(questionView);
                setSeparatorVisibility(viewHolder.indexView, position);
                break;
            }
            case 38: {//语句跟读
                ExamResultSentenceReadOverviewView questionView = new ExamResultSentenceReadOverviewView(context);
                questionView.fillQuestion(parent, questionInfo, getStatusType(questionInfo)+"");
                viewHolder.questionContainer.addView(questionView);
                setSeparatorVisibility(viewHolder.indexView, position);
                break;
            }
            case 39: {//文章朗读
                ExamEssayReadOverviewView questionView = new ExamEssayReadOverviewView(context);
                questionView.fillQuestion(parent, questionInfo, getStatusType(questionInfo)+"");
                viewHolder.questionContainer.addView(questionView);
                setSeparatorVisibility(viewHolder.indexView, position);
                break;
            }
            case 40: {//情景
                HWExamSituationView questionView = new HWExamSituationView(context);
                questionView.fillQuestion(parent, questionInfo, getStatusType(questionInfo) +"");
                viewHolder.questionContainer.addView(questionView);
                setSeparatorVisibility(viewHolder.indexView, position);
                break;
            }
        }

        // Only types 17 and 30 attach a click listener to the arrow; for other types it is just
        // shown or hidden.
        viewHolder.arrowView.setVisibility(isResult ? View.GONE : View.VISIBLE);
        // The type header appears only on the first row of a run of reading types 37 to 40; e.g.
        // rows typed 37, 37, 38 show headers on rows 0 and 2.
        if (isTypeStart(position) && isReadingType(position)) {
            viewHolder.questionTypeView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(viewHolder.questionTypeView, View.VISIBLE);
            viewHolder.questionTypeView.setText(getTypeTitleRes(questionInfo.questionType));
            viewHolder.dividerView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(viewHolder.dividerView, View.VISIBLE);
        } else {
            viewHolder.questionTypeView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(viewHolder.questionTypeView, View.GONE);
            viewHolder.dividerView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(viewHolder.dividerView, View.GONE);
        }

        // In answering mode a status header marks position 0 and each row where items switch from
        // no audio to audio.
        if (!isResult && isCompletionBoundary(position)) {
            viewHolder.finishStatusView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(viewHolder.finishStatusView, View.VISIBLE);
            // The label follows this row's hasAudio, so position 0 gets the unfinished label when
            // it has no audio.
            viewHolder.finishStatusView.setText(questionInfo.hasAudio ? "已完成题目" : "未完成题目");
            // Runs after the type header step, so the status header wins and hides a divider that
            // step made visible.
            viewHolder.dividerView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(viewHolder.dividerView, View.GONE);
        } else {
            viewHolder.finishStatusView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(viewHolder.finishStatusView, View.GONE);
        }

    }


    protected void setupAudioQuestion(HWEnAudioQuestionView questionView, ViewGroup container, EnQuestionInfo questionInfo, int position) {
        // Fill answer mirrors hasAudio, while the answer itself stays hidden in the overview.
        if (!questionInfo.hasAudio) {
            questionView.setIsFillAnswer(false);
        } else {
            questionView.setIsFillAnswer(true);
        }
        questionView.setAnswerVisible(false);
        questionView.showResult(container, questionInfo, position + "");
    }

    /**
     * 是否为同类型题目中的第一项
     */
    protected boolean isTypeStart(int position) {
        // The first row always starts a run.
        if (position == 0) {
            return true;
        }
        QuestionInfo curQuestionInfo = getItem(position);
        QuestionInfo preQuestionInfo = getItem(position - 1);
        // Compares type codes only; both items must be non-null.
        return curQuestionInfo.questionType != preQuestionInfo.questionType;
    }

    protected boolean isReadingType(int position) {
        QuestionInfo questionInfo = getItem(position);
        // Codes 37 to 40 are the only types that get a header from getTypeTitleRes.
        return questionInfo.questionType == 37
                || questionInfo.questionType == 38
                || questionInfo.questionType == 39
                || questionInfo.questionType == 40;
    }

    protected int getTypeTitleRes(int questionType) {
        switch (questionType) {
            case 37:
                return R.string.hw_word_reading;
            case 38:
                return R.string.hw_sentence_follow;
            case 39:
                return R.string.hw_article_reading;
            case 40:
                return R.string.hw_situation;
        }
        // Any other code falls back to the word reading title, though bindHolder calls this only
        // for 37 to 40.
        return R.string.hw_word_reading;
    }

    /**
     * Callers pass the index label, so this toggles the question number rather than a divider.
     */
    protected void setSeparatorVisibility(View separatorView, int position) {
        if (isSameTypeAsPrevious(position)) {
            separatorView.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(separatorView, View.INVISIBLE);
        } else {
            separatorView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(separatorView, View.VISIBLE);
        }
    }

    /**
     * Position 0 has no previous row and is never same-type; subclasses may widen the match.
     */
    protected boolean isSameTypeAsPrevious(int position) {
        if (position > 0) {
            EnQuestionInfo curQuestionInfo = (EnQuestionInfo) getItem(position);
            EnQuestionInfo preQuestionInfo = (EnQuestionInfo) getItem(position - 1);
            return curQuestionInfo.questionType == preQuestionInfo.questionType;
        }
        return false;
    }

    protected int getStatusType(QuestionInfo questionInfo) {
        int statusType;
        // Result mode gives 1; otherwise 2 when partnerName is null or empty and 3 when it has
        // text.
        if (isResult) {
            statusType = 1;
        } else {
            EnQuestionInfo enQuestionInfo = (EnQuestionInfo) questionInfo;
            if (TextUtils.isEmpty(enQuestionInfo.partnerName)){
                statusType = 2;
            } else {
                statusType = 3;
            }
        }
        return statusType;
    }


    protected int getItemLayoutId() {
        return R.layout.item_english_exam_layout;
    }

    /**
     * 是否是前一题无语音而当前题有语音
     */
    protected boolean isCompletionBoundary(int position) {
        // Position 0 counts as a boundary, so the first row always carries a status header in
        // answering mode.
        if (position == 0) {
            return true;
        }

        QuestionInfo curQuestion = getItem(position);
        QuestionInfo preQuestion = getItem(position - 1);
        // Null neighbours suppress the header instead of failing on the cast.
        if (curQuestion == null || preQuestion == null) {
            return false;
        }
        EnQuestionInfo curEnQuestionInfo = (EnQuestionInfo) curQuestion;
        EnQuestionInfo preEnQuestionInfo = (EnQuestionInfo) preQuestion;
        // Only a no-audio row followed by an audio row qualifies, e.g. previous false and current
        // true gives true; previous true and current false gives false.
        return !preEnQuestionInfo.hasAudio && curEnQuestionInfo.hasAudio;
    }

    @Override
    public int getViewTypeCount() {
        int[] questionTypeCodes = QuestionInfo.questionTypeCodes;
        // Arrays.sort reorders the shared static array in place, leaving the largest code last.
        Arrays.sort(questionTypeCodes);
        // Largest code plus one lets every code serve directly as a view type; e.g. codes {1, 5,
        // 75} give 76.
        return questionTypeCodes[questionTypeCodes.length - 1] + 1;
    }

    @Override
    public int getItemViewType(int position) {
        QuestionInfo questionInfo = getItem(position);
        // The type code is returned unchanged, so it must not exceed the largest code in
        // questionTypeCodes.
        return questionInfo.questionType;
    }

    public void setOnClickCallback(OnClickCallback onClickCallback) {
        // Read at click time, so setting it later also affects rows already bound.
        this.onClickCallback = onClickCallback;
    }

    public interface OnClickCallback {
        /**
         * 点击题目
         */
        void onQuestionClick(int position);
    }

    /**
     * Looks up the row's widgets once per inflated row; the ids must exist in whichever layout
     * getItemLayoutId returns.
     */
    protected static class ViewHolder {
        LinearLayout questionContainer;
        TextView indexView;
        TextView finishStatusView;
        TextView questionTypeView;
        ImageView arrowView;
        View dividerView;

        public ViewHolder(View view) {
            questionContainer = (LinearLayout) view.findViewById(R.id.id_question_container);
            finishStatusView = (TextView) view.findViewById(R.id.tv_hw_finish_status);
            questionTypeView = (TextView) view.findViewById(R.id.tv_hw_question_type);
            arrowView = (ImageView) view.findViewById(R.id.iv_right_arrow);
            dividerView = view.findViewById(R.id.view_english_exam_divider);
            indexView = (TextView) view.findViewById(R.id.id_question_index);
        }
    }

}
