/*
 * A page in NavigateActivity's stack that plays a slide-in animation once its view exists and a
 * slide-out before leaving the stack. showFragment pushes a new page onto the host's stack and
 * records this page as its parent; finish plays the exit animation, then removes the page and
 * notifies the PanelSlideListener. When slideable, the content is wrapped in an HSlidingPaneLayout
 * whose fully opened state calls finish. mFinished makes finish run at most once per instance.
 */
package com.solsabex.framework.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.solsabex.framework.utils.UiThreadHandler;

/**
 * 子页面: 由NavigateActivity按栈显示, showFragment打开新页面, finish关闭本页面;
 * setSlideable(true)后可右滑关闭
 */
public class BaseSubFragment extends BaseFragment {

    private BaseSubFragment mParent;
    private AnimType mAnimType = AnimType.RIGHT_TO_LEFT;
    /**
     * Read only in onCreateView, so setSlideable must be called before the view is created to take
     * effect.
     */
    private boolean mSlideable;
    /**
     * Remembered so a value set before the view exists is applied when the pane layout is built.
     */
    private boolean mScrollEnabled = true;
    private HSlidingPaneLayout.PanelSlideListener mPanelSlideListener;
    private HSlidingPaneLayout mPaneLayout;
    private boolean mFinished;

    private static final long ANIM_DURATION = 250;

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T newFragment(Context context, Class<T> clazz) {
        // Fragment.instantiate needs clazz to have a public no-argument constructor.
        return (T) Fragment.instantiate(context, clazz.getName());
    }

    public void setParent(Activity activity, BaseSubFragment parent) {
        mParent = parent;
    }

    public BaseSubFragment getParent() {
        return mParent;
    }

    public void setAnimationType(AnimType animType) {
        mAnimType = animType;
    }

    public AnimType getAnimationType() {
        return mAnimType;
    }

    public void setSlideable(boolean slideable) {
        mSlideable = slideable;
    }

    public boolean isSlideable() {
        return mSlideable;
    }

    /**
     * 是否响应右滑关闭的手势(setSlideable(true)时)
     */
    public void setEnableScroll(boolean enable) {
        mScrollEnabled = enable;
        if (mPaneLayout != null) {
            mPaneLayout.setSlideEnabled(enable);
        }
    }

    public void setPanelSlideListener(HSlidingPaneLayout.PanelSlideListener listener) {
        mPanelSlideListener = listener;
    }

