/*
 * Shows a class's study analysis as one pager page per subject. After the view is created it
 * fetches one book for the class, keyed by its class id. onGet stores the book, rebuilds the
 * parallel titles and fragments lists from it, and only then attaches the adapter to the pager and
 * binds the indicator to both. A non-VIP user gets exactly one page, chosen by their own subject
 * code, and no indicator. A VIP user gets one page per entry of showSubjects. A failed load, or an
 * empty or missing showSubjects, shows the empty view instead of pages.
 */
package com.cyvorio.rc.teacher.modules.classgroup.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.adapter.SimplePagerAdapter;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiClassBook;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.main.base.BoxEmptyView;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.MultiClassLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p>班级详情 -> 多学科学情</p>
 */
public class MultiClassStudyAnalysisFragment extends BaseUIFragment<UIFragmentHelper> {
    /**
     * Subject switcher that onGet binds to the pager; it stays hidden for non-VIP users and
     * whenever only one title was built.
     */
    @AttachViewId(R.id.ml_indicator)
    private MultiClassLayout indicatorLayout;

    /**
     * Taken from the UI helper in onViewCreatedImpl, so showEmpty only works once the view exists.
     */
    private BoxEmptyView emptyView;

    @AttachViewId(R.id.vp_class_detail_pager)
    private ViewPager classDetailPager;

    private MultiAdapter adapter;

    private ClassItem classItem;

    /**
     * Latest response from onGet; buildTabs reads its subject books, so it must be assigned before
     * buildTabs runs.
     */
    private OnlineMultiClassBook book;

    /**
     * fragments and titles are kept parallel: buildTabs adds one title and one fragment per page
     * in the same order, and the indicator matches titles to pager positions by index.
     */
    private List<BaseUIFragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        // Callers must pass the class under the "class_info" argument; onProcess dereferences
        // classItem.classId, so a missing argument fails there.
        classItem = (ClassItem) getArguments().getSerializable("class_info");
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_class_multi_analysis, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        setSlideable(true);
        getTitleBar().setTitle("班级学情");
        emptyView = getUIFragmentHelper().getBoxEmptyView();

