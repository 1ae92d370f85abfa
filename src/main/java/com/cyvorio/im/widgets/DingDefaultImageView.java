/*
 * Shows either an image or a text placeholder in the same frame, never both at once. initViews
 * stacks a full-size ImageView under a styled TextView and starts in image mode. setDefaultText
 * fills the text and switches to text mode, and setImageMode flips visibility either way. Callers
 * reach both children through the getters to load images or restyle the text.
 */
package com.cyvorio.im.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cyvorio.im.R;

public class DingDefaultImageView extends FrameLayout {
    private TextView textView;
    private ImageView imageView;

    public DingDefaultImageView(Context context) {
        super(context);
        initViews();

    }

    public DingDefaultImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();

    }

    public DingDefaultImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();

    }

    private void initViews() {
        imageView = new ImageView(getContext());
        textView = new TextView(getContext());
        textView.setTextSize(16);
        // The size is in scaled pixels, and the colour is opaque white.
        textView.setTextColor(0xFFFFFFFF);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.bg_default_blue_corner);
        // Both arguments of -1 mean MATCH_PARENT, so the image fills the frame. The text view is
        // added afterwards, so it draws on top.
        LayoutParams params = new LayoutParams(-1, -1);
        addView(imageView, params);
        addView(textView);
        // The text view stays hidden until setDefaultText or setImageMode(false) is called.
        setImageMode(true);
    }

    public TextView getTextView() {
        return textView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageMode(boolean imageMode) {
        if (imageMode) {
            imageView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
            // Each visibility change of the text view is also passed to VdsAgent with the same
            // value.
            VdsAgent.onSetViewVisibility(textView, View.GONE);
        } else {
            imageView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(textView, View.VISIBLE);
        }
    }

    public void setDefaultText(String name) {
        textView.setText(name);
        setImageMode(false);
    }

}
