/*
 * Shows a panel on a color_black_80 backdrop when playback ends, filled from an OnlinePlayPageInfo
 * through showPlayEndInfo. That method fills a row of listener head photos and the sender's
 * avatar. It then switches title, description, cover and study tip on playType: 2 for the end of a
 * trial listen, 3 for a gifted trial. The stored playInfo is read again by the unlock click, which
 * opens a CoursePaymentFragment for its courseId. Close buttons finish the dialog.
 */
package com.cyvorio.bukelistening.dialog;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.bukelistening.R;
import com.cyvorio.bukelistening.bean.OnlinePlayPageInfo;
import com.cyvorio.bukelistening.fragment.CoursePaymentFragment;
import com.cyvorio.bukelistening.widgets.HalfCoverImageGroup;
import com.cyvorio.rc.commons.widgets.RoundedBitmapDisplayer;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放结束dialog
 */

public class PlayEndDialog extends FrameDialog implements View.OnClickListener {

    private ImageView headImage;
    private TextView titleView;
    private TextView descView;
    private LinearLayout headContainer;
    private TextView studyTipView;
    private ImageView closeView;
    private HalfCoverImageGroup headGroup;
    private LinearLayout topPicLayout;
    private ImageView courseCoverView;
    private TextView unlockView;

    private OnlinePlayPageInfo playInfo;

    @Override
    public View onCreateView() {
        View view = View.inflate(getActivityIn(), R.layout.play_end_dialog, null);
        headImage = (ImageView) view.findViewById(R.id.iv_my_head_portrait);
        titleView = (TextView) view.findViewById(R.id.tv_giving_title);
        descView = (TextView) view.findViewById(R.id.tv_giving_desc);
        headContainer = (LinearLayout) view.findViewById(R.id.ll_head_portrait_container);
        studyTipView = (TextView) view.findViewById(R.id.tv_studying_tip);
        closeView = (ImageView) view.findViewById(R.id.iv_close);

        headGroup = (HalfCoverImageGroup) view.findViewById(R.id.rcl_people_heads);
        headGroup.setSubViewId(R.layout.listen_msg_other_headphoto);
        // Each head in the group is sized to 24dp square; the layout set above is used for each
        // head item.
        headGroup.setItemSize(UIUtils.dip2px(24.0F), UIUtils.dip2px(24.0F));
        topPicLayout = (LinearLayout) view.findViewById(R.id.ll_top_pic);
        courseCoverView = (ImageView) view.findViewById(R.id.iv_course_cover);
        unlockView = (TextView) view.findViewById(R.id.tv_unlock_course);

        closeView.setOnClickListener(this);
        unlockView.setOnClickListener(this);

        // This listener replaces the one set on closeView a few lines above, so close taps finish
        // the dialog through this anonymous handler.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Instrumented
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        return view;
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = super.onCreateViewImpl(savedInstanceState);
        getRootView().setBackgroundColor(getResources().getColor(R.color.color_black_80));
        return view;
    }

    /**
     * Needs the views from onCreateView; iterating requires playInfo.students to be non-null.
     */
    public void showPlayEndInfo(OnlinePlayPageInfo playInfo) {
        this.playInfo = playInfo;
        List<OnlinePlayPageInfo.Student> list = playInfo.students;
        List<String> headList = new ArrayList<>();
        // At most five photos are collected: eight students give the first five, three give all
        // three.
        for (OnlinePlayPageInfo.Student student : list) {
            if (headList.size() >= 5) {
                break;
            }
            headList.add(student.headPhoto);
        }
        headGroup.setItems(headList);
        // The avatar is rounded to a 20dp radius, and the default head icon is shown until it
        // loads or if it fails.
        ImageFetcher.getInstance().loadImage(playInfo.fromHeadPhoto, new RoundedBitmapDisplayer(headImage, UIUtils.dip2px(20.0F)), R.drawable.buke_default_user_head_icon);

        // Only in this branch the course cover row is shown, with a 5dp rounded cover.
        if (playInfo.playType == 2) {  //试听结束
            titleView.setText(getActivityIn().getString(R.string.try_listen_end_title));
            descView.setText(getActivityIn().getString(R.string.try_listen_end_desc));
            topPicLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(topPicLayout, View.VISIBLE);
            ImageFetcher.getInstance().loadImage(playInfo.coverUrl, new RoundedBitmapDisplayer(courseCoverView, UIUtils.dip2px(5.0F)), R.drawable.course_cover_default);
            // The tip names only the first student, together with listenCount; with no students,
            // the tip is hidden.
            if (playInfo.students != null && playInfo.students.size() > 0) {
                studyTipView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(studyTipView, View.VISIBLE);
                studyTipView.setText(Html.fromHtml(String.format(getActivityIn().getString(R.string.studying_tip), playInfo.students.get(0).userName, playInfo.listenCount)));
            } else {
                studyTipView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(studyTipView, View.GONE);
            }

        } else if (playInfo.playType == 3) {  //被赠送的试听课程
            // This branch hides the cover row and reloads the same sender avatar; it sets the tip
            // text from fromUserName but leaves the tip's visibility unchanged. Any other playType
            // sets only the heads and avatar.
            titleView.setText(String.format(getActivityIn().getString(R.string.giving_end_title), playInfo.fromUserName));
            descView.setText(getActivityIn().getString(R.string.giving_end_desc));
            topPicLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(topPicLayout, View.GONE);
            ImageFetcher.getInstance().loadImage(playInfo.fromHeadPhoto, new RoundedBitmapDisplayer(headImage, UIUtils.dip2px(20.0F)), R.drawable.buke_default_user_head_icon);
            studyTipView.setText(Html.fromHtml(String.format(getActivityIn().getString(R.string.studying_tip), playInfo.fromUserName, playInfo.listenCount)));
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        if (id == R.id.iv_close) {
            finish();

        } else if (id == R.id.tv_unlock_course) {
            // Logs the same unlock event as CoursePaymentDialog before opening the payment screen.
            BoxLogUtils.logEventWithParams("bktsj_js_pv", null, false);
            // If the dialog was never filled, the event is still logged but no screen opens.
            if (playInfo != null) {
                CoursePaymentFragment fragment = newFragment(getContext(), CoursePaymentFragment.class);
                Bundle args = new Bundle();
                args.putString("bundle_args_course_id", playInfo.courseId);
                // The come-from code is sent as the string "5", and the course id is taken from
                // the stored playInfo.
                args.putString("bundle_args_come_from", "5");
                fragment.setArguments(args);
                showFragment(fragment);

            }
        }
    }
}
