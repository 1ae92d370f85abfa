/*
 * Lists the question packages of one English course and keeps each package row's selection count
 * and chosen question ids in step with the shared homework service. onCreateImpl fetches the
 * service and runs refreshPackageSelection before the view exists. onViewCreatedImpl then shows
 * the first intensive item's packages and wires row taps and edit clicks to openPackage and select
 * clicks to saveSelectionPackage. After a package editor finishes, its callback re-reads that
 * package's state from the service and redraws the list.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.type;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree.Course.SelectionPackage;
import com.cyvorio.rc.teacher.modules.beans.OnlineEnCourseTree;
import com.cyvorio.rc.teacher.modules.beans.OnlineIntensiveInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.IntensivePackageAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.IntensivePackageInfoFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.PackageInfoFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.FreeQuestionFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;

public class TypeEnSelectionFragment extends BaseUIFragment<UIFragmentHelper> {

    private ListView packageList;
    private IntensivePackageAdapter packageAdapter;//套餐adapter
    private HomeworkService homeworkService;

    /**
     * Must be set before the fragment is created, since onCreateImpl reads it; when it is null,
     * nothing is synced and the list stays empty.
     */
    public OnlineEnCourseTree.EnCourse enCourse;
    public String sourceName;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        refreshPackageSelection();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_english_type, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        packageList = (ListView) view.findViewById(R.id.type_list);
        packageAdapter = new IntensivePackageAdapter(BaseApp.getAppContext());
        if (enCourse != null && enCourse.intensiveItems != null && enCourse.intensiveItems.size() > 0) {
            // Only the first intensive item's packages are listed, although
            // refreshPackageSelection walks every item.
            packageAdapter.setItems(enCourse.intensiveItems.get(0).packages);
        }
        packageAdapter.setOnPackageClickListener(new IntensivePackageAdapter.OnPackageClickListener() {
            @Override
            public void onEditClick(int position) {
                openPackage(position);
            }

            @Override
            public void onSelectClick(int position) {
                // The select button builds a package from the row's current flag and names and
                // passes it to the service.
                BoxLogUtils.logEvent("8052");
                OnlineIntensiveInfo.IntensivePackageInfo info = packageAdapter.getItem(position);
                saveSelectionPackage(info);
            }
        });
        packageList.setAdapter(packageAdapter);
        packageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                openPackage(position);
            }
        });
    }

    /**
     * The first pass copies each package's stored state into its row, using flag = selectedCount
     * and questionTypeNames = questionIds, and resets rows with no stored package to 0 and empty.
     * The second pass then pushes every row with flag > 0 back through saveSelectionPackage, so it
     * must run after the first.
     */
    public void refreshPackageSelection(){
        if(enCourse == null || enCourse.intensiveItems  == null)return;
        for(OnlineEnCourseTree.IntensiveItemInfo itemInfo: enCourse.intensiveItems){
            if(itemInfo == null || itemInfo.packages == null)continue;
            for(OnlineIntensiveInfo.IntensivePackageInfo pkgInfo: itemInfo.packages){
                // The lookup uses pkgInfo.uniqueKey; a null pkgInfo in the list is not skipped in
                // this loop.
                SelectionPackage sp = homeworkService.getSelectionPackage(pkgInfo.uniqueKey);
                if(sp != null){
                    pkgInfo.flag = sp.selectedCount;
                    pkgInfo.questionTypeNames.clear();
                    // With a stored count of 0, the names list stays empty even when the stored
                    // package has question ids.
                    if(sp.selectedCount > 0){
                        pkgInfo.questionTypeNames.addAll(sp.questionIds);
                    }
                }else{
                    pkgInfo.flag = 0;
                    pkgInfo.questionTypeNames.clear();
                }
            }
        }
        for(OnlineEnCourseTree.IntensiveItemInfo itemInfo: enCourse.intensiveItems) {
            if (itemInfo == null || itemInfo.packages == null) continue;
            for (OnlineIntensiveInfo.IntensivePackageInfo pkgInfo : itemInfo.packages) {
                if(pkgInfo != null && pkgInfo.flag >0){
                    saveSelectionPackage(pkgInfo);
                }
            }
        }
    }
    /**
     * Safe to call before the view exists: the adapter is only created in onViewCreatedImpl, and
     * until then the call does nothing.
     */
    public void refreshPackageList(){
        if(packageAdapter != null){
            packageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * index is an adapter position, so it refers to the first intensive item's packages. A package
     * not yet in the service gets a freshly built SelectionPackage to edit.
     */
    private void openPackage(int index){
        BoxLogUtils.logEvent("8053");
        final OnlineIntensiveInfo.IntensivePackageInfo info = packageAdapter.getItem(index);
        SelectionPackage sp = homeworkService.getSelectionPackage(info.uniqueKey);
        if(sp == null){
            sp = buildSelectionPackage(info);
        }

        // The package named "自由组题" opens the free-question editor, and every other package opens
        // the package-info editor.
        if(!TextUtils.isEmpty(info.packageName) && TextUtils.equals("自由组题", info.packageName)){//自由组题的时候
            // With no questions, a toast is shown and no editor opens.
            if(info.questions == null || info.questions.size() == 0){
                ToastUtils.showShortToast(getContext(),"抱歉，本课时暂时没有题哦～");
                return;
            }
            Bundle args = new Bundle();
            args.putSerializable("packageInfo",info);
            FreeQuestionFragment fragment = newFragment(getContext(), FreeQuestionFragment.class);
            fragment.setArguments(args);
            fragment.selectionPackage = sp;
            fragment.setOnFragmentFinishListener(new FreeQuestionFragment.OnFragmentFinishListener() {
                @Override
                public void onFinish() {
                    // The row state is reloaded from the service after editing; the local sp above
                    // is not reused here, so the row reflects whatever the editor left in the
                    // service.
                    SelectionPackage sp = homeworkService.getSelectionPackage(info.uniqueKey);
                    if(sp != null){
                        info.flag = sp.selectedCount;
                        info.questionTypeNames.clear();
                        if(info.flag > 0){
                            info.questionTypeNames.addAll(sp.questionIds);
                        }
                    }else{
                        info.flag = 0;
                        info.questionTypeNames.clear();
                    }
                    packageAdapter.notifyDataSetChanged();
                }
            });
            showFragment(fragment);
        }else {
            IntensivePackageInfoFragment fragment = newFragment(getActivity(), IntensivePackageInfoFragment.class);
            fragment.setSelectionPackage(sp);
            fragment.sourceName = sourceName;
            Bundle args = new Bundle();
            // The package-info editor is told where it was opened from and which course section to
            // load.
            args.putInt("type_from",2);
            args.putString("key_courseId",info.fourthLevelSectionId);
            fragment.setArguments(args);
            fragment.setOnFragmentFinishListener(new PackageInfoFragment.OnFragmentFinishListener() {
                @Override
                public void onFragmentFinish() {
                    SelectionPackage sp = homeworkService.getSelectionPackage(info.uniqueKey);
                    if(sp != null){
                        info.flag = sp.selectedCount;
                        info.questionTypeNames.clear();
                        if(info.flag > 0){
                            info.questionTypeNames.addAll(sp.questionIds);
                        }
                    }else{
                        info.flag = 0;
                        info.questionTypeNames.clear();
                    }
                    packageAdapter.notifyDataSetChanged();
                }
            });
            showFragment(fragment);
        }
    }

    /**
     * Builds the package from the row and hands it to the service's clearSelectionPackage.
     */
    private void saveSelectionPackage(OnlineIntensiveInfo.IntensivePackageInfo info){
        SelectionPackage sp = buildSelectionPackage(info);
        homeworkService.clearSelectionPackage(sp);
    }

    /**
     * Starts from the package the service returns for uniqueKey, or a new one, then overwrites it
     * from the row. Both selectedCount and rightCount take the row's flag. For example, flag 3
     * with names [a, b, c] fills questionIds and knowledgeNames with those three. Flag 0 empties
     * both lists even if the row still lists names.
     */
    private SelectionPackage buildSelectionPackage(OnlineIntensiveInfo.IntensivePackageInfo info){
        SelectionPackage sp = homeworkService.getSelectionPackage(info.uniqueKey);
        if(sp == null){
            sp = new SelectionPackage();
        }
        // 题包行的字段 (课、题型、总题数、题号、选中数 flag 与选中的题号) 放到题包详情和作业服务读的字段
        sp.packageName = info.packageName;
        sp.courseSectionId = info.fourthLevelSectionId;
        sp.packageId = info.uniqueKey;
        sp.knowledgeText = info.questionTypes;
        sp.questionNum = info.totalCount;
        sp.questionIdList = info.questionIds;
        sp.isEssence = info.isEssence;
        sp.selectedCount = sp.rightCount = info.flag;
        sp.questionIds.clear();
        sp.knowledgeNames.clear();
        if(sp.selectedCount >0){
            sp.questionIds.addAll(info.questionTypeNames);
            sp.knowledgeNames.addAll(info.questionTypeNames);
        }
        return sp;
    }

}
