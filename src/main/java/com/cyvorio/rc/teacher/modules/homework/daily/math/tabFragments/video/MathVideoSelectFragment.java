/*
 * A paged list of video packages for the preview sections. The first load runs when the view is
 * created, and further pages load when the last item becomes visible. Each response supplies two
 * cursors, which the next request sends back. Items collect in packageItems: course packages come
 * first, then recommended ones. The first recommended item is marked as the recommendation header,
 * and an empty course list on the first load adds a placeholder item. Picked counts are copied
 * from the HomeworkService cache after every load and when a type-4 cache change broadcast
 * arrives. Tapping a package opens a sub-fragment for its questions.
 */
package com.cyvorio.rc.teacher.modules.homework.daily.math.tabFragments.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.MsgCenter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.MathGenericCacheBean;
import com.cyvorio.rc.teacher.modules.beans.OnlineVideoPracticeInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.daily.math.subFragments.MathVideoSubQuestionSelectFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.widgets.LoadMoreListView;

import java.util.ArrayList;

public class MathVideoSelectFragment extends BaseUIFragment<UIFragmentHelper> {

    private LoadMoreListView listView;
    private MathVideoPracticeAdapter practiceAdapter;

    private HomeworkService homeworkService;
    /**
     * Both cursors start empty. After each response they become lastRelateId and
     * lastRelateRecommendId.
     */
    private String pageToken = "";
    private String pageMarker = "";
    /**
     * Set when a response has neither a course list nor a recommendation list. While it is true,
     * page loads are dropped.
     */
    private boolean noMoreData;
    ArrayList<OnlineVideoPracticeInfo.VideoPackageItem> packageItems = new ArrayList<>();
    /**
     * Counts the course and recommended items added; the placeholder is not counted. A total under
     * 10 hides the loading footer.
     */
    private int loadedCount;
    /**
     * Once recommendations have started, later course lists are ignored and no other item is
     * marked as a header, so courses always stay above the recommendation section.
     */
    private boolean recommendAdded;
    private int homeworkType;
    private String source;


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setAnimationType(AnimType.ANIM_NONE);
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");

