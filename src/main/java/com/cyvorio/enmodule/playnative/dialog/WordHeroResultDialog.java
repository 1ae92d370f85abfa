/*
 * Shows a pass or fail result for a word game round as a message and an image, and routes both the
 * close icon and the main button to one caller-supplied callback. onCreateView inflates the layout
 * and bindViews wires the views, so setDialogType works only after the view has been created. The
 * listener is read at click time and can be set whenever.
 */
package com.cyvorio.enmodule.playnative.dialog;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.utils.EnUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

public class WordHeroResultDialog extends FrameDialog {

	public enum DialogType {
		FAILED, SUCC
	}

	/**
	 * Starts as FAILED, but the views show nothing for it until setDialogType is called.
	 */
	protected DialogType dialogType = DialogType.FAILED;

	public interface OnDialogBtnClickListener {

		void onBtnClick();
	}

	protected ImageView upImage;
	protected TextView contentText;
	protected TextView buttonText;
	protected ImageView closeImage;

	protected OnDialogBtnClickListener btnClickListener;

	@Override
	public View onCreateView() {
		View rootView = View.inflate(getActivityIn(),
				R.layout.dialog_word_hero_result, null);
		bindViews(rootView);
		return rootView;
	}

	protected void bindViews(View view) {
		upImage = (ImageView) view.findViewById(R.id.dialog_word_hero_up_iv);
		contentText = (TextView) view
				.findViewById(R.id.dialog_word_hero_content_tv);
		buttonText = (TextView) view.findViewById(R.id.dialog_word_hero_btn_tv);
		closeImage = (ImageView) view.findViewById(R.id.dialog_word_hero_close);
		// In the teacher app the close icon is hidden, leaving the main button as the visible
		// click target.
		if (EnUtils.isTeacherApp()) {
			closeImage.setVisibility(View.GONE);
		}

		// Closing and confirming are not told apart: both call the same listener, and a click with
		// no listener set does nothing.
		closeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				if (null != btnClickListener) {
					btnClickListener.onBtnClick();
				}
			}
		});

		buttonText.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				if (null != btnClickListener) {
					btnClickListener.onBtnClick();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallows the back key on its down event so it never reaches the base dialog; other keys
		// and other actions go to the base class.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (KeyEvent.KEYCODE_BACK == keyCode) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void setDialogType(DialogType dialogType) {
		this.dialogType = dialogType;
		if (this.dialogType == DialogType.FAILED) {
			contentText.setText(R.string.dialog_word_hero_content_failed);
			upImage.setImageResource(R.drawable.word_hero_failed);
		} else {
			contentText.setText(R.string.dialog_word_hero_content_succ);
			upImage.setImageResource(R.drawable.word_hero_succ);
		}
	}

	public void setOnDialogBtnClickListener(OnDialogBtnClickListener listener) {
		this.btnClickListener = listener;
	}
}
