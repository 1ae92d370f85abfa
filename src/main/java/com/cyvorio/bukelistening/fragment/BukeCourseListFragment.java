/*
 * Shows the courses of one category in a two-column grid. onViewCreatedImpl reads the category id
 * from the arguments and sets the header icon and a comeFrom code from it. It then builds the grid
 * and adapter and asks for the list. The framework runs onProcess to fetch the list and hands the
 * result to onGet, which fills the adapter. Tapping a course opens CourseDetailFragment with the
 * course id and that comeFrom code.
 */
package com.cyvorio.bukelistening.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.bukelistening.R;
import com.cyvorio.bukelistening.bean.BukeCourseListInfo;
import com.cyvorio.bukelistening.bean.BukeHomeInfo;
import com.cyvorio.bukelistening.fragment.adapter.BukeCourseAdapter;
import com.cyvorio.bukelistening.utils.OnlineServices;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类课程列表
 */
public class BukeCourseListFragment extends BaseUIFragment {
    @AttachViewStrId("rcl_courses")
    private RecyclerView courseList;

    @AttachViewStrId("img_back")
    private View backButton;

    @AttachViewStrId("img_category_icon")
    private ImageView categoryIcon;

    private BukeCourseAdapter adapter;

    private List<BukeHomeInfo.CourseList> courses = new ArrayList<>();

    private BukeCourseAdapter.CourseViewClickListener itemClickListener;

    /**
     * Defaults to "1" when there are no arguments or the key is absent. It selects both the header
     * icon and the request url.
     */
    private String categoryId = "1";

    /**
     * Action id shared by loadData, onProcess and onGet so they recognise this request.
     */
    private int requestCourseList = 4097;

    /**
     * Set only by the switch in initViews. An id outside "1" to "5" leaves it null and keeps the
     * layout's icon.
     */
    private String comeFrom;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_course_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        if(getArguments() != null){
            categoryId = getArguments().getString("bundle_args_category_id","1");
        }
        initViews();
        // Runs after initViews so that the adapter and click listener exist before onGet uses
        // them.
        loadData(requestCourseList,1);
    }

    private void initViews() {
        // Maps each category to its icon and to the comeFrom code sent with course clicks. The
        // codes do not follow the ids; for example, id "1" sends "4".
        switch(categoryId){
            case "1":
                categoryIcon.setImageResource(R.drawable.buke_category_guoxueyuan);
                comeFrom = "4";
                break;
            case "2":
                categoryIcon.setImageResource(R.drawable.buke_category_woyaobianxueba);
                comeFrom = "2";
                break;
            case "3":
                categoryIcon.setImageResource(R.drawable.buke_category_mingzhuwu);
                comeFrom = "5";
                break;
            case "4":
                categoryIcon.setImageResource(R.drawable.buke_category_shiyanshi);
                comeFrom = "6";
                break;
            case "5":
                categoryIcon.setImageResource(R.drawable.buke_category_kewaizhangzhishi);
                comeFrom = "3";
                break;
        }
        // The first argument becomes the left inset and the second the bottom inset (see
        // CourseItemDecoration's constructor). So cells in the right column are shifted by the
        // centering padding, and every cell gets dip2px(30f) below it.
        courseList.addItemDecoration(new CourseItemDecoration(getHorizontalPadding(),UIUtils.dip2px(30f)));
        courseList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new BukeCourseAdapter();
        courseList.setAdapter(adapter);
        itemClickListener = new BukeCourseAdapter.CourseViewClickListener() {
            @Override
            public void onCourseClick(BukeHomeInfo.CourseList courseList) {
                openCourseDetail(courseList.courseId);
            }
        };
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void openCourseDetail(String courseId){
        Bundle args = new Bundle();
        args.putString("bundle_args_course_id",courseId);
        args.putString("bundle_args_come_from",comeFrom);
        CourseDetailFragment fragment = (CourseDetailFragment) Fragment.instantiate(getActivity(),
                CourseDetailFragment.class.getName());
        fragment.setArguments(args);
        showFragment(fragment);
    }


    @Override
    public BaseObject onProcess(int action, int type, Object... exts) {
        if( action == requestCourseList){
            DataAcquirer acquirer = new DataAcquirer();
            return acquirer.acquire(OnlineServices.getCategoryCourseUrl(categoryId),new BukeCourseListInfo(),-1);
        }
        return super.onProcess(action, type, exts);
    }

    @Override
    public void onGet(int action, int type, BaseObject result, Object... exts) {
        super.onGet(action, type, result, exts);
        if(action == requestCourseList){
            courses.clear();
            // clear followed by addAll replaces the list on every response. The cast relies on
            // onProcess having built a BukeCourseListInfo for this action.
            courses.addAll(((BukeCourseListInfo)result).courseList);
            adapter.setCourseList(courses,itemClickListener);
        }
    }

    @Override
    public void onFail(int action, int type, BaseObject ext, Object... exts) {
        super.onFail(action, type, ext, exts);
    }

    /**
     * Returns half of the screen width beyond dip2px(332f), or 0 on narrower screens. Example: a
     * width of 1080 with dip2px(332f) returning 996 gives (1080 - 996) / 2 = 42.
     */
    public int getHorizontalPadding(){
        if(UIUtils.getScreenWidth(getActivity()) > UIUtils.dip2px(332f)){
            return (UIUtils.getScreenWidth(getActivity()) - UIUtils.dip2px(332f))/2;
        }
        return 0;
    }

    class CourseItemDecoration extends RecyclerView.ItemDecoration {

        private int rowSpacing;
        private int columnSpacing;

        public CourseItemDecoration(int rowSpacing,int columnSpacing){
            // The arguments are stored crosswise: the first parameter ends up in columnSpacing and
            // the second in rowSpacing.
            this.columnSpacing = rowSpacing;
            this.rowSpacing = columnSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // 所有格子设底部间距，右列格子另设左边距
            outRect.bottom = rowSpacing;
            outRect.left = columnSpacing;
            // The parity of the layout position picks the column in this two-span grid. Position 4
            // gives 0 and stays flush left; position 5 gives 1 and keeps the left offset.
            int mod = parent.getChildLayoutPosition(view) % 2;
            if(mod == 0){
                outRect.left = 0;
            }
        }
    }
}
