/*
 * A table of centred text cells: setGridSize clears the grid and sets its dimensions, setItems
 * stores the strings in row order, and populateGrid turns them into TextViews. The first row uses
 * the header colour. One-pixel margins between neighbouring cells show as grid lines.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.solsabex.framework.utils.UIUtils;

import java.util.List;

public class TextGridLayout extends GridLayout {

    private int textSize;
    private int headerTextColor;
    private int bodyTextColor;
    private int backgroundColor;
    private int cellHeight;
    private List<String> items;

    public TextGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyDefaults();
    }

    public TextGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyDefaults();
    }

    public TextGridLayout(Context context) {
        super(context);
        applyDefaults();
    }

    /**
     * textSize is applied in dip; cellHeight is converted to pixels here.
     */
    private void applyDefaults() {
        textSize = 12;
        backgroundColor = Color.parseColor("#F6F6F8");
        headerTextColor = Color.parseColor("#8f969e");
        bodyTextColor = Color.parseColor("#333333");
        cellHeight = UIUtils.dip2px(41.0F);
    }

    public TextGridLayout setGridSize(int rowCount, int columnCount) {
        // Clearing here matters because populateGrid only adds views. Calls should go setGridSize,
        // then setItems, then populateGrid.
        this.removeAllViews();
        this.setRowCount(rowCount);
        this.setColumnCount(columnCount);
        return this;
    }

    public TextGridLayout setItems(List<String> items) {
        this.items = items;
        return this;
    }

    /**
     * Needs setItems first and a column count above zero, because positions come from dividing by
     * columnCount. For example, with 3 columns, item 4 goes to row 1, column 1, gets the body
     * colour and margins (1,1,0,0).
     */
    public void populateGrid() {
        int columnCount = getColumnCount();
        for (int i = 0; i < items.size(); i++) {
            TextView textView = new TextView(getContext());
            textView.setText(items.get(i));
            textView.setGravity(Gravity.CENTER);
            // 第一行为表头
            if (i >= columnCount) {
                textView.setTextColor(bodyTextColor);
            } else {
                textView.setTextColor(headerTextColor);
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            textView.setBackgroundColor(backgroundColor);
            Spec rowSpec = GridLayout.spec(i / columnCount);
            // A weight of 1 with width 0 makes the columns share the grid's width equally.
            Spec columnSpec = GridLayout.spec(i % columnCount, 1f);

            GridLayout.LayoutParams gridParams = new GridLayout.LayoutParams(rowSpec, columnSpec);
            gridParams.height = cellHeight;
            gridParams.width = 0;
            int rowPosition = i / columnCount;
            int cellPosition = i % columnCount;
            //设置四周边框
            if(rowPosition == 0){
                if(cellPosition == 0){
                    gridParams.setMargins(0,0,0,0);
                }else{
                    gridParams.setMargins(1,0,0,0);
                }
            }else{
                //不是第一行，所有单元格都要设置顶部边距为1
                if(cellPosition == 0){
                    //如果是每一行的第一个单元格，设置左部边距为零
                    gridParams.setMargins(0,1,0,0);
                }else{
                    //非首行和首列，左边距为1
                    gridParams.setMargins(1,1,0,0);
                }
            }
            addView(textView, gridParams);
        }
    }

}
