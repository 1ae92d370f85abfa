/*
 * Builds the same row-per-columnCount grid as BaseDynamicView from a DynamicBaseAdapter, with an
 * option for how cells share a row. setAdapterWithOptions stores the adapter and an autoWeight
 * flag, registers for data changes and calls rebuildViews. With autoWeight, cells split the row
 * width equally; without it, cells keep their own width, and a single column fills the row. Clicks
 * report the tagged position, and data changes rebind cached views when the count matches and
 * rebuild otherwise.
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

public class DynamicGridView extends LinearLayout {

    private float horizontalMargin;
    private float verticalMargin;
    private int columnCount;
    /**
     * When true, cells get weight 1 against a row weightSum of columnCount.
     */
    private boolean autoWeight; //自适应宽度

    private DynamicBaseAdapter adapter;
    private OnItemClickListener itemClickListener;

    private SparseArray<View> itemViews;

    public DynamicGridView(Context context) {
        super(context);
        // Without attributes both margins stay 0 until the setters are called.
        initAttrs(null);
    }

    public DynamicGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    public DynamicGridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
    }

    private void initAttrs(AttributeSet attrs) {
        //默认设置为竖向
        setOrientation(VERTICAL);
        itemViews = new SparseArray<>();
        if(attrs != null){
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.DynamicGridView);
            horizontalMargin = typedArray.getDimension(0, 0);
            verticalMargin = typedArray.getDimension(1, 0);
            typedArray.recycle();
        }
    }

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
        // Cells keep their natural width here.
        setAdapterWithOptions(adapter, columnCount, false);
    }


    public void setAdapterWithOptions(DynamicBaseAdapter adapter, int columnCount, boolean autoWeight) {

        this.adapter = adapter;
        // Stored before the null and empty checks, so it is updated even when no rebuild happens.
        this.autoWeight = autoWeight;
        //不能为空，或者个数不能为0
        if(adapter == null){
            return;
        }

        if (adapter.getCount() == 0) {
            return;
        }

        this.columnCount = columnCount;

        // Each call adds another registration on the adapter.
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

        int lineNum = dataCount / columnCount;

        //有余数，则额外加一行
        if (dataCount % columnCount != 0) {
            lineNum += 1;
        }

        //先以行建立纵向布局视图层
        for (int line = 0; line < lineNum; line++) {
            int itemCount = line < lineNum - 1 ? columnCount : dataCount % columnCount == 0 ? columnCount : dataCount % columnCount;
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Every row except the first gets verticalMargin on top.
            if ( line != 0) {
                lineParams.topMargin = (int) verticalMargin;
            }
            LinearLayout layout = new LinearLayout(getContext());
            if(autoWeight){
                layout.setWeightSum(columnCount);
            }
            layout.setLayoutParams(lineParams);
            addView(layout);

            //再以构建横向的表格
            for (int column = 0; column < itemCount; column++) {
                int position = line * columnCount + column;
                // One column gives MATCH_PARENT. For 3 columns with autoWeight, width 0 plus
                // weight 1 gives equal thirds. Without autoWeight, WRAP_CONTENT cells are packed
                // from the start of the row.
                int width = columnCount== 1 ? LayoutParams.MATCH_PARENT : autoWeight ? 0 :  LayoutParams.WRAP_CONTENT;
                LinearLayout.LayoutParams itemViewParams = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);

                if(autoWeight){
                    itemViewParams.weight = 1;
                }

                itemViewParams.gravity = Gravity.CENTER;
                if (columnCount != 1 && column % columnCount != columnCount - 1) {
                    itemViewParams.rightMargin = (int) horizontalMargin;
                }
                // Here the row layout is passed as parent, whereas the rebind path passes this
                // view.
                View itemView = adapter.getView(position, adapter.getItem(position), null, layout);
                itemViews.put(position, itemView);
                itemView.setOnClickListener(itemClick);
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
            // The position set at build time is reported as both position and id.
            int position = (int) v.getTag();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(DynamicGridView.this, v, position, position);
            }
        }
    };

    private DynamicBaseAdapter.OnDataChangeListener dataChangeListener = new DynamicBaseAdapter.OnDataChangeListener() {
        @Override
        public void onDataChanged() {
            int count = adapter.getCount();
            if (count == 0) {
                return;
            }
            int viewCount = 0;  //当前的viewGroup总个数
            int childCount = getChildCount();

            for (int i = 0; i < childCount; i++) {
                ViewGroup child = (ViewGroup) getChildAt(i);
                viewCount += child.getChildCount();
            }

            //数据的个数没发生变化,重新复绘制
            if (viewCount == count) {
                for (int i = 0; i < count; i++) {
                    View itemView = itemViews.get(i);
                    adapter.getView(i, adapter.getItem(i), itemView, DynamicGridView.this);
                }
            } else {
                rebuildViews();
            }
        }
    };

    public int dpToPx(float dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // The +0.5 rounds, so 3dp at density 1.5 gives 4.5 + 0.5, which is 5.
        return (int) (dp * scale + 0.5f);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View parent, View itemView, int position, long id);
    }



}
