/*
 * Holds the settings for laying out and drawing one piece of text: size, color, first-line indent,
 * letter and line gaps, wrapping, vertical alignment and line spacing. It also keeps a Paint in
 * step with the size and color, the values typed into editable blocks keyed by block index, and
 * the page from the latest layout. Setters return this so calls can be chained. build() turns the
 * text into blocks, lays them out with CYHorizontalLayout, keeps the resulting page, calls the
 * onBuild hook and then tells the event dispatcher that layout is done.
 */
package com.solsabex.coretext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import com.solsabex.coretext.blocks.CYBlock;
import com.solsabex.coretext.blocks.CYPageBlock;
import com.solsabex.coretext.builder.CYBlockProvider;
import com.solsabex.coretext.builder.IBlockMaker;
import com.solsabex.coretext.event.CYEventDispatcher;
import com.solsabex.coretext.layout.CYHorizontalLayout;
import com.solsabex.coretext.utils.EditableValue;

/**
 * 用于设置文本渲染或编辑项的相关属性
 */
public class TextEnv {

    // 文本垂直方向的对齐方式
    public enum Align {
        TOP,
        CENTER,
        BOTTOM,
    }

    // 当前CoreText所属的上下文
    private Context context;

    // 文本尺寸
    private int textSize;
    // 文本颜色
    private int textColor;
    // 首行缩进
    private int indent;
    // 文字间距
    private int spacing;
    // 行间距
    private int offset;
    // 是否自动换行
    private boolean autoWrap;
    // 文本垂直方向的对齐方式
    private Align align;
    // 行距
    private float lineSpacing;
    // 文本画笔
    private Paint paint;

    // 编辑项的值
    private SparseArray<EditableValue> editableValues;

    // 事件分发器
    private CYEventDispatcher eventDispatcher;

    // 块构造器
    private IBlockMaker blockMaker;

    // 文本
    private String text;
    // 是否只读
    private boolean readOnly;
    // 编辑项值变化监听器
    private EditableValueChangeListener valueChangeListener;
    /**
     * Page kept from the latest build(); null before the first build, after reset(), or when
     * layout produced no pages.
     */
    private CYPageBlock pageBlock;

    /**
     * Defaults are size 50, black, bottom-aligned, wrapping on, line spacing 1, editable, and
     * empty text, so build() works before setText is called.
     */
    public TextEnv(Context context) {
        this.context = context;

        // The paint is given this size and the color below, once it is created, so getTextSize
        // matches the size used for measuring and drawing.
        this.textSize = 50;
        this.indent = 0;
        this.spacing = 0;
        this.offset = 0;
        this.autoWrap = true;
        this.textColor = Color.BLACK;
        this.align = Align.BOTTOM;
        this.lineSpacing = 1;

        // The paint gets the default size and color here so measuring with getPaint agrees with
        // getTextSize and getTextColor from the start.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        eventDispatcher = new CYEventDispatcher();
        editableValues = new SparseArray<EditableValue>();
        text = "";
        readOnly = false;
        valueChangeListener = null;
    }

    /**
     * 获取当前设置所在的上下文
     */
    public Context getContext() {
        return context;
    }

    /**
     * 获取文字尺寸
     */
    public int getTextSize() {
        return textSize;
    }

    /**
     * 设置文本尺寸
     */
    public TextEnv setTextSize(int textSize) {
        // Both the field and the paint are updated; setting only the field would make getTextSize
        // disagree with what the paint measures and draws.
        this.textSize = textSize;
        paint.setTextSize(textSize);
        return this;
    }

    /**
     * 设置文本内容
     */
    public TextEnv setText(String text) {
        // The text is only stored; blocks and layout change on the next build().
        this.text = text;
        return this;
    }

    /**
     * 获取文本内容
     */
    public String getText() {
        return text;
    }

    /**
     * 设置块构造器
     */
    public TextEnv setBlockMaker(IBlockMaker blockMaker) {
        // With a null maker, build() falls back to the CYBlockProvider singleton.
        this.blockMaker = blockMaker;
        return this;
    }


    /**
     * 获取当前设置的块生成器
     */
    public IBlockMaker getBlockMaker() {
        return blockMaker;
    }

