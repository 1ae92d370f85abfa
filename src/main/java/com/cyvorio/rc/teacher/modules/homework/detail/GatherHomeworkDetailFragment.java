/*
 * Shows one gathered homework group as a paged list of homework items, and lets the teacher open,
 * add or delete one item, or delete all items in vacation-flagged groups. The group item arrives
 * as the "homework_detail" argument in onCreateImpl, and its gatherId and groupId drive every list
 * request. All network work goes through the base fragment's loadData cycle: loadData gates
 * paging, onPreAction updates the UI, onProcess builds the request for the request type, and onGet
 * or onFail apply the result. mNoMore, mDeleteItem and the adapter are shared across these
 * callbacks, so the item click must set mDeleteItem before loadData(2, 0) runs.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkInfo.HomeworkItem;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.homework.OnHomeworkItemClickListener;
import com.cyvorio.rc.teacher.modules.homework.adapter.HomeworkListAdapter;
import com.cyvorio.rc.teacher.modules.homework.analyze.HomeworkAnalyzeFragment;
import com.cyvorio.rc.teacher.modules.homework.analyze.WorkQuestionsDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectEnDailyHomeworkSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.ChOriginalAssignHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.daily.MathDailySelectSectionFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.LoadMoreListView;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.List;

public class GatherHomeworkDetailFragment extends BaseUIFragment<UIFragmentHelper> {

    private HomeworkListAdapter mAdapter;
    private LoadMoreListView mListView;
    private SwipeRefreshLayout mRefreshLayout;

    /**
     * Group item read from the "homework_detail" argument. Without it the field stays null, and
     * onViewCreatedImpl returns before the list, refresh layout and adapter are set up, so no load
     * starts.
     */
    private OnlineHomeworkInfo.HomeworkItem mHomeworkItem;
    /**
     * Item picked by the last delete click (type 12). Request type 2 posts its homeworkId and
     * onGet removes it from the adapter, so it must be set before loadData(2, 0).
     */
    private OnlineHomeworkInfo.HomeworkItem mDeleteItem;

    private CommonDialog mConfimDialog;
    /**
     * Set when a list response reports no more pages. loadData then drops load-more calls until a
     * list load with any other action clears it.
     */
    private boolean mNoMore;
    /**
     * Notified when a vacation group loses its last item, or after delete-all, just before the
     * fragment finishes.
     */
    private OnAllHomeworkDeleteListener mDeleteListener;

    public void setOnAllHomeworkDeleteListener(OnAllHomeworkDeleteListener listener) {
        mDeleteListener = listener;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("homework_detail")) {
            mHomeworkItem = (OnlineHomeworkInfo.HomeworkItem) bundle.getSerializable("homework_detail");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_await_homework_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible((true));
        TextView rightText = getUIFragmentHelper().getBoxTitleBar().getRightTextView();
        // The "添加" button is kept only when the item exists, its subjectType is not "2" and
        // canEdit is true; in every other case the right text view is hidden.
        if (mHomeworkItem == null || TextUtils.equals(mHomeworkItem.subjectType, "2")) {
            rightText.setVisibility(View.GONE);
        } else {
            if (mHomeworkItem.canEdit) {

                getUIFragmentHelper().getBoxTitleBar().setRightText("添加", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle b = new Bundle();
                        b.putString("group_id", mHomeworkItem.groupId);
                        b.putString("group_name", mHomeworkItem.groupName);

                        String subjectType = mHomeworkItem.subjectType;
                        b.putString("subject_type", subjectType);
                        // Each subjectType opens its own assign screen with the group id, name and
                        // subject in the arguments. "1" also adds homework_type 1, and an
                        // unmatched value only shows a toast.
                        if (TextUtils.equals(subjectType, "0")) {
                            showFragment(MathDailySelectSectionFragment.class, b);
                        } else if (TextUtils.equals(subjectType, "1")) {
                            b.putInt("homework_type", 1);
                            ChOriginalAssignHomeworkFragment fragment = BaseUIFragment.newFragment(getActivity(), ChOriginalAssignHomeworkFragment.class);
                            fragment.setArguments(b);
                            showFragment(fragment);
                        } else if (TextUtils.equals(subjectType, "2")) {
                            b.putInt("homework_type", 2);
                            SelectEnDailyHomeworkSectionFragment f = BaseUIFragment.newFragment(getActivity(), SelectEnDailyHomeworkSectionFragment.class);
                            f.setArguments(b);
                            showFragment(f);
                        } else {
                            ToastUtil.showToast(getActivity(), "未知科目");
                        }
                    }
                });
            } else {
                rightText.setVisibility(View.GONE);
            }
        }

        if (mHomeworkItem == null) {
            return;
        }

        // For these groups the right text stays but is disabled and dimmed. vacationFlag 1
        // satisfies both checks, so it alone is enough to disable it.
        if (isNonDeletableType() || isSummerVacationHomework()) {
            rightText.setEnabled(false);
            rightText.setTextColor(getResources().getColor(R.color.color_white_40));
        } else {

            rightText.setEnabled(true);
        }

        if (mHomeworkItem.groupName != null) {
            getUIFragmentHelper().getBoxTitleBar().setTitle(mHomeworkItem.groupName);
        }
        if (mHomeworkItem.subTitle != null) {
            getUIFragmentHelper().getBoxTitleBar().setSubTitle(mHomeworkItem.subTitle);
        }
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue_default));
        mRefreshLayout.setOnRefreshListener(mRefreshListener);
        mListView = (LoadMoreListView) view.findViewById(R.id.loadmore_listview);
        mListView.setOnLastItemVisibleListener(mLoadMoreListener);
        mAdapter = new HomeworkListAdapter(this);
        // Vacation groups hide the per-row delete button; for them, deleting everything goes
        // through the title-bar button set up in updateDeleteAllButton.
        if (isSummerVacationHomework()) {
            mAdapter.setDeleteButtonHidden(true);
        }
        mAdapter.setShowSubmitCount(true);
        mAdapter.setItemClickListener(mClickListener);
        mListView.setAdapter(mAdapter);
        // The initial load runs as a refresh, so lastID is "0" and the response replaces the
        // adapter contents.
        loadData(1, 1);

    }

    private void showDeleteConfirmDialog() {
        String desc = "确定删除该练习？";
        // Only which == 0 starts the delete of mDeleteItem, and every result dismisses the dialog.
        // The dialog is shown only when isShown reports false.
        mConfimDialog = DialogUtils.showMessageDialog(getActivity(), desc, "确定", "取消", "", new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog dialog, int which) {
                if (which == 0) {
                    loadData(2, 0);
                }
                dialog.dismiss();
            }
        });
        if (mConfimDialog != null) {
            if (!mConfimDialog.isShown()) {
                mConfimDialog.show(this);
            }
        }
    }

    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pull to refresh reloads page one and, through loadData, clears mNoMore.
            loadData(1, 1);
        }
    };
    private LoadMoreListView.OnLastItemVisibleListener mLoadMoreListener = new LoadMoreListView.OnLastItemVisibleListener() {
        @Override
        public void onLastItemVisible() {
            // Reaching the last row asks for the next page; loadData ignores the call once mNoMore
            // is set.
            loadData(1, 2);
        }
    };

    // requestType 1: load list, 2: delete one, 3: delete all; action 1: refresh, 2: load more
    @Override
    public void loadData(int requestType, int action, Object... objects) {

        if (requestType == 1) {

            // A load-more after the last page is dropped here, before the base class starts any
            // request. Any other list load resets mNoMore so paging can resume after a refresh.
            if (action == 2 && mNoMore) {
                return;
            }
            mNoMore = false;
        }
        super.loadData(requestType, action, objects);
    }

    @Override
    public void onPreAction(int requestType, int action) {
        super.onPreAction(requestType, action);
        if (requestType == 1) {

            showContent();
            // Load-more marks the list as loading; onGet clears the flag with setLoadStatus(false)
            // once the page arrives.
            if (action == 2) {
                mListView.setLoadStatus(true);
            }
        }
    }

    @Override
    public BaseObject onProcess(int requestType, int action, Object... objects) {
        if (requestType == 1) {

            // Paging is keyed by the id of the last shown item, not by a page number. A refresh,
            // or a load-more on an empty adapter, sends "0"; with 20 rows loaded, load-more sends
            // the homeworkId of row 20.
            String lastID = "0";
            if (action == 2) {
                if (mAdapter != null && mAdapter.getCount() > 0) {
                    HomeworkItem lastItem = (HomeworkItem) mAdapter.getItem(mAdapter.getCount() - 1);
                    lastID = lastItem.homeworkId;
                }
            }
            String url = OnlineServices.getGatherHomeworkListUrl(mHomeworkItem.gatherId, mHomeworkItem.groupId, lastID);
            DataAcquirer<OnlineHomeworkInfo> mDataAcquirer = new DataAcquirer<>();
            return mDataAcquirer.get(url, new OnlineHomeworkInfo());
        }
        if (requestType == 3) {

            // Delete-all receives the group item as its first extra argument (loadData(3, 2,
            // mHomeworkItem)) and posts its groupId and gatherId. A null item gives a null result.
            HomeworkItem item = (HomeworkItem) objects[0];
            if (item == null) {
                return null;
            }
            String url = OnlineServices.getDeleteHomeworkUrl();
            DataAcquirer<BaseObject> mDataAcquirer = new DataAcquirer<>();
            return mDataAcquirer.post(url, OnlineServices.getDeleteGatherHomeworkParams(item.groupId, item.gatherId), new BaseObject());
        }
        if (requestType == 2) {

            String url = OnlineServices.getDeleteHomeworkUrl();
            DataAcquirer<BaseObject> mDataAcquirer = new DataAcquirer<>();
            // Reads mDeleteItem, so this request type depends on an earlier type 12 click having
            // stored the item.
            return mDataAcquirer.post(url, OnlineServices.getDeleteHomeworkParams(mDeleteItem.homeworkId), new BaseObject());
        }
        return super.onProcess(requestType, action, objects);
    }

    @Override
    public void onGet(int requestType, int action, BaseObject baseObject) {
        super.onGet(requestType, action, baseObject);
        if (requestType == 1 && baseObject instanceof OnlineHomeworkInfo) {

            OnlineHomeworkInfo info = (OnlineHomeworkInfo) baseObject;

            // A leading entry whose listType is 4 or 10 is dropped before the list is shown; for
            // example, items with listTypes [10, 0, 0] become two rows.
            if (info.items != null && info.items.size() > 0
                    && (info.items.get(0).listType == 4 || info.items.get(0).listType == 10)) {
                info.items.remove(0);
            }
            List<HomeworkItem> list = info.items;
            if (list != null && !list.isEmpty()) {

                // A refresh replaces the rows and a load-more appends them, falling back to
                // replacing when the adapter is empty. An empty page leaves the adapter and
                // mNoMore as they were.
                if (action == 1) {

                    mAdapter.setItems(list);
                }

                if (action == 2) {

                    if (mAdapter.getCount() > 0) {
                        mAdapter.addItems(list);
                    } else {
                        mAdapter.setItems(list);
                    }
                }
                // hasMore false ends paging and hides the loading footer; true keeps the footer
                // for the next last-item trigger.
                if (!info.hasMore) {
                    mNoMore = true;
                    mListView.setLoadingFootVisible(false);
                } else {

                    mListView.setLoadingFootVisible(true);
                }
            }

            // The empty view appears whenever no rows remain after the update, including when the
            // server returned only the dropped leading entry.
            if (mAdapter.getCount() == 0) {
                getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_empty_default,
                        "没有更多练习");
            }
            if (mRefreshLayout.isRefreshing()) {

                mRefreshLayout.setRefreshing(false);
            }
            mListView.setLoadStatus(false);
            // For vacation groups the title-bar button is re-checked after every list load,
            // because the delete-all offer depends on the statuses of all loaded rows.
            if (isSummerVacationHomework()) {

                updateDeleteAllButton();
            }
        }

        if (requestType == 2) {

            // The row is removed locally first, so a vacation group can tell whether it just lost
            // its last item.
            mAdapter.removeItem(mDeleteItem);

            if (isSummerVacationHomework()) {

                List<HomeworkItem> list = mAdapter.getItems();
                // When a vacation group loses its last row, the listener is notified and the
                // screen closes; otherwise the list reloads from page one.
                // ActionUtils.sendHomeworkChange runs in each case.
                if (list == null || list.size() == 0) {

                    if (mDeleteListener != null) {
                        mDeleteListener.onHomeworkDeleted();
                    }
                    finish();
                } else {

                    loadData(1, 1);
                }
            } else {

                loadData(1, 1);
            }
            ActionUtils.sendHomeworkChange();
        }

        // Delete-all always notifies the listener, broadcasts the change and closes the screen.
        if (requestType == 3) {

            if (mDeleteListener != null) {

                mDeleteListener.onHomeworkDeleted();
            }
            ActionUtils.sendHomeworkChange();
            finish();
        }
    }

    private boolean isNonDeletableType() {

        // True for homeworkType 4 or vacationFlag 1. It disables the title-bar button and,
        // together with isSummerVacationHomework, decides when the last-item toast appears.
        return mHomeworkItem.homeworkType == 4 || mHomeworkItem.vacationFlag == 1;
    }

    private boolean isSummerVacationHomework() {

        // True for homeworkType 10 or vacationFlag 1. Such groups hide row delete buttons, refresh
        // the delete-all button after loads, and may finish after a single delete.
        return mHomeworkItem.homeworkType == 10 || mHomeworkItem.vacationFlag == 1;
    }

    private void updateDeleteAllButton() {

        // "删除全部" is offered only when every loaded row has status 0 and the group has canEdit. The
        // loop stops at the first other status, so statuses [0, 0, 1] break at index 2 and disable
        // the button. An empty or null list also disables it, and when all rows are 0 but canEdit
        // is false the button is left as it was.
        List<HomeworkItem> items = mAdapter.getItems();
        if (items != null && items.size() > 0) {
            boolean isFinished = true;
            int size = items.size();
            for (int i = 0; i < size; i++) {
                HomeworkItem item = items.get(i);

                isFinished &= item.status == 0;
                if (!isFinished) {
                    break;
                }
            }
            if (isFinished) {
                TextView rightText = getUIFragmentHelper().getBoxTitleBar().getRightTextView();
                if (mHomeworkItem.canEdit) {

                    rightText.setVisibility(View.VISIBLE);
                    rightText.setEnabled(true);
                    rightText.setTextColor(getResources().getColor(R.color.default_blue));
                    getUIFragmentHelper().getBoxTitleBar().setRightText("删除全部", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming with which == 0 starts request type 3 with the group item
                            // as its argument; the dialog closes on any choice.
                            DialogUtils.showMessageDialog(getActivity(), "提示", "确定", "取消",
                                    "确认删除全部练习?", new DialogUtils.OnDialogListener() {
                                        @Override
                                        public void onDialogResult(FrameDialog dialog, int which) {

                                            if (which == 0) {

                                                loadData(3, 2, mHomeworkItem);
                                            }
                                            dialog.dismiss();
                                        }
                                    })
                                    .show(GatherHomeworkDetailFragment.this);
                        }
                    });
                }
            } else {

                disableRightButton();
            }
        } else {

            disableRightButton();
        }
    }

    private void disableRightButton() {

        // Disabled and dimmed with the same colour onViewCreatedImpl uses for non-deletable
        // groups.
        TextView rightText = getUIFragmentHelper().getBoxTitleBar().getRightTextView();
        rightText.setEnabled(false);
        rightText.setTextColor(getResources().getColor(R.color.color_white_40));
    }

    @Override
    public void onFail(int requestType, int action, BaseObject baseObject) {
        // Every failure shows the error hint as a toast; only list loads also adjust the list UI.
        showContent();
        String desc = ErrorManager.getInstance().getErrorHint(baseObject.getRawResult(), baseObject.getErrorDescription());
        ToastUtil.showToast(getActivity(), desc);
        if (requestType == 1) {
            // 1:加载数据 2:删除数据 3:清空数据
            if (action == 2) {
                // A failed page hides the loading footer. The empty view shows the error text only
                // when no rows are loaded, and a running refresh spinner is stopped.
                mListView.setLoadingFootVisible(false);
            }
            if (mAdapter.getCount() == 0) {
                getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_empty_default, desc);
            }
            if (mRefreshLayout.isRefreshing()) {
                mRefreshLayout.setRefreshing(false);
            }
        }
    }

    public interface OnAllHomeworkDeleteListener {

        void onHomeworkDeleted();
    }

    // type 11: open the homework, type 12: delete it
    private OnHomeworkItemClickListener mClickListener = new OnHomeworkItemClickListener() {
        @Override
        public void onItemClick(int type, HomeworkItem item) {

            if (type == 11) {
                // Rows flagged new are marked viewed and redrawn before navigating.
                if (item.newFlag == 1) {
                    item.hasViewed = true;
                    mAdapter.notifyDataSetChanged();
                }
                Bundle bundle = new Bundle();
                // Status 0 rows open a result screen, and status 1 rows open
                // HomeworkDetailFragment with the row, group and vacation flag; other statuses do
                // nothing.
                if (item.status == 0) {
                    bundle.putBoolean("from_await", true);
                    bundle.putInt("submitNum", item.submitNum);
                    bundle.putString("homework_id", item.homeworkId);
                    bundle.putString("average_right_rate", item.averageRightRate);
                    bundle.putString("subject_type", item.subjectType);
                    // Rows with subjectType "1", homeworkType 0 or 1 and a questionType other than
                    // "48" open WorkQuestionsDetailFragment from question "0" with the right rate
                    // hidden. questionType "1001" only shows the per-person article count, and all
                    // other status 0 rows go to HomeworkAnalyzeFragment with the bundle built
                    // above.
                    if (TextUtils.equals(item.subjectType, "1") && (item.homeworkType == 0
                            || item.homeworkType == 1) && !TextUtils.equals(item.questionType, "48")) {
                        if (TextUtils.equals(item.questionType, "1001")) {
                            ToastUtil.showToast(getActivity(), "每个人" + item.articleCount + "篇阅读短文");

                        } else {
                            bundle.putBoolean("showRightRate", false);
                            bundle.putInt("submitNum", item.submitNum);
                            bundle.putBoolean("from_await", true);
                            bundle.putString("homework_id", item.homeworkId);
                            bundle.putString("subject_type", item.subjectType);
                            bundle.putString("homework_question_type", item.questionType);
                            bundle.putString("homework_type", String.valueOf(item.homeworkType));
                            bundle.putString("questionNo", "0");
                            WorkQuestionsDetailFragment fragment = BaseUIFragment.newFragment(getActivity(), WorkQuestionsDetailFragment.class);
                            fragment.setArguments(bundle);
                            showFragment(fragment);
                        }

                    } else {

                        HomeworkAnalyzeFragment fragment = (HomeworkAnalyzeFragment) HomeworkAnalyzeFragment.instantiate(getActivity(), HomeworkAnalyzeFragment.class.getName(), bundle);
                        showFragment(fragment);
                    }
                } else if (item.status == 1) {
                    bundle.putSerializable("homework_detail", item);
                    bundle.putString("group_id", mHomeworkItem.groupId);
                    bundle.putString("group_name", mHomeworkItem.groupName);
                    // homework_type comes from the group item, not from the tapped row.
                    bundle.putInt("homework_type", mHomeworkItem.homeworkType);
                    if (isSummerVacationHomework()) {
                        bundle.putBoolean("IS_SUMMER_VACATION_HOMEWORK", true);
                    }
                    HomeworkDetailFragment fragment = BaseUIFragment.newFragment(getActivity(), HomeworkDetailFragment.class);
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                }
            }

            if (type == 12) {

                // mDeleteItem is stored even when the toast below blocks the delete.
                mDeleteItem = item;
                // The toast blocks deleting the last remaining row only when homeworkType is 4 and
                // vacationFlag is not 1, because vacationFlag 1 also makes
                // isSummerVacationHomework true. For example, a type 4 group with one row shows
                // the toast, while one with two rows opens the confirm dialog.
                if (isNonDeletableType() && !isSummerVacationHomework() && mAdapter.getItems().size() == 1) {
                    ToastUtil.showToast(getActivity(), "不可以再删除啦，凡事留一线 > <");
                } else {
                    showDeleteConfirmDialog();
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    };
}
