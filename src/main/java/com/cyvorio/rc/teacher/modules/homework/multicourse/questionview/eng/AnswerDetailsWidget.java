/*
 * Shows one student's answer to a question: a full-score label, an earned-score label and a
 * compact audio player. The constructor inflates the layout once and caches the three child views.
 * bindDetail then fills them from a question record, and setData is the same call with phase 0, so
 * both scores are shown.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.eng;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.widgets.MiniAudioView;

public class AnswerDetailsWidget extends LinearLayout {

    private MiniAudioView audioView;

    private TextView fullScoreText;
    private TextView scoreText;

    public AnswerDetailsWidget(Context context) {
        this(context, null);
    }

    public AnswerDetailsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_answer_details, this);
        audioView = (MiniAudioView) findViewById(R.id.audioView);
        fullScoreText = (TextView) findViewById(R.id.tv_full_score);
        scoreText = (TextView) findViewById(R.id.tv_score);
    }

    public void setData(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo question) {
        bindDetail(question, 0);
    }

    public void bindDetail(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo question, int phaseType) {
        // On a null question the method returns without touching the views, so whatever was bound
        // before stays on screen. Any phaseType other than 1 prints both scores.
        if (question == null) {
            return;
        }
        // phase type 1 hides the scores
        if (phaseType == 1) {
            fullScoreText.setText("");
            scoreText.setText("");
        } else {
            fullScoreText.setText("满分:" + question.fullScore + "分");
            scoreText.setText("得分:" + question.score + "分");
        }
        // A null or empty audioUrl puts the player into its not-answered state. Otherwise the
        // player is switched to answered before the URL is handed to it.
        if (TextUtils.isEmpty(question.audioUrl)) {
            audioView.showNotAnswered();
        } else {
            audioView.showAnswered();
            audioView.setData(question.audioUrl);
        }
    }


}
