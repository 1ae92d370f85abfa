/*
 * Renders each word of a question as a tappable cell in a list or grid, reusing row views through
 * a holder that caches the text, tag icon and panel. The mode field picks between content-sized
 * cells and fixed square cells. A word's enabled flag drives both the selected background and the
 * tag icon. Taps are only passed to the registered listener, which is expected to flip the flag
 * and refresh the adapter.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;

public class EditChineseQuestionAdapter extends SingleTypeAdapter<OnlineCourseTree.Word> {
	
	private int mode;//0 拼音样式（自适应大小）， 1 汉字样式（方格）
	private OnSelectListener selectListener;


	public EditChineseQuestionAdapter(Context context) {
		super(context);
	}

	/**
	 * This does not refresh the adapter, so a change only shows on views bound afterwards; callers
	 * set it before giving the adapter its items.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuestionViewHolder holder;
		View view;
		if (convertView == null) {
			holder = new QuestionViewHolder();
			view = View.inflate(context, R.layout.layout_chinese_question_item, null);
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
		
		if (mode == 0) {
			// The cast requires panel's parent in the item layout to be a RelativeLayout; both
			// branches write width and height, so a recycled view never keeps an earlier size.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.panel.getLayoutParams();
			layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			holder.panel.setLayoutParams(layoutParams);
			holder.wordText.setBackgroundResource(R.drawable.selector_chinese_spell);
		} else {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.panel.getLayoutParams();
			// Any mode other than 0 gets square cells one sixth of the screen width less 20 dp;
			// for example, 1080 px wide with a 60 px margin gives (1080-60)/6 = 170 px. Here
			// context must be an Activity or the cast fails.
			layoutParams.width = (UIUtils.getScreenWidth((Activity)context)-UIUtils.dip2px(20.0F))/6;
			layoutParams.height = (UIUtils.getScreenWidth((Activity)context)-UIUtils.dip2px(20.0F))/6;
			holder.panel.setLayoutParams(layoutParams); 
			holder.wordText.setBackgroundResource(R.drawable.selector_chinese_word);
		}
		
		if (word.enabled) {
			holder.tagIcon.setVisibility(View.VISIBLE);
			holder.wordText.setSelected(true);
		} else {
			holder.tagIcon.setVisibility(View.GONE);
			holder.wordText.setSelected(false);
		}
		
		// A new listener is attached on each bind so that a recycled view reports the word at its
		// current position, not the one it first showed.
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
