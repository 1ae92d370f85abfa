/*
 * Shows a dialog as a page on a NavigateActivity stack. onCreateViewImpl clears the base root's
 * background and returns a translucent clickable mask holding a content panel, aligned by mAlign,
 * that contains either the setContent view or onCreateView's view. The panel animates in when the
 * view is created. mShown records whether a close still has work to do: cancel notifies the
 * listener and then dismisses, while dismiss notifies the listener only when not inside cancel,
 * then finishes after any out animation. The alignment, margin, content and animation setters take
 * effect only if called before the view is created.
 */
package com.solsabex.framework.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.widget.BaseUIRootLayout;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;

/**
 * 对话框页面: 以半透明遮罩盖在当前页面上, 内容面板按对齐方式放置;
 * show显示在页面栈顶, dismiss关闭, 点遮罩或返回键取消
 */
public class DialogFragment<T extends BaseUIFragmentHelper> extends BaseUIFragment<T> {

    public enum AnimStyle {
        STYLE_BOTTOM,
        STYLE_DROP,
        STYLE_SCALE
    }

    public interface OnCancelListener {
        void onCancel(DialogFragment<?> dialog);
    }

    /**
     * ARGB with alpha 0x99 (153 of 255, about 60%) over black.
     */
    private static final int MASK_COLOR = 0x99000000;

    protected BaseUIRootLayout mRootView;
    protected RelativeLayout mContentPanel;

    private Activity mActivityIn;
    private View mContent;
    /**
     * Defaults to the scale animation; setting it to null disables the in animation.
     */
    private AnimStyle mAnimStyle = AnimStyle.STYLE_SCALE;
    /**
     * Passed to addRule(int), so only rules that need no anchor view apply.
     */
    private int mAlign = RelativeLayout.CENTER_IN_PARENT;
    private int mMarginDp;
    private boolean mCanceledOnTouchOutside = true;
    private boolean mEnableCancelOnBackPressed = true;
    private boolean mShown;
    private boolean mCanceling;
    private OnCancelListener mOnCancelListener;

    public DialogFragment() {
        // The page transition is turned off because the dialog animates its own panel.
        setAnimationType(AnimType.ANIM_NONE);
    }

    public void setActivity(Activity activity) {
        mActivityIn = activity;
    }

    /**
     * 创建时传入的Activity, 未传入时为宿主Activity
     */
    public Activity getActivityIn() {
        // Lets views be built with a given activity before the fragment is attached.
        return mActivityIn != null ? mActivityIn : getActivity();
    }

    public void setContent(View content) {
        mContent = content;
    }

    public void setAnimStyle(AnimStyle animStyle) {
        mAnimStyle = animStyle;
    }

    /**
     * 内容面板的对齐方式, 取RelativeLayout的规则(如CENTER_IN_PARENT, ALIGN_PARENT_BOTTOM)
     */
    public void setAlign(int align) {
        mAlign = align;
    }

    public void setMargin(int marginDp) {
        mMarginDp = marginDp;
    }

    protected int getWinsHorizontalMarginDp() {
        return mMarginDp;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mCanceledOnTouchOutside = cancel;
    }

    public void setEnableCancelOnBackPressed(boolean enable) {
        mEnableCancelOnBackPressed = enable;
    }

    public void setOnCancelListener(OnCancelListener listener) {
        mOnCancelListener = listener;
    }