    /**
     * 设置行距
     */
    public TextEnv setLineSpacing(float spacing) {
        // Only stored; nothing in this class passes it to the paint.
        this.lineSpacing = spacing;
        return this;
    }

    /**
     * 获取行距
     */
    public float getLineSpacing() {
        return lineSpacing;
    }

    /**
     * 获取文本颜色
     */
    public int getTextColor() {
        return textColor;
    }

    /**
     * 设置文本颜色
     *
     * @param color 文本颜色，格式为 0xAARRGGBB
     * @return TextEnv，用于方法表达式
     */
    public TextEnv setTextColor(int color) {
        // Kept in both the field and the paint, as in setTextSize.
        this.textColor = color;
        paint.setColor(color);
        return this;
    }

    /**
     * 获取首行缩进
     */
    public int getIndent() {
        return indent;
    }

    /**
     * 设置首行缩进
     *
     * @param indent 缩进
     * @return TextEnv，用于方法表达式
     */
    public TextEnv setIndent(int indent) {
        this.indent = indent;
        return this;
    }

    /**
     * 获取文字间距
     */
    public int getSpacing() {
        return spacing;
    }

    /**
     * 设置文字间距
     *
     * @param spacing 文字间距
     * @return TextEnv，用于方法表达式
     */
    public TextEnv setSpacing(int spacing) {
        this.spacing = spacing;
        return this;
    }

    /**
     * 获取行间距
     */
    public int getOffset() {
        return offset;
    }

    /**
     * 设置行间距
     *
     * @param offset 行间距
     * @return TextEnv，用于方法表达式
     */
    public TextEnv setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    /**
     * 判断是否需要自动换行
     */
    public boolean isAutoWrap() {
        return autoWrap;
    }

    /**
     * 设置是否自动换行
     *
     * @param autoWrap 是否自动换行
     * @return TextEnv，用于方法表达式
     */
    public TextEnv setAutoWrap(boolean autoWrap) {
        this.autoWrap = autoWrap;
        return this;
    }

    /**
     * 获取文本垂直方向的对齐方式
     */
    public Align getAlign() {
        return align;
    }

    /**
     * 设置文本垂直方向的对齐方式
     *
     * @param align 文本垂直方向的对齐方式
     */
    public TextEnv setAlign(Align align) {
        this.align = align;
        return this;
    }

    /**
     * 获取用于文本绘制的画笔
     */
    public Paint getPaint() {
        return paint;
    }

