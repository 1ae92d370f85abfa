/*
 * Shared base for the new-word scroll views. Subclasses bind contentView, spellView and anchorView
 * after inflation. setWordInfo then fills the spell and content text from a PreviewNewWordInfo,
 * and showScoreTipOnce anchors a guide dialog on anchorView, so both need those views bound first.
 */
package com.cyvorio.rc.commons.widgets.newword;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.utils.AppPreferences;
import com.cyvorio.rc.commons.bean.PreviewNewWordInfo;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.TypefaceUtils;

public class NewWordBaseView extends ScrollView {

	/**
	 * Starts as an empty info object so wordInfo is non-null before setWordInfo replaces it.
	 */
	public PreviewNewWordInfo wordInfo = new PreviewNewWordInfo();

	protected TextView contentView;

	public TextView anchorView;

	public TextView spellView;

	public NewWordBaseView(Context context) {
		super(context);
	}

	public NewWordBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NewWordBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Any exception, including contentView not yet being bound, is only printed, and the view
	 * keeps its default typeface.
	 */
	protected void applyTypeface() {
		try {
			contentView.setTypeface(TypefaceUtils.getPrimaryTypeface());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showScoreTipOnce(Activity activity, int score){
		// The key is suffixed with the score, so score 80 reads pref_word_score_tip80 and each
		// score value shows its tip once. The flag is written before the dialog is shown.
		if(!AppPreferences.getBoolean("pref_word_score_tip" + score, false)){
			AppPreferences.setValue("pref_word_score_tip" + score, true);
			Dialog dialog = CommonDialogUtils.showNewWordGuide(activity, anchorView, score);
			dialog.show();
			VdsAgent.showDialog(dialog);
		}
	}

	public void setWordInfo(PreviewNewWordInfo wordInfo){
		this.wordInfo = wordInfo;
		spellView.setText(this.wordInfo.phonetic);
		contentView.setText(this.wordInfo.initial);
	}
}
