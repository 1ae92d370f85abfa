/*
 * Shows one of several child views, chosen by a question's type code, and passes the question to
 * QuestionFactory to fill that view. The child fields are looked up by id once inflation finishes.
 * setQuestion calls showQuestionTypeView, which hides the rest of its candidate set and returns
 * the chosen view. It then hands the question, its offset index, this container and that view to
 * QuestionFactory.dispatchDetailInfo. setQuestion relies on onFinishInflate having run, because
 * the fields are only assigned there.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineBaseQuestions;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;

import java.util.HashSet;
import java.util.Set;

public class BasicQuestionDetailView extends FrameLayout {

    private View audioView;
    private View choiceView;
    private View verticalView;
    private View blankView; //填空
    private View connectWordView; // 连词
    private View selectWordView; // 选词填空
    private View judgeView; // 判断题
    private View arrangeView; // 排序题

    private View matchView;

    public BasicQuestionDetailView(Context context) {
        super(context);
    }

    public BasicQuestionDetailView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each id is searched among this layout's inflated children, and a field stays null if no
     * child has that id.
     */
    private void initViews() {
        audioView = findViewById(R.id.hw_question_audio);
        choiceView = findViewById(R.id.hw_question_choice);
        verticalView = findViewById(R.id.hw_question_vertical);
        blankView = findViewById(R.id.hw_question_blank);
        connectWordView = findViewById(R.id.hw_question_connect_word);
        selectWordView = findViewById(R.id.hw_question_select_word);
        judgeView = findViewById(R.id.hw_question_judge);
        arrangeView = findViewById(R.id.hw_question_arrange);
        matchView = findViewById(R.id.hw_question_match);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Returns the view mapped to qType, or null for an unlisted code. For example, qType 24 picks
     * choiceView: the other views in the set become GONE and choiceView becomes VISIBLE. For an
     * unlisted code such as 9, the code is logged and remove(null) leaves the set unchanged, so
     * every view in it is hidden and null is returned.
     */
    private View showQuestionTypeView(int qType) {
        View choiceTypeView;
        Set<View> allQuestionView = new HashSet<>();
        allQuestionView.add(arrangeView);
        allQuestionView.add(audioView);
        allQuestionView.add(blankView);
        allQuestionView.add(choiceView);
        allQuestionView.add(connectWordView);
        allQuestionView.add(judgeView);
        allQuestionView.add(matchView);
        allQuestionView.add(selectWordView);

        switch (qType) {
            case 1:
            case 24:
            case 63:
                choiceTypeView = choiceView;
                break;
            case 4:
            case 6:
                choiceTypeView = audioView;
                break;

            case 5:
            case 27:
            case 75:
                choiceTypeView = judgeView;
                break;
            case 11:
            case 26:
            case 71:
                choiceTypeView = matchView;
                break;
            case 0:
            case 8:
            case 23:
                choiceTypeView = blankView;
                break;
            case 2:
            case 28:
            case 64:
                choiceTypeView = selectWordView;
                break;
            case 3:
            case 74:
                choiceTypeView = connectWordView;
                break;

            case 12:
            case 72:
                choiceTypeView = arrangeView;
                break;

            default:
                LogUtil.d(getClass().getSimpleName() + ":invalid questionType " + qType);
                choiceTypeView = null;
                break;
        }
        // The chosen view is removed before the loop, so the loop hides only the others and never
        // sets the chosen one GONE before showing it.
        allQuestionView.remove(choiceTypeView);
        for (View view : allQuestionView) {
            // Each setVisibility call is paired with the same change reported to VdsAgent.
            view.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(view, View.GONE);
        }
        if (choiceTypeView != null) {
            choiceTypeView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(choiceTypeView, View.VISIBLE);
        }
        return choiceTypeView;
    }

    /**
     * Does nothing for null input. The cast requires questions to be an
     * OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo, otherwise it throws
     * ClassCastException. The index passed on is shifted by indexOffset: index 2 with indexOffset
     * 3 gives 5. For an unlisted type code nothing is dispatched and every candidate stays hidden.
     */
    public void setQuestion(OnlineBaseQuestions questions, int index) {
        if (questions == null) {
            return;
        }
        View choiceTypeView = showQuestionTypeView(questions.questionType);
        if (choiceTypeView != null) {
            QuestionFactory.dispatchDetailInfo((OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo) questions, index + questions.indexOffset, this, choiceTypeView);
        }
    }
}
