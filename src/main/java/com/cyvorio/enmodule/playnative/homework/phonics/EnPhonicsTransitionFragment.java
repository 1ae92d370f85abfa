/*
 * Shows a timed transition card before a phonics homework section. It picks an icon and label from
 * the transition-type argument, then closes itself after three seconds or on a tap, whichever
 * comes first. Both paths end in finish(), which notifies the registered listener. The countdown
 * is a delayed message on a static handler that holds the fragment only weakly, so a pending
 * message does not keep the fragment alive. The message is removed on tap and when the view is
 * destroyed. The back key is swallowed, so the card cannot be skipped that way.
 */
package com.cyvorio.enmodule.playnative.homework.phonics;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.cyvorio.enmodule.EnBaseUIFragment;
import com.cyvorio.enmodule.R;
import com.cyvorio.rc.commons.xutils.TypefaceUtils;

import java.lang.ref.WeakReference;

@Scene("EnPhonicsTransitionFragment")
public class EnPhonicsTransitionFragment extends EnBaseUIFragment {

    /**
     * The only message `what` the handler acts on.
     */
    private static final int PHONICS_TRANSITION_COUNTDOWN = 1;

    /**
     * Countdown length in milliseconds: 3 * 1000 = 3000.
     */
    private static final int TRANSITION_TIME = 3 * 1000;

    @AttachViewStrId("rl_phonics_transition_panel")
    public RelativeLayout mTransitionPanel;


    @AttachViewStrId("lav_phonics_transition")
    public LottieAnimationView mLavPhonics;

    @AttachViewStrId("iv_phonics_question_type")
    public ImageView mIvQuestionType;

    @AttachViewStrId("tv_phonics_question_type")
    public TextView mTvQuestionType;

    private OnFragmentFinishListener mOnFragmentFinshListener;

    /**
     * Built at field initialisation and holds this fragment through a WeakReference.
     */
    private WeakHandler mHandler = new WeakHandler(this);

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(1);
        setSlideable(false);
    }


    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_transition_en_homework_phonics, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Default type, used when there are no arguments. If arguments exist without the key,
        // Bundle.getInt yields 0, which reaches the default branch and shows the same skill card
        // as 50.
        int i = 50;
        if (getArguments() != null) {
            i = getArguments().getInt("bundle_args_transition_type");
        }
        switch (i) {
            case 50:
                mIvQuestionType.setImageResource(R.drawable.phonics_skill_transition);
                mTvQuestionType.setText(R.string.en_phonics_skill);
                break;
            // Types 51 and 52 share the sort icon and the "fun" label.
            case 51:
            case 52:
                mIvQuestionType.setImageResource(R.drawable.phonics_sort_transition);
                mTvQuestionType.setText(R.string.en_phonics_fun);
                break;
            case 53:
                mIvQuestionType.setImageResource(R.drawable.phonics_word_games_transition);
                mTvQuestionType.setText(R.string.en_phonics_word_games);
                break;
            default:
                mIvQuestionType.setImageResource(R.drawable.phonics_skill_transition);
                mTvQuestionType.setText(R.string.en_phonics_skill);
        }
        mTvQuestionType.setTypeface(TypefaceUtils.getSecondaryTypeface());

        mLavPhonics.setScale(0.5f);
        mTransitionPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Removing the pending countdown first stops the handler from calling finish() a
                // second time once the three seconds pass.
                mHandler.removeMessages(PHONICS_TRANSITION_COUNTDOWN);
                finish();
            }
        });
        // Starts the countdown only after the views are filled and the tap handler is in place.
        mHandler.sendEmptyMessageDelayed(PHONICS_TRANSITION_COUNTDOWN, TRANSITION_TIME);
    }

    /**
     * Shared end point of the tap and countdown paths. The listener runs after the base finish,
     * and a null listener is simply skipped.
     */
    @Override
    public void finish() {
        super.finish();
        if (mOnFragmentFinshListener != null) {
            mOnFragmentFinshListener.onFinished();
        }
    }

    public void setOnFragmentFinshListener(OnFragmentFinishListener onFragmentFinshListener) {
        mOnFragmentFinshListener = onFragmentFinshListener;
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Drops any pending countdown so finish() does not run against a destroyed view.
        mHandler.removeMessages(PHONICS_TRANSITION_COUNTDOWN);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key by returning true. All other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Delivers the countdown message without holding a strong reference to the fragment.
     */
    private static class WeakHandler extends Handler {
        private WeakReference<EnPhonicsTransitionFragment> fragmentRef;

        private WeakHandler(EnPhonicsTransitionFragment phonicsTransitionFragment) {
            fragmentRef = new WeakReference<>(phonicsTransitionFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the fragment has already been collected, the message is ignored.
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            if (msg.what == PHONICS_TRANSITION_COUNTDOWN) {
                fragmentRef.get().finish();
            }
        }
    }

    public interface OnFragmentFinishListener {
        void onFinished();
    }
}
