/*
 * Shows a panel titled 发布 where a teacher picks an assignment type for each subject. Each time the
 * panel opens it loads the subject list from the network, builds one AssignTypeFragment per
 * subject in a ViewPager, and binds a MultiClassLayout tab strip when there is more than one
 * subject. onGet fills mSparseArray (pages) and mIndexList (tab labels) in step, so index i in one
 * matches index i in the other; paging callbacks, logging and guides all look up tab labels by
 * position. Per-user preference flags decide whether the science intro dialog, the tab-strip guide
 * and then the English category guide in the child page are shown. A red-point node and tip badge
 * mark the notice tab until it is visited.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineAssignTypeInfo;
import com.cyvorio.rc.teacher.modules.dialog.PopWindowDialog;
import com.cyvorio.rc.teacher.modules.homework.guide.AssignTypeGuideComponent;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.redPoint.RedPointListener;
import com.cyvorio.rc.teacher.modules.services.redPoint.RedPointService;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.MultiClassLayout;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Scene("selectAssignType")
public class SelectAssignTypeFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Tab labels, one per page and in the same order as mSparseArray. onGet replaces the list on
     * each load, and it is null until the first load finishes.
     */
    private List<String> mIndexList;

    private ViewPager mViewPager;

    private AssignTypeFragmentAdapter mAdapter;

    /**
     * Child pages behind the adapter. onGet clears and refills them, and getCount follows their
     * size.
     */
    private ArrayList<BaseSubFragment> mSparseArray;

    private MultiClassLayout mIndicator;

    /**
     * Page selected after a load. It stays 0 unless mFrom equals "from_open_scene", in which case
     * it ends as the last subject's index; with four subjects that gives 3.
     */
    private int mDefaultIndex;

    /**
     * Value of the "from" argument, copied into every child page's arguments.
     */
    private String mFrom;

    private static final int ACTION_GET_HOMEWORK_TYPE = 1;

    /**
     * Argument key read in onCreateImpl. A missing argument bundle or missing key leaves the panel
     * slideable.
     */
    public static String SLIDABLE = "slidable";

    /**
     * 是否已展示发布类型引导
     */
    public static final String HAS_ASSIGN_TYPE_GUIDE_SHOWED = "is_assign_type_guide_show";

    /**
     * 发布类型引导是否正在展示
     */
    public static final String HAS_ASSIGN_TYPE_GUIDE_SHOWING = "is_assign_type_guide_showing";

    /**
     * 是否展示科学科目介绍
     */
    public static final String HAS_ASSIGN_TYPE_SCIENCE_SHOWED = "is_assign_type_science_show";

    /**
     * Tag passed to the tab-strip guide. mGuideListener matches on it to know which guide closed.
     */
    public static final String GUIDE_DISMISS = "guide_dismiss";

    @SystemService("com.cyvorio.redpoint")
    private RedPointService mRedPointService;

    /**
     * Last tab position reported by the tab strip. mRedPointListener uses it to find which tab's
     * tip badge to hide.
     */
    private int mCurrentIndex;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Null arguments and an absent key both resolve to true.
        setSlideable(getArguments() != null ? getArguments().getBoolean(SLIDABLE, true) : true);
        mFrom = getArguments() != null ? getArguments().getString("from") : null;
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_select_homework_type_new, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setBackBtnResource(R.drawable.icon_close_assign_homework);
        getUIFragmentHelper().getBoxTitleBar().setTitle("发布");
        ((RelativeLayout.LayoutParams) getContentView().getLayoutParams())
                .topMargin = -UIUtils.dip2px(1);
        mIndicator = (MultiClassLayout) view.findViewById(R.id.indicator_subject);
        mIndicator.setOnMultiClassListener(mOnMultiClassListener);
        // Created before the adapter, because the adapter reads this list for its items and count.
        mSparseArray = new ArrayList<>();
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager_assign_type);
        mAdapter = new AssignTypeFragmentAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // Keeps up to three pages on each side of the current one alive, so the child fragments
        // that onPageScrolled and showChildGuide reach into stay created.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(onPageChangeListener);

        // Lifts the empty view 60dp off the bottom.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getEmptyView().getLayoutParams();
        layoutParams.setMargins(0,0,0, UIUtils.dip2px(60));
        getEmptyView().setLayoutParams(layoutParams);
    }

    @Override
    public void onPanelOpened(View panel) {
        super.onPanelOpened(panel);
        // Data is requested on every panel open rather than in onViewCreatedImpl, so each open
        // rebuilds all pages and labels.
        loadData(ACTION_GET_HOMEWORK_TYPE, 1);
    }

    @Override
    public BaseObject onProcess(int actionType, int pageNum, Object... objects) {
        if (actionType == ACTION_GET_HOMEWORK_TYPE) {
            return new DataAcquirer<OnlineAssignTypeInfo>().get(OnlineServices.buildHomeworkTypeListUrl(), new OnlineAssignTypeInfo());
        }
        return super.onProcess(actionType, pageNum, objects);
    }

    @Override
    public void onGet(int actionType, int pageNum, BaseObject baseObject, Object... objects) {
        super.onGet(actionType, pageNum, baseObject, objects);
        if (actionType == ACTION_GET_HOMEWORK_TYPE) {
            OnlineAssignTypeInfo assignTypeInfo = (OnlineAssignTypeInfo) baseObject;
            // Rebuilds from scratch so that pages from an earlier open are not duplicated.
            mSparseArray.clear();
            mIndexList = new ArrayList<>();
            for (OnlineAssignTypeInfo.SubjectData subjectData : assignTypeInfo.subjects) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("subject_data", subjectData);
                bundle.putString("from", mFrom);
                AssignTypeFragment fragment = newFragment(getActivity(), AssignTypeFragment.class);
                fragment.setArguments(bundle);
                fragment.setParent(getActivity(), this);
                mSparseArray.add(fragment);
                // Maps the subject code to a tab label. Any unknown code falls back to 数学, so two
                // tabs can carry the same label.
                switch (subjectData.subject) {
                    case "0":
                        mIndexList.add("数学");
                        break;
                    case "1":
                        mIndexList.add("语文");
                        break;
                    case "2":
                        mIndexList.add("英语");
                        break;
                    case "10":
                        mIndexList.add("科学");
                        break;
                    case "99":
                        mIndexList.add("通知");
                        break;
                    default:
                        mIndexList.add("数学");
                        break;
                }
                // Reassigned on every iteration, so after the loop it holds the last subject's
                // index.
                if (TextUtils.equals(mFrom, "from_open_scene")) {
                    mDefaultIndex = mIndexList.size() - 1;
                }
            }
            // onPageSelected does not fire for the page shown first, so the first tab is logged
            // here by hand.
            doChineseLog(0);
            // Called only after both lists are complete, so the adapter never sees half-built
            // data.
            mAdapter.notifyDataSetChanged();
            // When a 科学 tab exists and this user has not seen the science dialog, the dialog is
            // shown first, and its dismiss listener chains on to the tab guide. In every other
            // case the tab guide or the English guide is started directly below.
            if (mIndexList.size() > 1 && mIndexList.contains("科学") && !PreferencesController.getBoolean(HAS_ASSIGN_TYPE_SCIENCE_SHOWED + Utils.getCurrentUserId(), false)) {
                showScienceDialog();
                if (mIndexList.size() > 1) {
                    mIndicator.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility((View) mIndicator, View.VISIBLE);
                    mIndicator.bindViewPager(mViewPager, mIndexList);
                }
            } else {
                if (mIndexList.size() > 1) {
                    mIndicator.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility((View) mIndicator, View.VISIBLE);
                    mIndicator.bindViewPager(mViewPager, mIndexList);
                    // First-time users get the tab-strip guide, whose dismissal leads to
                    // showChildGuide. Returning users go straight to showChildGuide.
                    if (!PreferencesController.getBoolean(HAS_ASSIGN_TYPE_GUIDE_SHOWED + Utils.getCurrentUserId(), false)) {
                        showGuidePage();
                    } else {
                        showChildGuide();
                    }
                }
            }
            // Applied after the indicator is bound, so the tab strip follows the selection.
            mViewPager.setCurrentItem(mDefaultIndex);
        }
        // For the 通知 tab, until this user's guide_create_notice flag is set, shows its tip badge
        // and registers the red-point listener and node.
        for (int i = 0; i < mIndexList.size(); i++) {
            if (TextUtils.equals(mIndexList.get(i),"通知")) {
                if (!PreferencesController.getBoolean("guide_create_notice" + Utils.getCurrentUserId(), false)) {
                    View view = mIndicator.getIndicator().getChildAt(i);
                    View textView = view.findViewById(R.id.text_tips);
                    mRedPointService.getObserver().addListener(mRedPointListener);
                    // 302: red point of the notice tab
                    mRedPointService.addNode(302, 3);
                    textView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility((View) textView, View.VISIBLE);
                }
            }
        }
    }

    /**
     * The science-tips image opens in a centered dialog. The seen flag is written as soon as the
     * dialog is shown, not when it closes, so the dialog is not shown again even if it was never
     * dismissed.
     */
    private void showScienceDialog() {
        Bundle bundle = new Bundle();
        bundle.putString("img_url", "drawable://" + R.drawable.pop_science_tips);
        PopWindowDialog windowDialog = FrameDialog.createCenterDialog(getActivity(), PopWindowDialog.class, com.solsabex.framework.utils.UIUtils.dip2px(10), bundle);
        windowDialog.setOnImageClickListener(new PopWindowDialog.OnImageClickListener() {
            @Override
            public void onImageClick() {

            }
        });
        // Chains to the tab-strip guide only if this user has not already seen it.
        windowDialog.setOnDialogDismissListener(new FrameDialog.OnDialogDismissListener() {
            @Override
            public void onDialogDismiss() {
                if (!PreferencesController.getBoolean(HAS_ASSIGN_TYPE_GUIDE_SHOWED + Utils.getCurrentUserId(), false)) {
                    showGuidePage();
                }
            }
        });
        windowDialog.show(this);
        PreferencesController.putBoolean(HAS_ASSIGN_TYPE_SCIENCE_SHOWED + Utils.getCurrentUserId(), true);
    }


    /**
     * The overlay is posted 300ms later, but both flags are written at once. SHOWING stays true
     * until mGuideListener clears it on dismiss, and SHOWED keeps the guide from appearing on
     * later loads.
     */
    private void showGuidePage() {
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new GuideBuilder(getActivity())
                        .setTargetView(mIndicator)
                        .setAlpha(180)
                        .setHighlightStyle(1)
                        .addComponent(new AssignTypeGuideComponent())
                        .setOnVisibleChangeListener(mGuideListener, GUIDE_DISMISS).show(SelectAssignTypeFragment.this);
            }
        }, 300L);
        PreferencesController.putBoolean(HAS_ASSIGN_TYPE_GUIDE_SHOWING + Utils.getCurrentUserId(), true);
        PreferencesController.putBoolean(HAS_ASSIGN_TYPE_GUIDE_SHOWED + Utils.getCurrentUserId(), true);
    }

    /**
     * Serves pages straight from mSparseArray by position. mIndexList supplies only the tab
     * labels, not the pages.
     */
    private class AssignTypeFragmentAdapter extends FragmentPagerAdapter {

        public AssignTypeFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mSparseArray.get(position);
        }

        @Override
        public int getCount() {
            return mSparseArray.size();
        }
    }

    /**
     * While a drag is in progress, position is the page on the left of the visible pair, and that
     * page's protect-eyes tip is refreshed on every scroll frame.
     */
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            BaseFragment fragment = mSparseArray.get(position);
            if (fragment instanceof AssignTypeFragment) {
                ((AssignTypeFragment) fragment).refreshProtectEyesTip();
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Only the first page sends this extra event with the user id.
            if (position == 0) {
                HashMap<String, String> map = new HashMap<>();
                map.put("user_id", BaseApp.getUserInfo().userId);
                BoxLogUtils.logEventWithParams("600102", map, false);
            }
            doChineseLog(position);
            doNoticeLog(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * When the guide tagged GUIDE_DISMISS closes, the showing flag is cleared and the English
     * guide is tried next. Other tags are ignored.
     */
    private GuideBuilder.OnVisibleChangeListener mGuideListener = new GuideBuilder.OnVisibleChangeListener() {
        @Override
        public void onShown(String tag) {

        }

        @Override
        public void onDismiss(String tag) {
            switch (tag) {
                case GUIDE_DISMISS:
                    PreferencesController.putBoolean(HAS_ASSIGN_TYPE_GUIDE_SHOWING + Utils.getCurrentUserId(), false);
                    showChildGuide();
                    break;
            }
        }
    };

    /**
     * Tracks the selected tab. When that tab's text reads 通知, the red-point node is removed, which
     * in turn can drive mRedPointListener.
     */
    private MultiClassLayout.OnMultiClassListener mOnMultiClassListener = new MultiClassLayout.OnMultiClassListener() {
        @Override
        public void onPageChanged(int position) {
           mCurrentIndex = position;
            View view = mIndicator.getIndicator().getChildAt(position);
            TextView textView = (TextView) view.findViewById(R.id.tv_text);
            // The notice tab is found by its displayed text rather than by a stored index.
            if (textView != null && TextUtils.equals(textView.getText().toString(), "通知")) {
                mRedPointService.removeNode(302);
            }
        }
    };

    /**
     * Any failure, such as a null list or an out-of-range position, is caught and printed, so
     * logging never stops a page change.
     */
    private void doChineseLog(int position) {
        try {
            String name = mIndexList.get(position);
            if (TextUtils.equals(name, "语文")) {
                BoxLogUtils.logEventWithParams("ch01",null,false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an empty user id when there is no user info.
     */
    private void doNoticeLog(int position) {
        try {
            if (TextUtils.equals(mIndexList.get(position), "通知")) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("user_id", BaseApp.getUserInfo() == null ? "" : BaseApp.getUserInfo().userId);
                BoxLogUtils.logEventWithParams("jxtf02", hashMap, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the first 英语 tab and shows that page's category guide only if that tab is the current
     * page. With labels [数学, 英语] and the pager on page 0, index is 1 and nothing is shown.
     */
    void showChildGuide() {
        int index = -1;
        for (int i = 0; i < mIndexList.size(); i++) {
            if (mIndexList.get(i).equals("英语")) {
                index = i;
                break;
            }
        }
        LogUtil.d("lhq", "showChildGuide: index = " + index + " cur" + mViewPager.getCurrentItem());
        if (index != -1) {
            BaseFragment fragment = mSparseArray.get(index);
            if (fragment instanceof AssignTypeFragment && mViewPager.getCurrentItem() == index) {
                ((AssignTypeFragment) fragment).showEngCategoryGuide();
            }
        }
    }

    @Override
    protected Animation getAnimationIn() {
        return AnimationUtils.loadAnimation(getContext(), R.anim.in_top);
    }

    @Override
    protected Animation getAnimationOut() {
        return AnimationUtils.loadAnimation(getContext(), R.anim.out_bottom);
    }

    /**
     * Removes the red-point listener that onGet may have added, then logs the close.
     */
    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        mRedPointService.getObserver().removeListener(mRedPointListener);
        BoxLogUtils.logEvent("919");
    }

    /**
     * Reacts only when alignValue maps the action to 302. It then hides the tip badge on the tab
     * at mCurrentIndex and stores the flag, so later loads skip the notice badge.
     */
    private RedPointListener mRedPointListener = new RedPointListener() {
        @Override
        public void onChanged(int action) {
            int code = mRedPointService.alignValue(302, action);
            if (code == 302) {
                View view = mIndicator.getIndicator().getChildAt(mCurrentIndex);
                View textView = view.findViewById(R.id.text_tips);
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility((View) textView, View.GONE);
                    PreferencesController.putBoolean("guide_create_notice" + Utils.getCurrentUserId(), true);
                }
            }
        }
    };

    /**
     * Closes the panel when the incoming intent's friend_action asks to return to the notice
     * message list.
     */
    @Override
    public void onFriendsDataChange(Intent conversation) {
        LogUtil.d("vincent", "SelectAssignTypeFragment onFriendsDataChange");
        super.onFriendsDataChange(conversation);
        String action = conversation.getStringExtra("friend_action");
        if (TextUtils.equals(action, "com.cyvorio.rc.action_back_to_notice_message_list")) {
            finish();
        }
    }

}
