/*
 * Draws each output frame in three stages: the optional user filter callback, the editor's filter
 * chain, and then one bitmap sprite for each overlay view of the editor. It reads shared state
 * from VideoEditorCore: the overlay list, the preview player's offsets, the preview size and the
 * output size. The sprites are built on the first frame that has overlays. They are reused on
 * later frames until onSurfaceDestroy releases them along with the filter chain. All of a frame's
 * GL work runs under GlUtils.LOCK.
 */
package com.qiniu.pili.droid.shortvideo.editor;

import android.opengl.GLES20;
import android.view.View;

import com.qiniu.pili.droid.shortvideo.PLVideoFilterListener;
import com.qiniu.pili.droid.shortvideo.filter.chain.FilterChain;
import com.qiniu.pili.droid.shortvideo.gl.sprite.BitmapSprite;
import com.qiniu.pili.droid.shortvideo.util.GlUtils;
import com.qiniu.pili.droid.shortvideo.util.TimeUtils;

class OverlayFilterListener implements PLVideoFilterListener {

    /**
     * Holds one sprite per entry of editor.overlays, in the same index order. It stays null until
     * the first frame with overlays, and again after a surface destroy.
     */
    private BitmapSprite[] overlayFilters;
    PLVideoFilterListener filterListener;
    FilterChain filterChain;
    VideoEditorCore editor;

    @Override
    public void onSurfaceCreated() {
        if (filterListener != null) {
            filterListener.onSurfaceCreated();
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        if (filterListener != null) {
            filterListener.onSurfaceChanged(width, height);
        }
    }

    @Override
    public void onSurfaceDestroy() {
        filterChain.release();

        if (overlayFilters != null) {
            for (int i = 0; i < overlayFilters.length; i++) {
                overlayFilters[i].release();
            }
            overlayFilters = null;
        }

        if (filterListener != null) {
            filterListener.onSurfaceDestroy();
        }
    }

    @Override
    public int onDrawFrame(int texId, int texWidth, int texHeight, long timestampNs, float[] transformMatrix) {
        // The whole frame runs under the shared GlUtils.LOCK, so it is serialized with any other
        // code that holds that lock.
        synchronized (GlUtils.LOCK) {
            int result = texId;
            if (filterListener != null) {
                result = filterListener.onDrawFrame(texId, texWidth, texHeight, timestampNs, transformMatrix);
                // A result of zero or less means the callback produced no texture, so the input
                // texture is used instead.
                if (result <= 0) {
                    result = texId;
                }
            }

            // The chain is set up lazily on the first frame, sized to the incoming texture.
            if (!filterChain.isSetup()) {
                filterChain.setup(texWidth, texHeight);
            }
            result = filterChain.drawFrame(result);

            if (!editor.overlays.isEmpty()) {

                if (overlayFilters == null) {
                    int dx = editor.previewInfo.getOffsetX();
                    int dy = editor.previewInfo.getOffsetY();
                    // The content area is the preview size minus the offsets on both sides; for
                    // example, width 1080 with offsetX 60 gives w = 960.
                    int w = editor.width - 2 * dx;
                    int h = editor.height - 2 * dy;

                    overlayFilters = new BitmapSprite[editor.overlays.size()];
                    for (int i = 0; i < overlayFilters.length; i++) {
                        View view = editor.overlays.get(i).getView();
                        float x = view.getX() - dx;
                        float y = view.getY() - dy;

                        BitmapSprite filter = new BitmapSprite(editor.snapshotView(view));
                        filter.setFlipped(false);
                        filter.setAlpha(view.getAlpha());
                        // The rotation is truncated to whole degrees before it reaches the sprite.
                        filter.setRotation((float) ((int) view.getRotation()));

                        // getX/getY give the unscaled box, and scaling about the centre moves the
                        // visible corner inward by (1 - scale) * size / 2; for example, width 200
                        // at scale 0.5 adds 50.
                        x += (1.0f - view.getScaleX()) * view.getWidth() / 2.0f;
                        y += (1.0f - view.getScaleY()) * view.getHeight() / 2.0f;
                        // The position is given as a fraction of the content area, not in pixels.
                        filter.setPosition(x / w, y / h);

                        // The size is also a fraction of the content area; for example, 200 * 0.5
                        // / 960 ≈ 0.104.
                        filter.setScale(view.getScaleX() * view.getWidth() / w, view.getScaleY() * view.getHeight() / h);
                        // If the editor's output width or height is 0, the texture size is used
                        // instead.
                        filter.setOutputSize((editor.outputWidth != 0) ? editor.outputWidth : texWidth,
                                (editor.outputHeight != 0) ? editor.outputHeight : texHeight);
                        filter.setup();
                        overlayFilters[i] = filter;
                    }
                }

                for (int i = 0; i < overlayFilters.length; i++) {
                    // The timestamp is converted to milliseconds because isActiveAt compares it
                    // with millisecond windows.
                    long ts = TimeUtils.toMillis(timestampNs);
                    if (editor.overlays.get(i).isActiveAt(ts)) {
                        // Each active sprite draws on top of the previous result, so later
                        // overlays layer above earlier ones.
                        result = overlayFilters[i].drawFrame(result);
                    }
                }
            }
            // glFinish blocks until every queued GL command has completed, and only then is the
            // texture returned.
            GLES20.glFinish();
            return result;
        }
    }
}
