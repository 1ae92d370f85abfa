/*
 * Shows an English voice question's situation: a voice widget, the English text, a small audio
 * control, an optional scaled picture, and an answer area whose parts depend on a numeric type
 * code. fillQuestion converts the QuestionInfo once with QuestionUtils.buildEnVoiceQuestionInfo
 * and feeds that single object to every widget. The picture loads asynchronously and turns
 * tappable for another attempt when loading fails.
 */
package com.cyvorio.rc.commons.player.question.homework;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.imageloader.base.ImageLoaderListener;
import com.solsabex.framework.imageloader.base.displayer.ImageDisplayer;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.widgets.EnVoiceView;
import com.cyvorio.rc.commons.widgets.MiniAudioView;
import com.cyvorio.rc.commons.xutils.QuestionUtils;

public class HWExamSituationView extends FrameLayout implements IHWQuestionView {

    private MiniAudioView audioView;  //音频
    private TextView situationContent;//控件
    private ImageView situationImage;  //图片

    private View answerLayout;//作答区域布局
    private TextView answerStatusView;
    private EnVoiceView enVoiceView;//音频控件

    private TextView fullScoreView; // 满分
    private TextView gainScoreView; // 得分

    public HWExamSituationView(Context context) {
        super(context);
        initViews();
    }

    public HWExamSituationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setIsFillAnswer(boolean isFillAnswer) {

    }

    @Override
    public void fillQuestion(View parent, QuestionInfo questionInfo, String bizName) {
        // refreshContent runs after setVoiceInfo so the widget shows the new data, and playback is
        // then stopped.
        EnVoiceQuestionInfo enVoiceQuestionInfo =
                QuestionUtils.buildEnVoiceQuestionInfo(questionInfo);
        enVoiceView.setVoiceInfo(enVoiceQuestionInfo);
        enVoiceView.refreshContent();
        enVoiceView.stopPlaying();
        situationContent.setText(enVoiceQuestionInfo.examVoiceInfo.englishText);
        audioView.setData(enVoiceQuestionInfo.subGroupName);

        // getContext() must be an Activity or the cast throws. Example: a 1080px screen gives 1080
        // × 0.71466666 ≈ 771.84, truncated to 771, and a height of 771 / 1.7748344 ≈ 434.4,
        // truncated to 434.
        float width = (UIUtils.getScreenWidth((Activity) getContext()) * 0.71466666f);
        int ws = (int) width;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) situationImage.getLayoutParams();
        // The computed width goes into the layout width.
        lp.width = ws;
        lp.height = (int) (ws / 1.7748344f);
        situationImage.setLayoutParams(lp);

        final String imageUrl = enVoiceQuestionInfo.examVoiceInfo.img;

        // A null or empty URL hides the picture instead of loading it.
        if (!TextUtils.isEmpty(imageUrl)) {
            situationImage.setVisibility(View.VISIBLE);
            ImageFetcher.getInstance().loadImage(imageUrl, new ImageDisplayer(getContext(), situationImage),
                    R.drawable.hw_english_exam_load_placeholder, new ImageLoaderListener() {
                        @Override
                        public void onLoadComplete(String url, Bitmap bitmap, Object o) {
                            // A null bitmap is treated as a failed load.
                            if (bitmap == null) {
                                // tap the failure placeholder to retry loading
                                situationImage.setImageResource(R.drawable
                                        .hw_english_exam_fail_placeholder);
                                situationImage.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ImageFetcher.getInstance().loadImage(imageUrl, new ImageDisplayer
                                                        (getContext(), situationImage),
                                                R.drawable.hw_english_exam_load_placeholder);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onProgressUpdate(String url, View view, int current, int
                                total) {

                        }
                    });
        } else {
            situationImage.setVisibility(View.GONE);
        }


        // bizName carries the type code here, so a non-numeric value throws NumberFormatException.
        // Type 1 shows the answer area with full and gained scores and a status label chosen by
        // whether currentAnswerText is empty; type 3 shows the area without scores; any other code
        // hides it.
        int questionType = Integer.parseInt(bizName);
        switch (questionType) {
            case 1:
                answerLayout.setVisibility(View.VISIBLE);
                fullScoreView.setVisibility(View.VISIBLE);
                gainScoreView.setVisibility(View.VISIBLE);
                answerStatusView.setText(TextUtils.isEmpty(questionInfo.currentAnswerText) ?
                        "未作答" : "我的作答");
                audioView.refreshBackground();
                break;
            case 3:
                answerLayout.setVisibility(View.VISIBLE);
                fullScoreView.setVisibility(View.GONE);
                gainScoreView.setVisibility(View.GONE);
                break;
            default:
                answerLayout.setVisibility(View.GONE);
        }
    }

    public void setOnItemClickListener(HWAdapterClickListener listener) {

    }

    private void initViews() {
        // Inflated straight into this FrameLayout, so the findViewById calls below find the
        // layout's views.
        LayoutInflater.from(getContext()).inflate(R.layout.hw_exam_situation_overview, this);
        enVoiceView = (EnVoiceView) findViewById(R.id.en_voice_view);
        situationContent = (TextView) findViewById(R.id.tv_hw_exam_situation_content);
        situationImage = (ImageView) findViewById(R.id.iv_hw_exam_situation_img);
        answerLayout = findViewById(R.id.layout_answer);
        audioView = (MiniAudioView) findViewById(R.id.mav_hw_exam_situation);

        fullScoreView = (TextView) findViewById(R.id.tv_hw_full_score); // 满分
        gainScoreView = (TextView) findViewById(R.id.tv_hw_gain_score); // 得分

        answerStatusView = (TextView) findViewById(R.id.tv_answer_status); // 作答状态


    }
}
