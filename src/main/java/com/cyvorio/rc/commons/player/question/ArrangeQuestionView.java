package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.utils.Const;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.widgets.SelectionLayout;
import com.cyvorio.rc.commons.widgets.arrange.ArrangUtil;
import com.cyvorio.rc.commons.widgets.arrange.ArrangeLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连词成句题型
 */
public class ArrangeQuestionView implements IQuestionView {
	private QuestionTextView titleView;
	private ArrangeLayout arrangeLayout;

	private LinearLayout contentLayout;

	private OnKeyboardChangeListener keyboardChangeListener;
	private IndexChangeListener indexChangeListener;

	private Context context;
	private ArrangeQuestionInfo questionInfo;
	private int itemHeight;
	private int itemWidth;
	// 空格尺寸的倍数
	private static int paddingUnit = 10;
	// 两格间距
	private static float spacing = 5;

	@Override
	public View getView(Object typedInfo) {
		return createView((ArrangeQuestionInfo) typedInfo);
	}

	public ArrangeQuestionView(Context context) {
		this.context = context;
	}

	public View createView(ArrangeQuestionInfo questionInfo) {
		View arrangeAnswerView = LayoutInflater.from(context).inflate(
				R.layout.layout_arrange_answer, null);

		if (indexChangeListener != null) {
			indexChangeListener.onIndexChanged(0, 0, false);
		}

		contentLayout = (LinearLayout) arrangeAnswerView
				.findViewById(R.id.sl_question_layout);

		titleView = (QuestionTextView) arrangeAnswerView
				.findViewById(R.id.tv_arrange_title);

		if (questionInfo == null || questionInfo.choices == null
				|| questionInfo.choices.isEmpty()) {
			return null;
		}

		titleView.getPageBuilder(ArrangUtil.removeText(questionInfo.title, questionInfo.contentJson)).build();

		this.questionInfo = questionInfo;

		// Each item takes one third of the screen width after two side paddings of paddingUnit dp
		// and two gaps of spacing dp; for example 1080 px at DP_1 = 3 gives (1080 - 30 - 30 - 30)
		// / 3 = 330 px.
		itemWidth = (context.getResources().getDisplayMetrics().widthPixels
				- com.solsabex.coretext.utils.Const.DP_1 * paddingUnit
				- com.solsabex.coretext.utils.Const.DP_1 * paddingUnit
				- (int) (com.solsabex.coretext.utils.Const.DP_1 * (spacing * 2))) / 3;
		// Measures every choice at the fixed item width so that all cells can share the tallest
		// height.
		for (int i = 0; i < questionInfo.choices.size(); i++) {
			QuestionTextView itemTextView = new QuestionTextView(context);
			CYSinglePageView.Builder builder = itemTextView.getPageBuilder(
					questionInfo.choices.get(i).text);
			builder.setSpacing(itemWidth).build();
			// itemHeight is never reset, so a second createView call on the same instance keeps
			// any larger height from before.
			itemHeight = Math.max(itemHeight, builder.getPageBlock().getHeight());
		}
		arrangeLayout = new ArrangeLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		arrangeLayout.setOrientation(LinearLayout.VERTICAL);
		// Falls back to 200 dp when no choice produced a measurable height.
		arrangeLayout.loadSelections(questionInfo.contentJson, itemHeight == 0 ? UIUtils.dip2px(200)
				: itemHeight);
		contentLayout.addView(arrangeLayout, params);
		arrangeLayout
				.setOnKeyboardChange(new SelectionLayout.OnKeyboardChange() {

					@Override
					public void onKeyboardChanged(String text) {
						if (keyboardChangeListener != null) {
							keyboardChangeListener.onKeyboardInput(text);
						}
					}
				});
		// This second listener is set on the same layout right after the first; if
		// setOnKeyboardChange keeps a single listener, only this one reacts, and
		// keyboardChangeListener is not called.
		arrangeLayout
				.setOnKeyboardChange(new SelectionLayout.OnKeyboardChange() {

					@Override
					public void onKeyboardChanged(String text) {
						// Any edit that leaves a blank empty tells the host that the question is
						// not yet complete.
						if (!isAllFilled()) {
							if (indexChangeListener != null) {
								indexChangeListener.onIndexChanged(0, 0, false);
							}
						}

					}
				});
		return arrangeAnswerView;
	}

