/*
 * Shows a preview of the English intensive-training questions held by a shared HomeworkService and
 * lets the teacher delete questions, report errors or move on to class selection. Arguments are
 * read in onCreateImpl, and views and the adapter are built in onViewCreatedImpl. About 100 ms
 * later, initData fetches the service, registers the count listener and starts the load. The load
 * listener fills the adapter, and the adapter's callback sends feedback and delete actions back
 * here. Every change to the selected count updates the label and closes the page once the count
 * reaches zero.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.eng;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineEngResultQuestion;
import com.cyvorio.rc.teacher.modules.beans.OnlineResultQuestion;
import com.cyvorio.rc.teacher.modules.classgroup.OnPageFinishListener;
import com.cyvorio.rc.teacher.modules.homework.assign.ErrorQuestionFeedbackFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectClassFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.adapter.EngStrongTrainingAdapter;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.EventConsts;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.pinned.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 英语强化训练的习题预览页
 */
public class EngStrongTrainingPreviewFragment extends BaseUIFragment<UIFragmentHelper> {

	private PinnedHeaderListView mQuestionListView;
	private TextView mBottomButton;
	private TextView mSelectedCountView;
	private TextView mConfirmButton;

	private String subjectType;
	private String homeworkType;
	private int assignType;
	/**
	 * Upper bound on selected questions, checked before assigning: with 101 questions selected
	 * against this 100, the flow stops with a toast showing 100.
	 */
	private int maxQuestionCount = 100;
	/**
	 * Assigned only in initData, so the click handler, the delete path and the count listener all
	 * depend on initData having run first.
	 */
	private HomeworkService homeworkService;
	private OnlineEngResultQuestion currentQuestion;
	private EngStrongTrainingAdapter adapter;

	/**
	 * Read only in finish, where a null value just skips the callback.
	 */
	private OnPageFinishListener pageFinishListener;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(true);
		// Arguments are read before the two analytics calls below because both recording helpers
		// put subjectType into their event maps.
		initEArgs();

