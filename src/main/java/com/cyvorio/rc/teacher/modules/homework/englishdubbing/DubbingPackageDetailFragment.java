/*
 * Shows one album: a header view with cover, name, source, intro and assigned-count sits above a
 * two-column grid of the album's questions, and tapping a question opens its video detail.
 * onCreateImpl reads the album id from the arguments. onViewCreatedImpl inflates the header, finds
 * its views and starts the load; onProcess fetches the album, and onGet binds the result. onGet
 * writes into the header views, so it depends on onViewCreatedImpl having run. The fetched
 * detailInfo is kept so openQuestion can index its question list.
 */
package com.cyvorio.rc.teacher.modules.homework.englishdubbing;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlinePackageDetailInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.BaseRecyclerAdapter;
import com.cyvorio.rc.teacher.modules.homework.adapter.EnDubbingPackageDetailAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

/**
 * Description:题目列表
 */

public class DubbingPackageDetailFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Argument key for back-button visibility; when absent, the button is shown.
     */
    public static String SLIDABLE_ARG = "slidable";

    private ImageView ivCover;
    private TextView tvName, tvIntro, tvFrom, tvPublished;
    private RecyclerView typeList;

    private int packageId;
    private String subjectType;

    private OnlinePackageDetailInfo detailInfo;

    private HomeworkService homeworkService;
    private View headerView;

    private EnDubbingPackageDetailAdapter detailAdapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setAnimationType(AnimType.ANIM_NONE);

        if (getArguments() != null) {
            // Uses the "subject_data" int that DubbingPackageFragment.openPackageDetail puts in
            // the bundle; a missing key gives 0.
            packageId = getArguments().getInt("subject_data");
            subjectType = getArguments().getString("subject_type");
        }

        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
    }


    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_en_dubbing_package_detail, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The back button is shown when there are no arguments or the slidable flag is absent, and
        // hidden only when it is explicitly false.
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(getArguments() != null ? getArguments().getBoolean(SLIDABLE_ARG, true) : true);
        getUIFragmentHelper().getBoxTitleBar().setTitle("专辑详情");

        // The header is inflated without a parent and handed to the adapter later in onGet, while
        // the list itself comes from the fragment's own layout.
        headerView = View.inflate(getActivity(), R.layout.layout_en_dubbing_package_detail_header, null);
        ivCover = (ImageView) headerView.findViewById(R.id.iv_package_icon);
        tvName = (TextView) headerView.findViewById(R.id.tv_package_name);
        tvIntro = (TextView) headerView.findViewById(R.id.tv_package_intro);
        tvFrom = (TextView) headerView.findViewById(R.id.tv_package_from);
        tvPublished = (TextView) headerView.findViewById(R.id.tv_package_published);
        typeList = (RecyclerView) view.findViewById(R.id.lv_type);

        BoxLogUtils.logEvent(BoxLogUtils.EnglishHWLog.W);

        // Starts the album load; the fetch runs in onProcess and its result arrives in onGet.
        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int id, int what, Object... params) {
        // The album URL depends only on packageId; DataAcquirer fills a new
        // OnlinePackageDetailInfo from the response.
        String url = OnlineServices.buildAlbumDetailUrl(packageId);
        return new DataAcquirer<OnlinePackageDetailInfo>().get(url, new OnlinePackageDetailInfo());
    }

    @Override
    public void onGet(int id, int what, BaseObject result, Object... params) {
        super.onGet(id, what, result, params);
        detailInfo = (OnlinePackageDetailInfo) result;

        // An album with no questions shows only the empty view. The header texts stay unset, and
        // the grid gets no adapter or click listener.
        if (detailInfo.questionItems.isEmpty()) {
            getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_empty_default, "题库建设中，敬请期待");
            return;
        }
        tvName.setText(detailInfo.albumName);
        tvFrom.setText("来源：" + detailInfo.source);
        tvIntro.setText(detailInfo.description);
        // For example, a totalTimes of 12 reads "被布置12次".
        tvPublished.setText("被布置" + detailInfo.totalTimes + "次");
        ImageUtil.displayImage(detailInfo.albumCoverImg, ivCover, R.drawable.default_campaign_bg);

        //题型
        detailAdapter = new EnDubbingPackageDetailAdapter();
        typeList.setLayoutManager(new GridLayoutManager(BaseApp.getAppContext(), 2));
        // Spacing of 10dp is converted to pixels, and the spacing's column count matches the
        // layout manager's 2 columns.
        typeList.addItemDecoration(new GridSpacingItemDecoration(2, UIUtils.dip2px(10.0F), true));
        // The header is given to the adapter before the items and before the adapter is attached
        // to the list.
        detailAdapter.setHeaderView(headerView);
        detailAdapter.addItems(detailInfo.questionItems);
        typeList.setAdapter(detailAdapter);

        detailAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
                BoxLogUtils.logEvent(BoxLogUtils.EnglishHWLog.X);

                // Indexes detailInfo.questionItems directly, so this relies on the adapter reporting item
                // positions that do not count the header.
                openQuestion(position);
            }
        });

        detailAdapter.notifyDataSetChanged();
    }

    private void openQuestion(int position) {
        OnlinePackageDetailInfo.QuestionItem info = detailInfo.questionItems.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("question_Id", info.questionId);
        // Joins the section id and question id with "|"; for section "45" and question "123" the
        // value is "45|123".
        bundle.putString("question_ids", String.valueOf(info.fourthLevelCourseSectionId + "|" + info.questionId));
        bundle.putString("course_section_id", info.fourthLevelCourseSectionId);

        EnDubbingVideoDetailFragment detailFragment = newFragment(getContext(), EnDubbingVideoDetailFragment.class);
        detailFragment.setArguments(bundle);
        showFragment(detailFragment);
    }
}
