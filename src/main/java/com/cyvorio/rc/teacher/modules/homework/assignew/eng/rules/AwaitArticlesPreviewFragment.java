/*
 * Shows a read-only preview of an existing homework's articles, reusing the parent's list and
 * adapter but loading by homework id. It does not use the shared selection. launch stores the id
 * in the arguments. onViewCreatedImpl hides the confirm widget and the title-bar action, then
 * passes the id to loadDefaultData; onProcess receives it as params[0] and fetches the preview,
 * and onGet fills the adapter. loadArticles is emptied so the parent's delayed load does not run.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.eng.rules;

import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineArticleInfo;
import com.cyvorio.rc.teacher.modules.utils.Utils;

public class AwaitArticlesPreviewFragment extends ArticlesPreviewFragment {

	public static void launch(BaseUIFragment from, String id) {
		Bundle bundle = new Bundle();
		bundle.putString("Homework_id", id);
		AwaitArticlesPreviewFragment fragment = newFragment(from.getActivity(),
				AwaitArticlesPreviewFragment.class);
		fragment.setArguments(bundle);
		from.showFragment(fragment);
	}

	/**
	 * Empty on purpose so the parent's posted load does nothing here.
	 */
	@Override
	protected void loadArticles() {
	}

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(true);
		rolesReadingHelper = RolesReadingHelper.getInstance();
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return super.onCreateViewImpl(savedInstanceState);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		// Runs before super so the view fields declared in ArticlesPreviewFragment are attached
		// before the parent's setup uses listView and bottomWidget.
		Utils.injectFragmentViews(ArticlesPreviewFragment.class, this);
		super.onViewCreatedImpl(view, savedInstanceState);

		getUIFragmentHelper().getBoxTitleBar().setTitle(getString(R.string.question_preview));
		getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
		getUIFragmentHelper().getBoxTitleBar().setRightTextVisible(false);
		bottomWidget.setVisibility(View.GONE);
		VdsAgent.onSetViewVisibility(bottomWidget, View.GONE);

		// The homework id from launch travels on as the first parameter.
		loadDefaultData(1, getArguments().getString("Homework_id"));
	}

	@Override
	public BaseObject onProcess(int action, int loadDataType, Object... params) {
		DataAcquirer<OnlineArticleInfo> acquirer = new DataAcquirer<OnlineArticleInfo>();
		// The preview URL is built from the homework id and the response is parsed into a new
		// OnlineArticleInfo.
		String url = OnlineServices.getHomeworkPreviewUrl((String) params[0]);
		OnlineArticleInfo result = acquirer.get(url, new OnlineArticleInfo());
		return result;
	}

	@Override
	public void onGet(int action, int loadDataType, BaseObject result, Object... params) {
		super.onGet(action, loadDataType, result, params);
		OnlineArticleInfo onlineArticleInfo = (OnlineArticleInfo) result;
		// A null result or an empty item list shows the empty view; otherwise the adapter is
		// cleared before the new items are set.
		if (onlineArticleInfo != null && onlineArticleInfo.items.size() > 0) {
			adapter.clear();
			adapter.setItems(onlineArticleInfo.items);
		} else {
			getEmptyView().showEmpty("", "暂无内容");
		}
	}

}
