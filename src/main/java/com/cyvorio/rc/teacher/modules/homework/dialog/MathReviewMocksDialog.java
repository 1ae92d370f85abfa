/*
 * Lets the user pick a question count and a sort order, then hands both to an OnConfirmListener.
 * onCreateView inflates the layout. onViewCreatedImpl reads maxCount from preferences, wires every
 * clickable view to this class, shows the starting count and preselects random order. onClick logs
 * each tap and then changes questionCount in steps of 5, swaps the sort selection or confirms. An
 * increase is refused with a toast past 100, and with showOverLimitDialog when assignedCount plus
 * the new count would exceed maxCount. Call setQuestionCount, setAssignedCount and
 * setOnConfirmListener before the view is created.
 */
package com.cyvorio.rc.teacher.modules.homework.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class MathReviewMocksDialog extends FrameDialog implements
        View.OnClickListener {

    /**
     * Upper limit on assignedCount plus the chosen count. It is read from preferences in
     * onViewCreatedImpl, with 100 as the default.
     */
    private int maxCount;
    /**
     * Questions already counted against maxCount. It is set only through setAssignedCount and
     * stays 0 if that is never called.
     */
    private int assignedCount;
    private TextView questionCountView;
    private TextView randomSortView;
    private TextView unitSortView;

    private TextView confirmView;
    private OnConfirmListener confirmListener;

    /**
     * Starts at 30, moves in steps of 5, and is the value passed to onConfirm.
     */
    private int questionCount = 30;

    public interface OnConfirmListener {
        /**
         * @param sortType 1 for random order, 2 for order by unit
         */
        void onConfirm(int questionCount, int sortType);
    }

    @Override
    public View onCreateView(Bundle bundle) {
        return View.inflate(getActivityIn(), R.layout.dialog_math_review_mocks, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // Read each time the view is built, so a changed preference applies the next time the
        // dialog opens.
        maxCount = PreferencesController.getIntWithDefault("maxQuestionCount", 100);

        view.findViewById(R.id.iv_dialog_close).setOnClickListener(this);
        view.findViewById(R.id.iv_question_add).setOnClickListener(this);
        view.findViewById(R.id.iv_question_reduce).setOnClickListener(this);

        questionCountView = (TextView) view.findViewById(R.id.tv_question_count);
        // The displayed number is only refreshed here and in onClick, so setQuestionCount shows up
        // only if it is called before the view is created.
        questionCountView.setText(String.valueOf(questionCount));

        randomSortView = (TextView) view.findViewById(R.id.tv_sort_random);
        unitSortView = (TextView) view.findViewById(R.id.tv_sort_unit);
        // The two selected flags are kept opposite. The confirm branch derives sortType from
        // randomSortView alone.
        randomSortView.setSelected(true);
        unitSortView.setSelected(false);
        randomSortView.setOnClickListener(this);
        unitSortView.setOnClickListener(this);

        confirmView = (TextView) view.findViewById(R.id.tv_btn);
        confirmView.setText("前去组卷");
        confirmView.setOnClickListener(this);
    }

    public void setAssignedCount(int assignedCount) {
        this.assignedCount = assignedCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // Reports the click to the GrowingIO agent before the switch acts on it.
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.iv_dialog_close:
                BoxLogUtils.AssignHomeworkLog.log("1062", "danyuanfuxi", "0");
                dismiss();
                break;
            case R.id.iv_question_add:
                BoxLogUtils.AssignHomeworkLog.log("1063", "danyuanfuxi", "0");
                // The fixed ceiling is checked before maxCount. Going up from 30 in steps of 5
                // reaches it after 14 taps (30 + 70 = 100), and the next tap only shows the toast.
                if (questionCount >= 100) {
                    ToastUtil.showToast(getActivityIn(), "题量最大不能超过100道题");
                    break;
                }
                // The check uses the count after adding 5, so the total never ends up above
                // maxCount. Example: maxCount 100, assigned 62, count 35 gives 102, which is
                // refused.
                if ((questionCount + 5 + assignedCount) > maxCount) {
                    showOverLimitDialog();
                    break;
                }
                questionCount += 5;
                questionCountView.setText(String.valueOf(questionCount));
                break;
            case R.id.iv_question_reduce:
                BoxLogUtils.AssignHomeworkLog.log("1064", "danyuanfuxi", "0");
                // Floor of 15: from 30 the count goes to 25, 20, 15, and further taps only show
                // the toast.
                if (questionCount <= 15) {
                    ToastUtil.showToast(getActivityIn(), "题量最少15道题");
                    break;
                }

                questionCount -= 5;
                questionCountView.setText(String.valueOf(questionCount));
                break;
            case R.id.tv_sort_random:
                BoxLogUtils.AssignHomeworkLog.log("1065", "danyuanfuxi", "0");
                // Tapping the option that is already selected only logs; the selection stays as it
                // is.
                if (!randomSortView.isSelected()) {
                    randomSortView.setSelected(true);
                    unitSortView.setSelected(false);
                }
                break;
            case R.id.tv_sort_unit:
                BoxLogUtils.AssignHomeworkLog.log("1066", "danyuanfuxi", "0");
                if (!unitSortView.isSelected()) {
                    unitSortView.setSelected(true);
                    randomSortView.setSelected(false);
                }
                break;
            case R.id.tv_btn:
                BoxLogUtils.AssignHomeworkLog.log("1067", "danyuanfuxi", "0");
                if (confirmListener != null) {
                    // sortType is 2 when unit order is selected and 1 otherwise. Without a
                    // listener the tap is logged but the dialog stays open.
                    confirmListener.onConfirm(questionCount, !randomSortView.isSelected() ? 2 : 1);
                    dismiss();
                }
                break;
        }
    }

    /**
     * The message depends on the current user's authenticationState: 2 picks the certified string,
     * any other value picks the general one, and both are formatted with maxCount.
     */
    private void showOverLimitDialog() {
        String tips = "";
        if (Utils.getCurrentUser().authenticationState == 2) {
            tips = String.format(getString(R.string.once_assign_work_out_certified), maxCount);
        } else {
            tips = String.format(getString(R.string.once_assign_work_out), maxCount);
        }

        CommonDialog dialog = DialogUtils.showMessageDialog(
                getContext(), "超出限制", "确定", null, tips, new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog frameDialog, int code) {
                        frameDialog.dismiss();
                    }
                }
        );
        // The warning closes only through its button, which dismisses just that dialog; this
        // dialog stays open with the count unchanged.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show(this);
    }

    /**
     * Must be set before the confirm button is tapped, or confirming does nothing beyond logging.
     */
    public void setOnConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

}
