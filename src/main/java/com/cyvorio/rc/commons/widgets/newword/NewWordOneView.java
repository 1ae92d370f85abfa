/*
 * Shows a word with optional audio and an animated GIF, falling back to the word's initial text.
 * setWordInfo picks the path: no GIF URL or no network shows text, and a cached file shows at
 * once. Otherwise a background thread downloads the file and posts showGif or showTextOnly back to
 * the UI thread. Detaching from the window frees the drawable and nulls gifView, which the posted
 * callbacks check before touching the views.
 */
package com.cyvorio.rc.commons.widgets.newword;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.HttpHelper;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.PreviewNewWordInfo;
import com.cyvorio.rc.commons.widgets.WordPlayView;
import com.cyvorio.rc.commons.xutils.DirContext;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class NewWordOneView extends NewWordBaseView {

	private GifImageView gifView;

	/**
	 * Held so onDetachedFromWindow can stop and recycle it.
	 */
	GifDrawable gifDrawable;

	private WordPlayView audioView;

	private ImageView gifBackgroundView;

	public NewWordOneView(Context context) {
		super(context);
	}

	public NewWordOneView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NewWordOneView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		gifView = (GifImageView) findViewById(R.id.word_gif);
		audioView = (WordPlayView) findViewById(R.id.word_audio);
		spellView = (TextView) findViewById(R.id.word_spell);
		contentView = (TextView) findViewById(R.id.word_content);
		gifBackgroundView = (ImageView) findViewById(R.id.word_gif_bg);
		// The score tip dialog from the base class is anchored on the spell line.
		anchorView = spellView;
		// Runs after contentView is bound, since applyTypeface sets its font.
		applyTypeface();
	}

	/**
	 * Does not call the base version, so contentView gets its text only through showTextOnly.
	 */
	@Override
	public void setWordInfo(PreviewNewWordInfo wordInfo) {
		this.wordInfo = wordInfo;
		spellView.setText(this.wordInfo.phonetic);
		// The audio control is hidden when there is no URL, instead of being given an empty one.
		if (TextUtils.isEmpty(this.wordInfo.audioUrl)) {
			audioView.setVisibility(View.GONE);
		} else {
			audioView.setVisibility(View.VISIBLE);
			audioView.setAudioUrl(wordInfo.audioUrl);
		}
		if (!TextUtils.isEmpty(wordInfo.gifUrl)) {
			if (!NetworkHelpers.isNetworkAvailable(BaseApp.getAppContext())) {
				showTextOnly();
			} else {
				final String gifUrl = wordInfo.gifUrl;
				// The cache name is the MD5 of the URL, so the same URL reuses one file; the file
				// is placed inside the cache dir.
				final String gifPath = DirContext.getTmpDir()
						.getAbsolutePath() + File.separator + MD5Util.md5(gifUrl) + ".gif";
				File gifFile = new File(gifPath);
				if (gifFile.exists()) {
					showGif(gifPath);
				} else {
					// The download runs off the UI thread, and its callback may fire after the
					// view is detached, hence the gifView checks in the posted runnables.
					Thread thread = new Thread() {
						@Override
						public void run() {
							super.run();
							HttpHelper.download(gifUrl, gifPath,
									new HttpHelper.ProgressListener() {
										@Override
										public void onFinish(boolean b) {
											if (b) {
												UiThreadHandler.post(new Runnable() {
													@Override
													public void run() {
														if (gifView != null) {
															showGif(gifPath);
														}
													}
												});
											} else {
												UiThreadHandler.post(new Runnable() {
													@Override
													public void run() {
														if (gifView != null) {
															showTextOnly();
														}
													}
												});
											}

										}

										@Override
										public void onStart(long l) {
										}

										@Override
										public void onProgress(long l, long l2) {
										}
									});
						}
					};
					thread.start();
				}
			}
		} else {
			showTextOnly();
		}
	}

	/**
	 * A decode failure is logged, the cached file is deleted and the text is shown instead.
	 */
	private void showGif(String gifPath) {
		try {
			gifDrawable = new GifDrawable(gifPath);
			gifDrawable.setCornerRadius(UIUtils.dip2px(23.0F));
			gifView.setImageDrawable(gifDrawable);
			gifDrawable.start();
		} catch (IOException e) {
			e.printStackTrace();
			// Removing the bad file makes the next setWordInfo for this URL download it again
			// instead of reusing it from cache.
			new File(gifPath).delete();
			showTextOnly();
		}
	}

	private void showTextOnly() {
		gifView.setVisibility(View.GONE);
		gifBackgroundView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
		VdsAgent.onSetViewVisibility(contentView, View.VISIBLE);
		contentView.setText(wordInfo.initial);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stopping and recycling releases the decoded frames, and nulling the field keeps a second
		// detach from touching a recycled drawable.
		if (gifDrawable != null) {
			gifDrawable.stop();
			gifDrawable.recycle();
			gifDrawable = null;
		}
		if (gifView != null) {
			gifView.setImageDrawable(null);
			// Nulling gifView makes pending download callbacks skip their UI work.
			gifView = null;
		}
		System.gc();
	}

}
