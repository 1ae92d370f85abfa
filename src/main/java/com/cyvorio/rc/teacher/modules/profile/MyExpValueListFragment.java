/*
 * Shows a paged list of experience value records, grouped under date header rows. Each successful
 * load advances pageIndex, and a load of type 1 resets it to the first page. convertToList sorts
 * each page's records and turns them into list rows. It clears the adapter when the first page
 * arrives, and it skips a date header when the previous page already ended on that date.
 */
package com.cyvorio.rc.teacher.modules.profile;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.ListFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineLevels;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.profile.adapter.ExpValueAdapter;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 我的经验值明细列表
 */
public class MyExpValueListFragment extends ListFragment<UIFragmentHelper, OnlineLevels.LevelInfo> {
    /**
     * Next page to request; it starts at 1 and is only incremented in onGet, so a failed load
     * requests the same page again.
     */
    private int pageIndex = 1;
    private int pageSize = 10;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("经验值明细");
        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int actionType, int loadType, Object... objects) {
        // Load type 1 restarts paging at the first page.
        if (loadType == 1) {
            pageIndex = 1;
        }
        String url = OnlineServices.getExpListUrl( pageIndex, pageSize);
        OnlineLevels onlineLevels = new OnlineLevels();
        DataAcquirer<OnlineLevels> dataAcquirer = new DataAcquirer<OnlineLevels>();
        return dataAcquirer.get(url, onlineLevels);
    }


    @Override
    protected SingleTypeAdapter<OnlineLevels.LevelInfo> buildListAdapter() {
        return new ExpValueAdapter(getActivity());
    }

    @Override
    public void onGet(int actionType, int loadType, BaseObject baseObject, Object... objects) {
        super.onGet(actionType, loadType, baseObject, objects);
        pageIndex++;
    }

    @Override
    public void onFail(int actionType, int loadType, BaseObject baseObject, final Object... objects) {
        super.onFail(actionType, loadType, baseObject, objects);
        setLoadingFinished(false);
    }

    @Override
    public List<OnlineLevels.LevelInfo> convertToList(BaseObject baseObject) {
        OnlineLevels onlineLevels = (OnlineLevels)baseObject;
        List<OnlineLevels.LevelInfo> list = new ArrayList<>();
        HashMap<String, OnlineLevels.LevelInfo> map = new HashMap<>();
        // While pageIndex is still 1 the old rows are removed, so a first page replaces the list
        // instead of being appended to it.
        if(pageIndex == 1 && listAdapter != null && listAdapter.getItems() != null && !listAdapter.getItems().isEmpty()) {
            listAdapter.getItems().clear();
        }
        //排序
        Collections.sort(onlineLevels.levelInfos);
        // For example, sorted records dated A, A, B become header A, A (odd), A (even), header B,
        // B (odd); the map keys are the records' formatted date strings.
        for(int i = 0; i < onlineLevels.levelInfos.size(); i++){
            OnlineLevels.LevelInfo levelInfo = onlineLevels.levelInfos.get(i);
            if(map.containsKey(DateUtils.getDateString(Long.valueOf(levelInfo.date)))){
                // The style alternates against the previous record. Index i - 1 is always valid
                // here, because the first record of a page can't find its date in the map yet.
                if(onlineLevels.levelInfos.get(i-1).styleType == OnlineLevels.STYLE_ODD){
                    levelInfo.styleType = OnlineLevels.STYLE_EVEN;
                }else{
                    levelInfo.styleType = OnlineLevels.STYLE_ODD;
                }
                list.add(levelInfo);
            }else{
                // 每个日期的第一条前插入日期标题
                OnlineLevels.LevelInfo itemLevelInfo = new OnlineLevels.LevelInfo();
                itemLevelInfo.date = DateUtils.getDateString(Long.valueOf(levelInfo.date));
                itemLevelInfo.itemType = OnlineLevels.TYPE_DATE_HEADER;
                map.put(DateUtils.getDateString(Long.valueOf(levelInfo.date)), itemLevelInfo);
                // The header is left out when the adapter's last row already has this date, so a
                // day split across two pages gets only one header.
                if(listAdapter != null && listAdapter.getItems() != null && !listAdapter.getItems().isEmpty()){
                    OnlineLevels.LevelInfo lastLevelInfo = listAdapter.getItem(listAdapter.getCount() - 1);
                    if(!DateUtils.getDateString(Long.valueOf(lastLevelInfo.date)).equals(itemLevelInfo.date)){
                        list.add(itemLevelInfo);
                    }
                }else {
                    list.add(itemLevelInfo);
                }

                // The first record under each date starts with the odd style.
                levelInfo.styleType = OnlineLevels.STYLE_ODD;
                list.add(levelInfo);
            }
        }
        return list;
    }

    @Override
    protected void initEmptyView() {
        // Shown when the list has no rows.
        getEmptyView().showEmpty("", "暂无记录");
    }
}
