// Stand-in for recyclerview-flexibledivider's VerticalDividerItemDecoration: draws a vertical divider of the
// given width and colour after each item of a horizontal list but the last.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VerticalDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int size;
    private final Paint paint = new Paint();

    VerticalDividerItemDecoration(Builder builder) {
        size = builder.size;
        paint.setColor(builder.color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, isLast(view, parent) ? 0 : size, 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getRight() + params.rightMargin + (int) child.getTranslationX();
            canvas.drawRect(left, child.getTop(), left + size, child.getBottom(), paint);
        }
    }

    private static boolean isLast(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        return parent.getAdapter() == null || position == parent.getAdapter().getItemCount() - 1;
    }

    public static class Builder {
        private int size = 2;
        /**
         * With no colour set this stub paints black and ignores the Context, whereas the library
         * falls back to the theme's android:listDivider drawable.
         */
        private int color = 0xff000000;

        public Builder(Context context) {
        }

        /** Divider width in pixels. */
        public Builder size(int size) {
            this.size = size;
            return this;
        }

        /** Divider colour. */
        public Builder color(int color) {
            this.color = color;
            return this;
        }

        /** Builds the decoration. */
        public VerticalDividerItemDecoration build() {
            return new VerticalDividerItemDecoration(this);
        }
    }
}
