/*
 * Shows a queued input dialog with a title, an edit field and optional cancel and OK buttons.
 * onViewCreatedImpl sets up the buttons, then the field: focus, hint, input type, a filter that
 * drops single spaces and newlines, and a length limit. For input type 128 the field is also
 * masked, with an eye toggle handled in onClick. Every text change stores the field's text as the
 * OK view's tag, so okListener can read the input from the view it receives. show raises the
 * keyboard before queuing, and finish hides it.
 */
package com.cyvorio.rc.teacher.modules.dialog.base;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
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

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.ViewUtil;

/**
 * 输入弹框
 */
public class CyvoRioEditDialog extends DialogQueueFragment implements View.OnClickListener{

    @AttachViewId(R.id.tv_title)
    private TextView titleView;

    @AttachViewId(R.id.et_change)
    private EditText inputView;

    @AttachViewId(R.id.iv_set_password_icon)
    private ImageView passwordToggle;

    @AttachViewId(R.id.btn_cancel)
    private TextView cancelView;

    @AttachViewId(R.id.btn_ok)
    private TextView okView;

    private CharSequence titleText;
    private String cancelText;
    private String okText;
    private String hint;
    /**
     * 0 keeps the layout's input type; any other value replaces it in setupInput.
     */
    private int inputType;
    /**
     * Upper bound passed to the LengthFilter, 1000 characters by default.
     */
    private int maxLength = 1000;
    private boolean cancelable = true;
    private boolean showCloseButton = true;
    protected View.OnClickListener okListener;
    protected View.OnClickListener cancelListener;

    @Override
    public View onCreateView(Bundle bundle) {
        return View.inflate(getActivityIn(), R.layout.dialog_cyvorio_edit, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Same background rule as in CyvoRioDialog: only a positive resource id is applied.
        int bgId = getArguments() != null ? getArguments().getInt("rootViewBgColor", -1) : 0;
        if (bgId > 0)
            mRootView.setBackgroundColor(ContextCompat.getColor(getActivity(), bgId));
        setupButtons();
        setupInput();
    }

    private void setupButtons() {
        // The title is set even when empty; no branch hides it, unlike in the other dialog.
        titleView.setText(titleText);
        // Unlike CyvoRioDialog, buttons are not hidden here, so their default visibility comes
        // from the layout.
        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
            cancelView.setVisibility(View.VISIBLE);
            cancelView.setOnClickListener(cancelListener);
        }
        if (!TextUtils.isEmpty(okText)) {
            okView.setText(okText);
            okView.setVisibility(View.VISIBLE);
            okView.setOnClickListener(okListener);
        }
    }

    private void setupInput() {
        // Focus is requested while the view is built, so this field is the focused one when the
        // dialog appears.
        inputView.setFocusable(true);
        inputView.requestFocus();
        inputView.setFocusableInTouchMode(true);
        inputView.setHint(hint);
        if (inputType != 0) {
            inputView.setInputType(inputType);
        }

        InputFilter inputFilter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                // source is the text being inserted; only an insertion that is exactly one space
                // or one newline is dropped by returning an empty string, while null keeps it.
                // Example: typing a single space is rejected, but pasting "a b" passes.
                if (source.toString().equals(" ") || source.toString().contentEquals("\n"))
                    return "";
                else
                    return null;
            }
        };
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLength);
        // The custom filter runs before the length filter, and setFilters replaces any filters set
        // by the layout.
        inputView.setFilters(new InputFilter[]{inputFilter, lengthFilter});
        // Exact comparison: only 128 starts masked with the eye icon shown and unselected; any
        // other value hides the icon.
        if (inputType == 128) {
            inputView.setTransformationMethod(PasswordTransformationMethod.getInstance());
            //显示眼睛
            passwordToggle.setVisibility(View.VISIBLE);
            passwordToggle.setSelected(false);
            passwordToggle.setOnClickListener(this);
        } else {
            //隐藏眼睛
            passwordToggle.setVisibility(View.GONE);
        }

        inputView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 覆盖okView的tag
                String inputText = inputView.getText().toString();
                // The tag is refreshed on every change, so it holds the current text when OK is
                // clicked.
                okView.setTag(inputText);
                // Binding okListener here also attaches it when okText was empty and setupButtons
                // skipped the OK button.
                okView.setOnClickListener(okListener);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void setTitle(String title) {
        if (title instanceof CharSequence) {
            setTitleText((CharSequence) title);
        } else {
            titleText = title;
        }
    }

    public void setTitleText(CharSequence titleText) {
        this.titleText = titleText;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same rule as CyvoRioDialog: a non-cancelable dialog consumes the back key.
        if (keyCode == KeyEvent.KEYCODE_BACK && !cancelable)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void show(BaseUIFragment parent) {
        // show raises the keyboard and finish hides it again, so the two calls stay
        // paired around the dialog's life.
        ViewUtil.toggleKeyboard(getActivity());
        super.show(parent);
    }

    @Override
    public void finish() {
        // The keyboard is hidden before the parent finish runs, pairing with the toggle in show.
        ViewUtil.hideKeyboard(getActivity());
        super.finish();
    }

    @Override
    public void onClick(View v) {
        // Only the eye icon is routed here; its selected state records whether the password is
        // shown in plain text.
        if (v.getId() == R.id.iv_set_password_icon){

            //眼睛按钮的点击事件
            if (passwordToggle.isSelected()){
                passwordToggle.setSelected(false);
                //隐藏密码
                inputView.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏输入框内容
            } else {
                //显示密码
                passwordToggle.setSelected(true);
                inputView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            // 切换后光标回到开头, 定位到末尾
            if(inputView.getText().length()>0)
                inputView.setSelection(inputView.getText().length());//定位光标位置
        }
    }
}
