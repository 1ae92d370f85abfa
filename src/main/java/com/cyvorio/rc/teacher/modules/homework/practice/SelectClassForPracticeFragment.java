/*
 * Lets a teacher pick one class before assigning review practice, then opens the matching next
 * screen. onCreateImpl copies the practice title, subject, homework type and source from the
 * arguments. onViewCreatedImpl loads classes whose transfer_state is "0" from the local ClassTable
 * into a SelectClassListAdapter, or shows an empty state with create and join tabs when there are
 * none. Tapping a row stores the selection and calls gotoNextFragment, and so does the bottom
 * button. gotoNextFragment reads the adapter's selected class and, based on subject and homework
 * type, opens either the review-package screen or the review-range screen with a bundle that
 * carries that class.
 */
package com.cyvorio.rc.teacher.modules.homework.practice;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.classgroup.create.CreateClassFragment;
import com.cyvorio.rc.teacher.modules.classgroup.detail.SearchClassFragment;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectMidTermReviewPackageFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectReviewRangeFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.TitleBackListenAdapter;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;

@Scene("mathAssignReviewPractice")
public class SelectClassForPracticeFragment extends BaseUIFragment<UIFragmentHelper> {

    @AttachViewId(R.id.lv_practice_class_list)
    private ListView mLvClassList;

    @AttachViewId(R.id.tv_btn)
    private TextView mConfirmBtn;

    private SelectClassListAdapter mAdapter;
    private String mHomeworkType;
    private String mSubject;

    private int mPracticeType;
    private String mTitle;
    private String mSource;

