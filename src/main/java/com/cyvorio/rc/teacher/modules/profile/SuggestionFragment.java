/*
 * Collects user feedback through a text field with a live counter against a 120-character limit.
 * The submit button is enabled only for non-blank text within that limit. Submitting calls
 * loadDefaultData(1), which leads to onProcess posting the text to the feedback URL. On success,
 * onGet opens SuggestionSuccessFragment and finishes this screen; on failure, onFail shows an
 * error hint as a toast and restores the form.
 */
package com.cyvorio.rc.teacher.modules.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;

public class SuggestionFragment extends BaseUIFragment<UIFragmentHelper> {

    private EditText inputEdit;
    private View submitBtn;
    private TextView remainText;

    @Override
    public void onCreateImpl(Bundle savedInstance) {
        super.onCreateImpl(savedInstance);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstance) {
        return View.inflate(getActivity(), R.layout.fragment_suggestion, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        getUIFragmentHelper().getTitleBar().setTitle("反馈");
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);
        remainText = (TextView) view.findViewById(R.id.remain_text);
        submitBtn = view.findViewById(R.id.suggestion_submit_btn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // VdsAgent.onClick hands the click to GrowingIO before the request starts and the
                // keyboard is hidden.
                VdsAgent.onClick(this, v);
                loadDefaultData(1);
                UIUtils.hideInputMethod(getActivity());
            }
        });
        inputEdit = (EditText) view.findViewById(R.id.suggestion_text);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptiness is tested on the trimmed text, but the counter uses the raw length, so
                // spaces count toward the limit. For example, 125 characters give -5 in red with
                // submit disabled, and three spaces alone give 117 with submit disabled.
                String content = inputEdit.getText().toString().trim();
                // 最多可输入120个字符
                int remainNum = 120 - s.toString().length();
                if (!TextUtils.isEmpty(content)) {
                    submitBtn.setEnabled(true);
                    if (remainNum < 0) {
                        remainText.setTextColor(getResources().getColor(R.color.color_ff220b));
                        submitBtn.setEnabled(false);
                    } else {
                        remainText.setTextColor(getResources().getColor(R.color.color_b3b8be));
                    }
                } else {
                    submitBtn.setEnabled(false);
                }
                // The counter is updated in every case, negative values included.
                remainText.setText(remainNum + "");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public BaseObject onProcess(int showTab, int requestCode, Object... objArr) {
        // An analytics event is logged on each submit attempt, before the request is sent.
        UmengUtils.onEvent(UmengUtils.profileSuggestion);
        String url = OnlineServices.getFeedbackUrl();
        // Every space character is removed from the text, not just the outer ones, so "a b" is
        // sent as "ab"; other whitespace such as newlines is kept.
        return new DataAcquirer<BaseObject>().post(url, OnlineServices
                .messageParams(inputEdit.getText().toString()
                        .replace(" ", "")),
                new BaseObject());
    }

    @Override
    public void onGet(int showTab, int requestCode, BaseObject responseData) {
        super.onGet(showTab, requestCode, responseData);
        // On success the keyboard is hidden and the success screen is shown with no animation;
        // finish then closes this form.
        UIUtils.hideInputMethod(getActivity());

        SuggestionSuccessFragment fragment = newFragment(
                getActivity(), SuggestionSuccessFragment.class);
        fragment.setAnimationType(AnimType.ANIM_NONE);
        showFragment(fragment);
        finish();
    }

    @Override
    public void onFail(int showTab, int requestCode, BaseObject responseData) {
        super.onFail(showTab, requestCode, responseData);
        // The toast text is whatever ErrorManager derives from the raw result and the error
        // description. showContent then redisplays the form so the user can resubmit.
        String errTips = ErrorManager.getInstance().getErrorHint(responseData.getRawResult(),
                responseData.getErrorDescription());
        ToastUtil.showToast(getActivity(), errTips);
        showContent();
    }
}
