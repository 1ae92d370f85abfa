/*
 * Hosts a word-card error report form with up to six checkboxes, labeled from feedback types
 * passed in the arguments, plus a free-text field capped at 200 characters. Checking a box adds it
 * to selectedButtons in check order, and typing updates a character counter. Both actions call
 * updateConfirmState, so submit is enabled only with a selection and enough text. Submit joins the
 * selected tags into a comma string and passes it through loadData(2, 1, ...) to onProcess, which
 * posts the word, the types and the trimmed detail to the feedback URL. For the same request code,
 * onGet closes the form and shows a success toast.
 */
package com.cyvorio.rc.teacher.modules.homework.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 字卡纠错弹框内容
 */
public class EnWordCardFeedbackDialog extends BaseUIFragment<UIFragmentHelper> {


    private String wordId;

    private String word;

    private View cancelView;

    private View confirmView;

    private EditText feedbackInput;

    private TextView lastCountView;

    /**
     * Filled in view order, cb_select_1 to cb_select_6, so index ii pairs with feedbackTypes.types
     * at the same index in bindFeedbackTypes.
     */
    private List<CheckBox> checkBoxes;

    /**
     * Holds checked boxes in the order they were checked, with no duplicates; its size drives
     * updateConfirmState and its order sets the order of ids in the submitted type string.
     */
    private List<CompoundButton> selectedButtons = new ArrayList<>();