    /**
     * Shared by the bottom button and the two empty-state tabs, and dispatched by view id, so a
     * view with any other id that is given this listener does nothing.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_btn:
                    gotoNextFragment();
                    break;
                case R.id.create_class_tab:
                    showFragment((CreateClassFragment) Fragment.instantiate(getActivity(),
                            CreateClassFragment.class.getName()));
                    break;
                case R.id.join_class_tab:
                    showFragment((SearchClassFragment) Fragment.instantiate(getActivity(),
                            SearchClassFragment.class.getName()));
                    break;
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
        // Without arguments every field keeps its default: null strings and 0 for the practice
        // type, and mHomeworkType stays null.
        if(getArguments()!= null){
            mPracticeType = getArguments().getInt("practice_type");
            mTitle = getArguments().getString("practice_title");
            mSubject = getArguments().getString("subject_type");
            // The int is turned into a string so gotoNextFragment can compare it with "31", "32"
            // and "3"; a missing key gives getInt's default of 0 and so "0".
            mHomeworkType = "" + getArguments().getInt("homework_type");
            // Defaults to an empty string, so both source comparisons in gotoNextFragment fail and
            // no source is forwarded.
            mSource = getArguments().getString("source", "");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getContext(), R.layout.layout_practice_select_class, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);

        getTitleBar().setTitle(mTitle != null ? mTitle : "");

        // Replaces the default back handling so a log event is recorded before the fragment
        // finishes.
        getUIFragmentHelper().getBoxTitleBar().setTitleBarListener(new TitleBackListenAdapter() {
            @Override
            public void onBackClick(View v) {
                BoxLogUtils.AssignHomeworkLog.log("1049","danyuanfuxi","0");
                finish();
            }
        });

        // Only rows whose transfer_state column is "0" are offered; a null or empty result selects
        // the empty-state branch below.
        List<ClassItem> classItemList = DataBaseManager.getInstance().getTable(ClassTable.class).query("transfer_state=?", new String[]{"0"}, null);

        TextView headerView = new TextView(getActivity());
        headerView.setText("请选择班级");
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                UIUtils.dip2px(40)));
        headerView.setTextColor(ContextCompat.getColor(getActivity(),R.color.color_313851));
        headerView.setTypeface(Typeface.DEFAULT_BOLD);
        headerView.setGravity(Gravity.CENTER_VERTICAL);
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        headerView.setPadding(UIUtils.dip2px(16),0,0,0);
        // The header takes list position 0, but selection uses the adapter's own row listener and
        // its adapter index, not ListView item clicks, so the header does not shift the selected
        // index.
        mLvClassList.addHeaderView(headerView);

        mAdapter = new SelectClassListAdapter(getContext());
        mLvClassList.setAdapter(mAdapter);
        // Gives the adapter the subject code for its per-subject availability check.
        mAdapter.setSubject(mSubject);
        mAdapter.setOnItemSelectedListener(new SelectClassListAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // A row tap both selects and navigates, so the bottom button only repeats
                // navigation for the class already stored.
                mAdapter.setSelectedPosition(index);
                BoxLogUtils.AssignHomeworkLog.log("1047","danyuanfuxi","0");
                gotoNextFragment();
            }
        });
        View contentView = view.findViewById(R.id.rl_content);

        view.findViewById(R.id.create_class_tab).setOnClickListener(mClickListener);
        view.findViewById(R.id.join_class_tab).setOnClickListener(mClickListener);
        View tabView = view.findViewById(R.id.tab_create_or_join_class);

        // With classes, the list is shown and the create/join tabs are hidden; otherwise the list
        // is hidden and the tabs are shown above the shared empty view.
        if(classItemList != null && !classItemList.isEmpty()){
            mAdapter.setItems(classItemList);
            contentView.setVisibility(View.VISIBLE);
            tabView.setVisibility(View.GONE);
        }else{
            contentView.setVisibility(View.GONE);
            tabView.setVisibility(View.VISIBLE);
            getUIFragmentHelper().getBoxEmptyView().setTopMargin(UIUtils.dip2px(124));
            getUIFragmentHelper().getBoxEmptyView().showEmpty(
                    R.drawable.icon_class_empty,
                    "您还没有任何班级",
                    "建议创建班级或添加现有班级",
                    null, null);
        }

        // 底部按钮显示为下一步
        mConfirmBtn.setText("下一步");
        mConfirmBtn.setOnClickListener(mClickListener);
    }

    /**
     * Needs a selected class: with none, it shows a toast and stays on this screen.
     */
    private void gotoNextFragment() {
        ClassItem classItem = mAdapter.getSelectedItem();
        if (classItem == null) {
            ToastUtil.showToast(getContext(), "请选择班级");
            return;
        }
        Bundle bundle = new Bundle();

        // Only "source_unit" and "source_final" are forwarded, each with its own event; any other
        // source leaves "source" out of the bundle.
        if(TextUtils.equals(mSource, "source_unit")){
            bundle.putString("source", "source_unit");
            BoxLogUtils.logEvent("hzxx258");
        } else if(TextUtils.equals(mSource, "source_final")){
            bundle.putString("source", "source_final");
            BoxLogUtils.logEvent("hzxx270");
        }

        HashMap<String, String> reviewAllHashMap = new HashMap<>();

        // Subject "0" with homework type 31 is the final review: it stores homework_type 32 in
        // preferences and sends homework_type "32" while keeping the question type "31".
        if("0".equals(mSubject) && "31".equals(mHomeworkType)){
            reviewAllHashMap.put("type","qimo");
            BoxLogUtils.logEventWithParams("mfx004",reviewAllHashMap,false);
            AppPreferences.setValue("homework_type",32);
            bundle.putString("homework_type", "32");
            bundle.putString("homework_question_type", "31");
            bundle.putSerializable("class_item", classItem);
            bundle.putString("final_homework_type", "homework_type_final_review");

            showFragment((SelectMidTermReviewPackageFragment) Fragment.instantiate(getActivity(),
                    SelectMidTermReviewPackageFragment.class.getName(), bundle));
        }else if("0".equals(mSubject) && "32".equals(mHomeworkType)){
            reviewAllHashMap.put("type","qizhong");
            BoxLogUtils.logEventWithParams("mfx004",reviewAllHashMap,false);
            BoxLogUtils.logEvent("hzxx472");
            bundle.putString("homework_type", "32");
            bundle.putString("homework_question_type", "32");
            bundle.putSerializable("class_item", classItem);
            bundle.putString("final_homework_type", "homework_type_mid_term_review");

            showFragment((SelectMidTermReviewPackageFragment) Fragment.instantiate(getActivity(),
                    SelectMidTermReviewPackageFragment.class.getName(), bundle));
        }else{
            if("3".equals(mHomeworkType)){
                reviewAllHashMap.put("type","danyuan");
            }
            BoxLogUtils.logEventWithParams("mfx004",reviewAllHashMap,false);
            BoxLogUtils.AssignHomeworkLog.log("1048","danyuanfuxi","0");
            bundle.putSerializable("class_item", classItem);
            bundle.putString("homework_type", mHomeworkType);
            // newFragment creates the fragment without arguments, so the bundle is attached before
            // it is shown.
            SelectReviewRangeFragment fragment = newFragment(getActivity(), SelectReviewRangeFragment.class);
            fragment.setArguments(bundle);
            showFragment(fragment);
        }




    }

}
