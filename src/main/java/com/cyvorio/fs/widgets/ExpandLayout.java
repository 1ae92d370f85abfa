/*
 * Wraps a content view with a text-and-icon toggle button that flips between expanded and
 * collapsed looks. After inflation it finds its three children by resource name, throws if any is
 * missing, hides the button and wires both button views to one toggle. Each toggle flips the
 * shared expanded flag, rotates the icon, swaps the label and reports the new state to the single
 * registered listener. Callers decide what expanding does to the content. The enableExpand flag is
 * only stored here for callers to read.
 */
package com.cyvorio.fs.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.ResourceUtils;
import com.solsabex.framework.utils.UIUtils;
import com.nineoldandroids.view.ViewHelper;

/**
 * 可展开/收起内容的布局，提供展开按钮（文字和图标）
 */
public class ExpandLayout extends RelativeLayout {

    /**
     * Child found by the name "view_content"; it must exist, but this class does not otherwise
     * touch it.
     */
    private View contentView;

    private TextView expandText;

    private ImageView expandIcon;

    /**
     * Starts false. The toggle listener flips it, and showExpandButton resets it to false.
     */
    private boolean expanded;

    private OnExpandListener expandListener;

    // 是否可以展开
    private boolean enableExpand = false;

    /**
     * Both the label and the icon share this listener, so tapping either flips the same flag. The
     * visuals update before the listener hears the new state.
     */
    private View.OnClickListener toggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            expanded = !expanded;
            updateExpandState(expanded);
            if (expandListener != null) {
                expandListener.onExpandChanged(expanded);
            }
        }
    };

    private boolean collapsible = true;

    private int collapsedHeight = UIUtils.dip2px(50f);


    public ExpandLayout(Context context) {
        super(context);
    }

    public ExpandLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Ids are resolved by name at runtime rather than through R constants.
        int contentViewId = ResourceUtils.getIdByName(getContext(), "view_content");
        int expandTextId = ResourceUtils.getIdByName(getContext(), "tv_expand_btn");
        int expandIconId = ResourceUtils.getIdByName(getContext(), "iv_expand_btn");

        contentView = findViewById(contentViewId);
        expandText = findViewById(expandTextId);
        expandIcon = findViewById(expandIconId);
        // Each missing child throws at once, so the inflated layout must contain all three views.
        if (contentView == null) {
            throw new RuntimeException("请在layout中添加id=view_content的View");
        }

        if (expandText == null) {
            throw new RuntimeException("请在layout中添加id=tv_expand_btn的TextView");
        }

        if (expandIcon == null) {
            throw new RuntimeException("请在layout中添加id=iv_expand_btn的ImageView");
        }

        // The button stays hidden until showExpandButton is called.
        expandText.setVisibility(GONE);
        expandIcon.setVisibility(GONE);

        expandText.setOnClickListener(toggleClickListener);
        expandIcon.setOnClickListener(toggleClickListener);
    }


    /**
     * Resets the button to its collapsed look and tells the listener false. The expanded field
     * is reset to false as well.
     */
    public void showExpandButton() {
        expanded = false;
        expandText.setVisibility(VISIBLE);
        expandIcon.setVisibility(VISIBLE);

        ViewHelper.setRotationX(expandIcon, 0f);
        expandText.setText("展开");
        if (expandListener != null) {
            expandListener.onExpandChanged(false);
        }
    }

    /**
     * Hides the button and reports true, so a listener treats content without a button as fully
     * shown. The expanded field itself is left unchanged.
     */
    public void hideExpandButton() {
        expandText.setVisibility(GONE);
        expandIcon.setVisibility(GONE);
        if (expandListener != null) {
            expandListener.onExpandChanged(true);
        }
    }

    /**
     * 更新展开按钮状态
     *
     * @param expanded true：展开状态
     */
    public void updateExpandState(boolean expanded) {
        // Changes only the visuals. It does not touch the expanded field or the listener, so
        // callers keep them in step. A 180-degree rotation about the X axis turns the icon upside
        // down.
        if (expanded) {
            ViewHelper.setRotationX(expandIcon, 180F);
            expandText.setText("收起");
        } else {
            ViewHelper.setRotationX(expandIcon, 0F);
            expandText.setText("展开");
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public boolean isEnableExpand() {
        return enableExpand;
    }

    public void setEnableExpand(boolean enableExpand) {
        this.enableExpand = enableExpand;
    }

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    public void setOnExpandListener(OnExpandListener l) {
        this.expandListener = l;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public interface OnExpandListener {

        /**
         * 展开状态变化
         *
         * @param expand true:展开 false:折叠
         */
        void onExpandChanged(boolean expand);
    }

}
