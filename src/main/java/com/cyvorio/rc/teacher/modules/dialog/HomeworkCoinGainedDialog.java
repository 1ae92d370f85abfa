/*
 * Announces coins gained by a homework as a full-screen fragment. It reads coin_count from the
 * arguments, shows it and plays a sound 400 ms after the view is created. A chain of animations
 * then runs: a 400 ms fade and slide-in, whose end starts a 2500 ms light and star animation,
 * whose end starts a 300 ms fade-out that ends in finish. Each stage is started only from the
 * previous stage's end callback. Because the back key is always consumed, that final finish is the
 * only close path shown here.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.audio.AudioService;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class HomeworkCoinGainedDialog extends BaseUIFragment<UIFragmentHelper> {

    private ImageView lightIcon;
    private ImageView star1Icon;
    private ImageView star2Icon;
    private View rootView;
    private View contentView;

    /**
     * Used when the fragment has no arguments. If arguments exist without the key,
     * Bundle.getString returns null and replaces this value.
     */
    private String coinCount = "88";

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        if (getArguments() != null) {
            coinCount = getArguments().getString("coin_count");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.dialog_coin_gained, null);
    }

    @Override
    public void onViewCreatedImpl(View rootView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(rootView, savedInstanceState);
        lightIcon = (ImageView) rootView.findViewById(R.id.icon_light);
        star1Icon = (ImageView) rootView.findViewById(R.id.icon_star_1);
        star2Icon = (ImageView) rootView.findViewById(R.id.icon_star_2);

        // The method parameter rootView shadows this field. this.rootView is the R.id.root_view
        // child, and the animations fade that child and slide contentView.
        this.rootView = rootView.findViewById(R.id.root_view);
        this.contentView = rootView.findViewById(R.id.content_view);

        TextView countText = (TextView) rootView.findViewById(R.id.coin_reward_count);
        // For example, coinCount "12" shows "金币 + 12".
        countText.setText("金币 + " + coinCount);

        // The service is made final so the delayed Runnable can capture it.
        final AudioService audioService = (AudioService) getSystemService("srv_bg_audio");
        // The 400 ms delay equals the enter animation's duration, so the sound starts at about the
        // time the star animation begins.
        UiThreadHandler.postDelayed(new Runnable(){
            public void run() {
                audioService.play("music/homework_get_coin.mp3", false);
            }
        }, 400L);

        startEnterAnimation();
    }

    private void startEnterAnimation() {
        // The slide starts half a screen above. For a 1920 px tall screen, contentView starts at
        // translationY -960 and moves down to 1.
        int slideTopDistance = UIUtils.getScreenHeight(getActivity()) / 2;

        // The background is made translucent black before the fade-in. startExitAnimation resets
        // it to transparent before finishing.
        rootView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_black_80));
        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(rootView, "alpha", 0f, 1f);
        ObjectAnimator slideInAnimator = ObjectAnimator.ofFloat(contentView, "translationY", -slideTopDistance, 1);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(fadeInAnimator).with(slideInAnimator);
        // The interpolator and the 400 ms duration set on the AnimatorSet apply to both child
        // animators, so the fade and the slide stay in step.
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.setDuration(400);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                //播放星星动画
                playStarAnimation();
            }
        });
        animatorSet.start();
    }

    private void playStarAnimation() {
        // The light turns 90 degrees over the whole 2500 ms. Each star scale has six keyframes, so
        // five segments of 500 ms each, which gives the stars their pulsing effect.
        ObjectAnimator lightRotateAnimator = ObjectAnimator.ofFloat(lightIcon, "rotation", 0f, 90f);
        ObjectAnimator star1ScaleXAnimator = ObjectAnimator.ofFloat(star1Icon, "scaleX", 0.4f, 1f, 0.3f, 1f, 0.5f, 1f);
        ObjectAnimator star1ScaleYAnimator = ObjectAnimator.ofFloat(star1Icon, "scaleY", 0.4f, 1.2f, 0.6f, 1.2f, 0.7f, 1f);
        ObjectAnimator star2ScaleXAnimator = ObjectAnimator.ofFloat(star2Icon, "scaleX", 1f, .5f, 1f, 0.7f, 1.1f, 0.6f);
        ObjectAnimator star2ScaleYAnimator = ObjectAnimator.ofFloat(star2Icon, "scaleY", 1f, .6f, 1f, 0.8f, 1.1f, 0.6f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(lightRotateAnimator)
                .with(star1ScaleXAnimator)
                .with(star2ScaleXAnimator)
                .with(star1ScaleYAnimator)
                .with(star2ScaleYAnimator);
        // This duration overrides each child's own duration, so all five animators run together
        // and end together.
        animatorSet.setDuration(2500);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // The exit begins only after the star animation ends, so the full sequence lasts
                // about 400 + 2500 + 300 ms.
                startExitAnimation();
            }
        });
        animatorSet.start();
    }

    private void startExitAnimation() {
        ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(rootView, "alpha", 1f, 0f);
        fadeOutAnimator.setInterpolator(new AccelerateInterpolator());
        fadeOutAnimator.setDuration(300);
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // The background is cleared after the fade-out completes, and finish is called
                // last.
                rootView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
                finish();
            }
        });
        fadeOutAnimator.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed for the whole lifetime of the fragment, so the user cannot cut
        // the animation sequence short.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
