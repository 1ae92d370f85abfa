/*
 * Shows an optional rich-text title above a RecyclerView of answer cells laid out on a
 * three-column grid, where each cell spans as many columns as its rendered text needs.
 * QuestionAdapter holds the caller's answer list by reference and derives visibleAnswers from the
 * entries not marked selected; every change goes through refresh, which rebuilds that list and
 * redraws. QuestionHolder draws each entry according to its type and sends taps to the layout's
 * shared itemClickListener. That listener removes normal answers from the backing list and tells
 * keyboard listeners, forwards key taps, or reports a section selection.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYBlock;
import com.solsabex.coretext.blocks.CYPlaceHolderBlock;
import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.base.coretext.BlankBlock;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.widgets.arrange.ArrangeLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 选择结果布局
 *
 */
public class SelectionLayout extends LinearLayout {

	/**
	 * Created only inside the runnable posted from the constructor, so it stays null and the
	 * RecyclerView has no layout manager until that runnable runs.
	 */
	private GridLayoutManager gridLayoutManager;

	/**
	 * Stored here and also passed to the adapter, where grid mode pads the item count with an add
	 * cell and blank cells.
	 */
	private boolean gridMode;

	/**
	 * Every listener passed to setOnKeyboardChange is kept and called in order; the same listener
	 * added twice is called twice.
	 */
	private List<OnKeyboardChange> keyboardChangeListeners = new ArrayList<OnKeyboardChange>();

	private QuestionAdapter adapter;

	private OnKeySelected keySelectedListener;

	private ArrangeLayout.OnSectionSelect sectionSelectListener;

	private Context context;

	private RecyclerView recyclerView;

	/**
	 * Which branch runs depends on the tapped entry's type; the holder only calls this for normal,
	 * key, add and blank entries, so the last branch handles the add and blank cells.
	 */
	private OnItemClick itemClickListener = new OnItemClick() {
		@Override
		public void onItemClick(AnswerInfo answerInfo) {
			// 移除答案并通知键盘
			if (answerInfo.type == AnswerInfo.SELECTION_NORMAL) {
				// Entries are matched by text, not identity, so every entry with the same text is
				// removed from the caller's list, not just the tapped one.
				Iterator<AnswerInfo> answerInfoIterator = adapter.getAnswerInfos().iterator();
				while (answerInfoIterator.hasNext()) {
					AnswerInfo answerInfo1 = answerInfoIterator.next();
					if (answerInfo.text.equals(answerInfo1.text)) {
						answerInfoIterator.remove();
					}
				}
				adapter.refresh();
				for (OnKeyboardChange changeListener : keyboardChangeListeners) {
					changeListener.onKeyboardChanged(answerInfo.text);
				}

			}
			// 键盘
			else if (answerInfo.type == AnswerInfo.SELECTION_KEY) {
				// For a key, the holder has already set selected to true, so the refresh below
				// drops the key from visibleAnswers.
				if (keySelectedListener != null) {
					keySelectedListener.onKeySelected(answerInfo.text);
				}
			} else {
				if (sectionSelectListener != null) {
					sectionSelectListener.onSectionSelected(SelectionLayout.this);
				}
			}
			adapter.refresh();
		}
	};


