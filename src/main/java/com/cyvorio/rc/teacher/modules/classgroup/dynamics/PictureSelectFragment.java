/*
 * Hosts three child pages (photo album, shooting, video recording) in a ViewPager under a bottom
 * tab bar, and routes each media result back to where the screen was opened from. Tab taps and
 * page swipes both go through selectTab, which stores the position in AppPreferences, moves the
 * pager and recolors the tabs, starting on page 1. When onMediaRecorded is called, the "from"
 * argument decides whether a PublishDynamicFragment is opened or the media is sent out through
 * notifyFriendsDataChange, and then the screen closes. Activity results go only to the visible
 * page, and friend data changes can hide or show the tab bar.
 */
package com.cyvorio.rc.teacher.modules.classgroup.dynamics;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SimplePagerAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.AppPreferences;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择相片来源(包括照相机、手机相册)
 */
public class PictureSelectFragment extends BaseUIFragment<UIFragmentHelper> implements ViewPager.OnPageChangeListener,
        View.OnClickListener{

    /**
     * Taken from the "from" argument; only "dynamics" and "publish" lead anywhere in
     * onMediaRecorded, and any other value, including null, just closes the screen.
     */
    private String fromSource;

    /**
     * Passed on only in the "dynamics" branch of onMediaRecorded, as the "class_info" entry for
     * the publish screen.
     */
    private ClassItem classItem;

    private ViewPager viewPager;

    private SimplePagerAdapter<BaseUIFragment> pagerAdapter;

    private PhotoFragment photoFragment;

    private ShootFragment shootFragment;

    private VideoRecordFragment videoRecordFragment;

    /**
     * Page order is fixed by insertion: 0 = photoFragment, 1 = shootFragment, 2 =
     * videoRecordFragment; selectTab and onClick rely on these indexes.
     */
    private List<BaseUIFragment> fragments;

    private TextView shootTab, photoTab, videoTab;
    private LinearLayout bottomLayout;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);

        Bundle arguments = getArguments();
        if (arguments != null) {
            fromSource = arguments.getString("from");
            classItem = (ClassItem) arguments.getSerializable("class_info");
        }
    }


    /**
     * Resource id under which the ViewPager is looked up in this fragment's layout.
     */
    public int getContainerId() {
        return R.id.fragment_container;
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.fragment_picture_select, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        getUIFragmentHelper().getBoxTitleBar().setTitleBgColor(getResources().getColor(R.color.white));
        getUIFragmentHelper().getBoxTitleBar().getTitleView().setTextColor(getResources().getColor(R.color.black_333333));
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(false);
        getUIFragmentHelper().getBoxTitleBar().setTextButton("取消", new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        bottomLayout = (LinearLayout) view.findViewById(R.id.bottom_tab);

        photoFragment = (PhotoFragment) Fragment.instantiate(getActivity(), PhotoFragment.class.getName());
        shootFragment = (ShootFragment) Fragment.instantiate(getActivity(), ShootFragment.class.getName());
        videoRecordFragment = (VideoRecordFragment) Fragment.instantiate(getActivity(), VideoRecordFragment.class.getName());

        fragments = new ArrayList<>();
        fragments.add(photoFragment);
        fragments.add(shootFragment);
        fragments.add(videoRecordFragment);
        // Every child gets the activity and this fragment set as parent before the adapter hands
        // it to the child fragment manager.
        for (int i = 0; i < fragments.size(); i++)
            fragments.get(i).setParent(getActivity(), this);

        pagerAdapter = new SimplePagerAdapter<BaseUIFragment>(getChildFragmentManager());
        pagerAdapter.setFragments(fragments);

        viewPager = (ViewPager) view.findViewById(getContainerId());
        // With three pages, a limit of 2 keeps both other pages alive from any position, so
        // switching tabs does not recreate the child fragments.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        shootTab = (TextView) view.findViewById(R.id.shoot);
        shootTab.setOnClickListener(this);
        photoTab = (TextView) view.findViewById(R.id.photo);
        photoTab.setOnClickListener(this);
        videoTab = (TextView) view.findViewById(R.id.video);
        videoTab.setOnClickListener(this);
        // Opens on the shooting page rather than page 0.
        selectTab(1);
    }

    /**
     * Single path for tab changes from both clicks and swipes; the position is also written to the
     * "select_tab_position" preference. A swipe calls setCurrentItem with the page already shown,
     * and an out-of-range value moves the pager but leaves all tab colors unchanged.
     */
    private void selectTab(int position) {
        AppPreferences.setValue("select_tab_position", position);
        viewPager.setCurrentItem(position);
        switch (position) {
            case 0:
                UmengUtils.onEvent(UmengUtils.storySendSwitchAlbum);
                shootTab.setTextColor(getResources().getColor(R.color.gray_c1c1c1));
                photoTab.setTextColor(getResources().getColor(R.color.black_333333));
                videoTab.setTextColor(getResources().getColor(R.color.gray_c1c1c1));
                break;
            case 1:
                UmengUtils.onEvent(UmengUtils.storySendSwitchTakePhoto);
                shootTab.setTextColor(getResources().getColor(R.color.black_333333));
                photoTab.setTextColor(getResources().getColor(R.color.gray_c1c1c1));
                videoTab.setTextColor(getResources().getColor(R.color.gray_c1c1c1));
                break;
            case 2:
                shootTab.setTextColor(getResources().getColor(R.color.gray_c1c1c1));
                photoTab.setTextColor(getResources().getColor(R.color.gray_c1c1c1));
                videoTab.setTextColor(getResources().getColor(R.color.black_333333));
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Tab views do not follow page order: tapping the shoot tab calls selectTab(1), which shows
     * shootFragment and darkens shootTab while the photo and video tabs turn gray.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.shoot:
                selectTab(1);
                break;
            case R.id.photo:
                selectTab(0);
                break;
            case R.id.video:
                selectTab(2);
                break;
            default:
                break;
        }
    }

    /**
     * Declares PublishDynamicFragment as the related fragment class for this screen.
     */
    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle args) {
        return new Class[]{PublishDynamicFragment.class};
    }

    /**
     * Both "path" and "videoPath" carry filePath, and imgPath is sent as the thumbnail. The
     * "publish" branch sends the same media keys without class_info through
     * notifyFriendsDataChange instead of opening a new screen.
     */
    public void onMediaRecorded(String filePath, String imgPath, int videoTime) {
        // 录制的视频
        if (TextUtils.equals("dynamics", fromSource)) {
            Bundle bundle = new Bundle();
            bundle.putInt("videoTime", videoTime);
            bundle.putString("path", filePath);
            bundle.putString("videoPath", filePath);
            bundle.putString("thumbnailPath", imgPath);
            bundle.putSerializable("class_info", classItem);
            PublishDynamicFragment publishFragment = (PublishDynamicFragment) BaseUIFragment.instantiate(getActivity(), PublishDynamicFragment.class.getName(), bundle);
            showFragment(publishFragment);
        } else if (TextUtils.equals("publish", fromSource)) {
            Bundle bundle = new Bundle();
            bundle.putInt("videoTime", videoTime);
            bundle.putString("path", filePath);
            bundle.putString("videoPath", filePath);
            bundle.putString("thumbnailPath", imgPath);
            notifyFriendsDataChange(bundle);
        }
        finish();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the page currently shown gets the result; results arriving before the view is
        // built, while fragments is still null, are dropped.
        if (fragments != null && fragments.get(viewPager.getCurrentItem()) != null) {
            fragments.get(viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // Any value other than "hide_bottom", including a missing extra, leaves the tab bar
        // visible.
        if ("hide_bottom".equals(intent.getStringExtra("bottom_operate"))) {
            bottomLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(bottomLayout, View.GONE);
        } else if ("show_bottom".equals(intent.getStringExtra("bottom_operate"))) {
            bottomLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(bottomLayout, View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(bottomLayout, View.VISIBLE);
        }
    }
}
