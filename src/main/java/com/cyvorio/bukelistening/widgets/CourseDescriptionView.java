/*
 * Builds a vertical column of course description content, appending one child view per list entry
 * in list order. Entries of type 1 become full-width images loaded from the entry's content,
 * entries of type 2 become 16sp text showing the content, and any other type adds nothing.
 */
package com.cyvorio.bukelistening.widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.bukelistening.bean.CourseDescription;

import java.util.List;

public class CourseDescriptionView extends LinearLayout {

    private Context viewContext;

    public CourseDescriptionView(Context context) {
        this(context, null);
    }

    public CourseDescriptionView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseDescriptionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewContext = context;
        setOrientation(VERTICAL);
    }

    /**
     * Children are only ever appended, never removed, so calling this a second time places the new
     * rows after the ones already shown. A null list throws a NullPointerException at the loop,
     * and an empty list adds nothing.
     */
    public void setCourseInfo(List<CourseDescription> list) {
        for (CourseDescription description : list) {
            // 1: 图片, 2: 文字
            if (description.type == 1) {
                ImageView imageView = new ImageView(viewContext);
                imageView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setAdjustViewBounds(true);
                // For image entries the content string is used as the image address passed to the
                // shared ImageFetcher.
                ImageFetcher.getInstance().loadImage(description.content, imageView, 0);
                addView(imageView);
            } else if (description.type == 2) {
                TextView textView = new TextView(viewContext);
                textView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.setTextSize(16);
                textView.setTextColor(Color.parseColor("#b6c7d6"));
                textView.setText(description.content);
                addView(textView);
            }
        }
    }
}