	/**
	 * itemHeight is the base height of every cell; each holder adds 20 or 30 dp to it depending on
	 * the entry type.
	 */
	public SelectionLayout(Context context, String title, int itemHeight, List<AnswerInfo> answerInfoList, boolean gridMode) {
		super(context);
		this.context = context;
		this.gridMode = gridMode;
		setOrientation(VERTICAL);
		// The title is drawn at 17 dp text size, with a 20 dp top margin and a 15 dp right margin.
		if (!TextUtils.isEmpty(title)) {
			QuestionTextView qtStem = new QuestionTextView(this.context);
			CYSinglePageView.Builder sbStemBuilder = qtStem.getPageBuilder(title);
			sbStemBuilder.setTextSize(Const.DP_1 * 17).setTextColor(0xff343234);
			sbStemBuilder.build();
			LayoutParams llParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			llParams.topMargin = Const.DP_1 * 20;
			llParams.rightMargin = Const.DP_1 * 15;
			addView(qtStem, llParams);
		}

		recyclerView = new RecyclerView(getContext());
		recyclerView.setNestedScrollingEnabled(false);
		// Spans are computed from recyclerView.getWidth(), and the grid and its span lookup are
		// attached only when this posted runnable runs.
		recyclerView.post(new Runnable() {
			@Override
			public void run() {
				// Three columns; computeSpanSize uses the same count in spanNum, and the two must
				// change together.
				gridLayoutManager = new GridLayoutManager(SelectionLayout.this.context, 3);
				gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
					@Override
					public int getSpanSize(int position) {
						return computeSpanSize(position);
					}
				});
				recyclerView.setLayoutManager(gridLayoutManager);
			}
		});
		adapter = new QuestionAdapter(answerInfoList, itemHeight, gridMode, itemClickListener);
		recyclerView.setAdapter(adapter);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = UIUtils.dip2px(5.0F);
		addView(recyclerView, layoutParams);


	}

	public void setSectionSelect(ArrangeLayout.OnSectionSelect select) {
		this.sectionSelectListener = select;
	}

	public void setOnkeyboardselect(OnKeySelected select) {
		keySelectedListener = select;
	}

	/**
	 * Adds to the list rather than replacing it, unlike the two setters above.
	 */
	public void setOnKeyboardChange(OnKeyboardChange changeListener) {
		keyboardChangeListeners.add(changeListener);
	}

	/**
	 * 重置键盘数字为未选择
	 *
	 * @param text
	 */
	public void resetSelected(String text) {
		// Only key entries are cleared, so they return to visibleAnswers on refresh; a normal
		// answer with the same text is left alone.
		for (AnswerInfo info : adapter.getAnswerInfos()) {
			if (text.equals(info.text)) {
				if (info.type == AnswerInfo.SELECTION_KEY) {
					info.selected = false;

				}
			}
		}
		adapter.refresh();
	}


	/**
	 * 添加答案
	 *
	 * @param text
	 */
	public void addAnswer(String text) {
		// selected defaults to false, so the new entry is visible after the refresh inside
		// adapter.addAnswer.
		AnswerInfo answerInfo = new AnswerInfo();
		answerInfo.type = AnswerInfo.SELECTION_NORMAL;
		answerInfo.text = text;
		adapter.addAnswer(answerInfo);
	}

	/**
	 * 禁止选择
	 */
	public void disableSelection() {
		// In grid mode the cell at position count then binds as a blank cell, which still gets a
		// click listener and still reports a section selection.
		adapter.setShowAddButton(false);
	}

	/**
	 * 允许选择
	 */
	public void enableSelection() {
		adapter.setShowAddButton(true);
	}

	/**
	 * Returns the text of every entry in the backing list, including keys hidden because they are
	 * selected.
	 */
	public List<String> getAnswer() {
		return adapter.getAnswers();
	}


	public interface OnKeySelected {
		void onKeySelected(String text);
	}

	public interface OnKeyboardChange {
		void onKeyboardChanged(String text);
	}

	/**
	 * Works out how many columns the item needs by dividing its rendered text width by the column
	 * width, rounding up and capping at 3. For example, a 900 px RecyclerView gives 300 px
	 * columns: text 250 wide takes 1, 600 takes 2, and 650 gives 2 with a remainder of 50, so it
	 * takes 3. Padding positions past the visible answers take 1. Each call builds a new text view
	 * to measure the text.
	 */
	public int computeSpanSize(int position) {
		if (adapter.visibleAnswers == null) {
			return 1;
		}
		int spanNum = 3;
		if (position >= adapter.visibleAnswers.size()) {
			return 1;
		}
		QuestionTextView cqt = new QuestionTextView(BaseApp.getAppContext());
		CYSinglePageView.Builder sb = cqt.getPageBuilder(adapter.visibleAnswers.get(position).text);
		sb.build();
		// 每列的宽度
		int letterLength = recyclerView.getWidth() / spanNum;
		int length;
		// Text that produces no page block takes one column.
		if (sb.getPageBlock() == null) {
			return 1;
		} else {
			length = sb.getPageBlock().getBlockRect().width();
		}
		//比较结果
		if (letterLength >= length) {
			return 1;
		} else {
			int num = length / letterLength;
			if (length % letterLength > 0) {
				// 最多占用3 列
				num = (num + 1) > spanNum ? spanNum : (num + 1);
			} else {
				// 最多占用3 列
				num = num > spanNum ? spanNum : num;
			}
			return num;
		}
	}

	public interface OnItemClick {
		void onItemClick(AnswerInfo answerInfo);
	}

	/**
	 * type decides how a holder draws the entry and whether it reacts to taps; selected hides the
	 * entry from visibleAnswers whatever its type.
	 */
	public static class AnswerInfo {
		public static final int SELECTION_NORMAL = 0;
		public static final int SELECTION_RIGHT = 1;
		public static final int SELECTION_ERROR = 2;
		public static final int SELECTION_ADD = 3;
		public static final int SELECTION_ETPY = 4;
		public static final int SELECTION_KEY = 5;
		public static final int SELECTION_OBLIQUE = 6;

		public int type = SELECTION_NORMAL;
		public String text;
		/**
		 * Set to true when a key cell is tapped and cleared by resetSelected.
		 */
		public boolean selected;
	}


	/**
	 * Both the full list and the visible subset live here; the layout reads visibleAnswers
	 * directly in computeSpanSize.
	 */
	public static class QuestionAdapter extends  RecyclerView.Adapter {

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
			bindHolder((QuestionHolder)viewHolder, i);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			return  createHolder(viewGroup, i);
		}

		private List<AnswerInfo> visibleAnswers;

		private List<AnswerInfo> answerInfos;

		private boolean showAddButton;

		private OnItemClick clickListener;

		private int itemHeight;

		private  boolean gridMode;

		public QuestionAdapter(List<AnswerInfo> answerInfoList, int itemHeight, boolean gridMode, OnItemClick clickListener) {
			answerInfos = answerInfoList;
			this.itemHeight = itemHeight;
			this.gridMode = gridMode;
			this.clickListener = clickListener;
			visibleAnswers = new ArrayList<>();
			rebuildVisible();
		}

		/**
		 * rebuildVisible only appends, so the clear must come first or every refresh would
		 * duplicate the visible entries.
		 */
		public void refresh() {
			visibleAnswers.clear();
			rebuildVisible();
			notifyDataSetChanged();
		}

		/**
		 * With no backing list, visibleAnswers stays empty.
		 */
		private void rebuildVisible() {
			if (answerInfos == null) {
				return;
			}
			for (AnswerInfo answerInfo : answerInfos) {
				if (!answerInfo.selected) {
					visibleAnswers.add(answerInfo);
				}
			}

		}

		/**
		 * When the adapter was built with a null list, a new list is created here, and
		 * getAnswerInfos returns it from then on.
		 */
		public void addAnswer(AnswerInfo info) {
			if (answerInfos == null) {
				answerInfos = new ArrayList<>();
			}
			answerInfos.add(info);
			refresh();
		}

		public void setShowAddButton(boolean showAddButton) {
			this.showAddButton = showAddButton;
			refresh();
		}

		public List<String> getAnswers() {
			List<String> answers = new ArrayList<>();
			if (answerInfos != null) {
				for (AnswerInfo answerInfo : answerInfos) {
					answers.add(answerInfo.text);
				}
			}
			return answers;
		}

		public List<AnswerInfo> getAnswerInfos() {
			return answerInfos;
		}

		/**
		 * In grid mode the count rounds up to the next multiple of three and always leaves at
		 * least one extra slot: 0 answers give 3, 2 give 3, 3 give 6, 5 give 6.
		 */
		@Override
		public int getItemCount() {
			if (!gridMode) {
				if (visibleAnswers == null) {
					return 0;
				}
				return visibleAnswers.size();
			} else {
				if (visibleAnswers == null) {
					return 3;
				}
				return (visibleAnswers.size() / 3 + 1) * 3;
			}
		}

		/**
		 * There is a single view type, so every cell inflates the same item layout.
		 */
		public QuestionHolder createHolder(ViewGroup parent, int viewType) {
			return new QuestionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_selection_result_item, parent, false));
		}

		/**
		 * Position below count binds an answer, position equal to count binds the add cell while
		 * showAddButton is set, and anything after that is blank. For example, with 4 answers in
		 * grid mode there are 6 items: positions 0 to 3 are answers, 4 is the add cell and 5 is
		 * blank.
		 */
		public void bindHolder(QuestionHolder holder, int position) {
			if (!gridMode) {
				holder.bind(visibleAnswers.get(position), itemHeight, clickListener);
			}
			int count = 0;
			if (visibleAnswers != null) {
				count = visibleAnswers.size();
			}
			if (position < count) { //答案
				holder.bind(visibleAnswers.get(position), itemHeight, clickListener);
			} else if (position == count && showAddButton) { // 加号
				AnswerInfo info = new AnswerInfo();
				info.type = AnswerInfo.SELECTION_ADD;
				holder.bind(info, itemHeight, clickListener);
			} else {
				AnswerInfo info = new AnswerInfo();
				info.type = AnswerInfo.SELECTION_ETPY;
				holder.bind(info, itemHeight, clickListener);
			}
		}

	}

	public static class QuestionHolder extends RecyclerView.ViewHolder {

		private ViewGroup rootLayout;
		private QuestionTextView questionText;
		private View indexView;
		private View lineView;
		private View containerView;

		/**
		 * Kept so the click listener reports whichever entry this holder shows right now.
		 */
		private AnswerInfo info;

		private OnItemClick itemClickListener;


		public QuestionHolder(View itemView) {
			super(itemView);
			rootLayout = (ViewGroup) itemView.findViewById(R.id.ll_root);
			questionText = (QuestionTextView) itemView.findViewById(R.id.q_tv);
			indexView = itemView.findViewById(R.id.fv_index);
			lineView = itemView.findViewById(R.id.v_line);
			containerView = itemView.findViewById(R.id.fl_container);

		}

		/**
		 * Builds the text with a custom block maker: "blank" blocks are centred when they take a
		 * line alone, "para_begin" becomes a BoxEditParagraphBlock, and every other type uses the
		 * default builder.
		 */
		private void renderText(QuestionTextView questionTextView, String text) {
			questionTextView.setVisibility(View.VISIBLE);
			VdsAgent.onSetViewVisibility(questionTextView, View.VISIBLE);
			questionTextView.getPageBuilder(text).setBlockMaker(new CoreTextBlockBuilder() {
				@Override
				protected <T extends CYBlock> T buildBlock(TextEnv textEnv, String type, String text) {

					if ("blank".equals(type)) {
						return (T) new BlankBlock(textEnv, text) {
							@Override
							public void setX(int x) {
								// 独占一行时水平居中
								if (getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY
										&& x == 0) {
									// Only a line-monopolising block placed at x 0 moves; with
									// spacing 300 and width 100 it is drawn at x 100.
									x = (getTextEnv().getSpacing() - getWidth())/2;
								}
								super.setX(x);
							}
						};

					} else if ("para_begin".equals(type)) {
						return (T) new CoreTextBlockBuilder.BoxEditParagraphBlock(textEnv,text);
					}

					return super.buildBlock(textEnv, type, text);
				}
			}).build();
		}

		/**
		 * Sets the click behaviour by type, then the visuals, then the root height, which is
		 * itemHeight plus 30 dp for normal, add, blank and key entries, or 20 dp otherwise.
		 */
		public void bind(final AnswerInfo answerInfo, int itemHeight, OnItemClick clickListener) {
			this.itemClickListener = clickListener;
			this.info = answerInfo;
			if (answerInfo.type == AnswerInfo.SELECTION_NORMAL || answerInfo.type == AnswerInfo.SELECTION_KEY
					|| answerInfo.type == AnswerInfo.SELECTION_ADD || answerInfo.type == AnswerInfo.SELECTION_ETPY) {
				// Right, error and oblique items get no listener; one left from an earlier
				// binding is cleared below.
				rootLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						if (itemClickListener != null) {
							if (answerInfo.type == AnswerInfo.SELECTION_KEY) { // 键盘
								// A key reacts only once: a tap on an already selected container
								// does nothing until resetSelected clears it and the cell rebinds.
								if (!containerView.isSelected()) {
									containerView.setSelected(true);
									answerInfo.selected = true;
									itemClickListener.onItemClick(info);
								}
							} else if (answerInfo.type == AnswerInfo.SELECTION_NORMAL
									|| answerInfo.type == AnswerInfo.SELECTION_ADD || answerInfo.type == AnswerInfo.SELECTION_ETPY) { // 答案
								itemClickListener.onItemClick(info);
							}
						}
					}
				});
			} else {
				rootLayout.setOnClickListener(null);
			}
			int extraHeight = 30;
			switch (answerInfo.type) {
				case AnswerInfo.SELECTION_NORMAL: // 答案
					renderText(questionText, answerInfo.text);
					lineView.setVisibility(View.VISIBLE);
					VdsAgent.onSetViewVisibility(lineView, View.VISIBLE);
					// Holders are reused, so the normal case clears the selected state and sets
					// its own margins and background each time it binds.
					containerView.setSelected(false);
					indexView.setVisibility(View.INVISIBLE);
					VdsAgent.onSetViewVisibility(indexView, View.INVISIBLE);
					containerView.setBackgroundResource(R.drawable.on_arrange_question_normal);
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) containerView.getLayoutParams();
					lp.topMargin = UIUtils.dip2px(5.0F);
					lp.bottomMargin = UIUtils.dip2px(8.0F);
					containerView.setLayoutParams(lp);
					break;
				case AnswerInfo.SELECTION_RIGHT: // 正确
					renderText(questionText, answerInfo.text);
					indexView.setVisibility(View.INVISIBLE);
					VdsAgent.onSetViewVisibility(indexView, View.INVISIBLE);
					lineView.setVisibility(View.INVISIBLE);
					VdsAgent.onSetViewVisibility(lineView, View.INVISIBLE);
					containerView.setBackgroundResource(R.drawable.on_arrange_question_right);
					extraHeight = 20;
					break;
				case AnswerInfo.SELECTION_ERROR: // 错误
					renderText(questionText, answerInfo.text);
					indexView.setVisibility(View.INVISIBLE);
					VdsAgent.onSetViewVisibility(indexView, View.INVISIBLE);
					lineView.setVisibility(View.INVISIBLE);
					VdsAgent.onSetViewVisibility(lineView, View.INVISIBLE);
					containerView.setBackgroundResource(R.drawable.on_arrange_question_error);
					extraHeight = 20;
					break;
				case AnswerInfo.SELECTION_ADD: // 添加
					indexView.setVisibility(View.VISIBLE);
					VdsAgent.onSetViewVisibility(indexView, View.VISIBLE);
					questionText.setVisibility(View.INVISIBLE);
					VdsAgent.onSetViewVisibility(questionText, View.INVISIBLE);
					containerView.setBackgroundResource(R.color.transparent);
					break;
				case AnswerInfo.SELECTION_ETPY: // 空白
					indexView.setVisibility(View.INVISIBLE);
					VdsAgent.onSetViewVisibility(indexView, View.INVISIBLE);
					questionText.setVisibility(View.INVISIBLE);
					VdsAgent.onSetViewVisibility(questionText, View.INVISIBLE);
					containerView.setBackgroundResource(R.color.transparent);
					break;
				case AnswerInfo.SELECTION_KEY: // 键盘
					renderText(questionText, answerInfo.text);
					indexView.setVisibility(View.INVISIBLE);
					VdsAgent.onSetViewVisibility(indexView, View.INVISIBLE);
					lineView.setVisibility(View.INVISIBLE);
					VdsAgent.onSetViewVisibility(lineView, View.INVISIBLE);
					containerView.setBackgroundResource(R.drawable.on_keyboard_selected);
					// The highlight follows the entry's selected flag, so a rebind after
					// resetSelected shows the key as unselected.
					containerView.setSelected(info.selected);
					break;
				case AnswerInfo.SELECTION_OBLIQUE:
					renderText(questionText, answerInfo.text);
					indexView.setVisibility(View.INVISIBLE);
					VdsAgent.onSetViewVisibility(indexView, View.INVISIBLE);
					containerView.setBackgroundResource(R.drawable.on_arrange_question_normal);
					lineView.setVisibility(View.INVISIBLE);
					VdsAgent.onSetViewVisibility(lineView, View.INVISIBLE);
					extraHeight = 20;
					break;
				default:
					extraHeight = 20;
					break;

			}

			// The height set here replaces whatever an earlier binding of this holder set.
			ViewGroup.LayoutParams lp = rootLayout.getLayoutParams();
			lp.height = itemHeight + UIUtils.dip2px(extraHeight);
			rootLayout.setLayoutParams(lp);
		}

	}

}
