/*
 * Shows the teacher's list of unpublished homework, loaded from the server in pages, with
 * pull-to-refresh, load-more on scroll and per-item preview, statistics and delete actions. Each
 * request goes through loadData with a type (1 list fetch, 2 delete) and a mode (1 replaces the
 * list, 2 appends a page). onProcess builds the request for that type, and onGet or onFail handles
 * its result by the same type and mode. The adapter, selectedItem and hasNoMoreData are shared by
 * the listeners and these callbacks. A local broadcast receiver is registered when the view is
 * built and unregistered in onDestroyImpl.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.utils.MsgCenter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkInfo;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.homework.OnHomeworkItemClickListener;
import com.cyvorio.rc.teacher.modules.homework.adapter.AwaitHomeworkListAdapter;
import com.cyvorio.rc.teacher.modules.homework.analyze.HomeworkAnalyzeFragment;
import com.cyvorio.rc.teacher.modules.homework.analyze.OfflineOralHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.analyze.WorkQuestionsDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.rules.AwaitArticlesPreviewFragment;
import com.cyvorio.rc.teacher.modules.homework.daily.MathAICourseSelectFragment;
import com.cyvorio.rc.teacher.modules.homework.englishdubbing.EnDubbingVideoDetailFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.LoadMoreListView;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * @Description: 待发布的列表
 */
public class AwaitHomeworkListFragment extends BaseUIFragment<UIFragmentHelper> {