    /**
     * 获取事件分发器
     */
    public CYEventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }


    /**
     * 释放相关资源
     */
    public void release() {
    }

    /**
     * 设置编辑项的值
     *
     * @param pos 编辑项所在的块索引
     * @param text 编辑项的值
     */
    public void setValueText(int pos, String text) {
        // For a new position, putEditableValue runs first and fires onValueChanged while the value
        // is still empty; onTextChanged follows. For example, setValueText(3, "abc") on an empty
        // map calls onValueChanged(3, v), sets "abc" on v, then calls onTextChanged(3, "abc"). A
        // position that already has a value fires only onTextChanged.
        EditableValue value = getEditableValue(pos);
        if (value == null) {
            value = new EditableValue();
            putEditableValue(pos, value);
        }

        value.setText(text);
        if (null != valueChangeListener) {
            valueChangeListener.onTextChanged(pos, text);
        }
    }

    /**
     * 更新编辑项的值
     *
     * @param pos 编辑项所在的块索引
     * @param value 编辑项的值
     */
    public TextEnv putEditableValue(int pos, EditableValue value) {
        if (null == editableValues) {
            return this;
        }
        // Replaces any value already at pos; the listener is told every time, even when the same
        // object is stored again.
        editableValues.put(pos, value);

        if (null != valueChangeListener) {
            valueChangeListener.onValueChanged(pos, value);
        }
        return this;
    }

    /**
     * 获取编辑项的值
     *
     * @param pos 编辑项所在的块索引
     * @return 若指定位置的文本块存在，则返回相应的编辑项值
     */
    public EditableValue getEditableValue(int pos) {
        if (null != editableValues) {
            // Returns null for a position that has no value.
            return editableValues.get(pos);
        }
        return null;
    }

    /**
     * 获取所有编辑项的值
     */
    public SparseArray<EditableValue> getEditableValues() {
        // Returns the live array, so changes made through it skip the listener.
        return editableValues;
    }

    /**
     * 清楚所有编辑项的值
     */
    public void clearEditableValues() {
        if (null != editableValues) {
            // Clearing does not notify the listener.
            editableValues.clear();
        }
    }

    /**
     * 判断当前设置是否处于只读状态
     */
    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * 设置编辑项的值改变监听器
     *
     * @param listener 设置监听器
     */
    public void setValueChangeListener(EditableValueChangeListener listener) {
        this.valueChangeListener = listener;
    }

    /**
     * 编辑项值改变监听器
     */
    public interface EditableValueChangeListener {

        /**
         * 在给指定位置的编辑项设值时被触发
         *
         * @param pos 编辑项所在块的索引地址
         * @param text 编辑项的值
         */
        void onTextChanged(int pos, String text);

        /**
         * 在指定位置的编辑项的值发生变化时被触发
         *
         * @param pos 编辑项所在块的索引地址
         * @param value 编辑项的值对象
         */
        void onValueChanged(int pos, EditableValue value);
    }

    /**
     * 解析文本并排版：块由 blockMaker（未设置时为 CYBlockProvider）生成，行宽为 getSpacing()
     */
    public TextEnv build() {
        // Blocks come from the maker set with setBlockMaker, or otherwise from the shared
        // provider; both receive this object so they can read the current settings.
        List<CYBlock> blocks = blockMaker != null ? blockMaker.buildBlocks(this, text)
                : CYBlockProvider.getInstance().buildBlocks(this, text);
        // A null result becomes an empty list so that layout and the layout-done event still run.
        if (blocks == null) {
            blocks = new ArrayList<CYBlock>();
        }
        List<com.solsabex.coretext.blocks.CYPageBlock> pages = new CYHorizontalLayout(this, blocks).layoutPages();
        // Only the last page is kept: if layout returns three pages, the first two are dropped. An
        // empty list leaves pageBlock null.
        pageBlock = pages.isEmpty() ? null : pages.get(pages.size() - 1);
        // pageBlock is assigned before the hook, so getPageBlock inside onBuild returns the new
        // page, which may be null. Listeners on the dispatcher run after the hook.
        onBuild(pageBlock);
        eventDispatcher.dispatchLayoutDone();
        return this;
    }

    /** 排版完成，页面交给宿主 */
    protected void onBuild(CYPageBlock page) {
    }

    /** 请宿主重绘 */
    public void invalidate() {
    }

    /** 最近一次排版的页 */
    public CYPageBlock getPageBlock() {
        return pageBlock;
    }

    /** 排版后实际用到的宽度 */
    public int getUsedWidth() {
        // Takes the widest right edge, x plus width plus right margin. For example, blocks at x=0
        // with width 100 and margin 10, and at x=120 with width 50 and margin 0, give max(110,
        // 170) = 170. The result is 0 with no page.
        int width = 0;
        if (pageBlock != null) {
            for (CYBlock block : pageBlock.getBlocks()) {
                width = Math.max(width, block.getX() + block.getWidth() + block.getMarginRight());
            }
        }
        return width;
    }

    /** 清除编辑项的值与排版结果 */
    public TextEnv reset() {
        // The text and all layout settings stay as they are; only the values and the page are
        // cleared.
        clearEditableValues();
        pageBlock = null;
        return this;
    }

    /**
     * Like reset(), but the last page is kept.
     */
    public TextEnv clearValues() {
        clearEditableValues();
        return this;
    }

    /**
     * A single flag backs both isEditable and isReadOnly, which always return opposite values.
     */
    public TextEnv setEditable(boolean editable) {
        this.readOnly = !editable;
        return this;
    }

    /** 是否可编辑 */
    public boolean isEditable() {
        return !readOnly;
    }

    /**
     * Chainable alias of setValueText, with the same listener calls.
     */
    public TextEnv putValue(int pos, String text) {
        setValueText(pos, text);
        return this;
    }

    /**
     * Another chainable alias of setValueText.
     */
    public TextEnv setEditableValue(int pos, String text) {
        setValueText(pos, text);
        return this;
    }
}
