/*
 * Shows the detail of one dubbing video on top of the base player. The question id, homework id
 * and preview flag are read from the arguments. loadData(1, 1) makes onProcess fetch either the
 * preview URL or the question detail URL, and onGet passes the result to the player, the header
 * and the sentence list. Outside preview, the title bar gets a try action that opens
 * MainPlayFragment through the module manager. An assign-again button opens EnSelectClassFragment
 * with the current arguments.
 */
package com.cyvorio.rc.teacher.modules.homework.englishdubbing;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.commons.services.module.ModuleManager;
import com.cyvorio.rc.commons.xutils.ConstUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineEnDubbingVideoDetail;
import com.cyvorio.rc.teacher.modules.homework.assign.EnSelectClassFragment;
import com.cyvorio.rc.teacher.modules.homework.englishdubbing.adapter.EnDubbingSentenceAdapter;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.Utils;

import org.json.JSONArray;

public class EnDubbingVideoDetailFragment extends EnDubbingVideoBaseFragment implements View.OnClickListener {

	private OnlineEnDubbingVideoDetail detail;

	private String questionId;

	private String homeworkId;

	private ModuleManager moduleManager;

	private EnDubbingSentenceAdapter sentenceAdapter;

	private EnDubbingVideoHeaderView headerView;

	/**
	 * Preview chooses the homework preview URL, a different title, no try action and a hidden
	 * assign-again button.
	 */
	private boolean isPreview = false;

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		if (getArguments() != null) {
			questionId = getArguments().getString("question_Id");
			homeworkId = getArguments().getString("homework_id");
			isPreview = getArguments().getBoolean("is_dubbing_preview", false);
		}
		// Fetched under a custom service name and used only by openPlayFragment.
		moduleManager = (ModuleManager) getActivity().getSystemService("com.cyvorio.module_manager");
		return super.onCreateViewImpl(savedInstanceState);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		// Runs before super so that the view fields the base setup touches are already bound.
		Utils.injectViews(this, getView());
		super.onViewCreatedImpl(view, savedInstanceState);

		getUIFragmentHelper().getBoxTitleBar().setRightTextColor(ContextCompat.getColor(getActivity(), R.color.blue_default));
		if (!isPreview) {
			getUIFragmentHelper().getBoxTitleBar().setTitle("视频详情");
			getUIFragmentHelper().getBoxTitleBar().setRightText(getString(R.string.hw_tries), new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					openPlayFragment();
				}
			});
		} else {
			getUIFragmentHelper().getBoxTitleBar().setTitle("配音概览");
		}
		headerView = new EnDubbingVideoHeaderView(getContext());
		headerView.showQuestionContent();
		// The header is added as a non-selectable item before the adapter is set.
		videosList.addHeaderView(headerView, null, false);

		sentenceAdapter = new EnDubbingSentenceAdapter(getActivity());
		videosList.setAdapter(sentenceAdapter);

		assignAgainButton.setVisibility(isPreview ? View.GONE : View.VISIBLE);
		divider.setVisibility(View.GONE);
		homeworkDetailButton.setVisibility(View.GONE);

		assignAgainButton.setOnClickListener(this);

		BoxLogUtils.logEvent(BoxLogUtils.EnglishHWLog.VIDEO_DETAIL_SHOW);
		// Action type 1 is the only type onProcess and onGet handle. Any other type yields null
		// from onProcess.
		loadData(1, 1);
	}

	@Override
	public BaseObject onProcess(int actionType, int pageindex, Object... objects) {
		if (actionType == 1) {
			String url;
			if (isPreview) {
				url = OnlineServices.buildPreviewDubbingHomeworkUrl(homeworkId);
			} else {
				url = OnlineServices.buildDubbingVideoDetailUrl(questionId);
			}
			return new DataAcquirer<OnlineEnDubbingVideoDetail>().get(url,
					new OnlineEnDubbingVideoDetail());
		}
		return null;
	}

	@Override
	public void onGet(int actionType, int pageindex, BaseObject result, Object... objects) {
		super.onGet(actionType, pageindex, result, objects);
		// A null result is ignored, so the player, header and list keep their previous state.
		if (result == null) {
			return;
		}
		if (actionType == 1) {
			detail = (OnlineEnDubbingVideoDetail) result;
			if (detail != null) {
				bindDetail(detail);
			}
		}
	}

	private void bindDetail(OnlineEnDubbingVideoDetail videoDetail) {
		// The question id from the detail becomes the base videoId, the key for the saved position
		// and the cache lookup.
		loadVideo(videoDetail.questionId, videoDetail.videoCoverImg, videoDetail.videoUrl);
		headerView.setData(videoDetail);
		sentenceAdapter.setItems(videoDetail.stepQuestionList);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_assign_again) {
			BoxLogUtils.logEvent(BoxLogUtils.EnglishHWLog.VIDEO_DETAIL_ASSIGN_AGAIN);
			Bundle bundle;
			// The fragment's own arguments bundle is reused when present, so its ids travel on to
			// the class selection with the assign keys added to it.
			if (getArguments() != null) {
				bundle = getArguments();
			} else {
				bundle = new Bundle();
			}
			bundle.putString("from", "homework_type_english_dubbing");
			bundle.putString("subject_type", "2");
			bundle.putString("homework_type", "homework_type_normal");
			bundle.putInt("homework_assign_type", 23);
			PreferencesController.putInt("homework_type", 1);
			EnSelectClassFragment fragment = newFragment(getActivity(), EnSelectClassFragment.class);
			fragment.setArguments(bundle);
			showFragment(fragment);
		}
	}

	private void openPlayFragment() {
		Bundle bundle = new Bundle();
		bundle.putString("bundle_args_client","teacher");
		bundle.putInt(ConstUtils.subjectTypeKey,2);
		bundle.putString("bundle_args_questionIds",buildQuestionIdsJson());
		bundle.putString("bundle_args_question_type", "5");
		bundle.putInt("bundle_args_scene",1);
		moduleManager.showModuleWithArg(this, "enmodule", "MainPlayFragment", bundle);
	}

	/**
	 * Builds a one-element JSON array, for example questionId "q1" gives ["|q1"]. Before the
	 * detail has loaded it gives "[]".
	 */
	private String buildQuestionIdsJson() {
		JSONArray array = new JSONArray();
		if (detail != null) {
			array.put("|" + detail.questionId);
		}
		return array.toString();
	}
}
