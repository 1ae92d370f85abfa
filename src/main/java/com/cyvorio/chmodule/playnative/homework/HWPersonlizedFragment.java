/*
 * Shows the intro page for personalized homework. It reads a section title and OnlineQuestionInfo
 * from the arguments and shows the title. The continue button opens HWPersonlizedSelectFragment
 * with the same question info, forwards the caller's data-changed listener, and registers this
 * page as its finish listener, so a confirmed selection closes both pages. PlayChHWFragment is
 * declared as a friend. The back button and back key broadcast to it, and any data change from a
 * friend finishes this page.
 */
package com.cyvorio.chmodule.playnative.homework;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.chmodule.ChBaseUIFragment;
import com.cyvorio.chmodule.R;
import com.cyvorio.chmodule.utils.ChActionUtils;
import com.cyvorio.rc.commons.bean.OnlineQuestionInfo;

public class HWPersonlizedFragment extends ChBaseUIFragment implements HWPersonlizedSelectFragment.OnFinishListener {

    private String section;
    private OnlineQuestionInfo questionInfo;
    private TextView continueButton;
    private TextView courseTitle;
    /**
     * This page never uses the listener itself; it only forwards it to the selection fragment. It
     * must be set before continue is tapped for the selection to reach the caller.
     */
    private HWPersonlizedSelectFragment.OnDataChangedListener dataChangedListener;

    public void setDataChangedListener(HWPersonlizedSelectFragment.OnDataChangedListener listener) {
        dataChangedListener = listener;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        // Friend group targeted by notifyFriendsDataChange and watched by onFriendsDataChange.
        return new Class[]{PlayChHWFragment.class};
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The arguments are read at view creation. Without arguments, section and questionInfo
        // stay null.
        if (getArguments() != null) {
            section = getArguments().getString("hw_question_section");
            questionInfo = (OnlineQuestionInfo) getArguments().getSerializable("hw_question_info");
        }
        return View.inflate(getActivity(), R.layout.hw_personalized_layout, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        view.findViewById(R.id.homework_back).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Broadcasts to friends with no bundle, unlike the back key, which adds the
                // exit-dialog action.
                notifyFriendsDataChange();
            }
        });
        courseTitle = (TextView) view.findViewById(R.id.course_title);
        courseTitle.setText(section);
        continueButton = (TextView) view.findViewById(R.id.continue_answer_btn);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                Bundle bundle = new Bundle();
                bundle.putSerializable("hw_question_info", questionInfo);
                // The selection page is built through the inherited static newFragment, called via
                // this class's name.
                HWPersonlizedSelectFragment fragment = HWPersonlizedFragment.newFragment(getActivity(), HWPersonlizedSelectFragment.class);
                fragment.setAnimationType(AnimType.RIGHT_TO_LEFT);
                fragment.setArguments(bundle);
                fragment.setDataChangedListener(dataChangedListener);
                // Registering this page lets a confirmed selection close it as well.
                fragment.setFinishListener(HWPersonlizedFragment.this);
                showFragment(fragment);
            }
        });
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // A change broadcast by a friend closes this page.
        finish();
    }

    @Override
    public void onFinished() {
        // Called by the selection fragment after it has handed the chosen questions to the data
        // listener.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bundle bundle = new Bundle();
            // The back key asks friends to show the exit dialog instead of leaving directly.
            // Returning true consumes the key.
            bundle.putString(ChActionUtils.friendAction, ChActionUtils.showExitDialogAction);
            notifyFriendsDataChange(bundle);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
