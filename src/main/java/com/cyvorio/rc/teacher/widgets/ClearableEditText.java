/*
 * Builds a horizontal row of an optional left icon, a transparent-background single-line EditText
 * that takes the spare width, and a clear button. A text watcher and a focus listener both call
 * updateClearButton, so the button follows both content and focus. The public setters forward to
 * the inner EditText, and the filter methods rebuild its filter array.
 */
package com.cyvorio.rc.teacher.widgets;

import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvorio.rc.teacher.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 带清除按钮的输入框：左侧可放图标，输入框有内容且有焦点时显示清除按钮，点它清空内容
 */
public class ClearableEditText extends LinearLayout {

    public interface OnFocusChangedListener {
        void onFocusChanged(boolean hasFocus);
    }

    /**
     * 用户名输入：只留汉字、字母和数字
     */
    public static class UserNameLoginFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Returning null keeps the inserted text as typed; otherwise only letters and digits
            // are kept, and Character.isLetterOrDigit counts Chinese characters as letters, so
            // pasting "ab-1" becomes "ab1".
            StringBuilder sb = new StringBuilder();
            boolean changed = false;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (Character.isLetterOrDigit(c)) {
                    sb.append(c);
                } else {
                    changed = true;
                }
            }
            return changed ? sb.toString() : null;
        }
    }

    private final ImageView leftIcon;
    private final EditText editText;
    private final ImageView clearButton;
    private OnFocusChangedListener onFocusChangedListener;

    public ClearableEditText(Context context) {
        this(context, null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        leftIcon = new ImageView(context);
        // Hidden and taking no space until setLeftIcon supplies an image.
        leftIcon.setVisibility(GONE);
        addView(leftIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        editText = new EditText(context);
        // Zero is transparent, which removes the default underline background.
        editText.setBackgroundColor(0);
        editText.setSingleLine();
        // Width 0 with weight 1 lets the field fill whatever space the icon and button leave.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        clearButton = new ImageView(context);
        clearButton.setImageResource(R.drawable.icon_edittext_clear);
        // Starts hidden; updateClearButton shows it once the field has focus and text.
        clearButton.setVisibility(GONE);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires afterTextChanged, which hides the button again.
                editText.setText("");
            }
        });
        addView(clearButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including setText calls from code.
                updateClearButton();
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Also runs on focus loss, so the button disappears when the field is left even if
                // text remains.
                updateClearButton();
                if (onFocusChangedListener != null) {
                    onFocusChangedListener.onFocusChanged(hasFocus);
                }
            }
        });
    }

    private void updateClearButton() {
        clearButton.setVisibility(editText.hasFocus() && editText.length() > 0 ? VISIBLE : GONE);
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
        // Puts the cursor after the new text instead of at the start.
        editText.setSelection(editText.length());
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    /**
     * 提示文字使用单独的字号(sp)，输入文字的字号不变
     */
    public void setHint(CharSequence hint, int hintSizeSp) {
        SpannableString span = new SpannableString(hint);
        // SPAN_INCLUSIVE_INCLUSIVE across the whole hint gives it the set size in sp; hint must be
        // non-null.
        span.setSpan(new AbsoluteSizeSpan(hintSizeSp, true), 0, span.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        editText.setHint(span);
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    public void setLeftIcon(int resId) {
        leftIcon.setImageResource(resId);
        leftIcon.setVisibility(VISIBLE);
    }

    public void setCloseImage(int resId) {
        clearButton.setImageResource(resId);
    }

    /**
     * 只能输入这些字符
     */
    public void setDigist(String digits) {
        // setKeyListener replaces the input type with the digits listener's own, so the earlier
        // type is saved and restored, keeping a password or phone type.
        int inputType = editText.getInputType();
        editText.setKeyListener(DigitsKeyListener.getInstance(digits));
        editText.setInputType(inputType);
    }

    /**
     * 最长输入, 替换之前的长度限制
     */
    public void setMaxLength(int maxLength) {
        // Every existing LengthFilter is dropped and one new limit is appended, while other
        // filters keep their order; calling it twice leaves only the last limit.
        List<InputFilter> filters = new ArrayList<>();
        for (InputFilter filter : editText.getFilters()) {
            if (!(filter instanceof InputFilter.LengthFilter)) {
                filters.add(filter);
            }
        }
        filters.add(new InputFilter.LengthFilter(maxLength));
        editText.setFilters(filters.toArray(new InputFilter[0]));
    }

    public void addFilter(InputFilter filter) {
        // Filters run in array order, so the new one sees text already passed by any earlier ones,
        // such as a length limit.
        List<InputFilter> filters = new ArrayList<>(Arrays.asList(editText.getFilters()));
        filters.add(filter);
        editText.setFilters(filters.toArray(new InputFilter[0]));
    }

    public void addTextChangedListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public void setOnFocusChangedListener(OnFocusChangedListener listener) {
        onFocusChangedListener = listener;
    }
}