		recordUmengEvent(EventConsts.intensivePreviewActive);
		recordBoxLog(BoxLogUtils.EnglishHWLog.STRONG_PREVIEW_SHOW);
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.fragment_eng_strong_training_preview, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);

		getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);
		getUIFragmentHelper().getTitleBar().setTitle("习题预览");
		getUIFragmentHelper().getTitleBar().getRightTextView().setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_default));
		initViews(view);
		// Loading is posted 100 ms later on the UI thread rather than run inline, so the list,
		// header and labels from initViews already exist when the load listener writes to them.
		UiThreadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initData();
			}
		}, 100);
	}

	private void initEArgs() {
		if (getArguments() != null) {
			subjectType = getArguments().getString("subject_type");
			homeworkType = getArguments().getString("homework_type");
			assignType = getArguments().getInt("homework_assign_type");
		}
	}

	private void initViews(View view) {
		mQuestionListView = (PinnedHeaderListView) view.findViewById(R.id.plv_questions);
		mBottomButton = (TextView) view.findViewById(R.id.tv_btn);
		mBottomButton.setOnClickListener(clickListener);
		mSelectedCountView = (TextView) view.findViewById(R.id.tv_selected_num);
		mConfirmButton = (TextView) view.findViewById(R.id.tv_btn_next);
		mConfirmButton.setText("确认布置");
		mConfirmButton.setOnClickListener(clickListener);

		// The pinned header is given an explicit height from section_header_height because it is
		// inflated without a parent and so has no layout params of its own.
		View headerView = View.inflate(getActivity(), R.layout.layout_eng_strong_section_header, null);
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				getResources()
						.getDimensionPixelSize(R.dimen.section_header_height)));
		mQuestionListView.setPinnedHeaderView(headerView);
		// The adapter starts with empty lists and is filled later by showQuestions; it is also
		// registered as the list's scroll listener.
		adapter = new EngStrongTrainingAdapter(getActivity(), new ArrayList<MultiQuestionInfo>(), new ArrayList<Integer>());
		mQuestionListView.setAdapter(adapter);
		mQuestionListView.setOnScrollListener(adapter);
		adapter.setCallbackListener(changeListener);

		mBottomButton.setVisibility(View.VISIBLE);
		mSelectedCountView.setVisibility(View.GONE);
		mConfirmButton.setVisibility(View.GONE);

		// Once both blocks have run, the bottom button is hidden and the selected-count label and
		// the confirm button are visible.
		mBottomButton.setVisibility(View.GONE);
		mSelectedCountView.setVisibility(View.VISIBLE);
		mConfirmButton.setVisibility(View.VISIBLE);

		mSelectedCountView.setText("已选0道习题");
	}

	/**
	 * The bottom button and the confirm button take the same path. Each click is logged, then
	 * three checks run in order: nothing selected, only personalized items, more than
	 * maxQuestionCount. The first check that fails shows a toast and stops the flow.
	 */
	private OnBaseClickListener clickListener = new OnBaseClickListener() {
		@Override
		public void onBaseClick(View v) {
			switch (v.getId()) {
				case R.id.tv_btn:
				case R.id.tv_btn_next:
					recordUmengEvent(EventConsts.intensivePreviewNotSureClick);
					recordBoxLog(BoxLogUtils.EnglishHWLog.STRONG_PREVIEW_ASSIGN);
					if (homeworkService.getSelectedCount() == 0) {
						ToastUtil.showToast(getActivity(), "出题框中没有习题");
						return;
					}

					if (homeworkService.hasOnlyPersonalized()) {
						ToastUtil.showToast(getActivity(), "个性化背诵不可以单独布置，请搭配其他习题一起布置");
						return;
					}

					if (maxQuestionCount < homeworkService.getSelectedCount()) {
						//超出作业验证用户
						ToastUtil.showToast(getActivity(), String.format(getActivity().getString(R.string.once_assign_work_out_certified), maxQuestionCount));
						return;
					}

					// When the fragment has arguments, that same Bundle is updated and passed on,
					// so SelectClassFragment receives every original key alongside the four
					// written below.
					Bundle args;
					if (getArguments() != null) {
						args = getArguments();
					} else {
						args = new Bundle();
					}

					args.putString("from", "multiCourse");
					args.putString("subject_type", subjectType);
					args.putString("homework_type", homeworkType);
					args.putInt("homework_assign_type", assignType);

					SelectClassFragment selectClassFragment = newFragment(getActivity(), SelectClassFragment.class);
					selectClassFragment.setArguments(args);
					showFragment(selectClassFragment);
					break;
			}
		}
	};

	protected void initData() {
		if (homeworkService == null) {
			// The service is looked up by a string name through the application context and then
			// cached, so later calls to initData reuse it.
			homeworkService = (HomeworkService) BaseApp.getAppContext().getSystemService("com.knownbox.wb.teacher_assign_task_service");
		}
		// Every call to initData, including the one from deleteQuestion, registers
		// countChangedListener and then asks the service for the English questions of subjectType.
		homeworkService.addOnCountChangedListener(countChangedListener);
		homeworkService.loadEnglishQuestions(subjectType, loadQuestionListener);
	}

	private HomeworkService.OnLoadQuestionListener loadQuestionListener = new HomeworkService.OnLoadQuestionListener() {
		@Override
		public void onQuestionLoaded(OnlineResultQuestion info) {
			// The result is cast to the English subtype and kept as the latest loaded result.
			currentQuestion = (OnlineEngResultQuestion) info;
			showContent();
			// Any map stored on the list view under id_attached is emptied before the new
			// questions are shown, so state from a previous load does not carry over.
			HashMap<String, Boolean> nums = (HashMap<String, Boolean>) mQuestionListView
					.getTag(R.id.id_attached);
			if (nums != null) {
				nums.clear();
			}

			mSelectedCountView.setText("已选择" + homeworkService.getSelectedCount() + "道习题");
			showQuestions(info.questions, info.questionIds);
		}

		@Override
		public void onLoadStart() {
			getLoadingView().showLoading("习题加载中...");
		}

		@Override
		public void onLoadFailed(String err) {
			showContent();
			ToastUtil.showToast(getActivity(), err);
		}
	};

	/**
	 * Receives actions the adapter raises for a single question; any type other than FEEDBACK or
	 * DELETE is ignored.
	 */
	private OnCallbackListener<MultiQuestionInfo> changeListener = new OnCallbackListener<MultiQuestionInfo>() {
		@Override
		public void onChanged(ChangedType type, MultiQuestionInfo data) {
			switch (type) {
				case FEEDBACK:
					recordUmengEvent(EventConsts.intensivePreviewErrorReportClick);
					recordBoxLog(BoxLogUtils.EnglishHWLog.STRONG_PREVIEW_FEEDBACK);
					showFeedback(data);
					break;
				case DELETE:
					recordUmengEvent(EventConsts.intensivePreviewDeleteClick);
					recordBoxLog(BoxLogUtils.EnglishHWLog.STRONG_PREVIEW_DELETE);
					deleteQuestion(data);
					break;
			}
		}
	};

	/**
	 * The placeholder is used only when no question has defaultSelected false. An empty list, or
	 * three questions all marked defaultSelected, shows the empty view and hides the title bar's
	 * right text. A single question not selected by default is enough to load the whole list into
	 * the adapter.
	 */
	private void showQuestions(List<MultiQuestionInfo> sp, List<Integer> questionIds) {
		boolean hasIce = false;
		for (MultiQuestionInfo info : sp) {
			if (!info.defaultSelected) {
				hasIce = true;
				break;
			}
		}

		if (!hasIce) {
			getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_empty_default, "题库建设中，敬请期待");
			TextView rightView = getUIFragmentHelper().getTitleBar().getRightTextView();
			rightView.setVisibility(View.GONE);
		} else {
			adapter.setData(sp, questionIds);
			adapter.notifyDataSetChanged();
		}
	}

	private void deleteQuestion(MultiQuestionInfo info) {
		// Nothing happens for a null question or one without a questionId.
		if (info == null || TextUtils.isEmpty(info.questionId)) {
			return;
		}

		// The question id is handed to setSelectedTab as a tab name, and then the questions are
		// reloaded from the service.
		String selectedTabName = info.questionId;

		homeworkService.setSelectedTab(selectedTabName);
		initData();
		// Calling the listener directly updates the label, and finishes this page if the count is
		// now 0, before the service notifies all registered listeners.
		countChangedListener.onCountChanged(homeworkService.getSelectedCount());
		homeworkService.notifyCountChanged();
	}

	/**
	 * Opens the error-feedback page with the serialized question and the subject type; a null
	 * question is ignored.
	 */
	private void showFeedback(MultiQuestionInfo info) {
		if (info != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("question", info);
			bundle.putString("subject_type", subjectType);

			ErrorQuestionFeedbackFragment feedbackFragment = newFragment(getActivity(), ErrorQuestionFeedbackFragment.class);
			feedbackFragment.setArguments(bundle);
			showFragment(feedbackFragment);
		}
	}

	private HomeworkService.OnCountChangedListener countChangedListener = new HomeworkService.OnCountChangedListener() {
		@Override
		public void onCountChanged(int eCount) {
			// The label reads the count from the service rather than from the argument; at 0 the
			// page closes through finish.
			int count = homeworkService.getSelectedCount();
			mSelectedCountView.setText("已选择" + count + "道习题");
			if (count == 0) {
				finish();
			}
		}
	};

	@Override
	public void finish() {
		// Notifies the page-finish listener, if one is set, with three null values before the
		// normal finish runs.
		if (pageFinishListener != null) {
			pageFinishListener.onPageFinish(null, null, null);
		}
		super.finish();
	}

	@Override
	public void onDestroyImpl() {
		super.onDestroyImpl();
		// Unregisters and clears the listener so the service stops calling into this destroyed
		// page; the null check makes a second call do nothing.
		if (homeworkService != null && countChangedListener != null) {
			homeworkService.removeOnCountChangedListener(countChangedListener);
			countChangedListener = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each analytics event carries the subject type under the key "subject"; recordBoxLog below
	 * sends the same kind of map to the box log with false as its last flag.
	 */
	private void recordUmengEvent(String eventId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("subject", subjectType);
		UmengUtils.onEvent(eventId, map);
	}

	private void recordBoxLog(String eventId) {
		HashMap<String, String> map = new HashMap<>();
		map.put("subject", subjectType);
		BoxLogUtils.logEventWithParams(eventId, map, false);
	}
}
