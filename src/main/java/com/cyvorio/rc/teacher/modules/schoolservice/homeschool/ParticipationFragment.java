/*
 * Shows how parents have responded to one notice, split into three tabs: unbound, not yet
 * participated (or unread) and participated (or read). onViewCreatedImpl sets up the pager with an
 * empty adapter and starts a load. The fetch happens in onProcess, and its result reaches onGet,
 * which builds one ParticipationListFragment per tab and binds the tab indicator to the pager. The
 * titles and fragments lists are shared by the pager adapter and the indicator adapter, so they
 * must grow together in the same order. Invite taps on the unbound tab open a bottom share dialog
 * that shares the fetched notice's share fields.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineParticipationInfo;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.dialog.NewShareDialog;
import com.cyvorio.rc.teacher.widgets.indicator.ColorTransitionPagerTitleView;
import com.cyvorio.rc.teacher.widgets.indicator.CommonNavigator;
import com.cyvorio.rc.teacher.widgets.indicator.CommonNavigatorAdapter;
import com.cyvorio.rc.teacher.widgets.indicator.IPagerIndicator;
import com.cyvorio.rc.teacher.widgets.indicator.IPagerTitleView;
import com.cyvorio.rc.teacher.widgets.indicator.LinePagerIndicator;
import com.cyvorio.rc.teacher.widgets.indicator.MagicIndicator;
import com.cyvorio.rc.teacher.widgets.indicator.ViewPagerHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc: 通知参与情况页面
 */
