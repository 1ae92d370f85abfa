/*
 * Screen that shows a ranked list of users from EnShChallengeRankInfo and lets the user pick one
 * as a partner. onCreateImpl reads the section id and myScore from the arguments.
 * onViewCreatedImpl styles the title bar, disables the start button, wires the adapter's callbacks
 * and calls loadDefaultData, and onGet hands topUsers to the adapter. Choosing a row enables start
 * only while myScore is negative; the preview callback opens EnRoleStudentDetailFragment for the
 * tapped entry.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.en;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.enmodule.base.bean.EnShChallengeRankInfo;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.detail.EnRoleStudentDetailFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

public class EnSHSpokenPartnerFragment extends BaseUIFragment<UIFragmentHelper> {

    @AttachViewId(R.id.rv_hw_sh_spoken_partner)
    private RecyclerView partnerList;
    @AttachViewId(R.id.tv_hw_sh_spoken_start)
    private TextView startButton;
    @AttachViewId(R.id.tv_hw_sh_spoken_prompt)
    private TextView promptView;

    private String courseSectionId;
    private int levelNum;
    private String unlockDay;
    /**
     * A missing argument gives 0 from Bundle.getInt, and 0 counts as already scored: the
     * over-challenge prompt shows and start stays disabled.
     */
    private int myScore;

    private EnSHSpokenPartnerAdapter adapter;
    /**
     * Stays null until onGet stores the ranking; the start listener checks it before use.
     */
    private EnShChallengeRankInfo rankInfo;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(0);
        Bundle bundle = getArguments();
        // Without arguments the fields keep their defaults: null strings and 0 ints, which means
        // myScore is 0.
        if (bundle != null) {
            courseSectionId = bundle.getString("bundle_args_course_section_id");
            levelNum = bundle.getInt("bundle_args_level_num");
            unlockDay = bundle.getString("bundle_args_unlock_day");
            myScore = bundle.getInt("bundle_args_my_score");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_hw_sh_spoken_partner, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Resolving the colour needs a Context, so the title colour is skipped when the fragment
        // is detached; the remaining title setup does not need one.
        if (getContext() != null) {
            getUIFragmentHelper().getBoxTitleBar().setTitleColor(ContextCompat.getColor(getContext(), R.color.color_4f6171));
        }
        getUIFragmentHelper().getBoxTitleBar().setTitle(getString(R.string.hw_en_spoken_contest));
        getUIFragmentHelper().getBoxTitleBar().setBackBtnResource(R.drawable.math_exam_overview_back);
        getUIFragmentHelper().getBoxTitleBar().setTitleBgColor(Color.WHITE);
        // Start begins disabled and is enabled only through onPartnerChosen.
        disableStartButton();
        if (myScore >= 0) {
            promptView.setText(R.string.hw_en_spoken_partner_over_challenge);
        }

        adapter = new EnSHSpokenPartnerAdapter(getContext());
        partnerList.setLayoutManager(new LinearLayoutManager(getContext()));
        partnerList.setAdapter(adapter);
        // The adapter's click handler looks up holders through this list, so it is handed over
        // before any row can be clicked.
        adapter.setRecyclerView(partnerList);
        adapter.setOnPreviewClickListener(new EnSHSpokenPartnerAdapter.OnPreviewClickListener() {
            @Override
            public void onPreviewClick(EnShChallengeRankInfo.EnChallengeRankUserInfo info) {
                Bundle bundle = new Bundle();
                // Passes challenge type 4, the section id, and the tapped entry's studentId and
                // username to the detail fragment.
                bundle.putInt("bundle_args_challenge_type", 4);
                bundle.putString("bundle_args_course_section_id", courseSectionId);
                bundle.putString("bundle_args_partner_student_id", info.studentId);
                bundle.putString("bundle_args_partner_student_name", info.username);
                EnRoleStudentDetailFragment detailFragment = (EnRoleStudentDetailFragment)Fragment.instantiate(getContext(), EnRoleStudentDetailFragment.class.getName(), bundle);
                showFragment(detailFragment);
            }
        });
        adapter.setOnChoosePartnerListener(new EnSHSpokenPartnerAdapter.OnChoosePartnerListener() {
            @Override
            public void onPartnerChosen() {
                // With a score already recorded (myScore >= 0), choosing a partner leaves start
                // disabled.
                if (myScore >= 0) {
                    return;
                }
                // Restores full opacity and attaches the shared start listener, undoing
                // disableStartButton.
                startButton.setAlpha(1f);
                startButton.setOnClickListener(startClickListener);
            }
        });

        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int loadType, int pageIndex, Object... objs) {
        DataAcquirer<EnShChallengeRankInfo> dataAcquirer = new DataAcquirer<>();
        return dataAcquirer.get("", new EnShChallengeRankInfo());
    }

    @Override
    public void onGet(int loadType, int pageIndex, BaseObject baseObject, Object... objs) {
        super.onGet(loadType, pageIndex, baseObject, objs);
        // topUsers may be null, and the adapter then shows no rows.
        rankInfo = (EnShChallengeRankInfo) baseObject;
        adapter.setPartners(rankInfo.topUsers);
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[] {
                EnSHSpokenContestFragment.class
        };
    }

    private void disableStartButton() {
        // Removing the listener is what blocks taps; the reduced alpha only makes the disabled
        // state visible.
        startButton.setOnClickListener(null);
        startButton.setAlpha(0.6f);
    }

    private View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // Returns early when nothing has loaded or the list is empty, so the lookup below is
            // never made on a missing or empty list.
            if (rankInfo == null || rankInfo.topUsers == null || rankInfo.topUsers.size() == 0) {
                return;
            }
            // The adapter shows this same topUsers list, so its selected position indexes straight
            // into it.
            String challengeStudentId = rankInfo.topUsers.get(adapter.getSelectedPosition()).studentId;
        }
    };
}