	/**
	 * Returns true when the answer map is empty; a blank counts as unfilled when its list is null
	 * or empty.
	 */
	private boolean isAllFilled() {
		Iterator<Map.Entry<Integer, List<String>>> iterator = arrangeLayout
				.getAnswer().entrySet().iterator();
		boolean isAllFilled = true;
		while (iterator.hasNext()) {
			Map.Entry<Integer, List<String>> entry = iterator.next();
			List<String> values = entry.getValue();
			if (values == null || values.isEmpty()) {
				isAllFilled = false;
			}
		}
		return isAllFilled;
	}

	@Override
	public void setAnswer(String answer) {
		if (TextUtils.isEmpty(answer)) {
			return;
		}

		// Drops the last child of contentLayout, which is the arrange layout added in createView,
		// and replaces it with read-only result rows. Calling this twice would remove the previous
		// result row instead.
		contentLayout.removeViewAt(contentLayout.getChildCount() - 1);
		List<ArrangUtil.ContentInfo> contentsInfo = ArrangUtil
				.parseContentList(questionInfo.contentJson);
		List<ArrangUtil.AnswerInfo> answerInfos = ArrangUtil.parseAnswerList(answer);
		List<ArrangUtil.AnswerInfo> correctAnswerInfos = ArrangUtil
				.parseAnswerList(questionInfo.answer);
		for (int i = 0; i < contentsInfo.size(); i++) {
			List<SelectionLayout.AnswerInfo> answerContentInfos = new ArrayList<SelectionLayout.AnswerInfo>();
			int blankId = contentsInfo.get(i).contentId;
			ArrangUtil.AnswerInfo answerInfo = null;
			ArrangUtil.AnswerInfo correctAnswerInfo = null;
			// When ids repeat, the last matching entry wins.
			for (ArrangUtil.AnswerInfo answerContentInfo : answerInfos) {
				if (answerContentInfo.dropId == blankId) {
					answerInfo = answerContentInfo;
				}
			}

			for (ArrangUtil.AnswerInfo answerContentInfo : correctAnswerInfos) {
				if (answerContentInfo.dropId == blankId) {
					correctAnswerInfo = answerContentInfo;
				}
			}

			// Blanks that are missing from either the given answer or the correct answer get no
			// result row.
			if (answerInfo == null || correctAnswerInfo == null) {
				continue;
			}

			for (String string : answerInfo.results) {
				boolean isRight = false;
				for (String correctString : correctAnswerInfo.results) {
					// An entry counts as right when it equals any correct key, and the position
					// is ignored.
					if (correctString.equals(string)) {
						isRight = true;
					}
				}
				SelectionLayout.AnswerInfo selectAnswerInfo = new SelectionLayout.AnswerInfo();
				// 1 正确，2 错误
				if (isRight) {
					selectAnswerInfo.type = 1;
				} else {
					selectAnswerInfo.type = 2;
				}
				selectAnswerInfo.text = findChoiceText(questionInfo.choices, string);
				answerContentInfos.add(selectAnswerInfo);
			}
			addAnswerRow(contentsInfo.get(i).content, answerContentInfos);
		}
	}

	/**
	 * Maps a choice key to its display text and returns an empty string when nothing matches; the
	 * row builder skips empty texts when measuring.
	 */
	private String findChoiceText(List<ChoiceInfo> choiceInfos, String key) {
		if(choiceInfos!=null) {
			for (ChoiceInfo choiceInfo : choiceInfos) {
				if (key.equals(choiceInfo.key)) {
					return choiceInfo.text;
				}
			}
		}

		return "";
	}

