/*
 * Shows one English speaking or phonics question: a title chosen by question type, the reading
 * text, an optional picture, tappable tiles and a play button for the question audio. Children are
 * looked up in onFinishInflate, so the view works only when inflated from a layout.
 * setQuestionInfo or setVoiceInfo supplies voiceInfo, and taps call playUrl, which records
 * currentUrl and hands a Song to the player service. The service reports back through
 * playStatusListener, which animates the drawable held in animDrawable. stopPlaying, also run on
 * detach, halts playback and unregisters that listener.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.EnQuestionInfo;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.xutils.Utils;

import java.util.List;

public class EnVoiceView extends LinearLayout  {
	private TextView titleText;
	private TextView contentText;
	private ImageView enImage;
	private ImageView playBtn;
	private AutoFlowLayout choiceLayout;
	private AutoFlowLayout answerLayout;
	private View answerContainer;

	/**
	 * Audio URL and reading text of the question on screen. setQuestionInfo or setVoiceInfo
	 * replaces it, and the play button, content row and stop checks read it.
	 */
	private EnVoiceQuestionInfo.EnVoiceInfo voiceInfo;

	/**
	 * Song last passed to the player. Its URL is compared with the new question's audio to decide
	 * whether playback must stop.
	 */
	private Song currentSong;
	private PlayerBusService playerBus;
	/**
	 * URL of the last playUrl call. Status events for any other song only stop the animation.
	 */
	private String currentUrl;

	/**
	 * Animation of the icon tapped last, or null after a text tile was tapped, in which case no
	 * icon animates.
	 */
	private AnimationDrawable animDrawable;

	/**
	 * Neither constructor sets up children; that happens in onFinishInflate.
	 */
	public EnVoiceView(Context context) {
		super(context);
	}

	public EnVoiceView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Needs the play button's drawable in the layout to be an AnimationDrawable, which is reset to
	 * its first frame and stopped before any playback.
	 */
	private void initView() {
		titleText = (TextView) findViewById(R.id.voice_title);
		playBtn = (ImageView) findViewById(R.id.voice_play_btn);
		contentText = (TextView) findViewById(R.id.voice_en_content);
		enImage = (ImageView) findViewById(R.id.voice_en_image);
		choiceLayout = (AutoFlowLayout) findViewById(R.id.fl_choice);
		answerContainer = findViewById(R.id.layout_answer);
		answerLayout = (AutoFlowLayout) findViewById(R.id.fl_answer);
		((AnimationDrawable) playBtn.getDrawable()).selectDrawable(0);
		((AnimationDrawable) playBtn.getDrawable()).stop();

		playBtn.setOnClickListener(new OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// Points the animation at the play button before playing, so status events animate
				// this icon.
				animDrawable = (AnimationDrawable) playBtn.getDrawable();
				playUrl(voiceInfo.audioUrl);
			}
		});
	}

	public void setQuestionInfo(QuestionInfo qi) {

		// Builds a fresh EnVoiceQuestionInfo and parses qi.question into it to get voiceInfo for
		// this question.
		EnVoiceQuestionInfo questionInfo = new EnVoiceQuestionInfo();
		questionInfo.parseVoiceInfo(qi.question);
		voiceInfo = questionInfo.voiceInfo;

		EnQuestionInfo.PhonicsInfo phonicsInfo = null;
		List<EnQuestionInfo.PhonicsAnswerInfo> phonicsList = null;

		// Types 50 to 53 are phonics questions, and qi must then be an EnQuestionInfo with
		// phonicsInfo set. This block resets visibility, and the cases below show again only what
		// each type needs. Other types keep whatever visibility an earlier call left.
		if (qi.questionType == 50 || qi.questionType == 51 || qi.questionType == 52 || qi.questionType == 53) {
			phonicsInfo = ((EnQuestionInfo)qi).phonicsInfo;
			phonicsList = phonicsInfo.phonicsList;
			contentText.setVisibility(VISIBLE);
			choiceLayout.setVisibility(GONE);
			answerContainer.setVisibility(GONE);
			enImage.setVisibility(GONE);
		}
		int questionType = qi.questionType;
		switch(questionType) {
		case 18 :
			titleText.setText("跟读题");
			break;
		case 19 :
			titleText.setText("朗读题");
			break;
		case 20 :
			titleText.setText("背诵题");
			break;
		case 50 :
			titleText.setText("请跟读单词。");
			voiceInfo.englishRead = ((EnQuestionInfo)qi).phonicsInfo.text;
			// A score of at least 55 picks the first color: 60 gives #00b0ff, while 54 gives
			// #fd5464.
			boolean status = ((EnQuestionInfo)qi).score >= 55;
			contentText.setTextColor(Color.parseColor(status ? "#00b0ff" : "#fd5464"));
			break;
		case 51 :
			titleText.setText("请听音素及单词读音，按所听顺序选出你听到的内容，解锁图片。");
			enImage.setVisibility(View.VISIBLE);
			if (phonicsInfo != null) {
				ImageFetcher.getInstance().loadImage(phonicsInfo.imageUrl, new RoundedBitmapDisplayer(enImage, UIUtils.dip2px(19)), R.color.transparent);
			}
			if (phonicsList != null) {
				// Joins the phonics texts with two spaces after each one. Items "a" and "b" give
				// "a  b  ", trailing spaces included.
				StringBuilder textBuilder = new StringBuilder();
				for (EnQuestionInfo.PhonicsAnswerInfo item : phonicsList) {
					textBuilder.append(item.text);
					textBuilder.append("  ");
				}
				voiceInfo.englishRead = textBuilder.toString();
				contentText.setTextColor(Color.parseColor("#01affe"));
			}
			break;
		case 52 :
			enImage.setVisibility(View.VISIBLE);
			choiceLayout.setVisibility(View.VISIBLE);
			answerContainer.setVisibility(View.VISIBLE);
			// Removes tiles left from an earlier call; otherwise new tiles would pile up after
			// them.
			choiceLayout.removeAllViews();
			answerLayout.removeAllViews();
			if (phonicsInfo != null) {
				// The "text" type asks for letters to be ordered, and any other type asks for
				// phonemes. For the "text" type the content row is also hidden.
				titleText.setText("text".equals(phonicsInfo.type) ? "请根据单词读音及图片提示，按照正确的发音顺序给字母排序。" : "请根据单词拼写、读音及图片提示，按照正确的发音顺序给音素排序。");
				ImageFetcher.getInstance().loadImage(phonicsInfo.imageUrl, new RoundedBitmapDisplayer(enImage, UIUtils.dip2px(19)), R.color.transparent);
				if ("text".equals(phonicsInfo.type)) {
					contentText.setVisibility(GONE);
				}
				if (phonicsList != null) {
					addPhonicsAnswers(phonicsInfo, phonicsList);
				}
				voiceInfo.englishRead = phonicsInfo.text;
				contentText.setTextColor(Color.parseColor("#5c6166"));
			}
			break;
		case 53 :
			choiceLayout.setVisibility(View.VISIBLE);
			choiceLayout.removeAllViews();
			contentText.setVisibility(GONE);
			EnQuestionInfo enQuestionInfo = (EnQuestionInfo) qi;
			// The title depends on the choice count. A count of 4 mentions pictures, 3 has its own
			// wording, and any other count uses the two-word title. An empty or missing list
			// leaves both the title and the tiles unset.
			if (enQuestionInfo.choiceList != null && enQuestionInfo.choiceList.size() > 0) {
				int size = enQuestionInfo.choiceList.size();
				if (size == 4) {
					titleText.setText("请听单词读音，从下列单词及图片中选出你所听到的单词及其对应图片。");
				} else if (size == 3) {
					titleText.setText("请听单词读音，从下列三个单词中选出你所听到的单词。");
				} else {
					titleText.setText("请听单词读音，从下列两个单词中选出你所听到的单词。");
				}
				addPhonicsChoices(enQuestionInfo, enQuestionInfo.choiceList);
			}
			break;
		}
		// Runs for every type. For 18 to 20, the englishRead parsed from qi.question is shown
		// unchanged.
		contentText.setText(voiceInfo.englishRead);

		// Playback continues only when the new question has the same audio URL as the last song
		// played. Otherwise it stops, including when nothing has been played yet.
		if (currentSong == null || !TextUtils.equals(currentSong.getUrl(), voiceInfo.audioUrl)) {
			stopPlaying();
		}
	}

	/**
	 * Fills choiceLayout with one 65x42 dp tile per character of phonicsInfo.text. It then fills
	 * answerLayout with one tile per phonics item: a text tile when the type is "text", or an
	 * animated speaker icon otherwise. A 3-letter word with 2 items gives 3 letter tiles and 2
	 * answer tiles.
	 */
	private void addPhonicsAnswers(EnQuestionInfo.PhonicsInfo phonicsInfo, List<EnQuestionInfo.PhonicsAnswerInfo> phonicsList) {
		String text = phonicsInfo.text;
		for (int i = 0; i < text.length(); i++) {
			TextView textView = new TextView(getContext());
			textView.setTextColor(Color.parseColor("#569dfe"));
			textView.setText(String.valueOf(text.charAt(i)));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundResource(R.drawable.bg_corner_8_5ebaff);
			AutoFlowLayout.LayoutParams params = new AutoFlowLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.width = com.solsabex.framework.utils.UIUtils.dip2px(65);
			params.height = com.solsabex.framework.utils.UIUtils.dip2px(42);
			params.setMargins(0, com.solsabex.framework.utils.UIUtils.dip2px(15), com.solsabex.framework.utils.UIUtils.dip2px(15), 0);

			choiceLayout.addView(textView, params);
		}

		for (int i = 0; i < phonicsList.size(); i++) {
			if ("text".equals(phonicsInfo.type)) {
				TextView textView = new TextView(getContext());
				textView.setTextColor(getContext().getResources().getColor(R.color.white));
				textView.setText(phonicsList.get(i).text);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				textView.setGravity(Gravity.CENTER);
				textView.setBackgroundResource(R.drawable.bg_block_word);
				final String audioUrl = phonicsList.get(i).audioUrl;
				textView.setOnClickListener(new OnClickListener() {
					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						// A text tile has no icon to animate. The current animation is reset and
						// animDrawable cleared before playing, so status events animate nothing. A
						// tile with an empty URL does nothing.
						if (!TextUtils.isEmpty(audioUrl)) {
							setAnimating(false);
							animDrawable = null;
							playUrl(audioUrl);
						}
					}
				});
				AutoFlowLayout.LayoutParams params = new AutoFlowLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.width = com.solsabex.framework.utils.UIUtils.dip2px(65);
				params.height = com.solsabex.framework.utils.UIUtils.dip2px(42);
				params.setMargins(0, com.solsabex.framework.utils.UIUtils.dip2px(15), com.solsabex.framework.utils.UIUtils.dip2px(15), 0);
				answerLayout.addView(textView, params);
			} else {
				final ImageView imageView = new ImageView(getContext());
				// Each icon gets its own AnimationDrawable, reset to the first frame, which
				// becomes animDrawable when the icon is tapped.
				imageView.setImageResource(R.drawable.anim_en_phonics_audio_view);
				final String audioUrl = phonicsList.get(i).audioUrl;
				((AnimationDrawable) imageView.getDrawable()).selectDrawable(0);
				((AnimationDrawable) imageView.getDrawable()).stop();
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						if (!TextUtils.isEmpty(audioUrl)) {
							animDrawable = (AnimationDrawable) imageView.getDrawable();
							playUrl(audioUrl);
						}
					}
				});
				AutoFlowLayout.LayoutParams params = new AutoFlowLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, com.solsabex.framework.utils.UIUtils.dip2px(15), com.solsabex.framework.utils.UIUtils.dip2px(15), 0);
				answerLayout.addView(imageView, params);
			}
		}
	}

	/**
	 * Adds one tile per choice. Text choices wrap their width at 42 dp high, while image choices
	 * are a fixed 65x42 dp with a rounded image. Choices whose code rightAnswer contains get the
	 * 5ebaff background, and the rest get the d9e2ea one.
	 */
	private void addPhonicsChoices(EnQuestionInfo enQuestionInfo, List<EnQuestionInfo.PhonicsChoiceInfo> choiceList) {
		for (int i = 0; i < choiceList.size(); i++) {
			EnQuestionInfo.PhonicsChoiceInfo choiceInfo = choiceList.get(i);
			if (TextUtils.equals(choiceInfo.type, "text")) {
				TextView textView = new TextView(getContext());
				textView.setTextColor(Color.parseColor("#5c6166"));
				textView.setText(choiceList.get(i).text);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				textView.setGravity(Gravity.CENTER);
				textView.setPadding(com.solsabex.framework.utils.UIUtils.dip2px(9), 0, com.solsabex.framework.utils.UIUtils.dip2px(9), 0);

				if (enQuestionInfo.rightAnswer.contains(choiceInfo.code)) {
					textView.setBackgroundResource(R.drawable.bg_corner_8_5ebaff);
				} else {
					textView.setBackgroundResource(R.drawable.bg_corner_8_d9e2ea);
				}

				AutoFlowLayout.LayoutParams params = new AutoFlowLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, com.solsabex.framework.utils.UIUtils.dip2px(15), com.solsabex.framework.utils.UIUtils.dip2px(15), 0);
				params.height = com.solsabex.framework.utils.UIUtils.dip2px(42);

				choiceLayout.addView(textView, params);
			} else {
				ImageView imageView = new ImageView(getContext());
				int paddingSize = com.solsabex.framework.utils.UIUtils.dip2px(1);
				imageView.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);

				if (enQuestionInfo.rightAnswer.contains(choiceInfo.code)) {
					imageView.setBackgroundResource(R.drawable.bg_corner_8_5ebaff);
				} else {
					imageView.setBackgroundResource(R.drawable.bg_corner_8_d9e2ea);
				}

				AutoFlowLayout.LayoutParams params = new AutoFlowLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, com.solsabex.framework.utils.UIUtils.dip2px(15), com.solsabex.framework.utils.UIUtils.dip2px(15), 0);

				params.width = com.solsabex.framework.utils.UIUtils.dip2px(65);
				params.height = com.solsabex.framework.utils.UIUtils.dip2px(42);

				ImageFetcher.getInstance().loadImage(choiceInfo.imageUrl, new RoundedBitmapDisplayer(imageView, UIUtils.dip2px(8)),
						R.color.transparent);

				choiceLayout.addView(imageView, params);
			}
		}
	}

	/**
	 * Hides the title and takes examVoiceInfo instead of parsing a question. It does not set the
	 * content text; refreshContent or setVoiceContentColor does that.
	 */
	public void setVoiceInfo(EnVoiceQuestionInfo info) {
		titleText.setVisibility(GONE);
		voiceInfo = info.examVoiceInfo;

		if (currentSong == null || !TextUtils.equals(currentSong.getUrl(), voiceInfo.audioUrl)) {
			stopPlaying();
		}
	}

	/** 显示朗读原文（不着色） */
	public void refreshContent() {
		contentText.setText(voiceInfo.englishRead);
	}

	/**
	 * Hands the full passage and the given content to Utils.setHighlightedText for the content
	 * row.
	 */
	public void showContent(String content) {
		Utils.setHighlightedText(contentText, voiceInfo.englishRead, content);
	}

	/**
	 * Setting the plain passage again after the color change replaces any text left by
	 * showContent, so the whole passage takes the new color.
	 */
	public void setVoiceContentColor(@ColorRes int colorResId) {
		contentText.setTextColor(ContextCompat.getColor(getContext(), colorResId));
		if (voiceInfo != null && voiceInfo.englishRead != null) {
			contentText.setText(voiceInfo.englishRead);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The player is looked up as the "player_bus" system service of the app context, and the
		// listener is registered before initView binds the inflated children.
		playerBus = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
		playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
		initView();
		setAnimating(false);
	}

	/**
	 * Callbacks may come off the UI thread, which is why every case is posted. Events for other
	 * songs stop the animation. For currentUrl: -1 and 5–8 stop the animation, 4 starts it, and
	 * other codes leave it as is.
	 */
	private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
		@Override
		public void onStatusChange(Song song, int status) {
			if (song.getUrl() !=null && song.getUrl().equals(currentUrl)) {
				switch (status) {
					case -1:
					case 5:
					case 6:
					case 7:
					case 8:
						UiThreadHandler.postOnUiThread(new Runnable() {
							@Override
							public void run() {
								setAnimating(false);
							}
						});
						break;
					case 4:
						UiThreadHandler.postOnUiThread(new Runnable() {
							@Override
							public void run() {
								setAnimating(true);
							}
						});
						break;
				}
			} else {
				UiThreadHandler.postOnUiThread(new Runnable() {
					@Override
					public void run() {
						setAnimating(false);
					}
				});
			}
		}
	};

	/**
	 * Empty URLs are only logged. currentUrl and currentSong are updated before playing, so status
	 * events for this URL pass the match in playStatusListener and the next question can compare
	 * against it.
	 */
	public void playUrl(String audioUrl) {
		if (!TextUtils.isEmpty(audioUrl)) {
			currentUrl = audioUrl;
			currentSong = new Song(true, currentUrl, "");
			try {
				if (playerBus != null) {
					// Removing and then adding puts the listener back after stopPlaying removed
					// it, without registering it twice.
					playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
					playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
				}
				// Any exception from the player is printed and swallowed, and currentUrl keeps the
				// new URL.
				playerBus.play(currentSong);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			LogUtil.d("QuestionEnVoiceView", "url = "+ audioUrl);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the player whenever the view leaves the window.
		stopPlaying();
	}

	/**
	 * Resets the icon first, then stops the player service and unregisters the listener. Events
	 * reach this view again only after the next playUrl.
	 */
	public void stopPlaying() {
		setAnimating(false);
		if (playerBus != null) {
			try {
				playerBus.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
		}
	}

	/**
	 * Does nothing while animDrawable is null. Starting skips an animation that is already
	 * running, and stopping returns it to the first frame.
	 */
	private void setAnimating(boolean animating) {
		if (animating) {
			if (animDrawable != null && !animDrawable.isRunning()) {
				animDrawable.start();
			}
		} else if (animDrawable != null && animDrawable.isRunning()) {
			animDrawable.selectDrawable(0);
			animDrawable.stop();
		}
	}

	public void hideTitle() {
		titleText.setVisibility(GONE);
	}

	public void hideContent() {
		contentText.setVisibility(GONE);
	}

}
