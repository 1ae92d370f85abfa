/*
 * Shows a list of CatePeople entries fetched from the people-listen url. onViewCreatedImpl builds
 * the list and its click listener, then requests the data. onProcess fetches it, and onGet
 * replaces the rows shown. Tapping a row opens CourseDetailFragment for that course with a fixed
 * comeFrom code of "1".
 */
package com.cyvorio.bukelistening.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.bukelistening.R;
import com.cyvorio.bukelistening.bean.BukeHomeInfo;
import com.cyvorio.bukelistening.bean.BukePeopleListenListInfo;
import com.cyvorio.bukelistening.fragment.adapter.BukePeopleListenAdapter;
import com.cyvorio.bukelistening.utils.OnlineServices;

import java.util.ArrayList;
import java.util.List;

/**
 * 大家都在听列表
 */

public class BukePeopleListenListFragment extends BaseUIFragment {

    @AttachViewStrId("rcl_people_listen")
    private RecyclerView peopleList;

    @AttachViewStrId("img_back")
    private View backButton;

    private BukePeopleListenAdapter adapter;

    private BukePeopleListenAdapter.PeopleListenAdapterClickListener itemClickListener;

    /**
     * Action id that links loadData, onProcess and onGet for the one request this screen makes.
     */
    private int requestCode = 4097;

    public List<BukeHomeInfo.CatePeople> people = new ArrayList<>();

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_people_listen_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        initViews();
        // Called after initViews so the adapter and itemClickListener exist by the time onGet
        // delivers data.
        loadData(requestCode, 1);
    }

    private void initViews() {
        peopleList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BukePeopleListenAdapter();
        peopleList.setAdapter(adapter);
        itemClickListener = new BukePeopleListenAdapter.PeopleListenAdapterClickListener() {
            @Override
            public void onItemClick(BukeHomeInfo.CatePeople catePeople, int pos) {
                openCourseDetail(catePeople.courseId);
            }
        };
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... exts) {
        if (action == requestCode) {
            DataAcquirer acquirer = new DataAcquirer();
            // The type argument is ignored: every load fetches the whole list in one request.
            return acquirer.acquire(OnlineServices.getPeopleListenUrl(), new BukePeopleListenListInfo(), -1);
        }

        return super.onProcess(action, type, exts);
    }

    @Override
    public void onGet(int action, int type, BaseObject result, Object... exts) {
        super.onGet(action, type, result, exts);
        if (action == requestCode) {
            // clear followed by addAll replaces any earlier rows. The cast relies on the result
            // having been built in onProcess.
            people.clear();
            people.addAll(((BukePeopleListenListInfo) result).peopleList);
            adapter.setData(people, itemClickListener);
        }

    }

    @Override
    public void onFail(int action, int type, BaseObject ext, Object... exts) {
        // Nothing beyond the base handling happens here, so the list keeps whatever it showed
        // before.
        super.onFail(action, type, ext, exts);
    }

    private void openCourseDetail(String courseId) {
        Bundle args = new Bundle();
        args.putString("bundle_args_course_id", courseId);
        // The category list picks its code from the category, but this screen always sends "1".
        args.putString("bundle_args_come_from", "1");
        CourseDetailFragment fragment = (CourseDetailFragment) Fragment.instantiate(getActivity(),
                CourseDetailFragment.class.getName());
        fragment.setArguments(args);
        showFragment(fragment);
    }
}
