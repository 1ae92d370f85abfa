/*
 * Renders each entry of a ScrollPickerView as wrapped text whose size and colour depend on its
 * orgPos and scroll offset. XML attributes set the size range, the colour pair, the line width and
 * the alignment, and onSizeChanged fills in the line width if none was given. For every item,
 * drawItem picks a text size and builds a StaticLayout with the shared textPaint. It then sets the
 * colour through updatePaintColor and draws the layout translated into the item's cell. Because
 * one paint is reused, both size and colour must be set for each item before it is drawn.
 */
package com.cyvorio.enmodule.widgets.scrollpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import cn.cyvorio.scanthing.utils.ColorUtil;

import com.cyvorio.enmodule.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringScrollPicker extends ScrollPickerView<CharSequence> {

    private int viewHeight;
    private int viewWidth;

    /**
     * Text sizes are in pixels, because loadAttributes reads them with getDimensionPixelSize and
     * drawItem passes them straight to setTextSize. 24 and 32 apply when no attribute is set.
     */
    private int minTextSize = 24;
    private int maxTextSize = 32;

    private int startColor = Color.BLACK;
    private int endColor = Color.GRAY;

    /**
     * -1 means unset. onSizeChanged swaps any negative value for the item width, and drawItem uses
     * this value as the StaticLayout wrap width, so it has to be set before the first draw.
     */
    private int maxLineWidth = -1;

    private Alignment alignment = Alignment.ALIGN_CENTER;

    private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public StringScrollPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StringScrollPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        loadAttributes(attrs);

        // Seeds a twelve-entry word list. Copying Arrays.asList into an ArrayList gives a list
        // that can grow or shrink.
        List<CharSequence> data = new ArrayList<>(
                Arrays.asList("one","two","three","four","five","six","seven",
                        "eight","nine","ten","eleven","twelve"));
        setData(data);
    }

    private void loadAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.StringScrollPicker);
            minTextSize = array.getDimensionPixelSize(R.styleable.StringScrollPicker_spv_min_text_size, minTextSize);
            maxTextSize = array.getDimensionPixelSize(R.styleable.StringScrollPicker_spv_max_text_size, maxTextSize);
            startColor = array.getColor(R.styleable.StringScrollPicker_spv_start_color, startColor);
            endColor = array.getColor(R.styleable.StringScrollPicker_spv_end_color, endColor);
            maxLineWidth = array.getDimensionPixelSize(R.styleable.StringScrollPicker_spv_max_line_width, maxLineWidth);
            // Maps the enum index of spv_alignment: 2 gives ALIGN_NORMAL and 3 gives
            // ALIGN_OPPOSITE. 1, the default, or any other value gives ALIGN_CENTER.
            int align = array.getInt(R.styleable.StringScrollPicker_spv_alignment, 1);
            if (align == 2) {
                alignment = Alignment.ALIGN_NORMAL;
            } else if (align == 3) {
                alignment = Alignment.ALIGN_OPPOSITE;
            } else {
                alignment = Alignment.ALIGN_CENTER;
            }
            // Returns the TypedArray to the system pool, so it must not be read after this call.
            array.recycle();
        }
    }

    public int getStartColor() {
        return startColor;
    }

    public int getEndColor() {
        return endColor;
    }

    public int getMinTextSize() {
        return minTextSize;
    }

    public int getMaxTextSize() {
        return maxTextSize;
    }

    public int getMaxLineWidth() {
        return maxLineWidth;
    }

    public void setMaxLineWidth(int maxLineWidth) {
        this.maxLineWidth = maxLineWidth;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // Only a width that is still negative is replaced, so a value from XML or setMaxLineWidth
        // survives resizes. Once filled in, later size changes keep the first item width.
        if (maxLineWidth < 0) {
            maxLineWidth = getItemWidth();
        }
    }

    @Override
    public void drawItem(Canvas canvas, List<CharSequence> data, int itemPos, int orgPos
            , float offset, float dataHeigth) {
        CharSequence item = data.get(itemPos);
        int itemSize = getItemSize();
        // The size moves between minTextSize and maxTextSize over one itemSize of offset. With
        // sizes 24 to 32 and itemSize 100, orgPos 0 at offset 25 gives 24 + 8*75/100 = 30. orgPos
        // -1 at offset 25 gives 24 + 8*25/100 = 26, but a negative offset gives 24. orgPos 1
        // mirrors this using -offset, and any other orgPos stays at 24.
        if (orgPos == -1) {
            if (offset < 0) {
                textPaint.setTextSize(minTextSize);
            } else {
                textPaint.setTextSize(minTextSize + (maxTextSize - minTextSize) * offset / itemSize);
            }
        } else if (orgPos == 0) {
            textPaint.setTextSize(minTextSize + (maxTextSize - minTextSize) * (itemSize - Math.abs(offset)) / itemSize);
        } else if (orgPos == 1){
            if (offset > 0) {
                textPaint.setTextSize(minTextSize);
            } else {
                textPaint.setTextSize(minTextSize + (maxTextSize - minTextSize) * -offset / itemSize);
            }
        } else {
            textPaint.setTextSize(minTextSize);
        }
        // Wraps the text at maxLineWidth with normal line spacing, font padding included and no
        // ellipsizing. The text is measured here, which is why the size is set above.
        StaticLayout layout = new StaticLayout(item, 0
                , item.length(), textPaint, maxLineWidth, alignment, 1.0f, 0.0f, true,null, 0
        );
        // getWidth returns the wrap width, not the width of the text, so x centres the whole
        // layout box in the cell and alignment places the lines inside it. With itemWidth 300 and
        // maxLineWidth 200, the box starts 50 px in. dataHeigth shifts the item along the scroll
        // axis: it is added to x when horizontal and to y when vertical.
        float width  = layout.getWidth();
        float x, y;
        if (isHorizontal()) {
            x = (getItemWidth() - width) / 2.0F + dataHeigth;
            y = (getItemHeight() - layout.getHeight()) / 2;
        } else {
            x = (getItemWidth() - width) / 2.0F;
            y = dataHeigth + (getItemHeight() - layout.getHeight()) / 2;
        }
        // The colour is set after the layout is built but still takes effect, because the layout
        // draws with textPaint as it stands at draw time.
        updatePaintColor(orgPos, itemSize, offset);
        // restore undoes the translate, so the next item's coordinates start from the canvas
        // origin again.
        canvas.save();
        canvas.translate(x, y);
        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * Items with an orgPos other than -1, 0 or 1 get endColor outright. So do -1 items with a
     * negative offset and 1 items with a positive offset. For the rest, the ratio passed to
     * blendColors is 0 for an orgPos 0 item at offset 0 and rises to 1 at one itemSize. For -1 and
     * 1 it runs the other way: with itemSize 100, an orgPos 1 item at offset -25 gets 0.75 and at
     * -100 gets 0.
     */
    private void updatePaintColor(int originPos, int itemSize, float offset) {
        int color = endColor;
        if (originPos == -1 || originPos == 1) {
            if ((originPos == -1 && offset < 0) || (originPos == 1 && offset > 0)) {
                color = endColor;
            } else {
                float radio = (itemSize - Math.abs(offset)) / itemSize;
                color = ColorUtil.blendColors(startColor, endColor, radio);
            }
        } else if (originPos == 0) {
            float radio = Math.abs(offset) / itemSize;
            color = ColorUtil.blendColors(startColor, endColor, radio);
        }
        textPaint.setColor(color);
    }
}
