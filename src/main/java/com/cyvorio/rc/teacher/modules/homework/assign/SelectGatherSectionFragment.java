/*
 * Shows a paged, pull-to-refresh list of homework groups for the subject code passed in the
 * arguments. From this list the user can create a group through a name prompt, delete one by long
 * press, or open a subject-specific assignment screen by tapping a row. All three requests go
 * through loadData with one of the ACTION_ constants, and the onPreAction, onProcess, onGet and
 * onFail overrides each branch on the same constants. Paging state is shared between mIsEnd and
 * the adapter's contents: loadType 1 replaces the list from cursor "0", and loadType 2 appends
 * from the last loaded groupId. A successful create or delete reloads the first page, and a create
 * also opens the new group.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineCreateHomeworkGather;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkGatherInfo;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.ChOriginalAssignHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.daily.MathDailySelectSectionFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.LoadMoreListView;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

@Scene("mathAssignHomeworkGroup")
public class SelectGatherSectionFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Request codes shared by loadData, onPreAction, onProcess, onGet and onFail; adding an action
     * means adding a branch in each of those handlers that should react to it.
     */
    private static final int ACTION_GET_HOMEWORK_GATHER_LIST = 0X01;
    private static final int ACTION_CREATE_HOMEWORK_GATHER = 0X02;
    private static final int ACTION_DELETE_HOMEWORK_GATHER = 0X03;
    private SwipeRefreshLayout mRefreshLayout;
    private LoadMoreListView mGatherListView;
    /**
     * Holds the groups loaded so far; its last item's groupId is the paging cursor that onProcess
     * sends for loadType 2.
     */
    private GatherListAdapter mGatherListAdapter;

    /**
     * Subject code compared against "0", "1" and "2" to choose the next screen after a tap or a
     * create; any other value only shows the unknown-subject toast.
     */
    private String mSubject;
    private String mHomeworkType;
    /**
     * Kept in a field so the list dialog's own item listener can dismiss the dialog that contains
     * it.
     */
    private CommonDialog mDeleteDialog;
    /**
     * 一页拉取数据的数量
     */
    private static final int PAGE_SIZE = 15;

    /**
     * 是否到达结尾
     */
    private boolean mIsEnd = false;
    /**
     * Defaults to "" when the "source" key is absent; when it equals "source_assign_gather",
     * creation clicks are logged with extra events.
     */
    private String mSource;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        // The int "homework_type" argument is turned into a string by concatenation, so 2 becomes
        // "2"; getInt gives 0 when the key is missing.
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        if (getArguments() != null) {
            mSubject = getArguments().getString("subject_type");
            mHomeworkType = getArguments().getInt("homework_type") + "";
            mSource = getArguments().getString("source","");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_homework_gather_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        getUIFragmentHelper().getBoxTitleBar().setTitle("布置练习册");

        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.homework_gather_refreshlayout);
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue_default));
        // A pull gesture reloads from the first page, which also clears mIsEnd in loadData.
        mRefreshLayout.setOnRefreshListener(mRefreshListener);

        mGatherListView = (LoadMoreListView) view.findViewById(R.id.homework_gather_list);
        // Scrolling to the last row asks for the next page; loadData ignores this once mIsEnd is
        // set.
        mGatherListView.setOnLastItemVisibleListener(mLastItemVisibleListener);
        mGatherListView.setOnItemClickListener(mItemClickListener);
        mGatherListAdapter = new GatherListAdapter(getActivity());
        mGatherListView.setAdapter(mGatherListAdapter);

        // A long press offers a single "删除" entry; returning true consumes the gesture, so the
        // normal item click that opens the group does not also fire.
        mGatherListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, long id) {
                List<DialogUtils.DialogListItem> itemList = new ArrayList<>();
                itemList.add(new DialogUtils.DialogListItem(0,"删除"));
                mDeleteDialog = DialogUtils.showListDialog(getActivity(), "", itemList, new AdapterView.OnItemClickListener() {
                    @Override
                    @Instrumented
                    public void onItemClick(AdapterView<?> dialogParent, View itemView, int itemPosition, long itemId) {
                        VdsAgent.onItemClick(this, dialogParent, itemView, itemPosition, itemId);
                        UmengUtils.onEvent("b_homework_assign_homeworkfolder_delete");
                        mDeleteDialog.dismiss();
                        // the gather item is taken from the long-pressed list, not from the dialog
                        final OnlineHomeworkGatherInfo.HomeworkGatherItem itemAtPosition = (OnlineHomeworkGatherInfo.HomeworkGatherItem) parent.getItemAtPosition(position);
                        // A group with no assignments is deleted at once; otherwise a confirmation
                        // dialog warns that its exercises will be deleted too.
                        if(itemAtPosition.assignCount == 0){
                            loadData(ACTION_DELETE_HOMEWORK_GATHER,1,itemAtPosition.groupId);
                        }else{
                            DialogUtils.showMessageDialog(getActivity(), "确定删除", "确定", "取消", "该练习册中的所有练习也将被删除", new DialogUtils.OnDialogListener() {
                                @Override
                                public void onDialogResult(FrameDialog dialog, int buttonIndex) {
                                    // Index 0 is handled as the confirm choice and logged as
                                    // "yes"; any other index is logged as cancel, and the dialog
                                    // is dismissed in both cases.
                                    if(buttonIndex == 0){
                                        UmengUtils.onEvent("b_homework_assign_homeworkfolder_delete_yes");
                                        loadData(ACTION_DELETE_HOMEWORK_GATHER,1,itemAtPosition.groupId);
                                    }else{
                                        UmengUtils.onEvent("b_homework_assign_homeworkfolder_delete_cancel");
                                    }
                                    dialog.dismiss();
                                }
                            }).show(SelectGatherSectionFragment.this);
                        }
                    }
                });
                mDeleteDialog.setArguments(new Bundle());
                mDeleteDialog.show(SelectGatherSectionFragment.this);
                return true;
            }
        });

        // The list header starts the same creation flow as the empty view's button.
        View headerView = view.findViewById(R.id.header_view);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                createHomeworkGather();
                if(mSource.equals("source_assign_gather")){
                    BoxLogUtils.logEvent("hzxx161");
                }
            }
        });
        // Loads the first page as soon as the views are wired up.
        loadData(ACTION_GET_HOMEWORK_GATHER_LIST, 1);
    }

    /**
     * Asks for a group name and validates it before sending a create request. Spaces are stripped
     * first, so "a b" becomes "ab" (2 chars, accepted). An illegal character returns early, a
     * length under 2 or over 10 shows a toast, and only a valid name sends the request and
     * dismisses the dialog here, so the user can retry.
     */
    private void createHomeworkGather() {
        if(isFromChinese()){
            BoxLogUtils.logEvent("hzxx086");
        }
        DialogUtils.showPromptDialog(getActivity(), "新建练习册", "布置练习", "取消", "输入练习册名称（2-10字）", false, new DialogUtils.OnPromptDialogListener() {
            @Override
            public void onPromptResult(FrameDialog dialog, boolean which, String content) {
                String trim = content.replaceAll(" ", "");
                if (which) {
                    if(isFromChinese()){
                        BoxLogUtils.logEvent("hzxx087");
                    }
                    // The character check runs before the length check, and the regex accepts an
                    // empty string, so an empty entry passes here and then hits the "at least 2"
                    // toast.
                    if(!isLegalGather(trim)){
                        ToastUtil.showToast(getActivity(), "练习册名称仅限中英文、数字、下划线");
                        return;
                    }
                    if(!TextUtils.isEmpty(trim) && trim.length() >= 2){
                        // Length counts chars, so ten Chinese characters pass and eleven are
                        // rejected.
                        if(trim.length() > 10){
                            ToastUtil.showToast(getActivity(), "名称最多10个字符");
                        }else{
                            loadData(ACTION_CREATE_HOMEWORK_GATHER,0,trim);
                            if(dialog.isShown()){
                                dialog.dismiss();
                            }
                        }
                    }else{
                        ToastUtil.showToast(getActivity(), "名称至少2个字符");
                    }
                    // Logged for every confirm press from this source that got past the character
                    // check, whether or not the length was valid.
                    if(mSource.equals("source_assign_gather")){
                        BoxLogUtils.logEvent("hzxx162");
                    }
                }else{
                    if(dialog.isShown()){
                        dialog.dismiss();
                    }
                }

            }
        }).show(SelectGatherSectionFragment.this);
    }

    private boolean isFromChinese(){
        // True only for subject code "1"; a null subject gives false.
        return "1".equals(mSubject);
    }
    private boolean isLegalGather(String name){
        String regex = "^[_\\w\\u4e00-\\u9fa5]*$";
        return Pattern.compile(regex).matcher(name).matches();
    }

    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadData(ACTION_GET_HOMEWORK_GATHER_LIST, 1);
        }
    };

    private LoadMoreListView.OnLastItemVisibleListener mLastItemVisibleListener = new LoadMoreListView.OnLastItemVisibleListener() {
        @Override
        public void onLastItemVisible() {
            // loadType 2 marks an append; onProcess then uses the last row's groupId as the
            // cursor.
            loadData(ACTION_GET_HOMEWORK_GATHER_LIST, 2);
        }
    };

    /**
     * Opens the tapped group with its id, name, class id and subject. For subject "0" the bundle
     * keeps homework_type 2. For subject "1", homework_type is overwritten to 1 and
     * homework_assign_type 2 is added before ChOriginalAssignHomeworkFragment is shown.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            VdsAgent.onItemClick(this, parent, view, position, id);
            OnlineHomeworkGatherInfo.HomeworkGatherItem itemAtPosition = (OnlineHomeworkGatherInfo.HomeworkGatherItem) parent.getItemAtPosition(position);
            Bundle bundle = new Bundle();
            bundle.putString("group_id", itemAtPosition.groupId);
            bundle.putString("group_name", itemAtPosition.groupName);
            bundle.putString("bundle_args_class_id", itemAtPosition.classId);
            bundle.putString("subject_type", mSubject);
            bundle.putInt("homework_type", 2);
            bundle.putString("source","source_assign_gather");
            if (TextUtils.equals(mSubject, "0")) {
                showFragment(MathDailySelectSectionFragment.class, bundle);
            } else if (TextUtils.equals(mSubject, "1")) {
                BoxLogUtils.logEvent("hzxx088");
                bundle.putInt("homework_type", 1);
                bundle.putInt("homework_assign_type", 2);
                ChOriginalAssignHomeworkFragment chOriginalAssignHomeworkFragment = newFragment(getActivity(), ChOriginalAssignHomeworkFragment.class);
                chOriginalAssignHomeworkFragment.setArguments(bundle);
                showFragment(chOriginalAssignHomeworkFragment);
            } else if ("2".equals(mSubject)) {
                SelectEnDailyHomeworkSectionFragment selectEnDailyHomeworkSectionFragment = newFragment(getActivity(), SelectEnDailyHomeworkSectionFragment.class);
                selectEnDailyHomeworkSectionFragment.setArguments(bundle);
                showFragment(selectEnDailyHomeworkSectionFragment);
            } else {
                ToastUtil.showToast(getActivity(), "未知科目");
            }

        }
    };

    @Override
    public void loadData(int actionType, int loadType, Object... params) {
        if (actionType == ACTION_GET_HOMEWORK_GATHER_LIST) {
            if (loadType == 2) {
                // 加载更多的时候
                if (mIsEnd) {
                    return;
                }
            } else {
                mIsEnd = false;
            }
        }
        super.loadData(actionType, loadType, params);
    }

    @Override
    public void onPreAction(int action, int loadType) {
        super.onPreAction(action, loadType);
        if (action == ACTION_GET_HOMEWORK_GATHER_LIST) {
            showContent();
            if (loadType == 2) {
                mGatherListView.setLoadStatus(true);
            }
        }
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... objects) {
        if (action == ACTION_GET_HOMEWORK_GATHER_LIST) {
            String paramsInfo;
            if (loadType == 2 && mGatherListAdapter != null
                    && mGatherListAdapter.getCount() > 0) {
                OnlineHomeworkGatherInfo.HomeworkGatherItem lastGahter = mGatherListAdapter.getItem(mGatherListAdapter.getCount() - 1);
                paramsInfo = lastGahter.groupId;
            } else {
                paramsInfo = "0";
            }
            String url = OnlineServices.homeworkGroupListUrl(mSubject,paramsInfo);
            return new DataAcquirer<OnlineHomeworkGatherInfo>().get(
                    url, new OnlineHomeworkGatherInfo());
        } else if (action == ACTION_CREATE_HOMEWORK_GATHER && objects != null && objects.length > 0) {
            return new DataAcquirer<OnlineCreateHomeworkGather>().post(
                    OnlineServices.createHomeworkGroupUrl(), OnlineServices.buildHomeworkGroupParams(mSubject, (String) objects[0]), new OnlineCreateHomeworkGather());
        }else if(action == ACTION_DELETE_HOMEWORK_GATHER && objects != null && objects.length > 0){
            return new DataAcquirer<BaseObject>().post(
                    OnlineServices.deleteHomeworkGroupUrl(), OnlineServices.buildGroupIdParams((String)objects[0]), new BaseObject());
        }
        return super.onProcess(action, loadType, objects);
    }

    @Override
    public void onGet(int action, int loadType, BaseObject data, Object... params) {
        super.onGet(action, loadType, data, params);
        if (action == ACTION_GET_HOMEWORK_GATHER_LIST && data instanceof OnlineHomeworkGatherInfo) {
            OnlineHomeworkGatherInfo infos = (OnlineHomeworkGatherInfo) data;
            if (infos.groups != null) {
                // loadType 1 replaces the rows. loadType 2 appends, or replaces when the adapter
                // is empty, so a reset list is not appended to.
                if (loadType == 1) {
                    mGatherListAdapter.setItems(infos.groups);
                }
                if(loadType == 2){
                    if (mGatherListAdapter.getCount() > 0) {
                        mGatherListAdapter.addItems(infos.groups);
                    } else {
                        mGatherListAdapter.setItems(infos.groups);
                    }
                }

                // A short page marks the end: 15 rows keep the footer visible for another fetch,
                // while 7 rows set mIsEnd and hide it. An exact multiple of 15 needs one more,
                // empty fetch to reach the end.
                if (infos.groups.size() < PAGE_SIZE) {
                    mIsEnd = true;
                    mGatherListView.setLoadingFootVisible(false);
                } else {
                    mGatherListView.setLoadingFootVisible(true);
                }
            }
            // This check runs even when groups is null, so an empty response on an empty list
            // shows the empty view with a create shortcut.
            if (mGatherListAdapter.getCount() == 0) {
                getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_empty_default, "暂无练习册", "练习册里可以布置多次练习", "创建练习册", new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        createHomeworkGather();
                    }
                });
            }
            // Stops the spinner started by a pull-to-refresh.
            if (mRefreshLayout.isRefreshing()) {
                mRefreshLayout.setRefreshing(false);
            }
            // Clears the loading state set in onPreAction for appends.
            mGatherListView.setLoadStatus(false);
        }
        // The list is reloaded whatever data came back, but navigation happens only when the
        // response parses as the create result.
        if (action == ACTION_CREATE_HOMEWORK_GATHER) {
            loadData(ACTION_GET_HOMEWORK_GATHER_LIST, 1);
            // 创建成功 便 直接进入
            if (data instanceof OnlineCreateHomeworkGather) {
                Bundle bundle = new Bundle();
                bundle.putString("subject_type", mSubject);
                // The new group's id and name come from the create response, not from the typed
                // text.
                bundle.putString("group_id", ((OnlineCreateHomeworkGather) data).groupId);
                bundle.putString("group_name", ((OnlineCreateHomeworkGather) data).groupName);
                bundle.putString("subject_type", mSubject);

                // Unlike the tap path, subject "0" gets no homework_type here, subject "1" gets 1
                // without homework_assign_type, and subject "2" gets 2.
                if (TextUtils.equals(mSubject, "0")) {
                    showFragment(MathDailySelectSectionFragment.class, bundle);   // 数学
                } else if (TextUtils.equals(mSubject, "1")) {
                    bundle.putInt("homework_type", 1);
                    ChOriginalAssignHomeworkFragment chOriginalAssignHomeworkFragment = newFragment(getActivity(), ChOriginalAssignHomeworkFragment.class);
                    chOriginalAssignHomeworkFragment.setArguments(bundle);
                    showFragment(chOriginalAssignHomeworkFragment);
                } else if (TextUtils.equals(mSubject, "2")) {
                    bundle.putInt("homework_type", 2);
                    SelectEnDailyHomeworkSectionFragment selectEnDailyHomeworkSectionFragment = newFragment(getActivity(), SelectEnDailyHomeworkSectionFragment.class);
                    selectEnDailyHomeworkSectionFragment.setArguments(bundle);
                    showFragment(selectEnDailyHomeworkSectionFragment);
                } else {
                    ToastUtil.showToast(getActivity(), "未知科目");
                }
            }
        }
        if(action == ACTION_DELETE_HOMEWORK_GATHER){
            // Reloads from the first page so the deleted group disappears and paging restarts.
            loadData(ACTION_GET_HOMEWORK_GATHER_LIST, 1);
        }
    }

    @Override
    public void onFail(int action, int loadType, BaseObject data, Object... params) {
        showContent();
        String errorHint = ErrorManager.getInstance().getErrorHint(data.getRawResult(), data.getErrorDescription());
        ToastUtil.showToast(getActivity(), errorHint);
        if (action == ACTION_GET_HOMEWORK_GATHER_LIST) {
            if (loadType == 2) {
                mGatherListView.setLoadingFootVisible(false);
                mGatherListView.setLoadStatus(false);
            }
            if (mGatherListAdapter.getCount() == 0) {
                getUIFragmentHelper().getBoxEmptyView().showError(null, errorHint);
            }
            if (mRefreshLayout.isRefreshing()) {
                mRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Binds each group row to its name and its assignment count, reusing inflated rows through a
     * Holder stored in the view tag.
     */
    class GatherListAdapter extends SingleTypeAdapter<OnlineHomeworkGatherInfo.HomeworkGatherItem> {

        public GatherListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // Rows are inflated and their views looked up only when there is no recycled view;
            // otherwise the cached Holder is reused.
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(context, R.layout.layout_homework_gather_list_item, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.homework_gather_name_text);
                holder.assignTimesText = (TextView) convertView.findViewById(R.id.homework_gather_assign_times);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            OnlineHomeworkGatherInfo.HomeworkGatherItem item = getItem(position);
            holder.nameText.setText(item.groupName);
            // The count is shown with a fixed suffix, so an assignCount of 3 displays "3次练习".
            holder.assignTimesText.setText(item.assignCount + "次练习");
            return convertView;
        }

        class Holder {
            public TextView nameText;
            public TextView assignTimesText;
        }
    }
}
