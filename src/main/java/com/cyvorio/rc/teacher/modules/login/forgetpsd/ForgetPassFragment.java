/*
 * Runs a three-step password recovery flow: phone number, then SMS code, then new password. Each
 * step is a StepsFragment paged in a ViewPager that the user cannot swipe. The title bar's right
 * button drives the flow. A tap runs NextStepTask, which calls the current step's canProceed() off
 * the UI thread. On success it moves to the next page, or calls removeAllFragment() on the last
 * page. Steps enable or disable that button through OnNextActionListener, each page change resets
 * its label and disables it, and finish() applies a different back rule for each page.
 */
package com.cyvorio.rc.teacher.modules.login.forgetpsd;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solsabex.framework.app.adapter.SimpleStatePagerAdaper;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.commons.widgets.ForbidSlideViewPager;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.login.StepsFragment;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Des: 找回密码
 */
public class ForgetPassFragment extends BaseUIFragment<UIFragmentHelper> {

    private ForbidSlideViewPager viewPager;
    private List<StepsFragment> steps;
    private SimpleStatePagerAdaper<StepsFragment> pagerAdapter;
    /**
     * Set once the user confirms leaving the SMS step, so the re-entrant finish() call skips the
     * dialog and really exits.
     */
    private boolean exitConfirmed;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getTitleBar().setTitle("找回密码");
        View contentView = View.inflate(getActivity(), R.layout.fragment_forgetpass, null);
        return contentView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Starts disabled until the first step reports valid input through its listener.
        getUIFragmentHelper().getBoxTitleBar().setRightTextEnable(false);
        getUIFragmentHelper().getBoxTitleBar().setRightText("下一步", new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                UIUtils.hideInputMethod(getActivity());
                new NextStepTask().execute();
            }
        });
        // Built only once and kept across view recreation, so the step fragments and their state
        // survive; the listeners, pager and adapter below are rebuilt on every view creation.
        if (steps == null) {
            steps = new ArrayList<>();
            steps.add((StepsFragment) Fragment.instantiate(getActivity(),
                    ForgetPasswordStepPhoneFragment.class.getName()));
            steps.add((StepsFragment) Fragment.instantiate(getActivity(),
                    ForgetPasswordStepSmsCodeFragment.class.getName()));
            ForgetPasswordStepUpdatePassFragment fragment = (ForgetPasswordStepUpdatePassFragment) Fragment.instantiate(getActivity(),
                    ForgetPasswordStepUpdatePassFragment.class.getName());
            steps.add(fragment);
        }
        for (int i = 0; i < steps.size(); i++) {
            StepsFragment fragment = steps.get(i);
            // Each step's validity callback toggles the shared next button; this is reattached
            // every time, including for steps kept from an earlier view.
            fragment.setOnNextActionListener(new StepsFragment.OnNextActionListener() {
                @Override
                public void onNextAction(boolean enable) {
                    getUIFragmentHelper().getBoxTitleBar().setRightTextEnable(enable);
                }
            });
        }
        viewPager = (ForbidSlideViewPager) view.findViewById(R.id.view_pager);
        pagerAdapter = new SimpleStatePagerAdaper<StepsFragment>(getChildFragmentManager());
        pagerAdapter.setFragments(steps);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        // Swiping is off, so pages change only through NextStepTask and finish().
        viewPager.setScrollable(false);
    }

    @Override
    public void finish() {
        UIUtils.hideInputMethod(getActivity());
        // Back depends on the page: the phone step leaves, the code step asks first, and the
        // password step returns to the code step.
        switch (viewPager.getCurrentItem()) {
            case 0:
                super.finish();
                break;
            case 1:
                if (exitConfirmed) {
                    super.finish();
                    break;
                }
                DialogUtils.showMessageDialog(getActivity(),
                        "验证码短信可能略有延迟，确定返回并重新开始吗？",
                        "确定", "取消", "", new DialogUtils.OnDialogListener() {
                            @Override
                            public void onDialogResult(FrameDialog dialog, int buttonId) {
                                dialog.dismiss();
                                // Button id 0 is handled as confirmation; any other button only
                                // closes the dialog and stays on the step.
                                if (buttonId == 0) {
                                    exitConfirmed = true;
                                    // Re-enters finish(); with exitConfirmed now true, case 1
                                    // falls straight through to super.finish().
                                    ForgetPassFragment.this.finish();
                                }
                            }
                        }).show(this);
                break;
            case 2:
                // From index 2 go back to index 1; a further back there shows the dialog unless
                // exitConfirmed is already set.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                break;
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // With three steps, indices 0 and 1 get the next label and index 2 gets the finish
            // label.
            if (arg0 < pagerAdapter.getCount() - 1) {
                getUIFragmentHelper().getBoxTitleBar().setRightText("下一步");
            } else {
                getUIFragmentHelper().getBoxTitleBar().setRightText("完成");
            }
            // Every newly shown page starts with the button disabled until its step reports valid
            // input.
            getUIFragmentHelper().getBoxTitleBar().setRightTextEnable(false);
        }
    };

    /**
     * canProceed() may block on network requests, hence the background thread; the loading view
     * stays up from onPreExecute until onStepResult calls showContent().
     */
    private class NextStepTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            return validateCurrentStep(params);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            onStepResult(success);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getLoadingView().showLoading();
        }

        protected Boolean validateCurrentStep(Void... params) {
            return steps.get(viewPager.getCurrentItem()).canProceed();
        }

        protected void onStepResult(Boolean success) {
            super.onPostExecute(success);
            showContent();
            if (success) {
                int position = viewPager.getCurrentItem();
                // Example with three steps: success at 0 or 1 advances, and success at 2 ends the
                // flow. The next step is marked visible before the page switch, so the SMS step
                // refreshes the saved phone and starts its resend countdown.
                if (position < steps.size() - 1) {
                    ((StepsFragment) pagerAdapter.getItem(position + 1)).setVisibleToUser(true);
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                } else {
                    removeAllFragment();
                }
            }
        }

    }

}