    /**
     * 对话框内容, 子类覆盖; 传入的是对话框的参数(getArguments())
     */
    public View onCreateView(Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // 弹框透出下面的页面, 只盖一层遮罩
        super.getRootView().setBackground(null);
        mRootView = new BaseUIRootLayout(getActivityIn());
        mRootView.setBackgroundColor(MASK_COLOR);
        // The clickable mask takes touches so pages underneath do not receive them. The clickable
        // panel (next) takes clicks inside it so they do not reach the mask's cancel.
        mRootView.setClickable(true);
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCanceledOnTouchOutside) {
                    cancel();
                }
            }
        });
        mContentPanel = new RelativeLayout(getActivityIn());
        mContentPanel.setClickable(true);
        RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        panelParams.addRule(mAlign);
        // The margin is converted from dp to px and applied on both sides of a full-width panel.
        int margin = UIUtils.dip2px(getActivityIn(), getWinsHorizontalMarginDp());
        panelParams.leftMargin = margin;
        panelParams.rightMargin = margin;
        mRootView.addView(mContentPanel, panelParams);

        // A view given through setContent takes precedence over onCreateView. It is detached from
        // any former parent first, because addView rejects a view that already has one.
        View content = mContent != null ? mContent : onCreateView(getArguments());
        if (content != null) {
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            mContentPanel.addView(content, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        initAllViews();
        return mRootView;
    }

    /**
     * 遮罩与内容面板建好后调用, 子类可在此调整它们
     */
    protected void initAllViews() {
    }

    /**
     * 对话框的根为半透明遮罩
     */
    @Override
    public BaseUIRootLayout getRootView() {
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Animator in = getInAnimator();
        if (in != null) {
            in.start();
        }
    }

    /**
     * 显示动画, 默认按AnimStyle; 没有AnimStyle (setAnimStyle(null)) 时无动画
     */
    public Animator getInAnimator() {
        // Screen height is the start offset, so the panel begins fully below (BOTTOM) or above
        // (DROP) the screen. The default style scales from 0.8 to 1 and fades from 0 to 1, over
        // 200 ms in every style.
        int height = UIUtils.getScreenHeight(getActivityIn());
        if (mAnimStyle == null) {
            return null;
        }
        switch (mAnimStyle) {
            case STYLE_BOTTOM:
                return ObjectAnimator.ofFloat(mContentPanel, "translationY", height, 0).setDuration(200);
            case STYLE_DROP:
                return ObjectAnimator.ofFloat(mContentPanel, "translationY", -height, 0).setDuration(200);
            default:
                AnimatorSet set = new AnimatorSet();
                set.playTogether(ObjectAnimator.ofFloat(mContentPanel, "scaleX", 0.8f, 1f),
                        ObjectAnimator.ofFloat(mContentPanel, "scaleY", 0.8f, 1f),
                        ObjectAnimator.ofFloat(mContentPanel, "alpha", 0f, 1f));
                set.setDuration(200);
                return set;
        }
    }

    /**
     * 关闭动画, 默认无
     */
    public Animator getOutAnimator() {
        return null;
    }

    /**
     * 在页面栈顶显示对话框
     */
    public void show(BaseUIFragment<?> parent) {
        Activity activity = getActivityIn();
        // Nothing happens unless the dialog is hosted by a NavigateActivity, and a repeat call
        // while shown is ignored.
        if (!(activity instanceof NavigateActivity) || mShown) {
            return;
        }
        mShown = true;
        // setParent also sets mShown, so shows through a parent's showFragment are covered too.
        setParent(activity, parent);
        final NavigateActivity navigate = (NavigateActivity) activity;
        navigate.addSubFragment(this);
        // 页面事务本排在已投递的任务之后: 弹框在它们之前加上, 随后的任务 (如上传完成) 里就关得掉
        UiThreadHandler.getHandler().postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                if (!navigate.isDestroyed()) {
                    navigate.getSupportFragmentManager().executePendingTransactions();
                }
            }
        });
    }

    /** 由父页面的showFragment()加到页面栈上的弹框也是显示着的, 可关闭 */
    @Override
    public void setParent(Activity activity, BaseSubFragment parent) {
        super.setParent(activity, parent);
        mShown = true;
    }

    public boolean isShown() {
        return mShown && !isFinished();
    }

    public void dismiss() {
        // A second dismiss is a no-op. The listener runs exactly once per close: here for a direct
        // dismiss, or in cancel, where mCanceling suppresses this call.
        if (!mShown) {
            return;
        }
        mShown = false;
        // 按钮等关闭弹框也通知取消监听 (页面在其中收尾); cancel()已先通知过
        if (!mCanceling && mOnCancelListener != null) {
            mOnCancelListener.onCancel(this);
        }
        // An out animation is used only while the view exists. With the default null, finish runs
        // immediately.
        Animator out = isAdded() && getView() != null ? getOutAnimator() : null;
        if (out == null) {
            finish();
            return;
        }
        out.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finish();
            }
        });
        out.start();
    }

    public void cancel() {
        // The flag stays set across dismiss so the listener is not called twice, and is cleared
        // afterwards.
        mCanceling = true;
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(this);
        }
        dismiss();
        mCanceling = false;
    }

    @Override
    public void finish() {
        // Clearing mShown makes isShown false and turns a later dismiss into a no-op, even when
        // finish is called directly.
        mShown = false;
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed even when back-cancel is disabled, so the dialog blocks back
        // navigation behind it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mEnableCancelOnBackPressed) {
                cancel();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
