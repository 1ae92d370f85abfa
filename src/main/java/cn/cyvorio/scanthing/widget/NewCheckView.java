/*
 * Card that shows one box's marking result: one of two backgrounds chosen by whether the box sits
 * at the right edge, plus a right-or-wrong mark icon. setPointClickListener stores the box's Point
 * as the view's tag, so one shared listener can tell the cards apart.
 */
package cn.cyvorio.scanthing.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.cyvorio.scanthing.Point;
import cn.cyvorio.scanthing.R;

/**
 * 自定义的选择卡片
 */

public class NewCheckView extends RelativeLayout {

    private LinearLayout rootBack;
    private LinearLayout rootBack2;
    private ImageView markIcon;

    public NewCheckView(Context context) {
        this(context, null);
    }

    public NewCheckView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewCheckView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this view as root attaches the layout, so the lookups below resolve
        // inside the card.
        LayoutInflater.from(context).inflate(R.layout.layout_new_check_view, this);
        rootBack = (LinearLayout) findViewById(R.id.id_root_back);
        rootBack2 = (LinearLayout) findViewById(R.id.id_root_back_2);
        markIcon = (ImageView) findViewById(R.id.id_mark_iv);
    }

    //对错设置
    public void setMarkIcon(boolean isWrongMark) {
        if(isWrongMark){
            markIcon.setImageResource(R.drawable.ic_photo_wrong);
        }else{
            markIcon.setImageResource(R.drawable.ic_photo_right);
        }
    }

    /**
     * 显示一个框的批改结果: 批为错的框 (selected) 标错, 其他标对。靠右边缘的框没有放标记的空间，标记画在框内。
     *
     * @param result 反馈 (feedback), 为1的框也显示标记
     */
    public void setCheckResult(boolean selected, boolean atRightEdge, int result, int height) {
        // Exactly one of the two backgrounds is visible at a time.
        rootBack.setVisibility(atRightEdge ? GONE : VISIBLE);
        rootBack2.setVisibility(atRightEdge ? VISIBLE : GONE);
        setMarkIcon(selected);
        // Unselected with result 1 shows the right mark; unselected with any other result hides
        // the mark but keeps its space, since INVISIBLE still takes part in layout.
        markIcon.setVisibility(selected || result == 1 ? VISIBLE : INVISIBLE);
    }

    /** 点击时从tag取回这个框 */
    public void setPointClickListener(OnClickListener listener, Point point) {
        setTag(point);
        setOnClickListener(listener);
    }
}
