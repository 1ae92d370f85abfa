/*
 * Builds a fixed, non-recycling grid from a DynamicBaseAdapter inside a vertical LinearLayout.
 * setAdapterWithColumns stores the adapter, registers for data changes and calls rebuildViews.
 * rebuildViews adds one horizontal row per columnCount items, weighted equally and spaced by
 * margins taken from XML or the setters. Item views are cached by position in itemViews and tagged
 * with that position so one click listener can report the index. On a data change, cells are
 * rebound in place if their count matches the item count, and otherwise the whole grid is rebuilt.
 */
package com.cyvorio.rc.teacher.widgets.dynamicview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;

/**
 * 适用于各种列表显示的列表
 */

public class BaseDynamicView extends LinearLayout{

    /**
     * Stored in pixels, from XML attribute index 0 or from setHorizionMargin.
     */
    private float horizontalMargin;
    private float verticalMargin;
    /**
     * Stays 0 until setAdapterWithColumns gets past its null and empty checks; rebuildViews
     * divides by it, so it must be positive.
     */
    private int columnCount;  //横向数据个数

    private DynamicBaseAdapter adapter;
    private OnItemClickListener itemClickListener;

    /**
     * Maps each position to its view so the data-change path can rebind without inflating again.
     */
    private SparseArray<View> itemViews;

    public BaseDynamicView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    public BaseDynamicView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
    }

    private void initAttrs(AttributeSet attrs) {
        //默认设置为竖向
        setOrientation(VERTICAL);
        itemViews = new SparseArray<>();
        if(attrs != null){
            // Reads the DynamicGridView styleable by index: index 0 is the horizontal margin and
            // index 1 the vertical margin, both default 0 and returned in pixels.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.DynamicGridView);
            horizontalMargin = typedArray.getDimension(0, 0);
            verticalMargin = typedArray.getDimension(1, 0);
            typedArray.recycle();
        }
    }

    /**
     * Takes dp and stores pixels; the new value only affects views built by the next rebuild.
     */
    public void setHorizionMargin(int margin){
        horizontalMargin = dpToPx(margin);
    }

    public void setVerticalMargin(int margin){
        verticalMargin = dpToPx(margin);
    }

    public DynamicBaseAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(DynamicBaseAdapter adapter) {

        setAdapterWithColumns(adapter, 1);
    }

                
    public void setAdapterWithColumns(DynamicBaseAdapter adapter, int columnCount) {

        // The adapter is stored even when it is null or empty, but then nothing is registered and
        // the previous grid stays on screen.
        this.adapter = adapter;
        //不能为空，或者个数不能为0
        if(adapter == null){
            return;
        }

        if (adapter.getCount() == 0) {
            return;
        }

        this.columnCount = columnCount;

        // Each call registers again. Setting the same adapter twice makes it call this view twice
        // per change.
        adapter.registerDataChangeListener(dataChangeListener);
        rebuildViews();
    }

    /**
     * 重新绘制页面流程
     */
    private void rebuildViews() {
        removeAllViews();
        itemViews.clear();


        int dataCount = adapter.getCount();

        // Rounds up. For example, 7 items in 3 columns give 2 rows plus 1 for the remainder, so 3
        // rows.
        int lineNum = dataCount / columnCount;

        //有余数，则额外加一行
        if (dataCount % columnCount != 0) {
            lineNum += 1;
        }

        //先以行建立纵向布局视图层
        for (int line = 0; line < lineNum; line++) {
            // Full rows take columnCount items. The last row takes the remainder, or columnCount
            // when the items divide evenly. Seven items in 3 columns give rows of 3, 3 and 1.
            int itemCount = line < lineNum - 1 ? columnCount : dataCount % columnCount == 0 ? columnCount : dataCount % columnCount;
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            if (lineNum != 1 && line != 0) {
                lineParams.topMargin = (int) verticalMargin;
            }
            LinearLayout layout = new LinearLayout(getContext());
            // weightSum columnCount with weight 1 per cell keeps cells in a short last row as wide
            // as in full rows. For example, with 3 columns a lone item takes one third of the
            // width.
            layout.setWeightSum(columnCount);
            layout.setLayoutParams(lineParams);
            addView(layout);

            //再以构建横向的表格
            for (int column = 0; column < itemCount; column++) {
                int position = line * columnCount + column;
                LinearLayout.LayoutParams itemViewParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
                itemViewParams.weight = 1;
                itemViewParams.gravity = Gravity.CENTER;
                // Every cell except the one in the last column slot gets the right margin, so full
                // rows have no margin after their final cell.
                if (columnCount != 1 && column % columnCount != columnCount - 1) {
                    itemViewParams.rightMargin = (int) horizontalMargin;
                }
                // A null itemView tells the adapter to create a new view.
                View itemView = adapter.getView(position, adapter.getItem(position), null, this);
                itemViews.put(position, itemView);
                itemView.setOnClickListener(itemClick);
                // The boxed position is read back by itemClick.
                itemView.setTag(position);
                layout.addView(itemView, itemViewParams);
            }
        }
    }

    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            int position = (int) v.getTag();
            if (itemClickListener != null) {
                // The position is passed as both position and id.
                itemClickListener.onItemClick(BaseDynamicView.this, v, position, position);
            }
        }
    };

    private DynamicBaseAdapter.OnDataChangeListener dataChangeListener = new DynamicBaseAdapter.OnDataChangeListener() {
        @Override
        public void onDataChanged() {
            int count = adapter.getCount();
            if (count == 0) {
                // An emptied adapter leaves the old cells in place.
                return;
            }
            int viewCount = 0;  //当前的viewGroup总个数
            int childCount = getChildCount();

            for (int i = 0; i < childCount; i++) {
                // Each child is assumed to be a row layout made by rebuildViews, and the cells of
                // all rows are counted together.
                ViewGroup child = (ViewGroup) getChildAt(i);
                viewCount += child.getChildCount();
            }

            //数据的个数没发生变化,重新复绘制
            if (viewCount == count) {
                for (int i = 0; i < count; i++) {
                    View itemView = itemViews.get(i);
                    adapter.getView(i, adapter.getItem(i), itemView, BaseDynamicView.this);
                }
            } else {
                rebuildViews();
            }
        }
    };

    public int dpToPx(float dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5, which is 28.
        return (int) (dp * scale + 0.5f);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View parent, View itemView, int position, long id);
    }



}
