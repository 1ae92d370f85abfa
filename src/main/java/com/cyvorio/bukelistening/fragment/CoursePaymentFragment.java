/*
 * Shows a course's purchase page and leads either to a trial listen or to payment. onCreateImpl
 * reads the course id and origin from the arguments. onViewCreatedImpl logs the origin, hides the
 * bottom player and starts a load. onProcess fetches the product detail, and onGet fills the
 * cover, text, student avatars and price. Only after that does it attach the pay and introduction
 * click handlers. onClick opens a course-info dialog whose trial button pops up PlayAudioFragment,
 * opens the "doNewPay" scene with the product bundle, or closes the page. A pay-success broadcast
 * received in onFriendsDataChange is re-sent with the course id, and then the page closes.
 */
package com.cyvorio.bukelistening.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.service.navigate.exception.SceneNotFoundException;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.bukelistening.BottomPlayerManager;
import com.cyvorio.bukelistening.R;
import com.cyvorio.bukelistening.SceneManager;
import com.cyvorio.bukelistening.adapter.StudyStudentAdapterPlay;
import com.cyvorio.bukelistening.bean.OnlinePaymentInfo;
import com.cyvorio.bukelistening.bean.Section;
import com.cyvorio.bukelistening.dialog.CoursePaymentDialog;
import com.cyvorio.bukelistening.utils.OnlineServices;
import com.cyvorio.rc.commons.widgets.HorizontalListView;
import com.cyvorio.rc.commons.widgets.RoundedBitmapDisplayer;
import com.cyvorio.rc.commons.xutils.ActionUtils;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

import java.util.HashMap;

@Scene("coursePayment")
public class CoursePaymentFragment extends BaseUIFragment implements View.OnClickListener {

    /**
     * Null when the fragment has no arguments; it is then passed as it is to getProductDetailUrl.
     */
    private String mCourseId;
    /**
     * Null until onGet receives a non-null result. onClick and the student click handler read it
     * without a check, and their listeners for pay and introduction are attached only in onGet.
     */
    private OnlinePaymentInfo mOnlinePaymentInfo;
    /**
     * Sent as the "lujingid" value of the page-open event; null without arguments.
     */
    private String come_from;