    private SwipeRefreshLayout refreshLayout;
    private LoadMoreListView listView;
    /**
     * Item last chosen for deletion; onProcess type 2 sends its homeworkId and onGet type 2
     * removes it from the adapter, so it must be set before loadData(2, 0) runs.
     */
    private OnlineHomeworkInfo.HomeworkItem selectedItem;
    private CommonDialog deleteDialog;
    /**
     * Declared with the base adapter type but always built as AwaitHomeworkListAdapter in
     * onViewCreatedImpl, which is why the listener is set through a cast.
     */
    private SingleTypeAdapter adapter;
    /**
     * Set when a fetched page holds fewer than 10 items; while true, load-more requests are
     * dropped in loadData, and any list load with another mode clears it again.
     */
    private boolean hasNoMoreData;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Inflated without a parent, so the returned view is attached by the fragment machinery
        // rather than here.
        return View.inflate(getActivity(), R.layout.fragment_await_homework_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        getUIFragmentHelper().getBoxTitleBar().setTitle("待发布练习");
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue_default));
        // Pull-to-refresh reloads the first page in replace mode; onGet and onFail stop the
        // spinner.
        refreshLayout.setOnRefreshListener(refreshListener);
        listView = (LoadMoreListView) view.findViewById(R.id.loadmore_listview);
        // Scrolling to the last row triggers an append load, which loadData ignores once
        // hasNoMoreData is set.
        listView.setOnLastItemVisibleListener(lastItemVisibleListener);
        adapter = new AwaitHomeworkListAdapter(getActivity());
        ((AwaitHomeworkListAdapter) adapter).setItemClickListener(itemClickListener);
        listView.setAdapter(adapter);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyvorio.rc.action_homeworkchange");
        // The receiver reloads the list whenever another screen announces a homework change; the
        // matching unregister is in onDestroyImpl.
        MsgCenter.registerLocalReceiver(homeworkChangeReceiver, filter);
        // First load replaces whatever the adapter holds with page one.
        loadData(1, 1);

    }

    private BroadcastReceiver homeworkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            // The action is checked again even though the filter already limits delivery, so a
            // null or foreign intent is ignored.
            if (intent != null && TextUtils.equals("com.cyvorio.rc.action_homeworkchange", intent.getAction())) {
                loadData(1, 1);
            }
        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadData(1, 1);
        }
    };

    private LoadMoreListView.OnLastItemVisibleListener lastItemVisibleListener = new LoadMoreListView.OnLastItemVisibleListener() {
        @Override
        public void onLastItemVisible() {
            // Mode 2 makes onProcess use the last loaded item as the paging cursor.
            loadData(1, 2);
        }
    };

    /**
     * Routes a row action by its code: 10 previews the homework, 11 opens its statistics or detail
     * screen, 12 starts deletion; the checks are separate ifs but each code matches only one.
     */
    private OnHomeworkItemClickListener itemClickListener = new OnHomeworkItemClickListener() {
        @Override
        public void onItemClick(int type, OnlineHomeworkInfo.HomeworkItem itemData) {
            // 预览
            if (type == 10) {
                Bundle args = new Bundle();
                args.putSerializable("homework_detail", itemData);
                GatherHomeworkDetailFragment fragment = (GatherHomeworkDetailFragment) Fragment.instantiate(getActivity(), GatherHomeworkDetailFragment.class.getName(), args);
                showFragment(fragment);
            }
            // 统计
            if (type == 11) {
                Bundle args = new Bundle();
                // Subject "1" with homework type 0 or 1, except question type "48", goes to the
                // per-question detail screen with right rates hidden; question type "1001" only
                // shows a toast with the article count instead.
                if (TextUtils.equals(itemData.subjectType, "1")
                        && (itemData.homeworkType == 0 || itemData.homeworkType == 1)
                        && !TextUtils.equals(itemData.questionType, "48")) {
                    if (TextUtils.equals(itemData.questionType, "1001")) {
                        ToastUtil.showToast(getActivity(), "每个人" + itemData.articleCount + "篇阅读短文");
                    } else {
                        args.putBoolean("showRightRate", false);
                        args.putInt("submitNum", itemData.submitNum);
                        args.putBoolean("from_await", true);
                        args.putString("homework_id", itemData.homeworkId);
                        args.putString("subject_type", itemData.subjectType);
                        args.putString("homework_question_type", itemData.questionType);
                        args.putString("homework_type", "" + itemData.homeworkType);
                        args.putString("questionNo", "0");
                        WorkQuestionsDetailFragment fragment = newFragment(getActivity(),
                                WorkQuestionsDetailFragment.class);
                        fragment.setArguments(args);
                        showFragment(fragment);
                    }
                } else {
                    // All other homework is routed by question type; each branch opens a different
                    // screen and passes only the arguments that screen reads.
                    if (TextUtils.equals(itemData.questionType, "40")) {
                        args.putSerializable("HOMEWORK_ITEM", itemData);
                        OfflineOralHomeworkFragment offlineOralHomeworkFragment = (OfflineOralHomeworkFragment) Fragment.instantiate(getActivity(), OfflineOralHomeworkFragment.class.getName(), args);
                        showFragment(offlineOralHomeworkFragment);
                    } else if (TextUtils.equals(itemData.questionType, "2004")) {
                        args.putString("homework_id", itemData.homeworkId);
                        MathAICourseSelectFragment mathAICourseSelectFragment = (MathAICourseSelectFragment) Fragment.instantiate(getActivity(), MathAICourseSelectFragment.class.getName(), args);
                        showFragment(mathAICourseSelectFragment);
                    } else if (TextUtils.equals(itemData.questionType, "47")) {
                        args.putString("homework_id", itemData.homeworkId);
                        args.putBoolean("is_dubbing_preview", true);
                        args.putBoolean("is_dubbing_preview", true);
                        EnDubbingVideoDetailFragment homeworkItemDetailFragment = newFragment(
                                getContext(), EnDubbingVideoDetailFragment.class);
                        homeworkItemDetailFragment.setArguments(args);
                        showFragment(homeworkItemDetailFragment);
                    } else if (TextUtils.equals(itemData.questionType, "38")) {
                        AwaitArticlesPreviewFragment.launch(AwaitHomeworkListFragment.this, itemData.homeworkId);
                    } else if (TextUtils.equals(itemData.questionType, "48")) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("homework_detail", itemData);
                        DictationDetailFragment detailFragment =
                                newFragment(getActivity(), DictationDetailFragment.class);
                        detailFragment.setArguments(bundle);
                        showFragment(detailFragment);
                    } else if (TextUtils.equals(itemData.questionType, "1002")) {
                        // Question type "1002" opens the question detail starting at reading 1,
                        // without the from_await flag or average right rate that the fallback
                        // branch sends.
                        args.putInt("submitNum", itemData.submitNum);
                        args.putString("homework_id", itemData.homeworkId);
                        args.putString("subject_type", itemData.subjectType);
                        args.putInt("readingNo", 1);
                        args.putString("homework_question_type", itemData.questionType);
                        WorkQuestionsDetailFragment fragment = newFragment(getActivity(), WorkQuestionsDetailFragment.class);
                        fragment.setArguments(args);
                        showFragment(fragment);
                    } else if (TextUtils.equals(itemData.questionType, "1001")) {
                        ToastUtil.showToast(getActivity(), "每个人" + itemData.articleCount + "篇阅读短文");
                    } else if (TextUtils.equals(itemData.questionType, "2004")) {
                        HomeworkDetailAIFragment2 fragment2 = newFragment(getActivity(), HomeworkDetailAIFragment2.class);
                        args.putString("HomeWorkId", itemData.homeworkId);
                        fragment2.setArguments(args);
                        showFragment(fragment2);
                    } else {
                        args.putInt("submitNum", itemData.submitNum);
                        args.putBoolean("from_await", true);
                        args.putString("homework_id", itemData.homeworkId);
                        args.putString("average_right_rate", itemData.averageRightRate);
                        args.putString("subject_type", itemData.subjectType);
                        args.putString("homework_question_type", itemData.questionType);
                        // Reading types 13, 36 and 44 are all shown as type "13" in the question
                        // detail, starting at reading 1 with right rates hidden; any other type
                        // opens the analysis screen.
                        if (isReadingTypeHomework(itemData.questionType)) {
                            args.putInt("readingNo", 1);
                            args.putBoolean("showRightRate", false);
                            args.putString("homework_question_type", "13");
                            WorkQuestionsDetailFragment fragment = newFragment(getActivity(), WorkQuestionsDetailFragment.class);
                            fragment.setArguments(args);
                            showFragment(fragment);
                        } else {
                            HomeworkAnalyzeFragment fragment = (HomeworkAnalyzeFragment) Fragment.instantiate(getActivity(), HomeworkAnalyzeFragment.class.getName(), args);
                            showFragment(fragment);
                        }
                    }
                }
            }
            // 删除练习
            if (type == 12) {
                // Stored before the group check, so it changes even when the delete is refused.
                selectedItem = itemData;
                /**
                 * 删除提示
                 */
                HashMap<String, Integer> map = new HashMap<String, Integer>();
                for (int i = 0; i < adapter.getItems().size(); i++) {
                    OnlineHomeworkInfo.HomeworkItem itemData1 = (OnlineHomeworkInfo.HomeworkItem) adapter.getItems().get(i);
                    if (itemData1.groupFlag == 1) {
                        if (map.containsKey(itemData1.groupId)) {
                            map.put(itemData1.groupId, map.get(itemData1.groupId).intValue() + 1);
                        } else {
                            map.put(itemData1.groupId, 1);
                        }
                    }
                }
                // the last item of a group cannot be deleted
                if (selectedItem.groupFlag == 1 && map.get(selectedItem.groupId) == 1) {
                    ToastUtil.showToast(getActivity(), "不可以再删除啦，凡事留一线 > <");
                } else {
                    showDeleteDialog();
                }
                // Redraws the list after the action; the adapter contents themselves are not
                // changed here.
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * True only for question types "13", "36" and "44"; a null type matches none.
     */
    private boolean isReadingTypeHomework(String type) {
        return TextUtils.equals("13", type) ||
                TextUtils.equals("36", type) ||
                TextUtils.equals("44", type);
    }

    /**
     * Builds the confirm dialog; which == 0 starts the delete request (type 2), and the dialog is
     * dismissed for every result.
     */
    private void showDeleteDialog() {
        deleteDialog = DialogUtils.showMessageDialog(getActivity(), "删除", "确定", "取消", "确定删除该练习？", new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog dialog, int which) {
                if (which == 0) {
                    loadData(2, 0);
                }
                dialog.dismiss();
            }
        });
        // Shows the dialog only if DialogUtils returned one that is not already on screen.
        if (deleteDialog != null && !deleteDialog.isShown()) {
            deleteDialog.show(this);
        }
    }

    @Override
    public void loadData(int type, int mode, Object... params) {
        if (type == 1) {
            if (mode == 2 && hasNoMoreData) {
                return;
            } else {
                hasNoMoreData = false;
            }
        }
        super.loadData(type, mode, params);
    }

    @Override
    public void onPreAction(int type, int mode) {
        super.onPreAction(type, mode);
        // Only append loads show the list's loading state; onGet clears it at the end of every
        // list result.
        if (type == 1 && mode == 2) {
            listView.setLoadStatus(true);
        }
    }

    @Override
    public BaseObject onProcess(int type, int mode, Object... params) {
        // 练习列表
        if (type == 1) {
            // Page one is requested with cursor id "0" and time 0. For an append, the last adapter
            // row supplies both: if it has homeworkId "57" and createTime 1234, the URL is built
            // from ("57", 1234).
            String itemId = "0";
            long createTime = 0L;
            if (mode == 2 && adapter != null && adapter.getCount() > 0) {
                OnlineHomeworkInfo.HomeworkItem item = (OnlineHomeworkInfo.HomeworkItem) adapter.getItem(adapter.getCount() - 1);
                itemId = item.homeworkId;
                createTime = item.createTime;
            }
            String url = OnlineServices.unpublishedHomeworkListUrl(itemId, createTime);
            return new DataAcquirer<OnlineHomeworkInfo>().get(url, new OnlineHomeworkInfo());
        }
        // 删除练习
        if (type == 2) {
            // Posts the id of selectedItem to the delete endpoint; the response is parsed as a
            // plain BaseObject.
            return new DataAcquirer<BaseObject>().post(OnlineServices.getDeleteHomeworkUrl(), OnlineServices.homeworkIdParams(selectedItem.homeworkId), new BaseObject());
        }
        // Other request types fall back to the base class.
        return super.onProcess(type, mode, params);
    }

    @Override
    public void onGet(int type, int mode, BaseObject result) {
        super.onGet(type, mode, result);
        // A result that is not an OnlineHomeworkInfo is ignored for list loads.
        if (type == 1 && result instanceof OnlineHomeworkInfo) {
            List<OnlineHomeworkInfo.HomeworkItem> homeworkItems = ((OnlineHomeworkInfo) result).items;
            // Only items with status 0 are kept. The page size check below uses the size of the
            // page as received, before this filtering.
            int pageSize = homeworkItems == null ? 0 : homeworkItems.size();
            removeInvalidItems(homeworkItems);
            if (homeworkItems != null) {
                // Replace mode swaps in the new page even when it is empty after filtering.
                if (mode == 1) {
                    adapter.setItems(homeworkItems);
                }
                // An append into an empty adapter sets the items instead, so the result is the
                // same as a fresh load.
                if (mode == 2) {
                    if (adapter.getCount() > 0) {
                        adapter.addItems(homeworkItems);
                    } else {
                        adapter.setItems(homeworkItems);
                    }

                }
                // A short page, including an empty one, marks the end of the list and hides the
                // footer; a null item list skips this, leaving the footer and flag unchanged.
                if (pageSize < 10) {
                    hasNoMoreData = true;
                    listView.setLoadingFootVisible(false);
                } else {
                    listView.setLoadingFootVisible(true);
                }
            }
            // Stops the pull-to-refresh spinner whether or not this load came from a pull.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            listView.setLoadStatus(false);
        }
        // 删除练习
        if (type == 2) {
            // The row is removed locally first, then page one is reloaded in replace mode so the
            // list matches the server, and the homework change is announced.
            adapter.removeItem(selectedItem);
            loadData(1, 1);
            ActionUtils.sendHomeworkChange();
        }
    }

    /**
     * Filters the list in place through its iterator, keeping only items whose status is 0; the
     * caller's list object is changed, not copied.
     */
    private void removeInvalidItems(List<OnlineHomeworkInfo.HomeworkItem> homeworkItems) {
        if (homeworkItems == null) {
            return;
        }
        Iterator<OnlineHomeworkInfo.HomeworkItem> it = homeworkItems.iterator();
        while (it.hasNext()) {
            OnlineHomeworkInfo.HomeworkItem item = it.next();
            if (item.status == 0) {
                continue;
            }
            it.remove();
        }
    }

    @Override
    public void onFail(int type, int mode, BaseObject result) {
        // Shows the error hint built from the raw result and the error description as a toast for
        // every failed request type.
        showContent();
        String desc = ErrorManager.getInstance().getErrorHint(result.getRawResult(), result.getErrorDescription());
        ToastUtil.showToast(getActivity(), desc);
        if (type == 1) {
            // A failed append hides the loading footer; hasNoMoreData is not set, so a later
            // scroll can retry.
            if (mode == 2) {
                listView.setLoadingFootVisible(false);
            }
            // The full-page error view is used only when no rows are loaded; otherwise the
            // existing rows stay visible.
            if (adapter.getCount() == 0) {
                getUIFragmentHelper().getBoxEmptyView().showError(null, desc);
            }
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onDestroyImpl() {
        // Unregistered before the base teardown so the receiver cannot start a reload on a
        // destroyed view.
        MsgCenter.unregisterLocalReceiver(homeworkChangeReceiver);
        super.onDestroyImpl();
    }
}
