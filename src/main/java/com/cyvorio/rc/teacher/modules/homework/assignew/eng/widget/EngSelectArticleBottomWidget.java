/*
 * Bottom bar of the article selection screen. It inflates widget_eng_select_article into itself,
 * and setSelectedCount switches between an empty state and a state that shows the selection. In
 * the empty state only the centre text is shown, on a flat colour. In the selected state the icon,
 * the count text and the right button are shown on the selector background.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.eng.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;

/**
 * 选择的课文的结果显示
 */
public class EngSelectArticleBottomWidget extends RelativeLayout {

    private ImageView leftIcon;
    private TextView contentText;
    private ImageView arrowIcon;
    private TextView rightButton;
    private TextView centerText;

    public EngSelectArticleBottomWidget(Context context) {
        this(context, null);
    }

    public EngSelectArticleBottomWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EngSelectArticleBottomWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * The layout is inflated into this view, so the later findViewById calls find its children;
     * setters rely on these fields being set here.
     */
    private void initViews() {
        inflate(getContext(), R.layout.widget_eng_select_article, this);
        setBackgroundResource(R.drawable.selector_blue_gray);
        leftIcon = (ImageView) findViewById(R.id.iv_icon_left);
        contentText = (TextView) findViewById(R.id.tv_content);
        arrowIcon = (ImageView) findViewById(R.id.iv_arrow);
        rightButton = (TextView) findViewById(R.id.tv_btn_right);
        centerText = (TextView) findViewById(R.id.tv_center);
    }

    public void setRightButton(String text, OnClickListener listener) {
        rightButton.setText(text);
        rightButton.setOnClickListener(listener);
    }

    /**
     * Zero or a negative count gives the empty state. Otherwise, e.g. count 3, the text reads
     * "已选3篇课文" and the selector background replaces the flat colour set earlier. The arrow is
     * hidden in both states.
     */
    public void setSelectedCount(int count) {
        if (count <= 0) {
            centerText.setVisibility(VISIBLE);
            leftIcon.setVisibility(GONE);
            contentText.setVisibility(GONE);
            arrowIcon.setVisibility(GONE);
            rightButton.setVisibility(GONE);
            setBackgroundColor(getResources().getColor(R.color.color_99dfff));
        } else {
            centerText.setVisibility(GONE);
            leftIcon.setVisibility(VISIBLE);
            contentText.setVisibility(VISIBLE);
            arrowIcon.setVisibility(GONE);
            rightButton.setVisibility(VISIBLE);
            String text = "已选" + count + "篇课文";
            contentText.setText(text);
            setBackgroundResource(R.drawable.selector_blue_gray);
        }
    }
}
