/*
 * Lists the negative point tags in a three-column grid and opens the tag detail editor when one is
 * tapped. onProcess requests tags of type "2", and onGet passes the returned list to a
 * ClassTagAdapter that was also created with type 2. The list is loaded when the view is created
 * and again whenever a friend fragment signals a data change.
 */
package com.cyvorio.rc.teacher.modules.classgroup.classmember;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.BaseUIFragmentHelper;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineClassTagInfos;
import com.cyvorio.rc.teacher.modules.classgroup.classmember.adapter.ClassTagAdapter;

/**
 * @Des 积分标签---负面积分
 */
public class ClassTagNegativeFragment extends BaseUIFragment<BaseUIFragmentHelper> {

    private RecyclerView recyclerView;
    private ClassTagAdapter adapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_class_tag_positive_or_negative, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_tag);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // The second argument is the tag type. This page uses 2 in the adapter, in the request and
        // in the detail arguments.
        adapter = new ClassTagAdapter(getActivity(), 2);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter.setOnTagClickListener(tagClickListener);

        loadDefaultData(2);
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);

        loadDefaultData(2);
    }

    @Override
    public BaseObject onProcess(int action, int what, Object... objects) {
        // Ignores action, what and the extra objects, so every load from this fragment fetches the
        // same negative-tag list.
        DataAcquirer<OnlineClassTagInfos> acquirer = new DataAcquirer<>();
        return acquirer.get(OnlineServices.teacherTagsUrl("2"), new OnlineClassTagInfos());
    }

    @Override
    public void onGet(int action, int what, BaseObject data, Object... pDatas) {
        super.onGet(action, what, data, pDatas);

        // Expects data to be a non-null OnlineClassTagInfos. Its classTags replace the tags the
        // adapter currently shows.
        OnlineClassTagInfos onlineResult = (OnlineClassTagInfos) data;
        adapter.setTags(onlineResult.classTags);
    }

    private ClassTagAdapter.OnTagClickListener tagClickListener = new ClassTagAdapter.OnTagClickListener() {

        @Override
        public void onTagClick(OnlineClassTagInfos.ClassTagInfo classTagInfo) {
            Bundle bundle = new Bundle();
            // The detail screen receives from=1, tag_type=2 and the tapped tag itself. The tag
            // goes in through putSerializable, so it must be Serializable to fit in the Bundle.
            bundle.putInt("from", 1);
            bundle.putInt("tag_type", 2);
            bundle.putSerializable("class_tag_info", classTagInfo);
            ClassEditTagDetailFragment fragment = newFragment(getActivity(), ClassEditTagDetailFragment.class);
            fragment.setArguments(bundle);
            showFragment(fragment);
        }
    };
}
