/*
 * Shows one spoken-reading prompt (speaker avatar, role name, English and Chinese text) with a
 * button that plays the partner audio and reflects the player's state. setData fills the views and
 * registers statusListener with the shared player bus. The listener's callbacks record playStatus,
 * switch the button between loading, playing and idle images, and ask changeNextListener for the
 * next question on status -1 or 5 to 8. onClick and playOrigin start or stop playback based on
 * that recorded status, and release, run on detach, stops the player and unregisters the listener.
 * Views, drawables and playerBus are only looked up in onFinishInflate, so the view must be
 * inflated from XML before setData or playAudio is called.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.imageloader.base.displayer.RoundDisplayer;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.player.question.EnglishRoleReadQuestionView;
import com.cyvorio.rc.commons.services.engrole.EnAudioDownloadHelper;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.FileUtils;

import java.util.HashMap;

/**
 * 口语导读的提问界面
 */
public class EnglishRoleReadListeningView extends RelativeLayout implements View.OnClickListener{
	private static final String TAG = "EnglishRoleReadListeningView";

	private Context context;

	// 导读的数据
	private EnVoiceQuestionInfo question;

	private PlayerBusService playerBus;
	private PlayStatusChangeListener statusListener;// 监听播放器状态
	/**
	 * Last status received while the view was shown; 4 means playing, per playOrigin's comment.
	 * setData resets it to 0 so that a new question starts from the idle path.
	 */
	private int playStatus;

	// 后台头像
	private ImageView headView;
	// 后台昵称
	private TextView nicknameView;
	// 英文内容
	private TextView englishView;
	// 中文组
	private TextView chineseView;
	// 播放导读的按钮
	private ImageView playButton;

	// 播放原声的动画
	private AnimationDrawable originAnim;
	// 原声加载动画
	private AnimationDrawable prepareAnim;

	// 答题完毕的下一题回调
	private EnglishRoleReadQuestionView.OnChangeNextListener changeNextListener;

	public void setOnChangeNextListener(EnglishRoleReadQuestionView.OnChangeNextListener changeNextListener) {
		this.changeNextListener = changeNextListener;
	}

	public EnglishRoleReadListeningView(Context context) {
		super(context);
		this.context = context;
		// Callbacks that arrive while the view is not shown are dropped entirely, so playStatus is
		// not updated then. Status -1 logs event 8038 with the question id and URL, then falls
		// through into the 5 to 8 branch, so it also resets the button and requests the next
		// question. Animation changes are posted through UiThreadHandler, while onNextRequested is
		// called directly on the callback's thread.
		statusListener = new PlayStatusChangeListener() {
			@Override
			public void onStatusChange(Song d, int status) {
				if (!isShown()) {
					return;
				}

				playStatus = status;
				switch (status) {
					case -1:
						HashMap<String, String> data = new HashMap<>();
						data.put("questionId", ""+question.questionId);
						data.put("playUrl", ""+d.getUrl());
						BoxLogUtils.logEventWithParams("8038", data, false);
					case 5:
					case 6:
					case 7:
					case 8:
						UiThreadHandler.post(new Runnable() {
							@Override
							public void run() {
								setPlayAnim(false);
							}
						});
						if (changeNextListener != null) {
							changeNextListener.onNextRequested(question);
						}
						break;
					case 0:
					case 1:
					case 2:
					case 3:
						UiThreadHandler.post(new Runnable() {
							@Override
							public void run() {
								showPrepareAnim();
							}
						});
						break;
					case 4:
						UiThreadHandler.post(new Runnable() {
							@Override
							public void run() {
								setPlayAnim(true);
							}
						});
						break;
					default:
						break;
				}
			}

		};
	}

	public EnglishRoleReadListeningView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Duplicate of the listener built in the single-argument constructor; a change to one must
		// be mirrored in the other.
		statusListener = new PlayStatusChangeListener() {
			@Override
			public void onStatusChange(Song d, int status) {
				if (!isShown()) {
					return;
				}

				playStatus = status;
				switch (status) {
					case -1:
						HashMap<String, String> data = new HashMap<>();
						data.put("questionId", ""+question.questionId);
						data.put("playUrl", ""+d.getUrl());
						BoxLogUtils.logEventWithParams("8038", data, false);
					case 5:
					case 6:
					case 7:
					case 8:
						UiThreadHandler.post(new Runnable() {
							@Override
							public void run() {
								setPlayAnim(false);
							}
						});
						if (changeNextListener != null) {
							changeNextListener.onNextRequested(question);
						}
						break;
					case 0:
					case 1:
					case 2:
					case 3:
						UiThreadHandler.post(new Runnable() {
							@Override
							public void run() {
								showPrepareAnim();
							}
						});
						break;
					case 4:
						UiThreadHandler.post(new Runnable() {
							@Override
							public void run() {
								setPlayAnim(true);
							}
						});
						break;
					default:
						break;
				}
			}

		};
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The bus is fetched from the application context under the custom service name
		// player_bus, and every later play or stop call goes through it.
		playerBus = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");

