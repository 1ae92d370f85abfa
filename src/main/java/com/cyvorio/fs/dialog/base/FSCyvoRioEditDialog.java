/*
 * Shows a queued pop-up with a title, optional cancel and confirm buttons and one text field. The
 * title, button texts, listeners, hint, length limit and input type are read once, when
 * onViewCreatedImpl calls setupButtons and then setupEditText, so they must be set before the view
 * is built. Every edit stores the field's current text as the confirm button's tag, which is how
 * confirmListener gets the input from the clicked view. The exact password input type adds an icon
 * that toggles masking. Back is swallowed while cancelable is false, and the keyboard is toggled
 * on show and hidden on finish.
 */
package com.cyvorio.fs.dialog.base;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.fs.R;
import com.cyvorio.fs.xutils.FSViewUtil;

/**
 * 这是一个编辑框的弹出框
 */
public class FSCyvoRioEditDialog extends FSDialogQueueFragment implements View.OnClickListener {

    @AttachViewStrId("tv_title")
    private TextView titleView;
    @AttachViewStrId("et_change")
    private EditText editText;
    @AttachViewStrId("btn_cancel")
    private TextView cancelButton;
    @AttachViewStrId("btn_ok")
    private TextView confirmButton;

    /**
     * Both are attached in setupButtons only when the matching button text is non-empty;
     * confirmListener is attached again on every text change.
     */
    protected View.OnClickListener confirmListener;
    protected View.OnClickListener cancelListener;

    private CharSequence title;
    private String cancelText;
    private String confirmText;
    //是否可边取消
    private boolean cancelable = true;
    private boolean enabled = true;
    //输入框提示
    private String hint;
    //输入框最大长度
    private int maxLength = 1000;
    /**
     * Zero keeps the layout's input type; only a value equal to TYPE_TEXT_VARIATION_PASSWORD, not
     * one combined with a class flag, turns on the masking toggle.
     */
    private int inputType;

    @AttachViewStrId("iv_set_password_icon")
    private ImageView passwordToggleIcon;

    @Override
    public View onCreateView(Bundle savedInstanceState) {
        return View.inflate(getActivityIn(), R.layout.fs_dialog_cyvorio_edit, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        int tmpBgColor = 0;
        if (getArguments() != null) {
            tmpBgColor = getArguments().getInt("rootViewBgColor", -1);
        }
        // Only a positive value is applied, as a colour resource id; missing arguments or the -1
        // default leave the layout's background untouched.
        if (tmpBgColor > 0) {
            mRootView.setBackgroundColor(ContextCompat.getColor(getActivity(), tmpBgColor));
        }

        setupButtons();
        setupEditText();
    }

    /**
     * 设置标题和按钮
     * */
    private void setupButtons() {
        titleView.setText(title);
        // With empty text a button keeps its layout visibility and gets no listener.
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(cancelListener);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(confirmListener);
        }
    }

    /**
     * 设置输入框的样式
     * */
    private void setupEditText() {
        editText.setFocusable(true);
        editText.requestFocus();
        editText.setFocusableInTouchMode(true);
        editText.setHint(hint);
        if (inputType != 0) {
            editText.setInputType(inputType);
        }
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLength);
        // Drops a source that is exactly one space or one newline, which blocks typing those keys
        // one at a time, while pasted text that merely contains spaces passes whole; returning
        // null accepts the source unchanged.
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // 过滤空格和换行
                if (source.toString().equals(" ") || source.toString().contentEquals("\n")) {
                    return "";
                }
                return null;
            }
        };
        // Setting the array replaces any filters declared in the layout, so maxLength (1000 unless
        // changed) is the length limit that applies.
        editText.setFilters(new InputFilter[]{inputFilter, lengthFilter});

        if (inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD){
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordToggleIcon.setVisibility(View.VISIBLE);
            // Unselected means masked; onClick flips the selection and the transformation
            // together.
            passwordToggleIcon.setSelected(false);
            passwordToggleIcon.setOnClickListener(this);
        }else{
            passwordToggleIcon.setVisibility(View.GONE);
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is read from the field rather than from s; before the first change the
                // confirm button carries no tag set by this class.
                String string = editText.getText().toString();
                confirmButton.setTag(string);
                // Attached here too, so the listener is set even when confirmText was empty and
                // the button kept its layout visibility.
                confirmButton.setOnClickListener(confirmListener);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void setTitle(String title) {
        // Every String is a CharSequence, so this always delegates to setTitleText.
        if (title instanceof CharSequence) {
            setTitleText(title);
        } else {
            this.title = title;
        }
    }

    public void setTitleText(CharSequence title) {
        this.title = title;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes back so the dialog stays open; otherwise the parent class
            // decides.
            if (!cancelable) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void show(BaseUIFragment parent) {
        // The keyboard is toggled before queuing, so it happens even when this dialog waits behind
        // another.
        FSViewUtil.toggleKeyboard(getActivity());
        super.show(parent);
    }

    @Override
    public void finish() {
        FSViewUtil.hideKeyboard(getActivity());
        super.finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_set_password_icon) {
            if (passwordToggleIcon.isSelected()) {
                passwordToggleIcon.setSelected(false);
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                passwordToggleIcon.setSelected(true);
                editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            // After the switch, which puts the cursor back at the start.
            if (editText.getText().length() > 0) {
                editText.setSelection(editText.getText().length());
            }
        }
    }
}
