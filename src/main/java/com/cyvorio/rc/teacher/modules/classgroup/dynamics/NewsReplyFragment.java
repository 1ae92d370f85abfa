/*
 * Shows a paged list of new replies for one class and opens the matching dynamic's detail page
 * when a reply is tapped. The class arrives through the fragment arguments at creation. The base
 * list fragment then calls onProcess to fetch a page, onGet to record whether more pages exist,
 * and parseItemList to pull the reply rows out of the result. pageIndex is the state they share:
 * onProcess reads it to build the request URL, and onGet advances it when a reply result arrives.
 */
package com.cyvorio.rc.teacher.modules.classgroup.dynamics;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.ListFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.MathUtils;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineNewReplyInfo;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.bean.ReplyItem;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;

import java.util.List;

public class NewsReplyFragment extends ListFragment<UIFragmentHelper,ReplyItem>{
    /**
     * Set once in onCreateImpl, and its classId selects whose replies are requested, so it must be
     * set before the first load.
     */
    private ClassItem classItem;
    // The page the next list load asks for.
    private int pageIndex = 1;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // The arguments bundle must hold a ClassItem under "class_info"; without one, onProcess
        // has no classId to build the URL from.
        classItem = (ClassItem) getArguments().getSerializable("class_info");
    }

    @Override
    public void onViewCreatedImpl(View root, Bundle savedInstanceState) {
        super.onViewCreatedImpl(root, savedInstanceState);
        getTitleBar().setTitle("新回复");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UmengUtils.onEvent(UmengUtils.storyDesc);
                ReplyItem replayAdapter = (ReplyItem) listAdapter.getItem(position);
                // Only replies whose dynamic still exists (deleteFlag 0) open the detail page; any
                // other value shows a deleted notice instead.
                if (replayAdapter.deleteFlag == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("dynamicId", MathUtils.parseLong(((ReplyItem) listAdapter.getItem(position)).dynamicId));
                    DynamicsDetailFragment dynamicsDetailFragment = BaseUIFragment.newFragment(getActivity(), DynamicsDetailFragment.class);
                    dynamicsDetailFragment.setArguments(bundle);
                    showFragment(dynamicsDetailFragment);
                } else {
                    ToastUtil.showToast(getActivity(), "该动态已删除");

                }
            }
        });
        // The first load starts only after the click handler is attached, and page 1 resets
        // pageIndex in onProcess.
        loadDefaultData(1);
    }

    @Override
    public void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected SingleTypeAdapter<ReplyItem> buildListAdapter() {
        return new ReplayAdapter(getActivity());
    }

    @Override
    public BaseObject onProcess(int loadType, int pageNum, Object... objects) {
        // pageNum 1 is a fresh load, so paging restarts from the first page; a load-more request
        // asks for the page after the last one that came back.
        if (pageNum == 1) {
            pageIndex = 1;
        }
        // pageIndex, not pageNum, chooses the page. After a fresh load returns, onGet has raised
        // it to 2, so the next load-more asks for page 2.
        String url = OnlineServices.noticeListUrl(classItem.classId, pageIndex);
        DataAcquirer<OnlineNewReplyInfo> ollineReplyAcquirer = new DataAcquirer<>();
        return ollineReplyAcquirer.get(url, new OnlineNewReplyInfo());
    }

    @Override
    public void onGet(int loadType, int pageNum, BaseObject result, Object... objects) {
        super.onGet(loadType, pageNum, result, objects);
        if (result != null && result instanceof OnlineNewReplyInfo) {
            OnlineNewReplyInfo onlineReplyInfo = (OnlineNewReplyInfo) result;
            setHasMore(onlineReplyInfo.hasMore);
            // This is advanced only when a reply result arrives, so a null result leaves the next
            // request on the same page.
            pageIndex++;

        }
    }

    @Override
    public List<ReplyItem> parseItemList(BaseObject baseObject) {
        // Any other result type, including null, gives the base class a null list.
        if (baseObject instanceof OnlineNewReplyInfo) {
            return ((OnlineNewReplyInfo) baseObject).replies;
        }
        return null;
    }
}