public class ParticipationFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Filled from R.id.indicator through the annotation; initIndicator gives it a navigator and
     * ties it to viewPager.
     */
    @AttachViewId(R.id.indicator)
    private MagicIndicator indicator;

    @AttachViewId(R.id.vp_status)
    private ViewPager viewPager;
    /**
     * Created in onViewCreatedImpl while both lists are still empty; it reads fragments and titles
     * on every call.
     */
    private QuestionTypeAdapter adapter;
    /**
     * Index-aligned with titles: position 0 is unbound, 1 is not participated or unread, 2 is
     * participated or read.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private ArrayList<String> titles = new ArrayList<String>();

    /**
     * Obtained once in onCreateImpl and used only by shareListener.
     */
    private ShareService shareService;
    /**
     * Null until onGet runs; shareListener checks for null, so a share chosen before the data
     * arrives only closes the dialog.
     */
    private OnlineParticipationInfo participationInfo;
    private NewShareDialog shareDialog;
    private String noticeId;
    /**
     * Value 3 switches the tab and empty-state wording from participated/not participated to
     * read/unread.
     */
    private int noticeType;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Without arguments, noticeId stays null and noticeType stays 0, which gives the
        // participated wording.
        if (getArguments() != null) {
            noticeType = getArguments().getInt("type");
            noticeId = getArguments().getString("noticeId");
        }
        shareService = (ShareService) getActivity().getSystemService("service_share");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_participation, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("参与情况");
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        // A limit of 3 is more than the two neighbours any of the three pages has, so every page
        // stays alive once it is created.
        viewPager.setOffscreenPageLimit(3);
        // The pages are nested inside this fragment, so they use the child manager rather than the
        // activity's.
        adapter = new QuestionTypeAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // The pager has no pages at this point; they appear only after onGet calls bindPages.
        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int type, int bindId, Object... params) {
        String url = OnlineServices.getAllNoticeListUrl(noticeId);
        // The response is parsed into a new OnlineParticipationInfo, and onGet receives it as
        // object.
        return new DataAcquirer<OnlineParticipationInfo>().get(url, new OnlineParticipationInfo());
    }

    @Override
    public void onGet(int type, int bindId, BaseObject object, Object... params) {
        super.onGet(type, bindId, object, params);
        // Stored so that shareListener and the first tab's selection listener can read it later.
        participationInfo = (OnlineParticipationInfo) object;
        bindPages(participationInfo);
        // Opens on index 1, the not-participated or unread list, rather than on the unbound tab.
        viewPager.setCurrentItem(1);
    }

    /**
     * Appends three titles and three fragments in the same order, and gives each fragment
     * list_type 1, 2 or 3, which is its position plus one. Only the second list also gets the end
     * time, remind time, school-service flag and noticeId, which its remind button needs. For
     * example, noticeType 3 gives the titles 未绑定, 未读, 已读.
     */
    private void bindPages(OnlineParticipationInfo info) {
        titles.add("未绑定");
        titles.add(noticeType == 3 ? "未读" : "未参与");
        titles.add(noticeType == 3 ? "已读" : "已参与");

        //未绑定的家长列表
        ParticipationListFragment unBindListFragment = new ParticipationListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("notice_type", noticeType);
        bundle.putSerializable("parent_list", info.unbindList);
        bundle.putInt("list_type", 1);
        unBindListFragment.setArguments(bundle);
        // The child page cannot show the share dialog itself, so its invite tap is routed back
        // here.
        unBindListFragment.setInviteListener(new ParticipationListFragment.OnInviteClickListener() {
            @Override
            public void onInvite() {
                showShareDialog();
            }
        });
        fragments.add(unBindListFragment);

        //未参与的家长列表
        ParticipationListFragment unReadListFragment = new ParticipationListFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("notice_type", noticeType);
        bundle2.putSerializable("parent_list", info.unreadList);
        bundle2.putInt("list_type", 2);
        bundle2.putLong("end_time", info.endTime);
        bundle2.putLong("remind_time", info.remindTime);
        bundle2.putBoolean("is_school_service", info.isSchoolService);
        bundle2.putString("noticeId", noticeId);
        unReadListFragment.setArguments(bundle2);
        fragments.add(unReadListFragment);

        //已参与的家长列表
        ParticipationListFragment readListFragment = new ParticipationListFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putInt("notice_type", noticeType);
        bundle3.putSerializable("parent_list", info.readList);
        bundle3.putInt("list_type", 3);
        readListFragment.setArguments(bundle3);
        fragments.add(readListFragment);
        // Notified once, after all three pages are added, so the adapter moves from 0 to 3 pages
        // in a single step.
        adapter.notifyDataSetChanged();
        initIndicator();
    }

    /**
     * Builds a title view for each entry in titles and links the strip to viewPager, so tab clicks
     * and page swipes stay in sync.
     */
    private void initIndicator() {
        indicator.setBackgroundColor(Color.WHITE);
        final CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdjustMode(true);
        CommonNavigatorAdapter commonNavigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Each call builds a new title view; its click moves the pager to the captured
                // index.
                final ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(getResources().getColor(R.color.color_4f6171));
                colorTransitionPagerTitleView.setSelectedColor(getResources().getColor(R.color.default_blue));
                colorTransitionPagerTitleView.setText(titles.get(index));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        viewPager.setCurrentItem(index);
                    }
                });
                colorTransitionPagerTitleView.setPadding(0, 0, 0, 0);
                // Only the first tab gets the unbound icon, and onSelected adds no icon while the
                // unbind list is empty.
                if (index == 0) {
                    colorTransitionPagerTitleView.setOnSelectedListener(new ColorTransitionPagerTitleView.OnSelectedListener() {
                        @Override
                        public void onSelected(boolean isSelect) {
                            if (participationInfo.unbindList.size() < 1) {
                                return;
                            }
                            if (isSelect) {
                                Drawable selected = getResources().getDrawable(R.drawable.icon_unbind_selected);
                                // Places a 13dp by 12dp box whose left edge sits 36dp to the left
                                // of the tab's centre. At a density of 2 and a tab width of 200px,
                                // left = 100 - 72 = 28, right = 100 - 46 = 54, top = 0 and bottom
                                // = 24.
                                selected.setBounds(colorTransitionPagerTitleView.getWidth() / 2 - UIUtils.dip2px(36), UIUtils.dip2px(0), colorTransitionPagerTitleView.getWidth() / 2 - UIUtils.dip2px(23), UIUtils.dip2px(12));
                                colorTransitionPagerTitleView.setCompoundDrawables(selected, null, null, null);
                            } else {
                                Drawable untedSelected = getResources().getDrawable(R.drawable.icon_unbind_unselected);
                                untedSelected.setBounds(colorTransitionPagerTitleView.getWidth() / 2 - UIUtils.dip2px(36), UIUtils.dip2px(0), colorTransitionPagerTitleView.getWidth() / 2 - UIUtils.dip2px(23), UIUtils.dip2px(12));
                                colorTransitionPagerTitleView.setCompoundDrawables(untedSelected, null, null, null);
                            }
                        }
                    });
                }
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(1);
                indicator.setColors(getResources().getColor(R.color.default_blue));
                return indicator;
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                // Every tab returns the same weight of 1.0.
                return 1.0f;
            }
        };
        commonNavigator.setAdapter(commonNavigatorAdapter);
        indicator.setNavigator(commonNavigator);

        ViewPagerHelper.bind(indicator, viewPager);
    }

    private void showShareDialog() {
        // The dialog's listener is set before show, so the first share choice already reaches
        // shareListener.
        shareDialog = FrameDialog.createBottomDialog(getActivity(), NewShareDialog.class, 0, null);
        // 分享监听
        shareDialog.setOnShareDialogListener(shareListener);
        if (shareDialog != null && !shareDialog.isShown()) {
            shareDialog.show(this);
        }
    }

    /**
     * Fills ShareContent from the fetched share heading, subheading and URL. shareType 1 to 4
     * picks one share method on shareService; any other value shares nothing. The dialog is
     * dismissed in every case.
     */
    private DialogUtils.OnShareDialogListener shareListener = new DialogUtils.OnShareDialogListener() {
        @Override
        public void onShareResult(FrameDialog frameDialog, int shareType) {
            if (participationInfo != null) {
                ShareContent content = new ShareContent();
                content.title = participationInfo.shareHeading;
                content.text = participationInfo.shareSubheading;
                content.linkUrl = participationInfo.shareUrl;
                content.summary = participationInfo.shareSubheading;
                // The image comes from the logo_url string resource, not from the server response.
                content.imageUrl = getString(R.string.logo_url);
                content.url = participationInfo.shareUrl;
                content.siteName = getResources().getString(R.string.share_title);
                content.siteUrl = "http://app.example";
                if (shareType == 1) {
                    shareService.shareToWechat(getActivity(), content, null);
                } else if (shareType == 2) {
                    shareService.shareToWechatMoments(getActivity(), content, null);
                } else if (shareType == 3) {
                    shareService.shareToQQ(getActivity(), content, null);
                } else if (shareType == 4) {
                    shareService.shareToQZone(getActivity(), content, null);
                }
            }
            frameDialog.dismiss();
        }
    };

    /**
     * Holds no data of its own: getItem, getCount and getPageTitle read this fragment's fragments
     * and titles lists by position.
     */
    private class QuestionTypeAdapter extends FragmentPagerAdapter {

        public QuestionTypeAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragments.get(arg0);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

    }

}
