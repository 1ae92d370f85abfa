/*
 * Draws group titles above a RecyclerView list. getItemOffsets reserves a gap above each row whose
 * group id differs from the row before, and onDraw fills that gap with a background bar and the
 * group name. Grouping comes entirely from the callback; dataList only sets how many positions
 * count.
 */
package com.cyvorio.rc.teacher.modules.homework.rvadapter.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import java.util.List;

/**
 * 分组标题装饰：每组第一行上方留出标题高度并画出组名
 */
public class SectionDecoration extends RecyclerView.ItemDecoration {

    private List<String> dataList;
    private DecorationCallback callback;
    private Paint backgroundPaint = new Paint();
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int topGap;
    private int textPadding;

    public SectionDecoration(List<String> dataList, Context context, DecorationCallback decorationCallback) {
        this.dataList = dataList;
        this.callback = decorationCallback;
        float density = context.getResources().getDisplayMetrics().density;
        // Converted from dp once here; at density 3 the gap is 96 px and the text inset 45 px.
        topGap = (int) (32 * density);
        textPadding = (int) (15 * density);
        backgroundPaint.setColor(Color.parseColor("#F4F6F9"));
        textPaint.setColor(Color.parseColor("#666666"));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildAdapterPosition(view);
        if (isFirstInGroup(pos)) {
            outRect.top = topGap;
        } else {
            outRect.top = 0;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(view);
            if (isFirstInGroup(position)) {
                // The bar fills the gap just above the child's top, inside the space
                // getItemOffsets reserved.
                float top = view.getTop() - topGap;
                float bottom = view.getTop();
                c.drawRect(left, top, right, bottom, backgroundPaint);
                // The baseline sits (gap − text size) / 2 above the row's top; with a 96 px gap
                // and 42 px text, that is 27 px.
                c.drawText(callback.getGroupName(position), left + textPadding, bottom - (topGap - textPaint.getTextSize()) / 2, textPaint);
            }
        }
    }

    private boolean isFirstInGroup(int pos) {
        // Positions outside dataList, including -1, which getChildAdapterPosition returns for a
        // child without an adapter position, get no title.
        if (pos < 0 || pos >= dataList.size()) {
            return false;
        }
        if (pos == 0) {
            return true;
        }
        // TextUtils.equals treats two nulls as equal, so neighbouring rows with null ids share a
        // group.
        return !TextUtils.equals(callback.getGroupId(pos - 1), callback.getGroupId(pos));
    }

    public interface DecorationCallback {
        String getGroupId(int position);

        String getGroupName(int position);
    }
}