        // MultiAdapter ignores the second argument; the adapter is not attached to the pager until
        // onGet has data.
        adapter = new MultiAdapter(getChildFragmentManager(), 0);
        //非VIP隐藏顶部切换科目栏
        if (!Utils.isVipUser()) {
            indicatorLayout.setVisibility(View.GONE);
        }
        // Starts the only fetch this page makes; its result comes back through onGet, or through
        // onFail on error.
        loadData(0, 1);
    }

    @Override
    public BaseObject onProcess(int type, int id, Object... params) {
        // type, id and params are ignored: every load requests the multi-subject book of this
        // fragment's class.
        String url = OnlineServices.getMultiClassBookUrl(classItem.classId);
        return new DataAcquirer<OnlineMultiClassBook>().get(url,
                new OnlineMultiClassBook());
    }

    @Override
    public void onGet(int type, int id, BaseObject result, Object... params) {
        super.onGet(type, id, result, params);
        book = (OnlineMultiClassBook) result;

        // Tabs are built before the empty check. A non-VIP user with no showSubjects still gets
        // one tab built, but the empty view is shown and the adapter is never set.
        buildTabs();

        if (book.showSubjects == null || book.showSubjects.size() == 0) {
            showEmpty();
            return;
        }

        //只有一科以上，才显示切换栏，只有1科不显示
        if (titles.size() == 1) {
            // For non-VIP users titles always has exactly one entry, so this repeats the earlier
            // hide; for VIP users it hides the bar when showSubjects yields a single page.
            indicatorLayout.setVisibility(View.GONE);
        }

        // Order matters: the adapter needs its fragments before it is set on the pager, and the
        // indicator binds to a pager that already has its adapter.
        adapter.setFragments(fragments);
        classDetailPager.setAdapter(adapter);
        indicatorLayout.bindViewPager(classDetailPager, titles);
    }

    @Override
    public void onFail(int type, int id, BaseObject result, Object... params) {
        super.onFail(type, id, result, params);
        showEmpty();
    }

    private void showEmpty() {
        emptyView.showEmpty(R.drawable.class_detail_empty_icon, "暂无学情");
    }

    /** 只教一门学科的老师的学科代码; 教几门的没有 */
    private static String subjectCode(String subject) {
        int bit = Arrays.asList("1", "2", "4", "8").indexOf(subject);
        return bit < 0 ? "" : new String[]{"0", "1", "2", "10"}[bit];
    }

    private void buildTabs() {
        // Clearing first keeps both lists from growing if onGet runs more than once.
        titles.clear();
        fragments.clear();

        if (!Utils.isVipUser()) {
            //非VIP，只添加一个班级学情页
            titles.add("数学");
            Bundle bundle = new Bundle();

            // subject 是任教学科的位 (1 数学, 2 语文, 4 英语, 8 科学), 这里按学科的代码 (0, 1, 2, 10) 分
            switch (subjectCode(Utils.getCurrentUser().subject)) {
                case "0":
                    bundle.putSerializable("class_study_analysis", book.subject0Book);
                    bundle.putString("subject_type", "0");
                    break;

                case "1":
                    bundle.putSerializable("class_study_analysis", book.subject1Book);
                    bundle.putString("subject_type", "1");
                    break;

                case "2":
                    bundle.putSerializable("class_study_analysis", book.subject2Book);
                    bundle.putString("subject_type", "2");
                    break;

                case "10":
                    bundle.putSerializable("class_study_analysis", book.subject10Book);
                    bundle.putString("subject_type", "10");
                    break;

                // An unknown subject falls back to the math analysis, tagged as subject type
                // "0".
                default:
                    bundle.putSerializable("class_study_analysis", book.subject0Book);
                    bundle.putString("subject_type", "0");
                    break;

            }
            // Every page also gets the class, under the same key this fragment reads in
            // onCreateImpl.
            bundle.putSerializable("class_info", classItem);
            // 班级学情的Fragment
            ClassStudyAnalysisFragment fragment = BaseUIFragment
                    .newFragment(getActivity(), ClassStudyAnalysisFragment.class);
            fragment.setArguments(bundle);
            fragment.setAnimationType(AnimType.ANIM_NONE);
            fragments.add(fragment);
            // Returning here means non-VIP users never get one page per showSubjects entry, even
            // when it lists several subjects.
            return;
        }

        if (book.showSubjects == null) {
            return;
        }

        // Duplicate entries in showSubjects produce duplicate pages, each with its own fragment
        // instance.
        for (String type : book.showSubjects) {
            Bundle bundle = new Bundle();
            switch (type) {
                case "0":
                    titles.add("数学");
                    bundle.putSerializable("class_study_analysis", book.subject0Book);
                    bundle.putString("subject_type", "0");
                    break;

                case "1":
                    titles.add("语文");
                    bundle.putSerializable("class_study_analysis", book.subject1Book);
                    bundle.putString("subject_type", "1");
                    break;

                case "2":
                    titles.add("英语");
                    bundle.putSerializable("class_study_analysis", book.subject2Book);
                    bundle.putString("subject_type", "2");
                    break;

                case "10":
                    titles.add("科学");
                    bundle.putSerializable("class_study_analysis", book.subject10Book);
                    bundle.putString("subject_type", "10");
                    break;

                // An unknown type falls back to math and is tagged "0", as in the non-VIP branch.
                default:
                    titles.add("数学");
                    bundle.putSerializable("class_study_analysis", book.subject0Book);
                    bundle.putString("subject_type", "0");
                    break;
            }
            bundle.putSerializable("class_info", classItem);

            // 班级学情的Fragment
            ClassStudyAnalysisFragment fragment = BaseUIFragment
                    .newFragment(getActivity(), ClassStudyAnalysisFragment.class);
            fragment.setArguments(bundle);
            fragment.setAnimationType(AnimType.ANIM_NONE);
            fragments.add(fragment);
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        classDetailPager.setOnPageChangeListener(null);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
    }

    /**
     * Passes straight through to SimplePagerAdapter; the type constructor argument is accepted but
     * never stored.
     */
    public static class MultiAdapter extends SimplePagerAdapter {

        public MultiAdapter(FragmentManager fm, int type) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return super.getItem(position);
        }
    }

}
