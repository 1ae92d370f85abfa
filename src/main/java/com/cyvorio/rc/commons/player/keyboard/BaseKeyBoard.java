/*
 * Provides a GridLayout keyboard that subclasses fill with keys. The constructor stores the
 * spacing and sizing settings, sets the row and column counts and the side padding, then calls
 * init, which a subclass can override to build keys with the create*Key helpers and place them
 * with addKeyView. Each key's cell size comes from getRowWidth and getRowHeight. A tap on any key
 * ends in notifyKeyPressed, which plays a click sound and forwards the key's string to the
 * KeyDownListener.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.FloatRange;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.services.AudioServiceGraded;

public class BaseKeyBoard extends GridLayout implements IKeyBoardView{

    private KeyDownListener keyDownListener;

    /**
     * When true, a tap on a key made by createKeyView marks that key selected and clears the
     * selection on every other direct child; the delete, x, y, z and square keys ignore this flag.
     */
    private boolean saveCheckedStatus;
    /**
     * Fetched once in the constructor, and notifyKeyPressed calls it without a null check, so the
     * lookup must return a service for key presses to work.
     */
    private AudioServiceGraded audioService;
    private int verticalSpacing;
    private int horizontalSpacing;
    private int baseWidth;
    private float aspectRatio;

    /**
     * 初始化键盘
     * @param rowCount 行数
     * @param columnCount 列数
     * @param horizontalSpacing 水平间距
     * @param verticalSpacing 垂直间距
     * @param padding 左右边距
     * @param aspectRatio 长宽比（高 / 宽）
     * @param baseWidth 基础宽度，用于计算aspectRatio得到最终的key高度
     */
    @SuppressLint("WrongConstant")
    protected BaseKeyBoard(Context context, int rowCount, int columnCount, int horizontalSpacing, int verticalSpacing, int padding, int baseWidth, @FloatRange(from = 0f, to = 1.0f) float aspectRatio) {
        super(context);
        audioService = (AudioServiceGraded) BaseApp.getAppContext().getSystemService("srv_bg_audio_graded");
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.baseWidth = baseWidth;
        this.aspectRatio = aspectRatio;
        setRowCount(rowCount);
        setColumnCount(columnCount);
        // Each key adds half a horizontal spacing on both sides in addKeyView, so subtracting that
        // half here keeps the outer gap equal to padding; for example, padding 20 and spacing 10
        // give 15 here plus 5 on the key.
        setPadding(padding - this.horizontalSpacing / 2,
                0,
                padding - this.horizontalSpacing / 2,
                0);
        // Called from inside the constructor, after the fields above are set; a subclass override
        // runs before the subclass's own field initializers, so it cannot rely on them yet.
        init();
    }

    protected void init() {
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Places a key in the grid with the given span. Rows share the vertical spacing as halves, so
     * the gap between any two rows adds up to one verticalSpacing. The top row gets no top padding
     * and the last row no bottom padding. A one-row grid takes the row 0 branch.
     */
    public void addKeyView(View view, int row, int col, int rowSpan, int colSpan) {
        GridLayout.Spec rowSpec = GridLayout.spec(row, rowSpan);
        GridLayout.Spec colSpec = GridLayout.spec(col, colSpan);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, colSpec);
        if (row == 0) {
            view.setPadding(horizontalSpacing / 2, 0, horizontalSpacing / 2, verticalSpacing / 2);
        } else if (row == getRowCount()-1) {
            view.setPadding(horizontalSpacing / 2, verticalSpacing / 2, horizontalSpacing / 2, 0);
        } else {
            view.setPadding(horizontalSpacing / 2, verticalSpacing / 2, horizontalSpacing / 2, verticalSpacing / 2);
        }
        // The height is always a single row height, whatever rowSpan is, while the width is
        // multiplied by colSpan.
        params.height = getRowHeight();
        params.width = getRowWidth() * colSpan;

        addView(view, params);
    }

    public void addKeyView(View view, int row, int col) {
        addKeyView(view, row, col, 1, 1);
    }

    public void setSaveCheckedStatus(boolean saveCheckedStatus) {
        this.saveCheckedStatus = saveCheckedStatus;
    }

    /**
     * Wraps an image in a RelativeLayout, adds a label through KeyBoardView.addKeyLabel and tags
     * the image with the key string. Only the wrapper has a click listener, so a tap anywhere on
     * the key goes through the selection handling below.
     */
    protected View createKeyView(final String key, int img, int bgResId) {
        ImageView keyImageView = new ImageView(getContext());
        keyImageView.setImageResource(img);
        keyImageView.setBackgroundResource(bgResId);
        keyImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        keyImageView.setTag(key);

        final RelativeLayout layout = new RelativeLayout(getContext());
        layout.addView(keyImageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        KeyBoardView.addKeyLabel(layout, key);
        layout.setOnClickListener(new View.OnClickListener() {
            @Instrumented
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Scans the grid's direct children, so the comparison matches only when the
                // wrapper itself was added to the grid with addKeyView.
                if (saveCheckedStatus) {
                    for (int i = 0; i < getChildCount(); ++i) {
                        View view = getChildAt(i);
                        view.setSelected(view == layout);
                    }
                }
                notifyKeyPressed(key);
            }
        });
        return layout;
    }


    /**
     * Both the image and its wrapper send "delete": the image handles taps on itself, and the
     * wrapper handles taps on the padding that addKeyView puts on the wrapper. The visible label
     * differs from the "delete" code that is sent.
     */
    protected View createDeleteKey() {
        ImageView keyImageView = new ImageView(getContext());
        keyImageView.setBackgroundResource(R.drawable.keyboard_delete_selector);
        keyImageView.setImageResource(R.drawable.keyboard_del_selector);
        keyImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        keyImageView.setTag("delete");
        keyImageView.setOnClickListener(new View.OnClickListener() {
            @Instrumented
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                notifyKeyPressed("delete");
            }
        });

        final RelativeLayout layout = new RelativeLayout(getContext());
        layout.addView(keyImageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        KeyBoardView.addKeyLabel(layout, "删除");
        layout.setOnClickListener(new View.OnClickListener() {
            @Instrumented
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                notifyKeyPressed("delete");
            }
        });
        return layout;
    }

    /**
     * Same two-listener layout as the delete key, with the same delete-style background; the code
     * sent and the label are both "x", and no selection state is changed.
     */
    protected View createXKey() {
        ImageView keyImageView = new ImageView(getContext());
        keyImageView.setBackgroundResource(R.drawable.keyboard_delete_selector);
        keyImageView.setImageResource(R.drawable.keyboard_ic_x);
        keyImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        keyImageView.setTag("x");
        keyImageView.setOnClickListener(new View.OnClickListener() {
            @Instrumented
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                notifyKeyPressed("x");
            }
        });

        final RelativeLayout layout = new RelativeLayout(getContext());
        layout.addView(keyImageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        KeyBoardView.addKeyLabel(layout, "x");
        layout.setOnClickListener(new View.OnClickListener() {
            @Instrumented
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                notifyKeyPressed("x");
            }
        });
        return layout;
    }

    /**
     * Identical to createXKey except for the icon, and the code and label "y".
     */
    protected View createYKey() {
        ImageView keyImageView = new ImageView(getContext());
        keyImageView.setBackgroundResource(R.drawable.keyboard_delete_selector);
        keyImageView.setImageResource(R.drawable.keyboard_ic_y);
        keyImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        keyImageView.setTag("y");
        keyImageView.setOnClickListener(new View.OnClickListener() {
            @Instrumented
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                notifyKeyPressed("y");
            }
        });

        final RelativeLayout layout = new RelativeLayout(getContext());
        layout.addView(keyImageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        KeyBoardView.addKeyLabel(layout, "y");
        layout.setOnClickListener(new View.OnClickListener() {
            @Instrumented
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                notifyKeyPressed("y");
            }
        });
        return layout;
    }

    /**
     * Identical to createXKey except for the icon, and the code and label "z".
     */
    protected View createZKey() {
        ImageView keyImageView = new ImageView(getContext());
        keyImageView.setBackgroundResource(R.drawable.keyboard_delete_selector);
        keyImageView.setImageResource(R.drawable.keyboard_ic_z);
        keyImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        keyImageView.setTag("z");
        keyImageView.setOnClickListener(new View.OnClickListener() {
            @Instrumented
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                notifyKeyPressed("z");
            }
        });

        final RelativeLayout layout = new RelativeLayout(getContext());
        layout.addView(keyImageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        KeyBoardView.addKeyLabel(layout, "z");
        layout.setOnClickListener(new View.OnClickListener() {
            @Instrumented
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                notifyKeyPressed("z");
            }
        });
        return layout;
    }

    /**
     * Uses the ordinary keyboard_selector background rather than the delete-style one, and sends
     * "²" from both the image and the wrapper, matching its label.
     */
    protected View createSquareKey() {
        ImageView keyImageView = new ImageView(getContext());
        keyImageView.setBackgroundResource(R.drawable.keyboard_selector);
        keyImageView.setImageResource(R.drawable.keyboard_ic_square);
        keyImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        keyImageView.setTag("²");
        keyImageView.setOnClickListener(new View.OnClickListener() {
            @Instrumented
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                notifyKeyPressed("²");
            }
        });

        final RelativeLayout layout = new RelativeLayout(getContext());
        layout.addView(keyImageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        KeyBoardView.addKeyLabel(layout, "²");
        layout.setOnClickListener(new View.OnClickListener() {
            @Instrumented
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                notifyKeyPressed("²");
            }
        });
        return layout;
    }


    /**
     * Both aspectRatio and baseWidth must be positive to use the ratio. For example, baseWidth
     * 1000 with 4 columns and spacing 20 gives a row width of 235, and ratio 0.5 gives 117.
     * Otherwise the fallback takes 335/1333 of the screen height split over the rows: 1333 px and
     * 4 rows give 83.
     */
    public int getRowHeight() {
        if (aspectRatio > 0 && baseWidth > 0) {
            return (int) (getRowWidth() * aspectRatio);
        } else {
            return (int) (335 * getResources().getDisplayMetrics().heightPixels / 1333f / getRowCount());
        }
    }

    public int getRowWidth() {
        // Uses the same condition as getRowHeight, so setting aspectRatio without baseWidth falls
        // back to the full screen width here too.
        int width = (aspectRatio > 0 && baseWidth > 0) ? baseWidth : getResources().getDisplayMetrics().widthPixels;
        // Subtracts the gaps between columns, not the outer padding, before dividing; for example,
        // 1080 px, 3 columns and spacing 30 give (1080 - 60) / 3 = 340.
        width = (int) ((width * 1f - (getColumnCount() - 1) * horizontalSpacing) / getColumnCount());
        return width;
    }


    /**
     * Public, so code outside the key views can also inject a press; the click sound plays even
     * when no listener is set.
     */
    public void notifyKeyPressed(String key) {
        audioService.play("", "music/button_click.mp3", false);
        if (keyDownListener != null) {
            keyDownListener.onKeyDown(key);
        }
    }

    @Override
    public void setKeyDownListener(KeyDownListener keyDownListener) {
        this.keyDownListener = keyDownListener;
    }
}
