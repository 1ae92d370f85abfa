// Stand-in for CombineBitmap: combines several images into one square group avatar, through a layout manager,
// and shows it in an ImageView.
package com.othershe.combinebitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.othershe.combinebitmap.helper.Utils;
import com.othershe.combinebitmap.layout.WechatLayoutManager;

public class CombineBitmap {

    public static Builder a(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private WechatLayoutManager layoutManager = new WechatLayoutManager();
        private int sizeDp;
        private int gapDp;
        private int gapColor;
        private int[] resourceIds = new int[0];
        private ImageView imageView;

        Builder(Context context) {
            this.context = context;
        }

        /** How the images are laid out. */
        public Builder a(WechatLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
            return this;
        }

        /** Side of the combined image, in dp. */
        public Builder a(int sizeDp) {
            this.sizeDp = sizeDp;
            return this;
        }

        /** Gap between the images, in dp. */
        public Builder b(int gapDp) {
            this.gapDp = gapDp;
            return this;
        }

        /** Colour of the gaps and background. */
        public Builder c(int gapColor) {
            this.gapColor = gapColor;
            return this;
        }

        /** The drawables to combine. */
        public Builder d(int... resourceIds) {
            this.resourceIds = resourceIds;
            return this;
        }

        /** Where the result is shown. */
        public Builder a(ImageView imageView) {
            this.imageView = imageView;
            return this;
        }

        /** Combines the images and shows the result. */
        public void a() {
            Bitmap[] bitmaps = new Bitmap[resourceIds.length];
            for (int i = 0; i < resourceIds.length; i++) {
                bitmaps[i] = BitmapFactory.decodeResource(context.getResources(), resourceIds[i]);
            }
            int size = Utils.a(context, sizeDp);
            int gap = Utils.a(context, gapDp);
            int columns = WechatLayoutManager.columns(bitmaps.length);
            int subSize = (size - (columns + 1) * gap) / columns;
            imageView.setImageBitmap(layoutManager.a(size, subSize, gap, gapColor, bitmaps));
        }
    }
}
