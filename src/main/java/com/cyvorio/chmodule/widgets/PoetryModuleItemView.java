/*
 * Shows one poetry module on a map as an inflated title, picture and go marker. bindData sets what
 * is shown and records the finished and unlocked flags. setHomework stores the homework id and
 * level number, and the getters let other code read all of these back.
 */
package com.cyvorio.chmodule.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.chmodule.R;

/**
 * 古诗Module View
 */
public class PoetryModuleItemView extends LinearLayout {
    private TextView titleView;
    private ImageView imageView;
    private ImageView goView;
    private String homeworkId;
    private boolean unlocked;
    private boolean finished;
    private int levelNo;

    public PoetryModuleItemView(Context context) {
        super(context);
        initView();
    }

    public PoetryModuleItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PoetryModuleItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflating with this as root attaches the layout's children directly, so the three views can
     * be found by their ids at once.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_poetry_module_map_item, this);
        titleView = (TextView) findViewById(R.id.map_module_title);
        imageView = (ImageView) findViewById(R.id.map_module_image);
        goView = (ImageView) findViewById(R.id.map_module_go);
    }

    /**
     * A finished module shows succDrawable and hides the go marker whatever cango is; otherwise it
     * shows unknownDrawable and shows the marker only when cango is true. INVISIBLE keeps the
     * marker's space, so the layout does not shift.
     */
    public void bindData(String title,//标题
            int succDrawable, // 闯关成功后的图片
            int unknownDrawable, //等待闯关的图片
            boolean finished, //是否已经闯关成功
            boolean cango // 是否可以闯关
    ) {
        titleView.setText(title);
        if (finished) {
            imageView.setImageResource(succDrawable);
            goView.setVisibility(INVISIBLE);
        } else {
            imageView.setImageResource(unknownDrawable);
            if (cango) {
                goView.setVisibility(VISIBLE);
            } else {
                goView.setVisibility(INVISIBLE);
            }
        }
        // Stored even for finished modules, so isUnlocked reports cango as given rather than
        // anything derived from finished.
        this.unlocked = cango;
        this.finished = finished;
    }

    /**
     * Kept apart from bindData; until it is called the getters return null and 0.
     */
    public void setHomework(String homeworkId, int levelNo) {
        this.homeworkId = homeworkId;
        this.levelNo = levelNo;
    }

    public String getHomeworkId() {
        return homeworkId;
    }

    public int getLevelNo() {
        return levelNo;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public boolean isFinished() {
        return finished;
    }
}
