/*
 * Shows a teacher's graded homework records in a three-column grid with sticky date headers, pages
 * them in from the server 15 at a time, and lets the user pick records to delete, delete all of
 * them, or open a share screen. Every request goes through the base class's loadData, which calls
 * onProcess to run the request and then onGet or onFail. Loader type 1 is the record list, 2
 * deletes the selected records and 3 deletes all. Action 1 replaces the shown data and action 2
 * appends to it. The fields records, selectedRecords, hasMore and pageNo, together with the
 * adapter's list (records plus header items), are kept in step by the list, delete and edit-mode
 * code.
 */
package com.cyvorio.rc.teacher.modules.homeworkCheck;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.network.NetworkProvider;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineRecordInfo;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.homeworkCheck.adapter.OCRRecordAdapter;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.config.OnlineConfigService;
import com.cyvorio.rc.teacher.modules.share.OcrHomeworkShareFragment;
import com.cyvorio.rc.teacher.modules.share.OcrShareInfo;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.StringUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.stickyrecycler.LoadMoreRecyclerView;
import com.cyvorio.rc.teacher.widgets.stickyrecycler.OnItemClickListener;
import com.cyvorio.rc.teacher.widgets.stickyrecycler.OnRecyclerLoadMoreListener;
import com.cyvorio.rc.teacher.widgets.stickyrecycler.StickyHeadContainer;
import com.cyvorio.rc.teacher.widgets.stickyrecycler.StickyHeadEntity;
import com.cyvorio.rc.teacher.widgets.stickyrecycler.StickyItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class ShootRecordFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    private OCRRecordAdapter recordAdapter;
    private View bottomContainer;
    private View shareLayout;
    private TextView pagesText;
    private View shareButton;
    private TextView shareTipText;
    private TextView deleteButton;
    private OcrShareInfo shareInfo;

    private View emptyLayout;
    private ImageView emptyImage;
    private TextView emptyText;
    private TextView emptyAction;
    private View deleteLayout;

    /**
     * Starts true and is reset to true at the start of each list load. After that it holds the
     * response's hasMore, and it stops further append loads once it is false.
     */
    private boolean hasMore = true;
    /**
     * The page requested by the next list load. It is replaced by the response's nextPageNo after
     * each load and set back to 1 only by resetAndReload.
     */
    private int pageNo = 1;
    /**
     * Holds the response's totalPages and is used only as the count shown and logged by the
     * delete-all dialog.
     */
    private int recordCount;
    /**
     * Holds real records only, with no header items, in server order. insertDateHeaders reads its
     * last date so appended pages continue the header sequence.
     */
    private ArrayList<OnlineRecordInfo.RecordItem> records = new ArrayList<>();
    /**
     * Holds the taskDetails of every loaded record, flattened in record order, and is rebuilt by
     * collectDetails before it is handed to the history screen.
     */
    private ArrayList<OnlineRecordInfo.TaskDetail> details = new ArrayList<>();
    /**
     * The records ticked in select mode. Their taskIds form the delete request, and the list is
     * cleared after a delete succeeds or when select mode is cancelled.
     */
    private ArrayList<OnlineRecordInfo.RecordItem> selectedRecords = new ArrayList<>();

    /**
     * 0 means clicking a record opens its history; 1 means clicking toggles its selection for
     * deletion.
     */
    private int editMode = 0;
    /**
     * Set when the empty-state action leaves for the shoot or guide screen, so the list is
     * reloaded once the fragment becomes visible again.
     */
    private boolean reloadOnVisible = false;
    /**
     * True once a list response carried share text. The share-tip animation reads it, and
     * onFriendsDataChange clears it.
     */
    private boolean showShareTip = false;

    /**
     * Read only by isShareEnabled; if it is null, sharing counts as disabled.
     */
    @SystemService("service_config")
    private OnlineConfigService configService;


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Arguments are optional, so shareInfo can stay null and is then passed as null to the
        // share screen.
        if (getArguments() != null) {
            shareInfo = (OcrShareInfo) getArguments().getSerializable("share_content");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_ocr_record, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("批改记录");

        bottomContainer = view.findViewById(R.id.id_bottom_container);
        shareLayout = view.findViewById(R.id.share_layout);
        emptyLayout = view.findViewById(R.id.empty_layout);
        emptyImage = (ImageView) view.findViewById(R.id.empty_image);
        emptyText = (TextView) view.findViewById(R.id.empty_text);
        emptyAction = (TextView) view.findViewById(R.id.empty_action);
        deleteLayout = view.findViewById(R.id.delete_layout);
        deleteButton = (TextView) view.findViewById(R.id.delete);
        deleteButton.setOnClickListener(this);
        TextView deleteAll = (TextView) view.findViewById(R.id.delete_all);
        deleteAll.setOnClickListener(this);

        StickyHeadContainer container = (StickyHeadContainer) view.findViewById(R.id.container);
        pagesText = (TextView) view.findViewById(R.id.id_questions_pages);
        shareButton = view.findViewById(R.id.id_share);
        shareTipText = (TextView) view.findViewById(R.id.id_share_tip);

        shareButton.setOnClickListener(this);
        if (shareInfo == null) {
            shareButton.setVisibility(View.GONE);
        }

        // This check runs after the null check above, so the share button's final visibility
        // depends only on isShareEnabled.
        if (isShareEnabled()) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
            shareTipText.setVisibility(View.GONE);
        }

        final TextView dateView = (TextView) container.findViewById(R.id.tv_date);
        container.setDataCallback(new StickyHeadContainer.DataCallback() {
            @Override
            public void onDataChange(int pos) {
                OnlineRecordInfo.RecordItem item = recordAdapter.getData().get(pos).getData();
                if (item.date.contains("年")) {
                    dateView.setText(item.date);
                } else {
                    dateView.setText(item.date + " " + item.week);
                }
            }
        });

        LoadMoreRecyclerView recyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.recycler_view);
        // Records sit three to a row. The 2 given to StickyItemDecoration matches the first
        // argument used when insertDateHeaders builds header items; real records carry id 1.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new StickyItemDecoration(container, 2));
        recyclerView.setOnRecyclerLoadMoreListener(new OnRecyclerLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Appends the next page. loadData checks hasMore again, so a late callback after
                // the last page does nothing.
                if (hasMore) {
                    loadData(1, 2);
                }
            }
        });

        recordAdapter = new OCRRecordAdapter(null);
        recordAdapter.setOnItemClickListener(new OnItemClickListener<OnlineRecordInfo.RecordItem>() {
            @Override
            public void onItemClick(View v, OnlineRecordInfo.RecordItem entity, int position) {
                // Header items don't carry id 1, so taps on a date header are ignored in both
                // modes.
                if (entity.id != 1) {
                    return;
                }

                if (editMode == 0) {
                    HashMap<String, String> map = new HashMap<>();
                    // The logged type is 1 for a record with more than one task and 0 otherwise.
                    if (entity.totalCnt > 1) {
                        map.put("type", "1");
                    } else {
                        map.put("type", "0");
                    }
                    BoxLogUtils.logEventWithParams("600227", map, false);
                    // Refreshes details so the history screen gets every currently loaded task,
                    // not just the clicked record's.
                    collectDetails();
                    Bundle args = new Bundle();
                    args.putSerializable("preview_detail", details);
                    args.putBoolean("has_more", hasMore);
                    args.putInt("page_no", pageNo);
                    // Index of the clicked record's first task in the flattened list. For example,
                    // if record A has two details and B has one, tapping B gives index 2. This
                    // needs the record to have at least one task detail.
                    args.putInt("index", details.indexOf(recordAdapter.getData().get(position).getData().taskDetails.get(0)));
                    CheckHistoryFragment fragment = newFragment(getContext(), CheckHistoryFragment.class);
                    fragment.setArguments(args);
                    // Lets the history screen page in more records and report check changes, so
                    // this list stays in step while that screen is open.
                    fragment.setOnLoadMoreListener(new CheckHistoryFragment.OnLoadMoreListener() {
                        @Override
                        public void onRecordLoaded(OnlineRecordInfo result) {
                            hasMore = result.hasMore;
                            pageNo = result.nextPageNo;
                            // Header items are built before records.addAll, so insertDateHeaders
                            // compares the first new date with the last date already held;
                            // reversing the order would compare it with itself.
                            setAdapterItems(insertDateHeaders(result.records, 2), 2);
                            records.addAll(result.records);
                            collectDetails();
                            if (!hasMore) {
                                recordAdapter.setLoadMoreEnabled(false);
                            }
                        }

                        @Override
                        public void onPointChecked(int taskId, boolean isPerfect) {
                            int pos = -1;
                            List<StickyHeadEntity<OnlineRecordInfo.RecordItem>> records = recordAdapter.getData();
                            for (int i = 0; i < records.size(); i++) {
                                OnlineRecordInfo.RecordItem item1 = records.get(i).getData();
                                if (item1.id == 1 && item1.taskId == taskId) {
                                    pos = i;
                                    if (isPerfect) {
                                        item1.correctQuestionCount--;
                                    } else {
                                        item1.correctQuestionCount++;
                                    }
                                    break;
                                }
                            }
                            if (pos != -1) {
                                recordAdapter.notifyItemChanged(pos);
                            }
                        }
                    });
                    showFragment(fragment);
                } else {
                    // In select mode the item's own flag is flipped and the shared list is kept in
                    // step with it, so selectedRecords never holds an unselected record.
                    OnlineRecordInfo.RecordItem entity1 = recordAdapter.getData().get(position).getData();
                    entity1.selected = !entity1.selected;
                    recordAdapter.refreshItem(position);
                    if (entity1.selected) {
                        selectedRecords.add(entity1);
                    } else {
                        selectedRecords.remove(entity1);
                    }

                    // The delete button is enabled only while at least one record is selected.
                    if (selectedRecords.size() == 0) {
                        deleteButton.setEnabled(false);
                    } else {
                        deleteButton.setEnabled(true);
                    }
                }
            }
        });
        recordAdapter.setLoadMoreEnabled(true);

        recyclerView.setAdapter(recordAdapter);

        // The first list load replaces any adapter data (action 1).
        loadData(1, 1);
    }

    /**
     * Rebuilds details from scratch so records removed or added since the last call are reflected.
     */
    protected void collectDetails() {
        details.clear();
        for (OnlineRecordInfo.RecordItem item : records) {
            details.addAll(item.taskDetails);
        }
    }

    @Override
    public void loadData(int type, int action, Object... options) {
        // Only list loads are filtered. An append is dropped when nothing is left to load;
        // otherwise hasMore is reset to true until the response sets it.
        if (type == 1) {
            if (action == 2 && !hasMore) {
                return;
            }

            hasMore = true;
        }
        super.loadData(type, action, options);
    }

    @Override
    public void onPreAction(int loaderType, int action) {
        // Appending list pages skips the base pre-action step; every other loader and action
        // combination still runs it.
        if (action == 2) {
            if (loaderType != 1) {
                super.onPreAction(loaderType, action);
            }
        } else {
            super.onPreAction(loaderType, action);
        }
    }

    @Override
    public BaseObject onProcess(int loadType, int action, Object... options) {
        // Type 1 requests page pageNo with 15 records, type 2 posts the selected taskIds as a JSON
        // array, and type 3 posts the delete-all request. Any other type returns null.
        if (loadType == 1) {
            String url = OnlineServices.getOcrRecordListUrl(pageNo, 15);
            return new DataAcquirer<OnlineRecordInfo>().get(url, new OnlineRecordInfo());
        } else if (loadType == 2) {
            String url = OnlineServices.getDeleteOcrRecordsUrl();
            ArrayList<KeyValuePair> params = OnlineServices.getDeleteOcrRecordsParams(buildSelectedIdsJson());
            return new DataAcquirer<BaseObject>().post(url, params, new BaseObject());
        } else if (loadType == 3) {
            String url = OnlineServices.getDeleteAllOcrRecordsUrl();
            ArrayList<KeyValuePair> params = OnlineServices.getDeleteAllOcrRecordsParams();
            return new DataAcquirer<BaseObject>().post(url, params, new BaseObject());
        }
        return null;
    }

    @Override
    public void onGet(int loaderType, int action, BaseObject result, Object... options) {
        super.onGet(loaderType, action, result, options);
        if (loaderType == 1) {
            OnlineRecordInfo response = (OnlineRecordInfo) result;
            // Action 1 means a fresh list. It resets the empty state, title button, edit mode and
            // summary before the shared code below replaces the data.
            if (action == 1) {
                emptyLayout.setVisibility(View.GONE);
                // With no records the empty layout is shown and the title's delete button is
                // cleared. The early return leaves records and the adapter as they were.
                if (response.records.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyImage.setImageResource(R.drawable.icon_empty_no_data);
                    emptyText.setText("您还没有批改过练习呢～");
                    emptyAction.setText("马上试试");
                    emptyAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BoxLogUtils.logEvent("600236");
                            reloadOnVisible = true;
                            if (PreferencesController.getBoolean("is_photo_guide_showed", false)) {
                                showFragment(newFragment(getActivity(), ShootFragment.class));
                            } else {
                                showFragment(newFragment(getActivity(), HomeworkCheckGuideFragment.class));
                            }
                        }
                    });
                    getUIFragmentHelper().getBoxTitleBar().setRightText("", null);
                    return;
                }
                // A reload always leaves select mode.
                if (editMode == 1) {
                    editMode = 0;
                    recordAdapter.setSelectMode(0);
                }
                getUIFragmentHelper().getBoxTitleBar().getRightTextView().setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_default));
                getUIFragmentHelper().getBoxTitleBar().setRightText("删除", this);
                deleteButton.setEnabled(false);

                deleteLayout.setVisibility(View.GONE);
                animateShareLayoutIn();

                recordCount = response.totalPages;

                // The summary string is filled with the page total and the question count and
                // rendered as HTML.
                String content = getString(R.string.photo_check_record_information, response.totalPages,
                        response.questions);
                StringUtils.setHtmlText(pagesText, content);
                // The tip text is kept visible only when the server sent text and sharing is
                // enabled. showShareTip records the text so the share-layout animation can show it
                // again later.
                if (!TextUtils.isEmpty(response.shareText)) {
                    showShareTip = true;
                    if (isShareEnabled()) {
                        shareTipText.setVisibility(View.VISIBLE);
                        shareTipText.setText(response.shareText);
                    } else {
                        shareTipText.setVisibility(View.GONE);
                    }
                } else {
                    shareTipText.setVisibility(View.GONE);
                }

                // Cleared only on a fresh load, because appends must keep the earlier pages.
                records.clear();
            }
            // Paging state comes from the response. Header items are built before records grows so
            // appended pages continue the previous date.
            hasMore = response.hasMore;
            pageNo = response.nextPageNo;
            setAdapterItems(insertDateHeaders(response.records, action), action);
            records.addAll(response.records);
            if (!hasMore) {
                recordAdapter.setLoadMoreEnabled(false);
            }
        } else if (loaderType == 3) {
            resetAndReload();
        } else if (loaderType == 2) {
            // Equal sizes mean every loaded record was deleted, so the list reloads from the
            // server. Otherwise the deleted records are removed locally and headers are rebuilt
            // from what is left, with action 1 replacing the adapter data.
            if (records.size() == selectedRecords.size()) {
                resetAndReload();
            } else {
                if (selectedRecords != null) {
                    records.removeAll(selectedRecords);
                }
                selectedRecords.clear();
                deleteButton.setEnabled(false);
                setAdapterItems(insertDateHeaders(records, 1), 1);
            }
        }
    }

    @Override
    public void onFail(int loaderType, int action, BaseObject result, Object... options) {
        // Ignores failures that arrive after the hosting activity is gone.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // Appends and deletes (action 2) use the base failure handling; only a fresh list load
        // gets the screens below.
        if (action > 1) {
            super.onFail(loaderType, action, result, options);
            return;
        }

        // With no network the fragment's own empty layout offers a retry that repeats the fresh
        // list load. Other failures use the base empty view, with a hint from ErrorManager when
        // raw result text exists and a generic message otherwise.
        if (!NetworkProvider.getInstance().getNetworkHelpers().isNetworkAvailable()) {
            showContent();
            BoxLogUtils.logEvent("600237");
            emptyLayout.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(R.drawable.icon_empty_no_network);
            emptyText.setText("无法连接");
            emptyAction.setText("重试");
            emptyAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData(1, 1);
                }
            });
        } else {
            if (result != null && !TextUtils.isEmpty(result.getRawResult())) {
                String msg = ErrorManager.getInstance().getErrorHint(result.getRawResult(), result.getErrorDescription());
                getEmptyView().showError(result.getRawResult(), msg);
            } else {
                getEmptyView().showError("", "获取数据失败");
            }
        }
    }

    /**
     * Clears all paging and selection state and hides the delete bar before requesting page 1 as a
     * fresh load.
     */
    private void resetAndReload() {
        hasMore = true;
        pageNo = 1;
        selectedRecords.clear();
        records.clear();
        deleteButton.setEnabled(false);
        deleteLayout.setVisibility(View.GONE);
        loadData(1, 1);
    }

    // Puts a date header item before each record that starts a new date.
    private List<OnlineRecordInfo.RecordItem> insertDateHeaders(ArrayList<OnlineRecordInfo.RecordItem> items, int action) {
        List<OnlineRecordInfo.RecordItem> result = new ArrayList<>();
        // For appends, the first new item is compared with the date of the last record already
        // held. The value stays empty when nothing is held yet.
        String lastResult = "";
        if (records != null && records.size() > 0) {
            lastResult = records.get(records.size() - 1).date;
        }
        for (int j = 0; j < items.size(); j++) {
            OnlineRecordInfo.RecordItem item = items.get(j);
            // A fresh list gets a header before the first item and wherever the date changes. For
            // example, dates D1, D1, D2 become H(D1), r, r, H(D2), r.
            if (action == 1) {
                if (j == 0 || !TextUtils.equals(item.date, items.get(j - 1).date)) {
                    result.add(new OnlineRecordInfo.RecordItem(2, item.date, item.week));
                }
            } else if (action == 2) {
                boolean b1 = (j == 0 && !TextUtils.equals(item.date, lastResult));
                boolean b2 = (j > 0 && !TextUtils.equals(item.date, items.get(j - 1).date));
                if (b1 || b2) {
                    result.add(new OnlineRecordInfo.RecordItem(2, item.date, item.week));
                }
            }

            // Marks each real record with id 1, which the click handler and onPointChecked use to
            // tell records from headers. The passed-in items are changed in place.
            item.id = 1;
            result.add(item);
        }
        return result;
    }

    private void setAdapterItems(List<OnlineRecordInfo.RecordItem> items, int action) {
        // Each item is wrapped with its id and date for the sticky-header adapter. Action 1
        // replaces the adapter's data, action 2 appends, and any other action leaves it unchanged.
        List<StickyHeadEntity<OnlineRecordInfo.RecordItem>> entities = new ArrayList<>(items.size());
        for (OnlineRecordInfo.RecordItem item : items) {
            entities.add(new StickyHeadEntity<>(item, item.getId(), item.date));
        }

        if (action == 1) {
            recordAdapter.setData(entities);
        } else if (action == 2) {
            recordAdapter.addData(entities);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_share:
                BoxLogUtils.logEvent("ocr003");
                OcrHomeworkShareFragment fragment = newFragment(getContext(), OcrHomeworkShareFragment.class);
                Bundle args = new Bundle();
                args.putSerializable("share_content", shareInfo);
                fragment.setArguments(args);
                showFragment(fragment);
                break;
            case R.id.delete_all:
                BoxLogUtils.logEvent("600230");
                showDeleteAllDialog();
                break;
            case R.id.delete:
                BoxLogUtils.logEvent("600233");
                showDeleteSelectedDialog();
                break;
            // Reached by the title bar's right button, which is registered with this listener. It
            // toggles select mode and swaps the share bar for the delete bar through chained
            // animations.
            default:
                if (editMode == 0) {
                    BoxLogUtils.logEvent("600228");
                    getUIFragmentHelper().getBoxTitleBar().setRightText("取消");
                    editMode = 1;
                    recordAdapter.setSelectMode(1);
                    animateShareLayoutOut();
                    deleteButton.setEnabled(false);
                } else {
                    BoxLogUtils.logEvent("600229");
                    getUIFragmentHelper().getBoxTitleBar().setRightText("删除");
                    editMode = 0;
                    recordAdapter.setSelectMode(0);
                    animateDeleteLayoutOut();
                    deleteButton.setEnabled(false);
                    // Clears every item's selected flag as well as the list, so items don't appear
                    // ticked when select mode is entered again.
                    clearSelection();
                }
                break;
        }
    }

    private void clearSelection() {
        selectedRecords.clear();
        List<StickyHeadEntity<OnlineRecordInfo.RecordItem>> items = recordAdapter.getData();
        for (StickyHeadEntity<OnlineRecordInfo.RecordItem> entity : items) {
            entity.getData().selected = false;
        }
    }

    private void showDeleteSelectedDialog() {
        // The count is read when the dialog opens, and the request later sends whatever
        // selectedRecords holds when it runs.
        String message = "删除" + selectedRecords.size() +"张批改记录";
        CommonDialog dialog = DialogUtils.showMessageDialog(getActivity(), message, "确定", "取消",
                "删除后不可恢复", new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog dialog, int result) {
                // Result 0 is the confirm button. The delete runs as loader 2 with action 2, so
                // failures go to the base handler and the selection stays as it was.
                if (result == 0) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("quantity", selectedRecords.size() + "");
                    BoxLogUtils.logEventWithParams("600234", map, false);
                    loadData(2, 2);
                } else {
                    BoxLogUtils.logEvent("600235");
                }
                dialog.dismiss();
            }
        });
        // The dialog is shown only if it was created and is not already on screen.
        if (dialog != null && !dialog.isShown()) {
            dialog.show(this);
        }
    }

    private void showDeleteAllDialog() {
        // recordCount comes from the last fresh list response's totalPages.
        String message = "删除所有" + recordCount + "张记录吗？";
        CommonDialog dialog = DialogUtils.showMessageDialog(getActivity(), message, "全部删除", "取消",
                "删除后不可恢复", new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog dialog, int result) {
                if (result == 0) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("quantity", recordCount + "");
                    BoxLogUtils.logEventWithParams("600231", map, false);
                    loadData(3, 2);
                } else {
                    BoxLogUtils.logEvent("600232");
                }
                dialog.dismiss();
            }
        });
        if (dialog != null && !dialog.isShown()) {
            dialog.show(this);
        }
    }

    /**
     * Builds the delete payload from the selected taskIds. For example, taskIds 12 and 15 give
     * "[12,15]".
     */
    private String buildSelectedIdsJson() {
        JSONArray array = new JSONArray();
        try {
            for (OnlineRecordInfo.RecordItem item : selectedRecords) {
                array.put(item.taskId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        // Reloads only once the fragment is initialised, and only once per reloadOnVisible
        // request, because the flag is cleared right after the load is started.
        if (isInited()) {
            if (visible && reloadOnVisible) {
                loadData(1, 1);
                reloadOnVisible = false;
            }
        }
    }

    private void animateShareLayoutOut() {
        // Slides the share bar down by its measured height over 300 ms. fillAfter is false, so the
        // bar is hidden at the end with GONE, and then the delete bar slides in.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, shareLayout.getMeasuredHeight());
        animation.setDuration(300);
        animation.setFillAfter(false);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Hides the share tip as soon as the slide starts so it doesn't stay on screen
                // behind the moving bar.
                if (shareTipText != null && shareTipText.getVisibility() == View.VISIBLE) {
                    shareTipText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                shareLayout.setVisibility(View.GONE);
                animateDeleteLayoutIn();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        shareLayout.startAnimation(animation);
    }

    private void animateDeleteLayoutOut() {
        // The reverse of animateShareLayoutOut: the delete bar slides down and is hidden, then the
        // share bar slides back in.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, deleteLayout.getMeasuredHeight());
        animation.setDuration(300);
        animation.setFillAfter(false);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                deleteLayout.setVisibility(View.GONE);
                animateShareLayoutIn();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        deleteLayout.startAnimation(animation);
    }

    private void animateShareLayoutIn() {
        // Slides the share bar up from one bar-height below. It becomes visible when the slide
        // starts, so a bar that was GONE appears at the start of the motion.
        TranslateAnimation animation = new TranslateAnimation(0, 0, shareLayout.getMeasuredHeight(), 0);
        animation.setDuration(300);
        animation.setFillAfter(false);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                shareLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The tip reappears only if a list response carried share text, no refresh event
                // cleared it, and sharing is enabled.
                if (shareTipText != null) {
                    if (showShareTip) {
                        if (isShareEnabled()) {
                            shareTipText.setVisibility(View.VISIBLE);
                        } else {
                            shareTipText.setVisibility(View.GONE);
                        }
                    } else {
                        shareTipText.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        shareLayout.startAnimation(animation);
    }

    private void animateDeleteLayoutIn() {
        // The delete bar becomes visible as the slide starts and stays visible until
        // animateDeleteLayoutOut or a reload hides it.
        TranslateAnimation animation = new TranslateAnimation(0, 0, deleteLayout.getMeasuredHeight(), 0);
        animation.setDuration(300);
        animation.setFillAfter(false);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                deleteLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        deleteLayout.startAnimation(animation);
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // getExtras must be non-null for any intent delivered here.
        String action = intent.getExtras().getString("friend_action");
        // The refresh action hides the share tip for good and clears the share info's coin flag
        // and text, so the next share screen gets the cleared values.
        if ("action_refresh_ocr".equals(action)) {
            showShareTip = false;
            if (shareTipText != null) {
                shareTipText.setVisibility(View.GONE);
                if (shareInfo != null) {
                    shareInfo.canGetCoin = 0;
                    shareInfo.shareText = "";
                }
            }
        }
    }

    private boolean isShareEnabled() {
        // Sharing counts as enabled only when the config service, its notice info and its settings
        // all exist and ocrShareOpen equals 1.
        return configService != null
                && configService.getNoticeInfo() != null
                && configService.getNoticeInfo().settings != null
                && configService.getNoticeInfo().settings.ocrShareOpen == 1;
    }
}