    /** 标题容器 */
    @AttachViewStrId("rl_title_container")
    RelativeLayout mRlTitleContainer;
    /** 返回按钮 */
    @AttachViewStrId("iv_back")
    ImageView mIvBack;
    /** 课程封面（圆角） */
    @AttachViewStrId("iv_course_cover")
    ImageView mIvCourseCover;
    /** 课程名称 */
    @AttachViewStrId("tv_course_name")
    TextView mTvCourseName;
    /** 课程更新集数 */
    @AttachViewStrId("tv_update_desc")
    TextView mTvUpdateDesc;
    /** 课程在学人数 */
    @AttachViewStrId("tv_studying_number")
    TextView mTvStudyingNumber;
    /** 当前在学的学生 */
    @AttachViewStrId("hlv_student_head_portrait")
    HorizontalListView mHlvStudentHeadPortrait;
    /** 课程详情 */
    @AttachViewStrId("tv_introduction")
    TextView mTvIntroduction;
    /** 支付容器 */
    @AttachViewStrId("ll_pay_container")
    LinearLayout mLlPayContainer;
    /** 光盘图片 */
    @AttachViewStrId("iv_course_disk")
    ImageView mIvCourseDisk;
    /** 支付金额 */
    @AttachViewStrId("tv_pay")
    TextView mTvPay;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCourseId = bundle.getString("bundle_args_course_id");
            come_from = bundle.getString("bundle_args_come_from");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.payment_introduction_fragment, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("lujingid", come_from);
        BoxLogUtils.logEventWithParams("gmjsy_lj", map, false);
        // The bottom player stays hidden while this page shows; onDestroyImpl decides whether to
        // show it again.
        BottomPlayerManager.getInstance(this).setPlayerVisibility(View.GONE);
        mIvBack.setOnClickListener(this);
        // The value passed has no effect on the request, since onProcess ignores type, action and
        // params.
        loadDefaultData(2);
    }

    @Override
    public BaseObject onProcess(int type, int action, Object... params) {
        // Every request, whatever its type or action, fetches the detail of mCourseId.
        String url = OnlineServices.getProductDetailUrl(mCourseId);
        return new DataAcquirer<OnlinePaymentInfo>().acquire(url, new OnlinePaymentInfo(), 0);
    }

    @Override
    public void onGet(int type, int action, BaseObject result, Object... params) {
        super.onGet(type, action, result, params);
        // With a null result the page stays empty and the pay and introduction views get no click
        // listener.
        if (result != null) {
            mOnlinePaymentInfo = (OnlinePaymentInfo) result;
            // The cover is drawn with 4dp rounded corners, with course_cover_default as the
            // fallback drawable.
            ImageFetcher.getInstance().loadImage(mOnlinePaymentInfo.courseInfo.courseCoverImage, new RoundedBitmapDisplayer(mIvCourseCover, UIUtils.dip2px(4.0F)), R.drawable.course_cover_default);
            mTvCourseName.setText(mOnlinePaymentInfo.courseInfo.courseName);
            // The format strings take updateNum and studentCount as their single argument.
            mTvUpdateDesc.setText(String.format(getString(R.string.has_update_num), mOnlinePaymentInfo.courseInfo.updateNum));
            mTvStudyingNumber.setText(String.format(getString(R.string.study_student_num), mOnlinePaymentInfo.learning.studentCount));

            StudyStudentAdapterPlay studyStudentAdapter = new StudyStudentAdapterPlay(getContext());
            mHlvStudentHeadPortrait.setAdapter(studyStudentAdapter);
            mHlvStudentHeadPortrait.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @Instrumented
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    VdsAgent.onItemClick(this, parent, view, position, id);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("lujingid", "6");
                    BoxLogUtils.logEventWithParams("bktsj_txdj_pv", map, false);
                    // Guards the index into students, e.g. with 3 students a click at position 3
                    // does nothing.
                    if (position < mOnlinePaymentInfo.learning.students.size()) {
                        new SceneManager(CoursePaymentFragment.this).showListenRecord(mOnlinePaymentInfo.learning.students.get(position).userId);
                    }
                }
            });
            // The items are set after the listener, and the same students list backs both the
            // avatars and the click lookup.
            studyStudentAdapter.setItems(mOnlinePaymentInfo.learning.students);

            mTvPay.setText(String.format(getString(R.string.pay_str), mOnlinePaymentInfo.courseInfo.price));
            mLlPayContainer.setOnClickListener(this);
            mTvIntroduction.setOnClickListener(this);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        if (id == R.id.tv_introduction) {
            // The dialog is given courseInfo.courseContent and sections. The try-listen path below
            // needs at least one section.
            CoursePaymentDialog dialog = FrameDialog.createCenterDialog(getActivity(), CoursePaymentDialog.class, 15);
            dialog.showCourseInfo(mOnlinePaymentInfo.courseInfo.courseName, mOnlinePaymentInfo.courseInfo.totalNum, mOnlinePaymentInfo.courseInfo.courseContent.playTimes, false,
                    mOnlinePaymentInfo.courseInfo.productId, mOnlinePaymentInfo.courseInfo.price, mOnlinePaymentInfo.courseInfo.courseContent.toDescriptions());
            dialog.setOnClickListenBtnListener(new CoursePaymentDialog.OnClickListenBtnListener() {
                @Override
                public void onTryListen() {
                    // The dialog is closed before the play page is shown over this one.
                    dialog.finish();
                    Section section = getFirstTryListenSection();
                    // getFirstTryListenSection returns an element of sectionList, so this check
                    // only skips a null stored in the list.
                    if (section != null) {
                        showPlayFragment(section.sectionId);
                    }
                }
            });
            dialog.show(this);
        } else if (id == R.id.ll_pay_container) {
            Bundle bundle = new Bundle();
            // The bundle sends the plain price twice, as product and coupon price, with an empty
            // VIP price and the discount, VIP and ad flags all false.
            bundle.putInt("payment_come_from", 96);
            bundle.putString("productID", mOnlinePaymentInfo.courseInfo.productId);
            bundle.putString("product_name", mOnlinePaymentInfo.courseInfo.productTitle);
            bundle.putString("product_sub_title", "");
            bundle.putString("product_desc", mOnlinePaymentInfo.courseInfo.productDesc);
            bundle.putString("product_price", mOnlinePaymentInfo.courseInfo.price + "");
            bundle.putString("coupon_price", mOnlinePaymentInfo.courseInfo.price + "");
            bundle.putString("vip_price", "");
            bundle.putBoolean("is_with_discount", false);
            bundle.putBoolean("is_vip", false);
            bundle.putBoolean("ad_is_show", false);
            try {
                // If the scene cannot be opened, the exception is only printed and the user stays
                // on this page.
                getUIFragmentHelper().openScene("doNewPay", bundle);
            } catch (SceneNotFoundException e) {
                e.printStackTrace();
            }
        } else if (id ==R.id.iv_back) {
            finish();
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // TextUtils.equals accepts null, so an intent without the extra is ignored.
        if (intent != null && TextUtils.equals(intent.getStringExtra(ActionUtils.friendAction),
                "com.cyvorio.rc.action_buke_listening_pay_success")) {
            Bundle bundle = new Bundle();
            bundle.putString(ActionUtils.friendAction, "com.cyvorio.rc.action_buke_listening_pay_success");
            bundle.putString("bundle_args_course_id", mCourseId);
            // The success notice is re-sent with mCourseId added, so other pages learn which
            // course was paid, and then this page closes.
            notifyFriendsDataChange(bundle);
            finish();
        }
    }

    @Override
    public String[] getFriendIds(Bundle arguments) {
        // Returns a single friend id for this fragment.
        return new String[] {"playAudioListDialog"};
    }

    private void showPlayFragment(String sectionId) {
        Bundle mArgs = new Bundle();
        mArgs.putString("bundle_args_section_id", sectionId);
        PlayAudioFragment fragment = BaseUIFragment.newFragment(getContext(), PlayAudioFragment.class);
        fragment.setArguments(mArgs);
        showPopFragment(fragment);
    }

    /**
     * Returns the first section whose status is 1, otherwise the first section. E.g. statuses [0,
     * 1, 1] give index 1, and [0, 0] give index 0.
     */
    private Section getFirstTryListenSection() {
        for (int i = 0; i < mOnlinePaymentInfo.courseInfo.sectionList.size(); i++) {
            if (mOnlinePaymentInfo.courseInfo.sectionList.get(i).status == 1) {
                return mOnlinePaymentInfo.courseInfo.sectionList.get(i);
            }
        }
        return mOnlinePaymentInfo.courseInfo.sectionList.get(0);
    }

    /**
     * Starts as true, so onResumeImpl hides the bottom player even before setVisibleToUser is
     * first called.
     */
    private boolean mIsVisable = true;

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        mIsVisable = isVisibleToUser;
        if (mIsVisable) {
            BottomPlayerManager.getInstance(this).setPlayerVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // When closing under PlayAudioFragment the bottom player stays hidden; otherwise it is
        // shown again for the page below.
        if (getParent() instanceof PlayAudioFragment) {
            BottomPlayerManager.getInstance(this).setPlayerVisibility(View.GONE);
        } else {
            BottomPlayerManager.getInstance(this).setPlayerVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        if (mIsVisable) {
            BottomPlayerManager.getInstance(this).setPlayerVisibility(View.GONE);
        }
    }
}