	private void addAnswerRow(String content, List<SelectionLayout.AnswerInfo> answerInfos) {
		// The width reserves 125 dp of the screen for margins before dividing into three columns.
		int itemWidth = (int) ((context.getResources().getDisplayMetrics().widthPixels - com.solsabex.framework.utils.UIUtils
				.dip2px(125)) / 3);
		int itemMaxHeight = 0;
		for (int x = 0; x < answerInfos.size(); x++) {
			if (TextUtils.isEmpty(answerInfos.get(x).text)) {
				continue;
			}
			QuestionTextView answerView = new QuestionTextView(context);
			CYSinglePageView.Builder builder = answerView.getPageBuilder(
					answerInfos.get(x).text);
			builder.setTextSize(Const.DP_1 * 15);
			builder.setSpacing(itemWidth).build();
			itemMaxHeight = Math.max(itemMaxHeight, builder.getPageBlock().getHeight());
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.bottomMargin =  Const.DP_1 * 5;
		SelectionLayout answerLayout = new SelectionLayout(context, content,
				itemMaxHeight, answerInfos, false);
		contentLayout.addView(answerLayout, params);
	}

	/**
	 * Returns true to hold the user on this question while any blank is empty; the hint shows only
	 * when an index listener is set.
	 */
	@Override
	public boolean next() {
		if (!isAllFilled()) {
			if (indexChangeListener != null) {
				indexChangeListener.onIndexChanged(0, 0, false);
				arrangeLayout.moveToNextUnanswered();
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean isRight() {
		List<ArrangUtil.AnswerInfo> correctAnswerInfos = ArrangUtil
				.parseAnswerList(questionInfo.answer);
		// Sorting correctAnswerInfos depends on ArrangUtil.AnswerInfo being Comparable; only the
		// visiting order changes.
		Collections.sort(correctAnswerInfos);

		for (int i = 0; i < correctAnswerInfos.size(); i++) {
			Integer blankId = correctAnswerInfos.get(i).dropId;
			// Student answers hold choice texts, so each text is turned back into a key before
			// comparing.
			List<String> myAnswer = arrangeLayout.getAnswer().get(blankId);
			List<String> myAnswerKeys = new ArrayList<String>();
			for (String string : myAnswer) {
				myAnswerKeys.add(toChoiceKey(string));
			}
			if (!sameItems(correctAnswerInfos.get(i).results, myAnswerKeys)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 判断两个List是否相同
	 * 
	 * @param o1
	 *            第一个List
	 * @param o2
	 *            第二个List
	 * @return 是否相同
	 */
	private boolean sameItems(List<String> o1, List<String> o2) {
		// Compares the two lists as multisets, ignoring order; both lists are sorted in place,
		// which reorders the caller's lists.
		if (o1.size() != o2.size()) {
			return false;
		}
		Collections.sort(o1);
		Collections.sort(o2);
		for (int x = 0; x < o1.size(); x++) {
			if (!o1.get(x).equals(o2.get(x))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Choice texts are expected to be unique; the first matching choice wins, and an unknown text
	 * becomes an empty key.
	 */
	private String toChoiceKey(String choiceText) {
		for (ChoiceInfo choiceInfo : questionInfo.choices) {
			if (choiceInfo.text.equals(choiceText)) {
				return choiceInfo.key;
			}
		}
		return "";
	}

	/**
	 * Serializes to [{"drop_id": id, "result": "k1|k2"}]; a blank with no entries produces
	 * "result": "".
	 */
	@Override
	public String getAnswer() {
		JSONArray jsonArray = new JSONArray();
		try {
			Iterator<Map.Entry<Integer, List<String>>> iterator = arrangeLayout
					.getAnswer().entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Integer, List<String>> entry = iterator.next();
				Integer blankId = entry.getKey();
				List<String> answers = entry.getValue();
				StringBuffer resultKey = new StringBuffer();
				for (String string : answers) {
					resultKey.append(toChoiceKey(string));
					resultKey.append("|");
				}
				String result = resultKey.toString();
				// Removes the trailing separator, so ["A","B"] becomes "A|B".
				if (result.endsWith("|")) {
					result = result.substring(0, result.length() - 1);
				}
				JSONObject answer = new JSONObject();
				answer.put("drop_id", blankId);
				answer.put("result", result);
				jsonArray.put(answer);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray.toString();
	}

	@Override
	public void addKeyBoard(View keyBoardView) {

	}

	@Override
	public CYSinglePageView.Builder getBuilder() {
		return null;
	}

	@Override
	public int getCorrectScore() {
		return 0;
	}

	@Override
	public void setNextClickListener(NextClickListener nextClickListener) {

	}

	@Override
	public boolean isInnerKeyBoard() {
		return false;
	}

	@Override
	public void release() {

	}

	/**
	 * Only the transition to all-filled is reported here; the transition back to not-filled is
	 * reported by the keyboard-change listener.
	 */
	@Override
	public void onKeyDown(String key, boolean isLong) {
		arrangeLayout.fillSelectedAnswer(key);
		if (isAllFilled() && indexChangeListener != null) {
			indexChangeListener.onIndexChanged(0, 0, true);
		}
	}

	@Override
	public void setIndexChangeListener(IndexChangeListener listener) {
		indexChangeListener = listener;
	}

	public void setOnKeyboardChangeListener(
			OnKeyboardChangeListener keyboardChangeListener) {
		this.keyboardChangeListener = keyboardChangeListener;
	}

	public interface OnKeyboardChangeListener {
		void onKeyboardInput(String key);
	}

	public static class ArrangeQuestionInfo {
		public String title;
		public List<ChoiceInfo> choices;
		public String answer;
		public String contentJson;
	}

	public static class ChoiceInfo implements Serializable {
		public String key;
		public int order;
		public String text;
		public String audioUrl;
		public String imageUrl;
	}
}
