// Stand-in for CombineBitmap's WechatLayoutManager: lays up to nine images out in a grid of one, two or three
// columns on the gap colour, the rows centred and a short row on top, as group avatars are drawn.
package com.othershe.combinebitmap.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class WechatLayoutManager {

    public static int columns(int count) {
        return count <= 1 ? 1 : count <= 4 ? 2 : 3;
    }

    /** Combines the bitmaps into a size x size image, each drawn subSize square with gap between them. */
    public Bitmap combineBitmap(int size, int subSize, int gap, int gapColor, Bitmap[] bitmaps) {
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(gapColor);
        int count = Math.min(bitmaps.length, 9);
        int columns = columns(count);
        int rows = (count + columns - 1) / columns;
        int top = (size - rows * subSize - (rows - 1) * gap) / 2;
        int firstRow = count - (rows - 1) * columns;
        int index = 0;
        for (int row = 0; row < rows; row++) {
            int inRow = row == 0 ? firstRow : columns;
            int left = (size - inRow * subSize - (inRow - 1) * gap) / 2;
            int y = top + row * (subSize + gap);
            for (int column = 0; column < inRow; column++, index++) {
                int x = left + column * (subSize + gap);
                if (bitmaps[index] != null) {
                    canvas.drawBitmap(bitmaps[index], null, new Rect(x, y, x + subSize, y + subSize), null);
                }
            }
        }
        return result;
    }
}
