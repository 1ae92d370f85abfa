/*
 * Shows a word-reading question: an English word as text or as an image, an audio player, and an
 * answer area whose parts depend on attemptState. Both constructors inflate the layout into this
 * view and bind its children. fillQuestion converts the QuestionInfo with
 * QuestionUtils.buildEnVoiceQuestionInfo and fills those views, highlighting the word by colorNote
 * when setIsResult(true) was called beforehand.
 */
package com.cyvorio.rc.commons.player.question.homework;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.cyvorio.rc.commons.widgets.MiniAudioView;
import com.cyvorio.rc.commons.xutils.QuestionUtils;
import com.cyvorio.rc.commons.xutils.Utils;

public class HWordReadingQuestionView extends FrameLayout implements IHWQuestionView {

	private ImageView imageView;
    private TextView wordTextView;
	private MiniAudioView audioView;
	private TextView fullScoreView;
	private TextView gainScoreView;

	/**
	 * Read inside fillQuestion, so set it before filling.
	 */
	private boolean isResult;
	private TextView answerStatusView;
	private LinearLayout answerLayout;

    public HWordReadingQuestionView(@NonNull Context context) {
        super(context);
		initView();
    }


    public HWordReadingQuestionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
		initView();
	}

    public void setIsResult(boolean isResult) {
        this.isResult = isResult;
    }

	public void setIsFillAnswer(boolean isFillAnswer) {

    }

	public void setOnItemClickListener(HWAdapterClickListener l) {

    }

	@Override
	public void fillQuestion(View view, QuestionInfo info, String attemptState) {
		EnVoiceQuestionInfo questionInfo = QuestionUtils.buildEnVoiceQuestionInfo(info);
		// With no image URL the word is shown as text; otherwise the image is shown and the text
		// is hidden.
		if (TextUtils.isEmpty(questionInfo.examVoiceInfo.img)) {
			imageView.setVisibility(View.GONE);
			wordTextView.setVisibility(View.VISIBLE);
			wordTextView.setText(questionInfo.examVoiceInfo.englishText);
			if (isResult) {
				// Replaces the plain text set just above with a version highlighted by colorNote.
				Utils.setHighlightedText(wordTextView, questionInfo.examVoiceInfo.englishText,questionInfo.colorNote);
			}
		} else {
            wordTextView.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			final String url = questionInfo.examVoiceInfo.img;

			float widthScale = (float) 0.71466666;
			// The context must be an Activity and the image's parent a LinearLayout, or these
			// casts throw. On a 1080 px screen the width becomes 771 px and the height 771 /
			// 1.7748344, which is 434 px.
			int maxWidth = (int) (UIUtils.getScreenWidth((Activity) getContext()) * widthScale);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			layoutParams.width = maxWidth;
			layoutParams.height = (int) (maxWidth / 1.7748344F);
			imageView.setLayoutParams(layoutParams);
			ImageFetcher.getInstance().loadImage(url, new
							ImageDisplayer(getContext(), imageView),
					R.drawable.hw_english_exam_load_placeholder, new ImageLoaderListener() {
						@Override
						public void onLoadComplete(String loadedUrl, Bitmap bitmap, Object obj) {
							// A null bitmap means the load failed: the fail placeholder is shown
							// and a tap on the image retries the load without a listener.
							if (bitmap == null) {
								imageView.setImageResource(R.drawable.hw_english_exam_fail_placeholder);
								//加载失败之后，支持重新加载
								imageView.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										ImageFetcher.getInstance().loadImage(url, new ImageDisplayer(getContext(), imageView), R.drawable.hw_english_exam_load_placeholder);
									}
								});
							}
						}

						@Override
						public void onProgressUpdate(String url, View view, int progress, int maxProgress) {

						}
					});
		}
		audioView.setData(questionInfo.subGroupName);

		// attemptState must parse as an integer, or NumberFormatException leaves this method.
		// State 1 labels the answer area by whether currentAnswerText is empty, state 3 shows it
		// with both score views hidden, and any other state hides it.
		switch (Integer.parseInt(attemptState)) {
			case 1:
				answerLayout.setVisibility(View.VISIBLE);
				answerStatusView.setText(TextUtils.isEmpty(info.currentAnswerText) ?
						"未作答" : "我的作答");
				audioView.refreshBackground();
				break;
			case 3:
				answerLayout.setVisibility(View.VISIBLE);
				fullScoreView.setVisibility(GONE);
				gainScoreView.setVisibility(GONE);
				break;
			default:
				answerLayout.setVisibility(View.GONE);
		}
	}

    private void initView() {
		// Passing this as the root attaches the inflated layout directly to this view.
		View layout = LayoutInflater.from(getContext()).inflate(R.layout.hw_question_word_reading, this);
		imageView = (ImageView) layout.findViewById(R.id.iv_hw_word_reading);
        wordTextView = (TextView) layout.findViewById(R.id.tv_hw_word_reading);
		audioView = (MiniAudioView) layout.findViewById(R.id.mav_hw_exam_situation);
		fullScoreView = (TextView) layout.findViewById(R.id.tv_hw_full_score);
		gainScoreView = (TextView) layout.findViewById(R.id.tv_hw_gain_score);
		answerLayout = (LinearLayout) layout.findViewById(R.id.layout_answer);
		answerStatusView = (TextView) layout.findViewById(R.id.tv_answer_status);
    }
}
