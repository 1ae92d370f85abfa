/*
 * Lets the user type a free-text remark for a homework notification and posts it, with the
 * homework id, when the right-hand title bar text is tapped; the screen then closes. Arguments
 * supply the homework id, optional prefilled text and two flags that turn analytics logging on. A
 * text watcher keeps a character count label and the title bar text colour in step with the edit
 * field. An empty field skips the request and just finishes.
 */
package com.cyvorio.rc.teacher.modules.homework.notification;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkNotificationInfo;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;

public class HWNotificationRemarkFragment extends BaseUIFragment<UIFragmentHelper>{


    /**
     * Read from the arguments in onViewCreatedImpl and sent by onProcess together with the remark
     * text.
     */
    private String homeworkId;
    private EditText remarkEdit;
    private TextView remainText;
    private String initialText;

    private boolean needLog;
    private boolean doLogForReview;
    /**
     * Lets the "1097" review log fire only once per fragment instance, on the first text change. A
     * prefilled remark applied through setText counts as that change.
     */
    private boolean firstInput = true;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // getArguments() is dereferenced without a check, so the fragment must be created with an
        // arguments bundle.
        needLog = getArguments().getBoolean("need_log");
        doLogForReview = getArguments().getBoolean("do_log_for_review", false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getTitleBar().setTitle("练习通知-备注");
        View view = View.inflate(getActivity(), R.layout.hw_notification_remark,null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(false);
        getUIFragmentHelper().getBoxTitleBar().setTitleMoreEnable(true);
        getUIFragmentHelper().getBoxTitleBar().setRightText("完成", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (needLog) {
                    BoxLogUtils.logEvent("882");
                }

                if (doLogForReview) {
                    BoxLogUtils.AssignHomeworkLog.log("1098", "danyuanfuxi", "0");
                }

                // Only the empty string counts as no content, so a remark made only of spaces is
                // still posted.
                if (hasContent()) {
                    UIUtils.hideInputMethod(getActivity());
                    // onProcess ignores the action value and always posts the current remark.
                    loadDefaultData(2);
                } else {
                    finish();
                }

            }
        });

        UIUtils.showInputMethod(getActivity());

        if (doLogForReview) {
            BoxLogUtils.AssignHomeworkLog.log("1096", "danyuanfuxi", "0");
        }

        homeworkId = getArguments().getString("homeworkId");
        initialText = getArguments().getString("edit_text");

        remainText = (TextView) view.findViewById(R.id.remark_remain_text);
        remarkEdit = (EditText) view.findViewById(R.id.remark_message_edt);
        remarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (firstInput && doLogForReview) {
                    firstInput = false;
                    BoxLogUtils.AssignHomeworkLog.log("1097", "danyuanfuxi", "0");
                }
                if (!TextUtils.isEmpty(remarkEdit.getText().toString())) {
                    getUIFragmentHelper().getBoxTitleBar().getRightTextView().setTextColor(Color.rgb(1,175,254));
                }
                // Despite its name, limit holds the current length of the text. For example, "abc"
                // shows 3, not a count of characters left.
                int limit = s.toString().length();
                remainText.setText("" + limit);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (needLog) {
                    BoxLogUtils.logEvent("881");
                }
            }
        });
        // Setting the prefill runs the watcher above, so the count label and title colour reflect
        // the prefilled text straight away.
        if (!TextUtils.isEmpty(initialText)) {
            remarkEdit.setText(initialText);
        }
        if (remarkEdit != null) {
            remarkEdit.requestFocus();
        }
    }
    @Override
    public BaseObject onProcess(int action, int initiator, Object... data) {
        DataAcquirer<OnlineHomeworkNotificationInfo> acquirer = new DataAcquirer<OnlineHomeworkNotificationInfo>();
        // The remark is read from the edit field when this runs. The response is parsed into a
        // fresh OnlineHomeworkNotificationInfo.
        return acquirer.post(OnlineServices.getHomeworkRemarkUrl(),OnlineServices.getHomeworkRemarkParams(homeworkId,remarkEdit.getText().toString()),new OnlineHomeworkNotificationInfo());
    }
    @Override
    public void onGet(int action, int initiator, BaseObject baseObject, Object... data) {
        super.onGet(action, initiator, baseObject, data);
        // Closes after any result, because the returned object is not inspected here.
        finish();
    }

    /**
     * Reads remarkEdit directly, so it is only valid after onViewCreatedImpl has assigned that
     * field.
     */
    private boolean hasContent(){
        String content = remarkEdit.getText().toString();
        if (content.equals("")) {
            return false;
        }
        return true;
    }
}