    private EnCardFeedbackTypes feedbackTypes;

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        @Instrumented
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            VdsAgent.onCheckedChanged(this, buttonView, isChecked);
            if (isChecked) {
                // The contains checks keep the list duplicate-free; unchecking and then rechecking
                // a box moves it to the end.
                if (!selectedButtons.contains(buttonView)) {
                    selectedButtons.add(buttonView);
                }
            } else {
                if (selectedButtons.contains(buttonView)) {
                    selectedButtons.remove(buttonView);
                }
            }
            updateConfirmState();
        }


    };


    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // Example: checking the boxes tagged 3 and then 1 gives "3,1", with no comma after the
            // last entry. Each selected box must carry a tag, which bindFeedbackTypes sets from
            // the type id.
            StringBuffer types = new StringBuffer();
            for (int ii = 0; ii < selectedButtons.size(); ii++) {
                types.append(selectedButtons.get(ii).getTag().toString());
                if (ii != selectedButtons.size() - 1) {
                    types.append(",");
                }
            }
            // Request code 2 is the one that onProcess and onGet check; the type string arrives
            // there as objects[0].
            loadData(2, 1, types.toString());
        }
    };

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        if (getArguments() != null) {
            wordId = getArguments().getString("word_id");
            word = getArguments().getString("word");
            // Read only here; bindFeedbackTypes dereferences it, so the arguments must include it.
            feedbackTypes = (EnCardFeedbackTypes) getArguments().getSerializable("en_feedback_types");
        }
        return View.inflate(getActivity(), R.layout
                .hw_en_word_card_dialog, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        checkBoxes = new ArrayList<>();
        CheckBox cb1 = (CheckBox) view.findViewById(R.id.cb_select_1);
        CheckBox cb2 = (CheckBox) view.findViewById(R.id.cb_select_2);
        CheckBox cb3 = (CheckBox) view.findViewById(R.id.cb_select_3);
        CheckBox cb4 = (CheckBox) view.findViewById(R.id.cb_select_4);
        CheckBox cb5 = (CheckBox) view.findViewById(R.id.cb_select_5);
        CheckBox cb6 = (CheckBox) view.findViewById(R.id.cb_select_6);

        checkBoxes.add(cb1);
        checkBoxes.add(cb2);
        checkBoxes.add(cb3);
        checkBoxes.add(cb4);
        checkBoxes.add(cb5);
        checkBoxes.add(cb6);

        lastCountView = (TextView) view.findViewById(R.id.tv_last_count);
        feedbackInput = (EditText) view.findViewById(R.id.et_feedback);
        cancelView = view.findViewById(R.id.hw_en_word_card_dialog_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        confirmView = view.findViewById(R.id.hw_en_word_card_dialog_confirm);
        // Starts disabled because nothing is selected or typed yet; updateConfirmState enables it
        // later.
        confirmView.setEnabled(false);
        confirmView.setOnClickListener(submitListener);

        feedbackInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent from intercepting while the finger is down, so drags reach the
                // input, and hands control back on ACTION_UP. Returning false lets the EditText
                // still handle the touch.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });

        feedbackInput.setHint("(必填)请至少填写10个字描述错误内容，我们会尽快为您处理");
        // The filter rejects input past 200 characters, so the counter can reach 200 but never go
        // beyond it.
        feedbackInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(200)
        });
        feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the text is at 200, the counter shows 200/200 in the warning color and a
                // toast appears. Below that, an empty field shows 0/200 and, for example, 37
                // characters shows 37/200.
                if (!TextUtils.isEmpty(s.toString()) && s.length() >= 200) {
                    lastCountView.setText("200/200");
                    lastCountView.setTextColor(getResources().getColor(R.color.color_fb2929));
                    ToastUtil.showToast(getActivity(), "最多输入200字");
                } else {
                    if (TextUtils.isEmpty(s.toString())) {
                        lastCountView.setText("0/200");
                    } else {
                        lastCountView.setText(s.length() + "/200");
                    }
                    lastCountView.setTextColor(getResources().getColor(R.color.color_c2c2c2));
                }

                // Runs after every edit, so the length rule in updateConfirmState follows the
                // text.
                updateConfirmState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        cb1.setOnCheckedChangeListener(checkedChangeListener);
        cb2.setOnCheckedChangeListener(checkedChangeListener);
        cb3.setOnCheckedChangeListener(checkedChangeListener);
        cb4.setOnCheckedChangeListener(checkedChangeListener);
        cb5.setOnCheckedChangeListener(checkedChangeListener);
        cb6.setOnCheckedChangeListener(checkedChangeListener);

        // Called last, after the checkBoxes list is filled.
        bindFeedbackTypes();
    }

    /**
     * Called from both the checkbox listener and the text watcher, so either input can enable or
     * disable submit.
     */
    private void updateConfirmState() {
        // Needs at least one type and at least 10 characters, so exactly 10 enables submit.
        // The length is untrimmed, so spaces count.
        if (selectedButtons != null && selectedButtons.size() > 0 && feedbackInput.getText().length() >= 10) {
            confirmView.setEnabled(true);
            return;
        }
        confirmView.setEnabled(false);
    }

    @Override
    public BaseObject onProcess(int what, int id, Object... objects) {
        if (what == 2) {
            String url = OnlineServices.getWordcardFeedbackUrl();
            // Without a type string the request falls through to the superclass instead of
            // posting.
            if (objects != null && objects[0] != null) {
                String detail = "";
                if (!TextUtils.isEmpty(feedbackInput.getText().toString())) {
                    // Only the text that is sent is trimmed; the enable rule measured the
                    // untrimmed length.
                    detail = feedbackInput.getText().toString().trim();
                }
                ArrayList<KeyValuePair> params = buildParams(word, (String) objects[0], detail);
                return new DataAcquirer<BaseObject>().post(url, params, new BaseObject());
            }
        }
        return super.onProcess(what, id, objects);
    }


    @Override
    public void onGet(int what, int id, BaseObject baseObject, Object... objects) {
        super.onGet(what, id, baseObject, objects);
        // Only the feedback submit uses code 2, so this closes the form once that post returns.
        if (what == 2) {
            finish();
            ToastUtil.showToast(getActivity(), "提交成功！");
        }
    }

    private void bindFeedbackTypes() {

        // Example: with four types, boxes 1 to 4 get names and ids and boxes 5 and 6 are hidden.
        // Types past the sixth are ignored, and a null list leaves every box as laid out.
        if (feedbackTypes.types != null) {
            int count = checkBoxes.size();
            for (int ii = 0; ii < count; ii++) {
                if (ii < feedbackTypes.types.size()) {
                    checkBoxes.get(ii).setText(feedbackTypes.types.get(ii).name);
                    checkBoxes.get(ii).setTag(feedbackTypes.types.get(ii).id);
                } else {
                    checkBoxes.get(ii).setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility((View) checkBoxes.get(ii), View.GONE);
                }
            }
        }
    }


    /**
     * Appends word, type and detail after the shared common parameters; it is static, so it needs
     * no dialog instance.
     */
    public static ArrayList<KeyValuePair> buildParams(String word, String type, String detail) {
        ArrayList<KeyValuePair> mParams = OnlineServices.buildCommonParams();
        mParams.add(new KeyValuePair("word", word));
        mParams.add(new KeyValuePair("type", type));
        mParams.add(new KeyValuePair("detail", detail));
        return mParams;
    }


}
