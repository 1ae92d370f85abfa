/*
 * Shows a list of images full screen in landscape, with a ViewPager of large pages and a Gallery
 * strip of thumbnails kept in step. The arguments supply the URLs (a comma-separated string or a
 * string list), a type and a start index. onCreateImpl builds one TextSelectBean per URL, and the
 * page-change listener moves the selected flag to the current page and scrolls the gallery to
 * match. With type 2 the fragment also joins the live message observer: it passes each new page
 * index to notifyOnlineCountChanged and follows indexes received through onOnlineCountChanged
 * until onDestroyImpl unregisters. Centre taps on a page toggle a cover layout, and left or right
 * taps step one page.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.SystemService;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.service.LiveMessageListener;
import com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.service.LiveMessageService;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.adapter.FullScreenImageAdapter;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.adapter.MyImageVpAdater;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean.TextSelectBean;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.interfaces.HWBaseUIFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 教辅全屏
 *
 */
public class FullScreenImageFragment extends HWBaseUIFragment {

    /**
     * Filled in through the SystemService annotation; every use is guarded by type 2.
     */
    @SystemService("service_live_message")
    private LiveMessageService liveMessageService;

    /**
     * Never null once onCreateImpl has run; when built from the comma string it is the fixed-size
     * list from Arrays.asList.
     */
    private List<String> imageUrls = null;

    private ViewPager viewPager;

    private MyImageVpAdater imageAdapter;

    private Gallery gallery;

    private FullScreenImageAdapter galleryAdapter;

    /**
     * Holds one bean per URL, with bean i standing for page i; the selected flag marks the page
     * the thumbnail strip highlights.
     */
    private List<TextSelectBean> selectBeans = null;

    private View coverLayout;
    /**
     * Tracks what the last centre tap did to coverLayout, so the next tap does the opposite.
     */
    private boolean coverVisible = false;

    /**
     * 1 preselects the first thumbnail; 2 ties paging to the live message observer; any other
     * value does neither.
     */
    private int type = 1;
    private int defaultIndex = 0;
    /**
     * Equals the URL count and is used to stop right taps on the last page.
     */
    private int pageCount = 0;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        Bundle bundle = getArguments();
        type = bundle.getInt("type", 1);
        defaultIndex = bundle.getInt("default_index", 0);
        if (bundle != null) {
            // A non-empty string under this key wins and is split on commas, so "a.jpg,b.jpg"
            // gives two pages; otherwise the same key is read as a string list.
            String imageString = bundle.getString("fullScreenBrowse", "");
            if (!TextUtils.isEmpty(imageString)) {
                imageUrls = Arrays.asList(imageString.split(","));
            } else {
                imageUrls = bundle.getStringArrayList("fullScreenBrowse");
            }
        }
        // An absent list becomes empty, so the size and adapter calls below never see null.
        if (null == imageUrls) {
            imageUrls = new ArrayList<>(0);
        }
        selectBeans = new ArrayList<>(0);
        pageCount = imageUrls.size();
        String imageUrl = null;
        // Each bean gets its page index, its URL and selected=false; only the type 1 branch below
        // or a page change sets a flag.
        for (int i = 0; i < imageUrls.size(); i++) {
            imageUrl = imageUrls.get(i);
            TextSelectBean temp = new TextSelectBean(i, imageUrl, false);
            selectBeans.add(temp);
        }
        // With type 1 the first thumbnail is selected, when there is one.
        if (1 == type && !selectBeans.isEmpty()) {
            TextSelectBean textSelectBean = selectBeans.get(0);
            textSelectBean.selected = true;
        }
        // Registered only for type 2; onDestroyImpl removes it under the same check.
        if (2 == type) {
            liveMessageService.getMessageObserver().addListener(liveMessageListener);
        }
        //横屏
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        super.onCreateViewImpl(savedInstanceState);
        View mContentView = View.inflate(getActivity(), R.layout.fragment_full_screen_image, null);
        return mContentView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // The listener is attached before the adapters and the start index are set, so a move to a
        // different start page goes through onPageSelected and updates the highlight.
        viewPager.addOnPageChangeListener(pageChangeListener);
        View back = view.findViewById(R.id.image_back);
        coverLayout = view.findViewById(R.id.layout_cover);
        imageAdapter = new MyImageVpAdater(getContext(), imageUrls);
        viewPager.setAdapter(imageAdapter);
        imageAdapter.setPageClickListener(viewPagerClickListener);

        gallery = (Gallery) view.findViewById(R.id.gallery);
        galleryAdapter = new FullScreenImageAdapter(this, selectBeans);
        gallery.setAdapter(galleryAdapter);

        back.setOnClickListener(backClickListener);
        // Both views open at defaultIndex from the arguments, which is 0 when the key is absent.
        gallery.setSelection(defaultIndex);
        viewPager.setCurrentItem(defaultIndex);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Only the pager moves here; the thumbnail highlight follows through
                // onPageSelected.
                selectPage( position);
            }
        });
    }

    /**
     * Treats the number from onOnlineCountChanged as a page index and moves both the pager
     * (animated) and the gallery to it.
     */
    private LiveMessageListener liveMessageListener = new LiveMessageListener() {

        @Override
        public void onOnlineCountChanged(int num) {
            super.onOnlineCountChanged(num);
            viewPager.setCurrentItem(num, true);
            gallery.setSelection(num);
        }

    };


    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            int vId = v.getId();
            if (vId == R.id.image_back) {
                finish();
            }
        }
    };

    /**
     * The adapter reports taps by region of the page; the position argument is ignored, and the
     * pager's current item is used instead.
     */
    private MyImageVpAdater.OnViewPagerClickListener viewPagerClickListener = new MyImageVpAdater.OnViewPagerClickListener() {

        @Override
        public void onCenterClicked(View view, int position) {
            // Flips the cover and its flag together; the VdsAgent call reports the new visibility
            // alongside the setVisibility call.
            if (coverVisible) {
                coverVisible = false;
                coverLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(coverLayout, View.GONE);
            } else {
                coverVisible = true;
                coverLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(coverLayout, View.VISIBLE);
            }
        }

        @Override
        public void onLeftClicked(View view, int position) {
            int currentPos = viewPager.getCurrentItem();
            // A left tap on the first page does nothing.
            if (currentPos != 0) {
                viewPager.setCurrentItem(currentPos - 1, true);
            }
        }

        @Override
        public void onRightClicked(View view, int position) {
            int currentPos = viewPager.getCurrentItem();
            // A right tap on the last page does nothing; for example, with 5 images the last index
            // is 4.
            if (currentPos != pageCount - 1) {
                viewPager.setCurrentItem(currentPos + 1, true);
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Clears every flag except the one at position; on 4 pages with position 2 the flags
            // become false, false, true, false.
            int count = selectBeans.size();
            TextSelectBean temp = null;
            for (int i = 0; i < count; i++) {
                temp = selectBeans.get(i);
                if (i == position) {
                    temp.selected = true;
                } else {
                    temp.selected = false;
                }
                galleryAdapter.notifyDataSetChanged();
            }
            gallery.setSelection(position);
            // 如果是老师端直播讲解状态，发送协议
            if(2==type){
                    // In type 2 each page change is sent out as the index, which is the same form
                    // the live listener reads back.
                    liveMessageService.getMessageObserver().notifyOnlineCountChanged(position);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };


    /**
     * 选择题页
     * @param position
     */
    public void selectPage(int position){
        // Public entry for the gallery tap; the highlight and any live notification follow from
        // onPageSelected.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if(2==type) {
            liveMessageService.getMessageObserver().removeListener(liveMessageListener);
        }
        //竖屏
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
