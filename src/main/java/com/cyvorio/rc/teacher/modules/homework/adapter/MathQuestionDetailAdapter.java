/*
 * Renders one row per student's answer to a math question: a display name, an avatar, a status
 * icon or "undone" label, and for some question types the question body with that student's
 * answer. Rows are recycled through a ViewHolder kept in the row's tag, so every visibility is
 * reset before the row is filled. The name comes from the optional override map when that map has
 * a non-empty entry for the student id. hasScore decides both which status icon is shown and
 * whether the question body may appear. Question bodies are drawn through QuestionFactory, and
 * types 15 and 69 go through a cached vertical-calculation view.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.StudentQuestionDetail;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionFactory;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionVerticalCalculationView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionView;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.widgets.MiniAudioView;

import java.util.Map;

public class MathQuestionDetailAdapter extends SingleTypeAdapter<StudentQuestionDetail> {

    /**
     * Type code given once at construction and compared against fixed codes to decide whether the
     * question body is shown; the per-row detail.questionType is separate and picks the rate-based
     * icon and the cache key.
     */
    private int questionType;
    /**
     * Student id to display name; null means no overrides, and an empty value falls back to the
     * student's own name.
     */
    private Map<String,String> nameMap;

    /**
     * Cached child views of one inflated row, stored with setTag so a recycled row skips the
     * findViewById lookups.
     */
    private class ViewHolder {
        ImageView headIconView;
        TextView nameText;
        QuestionTextView questionView;
        LinearLayout selectLayout;
        ImageView statusIcon;
        TextView undoStatusText;
        View divider;
        MiniAudioView audioView;
    }

    public MathQuestionDetailAdapter(Context context, int type) {
        super(context);
        questionType = type;
    }

    /**
     * Only the reference is stored and no refresh is requested, so rows already drawn keep their
     * old names until getView runs again.
     */
    public void setNameOverrides(Map<String, String> nameOverrides) {
        this.nameMap = nameOverrides;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh = null;
        // A null convertView means a fresh row must be inflated; otherwise the holder saved in its
        // tag is reused.
        if (view == null) {
            view = View.inflate(context, R.layout.layout_answer_item, null);
            vh = new ViewHolder();
            vh.headIconView = (ImageView) view.findViewById(R.id.head_icon_view);
            vh.nameText = (TextView) view.findViewById(R.id.name_txt);
            vh.questionView = (QuestionTextView) view.findViewById(R.id.qtv);
            vh.selectLayout = (LinearLayout) view.findViewById(R.id.ll_question_select);
            vh.statusIcon = (ImageView) view.findViewById(R.id.iv_status);
            vh.undoStatusText = (TextView)view.findViewById(R.id.undo_status);
            vh.divider = view.findViewById(R.id.divider);
            vh.audioView = (MiniAudioView)view.findViewById(R.id.audioView);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        StudentQuestionDetail detail = getItem(i);
        // For example, a map holding "s1" -> "Amy" shows "Amy" for student s1, while s2, or an s1
        // entry mapped to "", shows detail.studentName.
        if(this.nameMap != null && !TextUtils.isEmpty(nameMap.get(detail.studentId))){
            vh.nameText.setText(nameMap.get(detail.studentId));
        }else{
            vh.nameText.setText(detail.studentName);
        }

        ImageUtil.displayImage(detail.headPhoto, vh.headIconView, R.drawable.default_headphoto_img);

        // Recycled rows may still show the previous student's status, so both status views are
        // hidden before one of them is chosen.
        vh.statusIcon.setVisibility(View.GONE);
        vh.undoStatusText.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(vh.undoStatusText, View.GONE);
        // With an empty answer, the undone label is shown whether or not a score exists. With an
        // answer and a score, the icon is the graded tick or cross from isRight. With an answer
        // but no score, the round icons below are used.
        if (TextUtils.isEmpty(detail.studentAnswer) || hasScore(detail)) {
            if (!TextUtils.isEmpty(detail.studentAnswer) && hasScore(detail)) {
                vh.statusIcon.setVisibility(View.VISIBLE);
                if (detail.isRight) {
                    vh.statusIcon.setImageResource(R.drawable.homework_detail_icon_dingdui);
                } else {
                    vh.statusIcon.setImageResource(R.drawable.homework_detail_icon_dingcuo);
                }
            } else {
                vh.undoStatusText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(vh.undoStatusText, View.VISIBLE);
            }
        } else {
            vh.statusIcon.setVisibility(View.VISIBLE);

            // For detail types 29 and 70 the icon follows rightRate: 100 gives right, 0 gives
            // wrong, and anything else, such as 50, gives half-right.
            if (detail.questionType == 29|| detail.questionType == 70) {
                if (detail.rightRate == 100) {
                    vh.statusIcon.setImageResource(R.drawable.homework_detail_round_right);
                } else if (detail.rightRate == 0) {
                    vh.statusIcon.setImageResource(R.drawable.homework_detail_round_wrong);
                } else {
                    vh.statusIcon.setImageResource(R.drawable.homework_detail_round_half_right);
                }
            } else {
                if (detail.isRight) {
                    vh.statusIcon.setImageResource(R.drawable.homework_detail_round_right);
                } else {
                    vh.statusIcon.setImageResource(R.drawable.homework_detail_round_wrong);
                }
            }
        }
        // The audio view is hidden on every row.
        vh.audioView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(vh.audioView, View.GONE);

        // An answer with no score that is still flagged right counts as not committed, and its
        // question body stays hidden.
        boolean notCommitted = !hasScore(detail) && detail.isRight;

        // Hidden by default so a recycled row does not keep a previous body when this row's type
        // or state does not show one.
        vh.questionView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(vh.questionView, View.GONE);
        if (!notCommitted) {
            if (questionType == 15
                    || questionType == 29
                    || questionType == 69
                    || questionType == 70
                    || questionType == 8
                    || questionType == 0) {
                vh.questionView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(vh.questionView, View.VISIBLE);
                // types 15 and 69 are drawn by the vertical calculation view
                if (questionType != 15 && questionType != 69) {
                    QuestionFactory.dispatchQuestion(detail, vh.questionView, i + "", viewGroup, null);
                } else {
                    vh.questionView.setTag(i + "");
                    // The factory's cached view for this type is reused when it is already a
                    // vertical-calculation view; otherwise a new one is created and replaces the
                    // cache entry.
                    QuestionView questionView = QuestionFactory.getQuestionView(detail.questionType);
                    if(questionView!=null && questionView instanceof QuestionVerticalCalculationView){

                    }else{
                        questionView = new QuestionVerticalCalculationView();
                        QuestionFactory.putQuestionView(detail.questionType, questionView);
                    }
                    ((QuestionVerticalCalculationView)questionView).bindStudentDetail(detail, "" + i, viewGroup, view);
                }
            }
        }

        // The last row's divider is INVISIBLE, not GONE, so it keeps its space but draws nothing.
        if (i == getCount() - 1) {
            vh.divider.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(vh.divider, View.INVISIBLE);
        } else {
            vh.divider.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(vh.divider, View.VISIBLE);
        }

        return view;
    }

    /**
     * 判断是否已经评分
     */
    protected boolean hasScore(StudentQuestionDetail detail) {
        // Any score below -1 or above 0 counts as scored, so values from -1 up to 0 inclusive mean
        // not scored.
        return -1 > detail.score || detail.score > 0;
    }
}
