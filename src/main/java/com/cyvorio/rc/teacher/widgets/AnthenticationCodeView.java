/*
 * Shows a row of textCount digit cells with a transparent, cursorless number EditText laid over
 * them, so typing appears to fill the cells. Each entry is moved from the EditText into the first
 * empty cell and the EditText is cleared; the delete key clears the last filled cell. The focused
 * background follows the next cell to fill, and the listener hears about each fill and each clear.
 * Sizes, colors and backgrounds come from styled attributes read in the constructor, while the
 * cells are built in onFinishInflate.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.util.DensityUtil;
import com.cyvorio.rc.teacher.R;

public class AnthenticationCodeView extends RelativeLayout {
    private LinearLayout container;
    private EditText inputEdit;
    /**
     * Created in onFinishInflate; setText, deleteLast and getTextContent index into it, so they
     * need inflation to have finished.
     */
    private TextView[] cells;
    private Drawable cellDrawable;
    private Drawable focusedBackground;
    private Drawable unfocusedBackground;
    private int textCount;
    private float textSize;
    private int textColor;
    private int itemWidth;
    private int cellSpacing;
    private InputCompleteListener completeListener;
    public AnthenticationCodeView(Context context) {
        this(context, null);
    }

    public AnthenticationCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnthenticationCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The cell row is centered. The EditText added after it spans the full width and is drawn
        // on top, so it receives touches and key input.
        container = new LinearLayout(getContext());
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(containerParams);
        addView(container);

        inputEdit = new EditText(getContext());
        RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        editParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        inputEdit.setBackgroundResource(R.color.transparent);
        inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

        inputEdit.requestFocus();
        inputEdit.setLayoutParams(editParams);
        addView(inputEdit);

        // Attributes are read by index within the styleable. Defaults: count 1, width wrap_content,
        // text size 16 sp, color -1 (opaque white as ARGB).
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AnthenticationCodeView, defStyleAttr, 0);
        textCount = ta.getInteger(0, 1);
        itemWidth = ta.getDimensionPixelSize(1, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Spacing defaults to 8 dp converted to pixels; textSize is kept in pixels and applied
        // later with COMPLEX_UNIT_PX.
        cellSpacing = ta.getDimensionPixelSize(7, DensityUtil.dip2px(getContext(), 8));
        cellDrawable = ta.getDrawable(2);
        textSize = ta.getDimensionPixelSize(4, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        textColor = ta.getColor(3, -1);
        focusedBackground = ta.getDrawable(5);
        unfocusedBackground = ta.getDrawable(6);
        // After recycle, no attribute can be read from ta.
        ta.recycle();
    }

    /**
     * Returns the overlaid EditText that actually receives the typed digits.
     */
    public EditText getEditext(){
        return inputEdit;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Cells are built only here, from the attribute values captured in initView.
        createCells(getContext(), textCount, itemWidth,
                cellDrawable, textSize, textColor);
        addCellsToContainer(cells);
        bindInputListeners();
    }

    private void createCells(Context context, int textCount, int itemWidth,
                             Drawable cellDrawable, float textSize, int textColor) {
        inputEdit.setCursorVisible(false);
        // LengthFilter caps the overlaid field at textCount characters.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(textCount);
        inputEdit.setFilters(filters);
        cells = new TextView[textCount];

        for (int i = 0; i < cells.length; i++) {
            // Each cell is an EditText held as a TextView; setFocusable(false) keeps focus and key
            // events on inputEdit.
            TextView cell = new EditText(context);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            cell.setTextColor(textColor);
            // The first cell starts with the focused background, as the next cell to fill.
            if(i == 0){
                cell.setBackgroundDrawable(focusedBackground);
            }else{
                cell.setBackgroundDrawable(unfocusedBackground);
            }
            cell.setGravity(Gravity.CENTER);
            cell.setFocusable(false);
            cells[i] = cell;
        }
    }

    private void addCellsToContainer(TextView[] cells) {
        for (int i = 0; i < cells.length; i++) {
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                    itemWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every cell except the last gets the spacing on its right; for example, 4 cells of
            // width 40 with spacing 8 span 4*40+3*8 = 184 px. With the default itemWidth of
            // WRAP_CONTENT, each cell sizes to its own text.
            if (i != cells.length - 1) {
                linearLayoutParams.rightMargin = cellSpacing;
            } else {
                linearLayoutParams.rightMargin = 0;
            }
            container.addView(cells[i], linearLayoutParams);
        }
    }

    private void bindInputListeners() {
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // Clearing the field below fires this watcher again with empty text, which this
                // check ignores, so each entry is handled once.
                if(content!=null && !content.equals("")){
                    // The whole current content, normally one digit, goes into a single cell.
                    setText(content);
                    inputEdit.setText("");
                }
            }
        });
        inputEdit.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down DEL is handled and consumed. The field is emptied after each
                // entry, so its own backspace would have nothing to delete.
                if(keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN){
                    deleteLast();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Fills the first cell whose trimmed text is empty, then moves the focused background on. For
     * example, with 4 cells holding 1, 2, empty, empty, the text goes into cell 2 and cell 3
     * becomes focused. If every cell is filled, nothing changes.
     */
    public void setText(String text){
        for(int i=0; i<cells.length; i++){
            TextView cell = cells[i];
            String content = cell.getText().toString().trim();
            if(content.equals("")){
                cell.setText(text);
                // onInputComplete fires after every filled cell, not only the last; comparing
                // getTextContent().length() with getTextCount() tells whether all cells are
                // filled.
                if(completeListener != null){
                    completeListener.onInputComplete();
                }
                cell.setBackgroundDrawable(unfocusedBackground);
                // The last cell has no successor, so the highlight is not moved past it.
                if(i < textCount - 1){
                    cells[i + 1].setBackgroundDrawable(focusedBackground);
                }
                break;
            }
        }
    }

    /**
     * Clears the last non-empty cell, scanning from the end, and moves the focused background back
     * to it. For example, with 1, 2, empty, empty, cell 1 is cleared and focused while cell 2
     * returns to unfocused. If every cell is empty, nothing happens and the listener is not
     * called.
     */
    public void deleteLast(){
        for(int i=cells.length - 1; i >= 0; i--){
            TextView cell = cells[i];
            String content = cell.getText().toString().trim();
            if(!content.equals("")){
                cell.setText("");
                if(completeListener != null){
                    completeListener.onInputCleared();
                }
                cell.setBackgroundDrawable(focusedBackground);
                if(i < textCount - 1){
                    cells[i + 1].setBackgroundDrawable(unfocusedBackground);
                }
                break;
            }
        }
    }

    /**
     * Joins the trimmed cell texts; empty cells add nothing, so the result is shorter than
     * textCount until every cell is filled.
     */
    public String getTextContent() {
        StringBuffer buffer = new StringBuffer();
        for(TextView textView : cells) {
            buffer.append(textView.getText().toString().trim());
        }
       return buffer.toString();
    }
    
    public int getTextCount() {
        return textCount;
    }

    public void setInputCompleteListener(InputCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    /**
     * onInputComplete is called for each filled cell and onInputCleared for each cleared one.
     */
    public interface InputCompleteListener {
        void onInputComplete();
        void onInputCleared();
    }
}
