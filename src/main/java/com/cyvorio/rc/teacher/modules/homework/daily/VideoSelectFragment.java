/*
 * Lists video practice packages in a load-more list fetched from an online service, and overlays
 * on each package the number of questions already chosen for its section in the homework service's
 * "视频精练" preview basket. onViewCreatedImpl sets up the adapter, subscribes to basket changes and
 * starts load type 1; reaching the last item starts load type 2. Each response supplies sessionKey
 * and sessionToken for the next request, and onGet appends course items and then recommended items
 * to a single accumulated list. Tapping a package opens VideoQuestionSelectFragment, and the
 * basket listener registered in onViewCreatedImpl is removed in onDestroyImpl.
 */
package com.cyvorio.rc.teacher.modules.homework.daily;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineVideoPracticeInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.OnBasketChangeListener;
import com.cyvorio.rc.teacher.modules.homework.daily.basket.MathPreviewSectionInfo;
import com.cyvorio.rc.teacher.modules.homework.daily.video.VideoPracticeAdapter;
import com.cyvorio.rc.teacher.modules.homework.daily.video.VideoQuestionSelectFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.widgets.LoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频精练选择列表
 */
public class VideoSelectFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Read from the arguments and passed on to the question-select fragment.
     */
    private int homeworkType;
    private HomeworkService homeworkService;
    private LoadMoreListView listView;
    private VideoPracticeAdapter adapter;
    /**
     * Running total of items appended across all loads; while it is below 10 the loading footer is
     * hidden.
     */
    private int loadedCount;
    private String source;
    /**
     * Both start empty and are replaced by each successful response, so every request after the
     * first carries the values from the previous reply.
     */
    private String sessionKey = "";
    private String sessionToken = "";
    /**
     * Accumulated items; the adapter is handed this same list after every load.
     */
    ArrayList<OnlineVideoPracticeInfo.VideoPackageItem> videoItems = new ArrayList<>();
    /**
     * Set once a recommended item has been marked as the section header (itemType 2). After that,
     * load-more pages skip course items and mark no further header.
     */
    private boolean hasSectionHeader;
    /**
     * Set when a response has neither list; it blocks further load-more requests.
     */
    private boolean noMoreData;
    //章节id与已选章节信息的对应关系
    private HashMap<String, MathPreviewSectionInfo> sectionMap;
    /**
     * Last basket total seen; it starts at 0, so the first callback with a nonzero total triggers
     * a refresh.
     */
    private int basketQuestionCount;

    /**
     * Reacts only when the basket's total count changes. It then reloads the section map, rewrites
     * selectedCount on the items the adapter holds, and redraws the list.
     */
    private final OnBasketChangeListener basketChangeListener = new OnBasketChangeListener() {
        @Override
        public void onBasketChanged(int downloadCount, int doneCount, int unDownloadCount, int totalCount, long docSize) {
            if (basketQuestionCount != totalCount) {
                basketQuestionCount = totalCount;
                loadSectionMap();
                applyItemCounts(adapter.getItems());
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setAnimationType(AnimType.ANIM_NONE);
        // Looks up the homework service by string name through getSystemService and casts it.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        if (getArguments() != null) {
            homeworkType = getArguments().getInt("homework_type");
            source = getArguments().getString("source", "");
        }
        // Loaded before the view exists so that the first response can be overlaid with counts.
        loadSectionMap();
    }

    private void loadSectionMap() {
        if (homeworkService == null) {
            return;
        }
        HashMap<String, HashMap<String, MathPreviewSectionInfo>> mathPreviewMap = homeworkService.getPreviewSectionMap();
        //已选中示例与Section信息
        if (mathPreviewMap.containsKey("视频精练")) {
            sectionMap = mathPreviewMap.get("视频精练");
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
                // Load type 2 marks a load-more request.
                loadDefaultData(2);
            }
        });

        adapter = new VideoPracticeAdapter(getActivity());
        adapter.setOnItemClickListener(new VideoPracticeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(OnlineVideoPracticeInfo.VideoPackageItem item) {
                HashMap<String, String> ids = new HashMap<>();
                // videoType is "1" for an item with an empty source, "2" for "lele" and "0"
                // otherwise. The event id depends on whether the item is already selected.
                String videoType = "0";
                if (TextUtils.isEmpty(item.source)) {
                    videoType = "1";
                } else if (TextUtils.equals("lele", item.source)) {
                    videoType = "2";
                }
                ids.put("videoType", videoType);
                if (item.isSelected) {
                    BoxLogUtils.logEventWithParams("600150", ids, false);
                } else {
                    BoxLogUtils.logEventWithParams("600149", ids, false);
                }

                // Copies this fragment's arguments and adds homework type, the tapped item and
                // source for the child fragment.
                Bundle args = new Bundle(getArguments());
                args.putInt("homework_type", homeworkType);
                args.putSerializable("video_package_item", item);
                // Logs an event chosen by the entry source; any other source logs nothing.
                if (TextUtils.equals(source, "source_video")) {
                    BoxLogUtils.logEvent("hzxx277");
                } else if (source.equals("source_assign_gather")) {
                    BoxLogUtils.logEvent("hzxx178");
                } else if (TextUtils.equals(source, "source_assign_generic")) {
                    BoxLogUtils.logEvent("hzxx245");
                }
                args.putString("source", source);

                VideoQuestionSelectFragment fragment = BaseUIFragment.newFragment(getActivity(), VideoQuestionSelectFragment.class);
                fragment.setAnimationType(AnimType.BOTTOM_TO_TOP);
                fragment.setArguments(args);
                fragment.setOnQuestionSelectListener(new VideoQuestionSelectFragment.OnQuestionSelectListener() {
                    @Override
                    public void onQuestionSelected(OnlineVideoPracticeInfo.VideoPackageItem updatedItem) {
                        // When the child reports a change, the list is redrawn from the current
                        // item objects.
                        adapter.notifyDataSetChanged();
                    }
                });
                showFragment(fragment);
            }
        });
        listView.setAdapter(adapter);

        // Registered only after the adapter exists, because the listener calls adapter.getItems().
        homeworkService.getPreviewObserver().addListener(basketChangeListener);

        loadDefaultData(1);
    }

    @Override
    public void loadDefaultData(int what, Object... params) {
        // Load-more requests are ignored once noMoreData is set; any other load clears the flag
        // and proceeds.
        if (what == 2 && noMoreData) {
            return;
        }
        noMoreData = false;
        super.loadDefaultData(what, params);
    }

    @Override
    public void onPreAction(int actionType, int loadType) {
        // Load-more shows the list footer's loading state instead of the base class pre-action.
        if (loadType == 2) {
            listView.setLoadStatus(true);
        } else {
            super.onPreAction(actionType, loadType);
        }
    }

    @Override
    public BaseObject onProcess(int actionType, int loadType, Object... param) {
        // Builds the URL from the preview section ids JSON and the session values of the last
        // response.
        String url = OnlineServices.getVideoPracticeListUrl(homeworkService.getPreviewSectionIdsJson(), sessionKey, sessionToken);
        return new DataAcquirer<OnlineVideoPracticeInfo>().get(url, new OnlineVideoPracticeInfo());
    }

    @Override
    public void onGet(int actionType, int loadType, BaseObject baseObject, Object... params) {
        super.onGet(actionType, loadType, baseObject, params);
        OnlineVideoPracticeInfo data = (OnlineVideoPracticeInfo) baseObject;
        //应用已选中的示例数量
        applySectionCounts(data);
        sessionKey = data.sessionKey;
        sessionToken = data.sessionToken;
        if (1 == loadType) {//首次获取
            // A first load with no course list adds one placeholder item of itemType 3 in place of
            // courses.
            if (data.courseList == null) {
                OnlineVideoPracticeInfo.VideoPackageItem item = new OnlineVideoPracticeInfo.VideoPackageItem();
                item.itemType = 3;
                videoItems.add(item);
                BoxLogUtils.logEvent("600147");
            } else {
                loadedCount += data.courseList.size();
                videoItems.addAll(data.courseList);
                BoxLogUtils.logEvent("600148");
            }

            // Recommended items follow the courses, and the first one is flagged as the section
            // header.
            if (data.recommendList != null && data.recommendList.size() > 0) {
                data.recommendList.get(0).itemType = 2;
                videoItems.addAll(data.recommendList);
                hasSectionHeader = true;
                loadedCount += data.recommendList.size();
            }
            adapter.setItems(videoItems);
        } else {//加载更多
            // Course items from later pages are appended only while no header exists, which keeps
            // them above the recommendations.
            if (data.courseList != null && !hasSectionHeader) {
                loadedCount += data.courseList.size();
                videoItems.addAll(data.courseList);
            }
            if (data.recommendList != null) {
                if (!hasSectionHeader && data.recommendList.size() > 0) {
                    data.recommendList.get(0).itemType = 2;
                    hasSectionHeader = true;
                }
                loadedCount += data.recommendList.size();
                videoItems.addAll(data.recommendList);
            }
            adapter.setItems(videoItems);
        }
        listView.setLoadStatus(false);
        // For example, a first load with 6 courses and 2 recommendations gives loadedCount 8. The
        // footer is then hidden by the check below even though noMoreData stays false, so
        // scrolling to the end still requests more.
        if (data.courseList == null && data.recommendList == null) {
            noMoreData = true;
            listView.setLoadingFootVisible(false);
        } else {
            listView.setLoadingFootVisible(true);
        }
        if (loadedCount < 10) {
            listView.setLoadingFootVisible(false);
        }
    }

    //根据预览界面已选中的参数，设置的各章节下的题目示例数量
    private void applySectionCounts(OnlineVideoPracticeInfo data) {
        // For each selected section, sets selectedCount to that section's question count on
        // matching items. Ids are compared as strings through "" + sectionId, and recommended
        // items are searched only if no course item matched.
        if (sectionMap == null) {
            return;
        }
        for (Map.Entry<String, MathPreviewSectionInfo> sectionEntry : sectionMap.entrySet()) {
            String key = sectionEntry.getKey();
            MathPreviewSectionInfo sectionInfo = sectionEntry.getValue();
            boolean found = false;
            if (data.courseList != null) {
                for (OnlineVideoPracticeInfo.VideoPackageItem videoPackageItem : data.courseList) {
                    if (TextUtils.equals(key, "" + videoPackageItem.sectionId)) {
                        videoPackageItem.selectedCount = sectionInfo.questions.size();
                        found = true;
                    }
                }
            }
            if (!found) {
                if (data.recommendList != null) {
                    for (OnlineVideoPracticeInfo.VideoPackageItem videoPackageItem : data.recommendList) {
                        if (TextUtils.equals(key, "" + videoPackageItem.sectionId)) {
                            videoPackageItem.selectedCount = sectionInfo.questions.size();
                        }
                    }
                }
            }
        }
    }

    /**
     * Same overlay over an arbitrary list; every matching item is updated, with no preference for
     * course items.
     */
    private void applyItemCounts(List<OnlineVideoPracticeInfo.VideoPackageItem> items) {
        if (sectionMap == null) {
            return;
        }
        for (Map.Entry<String, MathPreviewSectionInfo> sectionEntry : sectionMap.entrySet()) {
            String key = sectionEntry.getKey();
            MathPreviewSectionInfo sectionInfo = sectionEntry.getValue();
            if (items != null) {
                for (OnlineVideoPracticeInfo.VideoPackageItem videoPackageItem : items) {
                    if (TextUtils.equals(key, "" + videoPackageItem.sectionId)) {
                        videoPackageItem.selectedCount = sectionInfo.questions.size();
                    }
                }
            }
        }
    }

    @Override
    public void onFail(int actionType, int loadType, BaseObject baseObject, Object... params) {
        super.onFail(actionType, loadType, baseObject, params);
        // A failed load-more hides the footer but leaves noMoreData unchanged, so the next scroll
        // to the end retries.
        if (loadType == 2) {
            listView.setLoadingFootVisible(false);
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Unregisters the listener added in onViewCreatedImpl; the null check covers a service
        // lookup that returned null.
        if (homeworkService != null) {
            homeworkService.getPreviewObserver().removeListener(basketChangeListener);
        }
    }
}
