/*
 * Plays one audio URL through the shared player service and switches the image between an
 * animation while playing and a still icon otherwise. Status reports are matched by URL: for this
 * view's song they start or stop the animation, and for any other song they reset the view to
 * idle. Detaching calls release, which resets the image and unsubscribes; setAudio subscribes
 * again.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.R;

/**
 * 拼读音频
 * 
 */
public class SpellAudioView extends ImageView {

	private PlayerBusService playerBus;
	private String audioUrl;
	public boolean playing;
	/**
	 * While true, updatePlayState leaves clickability as it is.
	 */
	public boolean paused;
	private AnimationDrawable animation;
	private int idleIconRes;

	/**
	 * For this URL, states -1 and 5 to 8 reset to idle, 4 starts the animation and any other state
	 * is ignored. Each update is posted because it changes the view.
	 */
	private PlayStatusChangeListener statusListener = new PlayStatusChangeListener() {

		@Override
		public void onStatusChange(Song song, int state) {
			if (song.getUrl() != null && song.getUrl().equals(audioUrl)) {
				switch (state) {
				case -1:
				case 5:
				case 6:
				case 7:
				case 8:
					UiThreadHandler.post(new Runnable() {
						@Override
						public void run() {

							updatePlayState(false);
						}
					});

					break;
				case 4:
					UiThreadHandler.post(new Runnable() {
						@Override
						public void run() {
							updatePlayState(true);
						}
					});

					break;
				default:
					break;
				}
			} else {
				// This path also posts its update to the UI thread.
				UiThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						updatePlayState(false);
					}
				});
			}
		}
	};

	public SpellAudioView(Context context) {
		super(context);
		init();
	}

	public SpellAudioView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SpellAudioView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	/**
	 * Registers again, which lets a view that was released after detaching receive status updates
	 * once more.
	 */
	public void setAudio(String audioUrl, boolean autoPlay) {
		this.audioUrl = audioUrl;
		register();
		if (autoPlay) {
			play();
		}
		setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				play();
			}
		});
	}

	/**
	 * With no network it shows a toast and does not try to play; exceptions from the player are
	 * printed, and the icon stays as it was.
	 */
	public void play() {
		if (!NetworkHelpers.isNetworkAvailable(BaseApp.getAppContext())){
			ToastUtils.showShortToast(getContext(),"无网络，请稍后再试！");
			return;
		}
		Song song = new Song(true, audioUrl, "");
		try {
			playerBus.play(song);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() {
		// The player is looked up by service name from the context, and the listener is subscribed
		// here at construction.
		playerBus = (PlayerBusService) getContext().getSystemService("player_bus");
		playerBus.getObserver().addPlayStatusChangeListener(statusListener);
		animation = (AnimationDrawable) ContextCompat.getDrawable(getContext(), R.drawable.icon_voice_spell_play_anim);
		idleIconRes = R.drawable.icon_spell_voice_3;
	}

	/**
	 * The new drawables are used from the next state update on.
	 */
	public void setAnimation(int animationRes, int idleRes) {
		animation = (AnimationDrawable) ContextCompat.getDrawable(getContext(), animationRes);
		idleIconRes = idleRes;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		release();
	}

	public void release() {
		updatePlayState(false);
		if (playerBus != null) {
			playerBus.getObserver().removePlayStatusChangeListener(statusListener);
		}
	}

	public void register() {
		if (playerBus != null) {
			playerBus.getObserver().addPlayStatusChangeListener(statusListener);
		}
	}

	/**
	 * While playing, the view is not clickable, so a tap cannot restart the audio; going idle
	 * makes it clickable again. The animation is started or stopped only when its running state
	 * needs to change.
	 */
	private void updatePlayState(boolean play) {
		playing = play;
		if (!paused){
			setClickable(!play);
		}
		if (play) {
			if (animation != null) {
				setImageDrawable(animation);
				if (!animation.isRunning()) {
					animation.start();
				}
			}
		} else {
			if (animation != null) {
				if (animation.isRunning()) {
					animation.stop();
				}
				setImageResource(idleIconRes);
			}
		}
	}
}