    /**
     * 页面内容, 子类可改为带标题栏等的根布局
     */
    protected View buildContentView(Bundle savedInstanceState) {
        return onCreateViewImpl(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = buildContentView(savedInstanceState);
        // Non-slideable pages and pages without content return the content as is, leaving
        // mPaneLayout null.
        if (!mSlideable || content == null) {
            return content;
        }
        HSlidingPaneLayout paneLayout = new HSlidingPaneLayout(getActivity());
        paneLayout.setSlideEnabled(mScrollEnabled);
        mPaneLayout = paneLayout;
        // A transparent full-size view goes in first and the content second, both filling the
        // pane.
        View under = new View(getActivity());
        under.setBackgroundColor(Color.TRANSPARENT);
        paneLayout.addView(under, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        paneLayout.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        paneLayout.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Slide progress is forwarded to the listener set with setPanelSlideListener, if
                // any.
                if (mPanelSlideListener != null) {
                    mPanelSlideListener.onPanelSlide(panel, slideOffset);
                }
            }

            @Override
            public void onPanelOpened(View panel) {
                // 右滑到底: 关闭本页面
                finish();
            }

            @Override
            public void onPanelClosed(View panel) {
            }
        });
        return paneLayout;
    }

    /**
     * 页面被完全滑开, 即关闭
     */
    /**
     * 页面已打开 (进入动画放完, 没有动画时视图建好后)
     */
    public void onPanelOpened(View panel) {
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // view is the root returned by onCreateView, the pane layout when slideable; with
        // ANIM_NONE or a null animation onPanelOpened runs at once, otherwise when the in
        // animation ends.
        Animation in = mAnimType == AnimType.ANIM_NONE ? null : getAnimationIn();
        if (in != null) {
            in.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    onPanelOpened(view);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(in);
        } else {
            onPanelOpened(view);
        }
    }

    /**
     * 页面进入的动画, 按AnimType; 返回null时无动画
     */
    protected Animation getAnimationIn() {
        return buildTranslate(true);
    }

    /**
     * 页面退出的动画, 按AnimType; 返回null时无动画
     */
    protected Animation getAnimationOut() {
        return buildTranslate(false);
    }

    private Animation buildTranslate(boolean in) {
        // Values are fractions of the view's own size: entering runs 1 to 0, so RIGHT_TO_LEFT
        // starts one full width to the right and ends in place, and leaving runs 0 to 1.
        float from = in ? 1f : 0f;
        float to = in ? 0f : 1f;
        Animation animation;
        if (mAnimType == AnimType.RIGHT_TO_LEFT) {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        } else if (mAnimType == AnimType.BOTTOM_TO_TOP) {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to);
        } else {
            // ANIM_NONE yields no animation, so callers skip animating.
            return null;
        }
        animation.setDuration(ANIM_DURATION);
        // Fill-after keeps the final frame, so a page that slid out stays off-screen until it is
        // removed.
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * 在宿主Activity的页面栈顶显示页面
     */
    public void showFragment(BaseSubFragment fragment) {
        FragmentActivity activity = getActivity();
        // Null pages, and pages whose host isn't a NavigateActivity, are ignored silently.
        if (fragment == null || !(activity instanceof NavigateActivity)) {
            return;
        }
        fragment.setParent(activity, this);
        ((NavigateActivity) activity).addSubFragment(fragment);
    }

    public void showFragment(Class<? extends BaseSubFragment> clazz, Bundle args) {
        BaseSubFragment fragment = newFragment(getActivity(), clazz);
        fragment.setArguments(args);
        showFragment(fragment);
    }

    /**
     * 无切换动画地显示页面
     */
    public void showPopFragment(BaseSubFragment fragment) {
        // fragment must not be null here, since it is used before showFragment's null check.
        fragment.setAnimationType(AnimType.ANIM_NONE);
        showFragment(fragment);
    }

    /**
     * 关闭栈底页面之上的所有页面
     */
    public void removeAllFragment() {
        FragmentActivity activity = getActivity();
        if (activity instanceof NavigateActivity) {
            ((NavigateActivity) activity).removeAllFragment(null);
        }
    }

    /**
     * 关闭本页面: 播放退出动画后从页面栈移除, 并通知PanelSlideListener页面已关闭
     */
    public void finish() {
        // mFinished is set before any removal, so later calls, such as a back press or pane slide
        // during the exit animation, return at once.
        if (mFinished) {
            return;
        }
        mFinished = true;
        final View view = getView();
        // No view means nothing to animate, so the page is removed immediately.
        Animation out = view == null || mAnimType == AnimType.ANIM_NONE ? null : getAnimationOut();
        Runnable remove = new Runnable() {
            @Override
            public void run() {
                // The activity is read when the runnable runs, after any animation delay, not when
                // finish was called.
                FragmentActivity activity = getActivity();
                if (activity instanceof NavigateActivity) {
                    ((NavigateActivity) activity).removeSubFragment(BaseSubFragment.this);
                }
                if (mPanelSlideListener != null) {
                    // Receives the root view captured when finish began, which is null if the page
                    // had no view.
                    mPanelSlideListener.onPanelClosed(view);
                }
            }
        };
        if (out == null) {
            remove.run();
        } else {
            // 退出动画结束后移除
            view.startAnimation(out);
            // Removal runs through UiThreadHandler.postDelayed after the animation's duration,
            // ANIM_DURATION 250 ms, rather than from an animation callback.
            UiThreadHandler.postDelayed(remove, out.getDuration());
        }
    }

    public void finishWithOutAnim() {
        // Switching to ANIM_NONE first makes finish remove the page at once.
        setAnimationType(AnimType.ANIM_NONE);
        finish();
    }

    public boolean isFinished() {
        // True from the first finish call on, even while the exit animation still plays.
        return mFinished;
    }
}
