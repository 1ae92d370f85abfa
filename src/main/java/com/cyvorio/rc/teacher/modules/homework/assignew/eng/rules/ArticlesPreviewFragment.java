/*
 * Shows the articles chosen in the shared RolesReadingHelper as a list, lets the teacher remove
 * them, try the questions, or confirm and go on to class selection. After the view is built,
 * loadArticles asks the helper to refresh its loaded data. The helper's listener callbacks then
 * switch between the loading, empty and content views and fill the adapter. A row's delete request
 * goes through changeListener and removeArticle to the helper, and the screen closes once the
 * selection is empty. startPractice packs the adapter's section and question ids into a JSON array
 * and opens a practice module with them.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.eng.rules;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.services.module.ModuleManager;
import com.cyvorio.rc.commons.xutils.ConstUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineArticleInfo;
import com.cyvorio.rc.teacher.modules.homework.assign.EnSelectClassFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.OnCallbackListener;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.adapter.ArticlePreviewAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.widget.EngSelectArticleBottomWidget;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.EventConsts;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ArticlesPreviewFragment extends BaseUIFragment<UIFragmentHelper> {

	@AttachViewId(R.id.listView)
	private ListView listView;
	@AttachViewId(R.id.bottomWidget)
	protected EngSelectArticleBottomWidget bottomWidget;
	@SystemService("com.cyvorio.module_manager")
	private ModuleManager moduleManager;

	/**
	 * Protected so a subclass can fill the same adapter from a different data source.
	 */
	protected ArticlePreviewAdapter adapter;
	/**
	 * The helper is a singleton, so the selection shown here is the same one other screens edit.
	 */
	protected RolesReadingHelper rolesReadingHelper;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(true);
		rolesReadingHelper = RolesReadingHelper.getInstance();
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		getUIFragmentHelper().getBoxTitleBar().setTitle(getString(R.string.tv_cat_article));
		getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
		getUIFragmentHelper().getBoxTitleBar().getRightTextView().setTextColor(
				ContextCompat.getColor(getActivity(), R.color.blue_default));
		// The right title-bar action starts a practice run over the questions currently listed,
		// built by buildQuestionIds.
		getUIFragmentHelper().getBoxTitleBar().setRightText("题目试做", new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				startPractice();
			}
		});

		return View.inflate(getActivity(), R.layout.fragment_articles_preview, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		// Confirm opens class selection, then sends the same type value to two event loggers.
		bottomWidget.setRightButton(getString(R.string.tv_confirm_place), new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				openSelectClass();

				Map<String, String> event = new HashMap<>();
				event.put("type", "14");
				UmengUtils.logEvent("preview_homework_select_class_english", event);
				BoxLogUtils.AssignHomeworkLog.log("718", "type", "14");
			}
		});
		adapter = new ArticlePreviewAdapter(getContext());
		// The adapter reports row actions through changeListener; only deletions are acted on.
		adapter.setListener(changeListener);
		listView.setAdapter(adapter);

		// loadArticles runs 200 ms after view creation on the UI thread handler; a subclass can
		// override it to skip this step.
		UiThreadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadArticles();
			}
		}, 200);
	}

	protected void loadArticles() {
		// refreshData only re-filters data the helper already holds, so it fetches nothing over
		// the network; callbacks arrive on the UI thread.
		rolesReadingHelper.refreshData(new OnDataDealListener<OnlineArticleInfo>() {
			@Override
			public void onSuccess(OnlineArticleInfo result) {
				// A null result leaves the loading view as it is.
				if (result != null) {
					showContent();
					adapter.setItems(result.items);
					// The count comes from the helper's selection list, not from the number of
					// adapter rows.
					bottomWidget.setSelectedCount(rolesReadingHelper.getSelectedArticles().size());
				}
			}

			@Override
			public void onStart() {
				getLoadingView().showLoading(getString(R.string.tv_loading));
			}

			@Override
			public void onFailure(String message) {
				getEmptyView().showEmpty(message, "");
			}
		});
	}

	private void openSelectClass() {
		// The fragment's own arguments Bundle is reused and extended with a "from" key, then
		// handed to the class-selection fragment.
		Bundle bundle = getArguments();
		bundle.putString("from", "homework_type_english_article");
		EnSelectClassFragment fragment = newFragment(getActivity(), EnSelectClassFragment.class);
		fragment.setArguments(bundle);
		showFragment(fragment);
	}

	private void removeArticle(OnlineArticleInfo.ItemArticleInfo articleInfo) {
		// Deselection happens later on the UI thread inside the helper; this listener reacts once
		// it is done.
		rolesReadingHelper.deleteArticle(new OnDataDealListener<OnlineArticleInfo>() {
			@Override
			public void onStart() {
				getLoadingView().showLoading(getString(R.string.tv_loading));
			}

			@Override
			public void onSuccess(OnlineArticleInfo result) {
				// When the last article is removed, the screen closes instead of showing an empty
				// list.
				if (rolesReadingHelper.getSelectedArticles().size() == 0) {
					finish();
				} else {
					bottomWidget.setSelectedCount(rolesReadingHelper.getSelectedArticles().size());
					showContent();
					adapter.setItems(result.items);
				}
			}

			@Override
			public void onFailure(String message) {
				getEmptyView().showEmpty(message, "");
			}
		}, articleInfo);

		// These steps run at once, before the helper's delayed deselection: the article's state is
		// set to 0 and pushed to the homework service.
		articleInfo.state = 0;
		HomeworkService homeworkService = (HomeworkService) getSystemService("com.knownbox.wb.teacher_assign_task_service");
		homeworkService.updateRoleReadingArticle(articleInfo);
	}

	private OnCallbackListener<OnlineArticleInfo.ItemArticleInfo> changeListener = new OnCallbackListener<OnlineArticleInfo.ItemArticleInfo>() {
		@Override
		public void onChanged(ChangedType type, OnlineArticleInfo.ItemArticleInfo data) {
			// Any other change type is ignored.
			if (type == ChangedType.DELETE) {
				UmengUtils.onEvent(EventConsts.clickScenarioPreviewRemove);
				BoxLogUtils.logEvent(BoxLogUtils.EnglishHWLog.ARTICLE_PREVIEW_DELETE);
				removeArticle(data);
			}
		}
	};

	private void startPractice() {
		// Arguments for the module manager's "MainPlayFragment" in "enmodule"; the question ids go
		// in as one JSON string.
		Bundle bundle = new Bundle();
		bundle.putString("bundle_args_client", "teacher");
		bundle.putInt(ConstUtils.subjectTypeKey, 2);
		String idInfo = buildQuestionIds();
		bundle.putString("bundle_args_questionIds", idInfo);
		bundle.putString("bundle_args_question_type", String.valueOf(4));
		bundle.putInt("bundle_args_scene", 1);
		moduleManager.showModuleWithArg(this, "enmodule", "MainPlayFragment", bundle);
	}

	// Each entry has the form "<item id>|<question id>"
	private String buildQuestionIds() {
		JSONArray questionIds = new JSONArray();
		List<OnlineArticleInfo.ItemInfo> object =  adapter.getItems();
		// With no items the result is the empty array "[]".
		if (object == null) {
			return questionIds.toString();
		}
		// Only visiblePackages are walked, so each question of each shown article gives one entry;
		// e.g. sectionId "A" with questions "1" and "2" gives ["A|1","A|2"].
		for (OnlineArticleInfo.ItemInfo itemInfo : object) {
			for (OnlineArticleInfo.ItemArticleInfo articleInfo : itemInfo.visiblePackages) {
				for (OnlineArticleInfo.ItemQuestionInfo questionInfo : articleInfo.questions) {
					questionIds.put(itemInfo.sectionId + "|" + questionInfo.questionId);
				}
			}
		}
		return questionIds.toString();
	}
}
