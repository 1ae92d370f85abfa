/*
 * Lists the intensive-practice packages of one subject. From this list a teacher can either open a
 * package to pick questions or mark it selected directly. Each package's state is held twice: in
 * the list item's flag and questionTypeNames, and in a SelectionPackage that HomeworkService keeps
 * under the item's uniqueKey. Opening a package hands a SelectionPackage to a detail fragment.
 * When that fragment ends, a callback reads the service copy back into the list item and redraws
 * the list. Arguments must be set before onCreateImpl, because view setup reads subjectInfo.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.beans.OnlineIntensiveInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.IntensivePackageAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.FreeQuestionFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.FreeQuestionHelper;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.EventConsts;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;

import java.util.HashMap;

public class IntensivePackageFragment extends BaseUIFragment<UIFragmentHelper> {

    private ListView typeListView;
    private IntensivePackageAdapter packageAdapter;
    private HomeworkService homeworkService;
    /**
     * Subject data from the "subject_data" argument. Its packages fill the list, so the view
     * cannot be built without it.
     */
    private OnlineIntensiveInfo.IntensiveItemInfo subjectInfo;
    /**
     * Subject code from the "subject_type" argument. It is sent as the "subject" value of every
     * tracking event and passed on to the detail fragment.
     */
    private String subjectType;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(false);
        setAnimationType(AnimType.ANIM_NONE);
        if (getArguments() != null) {
            subjectInfo = (OnlineIntensiveInfo.IntensiveItemInfo) getArguments().getSerializable("subject_data");
            subjectType = getArguments().getString("subject_type");
        }
        // Looks up the assignment service through the activity under a fixed name. This fragment
        // and the detail fragments read and write package selections through this service, keyed
        // by package uniqueKey.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        trackUmengEvent(EventConsts.intensiveSelectActive);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        View view = View.inflate(getActivity(), R.layout.layout_intensive_assign_type, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        typeListView = (ListView) view.findViewById(R.id.lv_type);
        packageAdapter = new IntensivePackageAdapter(BaseApp.getAppContext());
        // Reads subjectInfo without a null check, so a missing "subject_data" argument fails here.
        packageAdapter.setItems(subjectInfo.packages);
        // Edit opens the package detail. Select stores the package from the item's current fields
        // without opening anything.
        packageAdapter.setOnPackageClickListener(new IntensivePackageAdapter.OnPackageClickListener() {
            @Override
            public void onEditClick(int position) {
                openPackage(position);
            }

            @Override
            public void onSelectClick(int position) {
                OnlineIntensiveInfo.IntensivePackageInfo packageInfo = packageAdapter.getItem(position);
                savePackage(packageInfo);
            }
        });
        typeListView.setAdapter(packageAdapter);
        // Tapping a row does the same as the row's edit control.
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                openPackage(position);
            }
        });
    }

    /**
     * Opens the package at the given position in one of two detail screens, chosen by the item's
     * fourth-level section name. The screen gets the service's stored SelectionPackage when one
     * exists, so earlier choices are kept; otherwise a package is built from the item.
     */
    private void openPackage(int position) {
        final OnlineIntensiveInfo.IntensivePackageInfo packageInfo = packageAdapter.getItem(position);
        OnlineCourseTree.Course.SelectionPackage selectionPackage = homeworkService.getSelectionPackage(packageInfo.uniqueKey);
        if (selectionPackage == null) {
            selectionPackage = toSelectionPackage(packageInfo);
        }

        // Only this one fixed section name routes to FreeQuestionFragment. Every other name,
        // including an empty one, takes the IntensivePackageInfoFragment branch.
        if (!TextUtils.isEmpty(packageInfo.fourthLevelSectionName) && TextUtils.equals("自由组题", packageInfo.fourthLevelSectionName)) {
            // A package in this branch with null or empty tabs only shows a toast and opens
            // nothing.
            if (packageInfo.tabs == null || packageInfo.tabs.size() == 0) {
                ToastUtil.showToast(getContext(), "抱歉，本课时暂时没有题哦～");
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("packageInfo", packageInfo);
            FreeQuestionFragment fragment = newFragment(getContext(), FreeQuestionFragment.class);
            fragment.setArguments(bundle);
            fragment.selectionPackage = selectionPackage;
            // The helper singleton is reset before each free-question screen is shown, so it
            // starts fresh for this package.
            FreeQuestionHelper.getInstance().reset();
            // Runs when the free-question screen finishes and copies the service's stored
            // selection back into the list item. Example: a stored rightCount of 3 with three
            // knowledge names sets flag to 3 and replaces questionTypeNames with those three. If
            // nothing is stored, flag becomes 0 and the names are cleared.
            fragment.setOnFragmentFinishListener(new FreeQuestionFragment.OnFragmentFinishListener() {
                @Override
                public void onFinish() {
                    OnlineCourseTree.Course.SelectionPackage selectionPackage = homeworkService.getSelectionPackage(packageInfo.uniqueKey);
                    if (selectionPackage != null) {
                        packageInfo.flag = selectionPackage.rightCount;
                        packageInfo.questionTypeNames.clear();
                        if (packageInfo.flag > 0) {
                            packageInfo.questionTypeNames.addAll(selectionPackage.knowledgeNames);
                        }
                    } else {
                        packageInfo.flag = 0;
                        packageInfo.questionTypeNames.clear();
                    }
                    packageAdapter.notifyDataSetChanged();
                }
            });
            trackUmengEvent(EventConsts.intensiveFreeBagClick);
            trackBoxEvent(BoxLogUtils.EnglishHWLog.intensiveFreeQuestionClick);
            showFragment(fragment);
        } else {
            final IntensivePackageInfoFragment infoFragment = newFragment(getActivity(), IntensivePackageInfoFragment.class);
            // The package and subjectType must be set before the fragment's view is created,
            // because its view setup reads both.
            infoFragment.setSelectionPackage(selectionPackage);
            infoFragment.subjectType = this.subjectType;
            Bundle bundle = new Bundle();
            // A type_from of 2 makes the base detail fragment load through loadData(1, 1) instead
            // of its default load.
            bundle.putInt("type_from", 2);
            bundle.putString("key_courseId", packageInfo.fourthLevelSectionId);
            infoFragment.setArguments(bundle);
            // PackageInfoFragment fires this from onDestroyImpl. The list item is then refreshed
            // from the service after the detail screen is torn down, by the same rules as the
            // free-question callback.
            infoFragment.setOnFragmentFinishListener(new PackageInfoFragment.OnFragmentFinishListener() {
                @Override
                public void onFragmentFinish() {
                    OnlineCourseTree.Course.SelectionPackage selectionPackage = homeworkService.getSelectionPackage(packageInfo.uniqueKey);
                    if (selectionPackage != null) {
                        packageInfo.flag = selectionPackage.rightCount;
                        packageInfo.questionTypeNames.clear();
                        if (packageInfo.flag > 0) {
                            packageInfo.questionTypeNames.addAll(selectionPackage.knowledgeNames);
                        }
                    } else {
                        packageInfo.flag = 0;
                        packageInfo.questionTypeNames.clear();
                    }
                    packageAdapter.notifyDataSetChanged();
                }
            });
            showFragment(infoFragment);
        }
    }

    /**
     * Sends an analytics event whose only parameter is the subject type.
     */
    private void trackUmengEvent(String id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("subject", subjectType);
        UmengUtils.logEvent(id, map);
    }

    /**
     * Public hook to redraw the list. It does nothing before the view has created the adapter.
     */
    public void refreshAdapter() {
        if (packageAdapter != null) {
            packageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses the same subject-only parameter map as trackUmengEvent, but sends it through
     * BoxLogUtils.
     */
    private void trackBoxEvent(String id) {
        HashMap<String, String> now = new HashMap<>();
        now.put("subject", subjectType);
        BoxLogUtils.logEventWithParams(id, now, false);
    }

    /**
     * Builds the package from the list item's current flag and names and passes it to the service,
     * without opening any detail screen.
     */
    private void savePackage(OnlineIntensiveInfo.IntensivePackageInfo packageInfo) {
        OnlineCourseTree.Course.SelectionPackage selectionPackage = toSelectionPackage(packageInfo);
        homeworkService.clearSelectionPackage(selectionPackage);
    }

    /**
     * Fills a SelectionPackage from a list item. If the service already stores an instance for the
     * same uniqueKey, that instance is reused so the updated fields land on it; otherwise a new
     * one is created.
     */
    private OnlineCourseTree.Course.SelectionPackage toSelectionPackage(OnlineIntensiveInfo.IntensivePackageInfo packageInfo) {
        OnlineCourseTree.Course.SelectionPackage selectionPackage = homeworkService.getSelectionPackage(packageInfo.uniqueKey);
        if (selectionPackage == null) {
            selectionPackage = new OnlineCourseTree.Course.SelectionPackage();
        }
        selectionPackage.packageName = packageInfo.packageName;
        selectionPackage.courseSectionId = packageInfo.fourthLevelSectionId;
        selectionPackage.packageId = packageInfo.uniqueKey;
        selectionPackage.knowledgeText = packageInfo.questionTypes;
        selectionPackage.questionNum = packageInfo.totalCount;
        selectionPackage.rightCount = packageInfo.flag;
        selectionPackage.questionIdList = packageInfo.questionIds;
        // isEssence supplies both sortIndex and isEssence.
        selectionPackage.sortIndex = packageInfo.isEssence;
        // The chosen ids are copied only when flag is above zero. Example: flag 2 with names [a,
        // b] gives knowledgeNames and questionIds of [a, b] and selectedCount 2. Flag 0 leaves
        // both lists empty, whatever names the item holds.
        selectionPackage.knowledgeNames.clear();
        if(selectionPackage.rightCount > 0) {
            selectionPackage.knowledgeNames.addAll(packageInfo.questionTypeNames);
        }
        // 作业服务按 selectedCount 计数, 按 questionIds 和 isEssence 提交题包
        selectionPackage.selectedCount = selectionPackage.rightCount;
        selectionPackage.questionIds.clear();
        selectionPackage.questionIds.addAll(selectionPackage.knowledgeNames);
        selectionPackage.isEssence = packageInfo.isEssence;
        return selectionPackage;
    }
}
