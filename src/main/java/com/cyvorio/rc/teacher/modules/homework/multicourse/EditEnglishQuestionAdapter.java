/*
 * Binds each word to a recycled list row holding its text and a tag icon, marking the row selected
 * and showing the icon when the word is enabled. It changes no state itself: taps hand the word to
 * the listener set through setOnSelectListener, and are ignored while none is set.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;

public class EditEnglishQuestionAdapter extends SingleTypeAdapter<OnlineCourseTree.Word> {
	
	private OnSelectListener selectListener;


	public EditEnglishQuestionAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuestionViewHolder holder;
		View view;
		if (convertView == null) {
			holder = new QuestionViewHolder();
			view = View.inflate(context, R.layout.layout_english_question_item, null);
			holder.wordText = (TextView) view.findViewById(R.id.tv_word);
			holder.tagIcon = (ImageView) view.findViewById(R.id.iv_tag);
			holder.panel = (LinearLayout) view.findViewById(R.id.panel);
			view.setTag(holder);
		} else {
			view = convertView;	
			holder = (QuestionViewHolder) view.getTag();
		}
		 
		final OnlineCourseTree.Word word = getItem(position);
		holder.wordText.setText(word.itemName);
		
		// Both branches set the icon and the selection, so a recycled row never keeps the previous
		// word's state.
		if (word.enabled) {
			holder.tagIcon.setVisibility(View.VISIBLE);
			holder.wordText.setSelected(true);
		} else {
			holder.tagIcon.setVisibility(View.GONE);
			holder.wordText.setSelected(false);
		}
		
		// This is rebound on every call so the click always refers to this position's word, not
		// the word the recycled row first showed.
		holder.wordText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				if (selectListener != null) {
					selectListener.onSelect(word);
				}
			}
		});
		
		return view;
	}

	static class QuestionViewHolder {
		public LinearLayout panel;
		public TextView wordText;
		public ImageView tagIcon;
	}
	
	public void setOnSelectListener(OnSelectListener selectListener) {
		this.selectListener = selectListener;
	}
	
	public interface OnSelectListener {
		public void onSelect(OnlineCourseTree.Word word);
	}

}
