/*
 * Same flow as the review mocks dialog, but with its own layout and with the question count moving
 * in steps of 3 between 15 and 99. onViewCreatedImpl loads maxCount, wires the close, add, reduce,
 * sort and confirm views, and selects random order. onClick logs every tap and then adjusts the
 * count, swaps the sort choice or calls onConfirm with the count and a sortType of 1 or 2. When an
 * increase would push past maxCount, showOverLimitDialog opens a warning that names the limit.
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

public class MathUnitReviewMocksDialogNew extends FrameDialog implements
        View.OnClickListener {

    /**
     * Limit read from preferences in onViewCreatedImpl, with 100 as the default. The add branch
     * compares the stepped count against it.
     */
    private int maxCount;
    private int assignedCount;
    private TextView questionCountView;
    private TextView randomSortView;
    private TextView unitSortView;

    private TextView confirmView;
    private OnConfirmListener confirmListener;

    /**
     * Starts at 30 and changes by 3 per tap, so it stays a multiple of 3 between 15 and 99.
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
        return View.inflate(getActivityIn(), R.layout.dialog_math_unit_review_mocks_new, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // Read on every view creation, so a changed preference takes effect the next time the
        // dialog is shown.
        maxCount = PreferencesController.getIntWithDefault("maxQuestionCount", 100);

        view.findViewById(R.id.iv_dialog_close).setOnClickListener(this);
        view.findViewById(R.id.iv_question_add).setOnClickListener(this);
        view.findViewById(R.id.iv_question_reduce).setOnClickListener(this);

        questionCountView = (TextView) view.findViewById(R.id.tv_question_count);
        // Shows the starting 30; after this only the add and reduce branches update the text.
        questionCountView.setText(String.valueOf(questionCount));

        randomSortView = (TextView) view.findViewById(R.id.tv_sort_random);
        unitSortView = (TextView) view.findViewById(R.id.tv_sort_unit);
        // Random order starts selected. The two flags are always set as opposites, and sortType is
        // taken from randomSortView alone.
        randomSortView.setSelected(true);
        unitSortView.setSelected(false);
        randomSortView.setOnClickListener(this);
        unitSortView.setOnClickListener(this);

        confirmView = (TextView) view.findViewById(R.id.tv_btn);
        confirmView.setText("前去组卷");
        confirmView.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // Forwards the click to the GrowingIO agent before handling it.
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.iv_dialog_close:
                BoxLogUtils.AssignHomeworkLog.log("1062", "danyuanfuxi", "0");
                dismiss();
                break;
            case R.id.iv_question_add:
                BoxLogUtils.AssignHomeworkLog.log("1063", "danyuanfuxi", "0");
                // Going up from 30 in steps of 3 reaches 99 after 23 taps (30 + 69). The next tap
                // stops here with a toast, before maxCount is checked.
                if (questionCount >= 99) {
                    ToastUtil.showToast(getActivityIn(), "题量最大不能超过99道题");
                    break;
                }
                // assignedCount is never set here, so this compares only the count it would reach
                // after adding 3 with maxCount.
                if ((questionCount + assignedCount + 3) > maxCount) {
                    // Example: with maxCount 50, a count of 48 would become 51, so the warning
                    // opens and the count stays at 48.
                    showOverLimitDialog();
                    break;
                }
                questionCount += 3;
                questionCountView.setText(String.valueOf(questionCount));
                break;
            case R.id.iv_question_reduce:
                BoxLogUtils.AssignHomeworkLog.log("1064", "danyuanfuxi", "0");
                // Going down from 30 takes five taps to reach 15 (27, 24, 21, 18, 15). After that
                // only the toast shows.
                if (questionCount <= 15) {
                    ToastUtil.showToast(getActivityIn(), "题量最少15道题");
                    break;
                }

                questionCount -= 3;
                questionCountView.setText(String.valueOf(questionCount));
                break;
            case R.id.tv_sort_random:
                BoxLogUtils.AssignHomeworkLog.log("1065", "danyuanfuxi", "0");
                // A tap on the selection that is already active only logs.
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
                    // sortType is 2 for unit order and 1 otherwise. If confirmListener is null,
                    // the tap is logged and the dialog stays open.
                    confirmListener.onConfirm(questionCount, !randomSortView.isSelected() ? 2 : 1);
                    dismiss();
                }
                break;
        }
    }

    /**
     * Chooses the certified string when the user's authenticationState is 2 and the general one
     * otherwise, filling in maxCount.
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
        // The warning cannot be closed by touching outside it; its single button dismisses only
        // the warning.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show(this);
    }

}
