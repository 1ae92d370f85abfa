/*
 * Shows a list of image URLs or file paths as either one image or a grid of square thumbnails,
 * with a "+N" label on the last cell when there are more images than the cap. setImageUrls clears
 * the view on an empty list and ignores a list whose hash matches the last one rendered. Otherwise
 * it posts the rebuild so the view's measured width can size the cells. Columns, cap and hash are
 * shared fields that each rebuild reads or rewrites. Taps report the whole list plus the tapped
 * index to the registered listener.
 */
package com.cyvorio.fs.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.fs.xutils.FSImageUtils;
import com.cyvorio.fs.xutils.WeChatSingleBitmapDisplayer;

import java.util.List;

public class FriendsCircleImageLayout extends FrameLayout {

    /**
     * Rewritten on every rebuild: 2 when there are exactly four URLs (a 2x2 grid), otherwise 3.
     */
    private int columnCount = 3;
    /**
     * Caps how many cells are built. It is read only during a rebuild, so a change takes effect
     * the next time a list with a different hash is set.
     */
    private int maxImageCount = 9;
    private OnPictureClicklistener clickListener;
    private int rowCount;
    private int singleImageWidth;
    /**
     * hashCode of the list last rendered, or 0 after a clear. List hashCode depends on contents,
     * so passing an equal list again does nothing.
     */
    private int urlsHash;

    public FriendsCircleImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FriendsCircleImageLayout(Context context) {
        this(context, null);
    }

    public FriendsCircleImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only stores the cap and does not rebuild the current views.
     */
    public void setMaxImageCount(int _maxCount){
        this.maxImageCount = _maxCount;
    }

    public void setImageUrls(final List<String> urls) {
        if (urls == null || urls.size() == 0) {
            urlsHash = 0;
            removeAllViews();
            return;
        }
        // Same contents give the same hash, so repeated binds of an unchanged list (for example in
        // a scrolling list) keep the views already built.
        if (urlsHash == urls.hashCode()) {
            return;
        } else {
            urlsHash = urls.hashCode();
        }

        // The rebuild is posted because getWidth() is 0 until the view has been laid out, and cell
        // sizes are computed from it. Old children are removed inside the runnable, so only the
        // latest posted list's views remain once it runs.
        post(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                if (urls.size() == 4){
                    columnCount = 2;
                } else {
                    columnCount = 3;
                }

                // A single image gets no grid: it is added directly with wrap_content size, and
                // the displayer is given 175dp.
                if (urls.size() == 1) {
                    singleImageWidth = getWidth();
                    rowCount = 1;

                    ImageView iv = new ImageView(getContext());
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            // The click is reported to the VdsAgent instrumentation before the
                            // listener is called.
                            VdsAgent.onClick(this, v);
                            if (clickListener != null) {
                                clickListener.onPictureClick(urls, 0);
                            }

                        }
                    });
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    addView(iv, fl);

                    String imageUrl = urls.get(0);
                    if (imageUrl != null && !imageUrl.startsWith("http")) {
                        imageUrl = "file://" + imageUrl;
                    }
                    ImageFetcher.getInstance().loadImage(imageUrl, new WeChatSingleBitmapDisplayer(iv, UIUtils.dip2px(175.0F)), 0);
                } else {
                    // Zero-based index of the last row, e.g. 5 URLs with 3 columns gives (5-1)/3 =
                    // 1, and 4 URLs with 2 columns gives 3/2 = 1.
                    rowCount = (urls.size() - 1) / columnCount;

                    GridLayout glMain = new GridLayout(getContext());

                    // Cells built: e.g. 12 URLs with a cap of 9 builds 9 cells.
                    int r = Math.min(urls.size(), maxImageCount);
                    for (int i = 0; i < r; i++) {
                        final int position = i;
                        ImageView iv = new ImageView(getContext());
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                if (clickListener != null) {
                                    clickListener.onPictureClick(urls, position);
                                }

                            }
                        });
                        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // Row and column come from the index: with 3 columns, i=4 goes to row 1,
                        // column 1; with 2 columns, i=3 also lands on row 1, column 1.
                        GridLayout.Spec rowSpec = GridLayout.spec(i / columnCount);
                        GridLayout.Spec columnSpec = GridLayout.spec(i % columnCount);
                        GridLayout.LayoutParams gl = new GridLayout.LayoutParams(rowSpec, columnSpec);
                        // The cell side is always a third of the width minus 24dp, even for the
                        // 2-column case: at 1080px and density 3, (1080 - 72) / 3 = 336px.
                        gl.width = (getWidth() - UIUtils.dip2px(24.0F)) / 3;
                        gl.height = gl.width;
                        // Despite its name, this holds the row index. It adds an 8dp top margin to
                        // every row after the first, just as the check above adds an 8dp left
                        // margin to every column after the first.
                        int column = i / columnCount;
                        if (i % columnCount != 0) {
                            gl.leftMargin = UIUtils.dip2px(8.0F);
                        }

                        if (column != 0) {
                            gl.topMargin = UIUtils.dip2px(8.0F);
                        }

                        iv.setLayoutParams(gl);

                        FSImageUtils.displayRounded(urls.get(i), 10, iv, 0);

                        // 显示的图片已经超过maxImageCount,现在显示一个"+X"
                        if (i == r - 1 && urls.size() > maxImageCount) {
                            // With 12 URLs and a cap of 9, the ninth cell becomes a wrapper with
                            // "+3" on top. The wrapper takes the grid params, and the image is
                            // switched to match-parent (-1) so it fills the wrapper.
                            FrameLayout rl = new FrameLayout(getContext());
                            rl.setLayoutParams(gl);
                            iv.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                            rl.addView(iv);

                            TextView textView = new TextView(getContext());
                            textView.setTextColor(Color.WHITE);
                            textView.setTextSize(39);
                            textView.setText("+" + (urls.size() - maxImageCount));

                            // -2 is WRAP_CONTENT, so the label is sized to its text and centred
                            // over the image.
                            FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(-2, -2);
                            tlp.gravity = Gravity.CENTER;
                            textView.setLayoutParams(tlp);
                            rl.addView(textView);

                            glMain.addView(rl);
                        } else {
                            glMain.addView(iv);
                        }
                    }
                    FriendsCircleImageLayout.this.addView(glMain);
                }

            }
        });
    }

    /**
     * The listener field is read at click time, so it may be set before or after setImageUrls.
     */
    public void setOnPictureClicklistener(OnPictureClicklistener listener) {
        this.clickListener = listener;
    }

    /**
     * Receives the same list given to setImageUrls and the index of the tapped cell. The index is
     * 0 for a single image.
     */
    public interface OnPictureClicklistener {
        void onPictureClick(List<String> urls, int index);
    }
}
