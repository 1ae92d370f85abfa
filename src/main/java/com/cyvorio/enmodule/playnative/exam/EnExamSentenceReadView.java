/*
 * Lists the sentences of one read-aloud exam question below a header view, expands one sentence at
 * a time, and blocks clicks while audio plays or records. bindQuestion gives subQuestions to the
 * adapter, takes the expanded row as the current index and shows the first sentence in the header.
 * The header's status listener unlocks every sentence and expands the current one.
 * recordStatusListener takes codes from answer views to toggle the header play button and the
 * unlocked flag. After a result, nextListener finds the sentence's index and reports it, with a
 * pass flag for a score of 55 or more.
 */
package com.cyvorio.enmodule.playnative.exam;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.coretext.CYSinglePageView;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.playnative.base.adapter.EnExamSentenceReadAdapter;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.player.question.IEnQuestionView;
import com.cyvorio.rc.commons.player.question.IQuestionView;
import com.cyvorio.rc.commons.services.engrole.AudioPlayRecordStatusListener;
import com.cyvorio.rc.commons.widgets.EnOralExamHeadView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EnExamSentenceReadView extends ListView implements IEnQuestionView, AdapterView.OnItemClickListener {



	private EnExamSentenceReadAdapter adapter;
	private EnVoiceQuestionInfo questionInfo;

	private static final String TAG = EnExamSentenceReadView.class.getSimpleName();

	private Context context;
	private EnOralExamHeadView headView;

	private QuestionStatusChangeListener questionStatusListener;


	/**
	 * Gates item clicks and canProceed. It is set true by a clickable header status or by code 4,
	 * and false by code 3.
	 */
	private boolean unlocked;

	private EnOralExamHeadView.OnStatusChangeListener headStatusListener = new EnOralExamHeadView.OnStatusChangeListener() {

		@Override
		public void onStatusChanged(boolean clickable) {
			// questionStatusListener is called without a null check, so it must be set before the
			// header or an answer view reports a status.
			questionStatusListener.onStatusChanged(clickable);
			if (clickable) {
				unlocked = true;
				for (int i = 0; i < questionInfo.subQuestions.size(); i++) {
					questionInfo.subQuestions.get(i).unlockState = 1;
				}
				//展开当前句子
				((EnVoiceQuestionInfo)adapter.getItem(currentIndex)).isExpanded = true;
				adapter.notifyDataSetChanged();
			}
		}
	};

	private OnChangeNextListener nextListener = new OnChangeNextListener() {
		@Override
		public void onChangeNext(EnVoiceQuestionInfo nextVoiceQInfo) {
			// The answered sentence is matched by identity, and 0 is used if none matches. With 5
			// items, a match at index 4 passes true as the last-question flag.
			List<EnVoiceQuestionInfo> infos = adapter.getItems();
			int index = 0;
			for (int i = 0; i < infos.size(); i ++) {
				if (nextVoiceQInfo == infos.get(i)) {
					index = i;
					break;
				}
			}

			boolean lastQuestion = (index == infos.size() - 1) ? true : false;
			notifySubIndexChanged( index, lastQuestion);
		}
	};

	//监听播放与录音状态，切换头部按钮状态
	public AudioPlayRecordStatusListener recordStatusListener = new AudioPlayRecordStatusListener() {
		@Override
		public void onPlayStatusChanged(int type) {
			// Codes 1 and 3 disable the header play button, and 2 and 4 enable it. Code 3 also
			// locks the list and code 4 unlocks it, each reported to questionStatusListener.
			switch (type) {
				case 1:
					setHeadViewEnable(false);
					break;
				case 2:
					setHeadViewEnable(true);
					break;
				case 3:
					questionStatusListener.onStatusChanged(false);
					unlocked = false;
					setHeadViewEnable(false);
					break;
				case 4:
					questionStatusListener.onStatusChanged(true);
					unlocked = true;
					setHeadViewEnable(true);
					break;
			}
		}
	};

	public EnExamSentenceReadView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	private void initView() {
		setSelector(R.color.transparent);
		setVerticalScrollBarEnabled(false);
		setDividerHeight(0);
		setHeaderDividersEnabled(false);
		setDivider(getResources().getDrawable(R.color.transparent));

		headView = new EnOralExamHeadView(context);
		headView.setOnStatusChangeListener(headStatusListener);
		// The header is list row 0, so list positions are one above adapter indices.
		addHeaderView(headView, null, true);

		adapter = new EnExamSentenceReadAdapter(context);
		adapter.setOnChangeNextListener(nextListener);
		setAdapter(adapter);
		setOnItemClickListener(this);
	}

	private int currentIndex;
	/**
	 * currentIndex becomes the last expanded sentence, or 0 if none is expanded. Then all
	 * sentences are collapsed and made visible, and the selection moves to that index. With item 2
	 * expanded, currentIndex is 2.
	 */
	public void resetSelection() {
		currentIndex = 0;
		for (int i = 0; i < questionInfo.subQuestions.size(); i ++) {
			if (questionInfo.subQuestions.get(i).isExpanded) {
				currentIndex = i;
			}
			questionInfo.subQuestions.get(i).isVisible = true;
		}

		for (EnVoiceQuestionInfo info : questionInfo.subQuestions) {
			info.isExpanded = false;
			info.isVisible = true;
		}

		setSelection(currentIndex);
	}

	@Override
	public View getView(Object object) {
		return bindQuestion((EnVoiceQuestionInfo)object);
	}

	@Override
	public void release() {

	}

	@Override
	public String getAnswer() {
		return null;
	}

	@Override
	public void setAnswer(String answer) {

	}

	/**
	 * 渲染一个题目
	 */
	public View bindQuestion(EnVoiceQuestionInfo questionInfo) {
		// The adapter gets only a non-empty subQuestions list, but resetSelection and the header
		// read subQuestions directly, so the question needs at least one sub-question.
		this.questionInfo = questionInfo;
		if (questionInfo != null) {
			if (questionInfo.subQuestions != null && questionInfo.subQuestions.size() > 0) {
				adapter.setItems(questionInfo.subQuestions);
			}
		}
		resetSelection();
		headView.setData(questionInfo.subQuestions.get(0));
		return this;
	}

	@Override
	public void addKeyBoard(View keyBoard) {

	}

	@Override
	public CYSinglePageView.Builder getBuilder() {
		return null;
	}

	@Override
	public boolean isInnerKeyBoard() {
		return false;
	}

	@Override
	public void onKeyDown(String key, boolean isDel) {

	}

	@Override
	@Instrumented
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		VdsAgent.onItemClick(this, adapterView, view, position, id);
		// Clicks are ignored while locked; row 0 is the header.
		if (!unlocked) {
			return;
		}

		if (position == 0) {
			//屏蔽点击事件
			return;
		} else {
			List<EnVoiceQuestionInfo> paraInfoList = adapter.getItems();
			// Clicking the sentence that is already expanded does nothing. Otherwise every answer
			// view on screen is aborted. The loop then collapses the expanded sentence and expands
			// the clicked one, so with item 1 open, a click on position 3 closes item 1 and opens
			// item 2.
			EnVoiceQuestionInfo clickedInfo = paraInfoList.get(position - 1);

			if (clickedInfo.isExpanded) {
				return;
			} else {
				abortAllAnswerViews();
			}

			for (int i = 0; i < paraInfoList.size(); i ++) {
				EnVoiceQuestionInfo info = paraInfoList.get(i);
				//收起正在被展开的
				if (info.isExpanded || position-1 ==  i) {
					info.isExpanded = !info.isExpanded;
				}
				if (!info.isVisible || position-1 == i) {
					info.isVisible = true;
				}
			}

			adapter.notifyDataSetChanged();
			scrollToPosition(position);
		}
	}

	public void notifySubIndexChanged(int index, boolean hasNext) {
		// Marks the sentence answered. It passes when audioScore is at least 55, so 54 fails, and
		// the first argument passed is always -1.
		EnVoiceQuestionInfo enParaQuestionInfo = adapter.getItem(index);
		enParaQuestionInfo.isAnswered = true;
		boolean success = enParaQuestionInfo.audioScore < 55 ? false : true;
		if (subIndexListener != null) {
			subIndexListener.onSubIndexChanged(-1, index, hasNext, success);
		}
	}


	@Override
	public String getItemJson(int index) {
		// Serializes four result fields of one sentence. A JSONException is printed and whatever
		// was added so far is returned.
		EnVoiceQuestionInfo info = adapter.getItem(index);

		JSONObject object = new JSONObject();
		try {
			object.put("audioUrl", info.audioUrl);
			object.put("colorNote", info.colorNote);
			object.put("appraise", info.appraise);
			object.put("audioScore", info.audioScore);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	@Override
	public int getCorrectScore() {
		return 0;
	}

	@Override
	public boolean next() {
		return true;
	}

	@Override
	public boolean canProceed() {
		// Moving on is allowed only while unlocked.
		return unlocked;
	}

	public void setQuestionStatusChangeListener(QuestionStatusChangeListener paramQuestionStatusChangeListener) {
		this.questionStatusListener = paramQuestionStatusChangeListener;
	}

	@Override
	public boolean isRight() {
		// Reads audioScore of the bound question itself, not of its sub-questions.
		return questionInfo.audioScore >= 55;
	}

	@Override
	public void setIndexChangeListener(IQuestionView.IndexChangeListener listener) {

	}

	private SubIndexChangeListener subIndexListener;
	@Override
	public void setSubIndexChangeListener(SubIndexChangeListener listener) {
		subIndexListener = listener;
	}

	@Override
	public void setNextClickListener(IQuestionView.NextClickListener next) {

	}


	private void scrollToPosition(final int position) {
		// The bound uses the adapter count, while the position includes the header, so the bound
		// allows one extra position for it.
		if (position <= adapter.getCount()) {
			post(new Runnable() {
				@Override
				public void run() {
					// On HONEYCOMB and later the row scrolls to the top over 500 ms; earlier
					// versions use a plain smooth scroll. The scroll is posted so it runs after
					// the current click handling.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						smoothScrollToPositionFromTop(position, 0, 500);
					} else {
						smoothScrollToPosition(position);
					}
				}
			});
		}
	}

	//停止正在答题的选项
	public void abortAllAnswerViews() {
		// Only attached child views are checked; rows that are not currently on screen are not
		// aborted.
		int count = getChildCount();
		for (int i = 0; i < count; i ++) {
			View recyleView = getChildAt(i);
			if (recyleView instanceof EnExamSentenceReadAnswerView) {
				EnExamSentenceReadAnswerView answerView = (EnExamSentenceReadAnswerView) recyleView;
				answerView.abort();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The header is released and nulled on detach; setHeadViewEnable checks for null because
		// of this.
		super.onDetachedFromWindow();
		//释放头部View的资源
		if (headView != null) {
			headView.release();
			headView = null;
		}
	}

	private void setHeadViewEnable(boolean clickable) {
		if (headView != null) {
			headView.setPlayBtnEnable(clickable);
		}
	}

	/**
	 * Given to the adapter in initView; EnExamSentenceReadAnswerView calls it from
	 * refreshAndNotifyNext.
	 */
	public interface OnChangeNextListener {
		public void onChangeNext(EnVoiceQuestionInfo nextVoiceQInfo);
	}

}
