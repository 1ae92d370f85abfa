/*
 * Shows a dialog for scoring students in a class. Its arguments say whether the whole class,
 * several students or one student were picked, and onViewCreatedImpl shapes the header and report
 * row to match. It then places a positive and a negative tag page in a ViewPager. The two tab
 * panels and the pager stay in step: tapping a tab moves the pager, and each page change marks the
 * matching tab through setSelectedPage. The report row and, for a single student, the remarks
 * button open another fragment and then dismiss the dialog; a friends-data change also dismisses
 * it.
 */
package com.cyvorio.rc.teacher.modules.classgroup.classmember.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.AnimType;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.classgroup.classmember.ClassDialogTagNegativeFragment;
import com.cyvorio.rc.teacher.modules.classgroup.classmember.ClassDialogTagPositiveFragment;
import com.cyvorio.rc.teacher.modules.classgroup.classmember.ClassMemberReportFragment;
import com.cyvorio.rc.teacher.modules.classgroup.classmember.StudentRemarksFragment;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.List;

@Scene("ClassMemberMarkPointDialog")
public class ClassMemberMarkPointDialog extends FrameDialog {

    public static final int ACTION_LOAD = 1;
    public static final int ACTION_RATE = 2;

    private String mSelectName, mSelectPhoto;
    /**
     * mCount is used only in the several-students title; mSelectType picks one of the three
     * layouts below.
     */
    private int mCount, mSelectType;

    private ViewPager mViewPager;

    private List<Fragment> mFragmentList;
    private TextView mTitle;
    private RelativeLayout mReport;
    /**
     * mStudentIds is one string holding the picked ids, passed on unchanged to the tag pages and
     * to the report and remarks fragments.
     */
    private String mClassId, mStudentIds;
    private LinearLayout mTagPositive, mTagNegaTive;
    private LinearLayout mRemarksLinearLayout;
    private ImageView mRemarksHeadPhoto;
    private TextView mRemarksName;
    private TextView mRemarksBtn;
    private TextView mReportText;

    @Override
    public View onCreateView(Bundle bundle) {
        // Missing ints read as 0 from a Bundle, so a bundle without select_type falls into the
        // single-student branch.
        mSelectName = bundle.getString("select_name");
        mCount = bundle.getInt("select_count");
        mSelectType = bundle.getInt("select_type");
        mClassId = bundle.getString("class_id");
        mStudentIds = bundle.getString("select_id");
        mSelectPhoto = bundle.getString("select_photo");
        View view = View.inflate(getActivityIn(), R.layout.dialog_class_point, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);

        mViewPager = (ViewPager) view.findViewById(R.id.vp_dialog_tag);
        mTitle = (TextView) view.findViewById(R.id.tv_tag_title);
        mReport = (RelativeLayout) view.findViewById(R.id.rl_dialog_report);
        mReportText = (TextView) view.findViewById(R.id.tv_dialog_report);

        mRemarksLinearLayout = (LinearLayout) view.findViewById(R.id.remarks_ll);
        mRemarksHeadPhoto = (ImageView) view.findViewById(R.id.remarks_head_photo);
        mRemarksName = (TextView) view.findViewById(R.id.remarks_name);
        mRemarksBtn = (TextView) view.findViewById(R.id.remarks_btn);

        // select type 2: the whole class, 1: several students, otherwise a single student
        if (mSelectType == 2) {
            mRemarksLinearLayout.setVisibility(View.GONE);
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText("对全体成员评分");
            mReport.setVisibility(View.VISIBLE);
            mReport.getLayoutParams().height = UIUtils.dip2px(50);
            mReport.setOnClickListener(onClickListener);
            mReportText.setText("查看班级表现");

        } else if (mSelectType == 1) {
            mRemarksLinearLayout.setVisibility(View.GONE);
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText("对" + mCount + "位学生评分");
            mReport.setVisibility(View.INVISIBLE);
            // For several students the report row stays INVISIBLE, so it still takes up 5dp as
            // spacing, and its click listener is removed.
            mReport.getLayoutParams().height = UIUtils.dip2px(5);
            mReport.setOnClickListener(null);

        } else {
            // For a single student the remarks header with name and photo replaces the title, and
            // the report row is labelled with the student's name.
            mRemarksLinearLayout.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.GONE);
            mRemarksName.setText(mSelectName);
            ImageUtil.displayRoundImage(mSelectPhoto, mRemarksHeadPhoto, com.cyvorio.rc.teacher.R.drawable.default_headphoto_img);
            mRemarksBtn.setOnClickListener(onClickListener);

            mReport.getLayoutParams().height = UIUtils.dip2px(50);
            mReport.setVisibility(View.VISIBLE);
            mReport.setOnClickListener(onClickListener);
            mReportText.setText(mSelectName + "的学校表现");

        }

        mTagPositive = (LinearLayout) view.findViewById(R.id.ll_dialog_tag_positive);
        mTagNegaTive = (LinearLayout) view.findViewById(R.id.ll_dialog_tag_negative);
        mTagNegaTive.setOnClickListener(onClickListener);
        mTagPositive.setOnClickListener(onClickListener);

