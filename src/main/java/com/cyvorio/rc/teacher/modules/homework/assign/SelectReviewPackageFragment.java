/*
 * Lets a teacher choose review question packages for one class, textbook and range, and keeps
 * every chosen question ID owned by a single package. The package list is requested at view
 * creation: onProcess builds the URL from the arguments, and onGet fills the adapter. Three paths
 * change a selection: the row checkbox, a row's detail screen, and the mock paper dialog. Each
 * updates the package's selectedIds and selectedCount and the shared selectedQuestionIds set, then
 * hands the package to the homework service. The service's count callback shows or hides the
 * bottom bar. onCreateImpl must run before onViewCreatedImpl, because it fetches the service that
 * the later steps use.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.beans.OnlineReviewPackageInfo;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.dialog.MathReviewMocksDialog;
import com.cyvorio.rc.teacher.modules.homework.practice.ReviewPackageAdapter;
import com.cyvorio.rc.teacher.modules.homework.practice.ReviewPackageDetailFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.TitleBackListenAdapter;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelectReviewPackageFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    /**
     * Read from the "class_item" argument. Its classId goes into the list URL and into every
     * detail-screen bundle.
     */
    private ClassItem classItem;
    /**
     * Read from the "jiaocai_id" argument, used in the list URL and passed on to the package
     * detail screen.
     */
    private String textbookId;
    /**
     * Read from "range_id" and used in the list URL and in the mock paper's bundle.
     */
    private String rangeId;
    private TextView selectedNumView;
    private ListView listView;
    private ReviewPackageAdapter adapter;
    private String homeworkType;
    private HomeworkService homeworkService;
    private View bottomBar;
    private CommonDialog exitDialog;
    /**
     * Filled in onViewCreatedImpl from preferences, falling back to 100. It caps the service's
     * selected count plus a newly checked package's question count.
     */
    private int maxQuestionCount;
    /**
     * Defaults to an empty string when absent, so the source checks below then match neither
     * branch and log nothing extra.
     */
    private String source;
    // 保存所有已选题目的ID
    private Set<String> selectedQuestionIds = new HashSet<>();
    // 模拟试卷
    OnlineReviewPackageInfo.ReviewPackageInfo mockPackage = new OnlineReviewPackageInfo.ReviewPackageInfo();

    /**
     * Opens the detail screen for the tapped package. When that screen finishes, the package's
     * selection is replaced by the returned IDs, minus any already owned by other packages.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            VdsAgent.onItemClick(this, parent, view, position, id);
            final OnlineReviewPackageInfo.ReviewPackageInfo item = (OnlineReviewPackageInfo.ReviewPackageInfo) adapter.getItem(position);
            BoxLogUtils.AssignHomeworkLog.log("1057", "danyuanfuxi", String.valueOf(item.type));
            ReviewPackageDetailFragment fragment = newFragment(
                    getActivity(), ReviewPackageDetailFragment.class);
            Bundle bundle = new Bundle();


            // range_name is forwarded only when this fragment received one.
            if (getArguments().getString("range_name") != null) {
                bundle.putString("range_name", getArguments().getString("range_name"));
            }

            bundle.putString("class_id", classItem.classId);
            bundle.putString("jiaocai_id", textbookId);
            bundle.putSerializable("package_info", item);
            fragment.setArguments(bundle);
            fragment.setFinishListener(new ReviewPackageDetailFragment.OnFragmentFinishListener() {
                @Override
                public void onFinish(ArrayList<String> questionIds) {
                    // 先移除该题包之前选中的题目ID，再以返回的结果为准
                    ArrayList<String> origin = item.selectedIds;
                    if (origin != null) {
                        selectedQuestionIds.removeAll(origin);
                    }
                    origin.clear();
                    origin.addAll(questionIds);
                    // 只保留没有重复的ID
                    int originSize = origin.size();
                    if (selectedQuestionIds != null) {
                        // This runs after this package's old IDs were removed from
                        // selectedQuestionIds, so only IDs owned by other packages are filtered
                        // out. As in the checkbox path, the surviving IDs are added back to
                        // selectedQuestionIds below.
                        origin.removeAll(selectedQuestionIds);
                    }
                    // Example: the package held A,B and another package holds C; the detail screen
                    // returns A,C,D. A,B leave the shared set, origin becomes A,C,D (originSize
                    // 3), C is dropped, and A,D are added back, so the count is 2 and the tip
                    // reports 1 filtered.
                    selectedQuestionIds.addAll(origin);
                    int currentSize = origin.size();
                    item.selectedCount = currentSize;
                    // Runs only after selectedIds and selectedCount hold their final values, so
                    // the service receives the updated package.
                    homeworkService.clearSelectionPackage(item);
                    adapter.notifyDataSetChanged();
                    // The tip appears only when filtering removed at least one ID.
                    showDuplicateTip(originSize, currentSize);
                }
            });
            showFragment(fragment);
        }
    };

    /**
     * Reads the arguments, then gets the homework service from the activity by a custom service
     * name. All selected counts and tab IDs come from that service.
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        if (getArguments() != null) {
            textbookId = getArguments().getString("jiaocai_id");
            classItem = (ClassItem) getArguments().getSerializable("class_item");
            rangeId = getArguments().getString("range_id");
            homeworkType = getArguments().getString("homework_type");
            source = getArguments().getString("source", "");
        }

        homeworkService = (HomeworkService) getActivity().getSystemService(
                "com.knownbox.wb.teacher_assign_task_service");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_review_package, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("选择复习题包");
        getUIFragmentHelper().getTitleBar().setTitleBarListener(new TitleBackListenAdapter() {
            @Override
            public void onBackClick(View v) {
                // The event is logged first, and then the overridden finish() decides whether an
                // exit confirmation is needed.
                BoxLogUtils.AssignHomeworkLog.log("1060", "danyuanfuxi", "0");
                SelectReviewPackageFragment.this.finish();
            }
        });
        view.findViewById(R.id.tv_btn_compose).setOnClickListener(this);
        bottomBar = view.findViewById(R.id.rl_bottom);
        // Hidden at start, and shown only once the count listener reports a positive count.
        bottomBar.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(bottomBar, View.GONE);
        TextView btnView = (TextView) view.findViewById(R.id.tv_btn);
        btnView.setText("浏览习题");
        btnView.setOnClickListener(this);
        selectedNumView = (TextView) view.findViewById(R.id.tv_selected_num);
        listView = (ListView) view.findViewById(R.id.lv_review_package);
        adapter = new ReviewPackageAdapter(getContext());
        adapter.setSourceType(source);
        maxQuestionCount = PreferencesController.getIntWithDefault("maxQuestionCount",
                100);
        // Checkbox handler. Checking adds the package's questions that no other package owns.
        // Unchecking releases all of this package's IDs.
        adapter.setOnSelectedListener(new ReviewPackageAdapter.OnSelectedListener() {
            @Override
            public void onItemSelected(int position, boolean isSelected) {
                final OnlineReviewPackageInfo.ReviewPackageInfo item = (OnlineReviewPackageInfo.ReviewPackageInfo) adapter.getItem(position);
                // The limit is checked only when checking a box, and it uses the package's full
                // questionCount before de-duplication. Example: limit 100, service count 90,
                // package of 15 gives 105 > 100, so the dialog shows and nothing changes.
                if (isSelected && (homeworkService.getSelectedCount() + item.questionCount
                        > maxQuestionCount)) {
                    showOverLimitDialog();
                    return;
                }

                // Logged only after the limit check has passed.
                if ("source_week_report".equals(source)) {
                    BoxLogUtils.logEvent("hzxx152");
                }

                if (isSelected) {
                    // 加入题包内全部题目ID
                    item.selectedIds.addAll(item.questionIds);
                    // Size taken before filtering, so the tip can report how many were removed.
                    // Example: a 10-question package with 3 IDs owned elsewhere gives size 10 and
                    // selectedCount 7, and the tip reads 3 filtered, 7 left.
                    int size = item.selectedIds.size();
                    // 首先去重并更新Package内题目信息
                    if (selectedQuestionIds != null) {
                        item.selectedIds.removeAll(selectedQuestionIds);
                    }
                    item.selectedCount = item.selectedIds.size();
                    // 记录已选ID
                    selectedQuestionIds.addAll(item.selectedIds);
                    showDuplicateTip(size, item.selectedCount);
                } else {
                    // 取消选择
                    if (item.selectedIds != null) selectedQuestionIds.removeAll(item.selectedIds);
                    // Because each ID belongs to just one package after filtering, removing this
                    // package's IDs from the shared set leaves other packages' selections intact.
                    item.selectedIds.clear();
                    item.selectedCount = 0;
                }
                // Both branches end by handing the package to the service and redrawing the rows
                // so the counts display.
                homeworkService.clearSelectionPackage(item);
                adapter.notifyDataSetChanged();
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);

        // Registered here and removed in onDestroyImpl.
        homeworkService.addOnCountChangedListener(countChangedListener);
        // Starts the package list load. The request is built in onProcess and the result is
        // applied in onGet.
        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int what, int arg1, Object... objs) {
        DataAcquirer<OnlineReviewPackageInfo> acquirer = new DataAcquirer<>();
        String url = OnlineServices.buildReviewPackageListUrl(
                classItem.classId, textbookId, rangeId);
        return acquirer.get(url, new OnlineReviewPackageInfo());
    }

    @Override
    public void onGet(int what, int arg1, BaseObject result, Object... objs) {
        super.onGet(what, arg1, result, objs);
        OnlineReviewPackageInfo resultInfo = (OnlineReviewPackageInfo) result;
        if (resultInfo != null && resultInfo.packageList != null) {
            adapter.replaceLast(resultInfo.packageList);
        }
    }

    /**
     * Does nothing unless some IDs were filtered out. Example: originSize 12 and currentSize 9
     * give a message of 3 filtered, 9 remaining, with only the left button labelled.
     */
    protected void showDuplicateTip(int originSize, int currentSize) {
        if (originSize > currentSize) {
            String title = "提示";
            String leftBtn = "知道了";
            String rightBtn = "";
            String msg = "已过滤" + (originSize - currentSize) + "道重复题目，剩余" + currentSize + "道";
            DialogUtils.showMessageDialog(getActivity(), title, leftBtn, rightBtn, msg, new DialogUtils.OnDialogListener() {
                @Override
                public void onDialogResult(FrameDialog dialog, int result) {
                    dialog.dismiss();
                }
            }).show(this);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Handles two buttons: compose opens the mock paper dialog, and tv_btn opens the preview.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_btn_compose:
                BoxLogUtils.AssignHomeworkLog.log("1056", "danyuanfuxi", "0");
                if (TextUtils.equals(source, "source_unit")) {
                    BoxLogUtils.logEvent("hzxx261");
                } else if (TextUtils.equals(source, "source_week_report")) {
                    BoxLogUtils.logEvent("hzxx153");
                }

                showMockDialog();
                break;
            case R.id.tv_btn:
                BoxLogUtils.AssignHomeworkLog.log("1061", "danyuanfuxi", "0");
                // getTabIds() is evaluated before previewQuestions runs, so it passes the tab IDs
                // as they stood before that method rebuilds them from the package map.
                previewQuestions(homeworkService.getTabIds());
                if (TextUtils.equals(source, "source_unit")) {
                    BoxLogUtils.logEvent("hzxx264");
                } else if (TextUtils.equals(source, "source_week_report")) {
                    BoxLogUtils.logEvent("hzxx156");
                }
                break;
        }
    }

    /**
     * The dialog is seeded with the current selected count. On confirm, the detail screen opens in
     * mock mode with the chosen question count and sort type.
     */
    private void showMockDialog() {
        final MathReviewMocksDialog dialog = FrameDialog.createCenterDialog(
                getActivity(), MathReviewMocksDialog.class, 0, null);
        dialog.setAssignedCount(homeworkService.getSelectedCount());
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnConfirmListener(new MathReviewMocksDialog.OnConfirmListener() {
            @Override
            public void onConfirm(int questionCount, int sortType) {
                HashMap<String, String> map = new HashMap<>();
                // The sort type is stored as a string only for the event parameters. The bundle
                // carries it as an int.
                map.put("sort", "" + sortType);
                ReviewPackageDetailFragment fragment =
                        newFragment(getActivity(), ReviewPackageDetailFragment.class);
                Bundle bundle = new Bundle();
                bundle.putString("class_id", classItem.classId);
                bundle.putString("range_id", rangeId);

                // source is forwarded only for these two values. For any other source the detail
                // screen gets no "source" key.
                if (TextUtils.equals(source, "source_unit")) {
                    BoxLogUtils.logEventWithParams("hzxx262", map, false);
                    bundle.putString("source", "source_unit");
                } else if (TextUtils.equals(source, "source_week_report")) {
                    bundle.putString("source", "source_week_report");
                    BoxLogUtils.logEventWithParams("hzxx154", map, false);
                }

                // mockPackage is one field reused by every confirm, so later mock runs append to
                // the same selection instead of starting over.
                mockPackage.name = "模拟试卷";
                bundle.putSerializable("package_info", mockPackage);
                bundle.putInt("question_count", questionCount);
                bundle.putInt("package_list_sort", sortType);
                bundle.putBoolean("from_mock", true);
                fragment.setArguments(bundle);
                fragment.setFinishListener(new ReviewPackageDetailFragment.OnFragmentFinishListener() {
                    @Override
                    public void onFinish(ArrayList<String> questionIds) {
                        // Example: the mock holds 5 IDs, and the screen returns 8, of which 2
                        // belong to other packages and 1 to the mock. originSize is 13. Filtering
                        // leaves 5, the mock grows to 10, and the tip reports 3 filtered.
                        int originSize = mockPackage.selectedIds.size() + questionIds.size();
                        if (selectedQuestionIds != null) {
                            // New IDs are filtered against both other packages and the mock's own
                            // earlier IDs, so the mock only grows with unseen questions. They are
                            // then added to selectedQuestionIds.
                            questionIds.removeAll(selectedQuestionIds);
                        }
                        if (mockPackage.selectedIds != null) {
                            questionIds.removeAll(mockPackage.selectedIds);
                        }
                        // 把新加的题目追加到当前模拟试卷内
                        mockPackage.selectedIds.addAll(questionIds);
                        selectedQuestionIds.addAll(questionIds);
                        int currentSize = mockPackage.selectedIds.size();
                        mockPackage.selectedCount = currentSize;
                        homeworkService.clearSelectionPackage(mockPackage);
                        showDuplicateTip(originSize, currentSize);
                    }
                });
                showFragment(fragment);
            }
        });
        dialog.show(this);
    }

    /**
     * 打开已选习题的预览与编辑页面
     */
    private void previewQuestions(ArrayList<String> allQuestionIds) {
        // This is the fragment's own argument bundle, so the values put below stay in this
        // fragment's arguments as well.
        Bundle args = getArguments();
        args.putString("homework_type", "homework_type_review");
        args.putSerializable("class_item", classItem);
        args.putStringArrayList("practice_section_question_ids", allQuestionIds);
        ArrayList<Integer> pTypes = new ArrayList<>();
        // One entry is added to pTypes for each package in the service's map, duplicates included.
        // Each package's selected IDs are stored under a tab key chosen by its type, with "zujuan"
        // used for any type other than 1 to 4.
        for (Map.Entry<String, OnlineCourseTree.Course.SelectionPackage> item : homeworkService.getPackageMap().entrySet()) {
            // Assumes every value in the service's package map is a ReviewPackageInfo.
            OnlineReviewPackageInfo.ReviewPackageInfo rpi = (OnlineReviewPackageInfo.ReviewPackageInfo) item.getValue();
            int type = rpi.type;
            ArrayList<String> qids = rpi.selectedIds;
            pTypes.add(type);
            String tabId = "zujuan";
            if (type == 1) {
                tabId = "zhongnandian";
            } else if (type == 2) {
                tabId = "boruo";
            } else if (type == 3) {
                tabId = "yilou";
            } else if (type == 4) {
                tabId = "gaopin";
            }
            homeworkService.setTabIds(tabId, qids);
        }
        args.putIntegerArrayList("practice_types", pTypes);
        args.putString("subject_type", "0");
        args.putString("homework_assign_type", homeworkType);
        if (getArguments().getString("range_name") != null) {
            args.putString("range_name", getArguments().getString("range_name"));
        }
        args.putString("source", source);
        PreviewAndEditQuestionFragment fragment = (PreviewAndEditQuestionFragment) Fragment.instantiate(getActivity(),
                PreviewAndEditQuestionFragment.class.getName(), args);
        fragment.setOnQuestionDeleteListener(new PreviewAndEditQuestionFragment.OnQuestionDeleteListener() {
            @Override
            public void onQuestionsDeleted(List<String> deletedIds) {
                // Deleted IDs are removed through the service, and the rows are redrawn to show
                // the new counts.
                homeworkService.removeIds(deletedIds);
                adapter.notifyDataSetChanged();
            }
        });
        showFragment(fragment);
    }

    private void showOverLimitDialog() {
        String tip;
        // Authentication state 2 selects the certified-user message. Both messages are formatted
        // with the same limit.
        if (Utils.getCurrentUser().authenticationState == 2) {
            tip = String.format(getString(R.string.once_assign_work_out_certified), maxQuestionCount);
        } else {
            tip = String.format(getString(R.string.once_assign_work_out), maxQuestionCount);
        }
        String title = "超出限制";
        String leftBtn = "确定";
        String rightBtn = null;
        DialogUtils.showMessageDialog(getContext(), title, leftBtn, rightBtn, tip, new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog dialog, int result) {
                dialog.dismiss();
            }
        }).show(this);
    }

    @Override
    public void finish() {
        // With a dialog already shown, a second back press finishes directly. Otherwise the dialog
        // is built, and shown only when questions are selected; without them the screen closes
        // right away.
        if (exitDialog != null && exitDialog.isShown()) {
            super.finish();
            return;
        }
        String title = "退出后将清空已选习题<br/>确定退出？";
        String leftBtn = "确定";
        String rightBtn = "取消";
        exitDialog = DialogUtils.showMessageDialog(getActivity(), title, leftBtn, rightBtn, "", new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog dialog, int result) {
                // Result 0 is the left confirm button, which closes through the base finish. Any
                // other result only dismisses the dialog.
                if (result == 0) {
                    SelectReviewPackageFragment.super.finish();
                }
                dialog.dismiss();
            }
        });
        // The confirmation appears only when the service reports selected questions. With none
        // selected, the screen closes at once.
        if (homeworkService.getSelectedCount() > 0 && exitDialog != null && !exitDialog.isShown()) {
            exitDialog.show(this);
        } else {
            super.finish();
        }
    }

    /**
     * Keeps the bottom bar in step with the service's selected count.
     */
    private HomeworkService.OnCountChangedListener countChangedListener = new HomeworkService.OnCountChangedListener() {
        @Override
        public void onCountChanged(int count) {
            // A count of zero or less hides the bar.
            if (count > 0) {
                selectedNumView.setText("已选" + count + "道题");
                bottomBar.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(bottomBar, View.VISIBLE);
            } else {
                bottomBar.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(bottomBar, View.GONE);
            }
        }
    };

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // The count is announced while this fragment's listener is still registered. The listener
        // is then removed so that later count changes no longer touch this fragment's views.
        homeworkService.notifyCountChanged();
        homeworkService.removeOnCountChangedListener(countChangedListener);
    }
}
