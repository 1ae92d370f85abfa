/*
 * Lists the teacher's saved teaching resources, with paging and delete. Data work uses
 * HWBaseUIFragment's action hooks: loadData(action, actionType) is called here, and onPreAction,
 * onProcess, onGet and onFail switch on the same pair. Action 1 fetches a page of saved
 * courseware, where actionType 1 is the first load and 2 is a load-more when the last row shows.
 * Action 2 posts a delete for the row at selectedPosition, chosen through a confirm dialog.
 * currentPage carries the server's page index between loads, and courseWares is the list the
 * adapter reads.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource;

import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.main.base.BoxTitleBar;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.adapter.SavingCoursewareAdapter;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean.CoursewareBean;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean.OnLineSavingTextBook;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.interfaces.HWBaseUIFragment;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.interfaces.OnCourseItemClickListener;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.widgets.FixLoadMoreListView;
import com.cyvorio.rc.teacher.widgets.LoadMoreListView;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.List;

public class SavingTextBookFragment extends HWBaseUIFragment implements OnCourseItemClickListener {
    private View emptyView;

    private FixLoadMoreListView listView;

    /**
     * Never reassigned; the adapter is built on this list, so appends and removals show after
     * notifyDataSetChanged.
     */
    private List<CoursewareBean> courseWares = null;

    private SavingCoursewareAdapter adapter;
    /**
     * Row chosen in the delete dialog; onProcess reads it to build the request, and onGet removes
     * that row on success.
     */
    private int selectedPosition;
    private CommonDialog deleteDialog;

    /**
     * Index of the last page received; it is 0 before any load.
     */
    private int currentPage = 0;


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(0);

        courseWares = new ArrayList<>(0);
        // Created here so that onFail can notify even when the first load fails before the adapter
        // is replaced.
        adapter = new SavingCoursewareAdapter(this, courseWares, true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        return View.inflate(getActivity(), R.layout.fragment_saving_textbook, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        BoxLogUtils.logEventWithParams("jxwd02", BoxLogUtils.b(), false);
        BoxTitleBar mTitleBar = getUIFragmentHelper().getBoxTitleBar();
        mTitleBar.setBackBtnVisible(true);
        mTitleBar.setTitle("保存的教学资源");

        emptyView = view.findViewById(R.id.layout_empty_data);
        listView = (FixLoadMoreListView) view.findViewById(R.id.listView);
        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (listView.isLoadMoreEnabled()) {
                    // Load-more sends action 1 with actionType 2 only while the list still allows
                    // more.
                    loadData(1, 2);
                }
            }
        });
        // First load: action 1, actionType 1.
        loadData(1, 1);
    }

    @Override
    public void setVisibleToUser(boolean isVisible) {
        super.setVisibleToUser(isVisible);
    }

    @Override
    public void onPreAction(int action, int actionType) {
        super.onPreAction(action, actionType);
        if (action == 1) {
            showContent();
            // Before a load-more request, setLoadStatus(true) is set on the list; onGet sets it
            // again from lastPage.
            if (actionType == 2) {
                listView.setLoadStatus(true);
            }
        }
    }

    @Override
    public BaseObject onProcess(int action, int actionType, Object... params) {
        if (action == 1) {
            // Requests the page after the last one received: 1 on the first load, then 2 after
            // pageIndex 1 arrives, and so on.
            String s = OnlineServices.coursewareSavedUrl(currentPage + 1);
            DataAcquirer<OnLineSavingTextBook> acquirer = new DataAcquirer<OnLineSavingTextBook>();
            return acquirer.get(s, new OnLineSavingTextBook());
        } else if (action == 2) {
            String s = OnlineServices.DELETE_COURSEWARE();
            ArrayList<KeyValuePair> pairs = new ArrayList<KeyValuePair>();
            // The delete request sends the id and type of the row at selectedPosition as form
            // pairs resourceId and type.
            KeyValuePair pair1 = new KeyValuePair("resourceId", "" + courseWares.get(selectedPosition).coursewareId);
            KeyValuePair pair2 = new KeyValuePair("type", "" + courseWares.get(selectedPosition).coursewareType);
            pairs.add(pair1);
            pairs.add(pair2);

            DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
            return acquirer.post(s, pairs, new BaseObject());
        }
        // Any other action has no request and returns null.
        return null;
    }

    @Override
    public void onGet(int action, int actionType, BaseObject baseObject, Object... filtersType) {
        super.onGet(action, actionType, baseObject, filtersType);
        showContent();
        if (action == 1) {
            OnLineSavingTextBook onLineSavingTextBook = (OnLineSavingTextBook) baseObject;
            if (onLineSavingTextBook != null) {
                currentPage = onLineSavingTextBook.pageIndex;
                // The list view gets its adapter only on the first load; a load-more just appends
                // to the shared list.
                if (actionType == 1) {
                    courseWares.addAll(onLineSavingTextBook.coursewares);
                    adapter = new SavingCoursewareAdapter(this, courseWares, true);
                    listView.setAdapter(adapter);
                } else {
                    courseWares.addAll(onLineSavingTextBook.coursewares);
                }

                // After any page, an empty list shows the empty view and hides the list; otherwise
                // the reverse.
                if (courseWares.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(emptyView, View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(listView, View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(emptyView, View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(listView, View.VISIBLE);

                    // On the last page, load-more and its footer are turned off; otherwise both
                    // stay on for the next page.
                    if (onLineSavingTextBook.lastPage) {
                        listView.setLoadStatus(false);
                        listView.setLoadingFootVisible(false);
                    } else {
                        listView.setLoadingFootVisible(true);
                        listView.setLoadStatus(true);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        } else if (action == 2) {
            // The row is removed only after the server call succeeds, using the position stored
            // before the request.
            courseWares.remove(selectedPosition);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFail(int action, int actionType, BaseObject baseObject) {
        super.onFail(action, actionType, baseObject);
        // Only a failed first load empties the list; a failed delete or page load keeps the rows.
        if (action == 1 && actionType == 1) {
            courseWares.clear();
        }
        // Runs for every failed action, including a failed delete, which leaves the rows
        // unchanged.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCourseItemClick(int position, View view) {
        CoursewareBean coursewareBean = courseWares.get(position);
        // Opens the row's url in a web page titled with the row's title.
        getUIFragmentHelper().openWebPage(coursewareBean.url, coursewareBean.title);
    }

    @Override
    public void onCourseItemSelect(int position, View view) {
        showDeleteDialog(position);
    }

    private void showDeleteDialog(final int position) {
        deleteDialog = DialogUtils.showMessageDialog(getContext(), "要删除该资源吗？", "确定",
                "取消", "删除后还可重新下载", new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int result) {
                        if (dialog.isShown()) {
                            dialog.dismiss();
                        }
                        // Result 0 starts the delete: it stores the position and sends action 2,
                        // while any other result only closes the dialog.
                        if (result == 0) {
                            selectedPosition = position;
                            loadData(2, 1);
                        }
                    }
                });
        deleteDialog.setEnableCancelOnBackPressed(true);
        deleteDialog.setBackKeyBlocked(true);
        deleteDialog.setEnableScroll(false);
        deleteDialog.show(null);
    }
}
