/*
 * Holds, for the whole process, the role-reading article data and the teacher's current article
 * selection, shared through getInstance. loadArticleData fetches the data on a background executor
 * and carries earlier selections over into the new objects. refreshData and deleteArticle work on
 * that loaded data, so they rely on a prior load. Listener results are posted to the UI thread,
 * and deletions also notify the optional callback. State lasts until clear is called.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.eng.rules;

import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineArticleInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.OnCallbackListener;
import com.cyvorio.rc.teacher.modules.utils.ExecutorServiceManager;

import java.util.ArrayList;
import java.util.List;

public class RolesReadingHelper {

	/**
	 * volatile with the second null check inside the lock means only one instance is created even
	 * when threads race.
	 */
	private static volatile RolesReadingHelper instance = null;

	private OnlineArticleInfo articleInfo;
	/**
	 * Each entry also has selected set to true and sits in its parentItem's visiblePackages;
	 * selectArticle and deselectArticle keep the two in step.
	 */
	private List<OnlineArticleInfo.ItemArticleInfo> selectedArticles = new ArrayList<>();
	/**
	 * Notified only after a deletion, always with null data.
	 */
	private OnCallbackListener<OnlineArticleInfo> callback;

	public static RolesReadingHelper getInstance() {
		if (instance == null) {
			synchronized (RolesReadingHelper.class) {
				if (instance == null) {
					instance = new RolesReadingHelper();
				}
			}
		}
		return instance;
	}

	private RolesReadingHelper() {
	}

	public void clear() {
		articleInfo = null;
		callback = null;
		// The list object is emptied, not replaced.
		selectedArticles.clear();
	}

	public void loadArticleData(final String articleId, final OnDataDealListener<OnlineArticleInfo> listener) {
		notifyStart(listener);
		ExecutorServiceManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				DataAcquirer<OnlineArticleInfo> acquirer = new DataAcquirer<>();
				String url = OnlineServices.getEnglishRoleReadingSectionMoreUrl(articleId);
				// The field is overwritten on the worker thread; a null result leads to the
				// failure path.
				articleInfo = acquirer.get(url, new OnlineArticleInfo());
				// Runs only when data was returned, before the availability check below.
				if (articleInfo != null) {
					markSelectedArticles();
				}
				if (articleInfo != null && articleInfo.isAvailable()) {
					notifySuccess(listener, articleInfo);
				} else {
					// The error text comes from the response, or a fixed message when nothing was
					// returned.
					String message = articleInfo != null  ? articleInfo.getErrorDescription() : "未知错误";
					notifyFailure(listener, message);
				}
			}
		});
	}

	// Re-selects, in the freshly loaded data, the articles that were selected before
	private void markSelectedArticles() {
		// Articles are matched by packageId because the reloaded objects are new instances; the
		// old selection list is replaced by the matching new objects.
		List<OnlineArticleInfo.ItemArticleInfo> newSelectedArticles = new ArrayList<>();
		// If nothing was selected before, the new selection is an empty list.
		if (selectedArticles.size() > 0) {
			List<OnlineArticleInfo.ItemInfo> list = articleInfo.items;
			for (OnlineArticleInfo.ItemInfo info : list) {
				for (OnlineArticleInfo.ItemArticleInfo articleInfo : info.packages) {
					for (OnlineArticleInfo.ItemArticleInfo selected : selectedArticles) {
						// E.g. an old selected article with packageId "p7" makes the reloaded "p7"
						// article selected and visible, and it replaces the old object in the
						// list.
						if (selected.packageId.equals(articleInfo.packageId)) {
							articleInfo.selected = true;
							articleInfo.parentItem.visiblePackages.add(articleInfo);
							newSelectedArticles.add(articleInfo);
						}
					}
				}
			}
		}
		selectedArticles = newSelectedArticles;
		// filterItems runs whether or not anything was selected.
		articleInfo.filterItems();
	}

	public void refreshData(final OnDataDealListener<OnlineArticleInfo> listener) {
		notifyStart(listener);
		ExecutorServiceManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Re-filters on a worker thread, then posts success after 200 ms.
				articleInfo.filterItems();
				UiThreadHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						notifySuccess(listener, articleInfo);
					}
				}, 200);
			}
		});
	}

	public void deleteArticle(final OnDataDealListener<OnlineArticleInfo> listener, final OnlineArticleInfo.ItemArticleInfo articleInfo) {
		notifyStart(listener);
		ExecutorServiceManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// The worker only schedules this; the deselection and filtering run on the UI
				// thread 200 ms later.
				UiThreadHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Deselecting first lets filterItems see the updated state.
						deselectArticle(articleInfo);
						RolesReadingHelper.this.articleInfo.filterItems();
						notifySuccess(listener, RolesReadingHelper.this.articleInfo);
						// This call is direct while notifySuccess posts, so the callback runs
						// before the listener's onSuccess.
						notifyCallback(OnCallbackListener.ChangedType.DELETE);
					}
				}, 200);
			}
		});
	}

	public void selectArticle(OnlineArticleInfo.ItemArticleInfo articleInfo) {
		// contains checks keep both lists free of duplicates, so repeated calls change nothing.
		if (!selectedArticles.contains(articleInfo)) {
			selectedArticles.add(articleInfo);
		}
		articleInfo.selected = true;
		OnlineArticleInfo.ItemInfo itemInfo = articleInfo.parentItem;
		if (!itemInfo.visiblePackages.contains(articleInfo)) {
			itemInfo.visiblePackages.add(articleInfo);
		}
	}

	public void deselectArticle(OnlineArticleInfo.ItemArticleInfo articleInfo) {
		if (selectedArticles.contains(articleInfo)) {
			selectedArticles.remove(articleInfo);
		}
		articleInfo.selected = false;
		OnlineArticleInfo.ItemInfo itemInfo = articleInfo.parentItem;
		if (itemInfo.visiblePackages.contains(articleInfo)) {
			itemInfo.visiblePackages.remove(articleInfo);
		}
	}

	public List<OnlineArticleInfo.ItemArticleInfo> getSelectedArticles() {
		// Returns the live list; after loadArticleData the field points to a new list, so a
		// reference taken earlier goes stale.
		return selectedArticles;
	}

	public void setCallback(OnCallbackListener<OnlineArticleInfo> callback) {
		this.callback = callback;
	}

	private void notifyCallback(OnCallbackListener.ChangedType type) {
		if (callback != null) {
			callback.onChanged(type, null);
		}
	}

	private void notifyStart(final OnDataDealListener<OnlineArticleInfo> listener) {
		// A null listener is skipped; otherwise the call is posted to the UI thread.
		if (listener == null) {
			return;
		}
		UiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
			}
		});
	}

	private void notifySuccess(final OnDataDealListener<OnlineArticleInfo> listener, final OnlineArticleInfo data) {
		if (listener == null) {
			return;
		}
		UiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess(data);
			}
		});
	}

	private void notifyFailure(final OnDataDealListener<OnlineArticleInfo> listener, final String message) {
		if (listener == null) {
			return;
		}
		UiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onFailure(message);
			}
		});
	}
}
