/*
 * Shows the entry sheet for creating a teacher post: today's day, weekday and year/month, a "new"
 * badge with a looping animation, and tiles that each open a creation screen. onCreateViewImpl
 * builds the views, fills in the date and wires one shared click listener; onViewCreatedImpl then
 * starts the badge animation. Each tile builds a fresh list of classes with createClassList,
 * passes it under the "class_list" key to the research, oral-work or notice fragment, shows that
 * fragment and closes this one. The close icon only closes the sheet.
 */
package com.cyvorio.fs.teacher.publish;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.AppPreferences;
import com.cyvorio.fs.R;
import com.cyvorio.fs.bean.FSLibClassInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

@Scene("FSCreateNoticeEntryDialog")
public class FSCreateNoticeEntryDialog extends BaseUIFragment {

    private RelativeLayout mClockIn;
    private LinearLayout mResearch, mOralWork, mNotice;
    private ImageView mIvNew, mIvClose;
    private TextView mTvDay, mTvWeek, mTvDate;

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one; Calendar.SUNDAY is 1, so Sunday maps to index 0
     * and Saturday (7) to index 6.
     */
    private static final String[] DAY_OF_WEEK = {"星期日", "星期一", "星期二",
            "星期三", "星期四", "星期五", "星期六"};

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View v) {
            // Reports the tap to the GrowingIO click tracker before any branch runs, so tracking
            // happens even for views with no matching id.
            VdsAgent.onClick(this, v);
            if (v.getId() == R.id.iv_close) {
                finish();
            } else if (v.getId() == R.id.ll_research) {
                // All three tile branches follow the same steps. The arguments Bundle must be set
                // before showFragment so the new fragment can read "class_list" when it is
                // created.
                FSCreateResearchFragment createResearchFragment = (FSCreateResearchFragment) newFragment
                        (getContext(), FSCreateResearchFragment.class);
                Bundle args = new Bundle();
                args.putSerializable("class_list", createClassList());
                createResearchFragment.setArguments(args);
                showFragment(createResearchFragment);
                // The sheet is closed only after the next screen has been shown.
                finish();
            } else if (v.getId() == R.id.ll_home_work) {
                FSCreateOralWorkFragment createOralWorkFragment = (FSCreateOralWorkFragment) newFragment
                        (getContext(), FSCreateOralWorkFragment.class);
                Bundle args = new Bundle();
                args.putSerializable("class_list", createClassList());
                createOralWorkFragment.setArguments(args);
                showFragment(createOralWorkFragment);
                finish();
            } else if (v.getId() == R.id.ll_notice) {
                FSCreateNoticeFragment createNoticeFragment = (FSCreateNoticeFragment) newFragment
                        (getContext(), FSCreateNoticeFragment.class);
                Bundle args = new Bundle();
                args.putSerializable("class_list", createClassList());
                createNoticeFragment.setArguments(args);
                showFragment(createNoticeFragment);
                finish();
            }
        }
    };

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fs_dialog_create_notice_entry, null);
        mClockIn = (RelativeLayout) view.findViewById(R.id.ll_clock_in);
        mResearch = (LinearLayout) view.findViewById(R.id.ll_research);
        mOralWork = (LinearLayout) view.findViewById(R.id.ll_home_work);
        mNotice = (LinearLayout) view.findViewById(R.id.ll_notice);
        mIvNew = (ImageView) view.findViewById(R.id.iv_new);

        mTvDay = (TextView) view.findViewById(R.id.tv_day);
        mTvWeek = (TextView) view.findViewById(R.id.tv_week);
        mTvDate = (TextView) view.findViewById(R.id.tv_date);

        // Month is zero-based in Calendar, hence the +1. For a MONTH value of 0 the date line
        // reads "year/1". Day and weekday come from the same Calendar instance, so they always
        // agree.
        Calendar calendar = Calendar.getInstance(Locale.CHINESE);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        mTvDay.setText(day + "");
        mTvWeek.setText(DAY_OF_WEEK[dayOfWeek - 1] + "");
        mTvDate.setText(year + "/" + month);

        // The badge stays visible until "sp_new_templete" is stored as false; an unset preference
        // counts as true.
        if (AppPreferences.getBoolean("sp_new_templete", true)) {
            mIvNew.setVisibility(View.VISIBLE);
        } else {
            mIvNew.setVisibility(View.GONE);
        }
        mIvClose = (ImageView) view.findViewById(R.id.iv_close);

        mClockIn.setOnClickListener(mClickListener);
        mResearch.setOnClickListener(mClickListener);
        mOralWork.setOnClickListener(mClickListener);
        mNotice.setOnClickListener(mClickListener);
        mIvClose.setOnClickListener(mClickListener);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        final Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_xinmoban);
        // Posting defers the animation until the view is attached and laid out, so it doesn't
        // start on a view that isn't yet on screen.
        mIvNew.post(new Runnable() {
            @Override
            public void run() {
                mIvNew.startAnimation(anim);
            }
        });

    }

    /**
     * Always returns five new entries built from the loop index. For i = 0 the entry gets code
     * "1", classId "1'" and a name ending in 0. Each call allocates a new list, so the fragments
     * never share one instance.
     */
    private ArrayList<FSLibClassInfo> createClassList() {
        ArrayList<FSLibClassInfo> clazzs = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            FSLibClassInfo classInfo = new FSLibClassInfo();
            classInfo.classId = i + 1 + "'";
            classInfo.code = i + 1 + "";
            classInfo.name = "班级" + i;
            clazzs.add(classInfo);
        }
        return clazzs;
    }
}
