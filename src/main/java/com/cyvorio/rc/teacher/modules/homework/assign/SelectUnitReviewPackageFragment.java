/*
 * Lets a teacher pick review questions from unit review packages for one class, textbook and
 * range, all taken from the fragment arguments. The fetched packages appear as tabs of a ViewPager
 * whose pages come from UnitReviewOuterAdapter. The selection itself lives in the HomeworkService
 * obtained from the activity, and this fragment observes its count to show or hide the bottom bar.
 * Browsing copies the selection and package data into this fragment's own arguments and hands that
 * bundle to the preview screen. Leaving asks for confirmation while questions are selected, and
 * the count listener is registered when the view is built and removed on destroy.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.beans.OnlineNewUnitReviewPackageInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineReviewPackageInfo;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.practice.UnitReviewOuterAdapter;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.TitleBackListenAdapter;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelectUnitReviewPackageFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View bottomBar;
    private TextView selectedNumText;
    private TextView browseButton;

    private UnitReviewOuterAdapter adapter;

    private String textbookId;
    private String rangeId;
    private String homeworkType;
    private ClassItem classItem;
    private String source;

    private HomeworkService homeworkService;
    private CommonDialog exitDialog;

    @SuppressLint("WrongConstant")
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        if (getArguments() != null) {
            textbookId = getArguments().getString("jiaocai_id");
            classItem = (ClassItem) getArguments().getSerializable("class_item");
            rangeId = getArguments().getString("range_id");
            homeworkType = getArguments().getString("homework_type");
            source = getArguments().getString("source", "");
        }
        // The service is looked up by name from the activity, so selection state is kept in it
        // rather than in this fragment.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_unit_review_package, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("选择复习题包");
        getUIFragmentHelper().getTitleBar().setTitleBarListener(new TitleBackListenAdapter() {
            @Override
            public void onBackClick(View button) {
                BoxLogUtils.AssignHomeworkLog.log("1060", "danyuanfuxi", "0");
                finish();
            }
        });
        viewPager = (ViewPager) view.findViewById(R.id.vp_unit_review);
        tabLayout = (TabLayout) view.findViewById(R.id.tablayout_unit_review);
        bottomBar = view.findViewById(R.id.rl_bottom);
        // Hidden until countListener reports a positive count.
        bottomBar.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(bottomBar, View.GONE);
        selectedNumText = (TextView) view.findViewById(R.id.tv_selected_num);
        browseButton = (TextView) view.findViewById(R.id.tv_btn);
        browseButton.setText("浏览习题");
        browseButton.setOnClickListener(this);
        // Registered before the data loads so selection changes made in the pages update the bar.
        // It is removed in onDestroyImpl.
        homeworkService.addOnCountChangedListener(countListener);
        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int loadType, int pageNum, Object... params) {
        DataAcquirer<OnlineNewUnitReviewPackageInfo> dataAcquirer = new DataAcquirer<>();
        // Requires the class_item argument, because its classId is part of the package-list URL
        // together with the textbook and range ids.
        return dataAcquirer.get(OnlineServices.buildReviewHomeworkPackageListUrl(classItem.classId, textbookId, rangeId), new OnlineNewUnitReviewPackageInfo());
    }

    @Override
    public void onGet(int loadType, int pageNum, BaseObject result, Object... params) {
        super.onGet(loadType, pageNum, result, params);
        OnlineNewUnitReviewPackageInfo info = (OnlineNewUnitReviewPackageInfo) result;
        loadUnitPackages(info);
    }

    @Override
    public void onFail(int loadType, int pageNum, BaseObject result, Object... params) {
        super.onFail(loadType, pageNum, result, params);
        // Shows content even when loading fails, leaving an empty pager with no adapter.
        showContent();
    }

    private void loadUnitPackages(OnlineNewUnitReviewPackageInfo info) {
        // Without packages no adapter is created and adapter stays null.
        if (info != null
                && info.packages != null) {
            adapter = new UnitReviewOuterAdapter(getChildFragmentManager(), getContext(), getArguments(), info.packages);
            viewPager.setAdapter(adapter);
            for (int i = 0; i < info.packages.size(); i++) {
                tabLayout.addTab(tabLayout.newTab());
            }
            // Binds the tabs to the pager pages so that swiping and tab taps stay in sync.
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.tv_btn) {
            BoxLogUtils.AssignHomeworkLog.log("1061", "danyuanfuxi", "0");
            // Ids are read before showPreviewFragment re-registers each package's question ids
            // under its type.
            ArrayList<String> result = homeworkService.getTabIds();
            showPreviewFragment(result);
            // Only these two sources log an extra event. Any other source logs just the browse
            // event above.
            if (TextUtils.equals(source, "source_unit")) {
                BoxLogUtils.logEvent("hzxx264");
            } else if (TextUtils.equals(source, "source_week_report")) {
                BoxLogUtils.logEvent("hzxx156");
            }
        }
    }


    private HomeworkService.OnCountChangedListener countListener = new HomeworkService.OnCountChangedListener() {
        @Override
        public void onCountChanged(int count) {
            // A count of 3 shows 已选 3 题. Zero or less hides the bar.
            if (count > 0) {
                selectedNumText.setText("已选 " + count + " 题");
                bottomBar.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(bottomBar, View.VISIBLE);
            } else {
                bottomBar.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(bottomBar, View.GONE);
            }
        }
    };

    /**
     * Writes into this fragment's own arguments bundle and passes that same bundle to the preview
     * fragment, so values such as homework_type stay overwritten here afterwards.
     */
    private void showPreviewFragment(ArrayList<String> ids) {
        getArguments().putString("homework_type", "homework_type_review");
        getArguments().putSerializable("class_item", classItem);
        getArguments().putStringArrayList("practice_section_question_ids", ids);
        ArrayList<Integer> titles = new ArrayList<>();
        Set<Map.Entry<String, OnlineCourseTree.Course.SelectionPackage>> set = homeworkService.getPackageMap().entrySet();
        // Each package value is cast to ReviewPackageInfo. titles gets one type per package, so
        // two packages of the same type add that type twice.
        for (Map.Entry<String, OnlineCourseTree.Course.SelectionPackage> entry : set) {
            int type = ((OnlineReviewPackageInfo.ReviewPackageInfo) entry.getValue()).type;
            ArrayList<String> reviewIds = ((OnlineReviewPackageInfo.ReviewPackageInfo) entry.getValue()).questionIds;
            titles.add(type);
            // 题包类型作题组的键：复习题入篮时按它定题型 (MathHomeworkBasket.createReviewEntries)
            homeworkService.setTabIds("" + type, reviewIds);
        }
        getArguments().putIntegerArrayList("practice_types", titles);
        getArguments().putString("subject_type", "0");
        getArguments().putString("homework_assign_type", homeworkType);
        getArguments().putBoolean("HOMEWORK_SHOW_MID_TERM_OR_FINAL_HEADER", true);
        if (getArguments().getString("range_name") != null) {
            getArguments().putString("range_name", getArguments().getString("range_name"));
        }
        getArguments().putString("source", source);
        PreviewAndEditQuestionFragment fragment = (PreviewAndEditQuestionFragment) Fragment.instantiate(getActivity(), PreviewAndEditQuestionFragment.class.getName(), getArguments());
        // Deletions made in the preview are removed from the service, and the pager is refreshed
        // so that its pages reflect the remaining selection.
        fragment.setOnQuestionDeleteListener(new PreviewAndEditQuestionFragment.OnQuestionDeleteListener() {
            @Override
            public void onQuestionsDeleted(List<String> deletedIds) {
                homeworkService.removeIds(deletedIds);
                adapter.notifyDataSetChanged();
            }
        });
        showFragment(fragment);
    }

    @Override
    public void finish() {
        // The dialog is built on every back action unless one is already open, but shown only when
        // questions are selected.
        // Confirming (result 0) calls the base finish directly, which avoids re-entering this
        // override and showing the dialog again.
        if (exitDialog != null && exitDialog.isShown()) {
            return;
        }
        exitDialog = DialogUtils.showMessageDialog(getActivity(), "退出后将清空已选习题<br/>确定退出？", "确定", "取消", "", new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog mFrameDialog, int resultType) {
                if (resultType == 0) {
                    SelectUnitReviewPackageFragment.super.finish();
                }
                mFrameDialog.dismiss();
            }
        });
        // When nothing is selected, the dialog just built is not shown and the fragment closes at
        // once.
        if (homeworkService.getSelectedCount() > 0 && exitDialog != null && !exitDialog.isShown()) {
            exitDialog.show(this);
        } else {
            super.finish();
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // notifyCountChanged runs while countListener is still registered. The listener is removed
        // only after it.
        homeworkService.notifyCountChanged();
        homeworkService.removeOnCountChangedListener(countListener);
    }
}
