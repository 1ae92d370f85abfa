/*
 * A padded frame with a drawable background that lays out rich text through QuestionTextView's
 * page builder. Each setData call styles and builds a new text environment, then adds the
 * resulting view as a child.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.solsabex.coretext.TextEnv;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.StringUtils;

public class TagLayOut extends FrameLayout {
    public TagLayOut(@NonNull Context context) {
        super(context);
        setupStyle();
    }

    public TagLayOut(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupStyle();
    }

    private void setupStyle() {
        setPadding(UIUtils.dip2px(5.0F), UIUtils.dip2px(5.0F), UIUtils.dip2px(5.0F), UIUtils.dip2px(5.0F));
        setBackgroundResource(R.drawable.bg_corner_6_dfe3e6_stroke_1);
    }

    /**
     * Each call adds another QuestionTextView and keeps earlier ones, so repeated calls stack
     * children in the frame. The minimum width comes from env.getUsedWidth() after env.c() has run.
     */
    public void setData(String text) {
        // The view is created with the application context, not with this layout's context.
        QuestionTextView textView = new QuestionTextView(BaseApp.getAppContext());
        TextEnv env = textView.getPageBuilder(StringUtils.wrapAsParagraph(text));
        // Size and colour are set on the environment before build(), and the used width is read
        // only after build().
        env.setTextSize(UIUtils.dip2px(17.0F)).setTextColor(
                BaseApp.getAppContext().getResources().getColor(R.color.black_333333));
        env.putValue(500, "blank_pin_yin_size");
        env.build();
        textView.setMinimumWidth(env.getUsedWidth());
        addView(textView);
    }
}
