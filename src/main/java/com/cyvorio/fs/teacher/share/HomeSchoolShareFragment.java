/*
 * Shows an invite screen whose ViewPager holds one background image per audience, with a bottom
 * button that shares for the page in view. The arguments read in onCreateImpl choose between two
 * layouts: parent-only mode has one page and hides the tab strip, while the other mode has three
 * pages with student, parent and teacher tabs. shareType and currentPage then follow the selected
 * page, and both tab taps and swipes go through ViewPager selection. One listener handles the tabs
 * and the share button, and it dispatches on shareType to the class-invite share, a log-only next
 * step, or the share built from the arguments. Each path logs an event with the user id, the class
 * name and the sharing kind before any content goes to ShareService.
 */
package com.cyvorio.fs.teacher.share;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.fs.R;
import com.cyvorio.fs.bean.FSLibClassInfo;
import com.cyvorio.fs.xutils.FSBoxLogUtils;
import com.cyvorio.fs.xutils.FSConstUtils;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeSchoolShareFragment extends BaseUIFragment {

    @AttachViewStrId("view_pager")
    private ViewPager viewPager;

    @AttachViewStrId("tv_share_student")
    private TextView studentTab;

    @AttachViewStrId("tv_share_parent")
    private TextView parentTab;

    @AttachViewStrId("tv_share_teacher")
    private TextView teacherTab;

    @AttachViewStrId("tv_share")
    private TextView shareButton;

    @AttachViewStrId("ll_tab")
    private LinearLayout tabLayout;

    @SystemService("service_share")
    private ShareService shareService;

    /**
     * Starts with the value from the arguments and is overwritten with the selected page index on
     * every page change. In tab mode it must be a valid page index, and it alone decides what the
     * share button does.
     */
    private int shareType;
    private FSLibClassInfo classInfo;
    private String shareUrl;
    private String shareTitle;
    private String shareDesc;

    /**
     * Drawable ids that back ShareAdapter, one per page. Their order is the page order and must
     * match the child order of tabLayout.
     */
    private ArrayList<Integer> imageResIds = new ArrayList<Integer>();

    /**
     * Stays true only when there is no arguments bundle. If a bundle exists but lacks the key,
     * Bundle.getBoolean reads it as false and the three-tab layout is used.
     */
    private boolean isParentOnly = true;

    /**
     * Index of the tab currently marked selected, kept so onPageSelected can clear it before
     * selecting the new one.
     */
    private int currentPage;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        if (getArguments() != null) {
            isParentOnly = getArguments().getBoolean(FSConstUtils.Share.shareIsGoneSwitch);
            shareType = getArguments().getInt(FSConstUtils.Share.shareTypeKey);
            classInfo = (FSLibClassInfo) getArguments().getSerializable(FSConstUtils.Share.shareClassItem);
            // A placeholder instance keeps later reads of classInfo.name and classInfo.code from
            // throwing when no class was passed.
            if (classInfo == null) {
                classInfo = new FSLibClassInfo();
            }
            shareUrl = getArguments().getString(FSConstUtils.Share.shareUrlKey);
            shareTitle = getArguments().getString(FSConstUtils.Share.shareTitleKey);
            shareDesc = getArguments().getString(FSConstUtils.Share.shareSubTitleKey);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fs_layout_share, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("邀请成员");
        // Cleared first so a recreated view does not append a second set of pages to the list held
        // by the fragment.
        imageResIds.clear();
        if (isParentOnly) {
            imageResIds.add(R.drawable.bg_home_school_share_parent);
            // The offscreen limit equals the page count in both branches, so no page is destroyed
            // while swiping.
            viewPager.setOffscreenPageLimit(1);
            tabLayout.setVisibility(View.GONE);
            // Reports the visibility change to the VdsAgent tracking SDK, mirroring the call
            // above.
            VdsAgent.onSetViewVisibility(tabLayout, View.GONE);
        } else {
            imageResIds.add(R.drawable.bg_home_school_share_student);
            imageResIds.add(R.drawable.bg_home_school_share_parent);
            imageResIds.add(R.drawable.bg_home_school_share_teacher);
            viewPager.setOffscreenPageLimit(3);
            tabLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tabLayout, View.VISIBLE);
        }

        // The adapter must be attached before setCurrentItem below, otherwise there are no pages
        // to select.
        viewPager.setAdapter(new ShareAdapter());
        if (!isParentOnly) {
            // shareType doubles as the start page. For example, shareType 1 opens the parent image
            // on the second page and selects the second tab child. A value outside 0–2 makes
            // getChildAt return null here.
            currentPage = shareType;
            viewPager.setCurrentItem(shareType);
            tabLayout.getChildAt(shareType).setSelected(true);
            if (shareType == FSConstUtils.Share.typeTwo) {
                shareButton.setText("下一步");
            }
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes and tab taps both end up here, so the selected tab, shareType and the
                // button label are all updated in one place.
                tabLayout.getChildAt(currentPage).setSelected(false);
                tabLayout.getChildAt(position).setSelected(true);
                currentPage = position;
                shareType = position;
                // The page index is compared with the typeZero, typeOne and typeTwo constants, so
                // those constants must equal the page indexes for the labels to match the pages.
                if (shareType == FSConstUtils.Share.typeTwo) {
                    shareButton.setText("下一步");
                } else if (shareType == FSConstUtils.Share.typeZero) {
                    shareButton.setText("分享到微信");
                } else if (shareType == FSConstUtils.Share.typeOne) {
                    shareButton.setText("分享到微信");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // One listener serves all four views and branches on the view id.
        studentTab.setOnClickListener(tabClickListener);
        parentTab.setOnClickListener(tabClickListener);
        teacherTab.setOnClickListener(tabClickListener);
        shareButton.setOnClickListener(tabClickListener);
    }

    /**
     * Joins the stored invite page address with the current user id as token and the class code.
     * For class code A1 the result ends in "?token=<user id>&classCode=A1", and callers append the
     * join source.
     */
    public static String buildInviteUrl(String classCode) {
        return AppPreferences.getString(FSConstUtils.Share.inviteStudentH5Url, null) + "?token=" + Utils.getCurrentUserId() + "&classCode=" + classCode;
    }

    /**
     * Shares the student class invitation. It logs jxtb10 with typeTwoValue as the sharing kind,
     * then builds content from fixed resources plus the invite URL for classInfo.code.
     */
    private void shareClassInvite() {
        HashMap<String, String> effectMap = new HashMap<>();
        // When no user info exists, an empty user id is logged instead of failing.
        effectMap.put(FSConstUtils.Share.userIdKey, BaseApp.getUserInfo() == null ? "" : BaseApp.getUserInfo().userId);
        // The class name, not its code, is logged under classIdKey.
        effectMap.put(FSConstUtils.Share.classIdKey, classInfo.name);
        effectMap.put(FSConstUtils.Share.sharingTypeKey, FSConstUtils.Share.typeTwoValue);
        BoxLogUtils.logEventWithParams("jxtb10", effectMap, false);
        ShareContent content = new ShareContent();
        content.title = "同学们，赶快加入我的班群吧";
        content.text = getResources().getString(R.string.share_desc);
        // titleUrl and url both carry the same invite URL with joinFrom=jcls01 appended.
        content.titleUrl = buildInviteUrl(classInfo.code) + "&joinFrom=jcls01";
        content.summary = getResources().getString(R.string.share_desc);
        content.imageUrl = getString(R.string.logo_url);
        content.url = buildInviteUrl(classInfo.code) + "&joinFrom=jcls01";
        content.siteName = getResources().getString(R.string.share_title);
        content.siteUrl = "http://ssapp.example";
        shareService.shareToOther(getActivity(), content, null);
    }

    /**
     * Only logs jxtb10 with typeOneValue as the sharing kind; nothing is shared.
     */
    private void logNextStep() {
        HashMap<String, String> effectMap = new HashMap<>();
        effectMap.put(FSConstUtils.Share.userIdKey, BaseApp.getUserInfo() == null ? "" : BaseApp.getUserInfo().userId);
        effectMap.put(FSConstUtils.Share.classIdKey, classInfo.name);
        effectMap.put(FSConstUtils.Share.sharingTypeKey, FSConstUtils.Share.typeOneValue);
        BoxLogUtils.logEventWithParams("jxtb10", effectMap, false);
    }

    /**
     * Shares the page address, title and description passed in the arguments, after logging jxtb10
     * with typeThreeValue. In parent-only mode an extra jxfx02 event is logged first.
     */
    private void shareParentContent() {
        if (isParentOnly) {
            FSBoxLogUtils.logEvent("jxfx02");
        }
        HashMap<String, String> effectMap = new HashMap<>();
        effectMap.put(FSConstUtils.Share.userIdKey, BaseApp.getUserInfo() == null ? "" : BaseApp.getUserInfo().userId);
        effectMap.put(FSConstUtils.Share.classIdKey, classInfo.name);
        effectMap.put(FSConstUtils.Share.sharingTypeKey, FSConstUtils.Share.typeThreeValue);
        BoxLogUtils.logEventWithParams("jxtb10", effectMap, false);
        ShareContent content = new ShareContent();
        // Missing arguments become empty strings, so none of these ShareContent fields receives
        // null.
        content.title = shareTitle == null ? "" : shareTitle;
        content.text = shareDesc == null ? "" : shareDesc;
        content.titleUrl = shareUrl == null ? "" : shareUrl;
        content.url = shareUrl == null ? "" : shareUrl;
        content.summary = shareDesc == null ? "" : shareDesc;
        content.imageUrl = getString(R.string.logo_url);
        content.siteName = getResources().getString(R.string.share_title);
        content.siteUrl = "http://app.example/ss/";
        shareService.shareToOther(getActivity(), content, null);
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            // Tab taps only move the pager; the onPageSelected call that follows updates shareType
            // and the tabs.
            if (view.getId() == R.id.tv_share_student) {
                viewPager.setCurrentItem(0);
            } else if (view.getId() == R.id.tv_share_parent) {
                viewPager.setCurrentItem(1);
            } else if (view.getId() == R.id.tv_share_teacher) {
                viewPager.setCurrentItem(2);
            } else if (view.getId() == R.id.tv_share) {
                // classInfo is still null only when the fragment received no arguments bundle.
                if (classInfo == null) {
                    return;
                }
                // typeZero shares the class invite, typeTwo only logs, and any other value shares
                // the content from the arguments.
                if (shareType == FSConstUtils.Share.typeZero) {
                    shareClassInvite();
                } else if (shareType == FSConstUtils.Share.typeTwo) {
                    logNextStep();
                } else {
                    shareParentContent();
                }

            }
        }
    };

    /**
     * Each page is a freshly inflated image view whose background is the drawable at that index.
     * The view itself serves as the page key, which is why isViewFromObject compares by identity
     * and destroyItem removes the view from the container.
     */
    class ShareAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageResIds.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int i) {
            View view = View.inflate(getActivity(), R.layout.fs_layout_share_img_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_img);
            imageView.setBackgroundResource(imageResIds.get(i));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
