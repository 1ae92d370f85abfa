/*
 * Lets a teacher pick, by checkbox, whole question packages from one unit review group, or open a
 * package to hand-pick its questions. Every path that changes a package's selection follows the
 * same order: it first takes that package's old ids out of usedQuestions, then filters the new ids
 * against usedQuestions, adds the ids it keeps back, stores the package through the shared
 * HomeworkService and redraws the list. When the group's type is 2, a "智能组题" smart entry is added
 * as the last list item; its ids only accumulate, and it is shown through a different detail page.
 * The HomeworkService holds the running selected count, and it is told of changes when the
 * fragment is destroyed.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineNewUnitReviewPackageInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineReviewPackageInfo;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.practice.ReviewPackageAdapter;
import com.cyvorio.rc.teacher.modules.homework.practice.ReviewPackageDetailFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class SelectUnitReviewPackageSingleFragment extends BaseUIFragment<UIFragmentHelper> {
    /**
     * 列表
     */
    private ListView listView;
    /**
     * Holds the sections of reviewOuterPackageInfo, plus the smart entry when one is added;
     * positions from clicks and checkbox callbacks index into it.
     */
    private ReviewPackageAdapter adapter;
    /**
     * Shared assign service fetched from the activity; it holds the packages stored with
     * updateReviewPackage and the total selected count that the limit check reads.
     */
    private HomeworkService homeworkService;

    /**
     * 班级
     */
    private ClassItem classItem;

    /**
     * 教材
     */
    private String textbookId;

    /**
     * Forwarded only to the smart package detail page.
     */
    private String rangeId;
    /**
     * 对外的打包类型
     */
    private OnlineNewUnitReviewPackageInfo.ReviewOuterPackageInfo reviewOuterPackageInfo;

    /**
     * 作业类型
     */
    private String homeworkType;
    /**
     * Source tag such as "source_unit" or "source_week_report"; it defaults to "" when absent and
     * picks the log events and the source passed to the smart detail page.
     */
    private String source;

    /**
     * 布置作业所能选择的题目总数上限
     */
    private int maxQuestionCount;

    /**
     * 已选小题id，每次添加题包时把小题id加入，用于过滤重复小题。
     */
    private Set<String> usedQuestions = new HashSet<>();

    @SuppressLint("WrongConstant")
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
            reviewOuterPackageInfo = (OnlineNewUnitReviewPackageInfo.ReviewOuterPackageInfo) getArguments().getSerializable("REVIEW_PACKAGE_INFO_LIST");
        }
        // The service is looked up by a custom name, so the same HomeworkService instance seen by
        // other assign fragments of this activity is used here.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(), R.layout.fragment_unit_review_single_package, null);
        return rootView;
    }

    @Override
    public void onViewCreatedImpl(View rootView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(rootView, savedInstanceState);
        listView = (ListView) rootView.findViewById(R.id.lv_review_package);
        adapter = new ReviewPackageAdapter(getContext());
        adapter.setSourceType(source);
        adapter.setSelectMode(true);
        // Falls back to 100 questions when no limit is stored; the over-limit check and its dialog
        // text both use this value.
        maxQuestionCount = PreferencesController.getIntWithDefault(
                "maxQuestionCount", 100);
        adapter.setOnSelectedListener(new ReviewPackageAdapter.OnSelectedListener() {
            @Override
            public void onItemSelected(int position, boolean mSelected) {
                // Checkbox toggles on the smart entry are handled on their own: checking it opens
                // the detail page instead of selecting ids directly, and unchecking it drops all
                // its accumulated ids.
                OnlineReviewPackageInfo.ReviewPackageInfo info = (OnlineReviewPackageInfo.ReviewPackageInfo) adapter.getItem(position);
                if (TextUtils.equals("智能组题", info.name)) {
                    HashMap<String, String> param = new HashMap<>();
                    param.put("choose", mSelected ? "1" : "0");
                    BoxLogUtils.logEventWithParams("hzxx756", param, false);
                    if (mSelected) {
                        openSmartPackageDetail();
                    } else {

                        if(info.selectedQuestionIds != null){
                            usedQuestions.removeAll(info.selectedQuestionIds);
                        }
                        info.selectedQuestionIds.clear();
                        info.selectedCount = 0;
                        homeworkService.updateReviewPackage(info);
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                logPackageChoice(info.type, false, mSelected);
                // Compares the service's current total plus the package's full question count,
                // before duplicates are filtered: with 90 selected, a 15-question package and the
                // default limit, 90 + 15 = 105 > 100, so the dialog shows and nothing changes.
                if (mSelected && homeworkService.getSelectedCount() + info.questionCount > maxQuestionCount) {
                    showOverLimitDialog();
                    return;
                }
                if("source_week_report".equals(source)){
                        BoxLogUtils.logEvent("hzxx152");
                }
                if (mSelected) {
                    // Worked case: a package of 10 ids of which 3 are already in usedQuestions
                    // gives totalCount 10 and filteredCount 7, so 7 ids are claimed and the dialog
                    // reports 3 filtered, 7 left.
                    info.selectedQuestionIds.addAll(info.questionIds);
                    int totalCount = info.selectedQuestionIds.size();
                    if(usedQuestions!=null){
                        info.selectedQuestionIds.removeAll(usedQuestions);
                    }
                    int filteredCount = info.selectedQuestionIds.size();
                    info.selectedCount = filteredCount;
                    usedQuestions.addAll(info.selectedQuestionIds);
                    showFilteredDuplicateDialog(totalCount, filteredCount);
                } else {
                    // Releasing the ids lets other packages select those questions again without
                    // them being filtered as duplicates.
                    if(info.selectedQuestionIds != null){
                        usedQuestions.removeAll(info.selectedQuestionIds);
                    }
                    info.selectedQuestionIds.clear();
                    info.selectedCount = 0;
                }
                homeworkService.updateReviewPackage(info);
                adapter.notifyDataSetChanged();
            }
        });
        // Group type 2 gets a smart entry with type 3 appended to the sections list itself, so it
        // is both in the model and the last adapter item, which openSmartPackageDetail relies on
        // when it calls replaceLast.
        if(reviewOuterPackageInfo.type == 2){
            smartPackageInfo = new OnlineReviewPackageInfo.ReviewPackageInfo();
            smartPackageInfo.name = smartPackageInfo.packageName = "智能组题";
            smartPackageInfo.type = 3;
            smartPackageInfo.description = "根据您选择的条件定制内容";
            reviewOuterPackageInfo.sections.add(smartPackageInfo);
        }
        adapter.setItems(reviewOuterPackageInfo.sections);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Maps a package type to a click-event name, with isSelect true for opening a package's detail
     * and false for toggling its checkbox; types 2 and 3 share one pair, and any type outside 1 to
     * 6 logs nothing.
     */
    private void logPackageChoice(int type, boolean isSelect, boolean mSelected) {
        String cls = "";
        switch (type) {
            case 1:
                cls = isSelect ? "hzxx757" : "hzxx750";
                break;
            case 2:
            case 3:
                cls = isSelect ? "hzxx760" : "hzxx753";
                break;
            case 4:
                cls = isSelect ? "hzxx758" : "hzxx751";
                break;
            case 5:
                cls = isSelect ? "hzxx759" : "hzxx752";
                break;
            case 6:
                cls = isSelect ? "hzxx762" : "hzxx755";
                break;
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("choose", mSelected ? "1" : "0");
        if (!TextUtils.isEmpty(cls)) {
            // Only checkbox toggles carry the choose parameter ("1" for checked, "0" for
            // unchecked); detail opens are logged without parameters.
            BoxLogUtils.logEventWithParams(cls, isSelect ? null : param, false);
        }
    }

    /**
     * Replaced by a new named instance in onViewCreatedImpl when the group type is 2; the smart
     * path reads and updates this field.
     */
    OnlineReviewPackageInfo.ReviewPackageInfo smartPackageInfo = new OnlineReviewPackageInfo.ReviewPackageInfo();
    /**
     * 显示因题目重复而过滤时的提示
     */
    protected void showFilteredDuplicateDialog(int totalCount, int filteredCount) {
        // No dialog appears when nothing was dropped, for example total 8 and filtered 8.
        if (totalCount <= filteredCount) {
            return;
        }
        DialogUtils.showMessageDialog(getActivity(), "提示", "知道了", "",
                "已过滤" + (totalCount - filteredCount) + "道重复题目，" +
                        "剩余" + filteredCount + "道", new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog fragment, int button) {
                        fragment.dismiss();
                    }
                }).show(this);

    }

    private void showOverLimitDialog() {
        String msg;
        // An authenticationState of 2 picks the certified wording; both strings are formatted with
        // maxQuestionCount.
        if (Utils.getCurrentUser().authenticationState == 2) {
            msg = String.format(getString(R.string.once_assign_work_out_certified), maxQuestionCount);
        } else {
            msg = String.format(getString(R.string.once_assign_work_out), maxQuestionCount);
        }
        DialogUtils.showMessageDialog(getContext(), "超出限制", "确定", null, msg,
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog fragment, int button) {
                        fragment.dismiss();
                    }
                }).show(this);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reports the click to the analytics agent before handling it.
            VdsAgent.onItemClick(this, parent, view, position, id);
            final OnlineReviewPackageInfo.ReviewPackageInfo info = (OnlineReviewPackageInfo.ReviewPackageInfo) adapter.getItem(position);
            // A row click on the smart entry opens its page the same way the checkbox does, but
            // logs a separate event.
            if (TextUtils.equals("智能组题", info.name)) {
                openSmartPackageDetail();
                BoxLogUtils.logEvent("hzxx761");
                return;
            }
            BoxLogUtils.AssignHomeworkLog.log("1057", "danyuanfuxi", String.valueOf(info.type));
            logPackageChoice(info.type, true, false);
            ReviewPackageDetailFragment fragment = newFragment(getActivity(), ReviewPackageDetailFragment.class);
            Bundle bundle = new Bundle();
            // range_name is forwarded only when this fragment received one.
            if (getArguments().getString("range_name") != null) {
                bundle.putString("range_name", getArguments().getString("range_name"));
            }
            bundle.putString("class_id", classItem.classId);
            bundle.putString("jiaocai_id", textbookId);
            // Both detail paths pass homework_question_type 3.
            bundle.putInt("homework_question_type",3);
            bundle.putSerializable("package_info", info);
            fragment.setArguments(bundle);
            fragment.setFinishListener(new ReviewPackageDetailFragment.OnFragmentFinishListener() {
                @Override
                public void onFinish(ArrayList<String> selectQuestions) {
                    // The package's earlier ids are freed first so that reselecting the same
                    // questions on the detail page is not counted as duplicates of itself.
                    ArrayList<String> preSelectedQuestions = info.selectedQuestionIds;
                    if(preSelectedQuestions != null){
                        usedQuestions.removeAll(preSelectedQuestions);
                    }

                    //重新设置小题id列表
                    info.selectedQuestionIds.clear();
                    // As in the checkbox path, the ids kept here are added back to
                    // usedQuestions so that later packages filter against them.
                    info.selectedQuestionIds.addAll(selectQuestions);
                    // The size is taken before filtering, so the dialog can report how many of the
                    // returned ids were already used by other packages.
                    int totalCount = info.selectedQuestionIds.size();
                    if(usedQuestions!=null){
                        info.selectedQuestionIds.removeAll(usedQuestions);
                    }
                    int filteredCount = info.selectedQuestionIds.size();
                    info.selectedCount = filteredCount;
                    usedQuestions.addAll(info.selectedQuestionIds);
                    homeworkService.updateReviewPackage(info);
                    adapter.notifyDataSetChanged();
                    showFilteredDuplicateDialog(totalCount, filteredCount);
                }
            });

            showFragment(fragment);
        }
    };

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Lets listeners refresh the selected count once this screen is closed.
        homeworkService.notifyCountChanged();
    }

    /**
     * 点击打开智能组卷详情
     */
    private void openSmartPackageDetail() {
        // The detail page is opened with a fixed question count of 30, sort 1 and the from_mock
        // flag; the source tag decides which event is logged and whether a source is passed on.
        if (smartPackageInfo == null)
            return;
        HashMap<String, String> param = new HashMap<>();
        param.put("sort",1+"");
        ReviewPackageDetailFragment fragment = newFragment(getActivity(), ReviewPackageDetailFragment.class);
        Bundle bundle = new Bundle();
        bundle.putString("class_id", classItem.classId);
        bundle.putString("range_id", rangeId);
        if(TextUtils.equals(source, "source_unit")){
            BoxLogUtils.logEventWithParams("hzxx262", param, false);
            bundle.putString("source", "source_unit");
        } else if(TextUtils.equals(source, "source_week_report")){
            bundle.putString("source", "source_week_report");
            BoxLogUtils.logEventWithParams("hzxx154", param,false);
        }
        bundle.putSerializable("package_info", smartPackageInfo);

        bundle.putInt("question_count", 30);
        bundle.putInt("package_list_sort", 1);
        //区分从哪里跳转过去
        bundle.putBoolean("from_mock", true);
        bundle.putInt("homework_question_type",3);
        fragment.setArguments(bundle);
        fragment.setFinishListener(new ReviewPackageDetailFragment.OnFragmentFinishListener() {
            @Override
            public void onFinish(ArrayList<String> selectQuestions) {
                // Selections accumulate across visits: with 5 ids held and 8 returned, of which 2
                // are already used, totalCount is 13 and filteredCount 5 + 6 = 11, so the dialog
                // says 2 filtered, 11 left.
                int totalCount = smartPackageInfo.selectedQuestionIds.size();
                totalCount = totalCount + selectQuestions.size();
                if(usedQuestions!=null){
                    // Removing from selectQuestions changes the list handed back by the detail
                    // page, and the ids that remain are appended as new.
                    selectQuestions.removeAll(usedQuestions);
                }
                if(smartPackageInfo.selectedQuestionIds!=null){
                    selectQuestions.removeAll(smartPackageInfo.selectedQuestionIds);
                }
                smartPackageInfo.selectedQuestionIds.addAll(selectQuestions);
                usedQuestions.addAll(selectQuestions);
                int filteredCount = smartPackageInfo.selectedQuestionIds.size();
                smartPackageInfo.selectedCount = filteredCount;
                homeworkService.updateReviewPackage(smartPackageInfo);
                // The smart entry was appended as the last section, so the last adapter item is
                // replaced to show its new count.
                adapter.replaceLast(smartPackageInfo);
                showFilteredDuplicateDialog(totalCount, filteredCount);
            }
        });

        showFragment(fragment);
    }
}
