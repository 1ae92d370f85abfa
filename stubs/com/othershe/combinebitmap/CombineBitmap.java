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

    public static Builder init(Context context) {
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
        public Builder setLayoutManager(WechatLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
            return this;
        }

        /** Side of the combined image, in dp. */
        public Builder setSize(int sizeDp) {
            this.sizeDp = sizeDp;
            return this;
        }

        /** Gap between the images, in dp. */
        public Builder setGap(int gapDp) {
            this.gapDp = gapDp;
            return this;
        }

        /** Colour of the gaps and background. */
        public Builder setGapColor(int gapColor) {
            this.gapColor = gapColor;
            return this;
        }

        /** The drawables to combine. */
        public Builder setResourceIds(int... resourceIds) {
            this.resourceIds = resourceIds;
            return this;
        }

        /** Where the result is shown. */
        public Builder setImageView(ImageView imageView) {
            this.imageView = imageView;
            return this;
        }

        /** Combines the images and shows the result. */
        public void build() {
            Bitmap[] bitmaps = new Bitmap[resourceIds.length];
            for (int i = 0; i < resourceIds.length; i++) {
                bitmaps[i] = BitmapFactory.decodeResource(context.getResources(), resourceIds[i]);
            }
            int size = Utils.dp2px(context, sizeDp);
            int gap = Utils.dp2px(context, gapDp);
            int columns = WechatLayoutManager.columns(bitmaps.length);
            int subSize = (size - (columns + 1) * gap) / columns;
            imageView.setImageBitmap(layoutManager.combineBitmap(size, subSize, gap, gapColor, bitmaps));
        }
    }
}
