/*
 * Full-screen level-up screen shown as a fragment. setLevelInfo must be called before the view is
 * created, because onViewCreatedImpl reads it once to set the old and new level icons and the
 * prize text, then starts the animation. The old icon shrinks and slides left while the new icon,
 * started from the old one's onAnimationStart, grows in from the right, both over 800 ms. When the
 * new icon's animation ends, the background and falling pieces appear and the whole root becomes a
 * tap-to-close target; the enter button closes the screen at any time. viewDestroyed stops that
 * end step from touching views torn down in the meantime.
 */
package com.cyvorio.rc.commons.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.LevelUpgradeInfo;
import com.cyvorio.rc.commons.widgets.SnowFall;
import com.cyvorio.rc.commons.xutils.Utils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

public class LevelUpgradeFragment extends BaseUIFragment implements View.OnClickListener {

    private View rootView;
    private ImageView oldLevelImage, newLevelImage;
    private View levelImageBg;
    private TextView prizeText;
    private SnowFall snowFall;

    private LevelUpgradeInfo levelInfo;
    private OnFinishListener finishListener;
    /**
     * Set true in onDestroyViewImpl and reset for each new view, since the animations can outlive
     * the view.
     */
    private boolean viewDestroyed;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.dialog_layout_level_upgrade, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        viewDestroyed = false;
        rootView = view.findViewById(R.id.root_view);
        // Disabled until the new-level animation finishes, so an early tap on the background does
        // nothing; only the enter button works then.
        rootView.setClickable(false);
        oldLevelImage = (ImageView) view.findViewById(R.id.old_level_img);
        newLevelImage = (ImageView) view.findViewById(R.id.new_level_img);
        levelImageBg = view.findViewById(R.id.level_img_bg);
        prizeText = (TextView) view.findViewById(R.id.level_prize_text);
        snowFall = (SnowFall) view.findViewById(R.id.spill_flower_view);
        snowFall.setSnowRes(new int[]{R.drawable.piece_1, R.drawable.piece_2, R.drawable.piece_3, R.drawable.piece_4,
                R.drawable.piece_5, R.drawable.piece_6, R.drawable.piece_7, R.drawable.piece_8});

        view.findViewById(R.id.enter_btn).setOnClickListener(this);

        // With no level info nothing animates, the root stays unclickable and only the enter
        // button closes the screen.
        if (levelInfo != null) {
            // Example: gradeId 5 shows the icon for "5" as the new level and "4" as the old one; a
            // gradeId of 0 or below leaves both images as the layout sets them.
            if (levelInfo.gradeId > 0) {
                if (newLevelImage != null)
                    newLevelImage.setImageResource(Utils.getLevelIconId(levelInfo.gradeId + ""));
                if (oldLevelImage != null)
                    oldLevelImage.setImageResource(Utils.getLevelIconId((levelInfo.gradeId - 1) + ""));
            }
            if (levelInfo.message != null) {
                // For example, message "X" with productNum 3 gives text containing "X*3".
                prizeText.setText("奖励" + levelInfo.message + "*" + levelInfo.productNum + " 前往我的奖励查看");
            }

            animateOldLevelOut();
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        viewDestroyed = true;
        // Stops the falling pieces together with the view.
        snowFall.stopSnow();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        finish();
    }

    public void setLevelInfo(LevelUpgradeInfo levelInfo) {
        this.levelInfo = levelInfo;
    }

    private void animateOldLevelOut() {
        PropertyValuesHolder pHolderX = PropertyValuesHolder.ofFloat("translationX",
                0, -UIUtils.dip2px(120));
        PropertyValuesHolder pHolderScaleX = PropertyValuesHolder.ofFloat("scaleX", 1, 0.3f);
        PropertyValuesHolder pHolderScaleY = PropertyValuesHolder.ofFloat("scaleY", 1, 0.3f);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(oldLevelImage,
                pHolderScaleX, pHolderScaleY, pHolderX);
        animator.setDuration(800);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                oldLevelImage.setVisibility(View.VISIBLE);
                // Starting the new icon here makes both animations run together rather than one
                // after the other.
                animateNewLevelIn();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Hidden at the end so the shrunken old icon does not stay at its offset position.
                oldLevelImage.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    private void animateNewLevelIn() {
        PropertyValuesHolder pHolderX = PropertyValuesHolder.ofFloat("translationX",
                UIUtils.dip2px(120), 0);
        PropertyValuesHolder pHolderScaleX = PropertyValuesHolder.ofFloat("scaleX", 0.3f, 1);
        PropertyValuesHolder pHolderScaleY = PropertyValuesHolder.ofFloat("scaleY", 0.3f, 1);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(newLevelImage,
                pHolderScaleX, pHolderScaleY, pHolderX);
        animator.setDuration(800);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                newLevelImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The fragment's views may be gone by the time 800 ms pass; without this check the
                // end step would touch destroyed views.
                if (viewDestroyed) {
                    return;
                }
                levelImageBg.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(levelImageBg, View.VISIBLE);
                snowFall.startSnow(2);
                // From here a tap anywhere on the root calls onClick and finishes the screen.
                rootView.setClickable(true);
                rootView.setOnClickListener(LevelUpgradeFragment.this);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    @Override
    public void finish() {
        // The listener is notified after super.finish returns.
        super.finish();
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

    public interface OnFinishListener {
        public void onFinish();
    }
}