        // Arguments are optional. Without them homeworkType stays 0 and source stays null.
        if(getArguments() != null){
            homeworkType = getArguments().getInt("homework_type");
            source = getArguments().getString("source", "");
        }

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_video_select, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        listView = (LoadMoreListView) view.findViewById(R.id.video_list);
        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The value 2 marks a page load, which loadDefaultData ignores once noMoreData is
                // set.
                loadDefaultData(2);
            }
        });
        practiceAdapter = new MathVideoPracticeAdapter(getActivity());
        practiceAdapter.setOnItemClickListener(new MathVideoPracticeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(OnlineVideoPracticeInfo.VideoPackageItem item) {
                BoxLogUtils.logEvent("hzxx745");
                // Copies this fragment's arguments, so the sub-fragment inherits them along with
                // the package item, homework type and source.
                Bundle args = new Bundle(getArguments());
                args.putInt("homework_type", homeworkType);
                args.putSerializable("video_package_item", item);
                args.putString("source", source);
                MathVideoSubQuestionSelectFragment videoSubQuestionSelectFragment = newFragment(getActivity(), MathVideoSubQuestionSelectFragment.class);
                videoSubQuestionSelectFragment.setAnimationType(AnimType.BOTTOM_TO_TOP);
                videoSubQuestionSelectFragment.setArguments(args);
                showFragment(videoSubQuestionSelectFragment);
            }
        });
        listView.setAdapter(practiceAdapter);
        loadDefaultData(1);



        // Registered here and unregistered in onDestroyImpl; the two calls must stay paired.
        IntentFilter intentFilter = new IntentFilter("action.math.generic.cache.change");
        MsgCenter.registerLocalReceiver(cacheChangeReceiver, intentFilter);


    }

    @Override
    public void loadDefaultData(int type, Object... args) {
        if (type == 2 && noMoreData) {
            return;
        }
        // Any load that gets past the guard clears the end flag, so a fresh first load can page
        // again.
        noMoreData = false;
        super.loadDefaultData(type, args);
    }

    @Override
    public void onPreAction(int type, int loaderType) {
        // Page loads use the list's own loading indicator instead of the base fragment's.
        if(loaderType == 2){
            listView.setLoadStatus(true);
        }else{
            super.onPreAction(type, loaderType);
        }
    }

    @Override
    public BaseObject onProcess(int type, int loaderType, Object... args) {
        String url = OnlineServices.getVideoPackageListUrl(homeworkService.getPreviewSectionIdsJson(), pageToken, pageMarker);
        return new DataAcquirer<OnlineVideoPracticeInfo>().get(url, new OnlineVideoPracticeInfo());
    }

    @Override
    public void onGet(int type, int loaderType, BaseObject data, Object... args) {
        super.onGet(type, loaderType, data, args);
        OnlineVideoPracticeInfo videoPracticeInfo = (OnlineVideoPracticeInfo) data;
        // The cursors are updated before the branch on loaderType, so the next page continues from
        // this response in every case.
        pageToken = videoPracticeInfo.lastRelateId;
        pageMarker = videoPracticeInfo.lastRelateRecommendId;

        if (1 == loaderType) {
            //无课程
            if(videoPracticeInfo.courseList == null){
                OnlineVideoPracticeInfo.VideoPackageItem packageItem = new OnlineVideoPracticeInfo.VideoPackageItem();
                packageItem.sectionFirst = 3;
                packageItems.add(packageItem);
                BoxLogUtils.logEvent("600147");
            }else{
                loadedCount += videoPracticeInfo.courseList.size();
                packageItems.addAll(videoPracticeInfo.courseList);
                BoxLogUtils.logEvent("600148");
            }

            if(videoPracticeInfo.recommendList != null && videoPracticeInfo.recommendList.size() > 0){
                // Marking the first recommendation makes the adapter draw the recommendation head
                // above it.
                videoPracticeInfo.recommendList.get(0).sectionFirst = 2;
                packageItems.addAll(videoPracticeInfo.recommendList);
                recommendAdded = true;
                loadedCount += videoPracticeInfo.recommendList.size();
            }

            refreshSelectedCounts();
            practiceAdapter.setItems(packageItems);

        } else {
            // Course items are appended only until recommendations have begun.
            if(videoPracticeInfo.courseList != null && recommendAdded == false){
                loadedCount += videoPracticeInfo.courseList.size();
                packageItems.addAll(videoPracticeInfo.courseList);
            }

            if(videoPracticeInfo.recommendList != null){
                if(recommendAdded == false && videoPracticeInfo.recommendList.size() > 0){
                    videoPracticeInfo.recommendList.get(0).sectionFirst = 2;
                    recommendAdded = true;
                }
                loadedCount += videoPracticeInfo.recommendList.size();
                packageItems.addAll(videoPracticeInfo.recommendList);
            }

            refreshSelectedCounts();
            practiceAdapter.setItems(packageItems);
        }

        listView.setLoadStatus(false);
        // A response with both lists null ends paging and hides the footer.
        if (videoPracticeInfo.courseList == null && videoPracticeInfo.recommendList == null) {
            noMoreData = true;
            listView.setLoadingFootVisible(false);
        } else {
            listView.setLoadingFootVisible(true);
        }

        // For example, a first load with 3 courses and 4 recommendations gives loadedCount 7, so
        // the footer is hidden even though noMoreData is still false.
        if(loadedCount < 10){
            listView.setLoadingFootVisible(false);
        }
    }

    /**
     * Every item is checked on each load. Items with no cache bean get 0, so an item with no
     * cached questions shows as unpicked.
     */
    private void refreshSelectedCounts(){
        for(OnlineVideoPracticeInfo.VideoPackageItem item:packageItems){
            MathGenericCacheBean cacheBean = homeworkService.getCacheBean(4, item.questionPackId+"");
            if(cacheBean != null){
                item.extraCount = cacheBean.getQuestionIdCount();
            }else{
                item.extraCount = 0;
            }
        }
    }

    @Override
    public void onFail(int type, int loaderType, BaseObject result, Object... loaderInfo) {
        super.onFail(type, loaderType, result, loaderInfo);
        // A failed page load hides the loading footer. Other failures are left to the base class.
        if(loaderType == 2){
            listView.setLoadingFootVisible(false);
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        MsgCenter.unregisterLocalReceiver(cacheChangeReceiver);
    }

    private BroadcastReceiver cacheChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null){
                return;
            }
            int type = intent.getIntExtra("type",0);
            // Only type-4 broadcasts matter here. If the package has no cache bean, nothing
            // changes.
            if(type == 4){
                String packageId = intent.getStringExtra("packageId");
                intent.getIntExtra("packageNum", 0);
                MathGenericCacheBean cacheBean = homeworkService.getCacheBean(4, packageId);
                if(cacheBean == null){
                    return;
                }

                int count = packageItems.size();
                for(int i=0;i<count;i++){
                    OnlineVideoPracticeInfo.VideoPackageItem item = packageItems.get(i);
                    // Only the first item whose pack id string matches is updated, and then the
                    // loop returns.
                    if(TextUtils.equals(""+item.questionPackId, packageId)){
                        item.extraCount = cacheBean.getQuestionIdCount();
                        practiceAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    };
}
