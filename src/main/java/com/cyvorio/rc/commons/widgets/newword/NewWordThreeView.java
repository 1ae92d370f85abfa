/*
 * Read-along view that colours the phonetic line by per-phoneme scores from a speech evaluation
 * result and tints the word by its overall score. resetSpellColor removes that colouring, and text
 * binding comes unchanged from the base class.
 */
package com.cyvorio.rc.commons.widgets.newword;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solsabex.framework.bean.KeyValuePair;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.PreviewNewWordInfo;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.commons.xutils.ScoreUtils;
import com.cyvorio.rc.commons.xutils.VowelUtils;

/*
 *  跟读
 */
public class NewWordThreeView extends NewWordBaseView {

	public NewWordThreeView(Context context) {
		super(context);
	}

	public NewWordThreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NewWordThreeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		spellView = (TextView) findViewById(R.id.word_spell);
		contentView = (TextView) findViewById(R.id.word_content);
		anchorView = spellView;
		applyTypeface();
	}

	public void resetSpellColor(){
		// Setting the plain String again drops the colour spans, then one uniform colour is
		// applied.
		spellView.setText(spellView.getText().toString());
		spellView.setTextColor(Color.parseColor("#4f6372"));
	}

	public void setQuestionResult(VoxResult result){
		SpannableString spannableString = new SpannableString(wordInfo.phonetic);
		if(result.phoneScores != null){
			// Phoneme symbols are looked up in the converted string, and the offsets found are
			// used for spans on the unconverted phonetic text.
			String vowel = VowelUtils.getInstance().convert(wordInfo.phonetic);
			int searchFrom = 0;
			for (int i = 0; i < result.phoneScores.size(); i++){
				KeyValuePair phonicPair = result.phoneScores.get(i);
				String symbol = phonicPair.getKey();
				// A non-numeric score value makes parseInt throw NumberFormatException.
				int score = Integer.parseInt(phonicPair.getValue());
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(ScoreUtils.getScoreColor(score));
				// Each symbol is searched after the previously coloured one, so a repeated
				// phoneme colours its own occurrence.
				int start = vowel.indexOf(symbol, searchFrom);
				// Example: converted text abab with symbols a, b, a gives spans at 0, 1 and 2. A
				// symbol that is not found is skipped and leaves searchFrom unchanged.
				if (start >= 0){

					spannableString.setSpan(colorSpan,start,
							start + symbol.length(),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					searchFrom = start + symbol.length();
				}

			}
		}
		spellView.setText(spannableString);
		// Background and text colour both come from the overall score, whether or not phoneScores
		// was present.
		contentView.setBackgroundResource(ScoreUtils.getNewWordBackground(result.overall));
		contentView.setTextColor(ScoreUtils.getScoreTextColor(result.overall));
	}

	@Override
	public void setWordInfo(PreviewNewWordInfo wordInfo) {
		super.setWordInfo(wordInfo);
	}
}