        // Both tag pages receive the same argument bundle, so they share the class id, picked ids,
        // select type and name.
        mFragmentList = new ArrayList<>();
        Bundle bundle1 = new Bundle();
        bundle1.putString("class_id", mClassId);
        bundle1.putString("select_id", mStudentIds);
        bundle1.putInt("select_type", mSelectType);
        bundle1.putString("select_name", mSelectName);
        final ClassDialogTagPositiveFragment positiveFragment = ClassDialogTagPositiveFragment.newFragment(getActivityIn(), ClassDialogTagPositiveFragment.class);
        positiveFragment.setArguments(bundle1);
        positiveFragment.setAnimationType(AnimType.ANIM_NONE);
        // Posting delays the measurement until after layout; read earlier, getMeasuredHeight would
        // return 0. The guide offset for the positive page is the remarks header when it is
        // shown, and otherwise the title plus 15dp.
        mRemarksLinearLayout.post(new Runnable() {
            @Override
            public void run() {
                if (mRemarksLinearLayout.getVisibility() == View.VISIBLE) {
                    positiveFragment.setGuideLayout(getRootView(), mRemarksLinearLayout.getMeasuredHeight());
                } else {
                    // For example, if the title measures 60px and dip2px(15) gives 45px, the
                    // positive page gets an offset of 105px.
                    positiveFragment.setGuideLayout(getRootView(), mTitle.getMeasuredHeight() + UIUtils.dip2px(15));
                }
            }
        });

        // The positive page sits at index 0 and the negative page at index 1; the tab clicks and
        // onPageSelected depend on this order.
        mFragmentList.add(positiveFragment);
        final ClassDialogTagNegativeFragment negativeFragment = ClassDialogTagNegativeFragment.newFragment(getActivityIn(), ClassDialogTagNegativeFragment.class);
        negativeFragment.setArguments(bundle1);
        negativeFragment.setAnimationType(AnimType.ANIM_NONE);
        mFragmentList.add(negativeFragment);

        // The pages go through the dialog's child fragment manager, so the dialog owns them rather
        // than the activity.
        mViewPager.setAdapter(new FragmentAdapter(getChildFragmentManager()));
        mViewPager.addOnPageChangeListener(mPageChangeListener);

        // The pager opens on page 0, and onPageSelected does not fire for that first page, so the
        // positive tab is marked here.
        setSelectedPage(1);

    }

    /**
     * One listener serves the report row, both tabs and the remarks button, switching on the view
     * id; any other id does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle bundle;
            switch (view.getId()) {
                case R.id.rl_dialog_report: {
                    // The all-report event is logged for the whole class, otherwise the one-report event.
                    if (mSelectType == 2) {
                        UmengUtils.onEvent(UmengUtils.studentsClickAllReport);
                    } else {
                        UmengUtils.onEvent(UmengUtils.studentsClickOneReport);
                    }
                    // The report fragment receives the same four values the tag pages got. The
                    // report is shown first and the dialog is closed after it.
                    bundle = new Bundle();
                    bundle.putInt("select_type", mSelectType);
                    bundle.putString("class_id", mClassId);
                    bundle.putString("select_id", mStudentIds);
                    bundle.putString("select_name", mSelectName);
                    ClassMemberReportFragment fragment = ClassMemberReportFragment.newFragment(getActivityIn(), ClassMemberReportFragment.class);
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                    dismiss();
                    break;
                }
                case R.id.ll_dialog_tag_positive: {
                    mViewPager.setCurrentItem(0);
                    break;
                }
                case R.id.ll_dialog_tag_negative: {
                    mViewPager.setCurrentItem(1);
                    break;
                }
                case R.id.remarks_btn: {
                    UmengUtils.onEvent(UmengUtils.bStudentsRewardNote);
                    // The remarks fragment gets only the student id and name, with no class id or
                    // select type.
                    bundle = new Bundle();
                    bundle.putString("select_id", mStudentIds);
                    bundle.putString("select_name", mSelectName);
                    StudentRemarksFragment fragment = StudentRemarksFragment.newFragment(getActivityIn(), StudentRemarksFragment.class);
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                    dismiss();
                    break;
                }
            }
        }
    };

    /**
     * Takes a 1-based position: 1 marks the positive tab, 2 marks the negative tab, and any other
     * value leaves both unchanged.
     */
    private void setSelectedPage(int position) {
        if (position == 1) {
            mTagPositive.setSelected(true);
            mTagNegaTive.setSelected(false);
        } else if (position == 2) {
            mTagPositive.setSelected(false);
            mTagNegaTive.setSelected(true);
        }
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The pager's 0-based index is shifted by one for setSelectedPage; swiping to page 1
            // passes 2 and marks the negative tab.
            setSelectedPage(position + 1);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * An inner class so it can read mFragmentList; it serves the two prebuilt pages by index.
     */
    private class FragmentAdapter extends FragmentPagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }
    }

    @Override
    public void onFriendsDataChange(Intent bundle) {
        super.onFriendsDataChange(bundle);
        dismiss();
    }
}