		headView = (ImageView) findViewById(R.id.iv_left_head);
		nicknameView = (TextView) findViewById(R.id.tv_left_nickname);
		englishView = (TextView) findViewById(R.id.tv_question_english_content);
		chineseView = (TextView) findViewById(R.id.tv_question_chinese_content);
		playButton = (ImageView) findViewById(R.id.btn_play_origin);

		// Both animation drawables are loaded once here and swapped onto playButton by
		// showPrepareAnim and setPlayAnim.
		originAnim = (AnimationDrawable) context.getResources().
				getDrawable(R.drawable.icon_voice_origin_play_anim);
		prepareAnim = (AnimationDrawable) context.getResources().
				getDrawable(R.drawable.icon_en_voice_prepare_anim);
		playButton.setOnClickListener(this);
	}

	/**
	 * A null question is ignored and leaves the previous one in place; otherwise voiceInfo and
	 * speakerInfo must be non-null, since they are dereferenced directly.
	 */
	public void setData(EnVoiceQuestionInfo question) {
		if (question == null) {
			return;
		}

		playStatus = 0;
		// Registers with the bus before any playback this view starts, so its first status changes
		// are seen.
		playerBus.getObserver().addPlayStatusChangeListener(statusListener);
		this.question = question;

		EnVoiceQuestionInfo.EnVoiceInfo tempInfo = question.voiceInfo;
		chineseView.setText(tempInfo.chineseText);

		nicknameView.setText(question.roleName);
		// 请求画像
		ImageFetcher.getInstance().loadImage(question.speakerInfo.avatar, new RoundDisplayer(headView),
				R.drawable.icon_english_voice_default_head);

		englishView.setText(tempInfo.englishRead);

		// Resets the button to the static selector image, stopping any animation left over from a
		// previous question.
		setPlayAnim(false);
	}

	/**
	 * Starts the partner audio unless status is 4, so repeated calls don't restart a running
	 * playback; unlike onClick it never stops audio.
	 */
	public void playOrigin() {
		// 状态4为播放中
		if (4 != playStatus) {
			playAudio(question.partnerAudioUrl);
		}
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		if (question == null) {
			return;
		}

		// The same button toggles: while status is 4 it stops, otherwise it starts the partner
		// audio again, including after a playback has finished.
		if (R.id.btn_play_origin == v.getId()) {
			if (4 == playStatus) {
				stopAudio();
			} else {
				playAudio(question.partnerAudioUrl);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Detaching stops the shared player and unregisters the listener, so a removed view
		// neither reacts to nor drives playback.
		release();
	}

	/**
	 * Skips the player calls when playerBus was never set; a failure from stop is printed and
	 * still lets the listener be unregistered.
	 */
	public void release() {
		setPlayAnim(false);

		if (playerBus != null) {
			try {
				playerBus.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}

			playerBus.getObserver().removePlayStatusChangeListener(statusListener);
		}
	}

	/**
	 * 播放音频
	 */
	public void playAudio(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}

		Song song;
		// A cached URL plays from its local cache file with the first flag false; otherwise the
		// URL itself is passed with the flag true and an empty path. Exceptions from play are
		// printed and swallowed, leaving the button state to the status listener.
		if (EnAudioDownloadHelper.getInstance().isAudioCached(url)) {
			LogUtil.d("StatusCode", "AudioExist in local file");
			song = new Song(false, url, FileUtils.getCacheFilePath(url));
		} else {
			song = new Song(true, url, "");
		}

		try {
			playerBus.play(song);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止播放音频
	 */
	public void stopAudio() {
		if (playerBus != null) {
			try {
				playerBus.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 原声加载动画的展示
	 */
	private void showPrepareAnim() {
		if (prepareAnim != null) {
			// The playing animation is stopped first so that only the loading animation runs on
			// the button.
			if (originAnim.isRunning()) {
				originAnim.stop();
			}

			if (playButton != null) {
				playButton.setImageDrawable(prepareAnim);
			}

			if (!prepareAnim.isRunning()) {
				prepareAnim.start();
			}
		}
	}

	/**
	 * 播放动画设置
	 */
	private void setPlayAnim(boolean isPlay) {
		// The loading animation is stopped first, so any status outside 0 to 3 ends it. With
		// isPlay true the button shows and runs originAnim; with false it stops originAnim and
		// falls back to the selector image.
		if (prepareAnim != null && prepareAnim.isRunning()) {
			prepareAnim.stop();
		}

		if (isPlay) {
			if (originAnim != null) {
				playButton.setImageDrawable(originAnim);
				if (!originAnim.isRunning()) {
					originAnim.start();
				}
			}
		} else {
			if (originAnim != null) {
				if (originAnim.isRunning()) {
					originAnim.stop();
				}
				playButton.setImageResource(R.drawable.selector_english_voice_play_origin);
			}
		}
	}

}
